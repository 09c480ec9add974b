// Stand-in for the app's backend, which can't be had: a plain server over okhttp3's MockWebServer on this
// machine. It answers /api/<path> from <folder>/<path>.json (404 when there is no such file), serves
// <folder>/files/<path> for downloads and images, and keeps every request it got.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer {

    /** One request as the stand-in got it. */
    public static class Received {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Multipart file fields: field name to file name. */
        public final Map<String, String> files = new LinkedHashMap<>();

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " query=" + query)
                    + (fields.isEmpty() ? "" : " fields=" + fields) + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private final File folder;
    private final MockWebServer server = new MockWebServer();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    public StandInServer(File folder) {
        this.folder = folder;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The address that takes the place of the app's BASE_URL ("http://127.0.0.1:port/api"). */
    public String baseUrl() {
        return server.url("/api").toString();
    }

    public String fileUrl(String path) {
        return server.url("/files/" + path).toString();
    }

    public List<Received> requests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request to the path (such as "/api/user/login"), or null when there was none. */
    public Received last(String path) {
        Received found = null;
        for (Received r : requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        Received r = new Received();
        r.method = request.getMethod();
        r.path = url.encodedPath();
        for (String name : url.queryParameterNames()) {
            r.query.put(name, url.queryParameter(name));
        }
        readBody(request, r);
        received.add(r);
        String path = url.encodedPath();
        File file = null;
        if (path.startsWith("/api/")) {
            file = new File(folder, path.substring(5) + ".json");
        } else if (path.startsWith("/files/")) {
            file = new File(folder, path.substring(1));
        }
        if (file == null || !file.isFile()) {
            return new MockResponse().setResponseCode(404).setBody("not found");
        }
        try {
            Buffer body = new Buffer().write(Files.readAllBytes(file.toPath()));
            String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
            return new MockResponse().setHeader("Content-Type", type).setBody(body);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    private static void readBody(RecordedRequest request, Received r) {
        String type = request.getHeader("Content-Type");
        if (type == null || request.getBodySize() <= 0) {
            return;
        }
        byte[] bytes = request.getBody().readByteArray();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            String body = new String(bytes, StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            String body = new String(bytes, StandardCharsets.ISO_8859_1);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String headers = part.substring(0, end);
                String value = part.substring(end + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name == null) continue;
                if (fileName != null) {
                    r.files.put(name, fileName);
                } else {
                    r.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}

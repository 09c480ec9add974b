/*
 * Runs requests through HttpRequest.getInstance() against a local StandInServer and checks both
 * what the server recorded and what reached the HttpCallBack. One test makes three requests in
 * order: a success, a 404 for a path with no answer file, and a refused connection. For the
 * success, the bean's fields and the common parameters are read back from server.requests(). Each
 * step waits until calls has grown before starting the next. That keeps server.requests() and
 * calls in the same order, which the index-based reads rely on.
 */
package com.nortatra.familytree.okhttp.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.vo.request.MemoryDeleteReq;
import com.nortatra.familytree.vo.request.MyVoiceRep;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Headers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** HttpRequest.start as the screens use it: the bean's fields and the common params reach the server; answers reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();

    @Test
    public void postSendsBeanAndCommonParamsAndReportsSuccessOrFailure() throws Exception {
        StandInServer server = StandIn.start(data.getRoot());
        FamilyApplication.agreeProtocol();
        StandIn.answer(data.getRoot(), "myvoice/voices", "{\"code\":\"2000\",\"totalPages\":3,\"data\":[]}");
        MyVoiceRep req = new MyVoiceRep();
        req.setUid("7");
        req.setP(2);
        start(HttpAddress.MY_VOICE, req, 0);
        assertTrue(StandIn.idleUntil(calls(1)));
        // The record format is "success <flag> <code> <totalPages>": flag 0, and code 2000 and
        // totalPages 3 from the answer body.
        assertEquals("success 0 2000 3", calls.get(0));
        Map<String, String> sent = server.requests().get(0).fields;
        assertEquals("POST", server.requests().get(0).method);
        assertEquals("/api/myvoice/voices", server.requests().get(0).path);
        assertEquals("7", sent.get("uid"));
        assertEquals("2", sent.get("p"));
        // The code field is the MD5 of the request path without its leading slash, followed by a
        // fixed key, computed the same way by md5 below.
        assertEquals(md5("api/myvoice/voices" + "YOUR_SERVER_KEY"), sent.get("code"));
        assertEquals(FamilyApplication.app_name, sent.get("app_name"));
        assertEquals(FamilyApplication.app_version, sent.get("app_version"));
        assertEquals("android", sent.get("system"));
        assertEquals(FamilyApplication.system_version, sent.get("system_version"));
        assertEquals(FamilyApplication.device_name, sent.get("device_name"));
        // datetime is read as milliseconds since the epoch and accepted within a minute of now, so
        // a slow run does not fail it.
        assertTrue(sent.get("datetime"), Math.abs(System.currentTimeMillis() - Long.parseLong(sent.get("datetime"))) < 60000);

        // no answer file: the stand-in's 404
        MemoryDeleteReq delete = new MemoryDeleteReq();
        delete.setId("11");
        start(HttpAddress.DELETE_MEMORY_DAY, delete, 1);
        assertTrue(StandIn.idleUntil(calls(2)));
        // A 404 reaches onFailure with the HTTP status as its code.
        assertEquals("failure 1 404", calls.get(1));
        assertEquals("11", server.requests().get(1).fields.get("id"));

        // A free loopback port, closed again at once so the connection below is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        start("http://127.0.0.1:" + closedPort + "/api/myvoice/voices", req, 2);
        assertTrue(StandIn.idleUntil(calls(3)));
        // With no HTTP answer at all, the failure code is HttpTask.ERROR_NETWORK instead of a
        // status.
        assertEquals("failure 2 " + HttpTask.ERROR_NETWORK, calls.get(2));
        server.shutdown();
    }

    /**
     * Sets url, bean and flag on the shared instance, then starts it. The flag comes back as
     * requestCode and tags each record. The super calls keep HttpCallBack's own handling running,
     * with null passed to its constructor.
     */
    private void start(String url, com.nortatra.familytree.okhttp.https.bean.ReqBean bean, int flag) {
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(url);
        request.setReqBean(bean);
        request.setRequestFlag(flag);
        request.start(new HttpCallBack(null) {
            @Override
            protected void onSuccess(Headers headers, JSONObject response, int requestCode) {
                super.onSuccess(headers, response, requestCode);
                calls.add("success " + requestCode + " " + response.getString("code") + " " + response.getInteger("totalPages"));
            }

            @Override
            public void onFailure(int code, String msg, int requestCode) {
                super.onFailure(code, msg, requestCode);
                calls.add("failure " + requestCode + " " + code);
            }
        });
    }

    private Callable<Boolean> calls(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() >= count;
            }
        };
    }

    /**
     * Lower-case hex of the MD5 digest. BigInteger with signum 1 reads the bytes as unsigned, and
     * %032x restores the leading zeros the number drops, so a digest starting 0x0a still begins
     * with "0a".
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

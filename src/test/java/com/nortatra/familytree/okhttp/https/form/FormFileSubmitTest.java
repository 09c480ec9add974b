/*
 * Builds FormParams with a file map, a file-name map and text fields, starts a FormRequest against
 * a local StandInServer, and checks that one multipart POST carried everything. The file must
 * arrive under its part name with the chosen file name, along with the text fields and the common
 * parameters. The answer body must reach FormFileCallBack.onSuccess. Success and failure both
 * append to answers, so the wait ends on either outcome, and the JSON assertion then tells them
 * apart.
 */
package com.nortatra.familytree.okhttp.https.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.attre.HttpAddress;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** FormFileSubmit as AddCollectActivity starts it: the file and the text fields in one multipart post. */
@RunWith(RobolectricTestRunner.class)
public class FormFileSubmitTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void fileAndFieldsReachTheServerAndTheAnswerTheCallback() throws Exception {
        StandInServer server = StandIn.start(data.getRoot());
        FamilyApplication.agreeProtocol();
        StandIn.answer(data.getRoot(), "collection/add", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        File photo = data.newFile("compressed_123.jpg");
        // A few bytes that start like a JPEG; only the file name is checked on the server side,
        // not the content.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});

        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> fileNameMap = new HashMap<>();
        // fileMap and fileNameMap share the key "img[0]": the first supplies the part's content,
        // the second the file name sent for it. The server therefore sees img.jpg, not
        // compressed_123.jpg.
        fileMap.put("img[0]", photo);
        fileNameMap.put("img[0]", "img.jpg");
        Map<Object, Object> textMap = new HashMap<>();
        textMap.put("uid", "7");
        textMap.put("title", "老照片");
        final List<String> answers = new ArrayList<>();
        FormParams params = new FormParams();
        params.setActionUrl(HttpAddress.ADD_COLLECT);
        params.setCallback(new FormFileSubmit.FormFileCallBack() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onFail(String msg) {
                answers.add("fail " + msg);
            }
        });
        params.setMap(fileMap);
        params.setFileNameMap(fileNameMap);
        params.setTextMap(textMap);
        new FormRequest(params).startRequest();
        // The request answers asynchronously, so the test waits until either callback has added an
        // entry.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        }));

        // Text from onFail starts with "fail " and does not parse as a JSON object with this msg,
        // so this line fails if the failure path ran.
        assertEquals("添加成功", JSON.parseObject(answers.get(0)).getString("msg"));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("POST /api/collection/add", sent.method + " " + sent.path);
        assertEquals("img.jpg", sent.files.get("img[0]"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("老照片", sent.fields.get("title"));
        // The same signing rule as plain posts: the MD5 of the path without its leading slash,
        // followed by a fixed key.
        assertEquals(md5("api/collection/add" + "YOUR_API_SECRET"), sent.fields.get("code"));
        assertEquals(FamilyApplication.app_name, sent.fields.get("app_name"));
        assertEquals("android", sent.fields.get("system"));
        server.shutdown();
    }

    /**
     * Unsigned hex of the digest, zero-padded to 32 digits so leading zero bytes are kept.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

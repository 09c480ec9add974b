package com.nortatra.familytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyApplicationTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void onCreateSetsUpItsParts() throws Exception {
        // The cast throws ClassCastException unless Robolectric built the application as
        // FamilyApplication.
        FamilyApplication app = (FamilyApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), "ic_launcher.png").length() > 0);
        assertNotNull(FamilyApplication.jsonCache);
        assertNotNull(FamilyApplication.threadPool);

        StandInServer server = StandIn.start(data.getRoot());
        StandIn.answer(data.getRoot(), "user/mycode", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // The listener is called on the main looper, so its result is handed out through an
        // AtomicReference. Both success and failure set it, so the wait ends either way and the
        // assertions below report a wrong answer rather than a timeout.
        final AtomicReference<Response<JSONObject>> answer = new AtomicReference<>();
        FastJsonRequest request = new FastJsonRequest(HttpAddress.MY_TWO_CODE);
        request.add("uid", "7");
        NoHttp.newRequestQueue().add(0, request, new OnResponseListener<JSONObject>() {
            public void onStart(int what) {
            }

            public void onSucceed(int what, Response<JSONObject> response) {
                answer.set(response);
            }

            public void onFailed(int what, Response<JSONObject> response) {
                answer.set(response);
            }

            public void onFinish(int what) {
            }
        });
        // idleUntil keeps draining the main looper for up to 10 s and returns false if no response
        // was delivered in that time.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        }));
        // The first get reads the AtomicReference and the second reads the parsed JSONObject out
        // of the Response.
        assertEquals("2000", answer.get().get().getString("code"));
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        server.shutdown();
    }

    @Test
    public void agreeProtocolFillsTheDeviceFields() {
        // agreeProtocol is called directly here, without a prior start-up request, and must set
        // every field checked below.
        FamilyApplication.agreeProtocol();
        assertEquals("android", FamilyApplication.system);
        assertEquals(android.os.Build.VERSION.RELEASE, FamilyApplication.system_version);
        assertEquals(android.os.Build.MODEL, FamilyApplication.device_name);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), FamilyApplication.app_name);
        assertNotNull(FamilyApplication.device_id);
        assertNotNull(FamilyApplication.mWxApi);
    }
}

/*
 * Robolectric test that runs a real NoHttp queue against a local server from StandIn.start,
 * answering the my-code path first with JSON and then with HTML. The listener writes each callback
 * into lists, and the test waits on those lists with StandIn.idleUntil because responses arrive
 * asynchronously. A parsed JSONObject must reach onSucceed with no toast. A 200 whose body is not
 * JSON must reach onFailed with a null result and the error_unknow toast.
 */
package com.nortatra.familytree.nohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.attre.HttpAddress;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** FastJsonRequest as a screen's listener sees it: a JSON answer parsed, a 200 that is not JSON a failure. */
@RunWith(RobolectricTestRunner.class)
public class FastJsonRequestTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void jsonIsParsedAndA200ThatIsNotJsonFailsWithTheUnknownToast() throws Exception {
        // The server is rooted in the temporary folder that StandIn.answer writes to, so the
        // second answer for user/mycode is what the second request receives.
        StandInServer server = StandIn.start(data.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // calls keeps the order and response code of each callback, and results holds that
        // callback's body at the same index.
        final List<String> calls = new ArrayList<>();
        final List<JSONObject> results = new ArrayList<>();
        HttpListener<JSONObject> screen = new HttpListener<JSONObject>() {
            public void onSucceed(int what, Response<JSONObject> response) {
                calls.add("ok");
                results.add(response.get());
            }

            public void onFailed(int what, Response<JSONObject> response) {
                // Recording the HTTP code lets the test tell a failure on a 200 answer apart from
                // a transport error.
                calls.add("failed " + response.responseCode());
                results.add(response.get());
            }
        };

        StandIn.answer(data.getRoot(), "user/mycode", "{\"code\":\"2000\",\"data\":{\"url\":\"http://x/qr.png\"}}");
        FastJsonRequest request = new FastJsonRequest(HttpAddress.MY_TWO_CODE);
        // Request id 0 is what the listener later receives as its what argument.
        NoHttp.newRequestQueue().add(0, request, new HttpResponseListener<JSONObject>(activity, request, screen, true, false));
        // idleUntil keeps going until the first callback is recorded; a false result means it gave
        // up waiting.
        assertTrue(StandIn.idleUntil(size(calls, 1)));
        assertEquals("ok", calls.get(0));
        assertEquals("http://x/qr.png", results.get(0).getJSONObject("data").getString("url"));
        // Null means no toast has been shown since the test started.
        assertNull(ShadowToast.getTextOfLatestToast());

        StandIn.answer(data.getRoot(), "user/mycode", "<html><body>Service busy</body></html>");
        request = new FastJsonRequest(HttpAddress.MY_TWO_CODE);
        NoHttp.newRequestQueue().add(0, request, new HttpResponseListener<JSONObject>(activity, request, screen, true, false));
        assertTrue(StandIn.idleUntil(size(calls, 2)));
        assertEquals("failed 200", calls.get(1));
        // A body that cannot be parsed gives a null result, not a partly filled object.
        assertNull(results.get(1));
        assertEquals(activity.getString(R.string.error_unknow), ShadowToast.getTextOfLatestToast());
        // Exactly two recorded requests show that each round reached the server once, with no
        // retries.
        assertEquals(2, server.requests().size());
        server.shutdown();
    }

    /**
     * The check uses at least rather than equals, so with count 2 it is true from the second
     * callback onward and an extra callback cannot stall the wait.
     */
    private static Callable<Boolean> size(final List<String> list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.size() >= count;
            }
        };
    }
}

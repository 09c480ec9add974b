/*
 * Drives HttpResponseListener in two ways: through a real NoHttp queue against a local
 * StandInServer, and through direct onFailed calls. Each callback the wrapped HttpListener
 * receives is written into calls and responses. setUp starts the server on a fresh temporary
 * folder that answer files are written into, and builds an activity that the listener shows its
 * dialog and toasts in; tearDown stops the server. Queued requests are delivered asynchronously,
 * so those tests wait with StandIn.idleUntil and the calls(n) condition before asserting anything.
 */
package com.nortatra.familytree.nohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.attre.HttpAddress;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** HttpResponseListener: which answers reach the caller's onSucceed or onFailed, the toast of each error, the dialog. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseListenerTest {

    /**
     * The folder the server reads its answer files from; JUnit creates it before setUp and deletes
     * it after each test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    private Activity activity;
    /** What the caller's listener got: "ok <what>" or "failed <what>", with the response. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Filled in step with calls by record, so responses.get(i) is the response behind
     * calls.get(i).
     */
    private final List<Response<JSONObject>> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void only200ReachesOnSucceedAndTheDialogShowsUntilTheEnd() throws Exception {
        // The answer body for the user/mycode path, which the MY_TWO_CODE request below receives
        // as its result with code 2000.
        StandIn.answer(data.getRoot(), "user/mycode", "{\"code\":\"2000\"}");
        // A one-element array so the anonymous listener can hand back whether the dialog was still
        // showing when onSucceed ran.
        final boolean[] showingAtAnswer = new boolean[1];
        FastJsonRequest request = new FastJsonRequest(HttpAddress.MY_TWO_CODE);
        // The tests treat the last argument as the dialog switch: true here yields a
        // CstProgressDialog, while send passes false and no new dialog appears.
        NoHttp.newRequestQueue().add(1, request, new HttpResponseListener<JSONObject>(activity, request,
                new HttpListener<JSONObject>() {
                    public void onSucceed(int what, Response<JSONObject> response) {
                        // Read inside the callback, before the listener closes the dialog. True
                        // here and false at the end shows the dialog stayed up through the request
                        // and was dismissed only after delivery.
                        showingAtAnswer[0] = ShadowDialog.getLatestDialog().isShowing();
                        record("ok", what, response);
                    }

                    public void onFailed(int what, Response<JSONObject> response) {
                        record("failed", what, response);
                    }
                }, true, true));
        // Every later assertion needs the callback to have run, so the test fails here unless
        // idleUntil reports one recorded call.
        assertTrue(StandIn.idleUntil(calls(1)));
        assertEquals("ok 1", calls.get(0));
        assertEquals("2000", responses.get(0).get().getString("code"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CstProgressDialog);
        assertTrue(showingAtAnswer[0]);
        assertFalse(dialog.isShowing());

        // a 404 is delivered as an answer: the caller's onFailed, no toast, no dialog
        send(2, HttpAddress.DELETE_MEMORY_DAY);
        assertTrue(StandIn.idleUntil(calls(2)));
        assertEquals("failed 2", calls.get(1));
        assertEquals(404, responses.get(1).responseCode());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the first one, so this request opened none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void requestsThatGetNoAnswerToastTheirErrorAndReachOnFailed() throws Exception {
        // Binding port 0 gets a free loopback port, and closing it at once leaves a port where
        // connections are refused, so no answer ever arrives.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        // Each pair is a URL and the toast it must show: a refused connection, and a URL with no
        // colon after http.
        String[][] cases = {
                {"http://127.0.0.1:" + closedPort + "/api/user/mycode", activity.getString(R.string.error_please_check_network)},
                {"http//127.0.0.1/api/user/mycode", activity.getString(R.string.error_url_error)},
        };
        for (int i = 0; i < cases.length; i++) {
            send(i, cases[i][0]);
            // Each case is sent with what = i, so calls(i + 1) waits for this case's own callback;
            // the URL as message names the failing case.
            assertTrue(cases[i][0], StandIn.idleUntil(calls(i + 1)));
            assertEquals(cases[i][0], "failed " + i, calls.get(i));
            assertEquals(cases[i][0], cases[i][1], ShadowToast.getTextOfLatestToast());
            // The count rising by one per case proves each failure toasts exactly once.
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
    }

    /**
     * Errors no request raises here (no host name is looked up, the replacement caches nothing and the
     * stand-in answers at once).
     */
    @Test
    public void otherErrorsToastTheirTextAndReachOnFailed() throws Exception {
        // Each error object comes with the string resource its toast must show; the
        // IllegalStateException covers an exception with no message of its own.
        Object[][] cases = {
                {new TimeoutError("read timed out"), R.string.error_timeout},
                {new UnKnownHostError("no-such-host"), R.string.error_not_found_server},
                {new NotFoundCacheError(), R.string.error_not_found_cache},
                {new IllegalStateException("anything else"), R.string.error_unknow},
        };
        FastJsonRequest request = new FastJsonRequest(HttpAddress.MY_TWO_CODE);
        // Built directly and not queued, so onFailed runs synchronously and the toast can be
        // checked right after the call.
        HttpResponseListener<JSONObject> listener = new HttpResponseListener<JSONObject>(activity, request, caller(), true, false);
        // Response's constructor is not public, so reflection builds a failed response: code 0, no
        // headers, no result, and the case's exception.
        Constructor<Response> failed = Response.class.getDeclaredConstructor(Request.class, int.class,
                com.yanzhenjie.nohttp.Headers.class, Object.class, Exception.class);
        failed.setAccessible(true);
        for (int i = 0; i < cases.length; i++) {
            listener.onFailed(i, failed.newInstance(request, 0, null, null, cases[i][0]));
            assertEquals(activity.getString((Integer) cases[i][1]), ShadowToast.getTextOfLatestToast());
            assertEquals("failed " + i, calls.get(i));
        }
    }

    /**
     * Queues one request with no dialog; what tags the record so callbacks can be told apart.
     */
    private void send(int what, String url) {
        FastJsonRequest request = new FastJsonRequest(url);
        NoHttp.newRequestQueue().add(what, request, new HttpResponseListener<JSONObject>(activity, request, caller(), true, false));
    }

    private HttpListener<JSONObject> caller() {
        return new HttpListener<JSONObject>() {
            public void onSucceed(int what, Response<JSONObject> response) {
                record("ok", what, response);
            }

            public void onFailed(int what, Response<JSONObject> response) {
                record("failed", what, response);
            }
        };
    }

    private void record(String how, int what, Response<JSONObject> response) {
        calls.add(how + " " + what);
        responses.add(response);
    }

    /**
     * A condition for idleUntil that holds once at least count callbacks are recorded.
     */
    private Callable<Boolean> calls(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() >= count;
            }
        };
    }
}

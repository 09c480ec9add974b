/*
 * Checks the suggestion screen in two cases. With name, contact and remark all filled in, saving
 * sends them to user/joinus, shows a toast and closes the screen. With the contact left empty, a
 * toast asks for it and no request is sent. Each test starts its own server over a fresh temporary
 * folder and stores uid 7 first.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** 建议留言: leave a suggestion with name and contact. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void suggestionIsSentAndTheScreenCloses() throws Exception {
        StandIn.answer(data.getRoot(), "user/joinus", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final SuggestionActivity screen = Robolectric.buildActivity(SuggestionActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_connect)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.et_cooperation)).setText("希望增加族谱打印");
        // Saving is done through the right-hand title action.
        screen.findViewById(R.id.tv_right).performClick();
        // The screen finishes only after the joinus reply, so the toast and the request are read
        // after the wait.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // The toast text comes from the screen itself, since the reply's msg is only ok.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The first and only request carries name and mobile exactly as typed.
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/user/joinus", request.path);
        assertEquals("张三", request.fields.get("name"));
        assertEquals("13800000000", request.fields.get("mobile"));
        // mobile and remark go url-encoded, as the server decodes them
        assertEquals("希望增加族谱打印", URLDecoder.decode(request.fields.get("remark"), "UTF-8"));
    }

    @Test
    public void suggestionWithoutContactIsNotSent() {
        SuggestionActivity screen = Robolectric.buildActivity(SuggestionActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("张三");
        // With only the name filled in, the check stops the save before any request is made.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }
}

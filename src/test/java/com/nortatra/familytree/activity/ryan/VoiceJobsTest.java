/*
 * Covers MyVoiceActivity, the user's own voice list, and UploadMyVoiceActivity, which records and
 * uploads a new voice. setUp registers a one-entry myvoice/voices answer with id 15 for every
 * test, so open can wait for exactly one row. row then inflates that row so the tests can tap
 * play, delete and share on it. The upload test follows the add button's intent into the recording
 * screen, records for 1.6 seconds and checks the multipart upload.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.zyx.UploadMyVoiceActivity;
import com.nortatra.familytree.mp3.PlayerService;

import cn.sharesdk.onekeyshare.OnekeyShare;

import commonutils.SPUtil;

import java.util.Map;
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

/** My voice (我的声音): the list, playing one, deleting one, sharing one, recording and uploading one. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The single entry's id 15 is what delete must send and what share puts into its link.
        StandIn.answer(data.getRoot(), "myvoice/voices", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"id\":\"15\",\"intro\":\"奶奶唱的童谣\",\"create_time\":\"2024-01-02\",\"voice\":\"http://127.0.0.1:1/v.mp3\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myVoicesAreListedAndOnePlaysAndARecordedOneIsUploaded() throws Exception {
        StandIn.answer(data.getRoot(), "myvoice/create_voices", "{\"code\":\"2000\",\"msg\":\"上传成功\"}");
        MyVoiceActivity screen = open();
        // Opening the list also starts PlayerService. Robolectric only records that start and does
        // not run the service.
        assertEquals(PlayerService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        View row = row(screen);
        assertEquals("奶奶唱的童谣", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Tapping play makes the row's playing animation visible. The audio itself is not checked.
        row.findViewById(R.id.view_start).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_speek_gif).getVisibility());

        screen.findViewById(R.id.tv_right).performClick();
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadMyVoiceActivity.class.getName(), upload.getComponent().getClassName());

        // a tap starts the recording, one 1.6 s later ends it (under 1.5 s is too short)
        final UploadMyVoiceActivity record = Robolectric.buildActivity(UploadMyVoiceActivity.class, upload).setup().get();
        record.findViewById(R.id.button_speak).performClick();
        Thread.sleep(1600);
        record.findViewById(R.id.button_speak).performClick();
        ((EditText) record.findViewById(R.id.et_speak)).setText("爷爷讲的故事");
        // Saving sends the description as the intro field and the recording as a file part named
        // voice, then finishes the screen.
        record.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return record.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/myvoice/create_voices");
        assertEquals("爷爷讲的故事", sent.fields.get("intro"));
        assertTrue(sent.files.containsKey("voice"));
    }

    @Test
    public void deletingAVoiceSendsItsIdAndReloads() throws Exception {
        StandIn.answer(data.getRoot(), "myvoice/delete_voices", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        final MyVoiceActivity screen = open();
        // The requests go in this order: the first load, the delete, then the reload after it.
        // Waiting for three requests confirms the reload was sent.
        row(screen).findViewById(R.id.iv_delete).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() == 3;
            }
        }));
        // let the reload's answer arrive
        final long until = System.currentTimeMillis() + 1000;
        StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Received delete = server.requests().get(1);
        assertEquals("/api/myvoice/delete_voices", delete.path);
        assertEquals("15", delete.fields.get("id"));
        assertEquals("/api/myvoice/voices", server.requests().get(2).path);
        // the reload replaces the list rather than adding to it
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount());
    }

    @Test
    public void sharingAVoiceSharesItsPage() throws Exception {
        MyVoiceActivity screen = open();
        // Only the end of the shared link is checked, which holds the voice id 15 and the user id
        // 7, so the host part does not matter.
        row(screen).findViewById(R.id.iv_fen).performClick();
        Map<String, Object> share = OnekeyShare.lastShare;
        assertTrue(String.valueOf(share.get("url")).endsWith("/note/sharevoice?vid=15&uid=7"));
    }

    /** As the personal centre opens it: no extras, the user's own voices. */
    private MyVoiceActivity open() throws Exception {
        // Because the assertion is inside the helper, every test fails right here if the first
        // load never fills exactly one row.
        final MyVoiceActivity screen = Robolectric.buildActivity(MyVoiceActivity.class, new Intent()).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount() == 1;
            }
        }));
        return screen;
    }

    private static View row(MyVoiceActivity screen) {
        // A null convertView inflates a new row on every call, so taps act on a row built from
        // adapter item 0 as it is now.
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        return list.getAdapter().getView(0, null, list);
    }
}

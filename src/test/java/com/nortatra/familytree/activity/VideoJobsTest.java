/*
 * Exercises the video screens. NewViedoActivity records a video through a round trip to
 * SendSmallVideoActivity, plays it back and uploads it with a title and a category. ViedoActivity
 * lists the user's videos and lets one be retitled or deleted. record() plays the camera's part by
 * writing small files at the paths the recorder intent names and then handing the recorder
 * screen's result back, so every later step works with real files. openVideos() builds the list
 * and waits for the single video from VIDEOS; row() renders it, and request() finds a request by
 * path or fails while listing everything the server received.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import cn.jzvd.JZVideoPlayerStandard;

import commonutils.SPUtil;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Videos (幸福视频): record one on NewViedoActivity, play it back, upload it; the list, retitling, deleting. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * The list and edit tests check vid 91 and the intro 春节团圆 from this reply.
     */
    private static final String VIDEOS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[{\"vid\":\"91\",\"intro\":\"春节团圆\","
            + "\"create_time\":\"2024-02-10\",\"video_path\":\"http://127.0.0.1:1/v.mp4\",\"img_path\":\"http://127.0.0.1:1/v.jpg\"}]}";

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
    public void recordedVideoComesBackAndPlays() throws Exception {
        NewViedoActivity screen = Robolectric.buildActivity(NewViedoActivity.class, new Intent()).setup().get();
        Intent recording = record(screen);

        // Once record returns, the screen holds a recording, so the retake button becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_again).getVisibility());
        // A second tap on the preview now starts the player with the recorded path, instead of
        // opening the source popup that the first tap showed.
        screen.findViewById(R.id.iv_viedo).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(recording.getStringExtra("video_uri"), play.getStringExtra("path"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        JZVideoPlayerStandard video = (JZVideoPlayerStandard) player.findViewById(R.id.videoplayer);
        // The player hands the same path to its JZVideoPlayerStandard as the current url.
        assertEquals(recording.getStringExtra("video_uri"), video.getCurrentUrl());
    }

    @Test
    public void recordedVideoIsUploadedWithTitleAndCategory() throws Exception {
        StandIn.answer(data.getRoot(), "happyvideo/upload_video", "{\"code\":\"2000\",\"msg\":\"上传成功\"}");
        final NewViedoActivity screen = Robolectric.buildActivity(NewViedoActivity.class, new Intent()).setup().get();
        record(screen);
        ((EditText) screen.findViewById(R.id.et_name)).setText("春节团圆");
        screen.findViewById(R.id.rl_fenlei).performClick();
        // Choosing tv_2 in the category popup is what makes the upload send cate_name 父母.
        latestPopup().getContentView().findViewById(R.id.tv_2).performClick();
        screen.findViewById(R.id.tv_right).performClick();

        // The screen finishes only after the upload_video reply.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/happyvideo/upload_video", request.path);
        assertEquals("父母", request.fields.get("cate_name"));
        assertEquals("春节团圆", request.fields.get("intro"));
        assertEquals("7", request.fields.get("uid"));
        // The video and its screenshot are sent as file parts, with names ending in mp4 and jpg.
        assertTrue(request.files.get("video").endsWith(".mp4"));
        assertTrue(request.files.get("img").endsWith(".jpg"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload also stores 2 under new_viedo in preferences.
        assertEquals("2", SPUtil.getString(screen, "new_viedo"));
    }

    @Test
    public void uploadWithoutRecordingAsksForOne() {
        NewViedoActivity screen = Robolectric.buildActivity(NewViedoActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("春节团圆");
        // Without a recording the upload is refused with a toast, and nothing reaches the server.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("请录制视频", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void happyVideosAreListedAndOneIsRetitled() throws Exception {
        StandIn.answer(data.getRoot(), "happyvideo/detail", VIDEOS);
        StandIn.answer(data.getRoot(), "happyvideo/edit_video", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        ViedoActivity videos = openVideos();
        // Opened for the user's own uid, the list asks for the 家人 category.
        assertEquals("家人", request("/api/happyvideo/detail").fields.get("cate_name"));
        View row = row(videos);
        assertEquals("春节团圆", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The row's edit icon opens NewViedoActivity, which starts filled with the video's intro.
        row.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(videos).getNextStartedActivity();
        assertEquals(NewViedoActivity.class.getName(), edit.getComponent().getClassName());

        final NewViedoActivity screen = Robolectric.buildActivity(NewViedoActivity.class, edit).setup().get();
        EditText title = (EditText) screen.findViewById(R.id.et_name);
        assertEquals("春节团圆", title.getText().toString());
        title.setText("二〇二四春节团圆");
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received request = request("/api/happyvideo/edit_video");
        // The edit sends the vid as id, keeps the list's category 家人 and the new intro, and stores
        // 1 under edit_viedo.
        assertEquals("91", request.fields.get("id"));
        assertEquals("家人", request.fields.get("cate_name"));
        assertEquals("二〇二四春节团圆", request.fields.get("intro"));
        assertEquals("1", SPUtil.getString(screen, "edit_viedo"));
    }

    @Test
    public void deletingAVideoAsksThenSendsItsId() throws Exception {
        StandIn.answer(data.getRoot(), "happyvideo/detail", VIDEOS);
        StandIn.answer(data.getRoot(), "happyvideo/del_video", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        ViedoActivity videos = openVideos();
        // Deleting asks through a dialog first; del_video is sent only after sure is tapped.
        row(videos).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received request = request("/api/happyvideo/del_video");
        // The request carries the row's vid together with the stored uid 7.
        assertEquals("91", request.fields.get("vid"));
        assertEquals("7", request.fields.get("uid"));
    }

    /** As the zone tab opens it for the user himself. */
    private ViedoActivity openVideos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViedoActivity.class).putExtra("uid", "7");
        final ViedoActivity videos = Robolectric.buildActivity(ViedoActivity.class, intent).setup().get();
        // The list lives inside a fragment that may have no view yet, so the check tests for null
        // before counting; exactly one row is expected from VIDEOS.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = videoList(videos);
                return list != null && list.getAdapter().getCount() == 1;
            }
        }));
        return videos;
    }

    /**
     * Returns the listview of the first fragment that already has a view, or null while none has
     * been created.
     */
    private static ListView videoList(ViedoActivity videos) {
        for (Fragment f : videos.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /**
     * Always renders row 0; callers use it only after openVideos has seen exactly one row.
     */
    private static View row(ViedoActivity videos) {
        ListView list = videoList(videos);
        return list.getAdapter().getView(0, null, list);
    }

    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        // Listing every request in the message shows which paths arrived instead of the missing
        // one.
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }

    /** Taps the preview, then 拍摄 in the source popup; the recorder's follow-up screen hands the video back. */
    private Intent record(NewViedoActivity screen) throws Exception {
        // The first tap on the preview opens the source popup.
        screen.findViewById(R.id.iv_viedo).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(screen).getNextStartedActivityForResult();
        // The recorder is started for result with request code 1000, and it must be
        // SendSmallVideoActivity.
        assertEquals(1000, recorder.requestCode);
        assertEquals(SendSmallVideoActivity.class.getName(), recorder.intent.getComponent().getClassName());
        // the recording the recorder would have written
        for (String key : new String[]{"video_uri", "video_screenshot"}) {
            // Three bytes are written at each path the intent names, with parent folders created
            // first, so the recorder screen and the upload find existing files.
            File file = new File(recorder.intent.getStringExtra(key));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        // Built from the recorder intent, SendSmallVideoActivity finishes immediately with its
        // result.
        SendSmallVideoActivity after = Robolectric.buildActivity(SendSmallVideoActivity.class, recorder.intent).setup().get();
        assertTrue(after.isFinishing());
        ShadowActivity shadowAfter = shadowOf(after);
        // Its code and data are delivered to the video screen by hand, as if the recorder had just
        // returned.
        shadowOf(screen).receiveResult(recorder.intent, shadowAfter.getResultCode(), shadowAfter.getResultIntent());
        // Returned so that callers can compare the video_uri path with the one the screen uses
        // later.
        return recorder.intent;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}

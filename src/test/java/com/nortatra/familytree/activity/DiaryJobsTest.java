/*
 * Drives the diary screens through Robolectric against a StandInServer that each test primes with
 * JSON answers per API path before it opens a screen. Each test starts the server in a fresh
 * TemporaryFolder and stores uid 7 in shared preferences. It then builds an activity, waits with
 * StandIn.idleUntil for the answers to reach the views, and checks both the views and the form
 * fields of the recorded requests. Answers are written before the activity is built and can be
 * rewritten mid-test to change what the next request gets. The helpers at the end find the first
 * page fragment with a view, its diary list, and the first recorded request for a path.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import refreshframe.PullToRefreshLayout;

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

/** Diary: my diaries by category (家庭故事), opening one, writing one, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {

    /**
     * Root folder handed to StandIn.start and StandIn.answer; JUnit creates it before each test
     * and deletes it afterwards, so answers written in one test are gone in the next.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Created in setUp and shut down in tearDown; tests read its recorded requests by arrival
     * index or through the request helper.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // Stores user id 7 in shared preferences as the logged-in user before any screen is built;
        // the intents below pass the same id.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myDiariesShowByCategoryAndOpen() throws Exception {
        // Two categories are answered, so the pager gets two tabs; the first, 家人, becomes the
        // cate_name of the list request and of the write screen opened later.
        StandIn.answer(data.getRoot(), "diary/diarycateinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"家人\",\"旅行\"]}");
        // One diary whose title is percent-encoded and whose post_time has a date and a time; the
        // row checked below must show the title decoded and only the part before the space.
        StandIn.answer(data.getRoot(), "diary/lst_cate", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"cate_count\":\"1\","
                + "\"data\":[{\"id\":\"41\",\"title\":\"%E5%9B%A2%E5%9C%86\",\"content\":\"一家人吃年夜饭\",\"name\":\"家人\","
                + "\"post_time\":\"2024-02-09 20:00\",\"status\":\"1\"}]}");
        // as the zone tab opens it for the user himself
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDiaryNewActivity.class).putExtra("uid", "7");
        // the screen is drawn before the categories arrive, as the app needs (its tab pages exist only once the
        // pager is attached to the window; a stand-in on this machine may answer sooner): a sync barrier holds the
        // answer back while the window's first traversal, an asynchronous message, runs
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // postSyncBarrier and removeSyncBarrier are not public on MessageQueue, hence reflection;
        // the int token it returns names the barrier to remove afterwards.
        int barrier = (Integer) MessageQueue.class.getMethod("postSyncBarrier").invoke(queue);
        // setup() runs create, start, resume and makes the window visible while the barrier
        // stands, so the pager and its pages are in place before any held answer is handled.
        final MyDiaryNewActivity screen = Robolectric.buildActivity(MyDiaryNewActivity.class, intent).setup().get();
        // Removing the barrier releases the held messages; with it left in place they would stay
        // queued and the wait below would fail.
        MessageQueue.class.getMethod("removeSyncBarrier", int.class).invoke(queue, barrier);
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.tl_tab);
        // Polls until the first page's list holds the one diary; diaries returns null until a
        // fragment has a view, which is why the null check comes first.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = diaries(screen);
                return list != null && list.getAdapter().getCount() == 1;
            }
        }));
        // Tabs follow the order of the category answer, so index 1 holds the second category.
        assertEquals(2, tabs.getTabCount());
        assertEquals("旅行", tabs.getTabAt(1).getText().toString());
        // request returns the first recorded call to the path, here the list fetch for the first
        // category.
        StandInServer.Received request = request("/api/diary/lst_cate");
        assertEquals("家人", request.fields.get("cate_name"));
        assertEquals("7", request.fields.get("uid"));

        ListView list = diaries(screen);
        // getView with a null convertView inflates a fresh row from the adapter, so its text and
        // click handling can be checked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("团圆", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2024-02-09", ((TextView) row.findViewById(R.id.tv_post_time)).getText().toString());
        // Clicking the row opens DiaryDetailsActivity, carrying the diary's id 41 as the id extra.
        row.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiaryDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("41", detail.getStringExtra("id"));

        // The header's right icon opens the write screen for the category of the shown page and
        // passes the user id on.
        screen.findViewById(R.id.iv_right).performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(WriteDiaryActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("家人", write.getStringExtra("cate_name"));
        assertEquals("7", write.getStringExtra("uid"));

        // a refresh answered without data empties the list
        StandIn.answer(data.getRoot(), "diary/lst_cate", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"cate_count\":\"0\"}");
        // Request count before the refresh, so the wait can look for exactly one more, the
        // refresh's list fetch.
        int sent = server.requests().size();
        ((PullToRefreshLayout.OnRefreshListener) page(screen)).onRefresh(null);
        assertTrue(StandIn.idleUntil(StandIn.requested(server, sent + 1)));
        // A recorded request does not mean its answer has reached the list yet, so the looper is
        // idled once more before the count is read.
        StandIn.idle();
        assertEquals(0, diaries(screen).getAdapter().getCount());
    }

    @Test
    public void writtenDiaryIsSentWithItsVisibility() throws Exception {
        StandIn.answer(data.getRoot(), "diary/diarycateinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"家人\"]}");
        StandIn.answer(data.getRoot(), "diary/add", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteDiaryActivity.class)
                .putExtra("cate_name", "家人").putExtra("uid", "7");
        final WriteDiaryActivity screen = Robolectric.buildActivity(WriteDiaryActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("团圆");
        ((EditText) screen.findViewById(R.id.et_content)).setText("一家人吃年夜饭");
        // The permission row opens a popup; choosing tv_secret is what makes the add request carry
        // status 3.
        screen.findViewById(R.id.ll_diary_permission).performClick();
        // Popups are tracked on the application's shadow, so the latest one is looked up there
        // rather than on the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_secret).performClick();
        // tv_right submits; the wait polls isFinishing because the screen closes only once the
        // success answer is handled.
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertEquals("添加日记成功", ShadowToast.getTextOfLatestToast());
        // A successful add leaves diary_update at 1 in shared preferences; the refusal test checks
        // that it is not set.
        assertEquals("1", SPUtil.getString(screen, "diary_update"));
        StandInServer.Received request = request("/api/diary/add");
        assertEquals("7", request.fields.get("uid"));
        assertEquals("家人", request.fields.get("cate_name"));
        assertEquals("3", request.fields.get("status"));
        // Title and content are sent percent-encoded as UTF-8, so they are decoded before they are
        // compared.
        assertEquals("团圆", URLDecoder.decode(request.fields.get("title"), "UTF-8"));
        assertEquals("一家人吃年夜饭", URLDecoder.decode(request.fields.get("content"), "UTF-8"));
    }

    @Test
    public void aDiaryTheServerRefusesKeepsTheScreenOpen() throws Exception {
        // Only the add call is answered, with a code other than 2000; the answer's msg becomes the
        // toast text the wait looks for.
        StandIn.answer(data.getRoot(), "diary/add", "{\"code\":\"4001\",\"msg\":\"添加失败\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteDiaryActivity.class)
                .putExtra("cate_name", "家人").putExtra("uid", "7");
        WriteDiaryActivity screen = Robolectric.buildActivity(WriteDiaryActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("团圆");
        ((EditText) screen.findViewById(R.id.et_content)).setText("一家人吃年夜饭");
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // A refused add must keep the screen open with the typed content and must not set
        // diary_update.
        assertTrue(!screen.isFinishing());
        assertEquals("一家人吃年夜饭", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
        assertTrue(!"1".equals(SPUtil.getString(screen, "diary_update")));
    }

    @Test
    public void diaryWithoutContentIsNotSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteDiaryActivity.class)
                .putExtra("cate_name", "家人").putExtra("uid", "7");
        WriteDiaryActivity screen = Robolectric.buildActivity(WriteDiaryActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("团圆");
        // With content empty the check fails before any request: the toast is already there
        // without idling the looper, and no add call is recorded.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("内容或者标题不能为空", ShadowToast.getTextOfLatestToast());
        for (StandInServer.Received r : server.requests()) {
            assertTrue(!r.path.equals("/api/diary/add"));
        }
    }

    @Test
    public void diaryDetailsShowItAndDeletingItInTheEditorClosesThem() throws Exception {
        // The detail answer has is_edit 1, which the test expects to show the edit icon, and two
        // image URLs keyed by their index as strings.
        StandIn.answer(data.getRoot(), "diary/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"41\",\"title\":\"团圆\","
                + "\"content\":\"一家人吃年夜饭\",\"post_time\":\"2024-02-09 20:00\",\"cate_name\":\"家人\",\"status\":\"1\",\"is_edit\":1,"
                + "\"imgurl\":{\"0\":\"http://127.0.0.1:1/a.jpg\",\"1\":\"http://127.0.0.1:1/b.jpg\"}}}");
        StandIn.answer(data.getRoot(), "diary/diarycateinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"家人\"]}");
        StandIn.answer(data.getRoot(), "diary/del", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        // as the diary list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailsActivity.class).putExtra("id", "41")
                .putExtra("title", "团圆").putExtra("post_time", "2024-02-09 20:00").putExtra("label_id", "家人")
                .putExtra("status", "1").putExtra("uid", "7");
        // Extras as the diary list passes them; the details screen still fetches the full diary by
        // id.
        final DiaryDetailsActivity details = Robolectric.buildActivity(DiaryDetailsActivity.class, intent).setup().get();
        final TextView content = (TextView) details.findViewById(R.id.tv_content);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "一家人吃年夜饭".equals(content.getText().toString());
            }
        }));
        // The detail fetch is keyed by the id extra.
        assertEquals("41", request("/api/diary/detail").fields.get("id"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_right).getVisibility());

        // The edit icon starts CompileDiaryActivity for a result, passing the image count as size
        // and each URL under its index as the key.
        details.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CompileDiaryActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.intent.getIntExtra("size", 0));
        assertEquals("http://127.0.0.1:1/b.jpg", edit.intent.getStringExtra("1"));
        // a reload after editing that fails keeps the images for the next edit
        StandIn.answer(data.getRoot(), "diary/detail", "{\"code\":\"4001\",\"msg\":\"加载失败\"}");
        // Handing back even a cancelled result (code 0) makes the details screen reload; the
        // failure toast shows the reload ran.
        shadowOf(details).receiveResult(edit.intent, 0, null);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "加载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Reopening the editor after the failed reload must still pass both images, so the earlier
        // URLs are kept.
        details.findViewById(R.id.iv_right).performClick();
        edit = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(2, edit.intent.getIntExtra("size", 0));

        // Built from the captured intent, the editor receives exactly what the details screen
        // sent.
        final CompileDiaryActivity editor = Robolectric.buildActivity(CompileDiaryActivity.class, edit.intent).setup().get();
        // iv_exit asks to delete; the confirm dialog's sure button sends the del request and the
        // editor finishes once it is answered.
        editor.findViewById(R.id.iv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        assertEquals("41", request("/api/diary/del").fields.get("id"));
        // Robolectric does not pass results between activities built separately, so the editor's
        // result code and intent are handed back by hand; the details then finish and set
        // del_diary to 1.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(details.isFinishing());
        assertEquals("1", SPUtil.getString(details, "del_diary"));
    }

    @Test
    public void diaryEditWhosePhotoFailsToLoadIsNotSent() throws Exception {
        StandIn.answer(data.getRoot(), "diary/diarycateinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"家人\"]}");
        // The edit call is answered with success so that, if it were sent, the loop at the end
        // would find it.
        StandIn.answer(data.getRoot(), "diary/edit", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // as the diary details open it, with a photo the stand-in answers 404
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompileDiaryActivity.class).putExtra("id", "41")
                .putExtra("uid", "7").putExtra("title", "团圆").putExtra("content", "一家人吃年夜饭").putExtra("status", "1")
                .putExtra("label_id", "家人").putExtra("size", 1).putExtra("0", server.fileUrl("a.jpg"));
        CompileDiaryActivity editor = Robolectric.buildActivity(CompileDiaryActivity.class, intent).setup().get();
        // Submitting loads the photo from its URL first; the failed load stops the edit before any
        // request.
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        // A further idle lets any later toast replace the first, so the check sees the final
        // message.
        StandIn.idle();
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        for (StandInServer.Received r : server.requests()) {
            assertTrue(!r.path.equals("/api/diary/edit"));
        }
    }

    /** The diary list of the first category's page, once it is made. */
    private static ListView diaries(MyDiaryNewActivity screen) {
        // page is null until the pager has a fragment with a view; the list is then reported as
        // null instead of throwing.
        Fragment f = page(screen);
        return f == null ? null : (ListView) f.getView().findViewById(R.id.lv_my_diary);
    }

    /**
     * Takes the first fragment that has a view; fragments whose views are not created yet are
     * skipped.
     */
    private static Fragment page(MyDiaryNewActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Scans in arrival order and returns the first match, so a later request to the same path is
     * not returned; the error lists every request to show what was sent.
     */
    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }
}

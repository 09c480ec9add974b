/*
 * Robolectric tests that drive the need screens against a local server and check both the request
 * fields each screen sends and the views it builds from canned JSON replies. Each test primes its
 * replies with StandIn.answer before building an activity, because loading starts during setup. It
 * then polls with StandIn.idleUntil on a Callable until the screen shows the reply, and reads the
 * recorded requests through request, server.last or server.requests. Per test, the shared state is
 * the temporary folder, the server started on its root and the saved "uid" of "7", which the uid
 * field assertions compare against.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.fragment.MyNeedFragment;
import com.nortatra.familytree.fragment.NeedUndoFragment;
import com.nortatra.familytree.fragment.main.NeedHallFragment;
import com.nortatra.familytree.fragment.main.SayingFragment;

import commonutils.SPUtil;

import java.io.File;
import java.net.URLDecoder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Needs: the need hall tab, my needs in progress and completed (MyNeedActivity's 我的需求 page), needs I joined and their talk, a need's answers (playing one, deleting mine), answering and replying by voice, adopting an answer (the completed list refreshes), issuing a need. */
@RunWith(RobolectricTestRunner.class)
public class NeedJobsTest {

    /**
     * A fresh folder for each test; the server is started on its root, and canned replies and
     * served files such as files/a.spx are written under it.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Started in setUp and shut down in tearDown, so each test sees only its own recorded
     * requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // The uid is saved before any screen is built, so every request a screen makes can carry
        // uid "7", which the assertions check.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server here keeps recorded requests from leaking into the next test, which
        // starts its own server in setUp.
        server.shutdown();
    }

    @Test
    public void myNeedsPageListsNeedsInProgressAndOpensOne() throws Exception {
        // The reply says totalPages is 2, so a second page exists for the load-more at the end of
        // this test to ask for.
        StandIn.answer(data.getRoot(), "hometown/myord", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":2,\"data\":["
                + "{\"hid\":\"12\",\"user_login\":\"张三\",\"content\":\"找老家的族谱\",\"coin\":\"20\","
                + "\"post_time\":\"2024-03-01 10:00:00\",\"status\":\"1\"}]}");
        // setup() runs create, start and resume, so the activity is fully shown before the tab is
        // tapped.
        final MyNeedActivity screen = Robolectric.buildActivity(MyNeedActivity.class, new Intent()).setup().get();
        // Tapping center_frg brings up the page whose fragment tag is "1".
        screen.findViewById(R.id.center_frg).performClick();
        // The fragment and its view are added after the tap, so both null checks are needed; the
        // wait ends once the adapter holds the one row from the reply.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                MyNeedFragment page = (MyNeedFragment) screen.getSupportFragmentManager().findFragmentByTag("1");
                if (page == null || page.getView() == null) {
                    return false;
                }
                ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.lv_list);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }));
        // request returns the first recorded call to the path, and status "1" is the in-progress
        // filter this page asks for.
        StandInServer.Received request = request("/api/hometown/myord");
        assertEquals("7", request.fields.get("uid"));
        assertEquals("1", request.fields.get("status"));

        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.lv_list);
        // getView with a null convertView inflates a fresh row; tv_time keeps only the date before
        // the space in the reply's post_time.
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time);
        assertEquals("2024-03-01", time.getText().toString());
        // performItemClick with a null view fires the list's item listener for position 0 without
        // needing a laid-out child.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyProblemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("hid"));
        assertEquals("找老家的族谱", next.getStringExtra("content"));
        // a pull up at the list's end asks for the second page
        int asked = server.requests().size();
        ((NeedUndoFragment) screen.getSupportFragmentManager().findFragmentByTag("1").getChildFragmentManager()
                .findFragmentByTag("0")).onLoadMore(null);
        // asked holds the request count from before the load-more, so waiting for asked + 1
        // ensures the page-2 request has arrived before server.last reads it; onLoadMore is called
        // on the child fragment tagged "0" inside the page tagged "1".
        assertTrue(StandIn.idleUntil(StandIn.requested(server, asked + 1)));
        // server.last gives the newest call to the path, and its p field must be 2, the page after
        // the first.
        assertEquals("2", server.last("/api/hometown/myord").fields.get("p"));
    }

    @Test
    public void needHallTabListsNeedsAndLeadsToOneAndToIssuing() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/rewardlst", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"13\",\"user_login\":\"李四\",\"content\":\"求长沙话怎么说谢谢\",\"coin\":\"10\",\"post_time\":\"2024-03-02 08:00:00\"}]}");
        FamilyApplication.agreeProtocol();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Tapping tv_language switches the main screen to the tab that holds a SayingFragment.
        main.findViewById(R.id.tv_language).performClick();
        // Idling the main looper runs the pending fragment transaction, so getFragments below
        // already contains the SayingFragment.
        shadowOf(Looper.getMainLooper()).idle();
        SayingFragment sayings = null;
        // The loop keeps the last SayingFragment found; if none is there, sayings stays null and
        // the click below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SayingFragment) {
                sayings = (SayingFragment) f;
            }
        }
        sayings.getView().findViewById(R.id.center_frg).performClick();
        // The check succeeds only when the fragment tagged "1" is a NeedHallFragment with its view
        // built and exactly one row listed.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment hall = main.getSupportFragmentManager().findFragmentByTag("1");
                return hall instanceof NeedHallFragment && hall.getView() != null
                        && ((ListView) hall.getView().findViewById(R.id.lv_need)).getAdapter().getCount() == 1;
            }
        }));
        // The first load of the hall asks for page 1.
        assertEquals("1", request("/api/hometown/rewardlst").fields.get("p"));
        View hall = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        ListView needs = (ListView) hall.findViewById(R.id.lv_need);
        // tv_data shows only the date part of the reply's post_time.
        assertEquals("2024-03-02", ((TextView) needs.getAdapter().getView(0, null, needs).findViewById(R.id.tv_data)).getText().toString());
        needs.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13", detail.getStringExtra("hid"));
        // The post_time extra carries the shortened date that the row shows, not the full value
        // from the reply.
        assertEquals("2024-03-02", detail.getStringExtra("post_time"));
        // The ll_need area opens the issuing screen without any request being needed first.
        hall.findViewById(R.id.ll_need).performClick();
        assertEquals(IssueNeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void needsIJoinedAreListedAndOneOpens() throws Exception {
        // Here post_time has no time part, so no shortening is involved.
        StandIn.answer(data.getRoot(), "hometown/my_add_ord", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"14\",\"content\":\"长沙话的吃饭怎么说\",\"coin\":\"5\",\"post_time\":\"2024-03-03\"}]}");
        final MyNeedActivity screen = Robolectric.buildActivity(MyNeedActivity.class, new Intent()).setup().get();
        // Tapping right_frg brings up the page tagged "2".
        screen.findViewById(R.id.right_frg).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment page = screen.getSupportFragmentManager().findFragmentByTag("2");
                return page != null && page.getView() != null
                        && ((ListView) page.getView().findViewById(R.id.lv_list)).getAdapter().getCount() == 1;
            }
        }));
        assertEquals("7", request("/api/hometown/my_add_ord").fields.get("uid"));
        // The tapped tab stays marked as selected once its page is shown.
        assertTrue(screen.findViewById(R.id.right_frg).isSelected());
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.lv_list);
        // tv_offer shows the reply's coin value as it is.
        assertEquals("5", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_offer)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent joined = shadowOf(screen).getNextStartedActivity();
        assertEquals(NeedJoinDetailsActivity.class.getName(), joined.getComponent().getClassName());
        // This screen takes the need's id under the extra key "id", not "hid".
        assertEquals("14", joined.getStringExtra("id"));
    }

    @Test
    public void needDetailsListAnswersThatPlayAndMineCanBeDeleted() throws Exception {
        // Two answers: the first is from uid 9 and has a file_url the server serves; the second is
        // from uid 7, the saved user, so only that one can be deleted.
        StandIn.answer(data.getRoot(), "hometown/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"city\":\"长沙市\",\"list\":["
                + "{\"oid\":\"301\",\"other_uid\":\"9\",\"user_login\":\"李四\",\"timer\":\"7\",\"file_url\":\"" + server.fileUrl("a.spx") + "\"},"
                + "{\"oid\":\"302\",\"other_uid\":\"7\",\"user_login\":\"张三\",\"timer\":\"4\"}]}}");
        // The delete reply's msg is the text the toast must show later in this test.
        StandIn.answer(data.getRoot(), "hometown/delmyanswer", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        // as the need hall opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeedDetailActivity.class).putExtra("hid", "13")
                .putExtra("post_time", "2024-03-02").putExtra("user_login", "李四").putExtra("content", "求长沙话怎么说谢谢")
                .putExtra("coin", "10");
        // The extras mirror the ones the need hall puts on the Intent when a need is tapped.
        NeedDetailActivity screen = Robolectric.buildActivity(NeedDetailActivity.class, intent).setup().get();
        final ListView answers = (ListView) screen.findViewById(R.id.lv_need);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("长沙市", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        // Row 0's other_uid is 9, which differs from the saved uid 7, so its delete icon is
        // hidden.
        assertEquals(View.GONE, answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_delete).getVisibility());
        // his answer plays from the downloaded file until its end
        new File(data.getRoot(), "files").mkdir();
        Files.write(new File(data.getRoot(), "files/a.spx").toPath(), new byte[3200]);
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_speek_back).performClick();
        // Right after the tap the playing animation is shown; the next wait holds until playback
        // ends and hides it again.
        assertEquals(View.VISIBLE, answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_speek_gif).getVisibility());
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_speek_gif).getVisibility() == View.GONE;
            }
        }));
        // Row 1 has other_uid 7, equal to the saved uid, so its delete icon is visible.
        View mine = answers.getAdapter().getView(1, null, answers);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_delete).getVisibility());
        // the reload after the delete answers a list that does not parse
        StandIn.answer(data.getRoot(), "hometown/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"city\":\"长沙市\",\"list\":\"无\"}}");
        mine.findViewById(R.id.iv_delete).performClick();
        // The delete goes through only after confirming the warning dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The delete sends the row's oid 302, the hid from the Intent and the saved uid.
        StandInServer.Received delete = request("/api/hometown/delmyanswer");
        assertEquals("302", delete.fields.get("oid"));
        assertEquals("13", delete.fields.get("hid"));
        assertEquals("7", delete.fields.get("uid"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getCount() == 0;
            }
        }));
        // After a final idle, both the adapter-backed count and the drawn children must be 0, so
        // no stale rows stay on screen.
        StandIn.idle();
        assertEquals(0, answers.getCount());
        assertEquals(0, answers.getChildCount());
    }

    @Test
    public void joinedNeedShowsItsAnswersAndOneLeadsToTheTalk() throws Exception {
        // The reply nests the need under info and its answers under voice_list.
        StandIn.answer(data.getRoot(), "hometown/my_add_ord_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"info\":{\"uid\":\"9\",\"user_login\":\"李四\",\"coin\":\"5\",\"content\":\"长沙话的吃饭怎么说\","
                + "\"province\":\"湖南省\",\"city\":\"长沙市\",\"post_time\":\"2024-03-03\"},"
                + "\"voice_list\":[{\"oid\":\"303\",\"other_uid\":\"7\",\"user_login\":\"张三\",\"timer\":\"5\",\"status\":\"0\"}]}}");
        // as the 我参与的 page opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeedJoinDetailsActivity.class).putExtra("id", "14");
        NeedJoinDetailsActivity screen = Robolectric.buildActivity(NeedJoinDetailsActivity.class, intent).setup().get();
        final ListView answers = (ListView) screen.findViewById(R.id.lv_need);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getCount() == 1;
            }
        }));
        // The id extra from the Intent is sent as the id field.
        assertEquals("14", request("/api/hometown/my_add_ord_info").fields.get("id"));
        // Province and city are joined with no separator.
        assertEquals("湖南省长沙市", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        // The timer of 5 is shown with a double quote after it.
        assertEquals("5\"", ((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_timer)).getText().toString());
        answers.performItemClick(null, 0, 0);
        Intent talk = shadowOf(screen).getNextStartedActivity();
        assertEquals(NeedCahrtRecordActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("14", talk.getStringExtra("id"));
        // nid comes from info.uid, 9, the need's owner, not from the answer's other_uid 7.
        assertEquals("9", talk.getStringExtra("nid"));

        // The talk reply is primed before the talk screen is built, because that screen loads
        // during setup; is_self_talk 1 is what makes the row use the rl_me layout.
        StandIn.answer(data.getRoot(), "hometown/talk_detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"oid\":\"303\",\"timer\":\"5\",\"create_time\":\"1700000000\",\"is_self_talk\":1}]}");
        // Reusing the captured Intent gives the talk screen exactly the extras the previous screen
        // sent.
        NeedCahrtRecordActivity chat = Robolectric.buildActivity(NeedCahrtRecordActivity.class, talk).setup().get();
        final ListView record = (ListView) chat.findViewById(R.id.lv_need);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return record.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received recordRequest = request("/api/hometown/talk_detail");
        assertEquals("14", recordRequest.fields.get("id"));
        assertEquals("9", recordRequest.fields.get("nid"));
        assertEquals(View.VISIBLE, record.getAdapter().getView(0, null, record).findViewById(R.id.rl_me).getVisibility());
    }

    @Test
    public void adoptingAnAnswerToMyNeedConfirmsItAndRefreshesMyCompletedNeeds() throws Exception {
        // status "2" marks a completed need for the completed list.
        StandIn.answer(data.getRoot(), "hometown/myord", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"11\",\"content\":\"寻太爷爷的墓\",\"coin\":\"10\",\"post_time\":\"2024-02-01 09:00:00\",\"status\":\"2\"}]}");
        // answers("0") gives an answer not yet adopted; it is swapped for answers("1") before the
        // adopt tap.
        StandIn.answer(data.getRoot(), "hometown/detail", answers("0"));
        StandIn.answer(data.getRoot(), "hometown/confirm", "{\"code\":\"2000\",\"msg\":\"采纳成功\"}");
        // 我的需求 → 已完成 lists the completed needs
        final ActivityController<MyNeedActivity> myNeeds = Robolectric.buildActivity(MyNeedActivity.class, new Intent()).setup();
        // After switching to the page tagged "1", idling lets it build before its inner right_frg
        // tab is tapped to show the completed child list.
        myNeeds.get().findViewById(R.id.center_frg).performClick();
        StandIn.idle();
        myNeeds.get().getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.right_frg).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return completed(myNeeds.get()) != null && completed(myNeeds.get()).getAdapter().getCount() == 1;
            }
        }));
        // The completed list asks with status 2.
        assertEquals("2", server.last("/api/hometown/myord").fields.get("status"));
        ListView done = completed(myNeeds.get());
        // tv_status reads the completed label for a status "2" need.
        assertEquals("已完成", ((TextView) done.getAdapter().getView(0, null, done).findViewById(R.id.tv_status)).getText().toString());
        // Pausing here lets the later resume act as a return to this page after the adopt.
        myNeeds.pause();
        // as the 我的需求 page opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProblemActivity.class).putExtra("hid", "12")
                .putExtra("post_time", "2024-03-01 10:00:00").putExtra("user_login", "张三").putExtra("content", "找老家的族谱")
                .putExtra("coin", "20").putExtra("status", "1");
        // The extras mirror what the page for my needs puts on the Intent when one of my needs is
        // tapped.
        MyProblemActivity screen = Robolectric.buildActivity(MyProblemActivity.class, intent).setup().get();
        final ListView answers = (ListView) screen.findViewById(R.id.lv_answer);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getCount() == 1;
            }
        }));
        // tv_language shows the province and city from the detail reply joined together.
        assertEquals("湖南省长沙市", ((TextView) screen.findViewById(R.id.tv_language)).getText().toString());
        assertEquals("12", request("/api/hometown/detail").fields.get("hid"));

        // The reply is swapped before the tap, so the reload after the confirm shows status "1"
        // and tv_already_adpot becomes visible.
        StandIn.answer(data.getRoot(), "hometown/detail", answers("1"));
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_adpot).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_already_adpot).getVisibility() == View.VISIBLE;
            }
        }));
        // The confirm sends the need's hid, the chosen answer's oid 301 and the saved uid.
        StandInServer.Received confirm = request("/api/hometown/confirm");
        assertEquals("12", confirm.fields.get("hid"));
        assertEquals("301", confirm.fields.get("oid"));
        assertEquals("7", confirm.fields.get("uid"));
        assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
        // After the adopt, the caina_refresh2 preference holds "1".
        assertEquals("1", SPUtil.getString(screen, "caina_refresh2"));

        // back on 我的需求, the completed list is asked for again
        StandIn.answer(data.getRoot(), "hometown/myord", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"hid\":\"11\",\"post_time\":\"2024-02-01 09:00:00\"},{\"hid\":\"12\",\"post_time\":\"2024-03-01 10:00:00\"}]}");
        // With a two-row reply now primed, resuming must ask for the completed list again for the
        // count to reach 2.
        myNeeds.resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return completed(myNeeds.get()).getAdapter().getCount() == 2;
            }
        }));
    }

    /** 我的需求's 已完成 list, or null before it is made. */
    private static ListView completed(MyNeedActivity screen) {
        // The outer fragment tagged "1" must already exist, or this throws; only the inner child
        // tagged "1" and its view may still be missing, which gives null.
        Fragment done = screen.getSupportFragmentManager().findFragmentByTag("1").getChildFragmentManager().findFragmentByTag("1");
        return done == null || done.getView() == null ? null : (ListView) done.getView().findViewById(R.id.lv_list);
    }

    /**
     * Builds a detail reply with one answer, oid 301 from uid 9, whose status is the value passed
     * in, plus a province and city.
     */
    private static String answers(String status) {
        return "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"province\":\"湖南省\",\"city\":\"长沙市\",\"list\":["
                + "{\"oid\":\"301\",\"other_uid\":\"9\",\"user_login\":\"李四\",\"status\":\"" + status + "\",\"timer\":\"7\"}]}}";
    }

    @Test
    public void needIsIssuedWithHomeTownAndReward() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/reward", "{\"code\":\"2000\",\"msg\":\"发布成功\"}");
        // A balance of 100 is saved before the screen is built, which sets which reward buttons
        // are enabled.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "sp_coin", "100");
        final IssueNeedActivity screen = Robolectric.buildActivity(IssueNeedActivity.class, new Intent()).setup().get();
        // With a balance of 100, btn_coin_20 is enabled and btn_coin_100 is not.
        assertTrue(screen.findViewById(R.id.btn_coin_20).isEnabled());
        assertTrue(!screen.findViewById(R.id.btn_coin_100).isEnabled());
        // The city picker is a popup whose content view holds three spinners.
        screen.findViewById(R.id.rl_city_select).performClick();
        View city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each spinner is set to index 1, and the main looper is idled each time so the next
        // spinner is refilled for the new choice before it is set.
        for (int spinner : new int[]{R.id.spinner_1, R.id.spinner_2, R.id.spinner_3}) {
            ((Spinner) city.findViewById(spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        city.findViewById(R.id.btn_ok).performClick();
        // The chosen province, city and district are joined with commas.
        assertEquals("北京市,北京辖区,东城区", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_speak)).setText("寻找东城区王氏宗亲的联系方式");
        // The request below must send both this button's text and "50", so the button with this id
        // shows 50.
        TextView reward = (TextView) screen.findViewById(R.id.btn_coin_20);
        reward.performClick();
        // tv_right sends the need.
        screen.findViewById(R.id.tv_right).performClick();
        // The screen finishes itself once the issue succeeds.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received request = request("/api/hometown/reward");
        // the reward sent is the one the tapped button shows
        assertEquals(reward.getText().toString(), request.fields.get("coin"));
        assertEquals("50", request.fields.get("coin"));
        assertEquals("7", request.fields.get("uid"));
        // province, area and content arrive URL-encoded, so they are decoded as UTF-8 before
        // comparing.
        assertEquals("北京市", URLDecoder.decode(request.fields.get("province"), "UTF-8"));
        assertEquals("东城区", URLDecoder.decode(request.fields.get("area"), "UTF-8"));
        assertEquals("寻找东城区王氏宗亲的联系方式", URLDecoder.decode(request.fields.get("content"), "UTF-8"));
        // After issuing, the new_need flag is "1" and the balance is 100 minus the 50 reward,
        // giving 50.
        assertEquals("1", SPUtil.getString(screen, "new_need"));
        assertEquals("50", SPUtil.getString(screen, "sp_coin"));
    }

    @Test
    public void needWithoutRewardIsNotIssued() {
        SPUtil.putString(RuntimeEnvironment.getApplication(), "sp_coin", "100");
        IssueNeedActivity screen = Robolectric.buildActivity(IssueNeedActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.rl_city_select).performClick();
        View city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int spinner : new int[]{R.id.spinner_1, R.id.spinner_2, R.id.spinner_3}) {
            ((Spinner) city.findViewById(spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.et_speak)).setText("寻找东城区王氏宗亲的联系方式");
        // No reward button was tapped, so sending is refused with a toast.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择悬赏值", ShadowToast.getTextOfLatestToast());
        // No call at all reaches the server, not even a list load.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void voiceAnswerAndTalkReplyAreRecordedAndUploaded() throws Exception {
        StandIn.answer(data.getRoot(), "hometown/answer", "{\"code\":\"2000\",\"msg\":\"回答成功\"}");
        StandIn.answer(data.getRoot(), "hometown/send_talk", "{\"code\":\"2000\",\"msg\":\"回复成功\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeedDetailActivity.class).putExtra("hid", "13");
        NeedDetailActivity detail = Robolectric.buildActivity(NeedDetailActivity.class, intent).setup().get();
        // StandIn.hold presses and holds the voice button; the recording is sent only after the
        // dialog that follows is confirmed.
        StandIn.hold(detail.findViewById(R.id.btn_voice));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // The wait ends when the latest answer request carries a file part named "anser".
        assertTrue(StandIn.idleUntil(uploaded("/api/hometown/answer", "anser")));
        assertEquals("13", request("/api/hometown/answer").fields.get("hid"));

        intent = new Intent(RuntimeEnvironment.getApplication(), NeedCahrtRecordActivity.class).putExtra("id", "14").putExtra("nid", "9");
        NeedCahrtRecordActivity talk = Robolectric.buildActivity(NeedCahrtRecordActivity.class, intent).setup().get();
        StandIn.hold(talk.findViewById(R.id.btn_voice));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Replies in the talk send the recording as a file part named "voice", together with the
        // nid from the Intent.
        assertTrue(StandIn.idleUntil(uploaded("/api/hometown/send_talk", "voice")));
        assertEquals("9", request("/api/hometown/send_talk").fields.get("nid"));
    }

    @Test
    public void failedVoiceUploadsCloseTheirProgressDialogs() throws Exception {
        // the stand-in answers 404 to the lists and to both uploads
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeedDetailActivity.class).putExtra("hid", "13");
        NeedDetailActivity detail = Robolectric.buildActivity(NeedDetailActivity.class, intent).setup().get();
        // With no replies primed, the list load fails, and this toast must appear before recording
        // starts.
        assertTrue(StandIn.idleUntil(toast("服务器无响应或连接异常")));
        StandIn.hold(detail.findViewById(R.id.btn_voice));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Right after the confirm, the newest dialog is the upload progress dialog and it is
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The upload failure shows its own toast, and by then the progress dialog must be closed.
        assertTrue(StandIn.idleUntil(toast("网络请求失败")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        intent = new Intent(RuntimeEnvironment.getApplication(), NeedCahrtRecordActivity.class).putExtra("id", "14").putExtra("nid", "9");
        NeedCahrtRecordActivity talk = Robolectric.buildActivity(NeedCahrtRecordActivity.class, intent).setup().get();
        assertTrue(StandIn.idleUntil(toast("服务器无响应或连接异常")));
        StandIn.hold(talk.findViewById(R.id.btn_voice));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StandIn.idleUntil(toast("网络请求失败")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Compares the latest toast's text; before any toast it is false, because text.equals(null) is
     * false.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * True once the newest request to path has a file part named file; false while no such request
     * has been made.
     */
    private Callable<Boolean> uploaded(final String path, final String file) {
        return new Callable<Boolean>() {
            public Boolean call() {
                StandInServer.Received r = server.last(path);
                return r != null && r.files.containsKey(file);
            }
        };
    }

    /**
     * Returns the earliest recorded request to path, so a test that makes the same call twice sees
     * the first one here and uses server.last for the newest.
     */
    private StandInServer.Received request(String path) {
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        // Failing with the full request list shows which calls were made when an expected one is
        // missing.
        throw new AssertionError("no request to " + path + " in " + server.requests());
    }
}

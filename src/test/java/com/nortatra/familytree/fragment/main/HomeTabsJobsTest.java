/*
 * Tests the main screen's tabs (home, personal centre, zone, sayings and wishes) under
 * Robolectric, using a request server whose replies each test registers before building
 * MainActivity. Tests switch tabs by tapping views on the main screen, find the tab's fragment by
 * class, wait for replies with StandIn.idleUntil, and check intents, dialogs, toasts and the
 * fields each request carried. The helpers has and indexOf look up requests by path from a start
 * index, normally the request count taken just before an action, so earlier calls to the same path
 * are skipped. lastStarted is called once before an action to clear earlier started intents, so
 * the next call returns the screen that action opened.
 */
package com.nortatra.familytree.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.BaiZuListActivity;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.DiaryDetailsActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.MyPhotosActivity;
import com.nortatra.familytree.activity.SettingsActivity;
import com.nortatra.familytree.activity.assist.EditPayPassWordActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.familyadd.OpenFamilyIntroActivity;
import com.nortatra.familytree.activity.ryan.KeySetActivity;
import com.nortatra.familytree.activity.xinyuan.XinYuanFragment;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import commonutils.SPUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * The Robolectric application, used for shared preferences, popups and registered receivers.
     */
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        SPUtil.putString(app, "uid", "7");
        FamilyApplication.agreeProtocol();
    }

    @After
    public void tearDown() throws Exception {
        // flags the screens set for the whole app
        FamilyApplication.isSetPassword = false;
        FamilyApplication.isOpenBook = false;
        SayingFragment.inputContent = "";
        // answers still on their way reach this test's screens, not the next test's
        StandIn.idle();
        server.shutdown();
    }

    @Test
    public void theHomeTabListsRecommendedFamiliesAndFamousPeopleAndOpensThem() throws Exception {
        // mystatus 1 and zustatus 12, two recommended families in gldata and one famous person in
        // cbdata.
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"1\",\"zustatus\":\"12\",\"banner\":[],"
                + "\"gldata\":[{\"id\":\"3\",\"title\":\"太原王氏\"},{\"id\":\"4\",\"title\":\"琅琊王氏\"}],"
                + "\"cbdata\":[{\"id\":\"9\",\"title\":\"王羲之\",\"desc\":\"书圣\"}],\"culture_data\":\"\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_zone switches to the tab that holds FamilyFragment.
        main.findViewById(R.id.tv_zone).performClick();
        View home = fragment(main, FamilyFragment.class).getView();
        // tv_make's label is only set once the reply has been applied, so waiting for it means the
        // lists are filled too.
        waitForText((TextView) home.findViewById(R.id.tv_make), "我的族谱");
        assertEquals("我的关系", ((TextView) home.findViewById(R.id.tv_family)).getText().toString());

        AdapterView<?> families = (AdapterView<?>) home.findViewById(R.id.wrap_gv);
        assertEquals(2, families.getAdapter().getCount());
        // Clears intents started earlier, so lastStarted after the tap returns only the family
        // screen.
        lastStarted(main);
        // Position 1 is the second family, so the screen gets gid "4" and type "1".
        families.performItemClick(null, 1, 1);
        Intent intro = lastStarted(main);
        assertEquals(FamilyIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("4", intro.getStringExtra("gid"));
        assertEquals("1", intro.getStringExtra("type"));

        AdapterView<?> famous = (AdapterView<?>) home.findViewById(R.id.lv_famous);
        assertEquals(1, famous.getAdapter().getCount());
        famous.performItemClick(null, 0, 0);
        Intent detail = lastStarted(main);
        assertEquals(FamousDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("cid"));
    }

    @Test
    public void myFamilyTreeOpensTheUsersTreeWhenItMayBeWritten() throws Exception {
        // With mystatus 0 the second label offers to create a relation. user_genealogy, with
        // is_pay 1, lets tapping tv_make open the tree directly.
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"0\",\"zustatus\":\"12\"}}");
        StandIn.answer(data.getRoot(), "genealogy/user_genealogy",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_free\":0,\"is_pay\":1}}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_zone).performClick();
        View home = fragment(main, FamilyFragment.class).getView();
        waitForText((TextView) home.findViewById(R.id.tv_make), "我的族谱");
        assertEquals("创建我的关系", ((TextView) home.findViewById(R.id.tv_family)).getText().toString());
        lastStarted(main);
        home.findViewById(R.id.tv_make).performClick();
        // tv_make first makes a request, so the test polls with peek, which does not take the
        // intent off the queue.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }));
        Intent intro = lastStarted(main);
        assertEquals(FamilyIntroActivity.class.getName(), intro.getComponent().getClassName());
        // gid comes from zustatus 12, and type "3" marks the user's own tree.
        assertEquals("12", intro.getStringExtra("gid"));
        assertEquals("3", intro.getStringExtra("type"));
    }

    @Test
    public void thePersonalCentreShowsTheUserAndLeadsToTheirHallAndToChangingThePayPassword() throws Exception {
        // The profile reply sets the static FamilyApplication.isSetPassword and stores
        // is_have_paypass in shared preferences.
        StandIn.answer(data.getRoot(), "user/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"user_login\":\"王一\",\"coin\":\"88\",\"is_set_password\":1,\"is_have_paypass\":1}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_person).performClick();
        View person = fragment(main, PersonalFragment.class).getView();
        waitForText((TextView) person.findViewById(R.id.tv_name), "王一");
        assertTrue(FamilyApplication.isSetPassword);
        assertEquals(1, SPUtil.getInt(app, "is_have_paypass"));

        lastStarted(main);
        person.findViewById(R.id.rl_citang).performClick();
        // Registered after the tap but before the hall is built, because the hall makes its detail
        // request only when it is opened.
        StandIn.answer(data.getRoot(), "temple/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"info\":{\"id\":\"5\",\"uid\":\"7\"}}}");
        final Activity hall = StandIn.open(CiTangActivity.class, lastStarted(main));
        // tv_right becomes visible once the hall detail has loaded.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hall.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE;
            }
        }));
        // The hall must ask for the current user's uid.
        assertEquals("7", server.last("/api/temple/detail").fields.get("uid"));

        person.findViewById(R.id.rl_setting).performClick();
        Intent next = lastStarted(main);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent actually started, so the settings screen gets the extras the
        // personal centre passed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        settings.findViewById(R.id.rl_edit_pay_password).performClick();
        assertEquals(EditPayPassWordActivity.class.getName(), lastStarted(settings).getComponent().getClassName());
    }

    @Test
    public void theFamilyTabShowsTheUsersDiariesAndPhotosAndOpensThem() throws Exception {
        // One photo, served by the same server, and one diary.
        StandIn.answer(data.getRoot(), "album/myspace", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"slide_video\":{\"video_path\":\"\"},\"banner\":[],\"happyvideo\":[],"
                + "\"pinfo\":{\"label_id\":\"2\",\"imgurl\":{\"11\":\"" + server.fileUrl("a.png") + "\"}},"
                + "\"dinfo\":[{\"id\":\"81\",\"title\":\"清明祭祖\",\"content\":\"扫墓\",\"post_time\":\"2026-04-05 08:00:00\","
                + "\"status\":\"1\",\"cate_name\":\"家事\",\"imgurl\":\"[]\"}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ZoneFragment is found without tapping a tab, so it already exists when the main screen
        // starts.
        final View zone = fragment(main, ZoneFragment.class).getView();
        // The diary adapter is set only after the myspace reply, so a non-null adapter means the
        // data has arrived.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) zone.findViewById(R.id.rv_diarys)).getAdapter() != null;
            }
        }));
        assertEquals(View.GONE, zone.findViewById(R.id.tv_hint_diary).getVisibility());
        assertEquals(View.VISIBLE, zone.findViewById(R.id.rv_photos).getVisibility());
        assertEquals("7", server.requests().get(indexOf("/api/album/myspace")).fields.get("uid"));

        RecyclerView diaries = (RecyclerView) zone.findViewById(R.id.rv_diarys);
        // The holder is created and bound by hand because the RecyclerView is not laid out under
        // the test.
        RecyclerView.ViewHolder first = diaries.getAdapter().createViewHolder(diaries, diaries.getAdapter().getItemViewType(0));
        diaries.getAdapter().bindViewHolder(first, 0);
        assertEquals("清明祭祖", ((TextView) first.itemView.findViewById(R.id.tv_name)).getText().toString());
        // Only the date part of post_time is shown.
        assertEquals("2026-04-05", ((TextView) first.itemView.findViewById(R.id.tv_post_time)).getText().toString());
        // Clears earlier intents before the diary row is tapped.
        lastStarted(main);
        first.itemView.performClick();
        Intent diary = lastStarted(main);
        assertEquals(DiaryDetailsActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("81", diary.getStringExtra("id"));
        assertEquals("7", diary.getStringExtra("uid"));

        zone.findViewById(R.id.tv_look_more_photo).performClick();
        Intent photos = lastStarted(main);
        assertEquals(MyPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("7", photos.getStringExtra("uid"));
    }

    @Test
    public void aZoneWithoutASlideVideoAndWithSevenPhotosShowsTheFirstSix() throws Exception {
        // Seven photos and no slide_video key.
        StandIn.answer(data.getRoot(), "album/myspace", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"banner\":[],\"happyvideo\":[],\"dinfo\":[],\"pinfo\":{\"label_id\":\"2\",\"imgurl\":{"
                + "\"1\":\"a1\",\"2\":\"a2\",\"3\":\"a3\",\"4\":\"a4\",\"5\":\"a5\",\"6\":\"a6\",\"7\":\"a7\"}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View zone = fragment(main, ZoneFragment.class).getView();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) zone.findViewById(R.id.rv_photos)).getAdapter() != null;
            }
        }));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.rv_photos).getVisibility());
        // Only six of the seven photos are shown.
        assertEquals(6, ((RecyclerView) zone.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }

    @Test
    public void aHomeBannerOfAFamousPersonOpensThemByTheirWholeId() throws Exception {
        // The banner's id is 15, but cate 2 sends it to a famous person whose id, 17, is read from
        // the end of linkurl.
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"1\",\"zustatus\":\"0\",\"banner\":[{\"id\":\"15\",\"cate\":\"2\",\"title\":\"王羲之\","
                + "\"imgurl\":\"\",\"linkurl\":\"http://example.com/famous/17\"}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_zone).performClick();
        Intent next = tapBanner(main, FamilyFragment.class);
        assertEquals(FamousDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("17", next.getStringExtra("cid"));
    }

    @Test
    public void theBalanceRowWaitsForTheProfileInsteadOfCrashing() throws Exception {
        // No user/info reply is registered here. The test checks that tapping the balance row
        // after the profile request starts no screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_person).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/user/info", 0);
            }
        }));
        // Runs pending work so whatever follows the profile request has finished before the tap.
        StandIn.idle();
        lastStarted(main);
        fragment(main, PersonalFragment.class).getView().findViewById(R.id.ll_balance).performClick();
        assertEquals(null, lastStarted(main));
    }

    @Test
    public void theSayingsTabShowsTheSelectedListAgainAfterTheScreenIsRecreated() throws Exception {
        // The controller is kept so the activity can be recreated and then destroyed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.tv_language).performClick();
        // center_frg selects the needs hall. After recreation the sayings tab is expected back on
        // the left tab, with the needs hall hidden.
        fragment(screen.get(), SayingFragment.class).getView().findViewById(R.id.center_frg).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        View sayings = fragment(screen.get(), SayingFragment.class).getView();
        assertTrue(sayings.findViewById(R.id.left_frg).isSelected());
        assertFalse(fragment(screen.get(), SayingHallFragment.class).isHidden());
        assertTrue(fragment(screen.get(), NeedHallFragment.class).isHidden());
        // After destroy, no receiver may remain registered for this action.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.nortatra.familytree.activity.ScanActivity")));
    }

    @Test
    public void theSayingsTabFiltersTheNeedsHallByTheTypedWords() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_language).performClick();
        View sayings = fragment(main, SayingFragment.class).getView();
        sayings.findViewById(R.id.center_frg).performClick();
        ShadowLooper.idleMainLooper();
        // Selecting the needs hall marks its fragment as visible to the user.
        assertTrue(fragment(main, NeedHallFragment.class).getUserVisibleHint());

        // Waits for the hall's first list load, so the filtered load can be told apart from it.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/hometown/rewardlst", 0);
            }
        }));
        sayings.findViewById(R.id.iv_right).performClick();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.et_family)).setText("修谱");
        // Requests before this count are skipped, so only the filtered rewardlst call is matched.
        final int before = server.requests().size();
        filter.findViewById(R.id.tv_filter).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/hometown/rewardlst", before);
            }
        }));
        StandInServer.Received sent = server.requests().get(indexOf("/api/hometown/rewardlst", before));
        assertEquals("修谱", sent.fields.get("content"));
        // A filtered search asks for page "1".
        assertEquals("1", sent.fields.get("p"));
    }

    @Test
    public void writingAFamilyTreeWithoutAMembershipLeadsToPayingForOne() throws Exception {
        // With is_free 2 and is_pay 0, tapping tv_make shows the reply's message in a dialog, and
        // confirming opens the membership screen. pay_info supplies the price and vip_type.
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"0\",\"zustatus\":\"0\"}}");
        StandIn.answer(data.getRoot(), "genealogy/user_genealogy", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"is_free\":2,\"is_pay\":0,\"message\":\"开通会员后可创建族谱\"}}");
        StandIn.answer(data.getRoot(), "genealogy/pay_info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"vip_name\":\"族谱会员\",\"money\":\"99.00\",\"vip_type\":3}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_zone).performClick();
        View home = fragment(main, FamilyFragment.class).getView();
        waitForText((TextView) home.findViewById(R.id.tv_make), "创建我的族谱");
        home.findViewById(R.id.tv_make).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg) != null;
            }
        }));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg);
        assertEquals("开通会员后可创建族谱", message.getText().toString());
        lastStarted(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        Intent next = lastStarted(main);
        assertEquals(OpenFamilyIntroActivity.class.getName(), next.getComponent().getClassName());

        // WeChat must count as installed before the screen that offers it is built.
        StandIn.installWeChat();
        ActivityController<OpenFamilyIntroActivity> controller = Robolectric.buildActivity(OpenFamilyIntroActivity.class, next).setup();
        final OpenFamilyIntroActivity open = controller.get();
        waitForText((TextView) open.findViewById(R.id.tv_money), "¥99.00");
        assertEquals("族谱会员", ((TextView) open.findViewById(R.id.tv_levelname)).getText().toString());
        open.findViewById(R.id.tv_pay).performClick();
        // Paying before a method is chosen only shows a toast.
        assertEquals("您还没有选择支付方式", ShadowToast.getTextOfLatestToast());
        open.findViewById(R.id.ll_alipay).performClick();
        ((EditText) open.findViewById(R.id.et_bianhao)).setText("A3");
        // Taken before paying, so only the order this tap sends is matched.
        final int before = server.requests().size();
        open.findViewById(R.id.tv_pay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/distribute/recharge_vip", before);
            }
        }));
        StandInServer.Received order = server.requests().get(indexOf("/api/distribute/recharge_vip", before));
        assertEquals("7", order.fields.get("uid"));
        assertEquals("3", order.fields.get("vip_type"));
        // With the Alipay row chosen, the order goes out with type "2".
        assertEquals("2", order.fields.get("type"));
        // The money "99.00" is sent as "99.0", as a number turned back into text.
        assertEquals("99.0", order.fields.get("order_fee"));
        assertEquals("A3", order.fields.get("rnumber"));

        // by WeChat: its paid answer closes the screen when the user is back
        StandIn.answer(data.getRoot(), "distribute/recharge_vip", StandIn.WECHAT_PAY_ORDER);
        FamilyApplication.agreeProtocol();
        open.findViewById(R.id.ll_wx).performClick();
        open.findViewById(R.id.tv_pay).performClick();
        // Waits until the app has handed the order to WeChat.
        assertTrue(StandIn.idleUntil(StandIn.weChatOpened()));
        // The screen is paused, as when the user is in WeChat. The pay answer alone must not
        // finish it, and it finishes only when it is resumed.
        controller.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, new PayResp())).setup();
        assertFalse(open.isFinishing());
        controller.resume();
        assertTrue(open.isFinishing());
    }

    @Test
    public void aCultureVideoIsPaidWithThePayPasswordSetFirst() throws Exception {
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"1\",\"zustatus\":\"0\",\"culture_data\":[{\"id\":\"v1\",\"title\":\"家训\","
                + "\"is_pay\":0,\"coin_num\":\"5\",\"play_num\":\"12\",\"video_path\":\"\",\"img_path\":\"\"}]}}");
        // First answer: the user has no pay password yet.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_have\":0}}");
        StandIn.answer(data.getRoot(), "culturevideo/pay_video", "{\"code\":\"2000\",\"msg\":\"支付成功\"}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_zone).performClick();
        View home = fragment(main, FamilyFragment.class).getView();
        final AdapterView<?> videos = (AdapterView<?>) home.findViewById(R.id.listview);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return videos.getAdapter().getCount() == 1;
            }
        }));
        View video = videos.getAdapter().getView(0, null, (ViewGroup) videos);
        assertEquals("播放量: 12", ((TextView) video.findViewById(R.id.tv_num)).getText().toString());
        lastStarted(main);

        // no pay password yet: the user is sent to set one
        video.findViewById(R.id.fl_isPay).performClick();
        // The 5 in the message comes from the video's coin_num.
        assertEquals("确认支付5家宝金观看视频吗",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Confirming checks for a pay password by request first, so the test waits for the
                // started screen.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }));
        Intent keySet = lastStarted(main);
        assertEquals(KeySetActivity.class.getName(), keySet.getComponent().getClassName());
        // KeySetActivity is told where it was opened from through this "type" extra.
        assertEquals("fromeLocal", keySet.getStringExtra("type"));

        // with a pay password, the password popup takes it and pays
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_have\":1}}");
        video.findViewById(R.id.fl_isPay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.ck_keyboard) != null;
            }
        }));
        View keyboard = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ck_keyboard);
        final int before = server.requests().size();
        // Each key on the keyboard is found by its digit tag. The sixth digit sends the payment
        // with no further tap.
        for (char c : "135246".toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so equals simply returns false
                // until the toast appears.
                return "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
        StandInServer.Received paid = server.requests().get(indexOf("/api/culturevideo/pay_video", before));
        assertEquals("7", paid.fields.get("uid"));
        assertEquals("v1", paid.fields.get("video_id"));
        assertEquals("135246", paid.fields.get("password"));
    }

    @Test
    public void aHomeBannerOpensItsWebPageAndTheTapIsCounted() throws Exception {
        // The web page is served by the same server, so the test can check the exact URL loaded.
        final String link = server.fileUrl("news.html");
        StandIn.answer(data.getRoot(), "relations/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"mystatus\":\"1\",\"zustatus\":\"0\",\"banner\":[{\"id\":\"15\",\"cate\":\"1\",\"title\":\"寻根\","
                + "\"imgurl\":\"\",\"linkurl\":\"" + link + "\"}]}}");
        // Reply for the click count the web screen sends for the banner.
        StandIn.answer(data.getRoot(), "slide/image_slide_click", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_zone).performClick();
        Intent next = tapBanner(main, FamilyFragment.class);
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("寻根", next.getStringExtra("title"));

        // Taken before the web screen is built, so only its click-count request is matched.
        final int before = server.requests().size();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, next).setup().get();
        // The web view loads the banner's linkurl unchanged.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_show)).getLastLoadedUrl());
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/slide/image_slide_click", before);
            }
        }));
        // The click is counted under the banner's own id, 15.
        assertEquals("15", server.requests().get(indexOf("/api/slide/image_slide_click", before)).fields.get("id"));
    }

    /** Waits for the tab's banner to show, taps it and gives the screen it started. */
    private static Intent tapBanner(MainActivity main, Class<? extends Fragment> tab) throws Exception {
        // The banner view is found inside the given tab's fragment, so one helper serves both the
        // home and wishes tabs.
        final View banner = fragment(main, tab).getView().findViewById(R.id.image_cycle);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll also runs main-looper tasks due within the next 20 milliseconds, so
                // banner setup that is posted with a delay can happen.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return clickable(banner) != null;
            }
        }));
        // Clears earlier intents so only the screen this tap opens is returned.
        lastStarted(main);
        clickable(banner).performClick();
        return lastStarted(main);
    }

    /** The first view with a click listener inside the view (the banner's image). */
    private static View clickable(View view) {
        // Depth-first search in child order. Only an ImageView with a click listener matches, and
        // null is returned when none is found.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWishesTabAsksForItsBannerAndLeadsToTheUsersAncestralHall() throws Exception {
        // tv_xinyuan switches to the wishes tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_xinyuan).performClick();
        View wishes = fragment(main, XinYuanFragment.class).getView();
        // Opening the tab requests its banner even though no reply is registered.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has("/api/ancestor/banner", 0);
            }
        }));
        assertEquals("心愿", ((TextView) wishes.findViewById(R.id.tv_center)).getText().toString());
        lastStarted(main);
        wishes.findViewById(R.id.rl_citang).performClick();
        Intent hall = lastStarted(main);
        assertEquals(CiTangActivity.class.getName(), hall.getComponent().getClassName());
        // Both the hall and the ancestor list receive the current uid as an extra.
        assertEquals("7", hall.getStringExtra("uid"));
        wishes.findViewById(R.id.rl_citangshoucangguan).performClick();
        Intent ancestors = lastStarted(main);
        assertEquals(BaiZuListActivity.class.getName(), ancestors.getComponent().getClassName());
        assertEquals("7", ancestors.getStringExtra("uid"));
    }

    @Test
    public void aWishesBannerOfAFamousPersonOpensHimByHisWholeId() throws Exception {
        // The linkurl ends in id/123, and the full 123 must become the cid.
        StandIn.answer(data.getRoot(), "ancestor/banner", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[{\"id\":\"3\","
                + "\"cate\":\"2\",\"imgurl\":\"\",\"linkurl\":\"http://x/celebrity/detail/id/123\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_xinyuan).performClick();
        Intent famous = tapBanner(main, XinYuanFragment.class);
        assertEquals(FamousDetailActivity.class.getName(), famous.getComponent().getClassName());
        assertEquals("123", famous.getStringExtra("cid"));
    }

    /**
     * Searches all requests from the first one.
     */
    private int indexOf(String path) {
        return indexOf(path, 0);
    }

    /**
     * Reads the server's request list on every call, so a poll inside idleUntil sees requests that
     * arrived later.
     */
    private boolean has(String path, int from) {
        List<StandInServer.Received> requests = server.requests();
        for (int i = from; i < requests.size(); i++) {
            if (path.equals(requests.get(i).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws AssertionError rather than returning -1, so a missing request fails the test with the
     * path in its message.
     */
    private int indexOf(String path, int from) {
        List<StandInServer.Received> requests = server.requests();
        for (int i = from; i < requests.size(); i++) {
            if (path.equals(requests.get(i).path)) {
                return i;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * Returns the first fragment of the given class in the activity's support fragment manager,
     * and fails the test if there is none.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The last screen the activity started (earlier ones are dropped). */
    private static Intent lastStarted(Activity activity) {
        // Empties the queue of started intents and keeps the last one. It returns null when
        // nothing was started, and the balance-row test relies on that.
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        // The failure message includes the text currently shown, which shows where a wait stopped.
        assertTrue("waiting for " + text + ", shows " + view.getText(), StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        }));
    }
}

/*
 * Drives the scan screen and the surname search through Robolectric, and checks each outcome both
 * on screen and in the requests that the StandInServer records. Every test builds a fresh
 * temporary folder, starts a server over it and stores uid 7 in shared preferences before any
 * screen is built, and the server is shut down after the test. Replies are seeded per path with
 * StandIn.answer before the screen that needs them is set up. Screens are then driven by clicking
 * their real views. Checks that depend on an asynchronous reply wrap their condition in
 * StandIn.idleUntil and assert its boolean result.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.ryan.LocalMoneyActivity;

import commonutils.Md5Encryp;
import commonutils.SPUtil;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanSearchJobsTest {

    /**
     * A new folder for each test; its root goes to StandIn.start and StandIn.answer, so each test
     * seeds only its own replies.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // This uid 7 is what later appears as the uid field of requests and inside the hashed
        // login code.
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aScannedRecommenderIdFillsTheProfileField() throws Exception {
        // Type id_tuijian with empty data opens the setting screen with an empty field, which the
        // scan is expected to fill.
        CommonSettingActivity setting = Robolectric.buildActivity(CommonSettingActivity.class,
                new Intent().putExtra("type", "id_tuijian").putExtra("data", "")).setup().get();
        setting.findViewById(R.id.iv_sao).performClick();
        // The intent recorded here is reused twice below: once to build the scanner and once to
        // deliver its result back.
        ShadowActivity.IntentForResult forResult = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), forResult.intent.getComponent().getClassName());

        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, forResult.intent);
        // Set before setup so that getCallingActivity already names the setting screen while
        // ScanActivity is being created, as if it had been opened with startActivityForResult.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, CommonSettingActivity.class));
        ScanActivity scan = controller.setup().get();
        ((EditText) scan.findViewById(R.id.et_result)).setText("https://example.org/share/regist?recommend_id=1024");
        // Confirming the typed text takes the place of a camera scan; the scanner finishes at once
        // with result code 821.
        scan.findViewById(R.id.tv_sure).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(821, shadowOf(scan).getResultCode());

        // Robolectric does not carry results between activities, so the scanner's code and data
        // are delivered by hand; the field then holds 1024, the recommend_id from the scanned
        // link.
        shadowOf(setting).receiveResult(forResult.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("1024", ((EditText) setting.findViewById(R.id.et_data)).getText().toString());
    }

    @Test
    public void aScannedPcLoginCodeIsConfirmedByTheMainScreen() throws Exception {
        // The protocol is agreed and MainActivity is set up before scanning, because the login
        // request below is expected while that screen exists.
        FamilyApplication.agreeProtocol();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.answer(data.getRoot(), "pc/login", "{\"code\":\"2000\"}");

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 1)).setup().get();
        // A code under this server's own pc/login path with key abc, so the login request it leads
        // to is recorded by the server.
        String loginKey = server.baseUrl() + "/pc/login/key/abc";
        ((EditText) scan.findViewById(R.id.et_result)).setText(loginKey);
        scan.findViewById(R.id.tv_sure).performClick();
        // The key is followed by uniqid_code and the Md5Encryp.encryption digest of a fixed prefix
        // joined to the stored uid 7, all under /api.
        final String expected = "/api/pc/login/key/abc/uniqid_code/" + Md5Encryp.encryption("xingshichuancheng7");
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The first request on the expected path decides the result, so a request with the
                // right path but a method other than GET makes the check false.
                for (StandInServer.Received r : server.requests()) {
                    if (expected.equals(r.path)) {
                        return "GET".equals(r.method);
                    }
                }
                return false;
            }
        }));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aScannedUserIdOpensThatPersonsDetails() throws Exception {
        StandIn.answer(data.getRoot(), "relations/searchbuddy",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"other_uid\":\"88\"}}");
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 0)).setup().get();
        ((EditText) scan.findViewById(R.id.et_result)).setText("10086");
        scan.findViewById(R.id.tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing marks the searchbuddy reply as handled; reading server.requests()
                // before this point could race the call.
                return scan.isFinishing();
            }
        }));
        // The only request in this test carries the typed 10086 as telornum, together with the
        // stored uid.
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/relations/searchbuddy", request.path);
        assertEquals("7", request.fields.get("uid"));
        assertEquals("10086", request.fields.get("telornum"));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(DataDetailsActivity.class.getName(), next.getComponent().getClassName());
        // DataDetailsActivity receives other_uid 88 from the reply as info, not the typed number.
        assertEquals("88", next.getStringExtra("info"));
    }

    @Test
    public void aScannedPayeeOrBranchCodeOpensTheTransferToThem() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((EditText) scan.findViewById(R.id.et_result)).setText("https://example.org/coin/collection?payee_uid=30");
        scan.findViewById(R.id.tv_sure).performClick();
        Intent payee = shadowOf(scan).getNextStartedActivity();
        assertEquals(LocalMoneyActivity.class.getName(), payee.getComponent().getClassName());
        // A link without branch_id opens the transfer with payee_uid passed as otherid and no
        // branch_id extra at all.
        assertEquals("30", payee.getStringExtra("otherid"));
        assertEquals(null, payee.getStringExtra("branch_id"));

        // The second link needs these replies: is_have 1 for the pay-password check, then the
        // collection result.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_have\":1}}");
        StandIn.answer(data.getRoot(), "coin/collection", "{\"code\":\"2000\",\"msg\":\"转账成功\"}");
        scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((EditText) scan.findViewById(R.id.et_result)).setText("https://example.org/coin/collection?payee_uid=31&branch_id=21");
        scan.findViewById(R.id.tv_sure).performClick();
        assertTrue(scan.isFinishing());
        // StandIn.open builds the transfer screen from the intent that the scanner started.
        final LocalMoneyActivity transfer = (LocalMoneyActivity) StandIn.open(LocalMoneyActivity.class, shadowOf(scan).getNextStartedActivity());
        ((EditText) transfer.findViewById(R.id.et_ammount)).setText("50");
        transfer.findViewById(R.id.tv_sure).performClick();
        // Submitting 50 shows the password keypad as a popup only after the asynchronous check has
        // answered, so the wait polls the app's latest popup.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pop = shadowOf(app).getLatestPopupWindow();
                return pop != null && pop.isShowing();
            }
        }));
        View pad = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ck_keyboard);
        for (char digit : "123456".toCharArray()) {
            // Each keypad key is found by its digit used as a tag; six taps complete the password.
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return transfer.isFinishing();
            }
        }));
        // server.last picks the newest collection request; its fields show that both ids from the
        // link and the typed amount reached the server.
        StandInServer.Received sent = server.last("/api/coin/collection");
        assertEquals("31", sent.fields.get("payee_uid"));
        assertEquals("21", sent.fields.get("branch_id"));
        assertEquals("50", sent.fields.get("amount"));
    }

    @Test
    public void anUnknownScannedUserIsToldAndTheScreenStays() throws Exception {
        // The reply carries code 4004 together with the msg that the test then expects to see as a
        // toast.
        StandIn.answer(data.getRoot(), "relations/searchbuddy", "{\"code\":\"4004\",\"msg\":\"用户不存在\"}");
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((EditText) scan.findViewById(R.id.et_result)).setText("99999");
        scan.findViewById(R.id.tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into the text null, so the wait keeps going
                // instead of failing on a null value.
                return "用户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
        // After the failed lookup the screen stays open and starts nothing.
        assertTrue(!scan.isFinishing());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aSurnameSearchListsThatSurnamesFamilyTrees() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(" 王 ");
        search.findViewById(R.id.tv_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(FamilyListActivity.class.getName(), next.getComponent().getClassName());
        // The spaces around the typed surname are trimmed before it is passed on as the surname
        // extra.
        assertEquals("王", next.getStringExtra("surname"));

        // A single page holding one tree, which the list's title check below reads back.
        StandIn.answer(data.getRoot(), "genealogy/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"id\":\"3\",\"title\":\"太原王氏族谱\",\"author\":\"王一\",\"post_hits\":\"35\",\"number\":\"A3\","
                + "\"province\":\"山西\",\"city\":\"太原\",\"area\":\"晋源\"}]}");
        // Built from the search's intent, the list screen reads the same surname extra.
        FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class, next).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // The adapter fills only after the asynchronous lst reply arrives.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > 0;
            }
        }));
        assertEquals("王", server.requests().get(0).fields.get("surname"));
        // getView renders row 0 straight from the adapter, without any layout pass, so its bound
        // title can be read.
        TextView title = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_familytype);
        assertEquals("太原王氏族谱", title.getText().toString());
    }

    @Test
    public void anEmptySurnameIsAskedFor() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With nothing typed, the search asks for a surname with a toast and starts no screen.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入姓氏", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }
}

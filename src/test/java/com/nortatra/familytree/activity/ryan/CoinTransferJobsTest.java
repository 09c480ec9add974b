/*
 * Tests paying family coins through LocalMoneyActivity, built in setUp with otherid 30 and
 * branch_id 21. tv_sure first requires an amount, then asks coin/is_have_pay_pass. If is_have is
 * 1, a password pad popup opens, and six typed digits send coin/collection and finish the screen.
 * If it is 0, KeySetActivity is opened instead. withText locates pad keys by their labels, since
 * the keys are found by text rather than by id.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Paying family coins to a branch (LocalMoneyActivity): the pay password check, the password pad, the transfer. */
@RunWith(RobolectricTestRunner.class)
public class CoinTransferJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    private LocalMoneyActivity transfer;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // otherid is expected back as payee_uid and branch_id as branch_id in the transfer
        // request.
        transfer = Robolectric.buildActivity(LocalMoneyActivity.class,
                new Intent().putExtra("otherid", "30").putExtra("branch_id", "21")).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void transferAsksThePasswordThenSendsTheAmount() throws Exception {
        // Both replies are registered up front, because the check and the transfer follow one
        // another within a single test.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_have\":1}}");
        StandIn.answer(data.getRoot(), "coin/collection", "{\"code\":\"2000\",\"msg\":\"转账成功\"}");
        transfer.findViewById(R.id.tv_sure).performClick();
        // An empty amount is refused locally, so the pass check at index 0 below comes from the
        // second click.
        assertEquals("请输入转账金额", ShadowToast.getTextOfLatestToast());
        ((EditText) transfer.findViewById(R.id.et_ammount)).setText("50");
        transfer.findViewById(R.id.tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != null && pop.isShowing();
            }
        }));
        // The first request is the pay password check, made with the stored uid.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ck_keyboard);
        // No confirm click follows: the test relies on the sixth digit alone to send the transfer.
        for (String digit : new String[]{"1", "2", "3", "4", "5", "6"}) {
            withText(pad, digit).performClick();
        }
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return transfer.isFinishing();
            }
        }));
        // Index 1 follows the pass check at index 0.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/coin/collection", sent.path);
        assertEquals("7", sent.fields.get("pay_uid"));
        assertEquals("30", sent.fields.get("payee_uid"));
        assertEquals("21", sent.fields.get("branch_id"));
        assertEquals("50", sent.fields.get("amount"));
        // pay_pass is the typed digits joined in order.
        assertEquals("123456", sent.fields.get("pay_pass"));
        assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAPayPasswordTheUserSetsOneFirst() throws Exception {
        // is_have 0 means no pay password exists, so the amount leads to the set-password screen
        // instead of the pad.
        StandIn.answer(data.getRoot(), "coin/is_have_pay_pass", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"is_have\":0}}");
        ((EditText) transfer.findViewById(R.id.et_ammount)).setText("50");
        transfer.findViewById(R.id.tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(transfer).peekNextStartedActivity() != null;
            }
        }));
        Intent next = shadowOf(transfer).getNextStartedActivity();
        assertEquals(KeySetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromeLocal", next.getStringExtra("type"));
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the label
     * exactly. It returns null if none matches, so a missing key makes the caller's performClick
     * throw NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the coupon screens: a user's coupons split into state tabs with redemption through a code
 * popup, and a dealer's coupon list with a takers screen per coupon. Setup matches the collection
 * tests: a StandInServer per test and stored uid "7". Tab pages are fragments found by the string
 * in their "type" argument. Both tabbed screens build their tabs after a delay, so tests advance
 * the main looper 600 ms and then poll until the first fragment has a view and its list is filled.
 * Requests are read back by index, with each screen's first load at index 0.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import java.time.Duration;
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

/** Coupons (personal centre): my coupons by state and redeeming one; a dealer's coupons and their takers. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    /** A coupon valid since 2020 and one valid only from 2100 (seconds). */
    private static final String COUPONS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
            + "{\"id\":\"61\",\"coupon_name\":\"满100减10\",\"dealer_name\":\"西湖分店\",\"status\":\"0\",\"expire_start_time\":\"1577836800\",\"expire_end_time\":\"4102444800\"},"
            + "{\"id\":\"62\",\"coupon_name\":\"新春券\",\"dealer_name\":\"鼓楼分店\",\"status\":\"0\",\"expire_start_time\":\"4102444800\",\"expire_end_time\":\"4133980800\"}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity is built, because every coupon screen requests
        // data while it is being set up.
        server = StandIn.start(data.getRoot());
        // The uid 7 stored here is the value every coupon request is checked to carry.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myCouponsLoadPerStateTab() throws Exception {
        StandIn.answer(data.getRoot(), "coupon/index", COUPONS);
        MyCouponActivity coupons = startMyCoupons();
        TabLayout tabs = (TabLayout) coupons.findViewById(R.id.tl_tab);
        // Three state tabs are expected; index 2 is the one labelled as expired.
        assertEquals(3, tabs.getTabCount());
        assertEquals("已过期", tabs.getTabAt(2).getText().toString());
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/coupon/index", sent.path);
        // The first tab loads state type 0, page 1, for the stored user.
        assertEquals("0", sent.fields.get("type"));
        assertEquals("1", sent.fields.get("p"));
        assertEquals("7", sent.fields.get("uid"));
        ListView list = list(coupons, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("满100减10", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("西湖分店", ((TextView) row.findViewById(R.id.tv_shop_name)).getText().toString());

        // Selecting tab 2 creates its fragment, which loads with type 2 as the second request.
        tabs.getTabAt(2).select();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        assertEquals("2", server.requests().get(1).fields.get("type"));
    }

    @Test
    public void usableCouponIsRedeemedWithItsCode() throws Exception {
        StandIn.answer(data.getRoot(), "coupon/index", COUPONS);
        StandIn.answer(data.getRoot(), "coupon/use_coupon", "{\"code\":\"2000\",\"msg\":\"核销成功\"}");
        MyCouponActivity coupons = startMyCoupons();
        final ListView list = list(coupons, 0);
        // Row 0 is coupon 61, whose start time has passed, so clicking its card opens the redeem
        // popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardview).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // With the code field empty, a toast refuses the redeem and no request is sent.
        pop.getContentView().findViewById(R.id.tv_hexiao).performClick();
        assertEquals("核销码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.getContentView().findViewById(R.id.et_hexiao)).setText("8842");
        // With a code entered, request 1 is sent; on success the row is dropped, so the count
        // falls from 2 to 1 and the popup closes.
        pop.getContentView().findViewById(R.id.tv_hexiao).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/coupon/use_coupon", sent.path);
        // The coupon's own id is sent under id, and the typed code under verify_code.
        assertEquals("61", sent.fields.get("id"));
        assertEquals("8842", sent.fields.get("verify_code"));
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!pop.isShowing());
    }

    @Test
    public void couponNotYetValidCannotBeRedeemed() throws Exception {
        StandIn.answer(data.getRoot(), "coupon/index", COUPONS);
        MyCouponActivity coupons = startMyCoupons();
        ListView list = list(coupons, 0);
        // Row 1 is coupon 62, whose start time still lies ahead of the clock, so a toast appears
        // instead of the popup.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cardview).performClick();
        assertEquals("还未到有效期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dealerCouponsShowTheShopAndOpenACouponsTakers() throws Exception {
        // The dealer reply has a shop header (name and verify code) and a coupon list whose rows
        // carry goods_id and a taken count.
        StandIn.answer(data.getRoot(), "coupon/dealer_coupon", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"info\":{\"name\":\"西湖分店\",\"verify_code\":\"8842\"},"
                + "\"list\":[{\"coupon_name\":\"满100减10\",\"goods_id\":\"31\",\"take_coupon_number\":\"12\"}]}}");
        ShopCouponActivity shop = Robolectric.buildActivity(ShopCouponActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) shop.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // uid is the only field checked on the dealer request.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        assertEquals("核销码: 8842", ((TextView) shop.findViewById(R.id.tv_code)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已领取优惠券数量 : 12", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        // A row click opens the takers screen, passing goods_id 31 under the extra id.
        row.performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopCouponDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("31", next.getStringExtra("id"));

        // This reply is registered before the takers screen is built, because that screen requests
        // it during setup.
        StandIn.answer(data.getRoot(), "coupon/dealer_coupon_detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"info\":{\"coupon_name\":\"满100减10\",\"take_coupon_number\":\"12\",\"take_people_number\":\"9\",\"use_number\":\"4\",\"not_use_number\":\"6\",\"expire_number\":\"2\"},"
                + "\"list\":[{\"id\":\"1\",\"user_login\":\"张三\",\"status\":\"0\",\"create_time\":\"1577836800\",\"expire_start_time\":\"1577836800\",\"expire_end_time\":\"4102444800\"}]}}");
        ShopCouponDetailActivity detail = Robolectric.buildActivity(ShopCouponDetailActivity.class, next).setup().get();
        // As in startMyCoupons, the tabs here appear only after a delay, so the looper is advanced
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The fragment whose type is "0" is the first tab; its view is read inside the poll
        // because it may not exist yet.
        final Fragment first = fragment(detail, "0");
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView takers = (ListView) first.getView().findViewById(R.id.lv_list);
                return takers.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/coupon/dealer_coupon_detail", sent.path);
        // The takers request sends the goods id under id, and type 0 for the first tab.
        assertEquals("31", sent.fields.get("id"));
        assertEquals("0", sent.fields.get("type"));
        // Header counts come from the reply's info block; use_number 4 is shown with its label.
        assertEquals("已使用优惠券数量: 4", ((TextView) first.getView().findViewById(R.id.tv_use_number)).getText().toString());
        ListView takers = (ListView) first.getView().findViewById(R.id.lv_list);
        assertEquals("张三", ((TextView) takers.getAdapter().getView(0, null, takers).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The tabs are built half a second after the screen opens; the first one loads. */
    private MyCouponActivity startMyCoupons() throws Exception {
        final MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, new Intent()).setup().get();
        // 600 ms moves the clock past the half-second delay, so the tab fragments get created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment first = fragment(coupons, "0");
                // Both null checks are needed because the poll can run before the fragment exists
                // or before its view is inflated.
                return first != null && first.getView() != null
                        && ((ListView) first.getView().findViewById(R.id.lv_list)).getAdapter().getCount() == 2;
            }
        }));
        return coupons;
    }

    private static ListView list(FragmentActivity activity, int type) {
        // The int tab index is turned into the string form stored in the fragments' type argument.
        return (ListView) fragment(activity, "" + type).getView().findViewById(R.id.lv_list);
    }

    private static Fragment fragment(FragmentActivity activity, String type) {
        // Fragments without arguments are skipped, and null is returned when none match, which the
        // polls above treat as not ready yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && type.equals(f.getArguments().getString("type"))) {
                return f;
            }
        }
        return null;
    }

}

/*
 * Tests SelectAddressActivity, the delivery address list, and AddOrEditAddressActivity, which adds
 * or edits one address. startList registers the two-address answer TWO and waits for both rows, so
 * the list load is always the server's first request and later requests are read by index. The
 * add/edit screen takes its mode from the type extra, checks the phone and the district before
 * sending, and posts to goods/add_address or goods/edit_address. A successful add makes the open
 * list load again. Deleting asks through a dialog first, and setting a default sends an edit of
 * that row with is_default 1.
 */
package com.nortatra.familytree.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.vo.AddressVO;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Delivery addresses (personal centre): the list, adding, editing, deleting and choosing the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Row 0 (id 5) is the default and row 1 (id 6) is not, so the tests can move the default mark
     * and delete the first row.
     */
    private static final String TWO = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"address_list\":["
            + "{\"id\":\"5\",\"consignee\":\"李四\",\"mobile\":\"13800000000\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路1号\",\"is_default\":1},"
            + "{\"id\":\"6\",\"consignee\":\"王五\",\"mobile\":\"13900000000\",\"province\":\"江苏省\",\"city\":\"南京市\",\"area\":\"玄武区\",\"address\":\"中山路2号\",\"is_default\":0}]}}";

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
    public void listShowsTheAddressesAndOpensAddAndEdit() throws Exception {
        SelectAddressActivity select = startList(2);
        ListView list = (ListView) select.findViewById(R.id.lv_list);
        View first = list.getAdapter().getView(0, null, list);
        // The address line joins province, city, area and street with no separators in between.
        assertEquals("浙江省杭州市西湖区文三路1号", text(first, R.id.tv_address));
        assertEquals("默认地址", text(first, R.id.tv_default));
        assertEquals("设置默认", text(list.getAdapter().getView(1, null, list), R.id.tv_default));

        // The right-hand button opens the add screen with type add. A row's edit button opens it
        // with type edit and that row's AddressVO in a bundle under addressVO.
        select.findViewById(R.id.tv_right).performClick();
        Intent add = shadowOf(select).getNextStartedActivity();
        assertEquals(AddOrEditAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals("6", ((AddressVO) edit.getBundleExtra("bundle").getSerializable("addressVO")).id);
    }

    @Test
    public void newAddressIsSavedAndTheListReloads() throws Exception {
        // The list stays open so its reload can be seen. Requests go list, add, then list again.
        startList(2);
        StandIn.answer(data.getRoot(), "goods/add_address", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        final AddOrEditAddressActivity add = Robolectric.buildActivity(AddOrEditAddressActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.et_addressdetails)).setText("长安街3号");
        // The district row opens a picker popup, and withText finds its confirm button. Confirming
        // without changes takes the picker's first selection, written with spaces between the
        // parts.
        add.findViewById(R.id.ll_district).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        withText(picker.getContentView(), "确定").performClick();
        String district = ((TextView) add.findViewById(R.id.tv_district)).getText().toString();
        assertTrue(district, district.startsWith("北京市 "));
        add.findViewById(R.id.tv_save).performClick();
        // Waiting for both the finish and a third request makes sure the list's reload has been
        // sent before it is checked.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing() && server.requests().size() == 3;
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/goods/add_address", sent.path);
        assertEquals("赵六", sent.fields.get("consignee"));
        assertEquals("13700000000", sent.fields.get("mobile"));
        assertEquals("北京市", sent.fields.get("province"));
        assertEquals("长安街3号", sent.fields.get("address"));
        // A new address is always sent as not default.
        assertEquals("0", sent.fields.get("is_default"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // the open address list reloads on the add screen's broadcast
        assertEquals("/api/goods/address_list", server.requests().get(2).path);
    }

    @Test
    public void addressNeedsAValidPhoneAndADistrict() throws Exception {
        AddOrEditAddressActivity add = Robolectric.buildActivity(AddOrEditAddressActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone)).setText("12800000000");
        ((EditText) add.findViewById(R.id.et_addressdetails)).setText("长安街3号");
        // The first number fails the phone check, which runs before the district check. Once the
        // number is valid, the missing district is reported next.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000000");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("您还没有选择所在的省市区", ShadowToast.getTextOfLatestToast());
        // The short sleep gives any stray request time to arrive before the test asserts that none
        // was sent. A failed validation must stop before the network.
        Thread.sleep(200);
        assertEquals(0, server.requests().size());
    }

    @Test
    public void editedAddressKeepsItsIdAndDefault() throws Exception {
        // The stored address reaches the screen as a Serializable in a Bundle. Edit mode builds
        // the district text from province, city and area joined by spaces.
        AddressVO stored = new AddressVO();
        stored.id = "5";
        stored.consignee = "李四";
        stored.mobile = "13800000000";
        stored.province = "浙江省";
        stored.city = "杭州市";
        stored.area = "西湖区";
        stored.address = "文三路1号";
        stored.is_default = 1;
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("addressVO", stored);
        StandIn.answer(data.getRoot(), "goods/edit_address", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        final AddOrEditAddressActivity edit = Robolectric.buildActivity(AddOrEditAddressActivity.class,
                new Intent().putExtra("type", "edit").putExtra("bundle", bundle)).setup().get();
        assertEquals("浙江省 杭州市 西湖区", ((TextView) edit.findViewById(R.id.tv_district)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_addressdetails)).setText("文三路9号");
        // Only the street changes. id, is_default and city must still be sent as stored, so
        // editing does not clear the default.
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/goods/edit_address", sent.path);
        assertEquals("5", sent.fields.get("id"));
        assertEquals("1", sent.fields.get("is_default"));
        assertEquals("杭州市", sent.fields.get("city"));
        assertEquals("文三路9号", sent.fields.get("address"));
    }

    @Test
    public void deleteAsksThenRemovesThatRow() throws Exception {
        SelectAddressActivity select = startList(2);
        StandIn.answer(data.getRoot(), "goods/del_address", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        final ListView list = (ListView) select.findViewById(R.id.lv_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        // The delete button only opens a confirmation dialog. The request is sent after the
        // dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // Request 1 is the delete, sent after the list load. On success the row is removed
        // locally, which leaves the other address first.
        assertEquals("5", server.requests().get(1).fields.get("id"));
        assertEquals("王五", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingADefaultMovesTheMark() throws Exception {
        SelectAddressActivity select = startList(2);
        StandIn.answer(data.getRoot(), "goods/edit_address", "{\"code\":\"2000\",\"msg\":\"设置成功\"}");
        final ListView list = (ListView) select.findViewById(R.id.lv_list);
        // Setting a default reuses edit_address with the whole row and is_default 1. The marks are
        // then updated in place: row 1 becomes the default, row 0 loses it, and the screen stays
        // open.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_default).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "默认地址".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_default));
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("6", sent.fields.get("id"));
        assertEquals("1", sent.fields.get("is_default"));
        assertEquals("王五", sent.fields.get("consignee"));
        assertEquals("设置默认", text(list.getAdapter().getView(0, null, list), R.id.tv_default));
        assertFalse(select.isFinishing());
    }

    /** The address list as the personal centre opens it (no activityName). */
    private SelectAddressActivity startList(final int rows) throws Exception {
        // rows is the count to wait for, and TWO always gives two rows, so callers pass 2.
        StandIn.answer(data.getRoot(), "goods/address_list", TWO);
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        }));
        return select;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first for the first TextView whose text matches exactly, checking each view
     * before its children. It returns null when nothing matches, so a missing button fails with a
     * NullPointerException at the click.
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

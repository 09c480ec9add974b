/*
 * Tests the branch screens of the personal centre under Robolectric, against a local request
 * server whose recorded requests each test reads by index. setUp starts that server in a temporary
 * folder, stores uid 7 in shared preferences and registers the branch/index reply. Most tests then
 * open MyBranchActivity through startList, which waits for the two branches in that reply. Tests
 * drive clicks, popups and dialogs, wait for asynchronous replies with StandIn.idleUntil, and
 * check started intents, toasts and the fields each request posted. When startList ran first,
 * request 0 is the list load, so the later calls a test checks begin at index 1.
 */
package com.nortatra.familytree.activity.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.vo.response.BranchBean;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My branches (personal centre): the list, a branch's QR code, adding, editing and deleting a branch. */
@RunWith(RobolectricTestRunner.class)
public class BranchJobsTest {

    /**
     * Two branches: id 21 with 300 coins and id 22 with 0. Row text is built from these fields,
     * for example province, city, area and address joined into "浙江省杭州市西湖区文三路1号".
     */
    private static final String BRANCHES = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
            + "{\"id\":\"21\",\"name\":\"西湖分店\",\"coin_num\":\"300\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路1号\",\"code_url\":\"https://example.com/b/21\"},"
            + "{\"id\":\"22\",\"name\":\"鼓楼分店\",\"coin_num\":\"0\",\"province\":\"江苏省\",\"city\":\"南京市\",\"area\":\"鼓楼区\",\"address\":\"中山路2号\",\"code_url\":\"https://example.com/b/22\"}]}";

    /**
     * Gives each test a new root directory for the server and its replies, removed after the test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any reply is registered or any screen is built.
        server = StandIn.start(data.getRoot());
        // Stored before any activity is created, because every request is expected to carry uid
        // "7".
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Default reply for the list, so MyBranchActivity shows two rows in every test that calls
        // startList.
        StandIn.answer(data.getRoot(), "branch/index", BRANCHES);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so each test gets its own server.
        server.shutdown();
    }

    @Test
    public void listShowsTheBranchesAndOpensRecordsAddAndEdit() throws Exception {
        MyBranchActivity branches = startList().get();
        ListView list = (ListView) branches.findViewById(R.id.lv_list);
        // Request 0 is the list load made when the screen was set up.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        // Passing a null convertView makes the adapter inflate and bind a fresh row for position
        // 0, without relying on the ListView's own layout.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("西湖分店", text(first, R.id.tv_1));
        assertEquals("家宝金数量 300", text(first, R.id.tv_2));
        assertEquals("浙江省杭州市西湖区文三路1号", text(first, R.id.tv_3));

        // Tapping a row opens that branch's coin records, with the branch id passed as the "id"
        // extra.
        first.performClick();
        Intent records = shadowOf(branches).getNextStartedActivity();
        assertEquals(BranchCoinRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("21", records.getStringExtra("id"));
        // Looked up on the activity, not on a row, so this is the screen's own tv_2, which starts
        // AddBranchActivity.
        branches.findViewById(R.id.tv_2).performClick();
        assertEquals(AddBranchActivity.class.getName(), shadowOf(branches).getNextStartedActivity().getComponent().getClassName());
        // tv_4 on the second row opens AddBranchActivity in edit mode, passing branch 22 as a
        // serializable BranchBean.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_4).performClick();
        Intent edit = shadowOf(branches).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("edit", false));
        assertEquals("22", ((BranchBean) edit.getSerializableExtra("BranchBean")).id);
    }

    @Test
    public void branchQrCodeShowsInAPopupAndIsSaved() throws Exception {
        MyBranchActivity branches = startList().get();
        ListView list = (ListView) branches.findViewById(R.id.lv_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_twocode).performClick();
        // The popup opened by tapping tv_twocode is the latest popup the application has recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("西湖分店", text(popup.getContentView(), R.id.tv_name));
        final ImageView code = (ImageView) popup.getContentView().findViewById(R.id.iv_twocode);
        // The QR bitmap is set asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        }));
        // The generated code image is expected to be 1000 pixels wide.
        assertEquals(1000, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        code.performLongClick();
        // A long press opens a second popup, so getLatestPopupWindow now returns the save popup
        // instead of the code popup.
        PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(save.isShowing());
        save.getContentView().findViewById(R.id.btn_save).performClick();
        assertEquals("保存二维码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!save.isShowing());
        // Saving writes into a "nortatra" folder under DCIM. listFiles returns null when the
        // folder does not exist, so that case is checked before the count of exactly one file.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "nortatra");
        assertTrue(saved.listFiles() != null && saved.listFiles().length == 1);
    }

    @Test
    public void newBranchSendsNameAndChosenAddressAndTheListReloads() throws Exception {
        // The controller is kept, not just the activity, so the list can be paused and resumed
        // later.
        ActivityController<MyBranchActivity> branches = startList();
        // Pausing the list here lets the later resume show whether returning to it loads the list
        // again.
        branches.pause();
        StandIn.answer(data.getRoot(), "branch/add", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        // An Intent with no extras opens the form in add mode.
        final AddBranchActivity add = Robolectric.buildActivity(AddBranchActivity.class, new Intent()).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("东城分店");
        ((EditText) add.findViewById(R.id.et_address)).setText("长安街3号");
        // With no area chosen, the form only shows a toast asking for an address and sends
        // nothing.
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_address).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Positions 1, 1 and 2 on the province, city and area spinners give "北京市,北京辖区,西城区". Each
        // choice waits for the next spinner to be refilled before it is used.
        choose(pop, R.id.spinner_1, 1);
        choose(pop, R.id.spinner_2, 1);
        choose(pop, R.id.spinner_3, 2);
        assertEquals("北京市,北京辖区,西城区", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());
        pop.findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.btn_ok).performClick();
        // The form finishes once the add reply arrives, so finishing marks the end of the request.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }));
        // Index 1, because request 0 was the list load made by startList.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/branch/add", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("东城分店", sent.fields.get("name"));
        assertEquals("北京市", sent.fields.get("province"));
        assertEquals("北京辖区", sent.fields.get("city"));
        assertEquals("西城区", sent.fields.get("area"));
        assertEquals("长安街3号", sent.fields.get("address"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        branches.resume();
        // Resuming the list must produce a third request, and that request must be branch/index.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("/api/branch/index", server.requests().get(2).path);
    }

    @Test
    public void editedBranchKeepsItsIdAndStoredAddress() throws Exception {
        // The bean is built by hand and matches branch 22. No list is opened in this test, so the
        // edit call is request 0.
        BranchBean bean = new BranchBean();
        bean.id = "22";
        bean.name = "鼓楼分店";
        bean.province = "江苏省";
        bean.city = "南京市";
        bean.area = "鼓楼区";
        bean.address = "中山路2号";
        StandIn.answer(data.getRoot(), "branch/edit", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        final AddBranchActivity edit = Robolectric.buildActivity(AddBranchActivity.class,
                new Intent().putExtra("BranchBean", bean).putExtra("edit", true)).setup().get();
        // Lets the form copy the bean's fields into its views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("鼓楼分店", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("鼓楼总店");
        // the address popup is opened and closed unchanged
        edit.findViewById(R.id.ll_address).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets the address popup preselect the stored province, city and area, so tv_address shows
        // them unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("江苏省,南京市,鼓楼区", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
        pop.findViewById(R.id.btn_ok).performClick();
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/branch/edit", sent.path);
        // The id comes from the passed bean, not from the form, so editing keeps branch 22.
        assertEquals("22", sent.fields.get("id"));
        assertEquals("鼓楼总店", sent.fields.get("name"));
        assertEquals("江苏省", sent.fields.get("province"));
        assertEquals("南京市", sent.fields.get("city"));
        assertEquals("鼓楼区", sent.fields.get("area"));
    }

    @Test
    public void deleteAsksThenRemovesThatBranch() throws Exception {
        StandIn.answer(data.getRoot(), "branch/delete", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        MyBranchActivity branches = startList().get();
        final ListView list = (ListView) branches.findViewById(R.id.lv_list);
        // tv_5 on the second row asks for confirmation in a dialog before deleting.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_5).performClick();
        assertEquals("确认删除该分店吗", text(ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // The row is removed only after the delete reply, so the test waits for the adapter to
        // drop to one item.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The delete call is request 1 and names branch 22, the row that was tapped.
        assertEquals("22", server.requests().get(1).fields.get("id"));
        assertEquals("西湖分店", text(list.getAdapter().getView(0, null, list), R.id.tv_1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void branchRecordsFilterByPeriodAndByDates() throws Exception {
        // Reply with a total of 360 and one user who spent 120 coins.
        StandIn.answer(data.getRoot(), "branch/coin_user_log_sum", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"total\":\"360\","
                + "\"list\":[{\"user_login\":\"张三\",\"total_coin\":\"120\",\"avatar\":\"\"}]}}");
        MyBranchActivity branches = startList().get();
        ListView list = (ListView) branches.findViewById(R.id.lv_list);
        list.getAdapter().getView(0, null, list).performClick();
        // Built from the intent the list actually started, so the records screen receives branch
        // id 21.
        final BranchCoinRecordActivity records = Robolectric.buildActivity(BranchCoinRecordActivity.class,
                shadowOf(branches).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 2)));
        // Waits for the total to be filled in. The result is not asserted here because the next
        // lines check the text itself.
        StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(records.findViewById(R.id.tv_total)).length() > 0;
            }
        });
        assertEquals("21", server.requests().get(1).fields.get("bid"));
        // The first load uses order "0". Pressing the week button sends order "2".
        assertEquals("0", server.requests().get(1).fields.get("order"));
        assertEquals("总消费: 360", text(records.findViewById(R.id.tv_total)));
        ListView rows = (ListView) records.findViewById(R.id.lv_list);
        assertEquals("消费家宝金: 120", text(rows.getAdapter().getView(0, null, rows), R.id.tv_3));

        records.findViewById(R.id.btn_week).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("2", server.requests().get(2).fields.get("order"));

        // tv_right opens the date filter popup. Confirming it with no dates only shows a toast.
        records.findViewById(R.id.tv_right).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = filter.getContentView();
        pop.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择筛选的时间", ShadowToast.getTextOfLatestToast());
        // Each date row opens a picker popup whose tv_sure accepts the date it shows by default.
        // Both ends therefore get the same date, which is why start is compared with both fields.
        pop.findViewById(R.id.rl_start).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        pop.findViewById(R.id.rl_end).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        String start = text(pop.findViewById(R.id.tv_start));
        assertTrue(start, start.matches("\\d{4}-\\d{2}-\\d{2}"));
        pop.findViewById(R.id.btn_ok).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 4)));
        StandInServer.Received sent = server.requests().get(3);
        assertEquals(start, sent.fields.get("start_time"));
        assertEquals(start, sent.fields.get("end_time"));
        // A filter by dates is sent without any "order" field.
        assertEquals(null, sent.fields.get("order"));
    }

    @Test
    public void branchRankingLoadsPerPeriod() throws Exception {
        StandIn.answer(data.getRoot(), "branch/coin_log_sum", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"21\",\"name\":\"西湖分店\",\"total_coin\":\"500\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路1号\"}]}");
        MyBranchActivity branches = startList().get();
        // The list screen's tv_1 opens the branch ranking.
        branches.findViewById(R.id.tv_1).performClick();
        final BranchSortActivity ranking = Robolectric.buildActivity(BranchSortActivity.class,
                shadowOf(branches).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) ranking.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("7", server.requests().get(1).fields.get("uid"));
        // The ranking first loads with order "1". Pressing the year button sends order "4".
        assertEquals("1", server.requests().get(1).fields.get("order"));
        assertEquals("家宝金数量 500", text(rows.getAdapter().getView(0, null, rows), R.id.tv_2));
        ranking.findViewById(R.id.btn_year).performClick();
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 3)));
        assertEquals("4", server.requests().get(2).fields.get("order"));
    }

    /**
     * Builds MyBranchActivity through to resumed and waits until both branches from BRANCHES are
     * in the adapter. It returns the controller so callers can also pause or resume the screen.
     */
    private ActivityController<MyBranchActivity> startList() throws Exception {
        final ActivityController<MyBranchActivity> branches = Robolectric.buildActivity(MyBranchActivity.class, new Intent()).setup();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) branches.get().findViewById(R.id.lv_list)).getAdapter().getCount() == 2;
            }
        }));
        return branches;
    }

    /**
     * Selects a position on one spinner of the address popup, then idles the main looper so the
     * selection handler runs, including any refill of the next spinner.
     */
    private static void choose(View pop, int spinner, int position) {
        Spinner s = (Spinner) pop.findViewById(spinner);
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(s.getSelectedItem());
    }


    /**
     * Reads a view's text as a String. It assumes the view is a TextView and throws
     * ClassCastException otherwise.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }
}

/*
 * Drives the memorial hall screens through Robolectric: the public and own hall lists, building
 * and editing a hall, the hall's tree, offering gifts with payment, and prayers. Each test
 * registers canned JSON answers with StandIn.answer, opens an activity with its extras, works its
 * views and popups, and waits with StandIn.idleUntil until the answer shows. Assertions read what
 * the app sent from the server's recorded requests. Screens that should reload are paused and
 * resumed after the canned answer has been replaced, so a changed display proves that a new
 * request was made. The stored uid "7", set in setUp, decides owner versus visitor when it is
 * compared with the hall's uid.
 */
package com.nortatra.familytree.activity.xinyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.DaoGaoListActivity;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.nortatra.familytree.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import commonutils.SPUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Memorial (ancestral) halls: the public and own lists, building a hall, the hall's tree, worship and prayers. */
@RunWith(RobolectricTestRunner.class)
public class MemorialHallJobsTest {

    /**
     * Hall 5 owned by uid 7 with a full address, access "1" and one member, 21, with dates. The
     * editing tests expect province and access to be sent back unchanged.
     */
    private static final String HALL = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"info\":{\"id\":\"5\",\"uid\":\"7\",\"name\":\"林氏宗祠\","
            + "\"access\":\"1\",\"province\":\"福建\",\"city\":\"莆田\",\"area\":\"城厢\",\"address\":\"龙桥街\",\"desc\":\"祭祖之所\"},"
            + "\"member\":[{\"id\":\"21\",\"name\":\"林公\",\"temple_id\":\"5\",\"pid\":\"0\",\"birthday\":\"1900-01-01\","
            + "\"dead_day\":\"1980-02-02\",\"desc\":\"始祖\",\"son\":[]}],\"gift_list\":[]}}";

    /**
     * A new folder per test holds the canned answers and is handed to the server.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so requests from one test never count in another.
        server = StandIn.start(data.getRoot());
        // Equal to HALL's uid, which makes the viewer the hall's owner unless a test changes
        // HALL's uid.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // Needed for the camera step in the hall-building test.
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each Robolectric test gets new storage
     * folders: forget the roots so that the camera's file is shared from this test's folders.
     */
    private static void forgetFileProviderRoots() throws Exception {
        // Looked up by its private name in the support library; if the field were absent, setUp
        // would throw for every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Closes this test's server.
        server.shutdown();
    }

    @Test
    public void publicHallListShowsHallsAndOpensOne() throws Exception {
        // The address arrives in four parts, and the row joins them.
        StandIn.answer(data.getRoot(), "temple/index", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"5\",\"name\":\"林氏宗祠\","
                + "\"province\":\"福建\",\"city\":\"莆田\",\"area\":\"城厢\",\"address\":\"龙桥街\"}]}}");
        // Without a type extra the screen lists public halls through temple/index.
        Activity activity = StandIn.open(CiTangListActivity.class, new Intent().putExtra("uid", "7"));
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The list request carries the uid from the Intent.
        assertEquals("7", server.last("/api/temple/index").fields.get("uid"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("林氏宗祠", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The parts are joined with no separator: 福建 + 莆田 + 城厢 + 龙桥街.
        assertEquals("福建莆田城厢龙桥街", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        // Public rows offer no delete.
        assertEquals(View.GONE, row.findViewById(R.id.tv_delete).getVisibility());

        // A row click opens the hall with its id, the uid and the hall's name as title.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CiTangActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("temple_id"));
        assertEquals("7", next.getStringExtra("uid"));
        assertEquals("林氏宗祠", next.getStringExtra("title"));

        // tv_right opens the same list screen with type 1, the user's own halls.
        activity.findViewById(R.id.tv_right).performClick();
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(CiTangListActivity.class.getName(), mine.getComponent().getClassName());
        // The default of 0 stands for a missing extra, so a missing type would fail this check.
        assertEquals(1, mine.getIntExtra("type", 0));
        assertEquals("7", mine.getStringExtra("uid"));
    }

    @Test
    public void ownHallIsDeletedAfterConfirming() throws Exception {
        // With type 1 the screen asks temple/my_temple instead of temple/index.
        StandIn.answer(data.getRoot(), "temple/my_temple", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"5\",\"name\":\"林氏宗祠\"}]}}");
        StandIn.answer(data.getRoot(), "temple/delete_temple", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        Activity activity = StandIn.open(CiTangListActivity.class, new Intent().putExtra("uid", "7").putExtra("type", 1));
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // Delete opens a confirm dialog and sends nothing until confirmed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cstwarn_tv_sure).performClick();
        // The screen stays open after a delete, so the test waits for the toast carrying the
        // answer's msg.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/delete_temple");
        // The delete names the hall and the uid.
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("7", sent.fields.get("uid"));
    }

    @Test
    public void buildingAHallSendsTheFormWithItsPicture() throws Exception {
        // Only the create answer is needed, since this test opens the editor without data.
        StandIn.answer(data.getRoot(), "temple/create", "{\"code\":\"2000\",\"msg\":\"创建成功\"}");
        // An Intent without "data" puts the editor in create mode.
        final Activity activity = StandIn.open(NewCiTangActivity.class, new Intent());
        // The picture row opens a popup; its tv_camera starts the camera for a result.
        activity.findViewById(R.id.rl_citang_img).performClick();
        PopupWindow photoPop = latestPopup();
        photoPop.getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file the activity asked the camera to write; the test writes it in the camera's
        // place and later compares its name.
        File photo = cameraFile(activity, camera);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // An empty result Intent, because the picture is read from the requested file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        ((EditText) activity.findViewById(R.id.et_name)).setText("林氏宗祠");
        ((EditText) activity.findViewById(R.id.et_desc)).setText("林氏族人祭祖之所");
        // The address row opens a popup with three spinners for province, city and area.
        activity.findViewById(R.id.rl_address).performClick();
        View place = latestPopup().getContentView();
        // Picked in order, province first, with an idle after each selection; the selected items
        // are kept to compare with what is sent.
        Spinner province = choose(place, R.id.spinner_1);
        Spinner city = choose(place, R.id.spinner_2);
        Spinner area = choose(place, R.id.spinner_3);
        place.findViewById(R.id.btn_ok).performClick();
        ((EditText) activity.findViewById(R.id.et_address_desc)).setText("龙桥街1号");
        // The access popup's tv_shi sets access to "1".
        activity.findViewById(R.id.rl_access).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_shi).performClick();

        // tv_right submits; the editor finishes after the create answer.
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/create");
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("林氏宗祠", sent.fields.get("name"));
        assertEquals("林氏族人祭祖之所", sent.fields.get("desc"));
        // Compared with whatever the spinners hold, so the test does not depend on the region
        // list's contents.
        assertEquals(province.getSelectedItem(), sent.fields.get("province"));
        assertEquals(city.getSelectedItem(), sent.fields.get("city"));
        assertEquals(area.getSelectedItem(), sent.fields.get("area"));
        assertEquals("龙桥街1号", sent.fields.get("address"));
        assertEquals("1", sent.fields.get("access"));
        // The files map gives the uploaded file's name, which must be the camera file's name.
        assertEquals(photo.getName(), sent.files.get("temple_img"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildingAHallWithoutPictureAsksForOne() throws Exception {
        // Opened in create mode with a name but no picture.
        Activity activity = StandIn.open(NewCiTangActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_name)).setText("林氏宗祠");
        // Refused locally with a toast asking for the hall's picture.
        activity.findViewById(R.id.tv_right).performClick();
        StandIn.idle();
        assertEquals("请上传祠堂图片", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void hallShowsItsAncestorsAndOpensTheirTablet() throws Exception {
        StandIn.answer(data.getRoot(), "temple/detail", HALL);
        // The hall screen loads its detail by temple_id on opening.
        Activity activity = StandIn.open(CiTangActivity.class, new Intent().putExtra("uid", "7").putExtra("temple_id", "5"));
        final ViewGroup tree = (ViewGroup) activity.findViewById(R.id.tree_view);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // One node for the one member.
                return tree.getChildCount() == 1;
            }
        }));
        assertEquals("5", server.last("/api/temple/detail").fields.get("temple_id"));
        // The edit button shows because the hall's uid equals the stored uid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_right).getVisibility());
        // The node text may be broken over lines, so line breaks are removed before comparing.
        assertEquals("林公", ((TextView) tree.getChildAt(0)).getText().toString().replace("\n", ""));

        // A click on a node opens that member's tablet with the member bean.
        tree.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XianRenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("林公", ((XianRenDescBean) next.getSerializableExtra("data")).name);
        // The owner's tablet opens with isCreateCiTang true.
        assertTrue(next.getBooleanExtra("isCreateCiTang", false));
        assertEquals("7", next.getStringExtra("uid"));
    }

    @Test
    public void offeringIncenseSendsTheChosenGiftAndReportsTheAlipayAndWechatAnswers() throws Exception {
        // Called only in this test, before the hall opens.
        FamilyApplication.agreeProtocol();
        StandIn.answer(data.getRoot(), "temple/detail", HALL);
        // Gifts are keyed by their id; the key "3" is what is sent as gift_id.
        StandIn.answer(data.getRoot(), "temple/perfume_list", "{\"code\":\"2000\",\"data\":{\"3\":{\"name\":\"高香\",\"money\":\"2.5\"}}}");
        // The send answer carries parameters for both payment ways, so either can be tried.
        StandIn.answer(data.getRoot(), "temple/send_gift", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"alipay_parameters\":\"a=1\","
                + "\"wx_parameters\":{\"appid\":\"wx1\"}}}");
        Activity activity = StandIn.open(CiTangActivity.class, new Intent().putExtra("uid", "7").putExtra("temple_id", "5"));
        // The incense button opens the gift popup and loads the incense list.
        activity.findViewById(R.id.rl_shangxiang).performClick();
        // Looked up by the list view it holds, since several popups open during the test.
        final View gifts = popupWith(R.id.rv_liwu);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return gifts.isShown() && ((RecyclerView) gifts.findViewById(R.id.rv_liwu)).getChildCount() == 1;
            }
        }));
        RecyclerView rv = (RecyclerView) gifts.findViewById(R.id.rv_liwu);
        assertEquals("高香", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Selects the only gift; btn_add then raises the number from 1 to 2.
        rv.getChildAt(0).performClick();
        gifts.findViewById(R.id.btn_add).performClick();
        // The amount is price times number: 2.5 × 2 gives "5.0". The incense button sends type
        // "1".
        gifts.findViewById(R.id.tv_send).performClick();
        // The payment popup is found by its alipay row.
        final View pay = popupWith(R.id.ll_alipay);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isShown();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/send_gift");
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("3", sent.fields.get("gift_id"));
        assertEquals("1", sent.fields.get("type"));
        assertEquals("2", sent.fields.get("number"));
        assertEquals("5.0", sent.fields.get("money"));

        // The payment cannot finish here, so either failure toast is accepted as its answer.
        pay.findViewById(R.id.ll_alipay).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && (toast.startsWith("支付错误") || toast.equals("订单已经取消"));
            }
        }));

        // the same gift once more, paid with WeChat: WeChat's answer reaches the hall, which says so and reloads
        activity.findViewById(R.id.rl_shangxiang).performClick();
        // The same gifts view is shown again, so the popup's content is reused and the references
        // found earlier stay valid.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return gifts.isShown();
            }
        }));
        // The gift is selected again, and this time sent without btn_add.
        rv.getChildAt(0).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isShown();
            }
        }));
        pay.findViewById(R.id.ll_weixin).performClick();
        // Requests recorded so far, so the request that follows WeChat's answer can be found by
        // its index.
        int seen = server.requests().size();
        // Builds WXPayEntryActivity from the Intent that StandIn.weChatAnswer makes around an
        // empty PayResp, as WeChat's callback would arrive.
        Robolectric.buildActivity(WXPayEntryActivity.class, StandIn.weChatAnswer(WXPayEntryActivity.class, new PayResp())).setup();
        // Waits until one more request has been recorded.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, seen + 1)));
        assertEquals("赠送礼物成功", ShadowToast.getTextOfLatestToast());
        // That next request is the hall's detail, so the hall reloads after the payment answer.
        assertEquals("/api/temple/detail", server.requests().get(seen).path);
    }

    @Test
    public void sendingWithoutChoosingAGiftAsksForOne() throws Exception {
        StandIn.answer(data.getRoot(), "temple/detail", HALL);
        // The flower button loads temple/flower_list instead of the incense list.
        StandIn.answer(data.getRoot(), "temple/flower_list", "{\"code\":\"2000\",\"data\":{\"4\":{\"name\":\"菊花\",\"money\":\"0\"}}}");
        Activity activity = StandIn.open(CiTangActivity.class, new Intent().putExtra("uid", "7").putExtra("temple_id", "5"));
        activity.findViewById(R.id.rl_songhua).performClick();
        final View gifts = popupWith(R.id.rv_liwu);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return gifts.isShown();
            }
        }));
        // Sending with nothing selected is refused at once, so the toast is read without idling.
        gifts.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择要赠送的礼物", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prayerIsPostedAndTheListReloads() throws Exception {
        // An empty prayer list for the first load.
        StandIn.answer(data.getRoot(), "temple/prayer_list", "{\"code\":\"2000\",\"data\":[]}");
        StandIn.answer(data.getRoot(), "temple/prayer_add", "{\"code\":\"2000\",\"msg\":\"发布成功\"}");
        // A controller, so the list can be resumed after posting.
        ActivityController<DaoGaoListActivity> listScreen =
                Robolectric.buildActivity(DaoGaoListActivity.class, new Intent().putExtra("temple_id", "5")).setup();
        // Lets the first list load finish before the add button is used.
        StandIn.idle();
        // tv_right opens the prayer editor with the hall's id.
        listScreen.get().findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(listScreen.get()).getNextStartedActivity();
        assertEquals(DaoGaoActivity.class.getName(), next.getComponent().getClassName());

        final Activity prayer = StandIn.open(DaoGaoActivity.class, next);
        ((EditText) prayer.findViewById(R.id.et_remark)).setText("愿先祖保佑");
        // tv_right posts the prayer; the editor finishes after the answer.
        prayer.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return prayer.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/prayer_add");
        assertEquals("5", sent.fields.get("temple_id"));
        // The typed text is sent as message.
        assertEquals("愿先祖保佑", sent.fields.get("message"));
        assertEquals("7", sent.fields.get("uid"));

        // The list answer is replaced before the resume, so the reload returns the new prayer;
        // create_time is given here as a count of seconds.
        StandIn.answer(data.getRoot(), "temple/prayer_list", "{\"code\":\"2000\",\"data\":[{\"id\":\"1\",\"message\":\"愿先祖保佑\","
                + "\"create_time\":\"1500000000\"}]}");
        // The resume is what triggers the reload.
        listScreen.pause().resume();
        final ListView list = (ListView) listScreen.get().findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("愿先祖保佑", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void editingTheHallFromItsScreenShowsTheNewDetailsThere() throws Exception {
        StandIn.answer(data.getRoot(), "temple/detail", HALL);
        StandIn.answer(data.getRoot(), "temple/edit_my_temple", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        ActivityController<CiTangActivity> hall = Robolectric.buildActivity(CiTangActivity.class,
                new Intent().putExtra("uid", "7").putExtra("temple_id", "5")).setup();
        // The edit button becomes visible only once the detail has loaded, so the test waits for
        // it.
        final View edit = hall.get().findViewById(R.id.tv_right);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.getVisibility() == View.VISIBLE;
            }
        }));
        // Edit opens the hall editor with the loaded hall as "data".
        edit.performClick();
        Intent next = shadowOf(hall.get()).getNextStartedActivity();
        assertEquals(NewCiTangActivity.class.getName(), next.getComponent().getClassName());
        final Activity editor = StandIn.open(NewCiTangActivity.class, next);
        // The editor is prefilled from that hall.
        assertEquals("林氏宗祠", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("林氏大宗祠");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/edit_my_temple");
        assertEquals("5", sent.fields.get("id"));
        assertEquals("林氏大宗祠", sent.fields.get("name"));
        // Untouched fields from HALL, such as province and access, are sent back as they were.
        assertEquals("福建", sent.fields.get("province"));
        assertEquals("1", sent.fields.get("access"));

        // The replace matches only the hall's name, since the member is named 林公.
        StandIn.answer(data.getRoot(), "temple/detail", HALL.replace("\"name\":\"林氏宗祠\"", "\"name\":\"林氏大宗祠\""));
        // The resume reloads the detail from the new answer.
        hall.pause().resume();
        final CiTangActivity screen = hall.get();
        // Each poll clicks edit and reads the hall passed to the editor; the wait ends once the
        // reloaded name is the one passed. getNextStartedActivity consumes each started Intent, so
        // polls do not see stale ones.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                screen.findViewById(R.id.tv_right).performClick();
                Intent again = shadowOf(screen).getNextStartedActivity();
                return "林氏大宗祠".equals(((CiTangListBean) again.getSerializableExtra("data")).name);
            }
        }));
    }

    @Test
    public void lookingAtTheRegionWhileEditingAHallKeepsItsAddress() throws Exception {
        StandIn.answer(data.getRoot(), "temple/edit_my_temple", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        // A hall with a full region, parsed by fastjson into the bean the editor takes.
        CiTangListBean hall = JSONObject.parseObject("{\"id\":\"5\",\"name\":\"林氏宗祠\",\"desc\":\"祭祖之所\",\"access\":\"1\","
                + "\"province\":\"北京市\",\"city\":\"北京辖区\",\"area\":\"西城区\",\"address\":\"龙桥街\"}", CiTangListBean.class);
        // Passing "data" puts the editor in edit mode for this hall.
        final Activity editor = StandIn.open(NewCiTangActivity.class, new Intent().putExtra("data", hall));
        editor.findViewById(R.id.rl_address).performClick();
        // Lets the region popup fill its spinners before it is confirmed.
        StandIn.idle();
        // Confirmed without choosing anything.
        latestPopup().getContentView().findViewById(R.id.btn_ok).performClick();
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/edit_my_temple");
        // The region sent is the hall's own, so looking at the region without choosing keeps it.
        assertEquals("北京市", sent.fields.get("province"));
        assertEquals("北京辖区", sent.fields.get("city"));
        assertEquals("西城区", sent.fields.get("area"));
    }

    @Test
    public void visitorOfAHallCanNeitherEditItNorAddAncestors() throws Exception {
        // The hall's uid becomes 8 while the stored uid stays 7, which makes the viewer a visitor.
        StandIn.answer(data.getRoot(), "temple/detail", HALL.replace("\"uid\":\"7\"", "\"uid\":\"8\""));
        Activity activity = StandIn.open(CiTangActivity.class, new Intent().putExtra("uid", "7").putExtra("temple_id", "5"));
        final ViewGroup tree = (ViewGroup) activity.findViewById(R.id.tree_view);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tree.getChildCount() == 1;
            }
        }));
        // A visitor gets no edit button.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right).getVisibility());
        // A long click, which adds an ancestor for the owner, starts nothing here.
        tree.getChildAt(0).performLongClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        tree.getChildAt(0).performClick();
        Intent tablet = shadowOf(activity).getNextStartedActivity();
        assertEquals(XianRenActivity.class.getName(), tablet.getComponent().getClassName());
        // The default true makes a missing extra fail this check, so the extra must be present and
        // false.
        assertTrue(!tablet.getBooleanExtra("isCreateCiTang", true));
    }

    @Test
    public void pullingUpLoadsTheNextPageOfHalls() throws Exception {
        // Page 1 holds one hall.
        StandIn.answer(data.getRoot(), "temple/index", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"5\",\"name\":\"林氏宗祠\"}]}}");
        Activity activity = StandIn.open(CiTangListActivity.class, new Intent().putExtra("uid", "7"));
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // Answered before the drag, so the next page holds a different hall.
        StandIn.answer(data.getRoot(), "temple/index", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"6\",\"name\":\"陈氏宗祠\"}]}}");
        // Drags upward from y 400 to y 80 over the refresh layout, a pull-up that asks for more.
        drag(activity.findViewById(R.id.refresh_layout), 400, 80);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A count of 2 shows the new page was appended and did not replace the first.
                return list.getAdapter().getCount() == 2;
            }
        }));
        // The page number p is 2 for the second page.
        assertEquals("2", server.last("/api/temple/index").fields.get("p"));
        assertEquals("陈氏宗祠", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A finger drawn over the view from one height to another, as a user pulls a list. */
    private static void drag(View view, float fromY, float toY) throws Exception {
        // All events share one down time, and x is the view's horizontal center.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // The finger moves in ten equal steps: from 400 to 80 the first step is at 368, and
            // the tenth ends exactly at 80.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifted 20 ms after the last move, which came at 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets the load the gesture started run.
        StandIn.idle();
    }

    /** The file the camera is asked to write its picture to (named last in EXTRA_OUTPUT). */
    private static File cameraFile(Activity activity, Intent camera) {
        // The editor names its output file in EXTRA_OUTPUT; the file is taken by the Uri's last
        // segment.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The same choice of directory as the app's cache: the external cache when it exists,
        // otherwise the internal cache.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, output.getLastPathSegment());
    }

    /** Picks the first real entry (after the hint) of a spinner, as a user would. */
    private static Spinner choose(View parent, int id) throws Exception {
        // Index 1 is chosen because index 0 holds the hint.
        Spinner spinner = (Spinner) parent.findViewById(id);
        spinner.setSelection(1);
        // Lets the selection's listeners run before the next spinner is used.
        StandIn.idle();
        return spinner;
    }

    /**
     * The app's most recent popup; it fails at once when none has been shown.
     */
    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    /** The content of the popup window that holds the view with this id (shown or not yet). */
    private static View popupWith(final int id) throws Exception {
        // A one-element array, so the anonymous Callable can hand the view back.
        final View[] found = new View[1];
        StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Matches the latest popup that holds the id, whether or not it is showing yet.
                if (popup != null && popup.getContentView().findViewById(id) != null) {
                    found[0] = popup.getContentView();
                }
                return found[0] != null;
            }
        });
        // idleUntil's result is ignored here; this assert is what fails when no such popup
        // appeared.
        assertNotNull("no popup with the view", found[0]);
        return found[0];
    }

}

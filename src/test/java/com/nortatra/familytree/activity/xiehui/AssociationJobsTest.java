/*
 * Robolectric tests that drive the association screens end to end against a local server started
 * for each test on a fresh temporary folder. Each test registers canned JSON answers for API paths
 * with StandIn.answer, opens an activity, types and taps, and idles the main looper until a
 * condition holds. It then checks the fields and files the server received, the latest toast and
 * the intents that were started. setUp stores uid "7" in shared preferences, which is why every
 * request that carries a uid is expected to send "7". The private helpers build picker results,
 * write small PNG files, count requests by path and read view text.
 */
package com.nortatra.familytree.activity.xiehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.util.CameraAlbumUtil;

import commonutils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

/** The association (xiehui) jobs: list, details, join, notices and publishing a notice. */
@RunWith(RobolectricTestRunner.class)
public class AssociationJobsTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards. The server is started
     * on its root, answers are registered against the same root, and picked PNG files are written
     * into it, so one test never sees another test's answers or files.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Created in setUp and shut down in tearDown, so each test begins with an empty request log.
     * The tests that assert zero requests rely on this.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be started on the folder root before any test calls StandIn.answer with
        // that same root.
        server = StandIn.start(data.getRoot());
        // The activities read the uid from this key. The assertions expecting uid "7" in sent
        // fields, including the notice delete that gets no uid extra, depend on this value.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server here lets the next test start its own server on its own folder
        // without clashing with this one.
        server.shutdown();
    }

    @Test
    public void publishNoticeSendsTitleContentAndUnionAndCloses() throws Exception {
        // The answer code "2000" is what every success path in these tests is given; the refusal
        // test below uses "4001" with a message instead.
        StandIn.answer(data.getRoot(), "unionnotice/add", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final Activity activity = StandIn.open(PublishNoticeActivity.class, new Intent().putExtra("union_id", "12"));
        ((EditText) activity.findViewById(R.id.et_title)).setText("春节联谊");
        ((EditText) activity.findViewById(R.id.et_content)).setText("正月初八在会馆相聚");
        // Tapping the picture slot starts the photo picker for a result; the next two steps take
        // that intent and feed back a picked PNG as if the user chose it.
        activity.findViewById(R.id.iv_pic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked(png("hall.png")));
        // tv_right is the publish action in the title bar; the upload runs off the main thread,
        // hence the polling wait that follows.
        activity.findViewById(R.id.tv_right).performClick();
        // idleUntil keeps running queued main-looper work until the callable returns true. It
        // returns false if that never happens, which fails the assertTrue instead of hanging.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        // last gives the most recent request to that exact path; every API path the app calls
        // carries the "/api/" prefix.
        StandInServer.Received sent = server.last("/api/unionnotice/add");
        // With one picked picture the file part is named "img[0]". The request's toString is the
        // failure message, so a miss prints what was actually sent.
        assertTrue(sent.toString(), sent.files.containsKey("img[0]"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("12", sent.fields.get("union_id"));
        assertEquals("春节联谊", sent.fields.get("title"));
        assertEquals("正月初八在会馆相聚", sent.fields.get("content"));
        assertEquals("商会通知发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * No answer is registered because nothing should reach the server.
     */
    @Test
    public void publishNoticeWithoutTitleSendsNothing() throws Exception {
        Activity activity = StandIn.open(PublishNoticeActivity.class, new Intent().putExtra("union_id", "12"));
        ((EditText) activity.findViewById(R.id.et_content)).setText("正月初八在会馆相聚");
        activity.findViewById(R.id.tv_right).performClick();
        // Idling flushes any pending work first, so a request sent late would still be counted by
        // the check below.
        StandIn.idle();
        assertEquals("内容或者标题不能为空", ShadowToast.getTextOfLatestToast());
        // Zero requests of any kind shows the empty title stopped the submit before any network
        // call; the toast says title or content must not be empty.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void publishNoticeRefusedKeepsTheScreenAndShowsWhy() throws Exception {
        // A refusal: a non-success code whose msg should reach the user unchanged.
        StandIn.answer(data.getRoot(), "unionnotice/add", "{\"code\":\"4001\",\"msg\":\"仅管理员可发布\"}");
        final Activity activity = StandIn.open(PublishNoticeActivity.class, new Intent().putExtra("union_id", "12"));
        ((EditText) activity.findViewById(R.id.et_title)).setText("春节联谊");
        ((EditText) activity.findViewById(R.id.et_content)).setText("正月初八在会馆相聚");
        activity.findViewById(R.id.tv_right).performClick();
        // Waits for the server's own msg to appear as the toast rather than a fixed app text.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "仅管理员可发布".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // On refusal the screen stays open so the typed title and content are not lost.
        assertTrue(!activity.isFinishing());
    }

    /**
     * Publishing from the notice list, then returning to it, must show the new notice first after
     * a reload.
     */
    @Test
    public void publishedNoticeShowsInTheListOnReturn() throws Exception {
        StandIn.answer(data.getRoot(), "unionnotice/index", "{\"code\":\"2000\",\"data\":[{\"id\":\"3\",\"title\":\"春节联谊\","
                + "\"create_time\":\"1500000000\"}]}");
        StandIn.answer(data.getRoot(), "unionnotice/add", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // buildActivity is used instead of StandIn.open because the test needs the controller to
        // pause and resume the list later; setup() runs the create, start and resume steps.
        ActivityController<UnionNoticeListActivity> list = Robolectric.buildActivity(
                UnionNoticeListActivity.class, new Intent().putExtra("union_id", "12").putExtra("is_admin", 1)).setup();
        // The same ListView instance is read again after the resume, so its adapter must be
        // refreshed in place.
        final ListView rows = (ListView) list.get().findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        }));
        list.get().findViewById(R.id.tv_publish).performClick();
        // The publish screen is opened with the exact intent the list started, so union_id travels
        // as the app sends it.
        final Activity publish = StandIn.open(PublishNoticeActivity.class, shadowOf(list.get()).getNextStartedActivity());
        type(publish, R.id.et_title, "清明祭祖");
        type(publish, R.id.et_content, "四月五日集合");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        }));

        // The answer is replaced before resuming, so the reload triggered by returning sees two
        // notices, with the new one (id 4) first.
        StandIn.answer(data.getRoot(), "unionnotice/index", "{\"code\":\"2000\",\"data\":[{\"id\":\"4\",\"title\":\"清明祭祖\","
                + "\"create_time\":\"1500000000\"},{\"id\":\"3\",\"title\":\"春节联谊\",\"create_time\":\"1500000000\"}]}");
        // Pausing and resuming stands for coming back from the publish screen; the count going
        // from 1 to 2 shows the list reloads on resume.
        list.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        }));
        // Row 0 holds the newest notice, in the order the server returned.
        assertEquals("清明祭祖", text(rows.getAdapter().getView(0, null, rows), R.id.tv_title));
    }

    @Test
    public void noticeListShowsNoticesAndAdminOpensPublish() throws Exception {
        // One notice with an empty image array, enough for a single row.
        StandIn.answer(data.getRoot(), "unionnotice/index", "{\"code\":\"2000\",\"data\":[{\"id\":\"3\",\"union_id\":\"12\","
                + "\"uid\":\"7\",\"title\":\"春节联谊\",\"content\":\"正月初八\",\"create_time\":\"1500000000\",\"image\":[]}]}");
        final Activity activity = StandIn.open(UnionNoticeListActivity.class,
                new Intent().putExtra("union_id", "12").putExtra("is_admin", 1));
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The list forwards its union_id extra to the index request.
        assertEquals("12", server.last("/api/unionnotice/index").fields.get("union_id"));
        // getView with a null convertView inflates a fresh row to read, without the row being
        // attached to the list.
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
        assertEquals("春节联谊", title.getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        // The click goes to ll_item inside the row, which has its own listener, rather than
        // through performItemClick on the list.
        row.findViewById(R.id.ll_item).performClick();
        // getNextStartedActivity hands back started intents one at a time in order, so each check
        // reads the intent from the tap just before it.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnionNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("12", detail.getStringExtra("union_id"));
        // is_admin is passed on so the detail screen can show its admin-only edit entry.
        assertEquals(1, detail.getIntExtra("is_admin", 0));

        activity.findViewById(R.id.tv_publish).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("union_id"));
    }

    @Test
    public void associationListOpensTheChosenAssociation() throws Exception {
        // One association with its province, city and area split into separate fields.
        StandIn.answer(data.getRoot(), "union/index", "{\"code\":\"2000\",\"data\":[{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"province\":\"福建\",\"city\":\"莆田\",\"area\":\"城厢\",\"create_time\":\"1500000000\"}]}");
        Activity activity = StandIn.open(AssociationActivity.class, new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received asked = server.last("/api/union/index");
        // Type "1" is what the first tab requests; the mine tab in a later test requests type "2".
        assertEquals("1", asked.fields.get("type"));
        assertEquals("7", asked.fields.get("uid"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("莆田商会", text(row, R.id.tv_name));
        // The address joins province, city and area with no separator: "福建" + "莆田" + "城厢" gives
        // "福建莆田城厢".
        assertEquals("福建莆田城厢", text(row, R.id.tv_address));
        // performItemClick calls the list's OnItemClickListener for position 0, so the id comes
        // from the first item's data.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssociationDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("id"));
    }

    @Test
    public void nonMemberSeesTheAssociationAndAppliesToJoin() throws Exception {
        // is_join 0 and is_admin 0 describe a visitor, which decides which entries the details
        // screen shows.
        StandIn.answer(data.getRoot(), "union/info", "{\"code\":\"2000\",\"data\":{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"name\":\"林会长\",\"mobile\":\"13800000000\",\"member_num\":\"35\",\"is_join\":0,\"is_admin\":0}}");
        StandIn.answer(data.getRoot(), "union/apply_join_union", "{\"code\":\"2000\",\"msg\":\"申请已提交\"}");
        final Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The name only appears once the info reply has been handled, so it serves as the
                // signal that loading finished.
                return "莆田商会".equals(text(details, R.id.tv_name));
            }
        }));
        assertEquals("12", server.last("/api/union/info").fields.get("id"));
        // member_num "35" is shown with the suffix "人", giving "35人".
        assertEquals("35人", text(details, R.id.tv_count));
        // A non-member gets the join bar, while the member list and the edit entry stay hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_join).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_member).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ll_edit).getVisibility());
        details.findViewById(R.id.tv_apply).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ApplyJoinActivity.class.getName(), next.getComponent().getClassName());

        // Opening the form with the started intent carries the association id, sent back as
        // union_id.
        final Activity apply = StandIn.open(ApplyJoinActivity.class, next);
        type(apply, R.id.et_name, "林二");
        type(apply, R.id.et_phone, "13900000000");
        type(apply, R.id.et_desc, "茶叶贸易");
        // The form maps fields to different keys: et_desc goes to company_desc, et_address to
        // business, et_recommend to recommend_name and et_youshi to source, as checked below.
        type(apply, R.id.et_address, "茶叶");
        type(apply, R.id.et_recommend, "林会长");
        type(apply, R.id.et_youshi, "货源");
        apply.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/union/apply_join_union");
        assertEquals("12", sent.fields.get("union_id"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("林二", sent.fields.get("name"));
        assertEquals("13900000000", sent.fields.get("mobile"));
        assertEquals("茶叶贸易", sent.fields.get("company_desc"));
        assertEquals("茶叶", sent.fields.get("business"));
        assertEquals("林会长", sent.fields.get("recommend_name"));
        assertEquals("货源", sent.fields.get("source"));
        // The success toast is the msg from the server's reply.
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingWithoutPhoneSendsNothing() throws Exception {
        // Only the name is filled, so the first missing required field is the phone, and the toast
        // asks for it.
        Activity apply = StandIn.open(ApplyJoinActivity.class, new Intent().putExtra("union_id", "12"));
        type(apply, R.id.et_name, "林二");
        apply.findViewById(R.id.tv_submit).performClick();
        StandIn.idle();
        assertEquals("请填写电话", ShadowToast.getTextOfLatestToast());
        // No request of any kind, so validation ran before the submit.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void memberOpensMembersAndTheirNotices() throws Exception {
        // is_join 1 and is_admin 1 give the member view plus the admin edit entry.
        StandIn.answer(data.getRoot(), "union/info", "{\"code\":\"2000\",\"data\":{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"is_join\":1,\"is_admin\":1}}");
        // not_read_notice (2) is given separately from the member list, which has one entry.
        StandIn.answer(data.getRoot(), "union/union_user", "{\"code\":\"2000\",\"data\":{\"not_read_notice\":2,\"list\":[{\"id\":\"50\","
                + "\"name\":\"林二\",\"mobile\":\"13900000000\",\"company_desc\":\"茶叶贸易\"}]}}");
        final Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The member entry becomes visible only once the info reply marks the user as
                // joined.
                return details.findViewById(R.id.tv_member).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, details.findViewById(R.id.ll_join).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_edit).getVisibility());
        // tv_right on the details screen opens the personal centre, forwarding union_id and the
        // is_admin flag from the reply.
        details.findViewById(R.id.tv_right).performClick();
        Intent centre = shadowOf(details).getNextStartedActivity();
        assertEquals(AssociationPersonActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("12", centre.getStringExtra("union_id"));
        assertEquals(1, centre.getIntExtra("is_admin", 0));
        details.findViewById(R.id.tv_member).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), next.getComponent().getClassName());

        // Opened with the intent the details screen started, so it requests members for union 12.
        final Activity members = StandIn.open(MemberListActivity.class, next);
        final ListView list = (ListView) members.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("12", server.last("/api/union/union_user").fields.get("union_id"));
        assertEquals("林二", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        // tv_count shows not_read_notice ("2"), not the member count (1).
        assertEquals("2", text(members, R.id.tv_count));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent card = shadowOf(members).getNextStartedActivity();
        // The card screen gets the member's id "50" from the list item.
        assertEquals(MemerDetailsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("50", card.getStringExtra("id"));
        // ll_right opens the notice list, forwarding union_id and is_admin so admins can publish
        // there.
        members.findViewById(R.id.ll_right).performClick();
        Intent notices = shadowOf(members).getNextStartedActivity();
        assertEquals(UnionNoticeListActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("12", notices.getStringExtra("union_id"));
        assertEquals(1, notices.getIntExtra("is_admin", 0));
    }

    @Test
    public void adminApprovesAnApplicationAfterConfirming() throws Exception {
        // The personal centre loads the user's own info when it opens; an empty data object is
        // enough here.
        StandIn.answer(data.getRoot(), "union/union_self_info", "{\"code\":\"2000\",\"data\":{}}");
        StandIn.answer(data.getRoot(), "union/my_union_verify", "{\"code\":\"2000\",\"data\":[{\"id\":\"60\",\"union_id\":\"12\","
                + "\"name\":\"林三\",\"mobile\":\"13700000000\",\"status\":0}]}");
        StandIn.answer(data.getRoot(), "union/verify_agree", "{\"code\":\"2000\",\"msg\":\"已同意\"}");
        Activity person = StandIn.open(AssociationPersonActivity.class, new Intent().putExtra("union_id", "12").putExtra("is_admin", 1));
        // With is_admin 1 the title bar that switches between the card and the review tab is
        // shown; with 0 it is hidden, as a later test checks.
        assertEquals(View.VISIBLE, person.findViewById(R.id.ll_title).getVisibility());
        // tv_mine switches to the review fragment, which is looked up by the tag "1".
        person.findViewById(R.id.tv_mine).performClick();
        // A one-element array lets the anonymous Callable pass the found ListView back out, since
        // it can only use final locals.
        final ListView[] list = new ListView[1];
        final FragmentActivity screen = (FragmentActivity) person;
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment is added asynchronously, so it or its view can still be null while
                // the wait loop polls; returning false then just keeps waiting.
                Fragment verify = screen.getSupportFragmentManager().findFragmentByTag("1");
                if (verify == null || verify.getView() == null) {
                    return false;
                }
                list[0] = (ListView) verify.getView().findViewById(R.id.lv_list);
                return list[0].getAdapter().getCount() == 1;
            }
        }));
        assertEquals("12", server.last("/api/union/my_union_verify").fields.get("union_id"));
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("林三", text(row, R.id.tv_name));
        // Agreeing only opens a confirmation dialog; nothing is sent until its confirm button is
        // tapped on the next step.
        row.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "已同意".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/union/verify_agree");
        // The request carries the application's id "60" and the union id from the screen's intent.
        assertEquals("60", sent.fields.get("id"));
        assertEquals("12", sent.fields.get("union_id"));
    }

    @Test
    public void creatingAnAssociationSendsTheFormWithItsLogo() throws Exception {
        StandIn.answer(data.getRoot(), "union/apply", "{\"code\":\"2000\",\"msg\":\"申请成功\"}");
        // The logo file is written before the screen opens, so its Uri is ready to return from the
        // album.
        File logo = png("logo.png");
        final Activity activity = StandIn.open(MakeAssociationActivity.class, new Intent());
        type(activity, R.id.et_name, "林二");
        type(activity, R.id.et_phone, "13900000000");
        type(activity, R.id.et_unioner_name, "林会长");
        type(activity, R.id.et_unioner_phone, "13800000000");
        type(activity, R.id.et_union_name, "莆田商会");
        // The logo tap opens a popup with a choice of source; the album option is taken from the
        // most recent popup window.
        activity.findViewById(R.id.iv_logo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album returns its pick as the intent's data Uri, unlike the multi-photo picker,
        // which returns an extra with the paths.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        Spinner province = (Spinner) activity.findViewById(R.id.sp_province);
        // Index 1 skips the first entry. The idle after each choice lets the dependent city and
        // area spinners fill before they are set.
        province.setSelection(1);
        StandIn.idle();
        ((Spinner) activity.findViewById(R.id.sp_city)).setSelection(1);
        StandIn.idle();
        ((Spinner) activity.findViewById(R.id.sp_area)).setSelection(1);
        StandIn.idle();
        type(activity, R.id.et_center, "联络乡谊");
        type(activity, R.id.et_mubiao, "互助发展");
        type(activity, R.id.et_intro, "经商三十年");
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/union/apply");
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("莆田商会", sent.fields.get("name"));
        assertEquals("13800000000", sent.fields.get("mobile"));
        assertEquals("林二", sent.fields.get("union_name"));
        assertEquals("林会长", sent.fields.get("apply_username"));
        assertEquals("13900000000", sent.fields.get("apply_mobile"));
        // The province is compared with the spinner's own selected item, so the test does not
        // hard-code the region list.
        assertEquals(province.getSelectedItem(), sent.fields.get("province"));
        assertEquals("联络乡谊", sent.fields.get("desc"));
        assertEquals("互助发展", sent.fields.get("development"));
        assertEquals("经商三十年", sent.fields.get("user_introduce"));
        // The picked logo goes up as a file part named "logo".
        assertTrue(sent.files.containsKey("logo"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminEditsANoticeFromItsDetail() throws Exception {
        // The info reply nests the notice under data.info and its pictures under data.image.
        StandIn.answer(data.getRoot(), "unionnotice/info", "{\"code\":\"2000\",\"data\":{\"info\":{\"id\":\"3\",\"union_id\":\"12\","
                + "\"title\":\"春节联谊\",\"content\":\"正月初八\",\"create_time\":\"1500000000\"},\"image\":[]}}");
        StandIn.answer(data.getRoot(), "unionnotice/edit", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final Activity detail = StandIn.open(UnionNoticeDetailActivity.class, new Intent().putExtra("id", "3").putExtra("union_id", "12")
                .putExtra("uid", "7").putExtra("is_admin", 1));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "春节联谊".equals(text(detail, R.id.tv_title));
            }
        }));
        StandInServer.Received asked = server.last("/api/unionnotice/info");
        assertEquals("3", asked.fields.get("id"));
        assertEquals("12", asked.fields.get("union_id"));
        assertEquals("正月初八", text(detail, R.id.tv_content));
        // The edit entry is shown because is_admin is 1.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_edit).getVisibility());
        detail.findViewById(R.id.tv_edit).performClick();
        // The editor is started for a result, so the detail can react to what the editor reports
        // back; the delete test below relies on this.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UnionNoticeEditActivity.class.getName(), edit.getComponent().getClassName());

        final Activity editor = StandIn.open(UnionNoticeEditActivity.class, edit);
        // The editor is prefilled from the intent extras the detail put in, without loading the
        // notice again.
        assertEquals("春节联谊", ((EditText) editor.findViewById(R.id.et_title)).getText().toString());
        type(editor, R.id.et_content, "改为正月初九");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/unionnotice/edit");
        assertEquals("3", sent.fields.get("id"));
        assertEquals("12", sent.fields.get("union_id"));
        // The title was not touched, yet it is still sent along with the changed content.
        assertEquals("春节联谊", sent.fields.get("title"));
        assertEquals("改为正月初九", sent.fields.get("content"));
        assertEquals("商会通知修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeEditWhoseImageFailsToLoadIsNotSent() throws Exception {
        StandIn.answer(data.getRoot(), "unionnotice/edit", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // as the notice detail opens it, with an image the stand-in answers 404
        Activity editor = StandIn.open(UnionNoticeEditActivity.class, new Intent().putExtra("id", "3").putExtra("union_id", "12")
                .putExtra("title", "春节联谊").putExtra("content", "正月初八").putExtra("size", 1).putExtra("0", server.fileUrl("hall.jpg")));
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for any toast at all; the idle after it lets any follow-up work finish
                // before the final checks.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        StandIn.idle();
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        // Counting, rather than reading the last request, asserts that no edit request reached the
        // server at all.
        assertEquals(0, count("/api/unionnotice/edit"));
    }

    @Test
    public void deletingANoticeClosesItsDetailToo() throws Exception {
        StandIn.answer(data.getRoot(), "unionnotice/info", "{\"code\":\"2000\",\"data\":{\"info\":{\"id\":\"3\",\"union_id\":\"12\","
                + "\"title\":\"春节联谊\",\"content\":\"正月初八\",\"create_time\":\"1500000000\"},\"image\":[]}}");
        StandIn.answer(data.getRoot(), "unionnotice/delete", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        // No uid extra is passed, yet the delete request carries uid "7" from shared preferences.
        final Activity detail = StandIn.open(UnionNoticeDetailActivity.class, new Intent().putExtra("id", "3").putExtra("union_id", "12")
                .putExtra("is_admin", 1));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "春节联谊".equals(text(detail, R.id.tv_title));
            }
        }));
        detail.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity editor = StandIn.open(UnionNoticeEditActivity.class, edit);
        // iv_exit deletes the notice, and a confirmation dialog must be accepted first.
        editor.findViewById(R.id.iv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/unionnotice/delete");
        assertEquals("3", sent.fields.get("id"));
        assertEquals("12", sent.fields.get("union_id"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The editor's result code and intent are handed to the detail by hand, since the test
        // must deliver them itself; the detail then finishes, because its notice is gone.
        shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void memberEditsTheirCardAndOpensTheCompanyPhotos() throws Exception {
        // The user's own card sits under data.info; its id "50" is used both as the edit id and as
        // union_user_id.
        StandIn.answer(data.getRoot(), "union/union_self_info", "{\"code\":\"2000\",\"data\":{\"info\":{\"id\":\"50\",\"union_user_id\":\"50\","
                + "\"union_id\":\"12\",\"name\":\"林二\",\"mobile\":\"13900000000\",\"company_name\":\"莆田茶叶有限公司\","
                + "\"company_shortname\":\"莆茶\",\"company_business\":\"茶叶\"}}}");
        StandIn.answer(data.getRoot(), "union/edit_union_user_info", "{\"code\":\"2000\",\"msg\":\"保存成功\"}");
        // With is_admin 0 the personal centre shows only the card, without the title bar that
        // switches tabs.
        final Activity person = StandIn.open(AssociationPersonActivity.class, new Intent().putExtra("union_id", "12").putExtra("is_admin", 0));
        assertEquals(View.GONE, person.findViewById(R.id.ll_title).getVisibility());
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The name field fills only after the reply arrives, so the test waits for it.
                return "林二".equals(((EditText) person.findViewById(R.id.et_name)).getText().toString());
            }
        }));
        assertEquals("12", server.last("/api/union/union_self_info").fields.get("union_id"));
        assertEquals("莆田茶叶有限公司", ((EditText) person.findViewById(R.id.et_fullname)).getText().toString());
        // Only the phone changes; the save sends every card field, the unchanged ones with their
        // loaded values.
        type(person, R.id.et_phone, "13911111111");
        person.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        StandInServer.Received sent = server.last("/api/union/edit_union_user_info");
        assertEquals("50", sent.fields.get("id"));
        assertEquals("林二", sent.fields.get("name"));
        assertEquals("13911111111", sent.fields.get("mobile"));
        assertEquals("莆田茶叶有限公司", sent.fields.get("company_name"));
        assertEquals("莆茶", sent.fields.get("company_shortname"));
        assertEquals("茶叶", sent.fields.get("company_business"));

        // rl_comony opens the company photos as type 0, with the member's and the association's
        // ids.
        person.findViewById(R.id.rl_comony).performClick();
        Intent next = shadowOf(person).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        assertEquals("50", next.getStringExtra("union_user_id"));
        assertEquals("12", next.getStringExtra("union_id"));
    }

    @Test
    public void companyPhotosAreUploadedAndTheAlbumReloads() throws Exception {
        // The album starts with one company image, so the first load gives a grid of one.
        StandIn.answer(data.getRoot(), "union/union_self_info", "{\"code\":\"2000\",\"data\":{\"company_image\":[{\"id\":\"70\","
                + "\"image\":\"http://img/70.png\"}]}}");
        StandIn.answer(data.getRoot(), "union/edit_union_user_image", "{\"code\":\"2000\",\"msg\":\"上传成功\"}");
        Activity album = StandIn.open(PhotosActivity.class, new Intent().putExtra("type", 0).putExtra("union_user_id", "50")
                .putExtra("union_id", "12"));
        final GridView grid = (GridView) album.findViewById(R.id.gv_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        // tv_right opens the upload screen; the album itself does not upload.
        album.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(UploadNowActivity.class.getName(), next.getComponent().getClassName());

        final Activity upload = StandIn.open(UploadNowActivity.class, next);
        // The add-photos view starts the picker for a result, answered with one PNG on the next
        // steps.
        upload.findViewById(R.id.snpl_moment_add_photos).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, picked(png("product.png")));
        // The number of album loads is taken before uploading. The wait then needs exactly one
        // more load, showing the album reloaded after the upload finished.
        final int loads = count("/api/union/union_self_info");
        upload.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return upload.isFinishing() && count("/api/union/union_self_info") == loads + 1;
            }
        }));
        StandInServer.Received sent = server.last("/api/union/edit_union_user_image");
        assertEquals("50", sent.fields.get("union_user_id"));
        // The type from the album's intent (0) is sent as a string field.
        assertEquals("0", sent.fields.get("type"));
        assertTrue(sent.toString(), sent.files.containsKey("image[0]"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingByNameListsTheMatchingAssociations() throws Exception {
        // An empty first-tab list, so only the search answer supplies an association.
        StandIn.answer(data.getRoot(), "union/index", "{\"code\":\"2000\",\"data\":[]}");
        StandIn.answer(data.getRoot(), "union/search_union", "{\"code\":\"2000\",\"data\":[{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"province\":\"福建\",\"city\":\"莆田\",\"area\":\"城厢\",\"create_time\":\"1500000000\"}]}");
        Activity activity = StandIn.open(AssociationActivity.class, new Intent());
        // iv_right opens the filter popup, which is read from the latest popup window.
        activity.findViewById(R.id.iv_right).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.et_association)).setText("莆田");
        filter.findViewById(R.id.tv_filter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());

        Activity result = StandIn.open(SearchResultActivity.class, next);
        final ListView list = (ListView) result.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        StandInServer.Received sent = server.last("/api/union/search_union");
        assertEquals("莆田", sent.fields.get("union_name"));
        // Location filters that were never chosen are sent as empty strings rather than left out.
        assertEquals("", sent.fields.get("province"));
        assertEquals("", sent.fields.get("city"));
        assertEquals("", sent.fields.get("area"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("莆田商会", text(row, R.id.tv_name));
        list.performItemClick(row, 0, 0);
        // A search result opens the details screen the same way the main list does, with the
        // association id.
        assertEquals("12", shadowOf(result).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void myApplicationsShowTheirStateOnEachTab() throws Exception {
        // One application with status 1, for the first tab.
        StandIn.answer(data.getRoot(), "union/my_apply", "{\"code\":\"2000\",\"data\":[{\"union_name\":\"莆田商会\",\"status\":1,"
                + "\"create_time\":\"1500000000\"}]}");
        final Activity activity = StandIn.open(MyApplyActivity.class, new Intent());
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The first tab asks with type "1".
        assertEquals("1", server.last("/api/union/my_apply").fields.get("type"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("莆田商会", text(row, R.id.tv_name));
        // Status 1 is shown as "已通过" (approved).
        assertEquals("已通过", text(row, R.id.tv_state));

        // The answer is replaced before switching tabs, so the next load returns the other tab's
        // data.
        StandIn.answer(data.getRoot(), "union/my_apply", "{\"code\":\"2000\",\"data\":[{\"union_name\":\"泉州商会\",\"status\":2,"
                + "\"create_time\":\"1500000000\"}]}");
        activity.findViewById(R.id.tv_join).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count is 1 on both tabs, so the name is checked as well, to be sure the list
                // was replaced.
                return list.getAdapter().getCount() == 1 && "泉州商会".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_name));
            }
        }));
        // The second tab asks with type "2".
        assertEquals("2", server.last("/api/union/my_apply").fields.get("type"));
        // Status 2 is shown as "已拒绝" (rejected).
        assertEquals("已拒绝", text(list.getAdapter().getView(0, null, list), R.id.tv_state));
        // The chosen tab is marked selected.
        assertTrue(activity.findViewById(R.id.tv_join).isSelected());
    }

    @Test
    public void adminEditsTheAssociationKeepingItsAddress() throws Exception {
        // A full association with its address split into province, city and area; is_admin 1 shows
        // the edit entry.
        StandIn.answer(data.getRoot(), "union/info", "{\"code\":\"2000\",\"data\":{\"id\":\"12\",\"union_name\":\"莆田商会\",\"name\":\"林会长\","
                + "\"mobile\":\"13800000000\",\"province\":\"福建\",\"city\":\"莆田\",\"area\":\"城厢\",\"desc\":\"联络乡谊\","
                + "\"development\":\"互助发展\",\"user_introduce\":\"经商三十年\",\"is_join\":1,\"is_admin\":1}}");
        StandIn.answer(data.getRoot(), "union/edit_union", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        final Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The edit entry appears only after the info reply says the user is an admin.
                return details.findViewById(R.id.ll_edit).getVisibility() == View.VISIBLE;
            }
        }));
        details.findViewById(R.id.ll_edit).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(UnionEditActivity.class.getName(), next.getComponent().getClassName());

        // a picture picked on another screen earlier is still held by the picker helper
        CameraAlbumUtil.resultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        final Activity edit = StandIn.open(UnionEditActivity.class, next);
        assertEquals("莆田商会", ((EditText) edit.findViewById(R.id.et_union_name)).getText().toString());
        // The address is shown joined with no separator, as on the list.
        assertEquals("福建莆田城厢", text(edit, R.id.tv_result_address));
        type(edit, R.id.et_union_name, "莆田同乡商会");
        edit.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/union/edit_union");
        assertEquals("12", sent.fields.get("id"));
        assertEquals("莆田同乡商会", sent.fields.get("union_name"));
        assertEquals("林会长", sent.fields.get("name"));
        assertEquals("13800000000", sent.fields.get("mobile"));
        // The address is sent back from the loaded values, since the user never picked a new one.
        assertEquals("福建", sent.fields.get("province"));
        assertEquals("莆田", sent.fields.get("city"));
        assertEquals("城厢", sent.fields.get("area"));
        assertEquals("联络乡谊", sent.fields.get("desc"));
        // No logo part is sent, so the bitmap set on CameraAlbumUtil before opening is not
        // uploaded as a new logo.
        assertFalse(sent.files.containsKey("logo"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberDetailsShowTheCardAndTheirProductPhotosReadOnly() throws Exception {
        // One product image and no company images, so type 3 must show the product photos.
        StandIn.answer(data.getRoot(), "union/union_user_info", "{\"code\":\"2000\",\"data\":{\"info\":{\"name\":\"林二\","
                + "\"mobile\":\"13900000000\",\"company_name\":\"莆田茶叶有限公司\",\"company_business\":\"茶叶\"},"
                + "\"product_image\":[{\"id\":\"71\",\"image\":\"http://img/71.png\"}],\"company_image\":[]}}");
        final Activity member = StandIn.open(MemerDetailsActivity.class, new Intent().putExtra("id", "50"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "林二".equals(text(member, R.id.tv_name));
            }
        }));
        assertEquals("50", server.last("/api/union/union_user_info").fields.get("id"));
        assertEquals("莆田茶叶有限公司", text(member, R.id.tv_compony));
        member.findViewById(R.id.rl_product).performClick();
        Intent next = shadowOf(member).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        // Type 3 selects the product photos of another member.
        assertEquals(3, next.getIntExtra("type", -1));

        Activity photos = StandIn.open(PhotosActivity.class, next);
        final GridView grid = (GridView) photos.findViewById(R.id.gv_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        // The title shows "产品照片" (product photos) for type 3.
        assertEquals("产品照片", text(photos, R.id.tv_center));
        // The upload action is hidden, because this member's photos are read-only here.
        assertEquals(View.GONE, photos.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void associationQrCodeIsShownAndSavedToTheGallery() throws Exception {
        // code_url is what the QR code screen receives as codeUrl.
        StandIn.answer(data.getRoot(), "union/info", "{\"code\":\"2000\",\"data\":{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"code_url\":\"http://join/12\",\"is_join\":1,\"is_admin\":0}}");
        final Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "莆田商会".equals(text(details, R.id.tv_name));
            }
        }));
        details.findViewById(R.id.rl_qrcode).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AssocisationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://join/12", next.getStringExtra("codeUrl"));

        Activity code = StandIn.open(AssocisationCodeActivity.class, next);
        assertEquals("莆田商会", text(code, R.id.tv_association_name));
        final ImageView qr = (ImageView) code.findViewById(R.id.iv_twocode);
        // The QR image is drawn asynchronously, so the test waits for a bitmap drawable with a
        // bitmap.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return qr.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null;
            }
        }));
        // A long press opens a popup whose save button writes the code to the gallery.
        code.findViewById(R.id.ll_pop).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save).performClick();
        assertEquals("保存二维码成功", ShadowToast.getTextOfLatestToast());
        // The saved image goes to a "nortatra" folder under DCIM in the public external storage,
        // which begins empty in each test.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "nortatra");
        // Exactly one file must be saved by a single tap.
        assertTrue(album.listFiles() != null && album.listFiles().length == 1);
    }

    @Test
    public void mineTabListsMyAssociationsAndLeadsToCreatingAndMyApplications() throws Exception {
        StandIn.answer(data.getRoot(), "union/index", "{\"code\":\"2000\",\"data\":[{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"create_time\":\"1500000000\"}]}");
        final FragmentActivity activity = (FragmentActivity) StandIn.open(AssociationActivity.class, new Intent());
        // tv_mine switches to the mine fragment, found by the tag "1" once it is added.
        activity.findViewById(R.id.tv_mine).performClick();
        final ListView[] list = new ListView[1];
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("1");
                if (mine == null || mine.getView() == null) {
                    return false;
                }
                list[0] = (ListView) mine.getView().findViewById(R.id.lv_list);
                return list[0].getAdapter().getCount() == 1;
            }
        }));
        // The mine tab asks with type "2".
        assertEquals("2", server.last("/api/union/index").fields.get("type"));
        // The create entry is visible on the mine tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_apply).getVisibility());
        list[0].performItemClick(list[0].getAdapter().getView(0, null, list[0]), 0, 0);
        assertEquals("12", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        activity.findViewById(R.id.tv_apply).performClick();
        // tv_apply leads to creating an association.
        assertEquals(MakeAssociationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_right).performClick();
        // tv_right leads to the user's own applications.
        assertEquals(MyApplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introductionOpensInFull() throws Exception {
        // The description is given with is_join 0; the full intro is open to visitors too.
        StandIn.answer(data.getRoot(), "union/info", "{\"code\":\"2000\",\"data\":{\"id\":\"12\",\"union_name\":\"莆田商会\","
                + "\"desc\":\"联络乡谊，互助发展\",\"is_join\":0}}");
        final Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "联络乡谊，互助发展".equals(text(details, R.id.tv_desc));
            }
        }));
        details.findViewById(R.id.ll_intro_details).performClick();
        // The intro screen is opened with the intent the tap started, which carries the text.
        Activity intro = StandIn.open(UnionDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("联络乡谊，互助发展", text(intro, R.id.tv_intro));
    }

    @Test
    public void introductionTappedWhenTheDetailsFailedToLoadOpensNothing() throws Exception {
        Activity details = StandIn.open(AssociationDetailsActivity.class, new Intent().putExtra("id", "12"));
        // No answer is registered, so the details request is the one that fails; the wait only
        // needs the server to have received one request.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 1)));
        // Idling lets the failed reply be handled before the taps.
        StandIn.idle();
        details.findViewById(R.id.ll_intro_details).performClick();
        details.findViewById(R.id.rl_qrcode).performClick();
        // With nothing loaded, neither the intro nor the QR code tap starts an activity.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void tappingACompanyPhotoOpensThePreviewAtIt() throws Exception {
        // Two images, so tapping the second tests that the preview opens at the tapped index, not
        // at 0.
        StandIn.answer(data.getRoot(), "union/union_self_info", "{\"code\":\"2000\",\"data\":{\"company_image\":[{\"id\":\"70\","
                + "\"image\":\"http://img/70.png\"},{\"id\":\"71\",\"image\":\"http://img/71.png\"}]}}");
        Activity album = StandIn.open(PhotosActivity.class, new Intent().putExtra("type", 0).putExtra("union_user_id", "50")
                .putExtra("union_id", "12"));
        final GridView grid = (GridView) album.findViewById(R.id.gv_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        }));
        // The click goes to iv_photo inside the cell at position 1, which has its own listener.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_photo).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(MultiPhotoPreviewActivity.class.getName(), next.getComponent().getClassName());

        Activity preview = StandIn.open(MultiPhotoPreviewActivity.class, next);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_preview);
        // The preview gets all the album's images, not only the tapped one.
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on index 1, the tapped photo.
        assertEquals(1, pager.getCurrentItem());
    }

    /** The answer of the photo picker, with the paths the user picked. */
    private static Intent picked(File... photos) {
        // The paths are absolute so the screen can open the files in the temporary folder; any
        // number of files gives a list of the same length.
        ArrayList<String> paths = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getAbsolutePath());
        }
        // The result carries the paths under the key "EXTRA_SELECTED_IMAGES", where the screens
        // read a picker's answer.
        return new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", paths);
    }

    /**
     * Writes a 20 by 20 PNG into the test folder. newFile throws if the name already exists, so
     * names must differ within one test.
     */
    private File png(String name) throws Exception {
        File file = data.newFile(name);
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Scans the whole request log and counts exact path matches, "/api/" prefix included; it
     * returns 0 when the path was never called.
     */
    private int count(String path) {
        int n = 0;
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sets the field's text directly, as typing would leave it, so the screen reads this value
     * when it submits.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView inside the activity's layout; the id must name a TextView or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For rows made by adapter getView, which are not attached to the activity, so the lookup must
     * start from the row itself.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}

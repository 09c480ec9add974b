/*
 * Tests the collection screens under Robolectric against a local StandInServer: the hall list and
 * its sort tab, the detail screen for another user's and for one's own collection, the editor's
 * delete path, and adding a collection with a photo. Each test registers JSON replies with
 * StandIn.answer, builds the screen, and waits with StandIn.idleUntil until the reply has reached
 * the views. It then checks the fields of the requests recorded by the server in the order they
 * were sent, along with the started Intents, dialogs and toasts. The uid "7" stored in setUp
 * decides which collections count as the user's own.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import commonutils.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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

/** Collections: the collection hall, sorting it, opening one (liking it, calling its owner), deleting mine, adding one with its photos. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

    /**
     * A fresh temporary folder per test holds that test's replies and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test, since the screens send their first request during setup.
        server = StandIn.start(data.getRoot());
        // The stored uid "7" is what the hall compares against an entry's uid, and what the
        // requests below send as uid.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the server down after each test so the next one starts with an empty request log.
        server.shutdown();
    }

    @Test
    public void hallListsCollectionsAndOpensMineAsMine() throws Exception {
        // Two entries: the first belongs to uid "9", the second to uid "7", the stored user.
        StandIn.answer(data.getRoot(), "collection/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"tatalPages\":1,\"data\":["
                + "{\"eid\":\"5\",\"uid\":\"9\",\"title\":\"清代族谱\",\"post_hits\":\"12\",\"post_like\":\"3\",\"user_login\":\"李四\"},"
                + "{\"eid\":\"6\",\"uid\":\"7\",\"title\":\"祖传砚台\",\"post_hits\":\"4\",\"post_like\":\"1\",\"user_login\":\"张三\"}]}");
        // Built from an empty Intent, so everything the hall sends comes from its defaults and the
        // stored uid.
        final CollectHouseActivity screen = Robolectric.buildActivity(CollectHouseActivity.class, new Intent()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        // The first load asks for page "1" in order "0".
        assertEquals("0", server.requests().get(0).fields.get("ord"));
        assertEquals("1", server.requests().get(0).fields.get("p"));
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("清代族谱", title.getText().toString());

        // Position 1 is the second entry, whose uid "7" equals the stored uid, so the detail opens
        // with showtype "mine_collect".
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectDeatailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("eid"));
        assertEquals("mine_collect", detail.getStringExtra("showtype"));

        // The like tab reloads the list in order "1" and marks itself selected; the wait is for
        // the second request to arrive.
        screen.findViewById(R.id.tv_like).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() == 2;
            }
        }));
        assertEquals("1", server.requests().get(1).fields.get("ord"));
        assertTrue(screen.findViewById(R.id.tv_like).isSelected());
    }

    @Test
    public void someoneElsesCollectionShowsAndCanBeLikedAndItsOwnerCalled() throws Exception {
        // The mobile value ends in a space, and imgurl lists key "1" before key "0".
        StandIn.answer(data.getRoot(), "collection/ctinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"eid\":\"5\",\"uid\":\"9\","
                + "\"title\":\"清代族谱\",\"desc\":\"乾隆年间\",\"user_login\":\"李四\",\"province\":\"湖南省\",\"city\":\"长沙市\","
                + "\"mobile\":\"13900000000 \",\"favorites\":\"0\",\"imgurl\":{\"1\":\"http://127.0.0.1:1/b.jpg\",\"0\":\"http://127.0.0.1:1/a.jpg\"}}}");
        StandIn.answer(data.getRoot(), "collection/favorites", "{\"code\":\"2000\",\"msg\":\"点赞成功\",\"data\":{\"favorites\":\"1\"}}");
        // as the collection hall opens it for another user's collection
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectDeatailActivity.class)
                .putExtra("showtype", "house_collect").putExtra("eid", "5");
        final CollectDeatailActivity screen = Robolectric.buildActivity(CollectDeatailActivity.class, intent).setup().get();
        final TextView title = (TextView) screen.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "清代族谱".equals(title.getText().toString());
            }
        }));
        // Province and city are joined with no separator: 湖南省 + 长沙市.
        assertEquals("湖南省长沙市", ((TextView) screen.findViewById(R.id.tv_position)).getText().toString());
        // For a "house_collect" detail the bottom bar with the like and call buttons is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());

        screen.findViewById(R.id.iv_zhan).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "点赞成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Request 0 is the ctinfo load, so the like is the second recorded request.
        StandInServer.Received like = server.requests().get(1);
        assertEquals("/api/collection/favorites", like.path);
        assertEquals("5", like.fields.get("eid"));
        assertEquals("7", like.fields.get("uid"));

        screen.findViewById(R.id.iv_phone).performClick();
        // The call button first asks for confirmation; only the dialog's confirm button starts the
        // dial.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The trailing space of "13900000000 " is gone from the tel: URI, so the number is trimmed
        // before dialing.
        assertEquals("tel:13900000000", dial.getData().toString());
    }

    @Test
    public void myCollectionIsDeletedFromItsEditorAndItsDetailsClose() throws Exception {
        // uid "7" matches the stored user, and there is a single image at key "0".
        StandIn.answer(data.getRoot(), "collection/ctinfo", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"eid\":\"6\",\"uid\":\"7\","
                + "\"title\":\"祖传砚台\",\"desc\":\"清末\",\"mobile\":\"13800000000\",\"imgurl\":{\"0\":\"http://127.0.0.1:1/a.jpg\"}}}");
        StandIn.answer(data.getRoot(), "collection/del", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectDeatailActivity.class)
                .putExtra("showtype", "mine_collect").putExtra("eid", "6");
        final CollectDeatailActivity details = Robolectric.buildActivity(CollectDeatailActivity.class, intent).setup().get();
        final TextView title = (TextView) details.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "祖传砚台".equals(title.getText().toString());
            }
        }));
        // For the user's own collection tv_right opens the editor.
        details.findViewById(R.id.tv_right).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(EditCollectActivity.class.getName(), edit.getComponent().getClassName());

        // The editor is built from the exact Intent the detail screen started, so it sees the
        // forwarded extras.
        final EditCollectActivity editor = Robolectric.buildActivity(EditCollectActivity.class, edit).setup().get();
        assertEquals("祖传砚台", ((TextView) editor.findViewById(R.id.et_input_title)).getText().toString());
        assertEquals("13800000000", ((TextView) editor.findViewById(R.id.et_phone)).getText().toString());
        // its one photo cannot be loaded: saving sends nothing, so the collection keeps its photos
        editor.findViewById(R.id.tv_right).performClick();
        // The save fails on the photo and reports it with a toast.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "图片加载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Only the earlier ctinfo load was recorded, so the failed save sent nothing.
        assertEquals(1, server.requests().size());
        editor.findViewById(R.id.tv_delete).performClick();
        // Confirming the dialog sends the delete; the detail screen's eid "6" travels as "cid".
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A successful delete closes the editor and also the detail screen that opened it.
                return editor.isFinishing() && details.isFinishing();
            }
        }));
        StandInServer.Received delete = server.requests().get(1);
        assertEquals("/api/collection/del", delete.path);
        assertEquals("6", delete.fields.get("cid"));
        assertEquals("7", delete.fields.get("uid"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsWithoutDataStayAndCanNeitherBeEditedNorCalled() throws Exception {
        // A reply with no data object.
        StandIn.answer(data.getRoot(), "collection/ctinfo", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectDeatailActivity.class)
                .putExtra("showtype", "mine_collect").putExtra("eid", "6");
        CollectDeatailActivity screen = Robolectric.buildActivity(CollectDeatailActivity.class, intent).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the screen's latest dialog has closed, which marks the end of the
                // load.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // With no data, neither button may start anything: tv_right opens no editor and iv_phone
        // only toasts that there is no contact.
        screen.findViewById(R.id.tv_right).performClick();
        screen.findViewById(R.id.iv_phone).performClick();
        assertEquals("该收藏暂无联系方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newCollectionIsUploadedWithItsPhoto() throws Exception {
        StandIn.answer(data.getRoot(), "collection/add", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final AddCollectActivity screen = Robolectric.buildActivity(AddCollectActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.snpl_moment_add_photos).performClick();
        // Captures the picker Intent so a result can be delivered to it as if the user had chosen
        // a photo.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File photo = data.newFile("yantai.png");
        // A real 40x30 PNG is written so the screen can decode and upload an actual image file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        // The chosen paths come back in the "EXTRA_SELECTED_IMAGES" list extra.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", chosen));

        ((EditText) screen.findViewById(R.id.et_input_title)).setText("祖传砚台");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.et_desc)).setText("清末");
        // Saving uploads the collection, and the screen finishes once the reply has been handled.
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/collection/add", request.path);
        assertEquals("7", request.fields.get("uid"));
        assertEquals("13800000000", request.fields.get("tel"));
        // The title is sent URL-encoded and has to be decoded before the comparison, unlike the
        // plain tel field.
        assertEquals("祖传砚台", URLDecoder.decode(request.fields.get("title"), "UTF-8"));
        // The photo travels as a multipart file under the name "img[0]".
        assertTrue(request.files.containsKey("img[0]"));
    }

    @Test
    public void newCollectionWithoutPhotoIsRefused() {
        AddCollectActivity screen = Robolectric.buildActivity(AddCollectActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("祖传砚台");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        // The photo check fails at once, so the toast can be read without idling.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("所选照片不能为空", ShadowToast.getTextOfLatestToast());
        // No request at all reached the server.
        assertTrue(server.requests().isEmpty());
    }
}

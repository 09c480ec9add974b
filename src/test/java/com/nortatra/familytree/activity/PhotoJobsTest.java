/*
 * Drives the album screens under Robolectric against a local StandInServer: listing albums,
 * opening one, making, renaming and deleting an album, and uploading photos. Each test stores the
 * replies it needs and builds an activity from the extras its caller would send. It clicks, then
 * idles until the screen finishes or a list fills. It then checks server.requests() by position,
 * the latest toast and the add_photo_success flag in SPUtil. Because requests are read by index,
 * any extra call made before the one under test would shift those positions.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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

/** Photos: my albums (家庭相册), opening one, making, renaming and deleting an album, uploading photos into one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /**
     * A new folder is made for each test, and the server is started over it. The upload test also
     * writes its PNG files here.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set in setUp and shut down in tearDown, so request indexes always start at 0 for each test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        // The album screens read uid from SPUtil, and the uid field sent in requests is compared
        // with this value.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myAlbumsAreListedAndOpen() throws Exception {
        // Two albums with status 1 and 3. Only the first has an image entry, and only the first is
        // opened below.
        StandIn.answer(data.getRoot(), "album/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"label_id\":\"3\",\"name\":\"春节\",\"status\":\"1\",\"length\":\"1\",\"imgurl\":{\"0\":\"http://127.0.0.1:1/a.jpg\"}},"
                + "{\"label_id\":\"4\",\"name\":\"私藏\",\"status\":\"3\",\"length\":\"0\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPhotosActivity.class).putExtra("uid", "7");
        final MyPhotosActivity screen = Robolectric.buildActivity(MyPhotosActivity.class, intent).setup().get();
        final RecyclerView albums = (RecyclerView) screen.findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return albums.getAdapter() != null && albums.getAdapter().getItemCount() == 2;
            }
        }));
        // The list request is the first and only call so far.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        // RecyclerView makes no child views until it is measured and laid out. Without these two
        // calls getChildAt(0) would be null. A 1080 by 1920 layout leaves room for both rows.
        albums.measure(0, 0);
        albums.layout(0, 0, 1080, 1920);
        albums.getChildAt(0).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotosPhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("3", album.getStringExtra("label_id"));
        assertEquals("春节", album.getStringExtra("name"));

        // iv_right leads to making a new album, and the uid extra is passed along.
        screen.findViewById(R.id.iv_right).performClick();
        Intent make = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewPhotosActivity.class.getName(), make.getComponent().getClassName());
        assertEquals("7", make.getStringExtra("uid"));
    }

    @Test
    public void myAlbumShowsItsPhotosAndLeadsToUploading() throws Exception {
        // imgurl is an object keyed by id, with key 102 listed before 101.
        StandIn.answer(data.getRoot(), "album/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"name\":\"春节\","
                + "\"imgurl\":{\"102\":\"http://127.0.0.1:1/b.jpg\",\"101\":\"http://127.0.0.1:1/a.jpg\"}}}");
        // as the album list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosPhotoActivity.class)
                .putExtra("uid", "7").putExtra("name", "春节").putExtra("label_id", "3");
        final PhotosPhotoActivity screen = Robolectric.buildActivity(PhotosPhotoActivity.class, intent).setup().get();
        final GridView photos = (GridView) screen.findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photos.getAdapter().getCount() == 2;
            }
        }));
        // Item 0 is the a.jpg of key 101, which shows the grid does not keep the reply's order.
        assertEquals("http://127.0.0.1:1/a.jpg", photos.getAdapter().getItem(0));
        // The detail request sends the label_id from the intent extra.
        assertEquals("3", server.requests().get(0).fields.get("label_id"));
        screen.findViewById(R.id.tv_right).performClick();
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpLoadPhotoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("3", upload.getStringExtra("label_id"));
    }

    @Test
    public void anAlbumEmptiedOnTheServerShowsNoPhotosOnRefresh() throws Exception {
        StandIn.answer(data.getRoot(), "album/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"name\":\"春节\","
                + "\"imgurl\":{\"101\":\"http://127.0.0.1:1/a.jpg\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosPhotoActivity.class)
                .putExtra("uid", "7").putExtra("name", "春节").putExtra("label_id", "3");
        PhotosPhotoActivity screen = Robolectric.buildActivity(PhotosPhotoActivity.class, intent).setup().get();
        final GridView photos = (GridView) screen.findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photos.getAdapter().getCount() == 1;
            }
        }));
        // An emptied album comes back with imgurl as an empty JSON array instead of an object, and
        // the refresh must still handle that shape.
        StandIn.answer(data.getRoot(), "album/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"name\":\"春节\",\"imgurl\":[]}}");
        // onRefresh is called directly with null, as the pull-to-refresh listener would call it.
        screen.onRefresh(null);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photos.getAdapter().getCount() == 0;
            }
        }));
        // With no photos, the no-data view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_nodata).getVisibility());
    }

    @Test
    public void albumIsRenamedFromItsGear() throws Exception {
        // status 4 and is_default 1 are carried into the edit screen.
        StandIn.answer(data.getRoot(), "album/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"label_id\":\"3\",\"name\":\"春节\",\"desc\":\"2024\",\"status\":\"4\",\"length\":\"0\",\"is_default\":\"1\"}]}");
        StandIn.answer(data.getRoot(), "album/edit", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPhotosActivity.class).putExtra("uid", "7");
        MyPhotosActivity albums = Robolectric.buildActivity(MyPhotosActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) albums.findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        }));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The row's gear opens CompilePhotosActivity. The intent it starts is used below to build
        // that screen, so its extras are the ones the list sends.
        list.getChildAt(0).findViewById(R.id.iv_setting).performClick();
        Intent edit = shadowOf(albums).getNextStartedActivity();
        assertEquals(CompilePhotosActivity.class.getName(), edit.getComponent().getClassName());

        final CompilePhotosActivity screen = Robolectric.buildActivity(CompilePhotosActivity.class, edit).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_phone_name);
        assertEquals("春节", name.getText().toString());
        // status 4 is shown as this permission label.
        assertEquals("宗亲好友可见", ((TextView) screen.findViewById(R.id.tv_permission)).getText().toString());
        name.setText("春节团圆");
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // Index 1 because index 0 is the album/lst call made by the list screen.
        StandInServer.Received request = server.requests().get(1);
        assertEquals("/api/album/edit", request.path);
        assertEquals("3", request.fields.get("label_id"));
        // Only the name changes, so status is sent as 4, unchanged. The new name goes out
        // URL-encoded under the key title.
        assertEquals("4", request.fields.get("status"));
        assertEquals("春节团圆", URLDecoder.decode(request.fields.get("title"), "UTF-8"));
        // The flag is set on success only. The next test shows that a refusal leaves it unset.
        assertEquals("1", SPUtil.getString(screen, "add_photo_success"));
    }

    @Test
    public void aRefusedAlbumEditKeepsTheScreenOpen() throws Exception {
        // A code other than 2000 is a refusal, and its msg is shown as a toast.
        StandIn.answer(data.getRoot(), "album/edit", "{\"code\":\"4001\",\"msg\":\"名称已存在\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompilePhotosActivity.class).putExtra("label_id", "3")
                .putExtra("uid", "7").putExtra("name", "春节").putExtra("desc", "2024").putExtra("status", "1");
        CompilePhotosActivity screen = Robolectric.buildActivity(CompilePhotosActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a null toast text, before any toast has been shown, into a
                // value that equals can compare.
                return "名称已存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
        assertFalse(screen.isFinishing());
        // The refused edit never writes the flag, so SPUtil returns the empty string.
        assertEquals("", SPUtil.getString(screen, "add_photo_success"));
    }

    @Test
    public void albumIsDeletedAfterConfirming() throws Exception {
        StandIn.answer(data.getRoot(), "album/del", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        // as the album list's gear opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompilePhotosActivity.class).putExtra("label_id", "3")
                .putExtra("uid", "7").putExtra("name", "春节").putExtra("desc", "2024").putExtra("status", "1");
        final CompilePhotosActivity screen = Robolectric.buildActivity(CompilePhotosActivity.class, intent).setup().get();
        // Gives Robolectric's own current focus to the name field, as a user's earlier tap there
        // would have done.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_phone_name));
        screen.findViewById(R.id.button_detele).performClick();
        // The del request is sent only after the dialog's sure button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete is the only call, so it sits at index 0.
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/album/del", request.path);
        assertEquals("3", request.fields.get("label_id"));
        assertEquals("7", request.fields.get("uid"));
    }

    @Test
    public void newAlbumIsSentWithItsVisibility() throws Exception {
        StandIn.answer(data.getRoot(), "album/add", "{\"code\":\"2000\",\"msg\":\"新建成功\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotosActivity.class).putExtra("uid", "7");
        final NewPhotosActivity screen = Robolectric.buildActivity(NewPhotosActivity.class, intent).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_phone_name);
        // the user types in the name field, which has the focus (Robolectric keeps its own current focus)
        name.requestFocus();
        shadowOf(screen).setCurrentFocus(name);
        name.setText("春节");
        ((EditText) screen.findViewById(R.id.et_photo_desc)).setText("2024 年");
        // Opens the permission popup. The tv_secret choice in it is sent as status 3.
        screen.findViewById(R.id.rl_permission).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_secret).performClick();
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // On success the screen shows the reply's msg, sets add_photo_success and finishes.
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SPUtil.getString(screen, "add_photo_success"));
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/album/add", request.path);
        assertEquals("7", request.fields.get("uid"));
        assertEquals("3", request.fields.get("status"));
        assertEquals("春节", URLDecoder.decode(request.fields.get("title"), "UTF-8"));
    }

    @Test
    public void chosenPhotosAreUploadedIntoTheAlbum() throws Exception {
        StandIn.answer(data.getRoot(), "album/uploadphoto", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // as the album screen (PhotosPhotoActivity) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpLoadPhotoActivity.class).putExtra("label_id", "3");
        final UpLoadPhotoActivity screen = Robolectric.buildActivity(UpLoadPhotoActivity.class, intent).setup().get();
        // The add-photos tile starts a picker for a result instead of choosing photos itself.
        screen.findViewById(R.id.snpl_moment_add_photos).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<>();
        for (String fileName : new String[]{"a.png", "b.png"}) {
            // Writes real 40 by 30 PNG files into the temporary folder, so the chosen paths point
            // to images that can be decoded.
            File photo = data.newFile(fileName);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            chosen.add(photo.getAbsolutePath());
        }
        // Hands back the chosen paths under EXTRA_SELECTED_IMAGES, as the picker would return
        // them.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", chosen));
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // This success toast text comes from the screen itself, not from the reply's msg "ok".
        assertEquals("上传照片成功", ShadowToast.getTextOfLatestToast());
        StandInServer.Received request = server.requests().get(0);
        assertEquals("/api/album/uploadphoto", request.path);
        assertEquals("3", request.fields.get("label_id"));
        assertEquals("7", request.fields.get("uid"));
        // Each chosen photo arrives as its own indexed file part.
        assertTrue(request.files.containsKey("img[0]"));
        assertTrue(request.files.containsKey("img[1]"));
    }

    @Test
    public void uploadWithoutPhotosAsksForOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpLoadPhotoActivity.class).putExtra("label_id", "3");
        UpLoadPhotoActivity screen = Robolectric.buildActivity(UpLoadPhotoActivity.class, intent).setup().get();
        // With nothing chosen, the screen shows a toast, keeps tv_right enabled so the user can
        // retry, and sends no request.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.tv_right).isEnabled());
        assertTrue(server.requests().isEmpty());
    }
}

/*
 * Robolectric tests drive the hall tree, the tablet editor, the diary, album and video screens
 * against a server started for each test. Each test gives JSON bodies to StandIn.answer, clicks
 * views, waits with StandIn.idleUntil for asynchronous work, and then checks the form fields and
 * files the server received, through server.last and server.requests. Screens that must later be
 * paused and resumed are built with Robolectric.buildActivity(...).setup() and kept as
 * controllers; the others are opened with StandIn.open. A reload is proved by counting requests to
 * a path before and after a pause/resume cycle. setUp runs before each test: it starts the server
 * on the rule's folder, stores uid "7" through SPUtil and clears FileProvider's root cache.
 */
package com.nortatra.familytree.activity.xinyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.nortatra.familytree.vo.response.XianRenDescBean;

import commonutils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/** An ancestor's tablet in a hall: adding and editing it, and its diary. */
@RunWith(RobolectricTestRunner.class)
public class AncestorTabletJobsTest {

    /**
     * Hall 5 whose uid matches the "7" stored in setUp, with exactly one member, id 21 and pid
     * "0", and an empty son list. The first test therefore waits for exactly one child in the tree
     * view, and expects 21 to be passed on as the new tablet's pid.
     */
    private static final String HALL = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"info\":{\"id\":\"5\",\"uid\":\"7\",\"name\":\"林氏宗祠\","
            + "\"access\":\"1\"},\"member\":[{\"id\":\"21\",\"name\":\"林公\",\"temple_id\":\"5\",\"pid\":\"0\",\"son\":[]}],\"gift_list\":[]}}";

    /**
     * Fresh root folder for each test. It is passed to StandIn.start and to every StandIn.answer
     * call, and it also holds the PNG file that the photo upload test creates.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Created in setUp and shut down in tearDown, so each test reads only the requests its own
     * screens sent.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every StandIn.answer call in the tests passes this same root, so answers must be
        // registered with data.getRoot() and not with another folder.
        server = StandIn.start(data.getRoot());
        // Puts uid "7" in the application's preferences before any screen opens. This matches the
        // uid extras and HALL's uid, which is the uid value the assertions on sent fields expect.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each Robolectric test gets new storage
     * folders: forget the roots so that the camera's file is shared from this test's folders.
     */
    private static void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the support library's FileProvider has
        // no field of this name. That would fail setUp, and with it every test in the class.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it can only be read after setAccessible(true). cache.get(null)
        // works without an instance because the field is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server from setUp. Without this step each test would leave a running server
        // behind.
        server.shutdown();
    }

    @Test
    public void addingADescendantFromTheHallSendsTheTabletAndTheHallReloads() throws Exception {
        // The add_member answer carries a msg, and the test later expects that msg as the latest
        // toast.
        StandIn.answer(data.getRoot(), "temple/detail", HALL);
        StandIn.answer(data.getRoot(), "temple/add_member", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        // setup() creates, starts and resumes the hall. The controller is kept so the test can
        // pause, resume and later destroy it.
        ActivityController<CiTangActivity> hall = Robolectric.buildActivity(CiTangActivity.class,
                new Intent().putExtra("uid", "7").putExtra("temple_id", "5")).setup();
        final View tree = hall.get().findViewById(R.id.tree_view);
        // The tree fills in asynchronously after the detail request. One child matches HALL's
        // single member, and the long click below needs that child view to exist.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) tree).getChildCount() == 1;
            }
        }));
        ((ViewGroup) tree).getChildAt(0).performLongClick();
        // The long click starts NewXianRenActivity without asking for a result. Its pid extra is
        // the pressed member's id.
        Intent next = shadowOf(hall.get()).getNextStartedActivity();
        assertEquals(NewXianRenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("pid"));

        // The editor is opened from the intent the hall started, so it gets the same extras,
        // temple_id included.
        final Activity editor = StandIn.open(NewXianRenActivity.class, next);
        ((EditText) editor.findViewById(R.id.et_name)).setText("林二公");
        // Each date row opens a popup. Pressing tv_sure without moving the picker accepts the
        // preselected day, which the assertions below expect to be today.
        editor.findViewById(R.id.rl_birthday).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        editor.findViewById(R.id.rl_dead_day).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
        ((EditText) editor.findViewById(R.id.et_remark)).setText("二世祖");
        // tv_ok submits the form, and the editor finishes once the add request has been answered,
        // so idleUntil waits for isFinishing.
        editor.findViewById(R.id.tv_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        // Today's date in the yyyy-MM-dd form expected for both birthday and dead_day, since
        // neither picker was moved.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Recorded paths carry an /api/ prefix that the answer names lack. last returns the most
        // recent request to that path.
        StandInServer.Received sent = server.last("/api/temple/add_member");
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("21", sent.fields.get("pid"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("林二公", sent.fields.get("name"));
        assertEquals("二世祖", sent.fields.get("desc"));
        assertEquals(today, sent.fields.get("birthday"));
        assertEquals(today, sent.fields.get("dead_day"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Count of detail requests before the pause/resume cycle. Exactly one more is expected
        // after it, which shows that the hall fetches its data again on resume.
        final int before = count("/api/temple/detail");
        hall.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/detail") == before + 1;
            }
        }));
        // The hall is taken through the rest of its lifecycle. The assertion then checks that no
        // receiver for the finish action is still registered with the application.
        hall.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.nortatra.familytree.finish.citangactivity")));
    }

    @Test
    public void tabletWithoutBirthdayAsksForIt() throws Exception {
        // Bare hall bean with only id set, passed as "data" together with a pid. This is enough
        // for the editor to open as a new tablet form.
        CiTangListBean hall = new CiTangListBean();
        hall.id = "5";
        Activity editor = StandIn.open(NewXianRenActivity.class, new Intent().putExtra("data", hall).putExtra("pid", "21"));
        ((EditText) editor.findViewById(R.id.et_name)).setText("林二公");
        // Only the name is filled in, and neither date popup is opened, so the form is submitted
        // without a birthday.
        editor.findViewById(R.id.tv_ok).performClick();
        StandIn.idle();
        assertEquals("请选择先人生日", ShadowToast.getTextOfLatestToast());
        // Zero recorded requests shows that the missing birthday stopped the submit before any
        // network call.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void editingATabletShowsTheNewValuesOnTheTablet() throws Exception {
        StandIn.answer(data.getRoot(), "temple/edit_member", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        // isCreateCiTang true marks the viewer as the hall's creator. The tv_right edit button is
        // then expected to be visible, while the visitor test below expects it GONE without the
        // flag.
        Activity tablet = StandIn.open(XianRenActivity.class, new Intent().putExtra("data", ancestor())
                .putExtra("isCreateCiTang", true).putExtra("uid", "7"));
        assertEquals("林公", ((TextView) tablet.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.tv_right).getVisibility());
        tablet.findViewById(R.id.tv_right).performClick();
        // The edit screen is started for a result. The recorded intent is kept so that
        // receiveResult can answer it later.
        Intent edit = shadowOf(tablet).getNextStartedActivityForResult().intent;

        final Activity editor = StandIn.open(NewXianRenActivity.class, edit);
        // The editor opens prefilled with the name from ancestor(), and only the name is changed.
        assertEquals("林公", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("林太公");
        editor.findViewById(R.id.tv_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/edit_member");
        // The edit request carries the member id 21 as id. The untouched birthday is still sent,
        // with the value ancestor() set.
        assertEquals("21", sent.fields.get("id"));
        assertEquals("林太公", sent.fields.get("name"));
        assertEquals("1900-01-01", sent.fields.get("birthday"));

        // Delivers the editor's result code and intent back to the tablet as if it had returned.
        // The tablet then shows the new name without any request.
        shadowOf(tablet).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("林太公", ((TextView) tablet.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void diaryListShowsEntriesAndTheCreatorWritesANewOne() throws Exception {
        // One entry, with totalPages 1. create_time has a time part, but the row is expected to
        // show only its date part.
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_list", "{\"code\":\"2000\",\"totalPages\":1,\"data\":{\"list\":[{\"id\":\"40\","
                + "\"title\":\"祭日\",\"content\":\"今日祭扫\",\"name\":\"林公\",\"create_time\":\"2020-04-04 10:00:00\"}]}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_add", "{\"code\":\"2000\",\"msg\":\"发布成功\"}");
        // The creator viewing a public hall, so the write button iv_right is expected to work.
        Activity diary = StandIn.open(XianRenDiaryListActivity.class, new Intent().putExtra("data", ancestor())
                .putExtra("isCreateCiTang", true).putExtra("isPublicCiTang", true));
        final ListView list = (ListView) diary.findViewById(R.id.lv_my_diary);
        // The adapter fills in after the list request. The row is then built directly with
        // getView, so the ListView never needs a layout pass.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The list request takes temple_id and member_id from the bean's temple_id 5 and id 21.
        StandInServer.Received asked = server.last("/api/temple/temple_member_diary_list");
        assertEquals("5", asked.fields.get("temple_id"));
        assertEquals("21", asked.fields.get("member_id"));
        // A null convertView makes the adapter inflate a new row. Its tv_name shows the entry's
        // title, not the name field.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("祭日", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2020-04-04", ((TextView) row.findViewById(R.id.tv_post_time)).getText().toString());

        diary.findViewById(R.id.iv_right).performClick();
        Intent next = shadowOf(diary).getNextStartedActivity();
        assertEquals(XianRenNewDiaryActivity.class.getName(), next.getComponent().getClassName());
        final Activity writer = StandIn.open(XianRenNewDiaryActivity.class, next);
        ((EditText) writer.findViewById(R.id.et_title)).setText("清明");
        ((EditText) writer.findViewById(R.id.et_content)).setText("全家祭扫");
        // tv_right publishes. The writer finishes after the add request is answered, and the
        // request is expected to carry temple, member, uid, title and content.
        writer.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return writer.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_diary_add");
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("21", sent.fields.get("member_id"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("清明", sent.fields.get("title"));
        assertEquals("全家祭扫", sent.fields.get("content"));
    }

    @Test
    public void visitorOfAPublicHallCannotWriteInTheDiary() throws Exception {
        // Empty list, so the only thing checked is the header button.
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_list", "{\"code\":\"2000\",\"totalPages\":1,\"data\":{\"list\":[]}}");
        Activity diary = StandIn.open(XianRenDiaryListActivity.class, new Intent().putExtra("data", ancestor())
                .putExtra("isCreateCiTang", false).putExtra("isPublicCiTang", true));
        // iv_right is GONE when isCreateCiTang is false, even though the hall is public.
        assertEquals(View.GONE, diary.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    public void creatorAddsAnAlbumWithACoverAndTheAlbumsReload() throws Exception {
        // One album. Its creator-only iv_setting icon is expected to be visible because
        // isCreateCiTang is true.
        StandIn.answer(data.getRoot(), "temple/temple_member_album_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"80\","
                + "\"name\":\"老照片\",\"number\":\"3\"}]}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_album_add", "{\"code\":\"2000\",\"msg\":\"创建成功\"}");
        // Kept as a controller so the test can pause and resume it later, to check that the album
        // list reloads.
        ActivityController<XianRenPhotosActivity> albums = Robolectric.buildActivity(XianRenPhotosActivity.class,
                new Intent().putExtra("data", ancestor()).putExtra("uid", "7").putExtra("isCreateCiTang", true)
                        .putExtra("isPublicCiTang", true)).setup();
        // A RecyclerView has children only after layout, so the test waits on getChildCount rather
        // than on the adapter.
        final RecyclerView grid =
                (RecyclerView) albums.get().findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        }));
        StandInServer.Received asked = server.last("/api/temple/temple_member_album_list");
        assertEquals("5", asked.fields.get("temple_id"));
        assertEquals("21", asked.fields.get("member_id"));
        assertEquals("老照片", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_setting).getVisibility());

        albums.get().findViewById(R.id.iv_right).performClick();
        Intent next = shadowOf(albums.get()).getNextStartedActivity();
        assertEquals(XianRenPhotosEditActivity.class.getName(), next.getComponent().getClassName());
        final Activity editor = StandIn.open(XianRenPhotosEditActivity.class, next);
        ((EditText) editor.findViewById(R.id.et_phone_name)).setText("祭扫");
        ((EditText) editor.findViewById(R.id.et_photo_desc)).setText("每年清明");
        // Tapping the cover area opens a popup whose tv_camera item starts the camera for a
        // result, with an EXTRA_OUTPUT Uri.
        editor.findViewById(R.id.rl_album_img).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picture file has to exist before the result is delivered, because the camera result
        // itself carries no data.
        takePicture(editor, camera);
        // An empty result intent is enough here, since the picture is read from the EXTRA_OUTPUT
        // location.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_album_add");
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("21", sent.fields.get("member_id"));
        assertEquals("祭扫", sent.fields.get("name"));
        assertEquals("每年清明", sent.fields.get("desc"));
        // The cover is sent as a file part named temple_album_img. sent.toString() is the message
        // shown on failure.
        assertTrue(sent.toString(), sent.files.containsKey("temple_album_img"));

        // One more list request after resume shows that the albums reload when the screen comes
        // back.
        final int before = count("/api/temple/temple_member_album_list");
        albums.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/temple_member_album_list") == before + 1;
            }
        }));
    }

    @Test
    public void videosAreListedAndTheCreatorMayDeleteOne() throws Exception {
        StandIn.answer(data.getRoot(), "temple/temple_member_video_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"90\","
                + "\"title\":\"寿宴\",\"create_time\":\"2019-05-01\",\"video\":\"http://v/90.mp4\"}]}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_video_delete", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        // The creator opens the video list. tv_right is expected to be visible for this creator.
        Activity videos = StandIn.open(XianRenViedoActivity.class, new Intent().putExtra("data", ancestor()).putExtra("uid", "7")
                .putExtra("isCreateCiTang", true).putExtra("isPublicCiTang", true));
        final ListView list = (ListView) videos.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The list request is checked only for member_id here. The rename test covers the other
        // fields.
        assertEquals("21", server.last("/api/temple/temple_member_video_list").fields.get("member_id"));
        assertEquals(View.VISIBLE, videos.findViewById(R.id.tv_right).getVisibility());
        // An adapter count of one does not mean the row is laid out. The row's delete icon can
        // only be clicked once getChildCount reaches one.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        }));
        View row = list.getChildAt(0);
        assertEquals("寿宴", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Delete first shows a confirm dialog, and the request is sent only after cstwarn_tv_sure
        // is pressed.
        row.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        // Waits for exactly one delete request, whose id is the video's 90 from the list answer.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/temple_member_video_delete") == 1;
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_video_delete");
        assertEquals("90", sent.fields.get("id"));
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("7", sent.fields.get("uid"));
    }

    @Test
    public void diaryEntryIsOpenedDeletedAndTheDiaryReloads() throws Exception {
        // The list entry carries a different content from the detail answer. This lets the wait
        // below prove that the detail screen shows text from its own request.
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_list", "{\"code\":\"2000\",\"totalPages\":1,\"data\":{\"list\":[{\"id\":\"40\","
                + "\"temple_id\":\"5\",\"title\":\"祭日\",\"content\":\"今日祭扫\",\"create_time\":\"2020-04-04 10:00:00\"}]}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_detail", "{\"code\":\"2000\",\"data\":{\"info\":{\"id\":\"40\","
                + "\"temple_id\":\"5\",\"title\":\"祭日\",\"content\":\"今日全家祭扫\",\"create_time\":\"2020-04-04 10:00:00\"}}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_diary_delete", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        ActivityController<XianRenDiaryListActivity> diary = Robolectric.buildActivity(XianRenDiaryListActivity.class,
                new Intent().putExtra("data", ancestor()).putExtra("isCreateCiTang", true).putExtra("isPublicCiTang", true)).setup();
        final ListView list = (ListView) diary.get().findViewById(R.id.lv_my_diary);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The row built by getView handles the click itself and starts the detail screen, without
        // a ListView item click.
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(diary.get()).getNextStartedActivity();
        assertEquals(XianRenDiaryDetailActivity.class.getName(), next.getComponent().getClassName());

        final Activity entry = StandIn.open(XianRenDiaryDetailActivity.class, next);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The text matches only the detail answer's content, so a shown text means the
                // detail request was made and answered.
                return "今日全家祭扫".equals(((TextView) entry.findViewById(R.id.tv_content)).getText().toString());
            }
        }));
        assertEquals("40", server.last("/api/temple/temple_member_diary_detail").fields.get("id"));
        // For the creator, iv_exit acts as the delete button. After confirmation the entry is
        // deleted, and the detail screen finishes.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.iv_exit).getVisibility());
        entry.findViewById(R.id.iv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return entry.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_diary_delete");
        assertEquals("40", sent.fields.get("id"));
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("7", sent.fields.get("uid"));

        // The list controller was paused behind the detail screen, and one more list request after
        // resume shows the diary reloads.
        final int before = count("/api/temple/temple_member_diary_list");
        diary.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/temple_member_diary_list") == before + 1;
            }
        }));
    }

    @Test
    public void creatorRenamesAVideoAndTheVideosReload() throws Exception {
        StandIn.answer(data.getRoot(), "temple/temple_member_video_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"90\","
                + "\"title\":\"寿宴\",\"create_time\":\"2019-05-01\",\"video\":\"http://v/90.mp4\"}]}}");
        StandIn.answer(data.getRoot(), "temple/temple_member_video_edit", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        // No isPublicCiTang extra here, so the edit icon is checked for a creator whose hall was
        // not marked public.
        ActivityController<XianRenViedoActivity> videos = Robolectric.buildActivity(XianRenViedoActivity.class, new Intent()
                .putExtra("data", ancestor()).putExtra("uid", "7").putExtra("isCreateCiTang", true)).setup();
        final ListView list = (ListView) videos.get().findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a laid-out row directly, because the click needs the row's iv_edit
                // view.
                return list.getChildCount() == 1;
            }
        }));
        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        Intent next = shadowOf(videos.get()).getNextStartedActivity();
        assertEquals(XianRenNewViedoActivity.class.getName(), next.getComponent().getClassName());

        final Activity editor = StandIn.open(XianRenNewViedoActivity.class, next);
        // The editor opens prefilled with the row's title. The edit request sends the new title
        // with the video id 90, the hall and uid.
        assertEquals("寿宴", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("八十寿宴");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_video_edit");
        assertEquals("90", sent.fields.get("id"));
        assertEquals("八十寿宴", sent.fields.get("title"));
        assertEquals("5", sent.fields.get("temple_id"));
        assertEquals("7", sent.fields.get("uid"));

        final int before = count("/api/temple/temple_member_video_list");
        videos.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/temple_member_video_list") == before + 1;
            }
        }));
    }

    @Test
    public void uploadingAVideoWithoutRecordingOneAsksForIt() throws Exception {
        // Only "data" is passed, and no video is ever recorded.
        Activity editor = StandIn.open(XianRenNewViedoActivity.class, new Intent().putExtra("data", ancestor()));
        ((EditText) editor.findViewById(R.id.et_name)).setText("寿宴");
        editor.findViewById(R.id.tv_right).performClick();
        StandIn.idle();
        assertEquals("请录制视频", ShadowToast.getTextOfLatestToast());
        // The toast is checked, and no request reached the server, so the check runs before any
        // upload.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void albumShowsItsPhotosAndTheCreatorUploadsMore() throws Exception {
        // number "1" matches the single photo in the detail answer below.
        StandIn.answer(data.getRoot(), "temple/temple_member_album_list", "{\"code\":\"2000\",\"data\":{\"list\":[{\"id\":\"80\","
                + "\"name\":\"老照片\",\"number\":\"1\"}]}}");
        // The detail answer's data is an array of photos rather than an object with a list. Its
        // one element must show up as one grid item.
        StandIn.answer(data.getRoot(), "temple/temple_member_album_detail", "{\"code\":\"2000\",\"data\":[{\"id\":\"81\","
                + "\"image\":\"http://img/81.png\",\"album_id\":\"80\"}]}");
        StandIn.answer(data.getRoot(), "temple/temple_member_album_photo", "{\"code\":\"2000\",\"msg\":\"上传成功\"}");
        Activity albums = StandIn.open(XianRenPhotosActivity.class, new Intent().putExtra("data", ancestor()).putExtra("uid", "7")
                .putExtra("isCreateCiTang", true));
        final RecyclerView grid =
                (RecyclerView) albums.findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        }));
        // Clicking the album card starts the photo screen. Its intent carries the album id 80,
        // which is sent as album_id.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(XianRenPhotosPhotoActivity.class.getName(), next.getComponent().getClassName());

        // Built as a controller so it can be paused and resumed later, to check that the photos
        // reload after the upload.
        ActivityController<XianRenPhotosPhotoActivity> album = Robolectric.buildActivity(XianRenPhotosPhotoActivity.class, next).setup();
        final GridView photos = (GridView) album.get().findViewById(R.id.rv_my_photos);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photos.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("80", server.last("/api/temple/temple_member_album_detail").fields.get("album_id"));
        // The header title is the album's name from the list answer.
        assertEquals("老照片", ((TextView) album.get().findViewById(R.id.tv_center)).getText().toString());
        album.get().findViewById(R.id.tv_right).performClick();
        Intent upload = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(XianRenUpLoadPhotoActivity.class.getName(), upload.getComponent().getClassName());

        final Activity uploader = StandIn.open(XianRenUpLoadPhotoActivity.class, upload);
        // The add-photos view starts a picker for a result. The recorded intent is answered below
        // with the chosen paths.
        uploader.findViewById(R.id.snpl_moment_add_photos).performClick();
        Intent picker = shadowOf(uploader).getNextStartedActivityForResult().intent;
        // A real 20 by 20 PNG is written to disk, so the path handed back points at an existing,
        // decodable image.
        File photo = data.newFile("grave.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // the photo picker answers with the paths the user picked
        shadowOf(uploader).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", picked));
        uploader.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return uploader.isFinishing();
            }
        }));
        StandInServer.Received sent = server.last("/api/temple/temple_member_album_photo");
        assertEquals("80", sent.fields.get("album_id"));
        // Uploaded photos are sent as index-numbered file parts, so one picked photo gives the
        // part img[0].
        assertTrue(sent.toString(), sent.files.containsKey("img[0]"));

        // One more detail request after resume shows the album's photo grid reloads when the
        // uploader returns.
        final int before = count("/api/temple/temple_member_album_detail");
        album.pause().resume();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/temple/temple_member_album_detail") == before + 1;
            }
        }));
    }

    @Test
    public void visitorSeesTheTabletWithoutAnEditButton() throws Exception {
        // No isCreateCiTang extra, so the viewer is treated as a visitor, and tv_right is expected
        // to be GONE.
        Activity tablet = StandIn.open(XianRenActivity.class, new Intent().putExtra("data", ancestor()).putExtra("uid", "7"));
        assertEquals("林公", ((TextView) tablet.findViewById(R.id.tv_name)).getText().toString());
        // tv_dead_day shows the dead_day string from ancestor() unchanged.
        assertEquals("1980-02-02", ((TextView) tablet.findViewById(R.id.tv_dead_day)).getText().toString());
        assertEquals(View.GONE, tablet.findViewById(R.id.tv_right).getVisibility());
        // The diary row opens the diary list. Its "data" extra is the same member, checked by id
        // 21.
        tablet.findViewById(R.id.rl_riji).performClick();
        Intent diary = shadowOf(tablet).getNextStartedActivity();
        assertEquals(XianRenDiaryListActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("21", ((XianRenDescBean) diary.getSerializableExtra("data")).id);
    }

    /** Plays the camera: writes a picture to the file named last in EXTRA_OUTPUT. */
    private static void takePicture(Activity activity, Intent camera) throws Exception {
        // The editor's file Uri. Only its last path segment is reused to find the file on disk.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Must name the same folder the editor used for the shared file: external cache when
        // present, internal cache otherwise.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // The three bytes are not an image. The album test only checks that a temple_album_img
        // file part was sent.
        Files.write(new File(dir, output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
    }

    /**
     * Returns a new bean on each call: member 21 of hall 5, with pid "0" as in HALL. The edit and
     * visitor tests assert its name, birthday and dead_day.
     */
    private static XianRenDescBean ancestor() {
        XianRenDescBean bean = new XianRenDescBean();
        bean.id = "21";
        bean.temple_id = "5";
        bean.pid = "0";
        bean.name = "林公";
        bean.desc = "始祖";
        bean.birthday = "1900-01-01";
        bean.dead_day = "1980-02-02";
        return bean;
    }

    /**
     * Counts received requests whose path equals the given one exactly, the /api/ prefix included.
     * Returns 0 when none match.
     */
    private int count(String path) {
        int n = 0;
        // Scans every recorded request on each call, so the idleUntil checks that call it see
        // requests that arrived since the last check.
        for (StandInServer.Received r : server.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private static PopupWindow latestPopup() {
        // The application's shadow tracks the most recently shown PopupWindow. The assertion fails
        // the test with a clear message if no popup was opened, rather than a NullPointerException
        // at the caller.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

}

/*
 * Covers adding a memorial day end to end. The list screen loads memorial_day_list, and its
 * tv_right button opens AddMemorialDayActivity. That screen checks a name and a date picked from a
 * popup, posts memorial_day_add, and finishes on success. The list loads again when it resumes.
 * The other tests show that missing fields send nothing and that a refused add leaves the screen
 * open. Each test gets its own StandInServer and uid 7.
 */
package com.nortatra.familytree.activity.ryan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Adding a memorial day (AddMemorialDayActivity, opened from MemorialDayActivity's 新增纪念日). */
@RunWith(RobolectricTestRunner.class)
public class AddMemorialDayJobsTest {

    /**
     * Two rows, the second with the name the add test types. Served on the reload so the adapter
     * count reaches 2.
     */
    private static final String TWO_DAYS = "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
            + "{\"id\":\"11\",\"uid\":\"7\",\"name\":\"爷爷生日\",\"memorial_day\":\"1930-05-06\",\"create_time\":\"2020-01-01\"},"
            + "{\"id\":\"12\",\"uid\":\"7\",\"name\":\"奶奶忌日\",\"memorial_day\":\"1990-10-01\",\"create_time\":\"2020-01-02\"}]}";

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
    public void addSendsNameAndPickedDateAndTheListReloads() throws Exception {
        StandIn.answer(data.getRoot(), "user/memorial_day_list", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[]}");
        ActivityController<MemorialDayActivity> list = Robolectric.buildActivity(MemorialDayActivity.class, new Intent()).setup();
        // Waits for the one request the list screen makes on setup, the initial load.
        assertTrue(StandIn.idleUntil(StandIn.requested(server, 1)));
        TextView addButton = (TextView) list.get().findViewById(R.id.tv_right);
        assertEquals("新增纪念日", addButton.getText().toString());
        addButton.performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddMemorialDayActivity.class.getName(), open.getComponent().getClassName());
        // Paused so that resume later replays the lifecycle step that triggers the reload.
        list.pause();

        // Registered before the add screen is built so the save request finds it.
        StandIn.answer(data.getRoot(), "user/memorial_day_add", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        final AddMemorialDayActivity add = Robolectric.buildActivity(AddMemorialDayActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("奶奶忌日");
        // Confirming the picker with tv_sure accepts whatever date it starts on. That date is
        // unknown, so it is checked only as yyyy-MM-dd here and then compared to the sent field.
        add.findViewById(R.id.ll_date).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.tv_sure).performClick();
        assertFalse(picker.isShowing());
        String date = ((TextView) add.findViewById(R.id.tv_date)).getText().toString();
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }));
        // Index 1 because index 0 is the list's first load.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/user/memorial_day_add", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("奶奶忌日", sent.fields.get("name"));
        assertEquals(date, sent.fields.get("memorial_day"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // back on the list, it loads again and shows the new day
        StandIn.answer(data.getRoot(), "user/memorial_day_list", TWO_DAYS);
        // TWO_DAYS is registered before resume so the reload gets it.
        list.resume();
        final ListView rows = (ListView) list.get().findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        }));
        // Three requests: first list load, add, reload.
        assertEquals(3, server.requests().size());
    }

    @Test
    public void addWithoutNameOrDateSendsNothing() throws Exception {
        // Built on its own, without the list screen, so the server has recorded nothing and the
        // count must stay 0.
        AddMemorialDayActivity add = Robolectric.buildActivity(AddMemorialDayActivity.class, new Intent()).setup().get();
        // The name is checked before the date, so each toast shows which check failed. Both are
        // shown synchronously on the click.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入纪念日名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("奶奶忌日");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择纪念日", ShadowToast.getTextOfLatestToast());
        // Lets any late request reach the server before asserting none was sent.
        Thread.sleep(200);
        assertEquals(0, server.requests().size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void refusedAddKeepsTheScreenOpen() throws Exception {
        // A code other than "2000" is expected to be a refusal, with msg shown as the toast.
        StandIn.answer(data.getRoot(), "user/memorial_day_add", "{\"code\":\"4001\",\"msg\":\"名称已存在\"}");
        AddMemorialDayActivity add = Robolectric.buildActivity(AddMemorialDayActivity.class, new Intent()).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("奶奶忌日");
        add.findViewById(R.id.ll_date).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "名称已存在".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(add.isFinishing());
        assertEquals("", SPUtil.getString(add, "memorialDay"));
    }

}

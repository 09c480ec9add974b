/*
 * Drives the profile editor: every test loads EditPersonInfoActivity against the user/info reply
 * registered in setUp and changes one field through a popup or a child screen. The edit reaches
 * the server as a user/editmy request, which is looked up by path, not by index, because loading
 * the profile sends requests of its own first. loaded waits until the name from user/info is on
 * screen, so edits start from a filled form. After each edit the test checks the sent fields and,
 * where the screen shows it, the refreshed text.
 */
package com.nortatra.familytree.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.CommonSettingActivity;

import commonutils.SPUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // Saved before any screen is built, so both the info and the editmy requests carry uid 7.
        SPUtil.putString(app, "uid", "7");
        // Answered in setUp because every test builds the profile, which loads this reply; sex "1"
        // is shown as 男.
        StandIn.answer(data.getRoot(), "user/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"user_login\":\"王一\","
                + "\"mobile\":\"13800138000\",\"sex\":\"1\",\"birthday\":\"1980-05-06\",\"recommend_id\":\"0\",\"position\":\"\"}}");
        StandIn.answer(data.getRoot(), "user/editmy", "{\"code\":\"2000\",\"msg\":\"ok\"}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theSexIsChangedFromTheProfile() throws Exception {
        EditPersonInfoActivity profile = loaded();
        assertEquals("男", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
        profile.findViewById(R.id.ll_setsex).performClick();
        // The sex chooser is a popup window; its content is taken from the application shadow and
        // tv_woman is clicked.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_woman).performClick();
        StandInServer.Received sent = waitForEdit();
        assertEquals("7", sent.fields.get("uid"));
        // Choosing woman sends sex "2" together with the unchanged birthday from user/info, so an
        // edit sends other profile fields with the changed one.
        assertEquals("2", sent.fields.get("sex"));
        assertEquals("1980-05-06", sent.fields.get("birthday"));
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void aBirthdayPickedOnTheWheelsIsSaved() throws Exception {
        EditPersonInfoActivity profile = loaded();
        profile.findViewById(R.id.ll_setbrith).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        // Confirming without moving the wheels picks today's date, shown and sent in yyyy-MM-dd
        // form.
        picker.findViewById(R.id.tv_sure).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((TextView) profile.findViewById(R.id.tv_brith)).getText().toString());
        assertEquals(today, waitForEdit().fields.get("birthday"));
    }

    @Test
    public void aHobbyIsEditedAndShownOnTheProfileAgain() throws Exception {
        ActivityController<EditPersonInfoActivity> controller = Robolectric.buildActivity(EditPersonInfoActivity.class).setup();
        EditPersonInfoActivity profile = controller.get();
        final TextView name = (TextView) profile.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王一".equals(name.getText().toString());
            }
        }));
        profile.findViewById(R.id.ll_aihao).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals("hobby", next.getStringExtra("type"));
        final CommonSettingActivity edit = Robolectric.buildActivity(CommonSettingActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.et_data)).setText(" 书法 ");
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = edit();
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("书法", URLDecoder.decode(sent.fields.get("hobby"), "UTF-8"));

        // A new info reply is registered before resuming, so the refresh on resume shows the saved
        // hobby.
        StandIn.answer(data.getRoot(), "user/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"user_login\":\"王一\","
                + "\"sex\":\"1\",\"recommend_id\":\"0\",\"position\":\"\",\"hobby\":\"书法\"}}");
        controller.pause().resume();
        final TextView hobby = (TextView) profile.findViewById(R.id.tv_aihao);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "书法".equals(hobby.getText().toString());
            }
        }));
    }

    @Test
    public void anIndustryIsPickedFromTheServersList() throws Exception {
        StandIn.answer(data.getRoot(), "clanfriends/industry_cat", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[\"农业\",\"教育\"]}");
        EditPersonInfoActivity profile = loaded();
        profile.findViewById(R.id.ll_hangye).performClick();
        View list = shadowOf(app).getLatestPopupWindow().getContentView();
        final RecyclerView industries = (RecyclerView) list.findViewById(R.id.rv_hangye);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return industries.getAdapter() != null && industries.getAdapter().getItemCount() == 2;
            }
        }));
        // The test creates and binds a holder for position 1 itself instead of using laid-out
        // rows, then clicks its text to pick the second industry.
        RecyclerView.ViewHolder second = industries.getAdapter().createViewHolder(industries, industries.getAdapter().getItemViewType(1));
        industries.getAdapter().bindViewHolder(second, 1);
        TextView education = (TextView) second.itemView.findViewById(R.id.tv_text);
        assertEquals("教育", education.getText().toString());
        education.performClick();
        assertEquals("教育", waitForEdit().fields.get("industry"));
        final TextView shown = (TextView) profile.findViewById(R.id.tv_hangye);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "教育".equals(shown.getText().toString());
            }
        }));
    }

    private EditPersonInfoActivity loaded() throws Exception {
        EditPersonInfoActivity profile = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王一".equals(name.getText().toString());
            }
        }));
        return profile;
    }

    private StandInServer.Received waitForEdit() throws Exception {
        // Waits until an editmy request exists, since it is sent asynchronously after the click.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit() != null;
            }
        }));
        return edit();
    }

    private StandInServer.Received edit() {
        // Returns the first editmy request in arrival order, or null when none has arrived yet.
        for (StandInServer.Received r : server.requests()) {
            if ("/api/user/editmy".equals(r.path)) {
                return r;
            }
        }
        return null;
    }
}

/*
 * Tests the family-tree screens. MakeOrEditFamilyActivity creates or edits a tree.
 * FamilyIntroActivity shows a tree and its details. FamilySituationActivity and PeopleAddActivity
 * add a generation and its people. AlgebraDetailsActivity and AlgebraShowActivity browse
 * generations and people, DownloadFamilyActivity requests a copy, and FamilyListActivity filters
 * the list of trees. Each test registers replies, builds the next screen from the intent the
 * previous one started, waits with StandIn.idleUntil, and then checks the requests by index or by
 * path. The row helper lays out the window so real list children exist, and tearDown resets
 * MakeOrEditFamilyActivity.isMakeOrEdit.
 */
package com.nortatra.familytree.activity.familyadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.FamilyListActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Clicks run at once under Robolectric. Anything that waits on a server reply is polled with
 * StandIn.idleUntil or waitForStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GenealogyJobsTest {

    /**
     * The root holds the replies registered by StandIn.answer, so each test starts with none.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // Every genealogy request reads this uid, which the add and applydown checks expect as
        // "7".
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        // set for the whole app by a saved tree
        MakeOrEditFamilyActivity.isMakeOrEdit = false;
        // The server is stopped last, after the static flag is reset.
        server.shutdown();
    }

    @Test
    public void aNewFamilyTreeIsCreatedAndItsOverviewOpens() throws Exception {
        // The gid of 21 in this reply is what the overview intent must carry after saving.
        StandIn.answer(data.getRoot(), "genealogy/add", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"gid\":\"21\"}}");
        // Type "add" opens an empty form that posts to genealogy/add.
        MakeOrEditFamilyActivity make = Robolectric.buildActivity(MakeOrEditFamilyActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        // With every field empty, the title is the first thing checked.
        make.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        // label reads the caption beside a field, which checks that the hall-name and number
        // fields carry their own captions.
        assertEquals("堂号", label(make, R.id.et_family_number));
        assertEquals("索取号", label(make, R.id.et_number));
        type(make, R.id.et_title, "太原王氏族谱");
        type(make, R.id.et_author, "王一");
        type(make, R.id.et_family_number, "三槐堂");
        type(make, R.id.et_family_top, "王子晋");
        type(make, R.id.et_number, "A21");
        // All text fields are filled but no region has been chosen yet, so the region check fails
        // next.
        make.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        // The address row opens a picker popup. Its confirm button is found by its text, and
        // accepting the default choice fills tv_address with a place that starts with 北京
        // (Beijing).
        make.findViewById(R.id.ll_address).performClick();
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), "确定").performClick();
        String place = ((TextView) make.findViewById(R.id.tv_address)).getText().toString();
        assertTrue(place, place.startsWith("北京"));
        make.findViewById(R.id.tv_submit).performClick();
        // The overview opens only after the add reply arrives, so the test waits for it.
        Intent next = waitForStart(make);
        assertEquals(FamilySituationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("gid"));
        // Request 0 is the add call. The hall name goes out as "name" and the founder as
        // "ancestor", and province, city and area joined together equal the place shown on screen.
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/genealogy/add", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("太原王氏族谱", sent.fields.get("title"));
        assertEquals("三槐堂", sent.fields.get("name"));
        assertEquals("王子晋", sent.fields.get("ancestor"));
        assertEquals("A21", sent.fields.get("number"));
        assertEquals(place, sent.fields.get("province") + sent.fields.get("city") + sent.fields.get("area"));
    }

    @Test
    public void myFamilyTreeIsShownAndItsEditIsSaved() throws Exception {
        // Tree 12's details, with its place split into province, city and area, which the screen
        // joins back together.
        StandIn.answer(data.getRoot(), "genealogy/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"12\","
                + "\"title\":\"太原王氏族谱\",\"author\":\"王一\",\"name\":\"王\",\"ancestor\":\"王子晋\",\"province\":\"山西\","
                + "\"city\":\"太原\",\"area\":\"晋源\",\"rules\":\"孝悌\",\"precepts\":\"忠信\",\"number\":\"A12\",\"content\":\"\"}}");
        StandIn.answer(data.getRoot(), "genealogy/editmygene", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        // Type "3" with a gid shows one's own tree. Its tv_right opens the editor.
        FamilyIntroActivity intro = Robolectric.buildActivity(FamilyIntroActivity.class,
                new Intent().putExtra("type", "3").putExtra("gid", "12")).setup().get();
        final TextView number = (TextView) intro.findViewById(R.id.tv_number);
        // The test waits until the detail reply has filled tv_number, and then checks that request
        // 0 asked for gid 12.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "A12".equals(number.getText().toString());
            }
        }));
        assertEquals("12", server.requests().get(0).fields.get("gid"));
        ListView rows = (ListView) intro.findViewById(R.id.lv_list);
        // The detail list has five rows. Row 2 is captioned as the hall name, and row 4 as the
        // place of origin with the joined place.
        assertEquals(5, rows.getAdapter().getCount());
        View place = rows.getAdapter().getView(4, null, rows);
        assertEquals("祖籍地", ((TextView) place.findViewById(R.id.tv_name)).getText().toString());
        View hall = rows.getAdapter().getView(2, null, rows);
        assertEquals("堂号", ((TextView) hall.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("山西太原晋源", ((TextView) place.findViewById(R.id.tv_answer)).getText().toString());

        // The edit intent has type "edit" and opens the form filled from the loaded details,
        // including the joined address.
        intro.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals("edit", next.getStringExtra("type"));
        MakeOrEditFamilyActivity edit = Robolectric.buildActivity(MakeOrEditFamilyActivity.class, next).setup().get();
        assertEquals("太原王氏族谱", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        assertEquals("山西太原晋源", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
        type(edit, R.id.et_title, "太原王氏宗谱");
        edit.findViewById(R.id.tv_submit).performClick();
        // Saving an edit also moves on to the overview, with the same gid 12.
        Intent overview = waitForStart(edit);
        assertEquals(FamilySituationActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("12", overview.getStringExtra("gid"));
        // Request 1 is the edit. It sends the tree's id, the changed title and the unchanged
        // province.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/genealogy/editmygene", sent.path);
        assertEquals("12", sent.fields.get("id"));
        assertEquals("太原王氏宗谱", sent.fields.get("title"));
        assertEquals("山西", sent.fields.get("province"));
    }

    @Test
    public void aGenerationWithItsPeopleIsAddedFromTheTreesOverview() throws Exception {
        // Even with an empty gn list, the overview shows one row, labelled as an unknown
        // generation number.
        StandIn.answer(data.getRoot(), "genealogy/detailrelation", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"gn\":[]}}");
        StandIn.answer(data.getRoot(), "genealogy/addall", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        FamilySituationActivity overview = Robolectric.buildActivity(FamilySituationActivity.class,
                new Intent().putExtra("gid", "21")).setup().get();
        final ListView generations = (ListView) overview.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return generations.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("21", server.requests().get(0).fields.get("gid"));
        // row returns the list's real child view, so taps on its buttons reach the listeners the
        // adapter set on it.
        View unknown = row(overview, generations, 0);
        assertEquals("代数•未知", ((TextView) unknown.findViewById(R.id.tv_count)).getText().toString());
        // The row's edit button opens PeopleAddActivity for the same tree.
        unknown.findViewById(R.id.tv_edit).performClick();
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(PeopleAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("gid"));

        final PeopleAddActivity add = Robolectric.buildActivity(PeopleAddActivity.class, next).setup().get();
        type(add, R.id.et_aid, "3");
        type(add, R.id.et_seniority, "德");
        ListView people = (ListView) add.findViewById(R.id.lv_list);
        // The first person row comes from the laid-out list, so text typed into it is what the
        // save reads.
        View person = row(add, people, 0);
        ((EditText) person.findViewById(R.id.et_name)).setText("王\"德一");
        // A person without a sex is refused with a toast before anything is sent.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入性别", ShadowToast.getTextOfLatestToast());
        // The sex popup needs both a choice and its sure button. tv_male sends sex code 1, and
        // tv_female sends 2 in the later test.
        person.findViewById(R.id.ll_sex).performClick();
        View sex = shadowOf(app).getLatestPopupWindow().getContentView();
        sex.findViewById(R.id.tv_male).performClick();
        sex.findViewById(R.id.tv_sure).performClick();
        // With every field set, saving sends addall and finishes the screen once the reply
        // arrives.
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }));
        // Request 0 was the overview's detailrelation load, so the save is request 1. "character"
        // maps each person's row index to a comma-joined name, sex code, introduction and a fourth
        // part, and any unset part appears as null.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/genealogy/addall", sent.path);
        assertEquals("21", sent.fields.get("gid"));
        assertEquals("3", sent.fields.get("aid"));
        assertEquals("德", sent.fields.get("seniority"));
        // a quote typed in the name still gives JSON
        assertEquals("王\"德一,1,null,null", JSON.parseObject(sent.fields.get("character")).getString("0"));
        // the overview hears of it and loads again
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() == 3;
            }
        }));
        // The reload after a save goes to the same detailrelation path as the first load.
        assertEquals("/api/genealogy/detailrelation", server.requests().get(2).path);
    }

    @Test
    public void aFamilyTreesGenerationsAndTheirPeopleAreBrowsed() throws Exception {
        StandIn.answer(data.getRoot(), "genealogy/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"3\","
                + "\"title\":\"太原王氏族谱\",\"number\":\"A3\"}}");
        // One generation with id 40 and a nums value of 2. The detail screen shows the count, and
        // the click passes the id on as "grid".
        StandIn.answer(data.getRoot(), "genealogy/detailrelation", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"title\":\"太原王氏族谱\",\"gn\":[{\"id\":\"40\",\"gid\":\"3\",\"aid\":\"一世\",\"seniority\":\"德\","
                + "\"nums\":\"2\",\"name\":\"王德一\"}]}}");
        // The people reply for a generation: its seniority, totals split by sex, and two people,
        // one with sex 1 and one with sex 2.
        StandIn.answer(data.getRoot(), "genealogy/detailsomebody", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"gr\":{\"seniority\":\"德\"},\"total\":\"2\",\"male\":\"1\",\"female\":\"1\",\"gn\":["
                + "{\"name\":\"王德一\",\"sex\":1,\"content\":\"长子\"},{\"name\":\"王德二\",\"sex\":2,\"content\":\"次女\"}]}}");
        // Type "1" shows a tree the user is browsing. Its generations row opens
        // AlgebraDetailsActivity.
        FamilyIntroActivity intro = Robolectric.buildActivity(FamilyIntroActivity.class,
                new Intent().putExtra("type", "1").putExtra("gid", "3")).setup().get();
        intro.findViewById(R.id.ll_algebra).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(AlgebraDetailsActivity.class.getName(), next.getComponent().getClassName());

        AlgebraDetailsActivity details = Robolectric.buildActivity(AlgebraDetailsActivity.class, next).setup().get();
        final ListView generations = (ListView) details.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return generations.getAdapter().getCount() == 1;
            }
        }));
        // The title shown on the generations screen comes from the detailrelation reply.
        assertEquals("太原王氏族谱", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        View first = generations.getAdapter().getView(0, null, generations);
        assertEquals("2人", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        // Opening a generation passes the tree's gid 3 and the generation's id 40 as grid.
        generations.performItemClick(first, 0, 0);
        Intent show = shadowOf(details).getNextStartedActivity();
        assertEquals("3", show.getStringExtra("gid"));
        assertEquals("40", show.getStringExtra("grid"));

        AlgebraShowActivity people = Robolectric.buildActivity(AlgebraShowActivity.class, show).setup().get();
        final ListView rows = (ListView) people.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 2;
            }
        }));
        StandInServer.Received asked = server.last("/api/genealogy/detailsomebody");
        assertEquals("40", asked.fields.get("grid"));
        // The header shows the generation's seniority and the female total, 1.
        assertEquals("德", ((TextView) people.findViewById(R.id.tv_algebra_text)).getText().toString());
        assertEquals("1", ((TextView) people.findViewById(R.id.tv_female_count)).getText().toString());
        View second = rows.getAdapter().getView(1, null, rows);
        // Sex code 2 is shown as 女 (female).
        assertEquals("女", ((TextView) second.findViewById(R.id.tv_sex)).getText().toString());
        // A person's intro row opens FamilySimpleIntroActivity with that person's content text.
        second.findViewById(R.id.ll_intro).performClick();
        Intent simple = shadowOf(people).getNextStartedActivity();
        assertEquals(FamilySimpleIntroActivity.class.getName(), simple.getComponent().getClassName());
        assertEquals("次女", simple.getStringExtra("content"));
    }

    @Test
    public void aCopyOfAFamilyTreeIsRequestedFromItsIntroduction() throws Exception {
        StandIn.answer(data.getRoot(), "genealogy/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"3\"}}");
        FamilyIntroActivity intro = Robolectric.buildActivity(FamilyIntroActivity.class,
                new Intent().putExtra("type", "1").putExtra("gid", "3")).setup().get();
        // For a browsed tree, tv_submit offers to download it.
        assertEquals("下载族谱", ((TextView) intro.findViewById(R.id.tv_submit)).getText().toString());
        intro.findViewById(R.id.tv_submit).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(DownloadFamilyActivity.class.getName(), next.getComponent().getClassName());

        // applydown is registered only now, because the intro screen never sends it.
        StandIn.answer(data.getRoot(), "genealogy/applydown", "{\"code\":\"2000\",\"msg\":\"提交成功\"}");
        final DownloadFamilyActivity download = Robolectric.buildActivity(DownloadFamilyActivity.class, next).setup().get();
        type(download, R.id.et_name, "王一");
        // Contact details are checked after the name, so a name alone gets the contact toast.
        download.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        type(download, R.id.et_connect, "13800138000");
        type(download, R.id.et_address, "太原市");
        download.findViewById(R.id.tv_submit).performClick();
        // Once applydown succeeds, the screen shows the reply's msg and returns to MainActivity.
        Intent home = waitForStart(download);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The request carries the tree's gid, the stored uid and the three typed fields under
        // their server names.
        StandInServer.Received sent = server.last("/api/genealogy/applydown");
        assertEquals("3", sent.fields.get("gid"));
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("王一", sent.fields.get("contacts"));
        assertEquals("13800138000", sent.fields.get("tel"));
        assertEquals("太原市", sent.fields.get("address"));
        assertEquals("1", sent.fields.get("type"));
    }

    @Test
    public void aPersonsIntroductionIsWrittenAndSentWithTheGeneration() throws Exception {
        // The people screen is built directly, so no detailrelation call comes first, and the save
        // is request 0.
        StandIn.answer(data.getRoot(), "genealogy/addall", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final PeopleAddActivity add = Robolectric.buildActivity(PeopleAddActivity.class,
                new Intent().putExtra("gid", "21")).setup().get();
        type(add, R.id.et_aid, "4");
        type(add, R.id.et_seniority, "仁");
        ListView people = (ListView) add.findViewById(R.id.lv_list);
        View person = row(add, people, 0);
        ((EditText) person.findViewById(R.id.et_name)).setText("王仁一");
        // The intro row opens the editor for a result and marks it as editable with isEdit.
        person.findViewById(R.id.ll_intro).performClick();
        ShadowActivity.IntentForResult forIntro = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(FamilySimpleIntroActivity.class.getName(), forIntro.intent.getComponent().getClassName());
        assertTrue(forIntro.intent.getBooleanExtra("isEdit", false));

        FamilySimpleIntroActivity intro = Robolectric.buildActivity(FamilySimpleIntroActivity.class, forIntro.intent).setup().get();
        // The typed space does not survive: the introduction returned to the person row is 长子孝顺.
        type(intro, R.id.et_intro, "长子 孝顺");
        intro.findViewById(R.id.tv_submit).performClick();
        assertTrue(intro.isFinishing());
        // receiveResult delivers the editor's result code and data to PeopleAddActivity, just as
        // the system would after the editor finishes.
        shadowOf(add).receiveResult(forIntro.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        // The row is fetched again after the result, so the check reads the child view as it is
        // now.
        person = row(add, people, 0);
        assertEquals("长子孝顺", ((TextView) person.findViewById(R.id.tv_intro)).getText().toString());

        person.findViewById(R.id.ll_sex).performClick();
        View sex = shadowOf(app).getLatestPopupWindow().getContentView();
        sex.findViewById(R.id.tv_female).performClick();
        sex.findViewById(R.id.tv_sure).performClick();
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }));
        // The exact JSON: one person at index "0", with the name, sex code 2, the introduction,
        // and null for the fourth part.
        assertEquals("{\"0\":\"王仁一,2,长子孝顺,null\"}", server.requests().get(0).fields.get("character"));
    }

    @Test
    public void theFamilyTreeListIsFilteredBySurnameAndOpensATree() throws Exception {
        // A single tree, with totalPages 1 so there is no further page.
        StandIn.answer(data.getRoot(), "genealogy/lst", "{\"code\":\"2000\",\"msg\":\"ok\",\"totalPages\":1,\"data\":["
                + "{\"id\":\"3\",\"title\":\"太原王氏族谱\",\"author\":\"王一\",\"post_hits\":\"35\",\"number\":\"A3\","
                + "\"province\":\"山西\",\"city\":\"太原\",\"area\":\"晋源\"}]}");
        FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class).setup().get();
        final ListView trees = (ListView) list.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return trees.getAdapter().getCount() == 1;
            }
        }));
        // The first load sends an empty surname, which means no filter.
        assertEquals("", server.requests().get(0).fields.get("surname"));
        View first = trees.getAdapter().getView(0, null, trees);
        // The list row puts fixed labels before the hit count and before the joined province, city
        // and area.
        assertEquals("浏览：35次", ((TextView) first.findViewById(R.id.tv_pointtimes)).getText().toString());
        assertEquals("祖籍地：山西太原晋源", ((TextView) first.findViewById(R.id.tv_address)).getText().toString());

        // The filter popup holds the surname field. Applying it reloads page 1 with that surname.
        list.findViewById(R.id.iv_right).performClick();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.et_family)).setText("王");
        filter.findViewById(R.id.tv_filter).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() == 2;
            }
        }));
        assertEquals("王", server.requests().get(1).fields.get("surname"));
        assertEquals("1", server.requests().get(1).fields.get("p"));

        // The row view made earlier by getView still works as the clicked item. It opens the intro
        // with gid 3 and type "1".
        trees.performItemClick(first, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FamilyIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("gid"));
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void anUnchangedTreeGoesOnToItsOverviewWithoutSaving() throws Exception {
        StandIn.answer(data.getRoot(), "genealogy/detail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"id\":\"12\","
                + "\"title\":\"太原王氏族谱\",\"author\":\"王一\",\"name\":\"王\",\"ancestor\":\"王子晋\",\"province\":\"山西\","
                + "\"city\":\"太原\",\"area\":\"晋源\",\"rules\":\"孝悌\",\"precepts\":\"忠信\",\"number\":\"A12\"}}");
        FamilyIntroActivity intro = Robolectric.buildActivity(FamilyIntroActivity.class,
                new Intent().putExtra("type", "3").putExtra("gid", "12")).setup().get();
        final TextView number = (TextView) intro.findViewById(R.id.tv_number);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "A12".equals(number.getText().toString());
            }
        }));
        // The editor opened from the intro is filled with the loaded values, and none of them are
        // changed before submitting.
        intro.findViewById(R.id.tv_right).performClick();
        MakeOrEditFamilyActivity edit = Robolectric.buildActivity(MakeOrEditFamilyActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // The request count before submit, so the test can see that submitting an unchanged tree
        // sends nothing.
        int sent = server.requests().size();
        edit.findViewById(R.id.tv_submit).performClick();
        // The overview is started at once, without waiting for a reply.
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(FamilySituationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("gid"));
        // Running the pending main-looper tasks first ensures that any request posted by the
        // submit would already be counted.
        ShadowLooper.idleMainLooper();
        assertEquals(sent, server.requests().size());
    }

    /** The last request the stand-in got for the path. */

    /** The row view of a list, laid out as the screen shows it. */
    private static View row(Activity activity, ListView list, int position) {
        // Lays the window out at 480 by 800 so the ListView creates child views for its visible
        // rows. getChildAt is indexed from the first visible position, so position 0 maps to child
        // 0 here.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String label(Activity activity, int id) {
        // A field's caption is the first child of the field's parent layout.
        return ((TextView) ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

    /**
     * Puts text into an EditText on the given screen.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A depth-first search in child order, returning the first TextView whose text equals the
     * given string, or null if there is none. Buttons are found because Button extends TextView.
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

    /**
     * peekNextStartedActivity only looks, so the wait does not use up the intent.
     * getNextStartedActivity then takes it, so a later call sees the next start.
     */
    private static Intent waitForStart(final Activity activity) throws Exception {
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }
}

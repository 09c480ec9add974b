/*
 * Covers the family relation screens under Robolectric: the relations tree and its sharing,
 * finding a relative by search and applying to join, editing and deleting a virtual relative, the
 * inheritance list, and changing or deleting a relation. Each test primes a StandInServer with
 * JSON answers per API path, builds the screens with intents as the app would pass them, and
 * clicks through views, popups and confirm dialogs. It then checks the recorded request fields by
 * arrival index or with server.last. Results between screens are handed back by hand with
 * receiveResult, and waitForRequests polls until the server has seen at least a given number of
 * requests.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import refreshframe.PullToRefreshLayout;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * The application, whose shadow tracks the popups the screens show.
     */
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(data.getRoot());
        // Stores user id 7 as the logged-in user; the requests checked below send it as uid.
        SPUtil.putString(app, "uid", "7");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myRelationsTreeShowsTheFamilyOpensARelativeAndIsShared() throws Exception {
        // The share link is fetched apart from the tree, so the share click below is retried until
        // the link has arrived.
        StandIn.answer(data.getRoot(), "note/sharelinks", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"url\":\"http://example.com/s/7\"}}");
        // Three members: the user, one parent with a real uid, and one compeer with uid 0 and type
        // 1, so the tree gets three nodes.
        StandIn.answer(data.getRoot(), "relations/showtree", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"myinfo\":{\"uid\":\"7\",\"user_login\":\"王一\",\"avatar\":\"\"},"
                + "\"parent\":[{\"id\":\"30\",\"uid\":\"5\",\"name\":\"王父\",\"identity\":\"父亲\",\"type\":\"0\"}],"
                + "\"compeer\":[{\"id\":\"31\",\"uid\":\"0\",\"name\":\"王兄\",\"identity\":\"哥哥\",\"type\":\"1\"}]}}");
        FamilyRelationActivity relations = Robolectric.buildActivity(FamilyRelationActivity.class,
                new Intent().putExtra("uid", "7")).setup().get();
        final ViewGroup tree = (ViewGroup) relations.findViewById(R.id.ht_hometree);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Nodes are added as self, parent, compeer, which the index checks below rely on.
                return tree.getChildCount() == 3;
            }
        }));
        assertEquals("7", server.last("/api/relations/showtree").fields.get("uid"));
        assertEquals("自己", ((TextView) tree.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("王父", ((TextView) tree.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // The user's own node opens nothing and only shows a toast.
        tree.getChildAt(0).performClick();
        assertEquals("请查看他人的空间", ShadowToast.getTextOfLatestToast());
        // A parent with a real uid opens DataDetailsActivity keyed by that uid, passing the viewer
        // as mUid.
        tree.getChildAt(1).performClick();
        Intent person = shadowOf(relations).getNextStartedActivity();
        assertEquals(DataDetailsActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("5", person.getStringExtra("info"));
        assertEquals("7", person.getStringExtra("mUid"));
        // The type 1 compeer opens the virtual relative editor by its record id 31, not by a uid.
        tree.getChildAt(2).performClick();
        Intent virtual = shadowOf(relations).getNextStartedActivity();
        assertEquals(XuNiRelationActivity.class.getName(), virtual.getComponent().getClassName());
        assertEquals("31", virtual.getStringExtra("id"));

        // 分享 carries the link the stand-in answers
        relations.findViewById(R.id.iv_right).performClick();
        // tv_fen in the popup is the share entry.
        final View share = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_fen);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The click sits inside the poll because the link may not be loaded on the first
                // try; OnekeyShare.lastShare holds the parameters of the latest share.
                share.performClick();
                return "http://example.com/s/7".equals(OnekeyShare.lastShare.get("url"));
            }
        }));
    }

    @Test
    public void aRelativeFoundBySearchIsAskedToJoinTheFamily() throws Exception {
        // The search answer names the found user's uid, which becomes the info extra of the
        // details screen.
        StandIn.answer(data.getRoot(), "relations/searchbuddy",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"other_uid\":\"88\"}}");
        // relation is empty and other_gid 0, so the user is not related yet and the button offers
        // to apply.
        StandIn.answer(data.getRoot(), "relations/persondetail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"relation\":\"\",\"other_gid\":\"0\",\"info\":{\"user_login\":\"王二\",\"sex\":\"1\",\"number\":\"88\","
                + "\"power\":\"0\",\"province\":\"山西\",\"city\":\"太原\",\"mobile\":\"13900139000\"}}}");
        StandIn.answer(data.getRoot(), "relations/add", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final AddRelationActivity add = Robolectric.buildActivity(AddRelationActivity.class).setup().get();
        EditText search = (EditText) add.findViewById(R.id.et_search);
        search.setText("13900139000");
        search.requestFocus();
        // Robolectric's activity reports its focus only when told
        shadowOf(add).setCurrentFocus(search);
        // The search IME action sends searchbuddy with the typed number as telornum.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek waits without taking the intent; getNextStartedActivity then takes it.
                return shadowOf(add).peekNextStartedActivity() != null;
            }
        }));
        assertEquals("13900139000", server.requests().get(0).fields.get("telornum"));
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals("88", next.getStringExtra("info"));

        DataDetailsActivity details = Robolectric.buildActivity(DataDetailsActivity.class, next).setup().get();
        final TextView name = (TextView) details.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王二".equals(name.getText().toString());
            }
        }));
        // persondetail is request 1, after the search, and is keyed by other_uid.
        assertEquals("88", server.requests().get(1).fields.get("other_uid"));
        assertEquals("申 请", ((TextView) details.findViewById(R.id.btn_cancel)).getText().toString());
        // Applying before a relation is set is refused with a toast.
        details.findViewById(R.id.btn_cancel).performClick();
        assertEquals("请设置好友关系", ShadowToast.getTextOfLatestToast());

        // ll_setrelation opens a generation popup; tv_father then tv_sure picks the generation
        // sent as gid 1.
        details.findViewById(R.id.ll_setrelation).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_father).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        details.findViewById(R.id.ll_remark).performClick();
        ShadowActivity.IntentForResult remark = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(RemarkActivity.class.getName(), remark.intent.getComponent().getClassName());
        // Result code 100 with a remark extra sets the remark, which is sent as identity.
        shadowOf(details).receiveResult(remark.intent, 100, new Intent().putExtra("remark", "二叔"));
        details.findViewById(R.id.btn_cancel).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "提交好友申请成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
        // The application is request 2, after the search and the detail load.
        StandInServer.Received sent = server.requests().get(2);
        assertEquals("/api/relations/add", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("88", sent.fields.get("other_uid"));
        assertEquals("二叔", sent.fields.get("identity"));
        assertEquals("1", sent.fields.get("gid"));
    }

    @Test
    public void aVirtualRelativeIsChangedAndThenDeletedByItsOwner() throws Exception {
        // memorialday is a zero date: the screen shows the choose prompt and the edit request
        // leaves the field out.
        StandIn.answer(data.getRoot(), "virtualrelation/info", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"username\":\"王兄\",\"identity\":\"哥哥\",\"avatar\":\"\",\"birthday\":\"1960-01-02\","
                + "\"memorialday\":\"0000-00-00 00:00:00\",\"gid\":\"0\"}}");
        StandIn.answer(data.getRoot(), "virtualrelation/edit", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        StandIn.answer(data.getRoot(), "virtualrelation/del", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        Intent open = new Intent().putExtra("mUid", "7").putExtra("id", "31");
        final XuNiRelationActivity edit = Robolectric.buildActivity(XuNiRelationActivity.class, open).setup().get();
        final TextView name = (TextView) edit.findViewById(R.id.tv_mingcheng);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王兄".equals(name.getText().toString());
            }
        }));
        // The info request is keyed by the id extra 31.
        assertEquals("31", server.requests().get(0).fields.get("id"));
        assertEquals("请选择纪念日", ((TextView) edit.findViewById(R.id.tv_souvenir_num)).getText().toString());

        // rl_mingcheng opens SetNameActivity for a result, passing the current name.
        edit.findViewById(R.id.rl_mingcheng).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("王兄", rename.intent.getStringExtra("name"));
        SetNameActivity setName = Robolectric.buildActivity(SetNameActivity.class, rename.intent).setup().get();
        ((EditText) setName.findViewById(R.id.et_data)).setText("王大兄");
        // tv_right finishes SetNameActivity at once with the new name as its result; the rename
        // alone sends no request.
        setName.findViewById(R.id.tv_right).performClick();
        assertTrue(setName.isFinishing());
        // The result is handed back by hand and the name view updates without a request.
        shadowOf(edit).receiveResult(rename.intent, shadowOf(setName).getResultCode(), shadowOf(setName).getResultIntent());
        assertEquals("王大兄", name.getText().toString());

        // tv_ye then tv_sure picks the generation sent as gid 2.
        edit.findViewById(R.id.ll_setrelation).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ye).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        // tv_ok sends every changed and loaded field in one edit call and finishes after the
        // answer.
        edit.findViewById(R.id.tv_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/virtualrelation/edit", sent.path);
        assertEquals("31", sent.fields.get("id"));
        assertEquals("2", sent.fields.get("gid"));
        assertEquals("王大兄", sent.fields.get("username"));
        assertEquals("哥哥", sent.fields.get("identity"));
        assertEquals("1960-01-02", sent.fields.get("birthday"));
        assertTrue(!sent.fields.containsKey("memorialday"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A second screen from the same intent does the delete, since the first has finished.
        final XuNiRelationActivity again = Robolectric.buildActivity(XuNiRelationActivity.class, open).setup().get();
        // tv_right asks to confirm; the dialog's sure button sends the delete.
        again.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        }));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // server.last is used because the second screen's info load comes before the delete.
        StandInServer.Received deleted = server.last("/api/virtualrelation/del");
        assertEquals("31", deleted.fields.get("id"));
    }

    @Test
    public void anHeirIsAddedToTheInheritanceListAndRemovedAgain() throws Exception {
        // The list is answered empty at first; the add and delete answers are ready for later
        // clicks.
        StandIn.answer(data.getRoot(), "relations/inherit", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":[]}");
        StandIn.answer(data.getRoot(), "relations/add_inherit", "{\"code\":\"2000\",\"msg\":\"添加成功\"}");
        StandIn.answer(data.getRoot(), "relations/delete_inherit", "{\"code\":\"2000\",\"msg\":\"删除成功\"}");
        ActivityController<ChuanChengActivity> controller = Robolectric.buildActivity(ChuanChengActivity.class).setup();
        ChuanChengActivity heirs = controller.get();
        // Waiting for the first list load makes the add request index 1.
        waitForRequests(1);
        heirs.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(heirs).getNextStartedActivity();
        final AddChuanChengActivity add = Robolectric.buildActivity(AddChuanChengActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.et_data)).setText("10086");
        // tv_right sends add_inherit with the typed number and finishes once answered.
        add.findViewById(R.id.tv_right).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/relations/add_inherit", sent.path);
        assertEquals("10086", sent.fields.get("number"));
        assertEquals("7", sent.fields.get("uid"));

        // back on the list, it loads again and shows the heir
        StandIn.answer(data.getRoot(), "relations/inherit", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"61\",\"username\":\"王三\",\"avatar\":\"\"}]}");
        // Pausing and resuming reloads the list, now answered with one heir, as request 2.
        controller.pause().resume();
        final ListView list = (ListView) heirs.findViewById(R.id.lv_list);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Delete on the row asks to confirm; after sure the requests run list, add, list, delete,
        // so four recorded requests mean the delete went out at index 3.
        row.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        waitForRequests(4);
        assertEquals("/api/relations/delete_inherit", server.requests().get(3).path);
        assertEquals("61", server.requests().get(3).fields.get("id"));

        // pulling up at the bottom asks for the next page
        waitForRequests(5);
        // Request 4 is the list reloaded at page 1 after the delete; onLoadMore then asks for page
        // 2 as request 5.
        heirs.onLoadMore((PullToRefreshLayout) heirs.findViewById(R.id.refresh_layout));
        waitForRequests(6);
        assertEquals("1", server.requests().get(4).fields.get("p"));
        assertEquals("2", server.requests().get(5).fields.get("p"));
    }

    @Test
    public void aRelativesGenerationIsChangedAndTheRelationThenDeleted() throws Exception {
        // An existing relation with sex 2; the heading is expected in its female form and the
        // delete button visible.
        StandIn.answer(data.getRoot(), "relations/persondetail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"relation\":\"同辈\",\"other_gid\":\"0\",\"info\":{\"user_login\":\"王二\",\"sex\":\"2\","
                + "\"number\":\"88\",\"power\":\"1\",\"identity\":\"妹妹\",\"province\":\"山西\",\"city\":\"太原\"}}}");
        StandIn.answer(data.getRoot(), "user/friendship", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        StandIn.answer(data.getRoot(), "relations/del_relation", "{\"code\":\"2000\",\"msg\":\"已删除\"}");
        final DataDetailsActivity details = Robolectric.buildActivity(DataDetailsActivity.class,
                new Intent().putExtra("info", "88").putExtra("mUid", "7").putExtra("name", "王二")).setup().get();
        final TextView relation = (TextView) details.findViewById(R.id.tv_relation);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "同辈".equals(relation.getText().toString());
            }
        }));
        assertEquals("她的关系", ((TextView) details.findViewById(R.id.tv_family)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_right).getVisibility());

        // Uploading the generation already set is refused with a toast and nothing is sent.
        details.findViewById(R.id.ll_setrelation).performClick();
        View generations = shadowOf(app).getLatestPopupWindow().getContentView();
        generations.findViewById(R.id.tv_upload).performClick();
        assertEquals("关系没有改变", ShadowToast.getTextOfLatestToast());
        // The same popup view is reused; tv_son then upload sends gid -1 and the label changes
        // once answered.
        details.findViewById(R.id.ll_setrelation).performClick();
        generations.findViewById(R.id.tv_son).performClick();
        generations.findViewById(R.id.tv_upload).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "子辈".equals(relation.getText().toString());
            }
        }));
        // Request 1 is the generation change, after the detail load.
        StandInServer.Received changed = server.requests().get(1);
        assertEquals("88", changed.fields.get("other_uid"));
        assertEquals("-1", changed.fields.get("gid"));

        // tv_right deletes after confirmation; del_relation carries both uids and the screen
        // finishes.
        details.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cstwarn_tv_sure).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return details.isFinishing();
            }
        }));
        StandInServer.Received deleted = server.requests().get(2);
        assertEquals("/api/relations/del_relation", deleted.path);
        assertEquals("7", deleted.fields.get("uid"));
        assertEquals("88", deleted.fields.get("other_uid"));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelativeWithNoRelationYetIsSetToTheGreatGrandGeneration() throws Exception {
        // No relation field at all; the details still load and a generation can be set.
        StandIn.answer(data.getRoot(), "relations/persondetail", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{"
                + "\"other_gid\":\"0\",\"info\":{\"user_login\":\"王二\",\"sex\":\"1\",\"number\":\"88\",\"power\":\"1\"}}}");
        StandIn.answer(data.getRoot(), "user/friendship", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        DataDetailsActivity details = Robolectric.buildActivity(DataDetailsActivity.class,
                new Intent().putExtra("info", "88").putExtra("mUid", "7").putExtra("name", "王二")).setup().get();
        final TextView name = (TextView) details.findViewById(R.id.tv_name);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王二".equals(name.getText().toString());
            }
        }));
        details.findViewById(R.id.ll_setrelation).performClick();
        View generations = shadowOf(app).getLatestPopupWindow().getContentView();
        // tv_zengzubei is sent as gid 3.
        generations.findViewById(R.id.tv_zengzubei).performClick();
        generations.findViewById(R.id.tv_upload).performClick();
        final TextView relation = (TextView) details.findViewById(R.id.tv_relation);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "曾祖辈".equals(relation.getText().toString());
            }
        }));
        assertEquals("3", server.requests().get(1).fields.get("gid"));
    }

    /** The last request the stand-in got for the path. */

    private void waitForRequests(final int count) throws Exception {
        // Waits for at least count requests, not exactly count, so an extra request does not make
        // it fail; tests then read requests by index.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().size() >= count;
            }
        }));
    }
}

/*
 * Builds a three-generation TreeModel (a root with two sons, the elder with one son) and shows it
 * in a TreeView with a TopTreeLayoutManager. The tests check node positions, node text, click
 * delivery and the numbers the layout manager exposes. showTree runs before each test and idles
 * the main looper so layout has finished. node() finds the NodeView whose getTreeNode() is the
 * same NodeModel, comparing by identity. Spacing is 20dp both ways, which is why the sibling gap
 * is checked against dp2px(20).
 */
package com.nortatra.familytree.util.ciTangTreeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.nortatra.familytree.util.ciTangTreeView.modal.NodeModel;
import com.nortatra.familytree.util.ciTangTreeView.modal.TreeModel;
import com.nortatra.familytree.util.ciTangTreeView.utils.DensityUtils;
import com.nortatra.familytree.vo.response.XianRenDescBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {

    private Activity activity;
    private TreeView tree_view;
    private TopTreeLayoutManager treeLayoutManager;
    private NodeModel<XianRenDescBean> root;
    private NodeModel<XianRenDescBean> elder;
    private NodeModel<XianRenDescBean> younger;
    private NodeModel<XianRenDescBean> grandson;

    @Before
    public void showTree() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tree_view = new TreeView(activity);
        activity.setContentView(tree_view);
        // as CiTangActivity builds it: the root from the one member, then each son below its father
        root = new NodeModel<>(person("1", "始祖"));
        TreeModel<XianRenDescBean> treeModel = new TreeModel<>(root);
        elder = new NodeModel<>(person("2", "长子"));
        younger = new NodeModel<>(person("3", "次子"));
        grandson = new NodeModel<>(person("4", "长孙"));
        // The elder is added under root before the younger, and the positions below show children
        // are placed left to right in that order.
        treeModel.addNode(root, elder);
        treeModel.addNode(elder, grandson);
        treeModel.addNode(root, younger);
        int verticalSpac = DensityUtils.dp2px(activity, 20);
        int horizontalSpac = DensityUtils.dp2px(activity, 20);
        int lineLength = DensityUtils.dp2px(activity, 300);
        treeLayoutManager = new TopTreeLayoutManager(verticalSpac, horizontalSpac, lineLength);
        tree_view.setTreeLayoutManager(treeLayoutManager);
        tree_view.setTreeModel(treeModel);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placesTheRootAboveItsChildrenSideBySide() {
        View top = node(root);
        View first = node(elder);
        View second = node(younger);
        View third = node(grandson);
        // Each character of the name sits on its own line of the node's text, hence the newline
        // between the two characters.
        assertEquals("始\n祖", ((NodeView) top).getText().toString());

        assertTrue(top.getBottom() < first.getTop());
        assertEquals(first.getTop(), second.getTop());
        // Adjacent siblings are separated by exactly the horizontal spacing.
        assertEquals(first.getRight() + DensityUtils.dp2px(activity, 20), second.getLeft());
        // The root is centred over the span from its first child's left edge to its last child's
        // right edge, within a pixel.
        assertEquals((first.getLeft() + second.getRight()) / 2f, centre(top), 1);
        assertTrue(first.getBottom() < third.getTop());
        // An only child sits directly below its parent's centre.
        assertEquals(centre(first), centre(third), 1);
        // CiTangActivity scrolls the root to the middle of the screen from these two numbers
        assertEquals(0, treeLayoutManager.onTreeLayoutCallBack().left);
        // The manager's left field holds the root's horizontal centre once layout has run.
        assertEquals(centre(top), treeLayoutManager.left, 1);
    }

    @Test
    public void clickAndLongClickHandOverTheNodeOfThePerson() {
        final List<Object> clicked = new ArrayList<>();
        tree_view.setTreeViewItemClick(new TreeViewItemClick() {
            @Override
            public void onItemClick(View view) {
                // The view handed to the listener is the NodeView itself, so getTreeNode yields
                // the model and getValue the bean passed to person().
                NodeModel<XianRenDescBean> treeNode = ((NodeView) view).getTreeNode();
                clicked.add(treeNode.getValue());
            }
        });
        tree_view.setTreeViewItemLongClick(new TreeViewItemLongClick() {
            @Override
            public void onLongClick(View view) {
                NodeModel<XianRenDescBean> treeNode = ((NodeView) view).getTreeNode();
                clicked.add(treeNode.getValue().id);
            }
        });
        // performClick and performLongClick call the registered listeners directly, without touch
        // events.
        node(younger).performClick();
        node(grandson).performLongClick();
        assertEquals(2, clicked.size());
        assertSame(younger.getValue(), clicked.get(0));
        // The long-click listener recorded the id, so "4" shows the grandson's node was the one
        // pressed.
        assertEquals("4", clicked.get(1));
    }

    /**
     * Throwing here makes a missing node fail with the person's name rather than with a later
     * NullPointerException.
     */
    private View node(NodeModel<XianRenDescBean> model) {
        for (int i = 0; i < tree_view.getChildCount(); i++) {
            NodeView view = (NodeView) tree_view.getChildAt(i);
            NodeModel<XianRenDescBean> node = view.getTreeNode();
            if (node == model) {
                return view;
            }
        }
        throw new AssertionError("no view for " + model.getValue().name);
    }

    private static float centre(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }

    /**
     * Only id and name are set; every other field keeps its default.
     */
    private static XianRenDescBean person(String id, String name) {
        XianRenDescBean bean = new XianRenDescBean();
        bean.id = id;
        bean.name = name;
        return bean;
    }
}

/*
 * Computes top-down positions for the NodeViews of a TreeView without moving any views.
 * onTreeLayout clears its caches and records the tallest node of each depth as the row height. It
 * then computes and caches each subtree's width as the larger of the node's own width and its
 * children's total width. It places every node centred over its slot and keeps the rectangles in a
 * map keyed by view. Views must be measured before onTreeLayout runs, and getPosition and
 * onTreeLayoutCallBack give the results of the last run.
 */
package com.nortatra.familytree.util.ciTangTreeView;

import android.graphics.Rect;
import android.view.View;

import com.nortatra.familytree.util.ciTangTreeView.modal.NodeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays a tree out top-down: the root on the first row, each generation on the next row, every
 * parent centred over its children.
 */
public class TopTreeLayoutManager {

    private int mVerticalSpace;
    private int mHorizontalSpace;
    private int mLineLength;

    /**
     * Horizontal centre of the root node in the TreeView, after the last layout.
     */
    public int left;

    /**
     * Reused between layouts, so callers of onTreeLayoutCallBack see it update in place.
     */
    private Rect mContentBox = new Rect();
    private Map<View, Rect> mPositions = new HashMap<>();
    /**
     * Memo of subtree widths, valid only during one layout, because it is cleared at the start of
     * each one.
     */
    private Map<NodeModel<?>, Integer> mSubtreeWidths = new HashMap<>();
    private List<Integer> mRowHeights = new ArrayList<>();

    /**
     * @param verticalSpace   the space between a row and the connecting lines' bar, above and below
     * @param horizontalSpace the space between neighbouring nodes of a row
     * @param lineLength      the room kept left and right of the root's centre, so that the root
     *                        can be scrolled to the middle of the screen
     */
    public TopTreeLayoutManager(int verticalSpace, int horizontalSpace, int lineLength) {
        mVerticalSpace = verticalSpace;
        mHorizontalSpace = horizontalSpace;
        mLineLength = lineLength;
    }

    /**
     * The area the tree takes in the TreeView, after the last layout.
     */
    public Rect onTreeLayoutCallBack() {
        return mContentBox;
    }

    int getVerticalSpace() {
        return mVerticalSpace;
    }

    Rect getPosition(View view) {
        // Gives null for a view that was not placed in the last layout.
        return mPositions.get(view);
    }

    /**
     * Places every NodeView of the tree view, which must be measured.
     */
    void onTreeLayout(TreeView treeView) {
        mPositions.clear();
        mSubtreeWidths.clear();
        mRowHeights.clear();
        // A missing model or root empties the box and the positions, so nothing is drawn.
        NodeModel<?> root = treeView.getTreeModel() == null ? null : treeView.getTreeModel().getRootNode();
        if (root == null) {
            mContentBox.set(0, 0, 0, 0);
            left = 0;
            return;
        }
        measureRows(treeView, root, 0);
        int treeWidth = subtreeWidth(treeView, root);
        // Side padding keeps the root's centre at least mLineLength from either edge. For example,
        // a width of 300 with lineLength 500 gives pad 350, a box 1000 wide and left = 350 + 150 =
        // 500.
        int pad = Math.max(0, mLineLength - treeWidth / 2);
        int[] rowTops = new int[mRowHeights.size()];
        int top = mVerticalSpace;
        // Each row is preceded by verticalSpace and followed by 2 * verticalSpace. For example,
        // rows of 90 and 90 with a spacing of 20 give tops of 20 and 150, a final top of 280 and a
        // box height of 260.
        for (int i = 0; i < rowTops.length; i++) {
            rowTops[i] = top;
            top += mRowHeights.get(i) + 2 * mVerticalSpace;
        }
        place(treeView, root, pad, 0, rowTops);
        mContentBox.set(0, 0, treeWidth + 2 * pad, top - mVerticalSpace);
        left = pad + treeWidth / 2;
    }

    private void measureRows(TreeView treeView, NodeModel<?> node, int depth) {
        View view = treeView.findNodeView(node);
        int height = view == null ? 0 : view.getMeasuredHeight();
        if (mRowHeights.size() <= depth) {
            mRowHeights.add(height);
        } else if (mRowHeights.get(depth) < height) {
            mRowHeights.set(depth, height);
        }
        for (NodeModel<?> child : node.getChildNodes()) {
            measureRows(treeView, child, depth + 1);
        }
    }

    private int subtreeWidth(TreeView treeView, NodeModel<?> node) {
        Integer cached = mSubtreeWidths.get(node);
        if (cached != null) {
            return cached;
        }
        View view = treeView.findNodeView(node);
        int width = view == null ? 0 : view.getMeasuredWidth();
        int childrenWidth = childrenWidth(treeView, node);
        // For example, three children 40 wide with a gap of 10 need 40 + 50 + 50 = 140, so a node
        // 40 wide gets a 140 slot.
        width = Math.max(width, childrenWidth);
        mSubtreeWidths.put(node, width);
        return width;
    }

    private int childrenWidth(TreeView treeView, NodeModel<?> node) {
        int width = 0;
        List<? extends NodeModel<?>> children = node.getChildNodes();
        for (int i = 0; i < children.size(); i++) {
            // The gap is added only before the second and later children, so n children have n - 1
            // gaps.
            width += subtreeWidth(treeView, children.get(i)) + (i > 0 ? mHorizontalSpace : 0);
        }
        return width;
    }

    /**
     * Places node centred over the slot starting at slotLeft, and its children side by side
     * below it, centred in the same slot.
     */
    private void place(TreeView treeView, NodeModel<?> node, int slotLeft, int depth, int[] rowTops) {
        int slotWidth = subtreeWidth(treeView, node);
        View view = treeView.findNodeView(node);
        if (view != null) {
            // Centres the node in its slot. For example, a 40-wide node in a 140 slot starting at
            // 0 is placed at 50.
            int nodeLeft = slotLeft + (slotWidth - view.getMeasuredWidth()) / 2;
            int nodeTop = rowTops[depth];
            mPositions.put(view, new Rect(nodeLeft, nodeTop, nodeLeft + view.getMeasuredWidth(), nodeTop + view.getMeasuredHeight()));
        }
        // Centres the row of children under the node when the node is wider than they are, and
        // otherwise starts them at the slot's left edge.
        int x = slotLeft + (slotWidth - childrenWidth(treeView, node)) / 2;
        for (NodeModel<?> child : node.getChildNodes()) {
            place(treeView, child, x, depth + 1, rowTops);
            x += subtreeWidth(treeView, child) + mHorizontalSpace;
        }
    }
}

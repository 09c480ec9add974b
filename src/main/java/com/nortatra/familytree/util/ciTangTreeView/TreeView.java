/*
 * Draws a TreeModel as a ViewGroup. setTreeModel walks the tree depth-first and builds one
 * NodeView per node, stores it in a map keyed by node, and connects each view to the click and
 * long-click listeners. Measuring lets every NodeView take its own size, then asks the
 * TopTreeLayoutManager to lay the tree out and report its bounding box, which sizes this view.
 * onLayout then places each child at the rectangle the manager gives for it. Drawing paints the
 * connector lines before the children, so the nodes cover the line ends. Without a layout manager
 * nothing is placed or connected, so setTreeLayoutManager must be called before anything shows.
 */
package com.nortatra.familytree.util.ciTangTreeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nortatra.familytree.util.ciTangTreeView.modal.NodeModel;
import com.nortatra.familytree.util.ciTangTreeView.modal.TreeModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a TreeModel: one NodeView per node, placed by the TopTreeLayoutManager, with lines from
 * each parent down to its children.
 */
public class TreeView extends ViewGroup {

    /**
     * Root of the shown tree; dispatchDraw reads it, and package code reads it through
     * getTreeModel.
     */
    private TreeModel<?> mTreeModel;
    private TopTreeLayoutManager mTreeLayoutManager;
    private TreeViewItemClick mTreeViewItemClick;
    private TreeViewItemLongClick mTreeViewItemLongClick;
    /**
     * Maps each node to the NodeView built for it. addNodeViews fills it and setTreeModel clears
     * it. NodeModel does not override equals or hashCode, so each node object is its own key.
     */
    private Map<NodeModel<?>, NodeView> mNodeViews = new HashMap<>();
    /**
     * One stroke shared by all connector lines and set up once in the constructor.
     */
    private Paint mLinePaint;

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.parseColor("#8B5A2B"));
        // Stroke width is one pixel per dp, never less than one pixel: density 0.75 gives 1 pixel
        // and density 3.0 gives 3 pixels.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setTreeLayoutManager(TopTreeLayoutManager treeLayoutManager) {
        mTreeLayoutManager = treeLayoutManager;
        // Positions come from the manager, so a new manager needs a fresh measure and layout pass.
        requestLayout();
    }

    public void setTreeModel(TreeModel<?> treeModel) {
        mTreeModel = treeModel;
        // Old views and their map entries are removed first, so nodes of an earlier model are
        // neither shown nor found by findNodeView.
        removeAllViews();
        mNodeViews.clear();
        // A null model, or a model with no root, leaves the view empty.
        if (treeModel != null && treeModel.getRootNode() != null) {
            addNodeViews(treeModel.getRootNode());
        }
        requestLayout();
        invalidate();
    }

    public void setTreeViewItemClick(TreeViewItemClick treeViewItemClick) {
        mTreeViewItemClick = treeViewItemClick;
    }

    public void setTreeViewItemLongClick(TreeViewItemLongClick treeViewItemLongClick) {
        mTreeViewItemLongClick = treeViewItemLongClick;
    }

    TreeModel<?> getTreeModel() {
        return mTreeModel;
    }

    /**
     * Returns null for a node that was not part of the model passed to the last setTreeModel.
     */
    NodeView findNodeView(NodeModel<?> node) {
        return mNodeViews.get(node);
    }

    /**
     * Adds a parent's view before its children's, so child order in the ViewGroup follows a
     * pre-order walk of the tree; recursion goes as deep as the tree.
     */
    private void addNodeViews(NodeModel<?> node) {
        NodeView nodeView = new NodeView(getContext());
        nodeView.setTreeNode(node);
        nodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the tree is built still
                // gets clicks.
                if (mTreeViewItemClick != null) {
                    mTreeViewItemClick.onItemClick(v);
                }
            }
        });
        nodeView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mTreeViewItemLongClick != null) {
                    mTreeViewItemLongClick.onLongClick(v);
                    // The long press is consumed only when a listener exists; otherwise returning
                    // false leaves it unconsumed.
                    return true;
                }
                return false;
            }
        });
        mNodeViews.put(node, nodeView);
        addView(nodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        for (NodeModel<?> child : node.getChildNodes()) {
            addNodeViews(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get no size limit, so each NodeView measures to its content before the manager
        // lays the tree out.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
        int width = 0;
        int height = 0;
        if (mTreeLayoutManager != null) {
            // The tree is laid out first and its box read afterwards, in that order.
            mTreeLayoutManager.onTreeLayout(this);
            Rect box = mTreeLayoutManager.onTreeLayoutCallBack();
            width = box.width();
            height = box.height();
        }
        // At least the space offered, and as large as the tree: a scrolling parent shows the rest.
        setMeasuredDimension(Math.max(Math.max(width, getSuggestedMinimumWidth()), offered(widthMeasureSpec)),
                Math.max(Math.max(height, getSuggestedMinimumHeight()), offered(heightMeasureSpec)));
    }

    /**
     * Only an EXACTLY spec counts as offered space; AT_MOST and UNSPECIFIED give 0. Example:
     * EXACTLY 1080 with a tree 700 wide measures 1080, while AT_MOST 1080 with the same tree
     * measures 700.
     */
    private static int offered(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(measureSpec) : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without a manager the children are not placed at all.
        if (mTreeLayoutManager == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child the manager gives no rectangle for keeps its previous bounds.
            Rect position = mTreeLayoutManager.getPosition(child);
            if (position != null) {
                child.layout(position.left, position.top, position.right, position.bottom);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn before super.dispatchDraw paints the children, so node views sit on top
        // of the line ends.
        if (mTreeModel != null && mTreeModel.getRootNode() != null && mTreeLayoutManager != null) {
            drawLines(canvas, mTreeModel.getRootNode());
        }
        super.dispatchDraw(canvas);
    }

    /**
     * From the parent's bottom centre down to a bar, along the bar, and down to each child's top
     * centre.
     */
    private void drawLines(Canvas canvas, NodeModel<?> node) {
        View parent = findNodeView(node);
        for (NodeModel<?> child : node.getChildNodes()) {
            View childView = findNodeView(child);
            // Only the child's visibility is checked. A GONE child gets no line, but the recursion
            // still draws lines from it down to its own visible children.
            if (parent != null && childView != null && childView.getVisibility() != GONE) {
                float parentX = (parent.getLeft() + parent.getRight()) / 2f;
                float childX = (childView.getLeft() + childView.getRight()) / 2f;
                // The bar sits one vertical space above the child's top, so children with the same
                // top share one bar. Example: a child top of 300 with a vertical space of 40 puts
                // the bar at y 260.
                float barY = childView.getTop() - mTreeLayoutManager.getVerticalSpace();
                canvas.drawLine(parentX, parent.getBottom(), parentX, barY, mLinePaint);
                canvas.drawLine(parentX, barY, childX, barY, mLinePaint);
                canvas.drawLine(childX, barY, childX, childView.getTop(), mLinePaint);
            }
            drawLines(canvas, child);
        }
    }
}

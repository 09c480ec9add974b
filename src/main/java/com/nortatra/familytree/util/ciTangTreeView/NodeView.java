/*
 * Shows one tree node as a tablet-like TextView with fixed colours and the name written one
 * character per line. setTreeNode stores the node and derives the text, taking the name field from
 * an XianRenDescBean value and toString from any other value. getTreeNode gives the node back cast
 * to whatever type the caller asks for.
 */
package com.nortatra.familytree.util.ciTangTreeView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nortatra.familytree.util.ciTangTreeView.modal.NodeModel;
import com.nortatra.familytree.vo.response.XianRenDescBean;

/**
 * The view of one node of the TreeView: a memorial tablet with the name written top to bottom.
 */
public class NodeView extends TextView {

    private NodeModel<?> mTreeNode;

    public NodeView(Context context) {
        this(context, null);
    }

    public NodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted with the screen density, so the tablet looks the
        // same size on every screen.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#8B1A1A"));
        // The max keeps the border at least 1 pixel wide. At density 0.4, for example, 2 * 0.4 =
        // 0.8 truncates to 0 and is raised to 1.
        background.setStroke(Math.max(1, (int) (2 * density)), Color.parseColor("#D4A017"));
        background.setCornerRadius(4 * density);
        setBackground(background);
        setTextColor(Color.parseColor("#F5D77A"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (40 * density));
        setMinHeight((int) (90 * density));
        setPadding((int) (8 * density), (int) (12 * density), (int) (8 * density), (int) (12 * density));
    }

    @SuppressWarnings("unchecked")
    public <T> NodeModel<T> getTreeNode() {
        // The cast is unchecked, so asking for the wrong T fails only later, with a
        // ClassCastException where a value is used.
        return (NodeModel<T>) mTreeNode;
    }

    public void setTreeNode(NodeModel<?> treeNode) {
        mTreeNode = treeNode;
        Object value = treeNode == null ? null : treeNode.getValue();
        // A null node or value gives empty text instead of the string "null".
        String name = value instanceof XianRenDescBean ? ((XianRenDescBean) value).name : (value == null ? null : value.toString());
        setText(vertical(name));
    }

    /**
     * Puts a line break between characters, so "ABC" becomes "A\nB\nC" with no trailing break.
     */
    private static String vertical(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(text.charAt(i));
        }
        return builder.toString();
    }
}

/*
 * Receives long clicks passed on from TreeView's node views; TreeView then consumes them.
 */
package com.nortatra.familytree.util.ciTangTreeView;

import android.view.View;

/**
 * Long click on a node of the TreeView; the view is its NodeView.
 */
public interface TreeViewItemLongClick {
    void onLongClick(View view);
}

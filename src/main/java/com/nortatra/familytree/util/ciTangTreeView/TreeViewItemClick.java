/*
 * Receives clicks that TreeView passes on from its node views.
 */
package com.nortatra.familytree.util.ciTangTreeView;

import android.view.View;

/**
 * Click on a node of the TreeView; the view is its NodeView.
 */
public interface TreeViewItemClick {
    void onItemClick(View view);
}

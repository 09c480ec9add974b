/*
 * Callback that passes a clicked view together with its PeopleModel.
 */
package com.nortatra.familytree.util.TreeView;

import android.view.View;

/**
 * Click on a person of the HomeTree.
 */
public interface TreeViewItemClick {
    void onItemClick(View view, PeopleModel model);
}

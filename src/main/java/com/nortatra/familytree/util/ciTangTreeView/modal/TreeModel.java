/*
 * Generic tree reached from one root node. Nodes join the tree by being appended to a parent's
 * child list, so the tree's shape lives in the nodes themselves.
 */
package com.nortatra.familytree.util.ciTangTreeView.modal;

import java.io.Serializable;

/**
 * A tree of NodeModels, grown from its root.
 */
public class TreeModel<T> implements Serializable {

    private NodeModel<T> rootNode;

    public TreeModel(NodeModel<T> rootNode) {
        this.rootNode = rootNode;
    }

    public NodeModel<T> getRootNode() {
        return rootNode;
    }

    /**
     * Adds node as the last child of parent.
     */
    public void addNode(NodeModel<T> parent, NodeModel<T> node) {
        // Appends without checks, so a node added twice appears twice in the parent's list.
        parent.getChildNodes().add(node);
    }
}

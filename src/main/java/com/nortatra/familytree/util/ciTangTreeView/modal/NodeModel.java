/*
 * Generic tree node holding one value and a mutable child list that starts empty and that callers
 * edit directly. It is Serializable, so the value must be serializable as well for serialization
 * to work.
 */
package com.nortatra.familytree.util.ciTangTreeView.modal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a TreeModel: a value and its child nodes.
 */
public class NodeModel<T> implements Serializable {

    private T value;
    private List<NodeModel<T>> childNodes = new ArrayList<>();

    public NodeModel(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public List<NodeModel<T>> getChildNodes() {
        return childNodes;
    }
}

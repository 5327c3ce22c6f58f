package com.example.hikvision.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the category tree built by TreeListViewAdapter from the annotated fields of a bean:
 * id, parent id, label and the optional pidName.
 */
public class Node {
    private int id;
    /** Parent id; a node whose parent is not in the data is a root. */
    private int pId;
    private String name;
    private String pidName;
    private boolean isExpand = false;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name, String pidName) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.pidName = pidName;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getPidName() {
        return pidName;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node also collapses everything below it. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** Depth in the tree: 0 for a root. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** Shown only when every ancestor is expanded. */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}

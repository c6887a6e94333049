/*
 * Holds one channel of the course menu: a display value, its channel id, its depth, whether it is
 * open, and its child nodes. TreeView walks children and expanded flags to decide which rows show,
 * and TreeViewAdapter flips expanded on a tap.
 */
package com.sytanix.changsha.treeview;

import java.util.ArrayList;
import java.util.List;

/** A channel in the course menu tree. */
public class TreeNode {
    private Object value;
    private int channelId;
    /**
     * Depth as set by the caller; the adapter uses it as the view type, and the factory uses it
     * for indentation.
     */
    private int level;
    private boolean expanded;
    /**
     * A node counts as a parent exactly when this list is non-empty.
     */
    private List<TreeNode> children = new ArrayList<>();

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        // The root has a null value and is never shown itself; only its descendants are listed.
        return new TreeNode(null);
    }

    public Object getValue() {
        return value;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

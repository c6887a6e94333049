/*
 * Flattens the menu tree into the rows that should be shown, in display order.
 */
package com.sytanix.changsha.treeview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The tree behind the menu: which nodes are on screen. */
public class TreeView {
    private TreeNode root;

    public TreeView(TreeNode root, Context context, MyNodeViewFactory factory) {
        this.root = root;
    }

    public List<TreeNode> getVisibleNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // Starts from the root's children, so the root itself is never listed.
        addVisible(root, nodes);
        return nodes;
    }

    private void addVisible(TreeNode parent, List<TreeNode> nodes) {
        for (TreeNode child : parent.getChildren()) {
            // Depth-first and pre-order: a node comes before its children, and a closed node's
            // whole subtree is skipped. For example, open A with children B and C, then closed D,
            // gives A, B, C, D.
            nodes.add(child);
            if (child.isExpanded()) {
                addVisible(child, nodes);
            }
        }
    }
}

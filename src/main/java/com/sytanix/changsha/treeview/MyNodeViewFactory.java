/*
 * Builds and fills the rows of the channel menu for TreeViewAdapter. createView indents a row by
 * its tree level, and bindView sets its arrow and name from a TreeNode.
 */
package com.sytanix.changsha.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.changsha.R;

/** Makes and fills the menu rows: each level indents its rows; parents show an arrow. */
public class MyNodeViewFactory {

    public View createView(ViewGroup parent, int level) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tree_node, parent, false);
        // The indent is 16dp times (level + 1), converted to pixels. On a density-2 screen, level
        // 0 gives 16*1*2 = 32 px and level 1 gives 64 px.
        int pad = (int) (16 * (level + 1) * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    public void bindView(View view, TreeNode node) {
        TextView arrow = (TextView) view.findViewById(R.id.tree_arrow);
        // Leaves get empty arrow text; ▼ marks an open parent and ▶ a closed one.
        arrow.setText(node.hasChild() ? (node.isExpanded() ? "▼" : "▶") : "");
        ((TextView) view.findViewById(R.id.tree_name)).setText(node.getValue().toString());
    }
}

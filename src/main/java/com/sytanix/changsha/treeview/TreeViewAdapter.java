/*
 * Shows the flat list of visible menu nodes and reacts to taps. setTreeView must be called before
 * use: it takes the first rows from TreeView and keeps the tree for later rebuilds. A tap on a
 * parent toggles its expanded flag and rebuilds the whole row list. Every tap, on a parent or a
 * leaf, is then reported to the callback.
 */
package com.sytanix.changsha.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sytanix.changsha.ChnnelCallBack;

import java.util.ArrayList;
import java.util.List;

/** The channel menu: top channels first; a click opens or closes a parent and reports the channel. */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MyNodeViewFactory factory;
    private ChnnelCallBack.TreeViewCallBack callBack;
    private TreeView treeView;
    /**
     * Snapshot of TreeView.getVisibleNodes; empty until setTreeView is called, so the list shows
     * nothing before then.
     */
    private List<TreeNode> nodes = new ArrayList<>();

    public TreeViewAdapter(Context context, TreeNode root, MyNodeViewFactory factory, ChnnelCallBack.TreeViewCallBack callBack) {
        this.factory = factory;
        this.callBack = callBack;
    }

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
        nodes = treeView.getVisibleNodes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The level doubles as the view type, so rows at different depths use separate views, each
        // with its own indent.
        return nodes.get(position).getLevel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int level) {
        return new RecyclerView.ViewHolder(factory.createView(parent, level)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        factory.bindView(holder.itemView, nodes.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, because rows above may have opened or closed
                // since this row was bound.
                TreeNode node = nodes.get(holder.getAdapterPosition());
                if (node.hasChild()) {
                    node.setExpanded(!node.isExpanded());
                    nodes = treeView.getVisibleNodes();
                    notifyDataSetChanged();
                }
                // Runs after the rebuild, so the callback sees the node's new expanded state.
                callBack.onChannelClick(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}

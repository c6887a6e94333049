/*
 * Backs a list of course nodes. setData swaps in the node list and selected marks one row, and
 * each call redraws the list. A row shows the node name, with a suffix when the node's status is
 * "C"; the selected row is drawn in the primary colour and every other row in black.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.NodeBean;

import java.util.ArrayList;
import java.util.List;

/** The nodes of a JYAicc course: the playing row in the primary colour, completed nodes marked. */
public class NodeItemAdapter extends BaseAdapter {
    private final Context context;
    private List<NodeBean> nodeList = new ArrayList<>();
    /**
     * Index of the highlighted row; the starting value -1 matches no position, so nothing is
     * highlighted until selected is called.
     */
    private int selected = -1;

    public NodeItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<NodeBean> nodeList) {
        this.nodeList = nodeList;
        notifyDataSetChanged();
    }

    /**
     * Returns the list held, not a copy, so edits to it show after the next redraw.
     */
    public List<NodeBean> getNodeList() {
        return nodeList;
    }

    public void selected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public NodeBean getItem(int position) {
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        NodeBean node = getItem(position);
        row.setText("C".equals(node.getStatus()) ? node.getNodeName() + "（已学完）" : node.getNodeName());
        row.setTextColor(position == selected ? context.getResources().getColor(R.color.colorPrimary) : Color.BLACK);
        return row;
    }
}

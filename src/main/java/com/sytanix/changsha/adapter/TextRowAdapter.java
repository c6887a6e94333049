/*
 * Base for RecyclerView lists of single-text rows: a subclass supplies rowText for each item. When
 * the adapter is built with a footer, one extra row follows the items and shows the load-more
 * status text. AddHeaderItem replaces the items, AddFooterItem appends, and both redraw.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Rows of text, optionally followed by one footer row that tells the load-more state. */
public abstract class TextRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The footer's text for load-more status 0, 1 and 2. */
    static final String[] MORE_TEXTS = {"正在加载...", "上拉加载更多", "没有更多数据了"};

    private Context context;
    private List<T> list;
    /**
     * 1 with a footer row, 0 without; it is added to the item count.
     */
    private int footer;
    private String footerText = MORE_TEXTS[1];

    TextRowAdapter(Context context, List<T> list, boolean hasFooter) {
        this.context = context;
        this.list = list;
        footer = hasFooter ? 1 : 0;
    }

    abstract String rowText(T item, int position);

    public void AddHeaderItem(List<T> items) {
        // Clears and refills the list object held, so a caller that passed its own list to the
        // constructor sees the change too.
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        // The status must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        footerText = MORE_TEXTS[status];
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(position < list.size() ? rowText(list.get(position), position) : footerText);
    }

    @Override
    public int getItemCount() {
        // With 5 items and a footer this returns 6, and position 5 binds to the footer text.
        return list.size() + footer;
    }
}

/*
 * Shows a RecyclerView of shortcut entries, each a centred TextView with the entry's icon drawn
 * above its title. Taps are reported by position to a listener set through
 * setHomeItemClickListener. The views are plain TextViews built in code, so binding only sets the
 * text, the icon and the click handler.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.changsha.bean.HomeFlg;

import java.util.List;

/** The home shortcuts: an icon over a title each. */
public class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<HomeFlg> list;
    /**
     * Each tap calls this directly, so it has to be set before the list takes clicks.
     */
    private HomeItemClickListener listener;

    public interface HomeItemClickListener {
        void setHomeItemClick(int position);
    }

    public HomeItemAdapter(Context context, List<HomeFlg> list) {
        this.context = context;
        this.list = list;
    }

    public void setHomeItemClickListener(HomeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and no extra
        // fields are needed.
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView tv = (TextView) holder.itemView;
        tv.setText(list.get(position).getTitle());
        // The icon id goes in the top slot, so it is drawn above the text at its own size.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, list.get(position).getIcon(), 0, 0);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound, which is why the parameter
                // is final.
                listener.setHomeItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

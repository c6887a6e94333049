/*
 * Supplies a ViewPager with one page per link, a full-size TextView showing the link's title
 * centred over the banner background. Pages are built in instantiateItem and removed in
 * destroyItem, and each page view is also its own key object.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.link;

import java.util.List;

/** One banner page per link: its title over the banner image. */
public class RollPagerAdapter extends PagerAdapter {

    private Context context;
    private List<link> list;

    public RollPagerAdapter(Context context, List<link> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list; because getItemPosition returns POSITION_NONE, the pager drops and
     * rebuilds every page after the change.
     */
    public void changeRollAdapterData(List<link> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned from instantiateItem is the view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView tv = new TextView(context);
        tv.setBackgroundResource(R.mipmap.banner);
        tv.setGravity(Gravity.CENTER);
        tv.setText(list.get(position).getTitle());
        container.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return tv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

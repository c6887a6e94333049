/*
 * Feeds a course list to an AdapterView as one-line text rows showing each course's name, with the
 * position used as the item id. The list is held by reference, so swapping it goes through
 * changeDataAdapter, which also tells the view to redraw.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.changsha.bean.CourseInfo;

import java.util.List;

/** The home grid of course names; grid position i is list item i. */
public class HomeCourseAdapter extends BaseAdapter {

    private Context context;
    private List<CourseInfo> list;

    public HomeCourseAdapter(Context context, List<CourseInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void changeDataAdapter(List<CourseInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, otherwise inflates the platform's single-text
        // layout, whose root is a TextView, so the cast holds.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        tv.setText(list.get(position).getCourseName());
        return tv;
    }
}

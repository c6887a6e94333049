/*
 * Keeps the course list plus one footer at position courses.size(), so the item count is always
 * one more than the rows and an empty list still shows the footer. Whole lists arrive through
 * AddHeaderItem, which replaces, or AddFooterItem, which appends; changeMoreStatus rebinds only
 * the footer, whose text is TextRowAdapter.MORE_TEXTS indexed by that status. A row click records
 * its position and course id in the public clickposition and clickId, then hands the course to the
 * presenter, which must be set first. A bind with a payload swaps in the updated CourseInfo and
 * redraws just that row.
 */
package com.sytanix.changsha.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

/** Course rows (name, teacher, progress) and a load-more footer; a row click opens the course. */
public class CourseFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<CourseInfo> courses = new ArrayList<>();
    /**
     * Index into TextRowAdapter.MORE_TEXTS; it starts at 0 and must stay within that array.
     */
    private int moreStatus;
    private CoursePresenter presenter;
    /**
     * Empty until a row is clicked, and reset whenever AddHeaderItem replaces the list.
     */
    public String clickId = "";
    public int clickposition;

    public CourseFragmentAdapter(Context context) {
        this.context = context;
    }

    public void setCoursePresenter(CoursePresenter presenter) {
        this.presenter = presenter;
    }

    public void AddHeaderItem(List<CourseInfo> items) {
        clickId = ""; // a new list: the earlier click no longer names one of its rows
        courses.clear();
        courses.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseInfo> items) {
        courses.addAll(items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        moreStatus = status;
        // The footer's position equals the row count, e.g. 20 rows put it at 20.
        notifyItemChanged(courses.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 courses, positions 0 to 2 are rows and 3 is the footer.
        return position == courses.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            view = footer;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_course_fragment, parent, false);
        }
        // No holder subclass is needed because views are looked up by id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A payload exists only when notifyItemChanged was called with one; only the first is
        // used, and anything but a CourseInfo makes the cast throw.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            courses.set(position, (CourseInfo) payloads.get(0));
            // The click listener from the earlier full bind stays on the view, so it is not set
            // again here.
            bindCourse(holder.itemView, courses.get(position));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == courses.size()) {
            ((TextView) holder.itemView).setText(TextRowAdapter.MORE_TEXTS[moreStatus]);
            return;
        }
        bindCourse(holder.itemView, courses.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so rows inserted
                // or removed since then still map to the right course.
                clickposition = holder.getAdapterPosition();
                CourseInfo course = courses.get(clickposition);
                clickId = course.getCourseId();
                presenter.toplayVideo(course);
            }
        });
    }

    private void bindCourse(View view, CourseInfo course) {
        ((TextView) view.findViewById(R.id.course_item_name)).setText(course.getCourseName());
        ((TextView) view.findViewById(R.id.course_item_teacher)).setText("讲师：" + course.getTeacherName());
        ((TextView) view.findViewById(R.id.course_item_progress)).setText("进度：" + course.getBrowseScore());
    }

    @Override
    public int getItemCount() {
        return courses.size() + 1;
    }
}

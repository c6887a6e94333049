package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * Stand-in for the RollViewPager banner view: a ViewPager with page dots at its foot. It does not roll by
 * itself, and setAnimationDurtion does nothing.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private ColorPointHintView hintView;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
    }

    /**
     * Empty in this stub, so the argument is ignored; in the library this method sets how long a
     * page-turn animation takes.
     */
    public void setAnimationDurtion(int duration) {
    }

    public void setHintView(ColorPointHintView hint) {
        hintView = hint;
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        updateHint();
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateHint();
            }
        });
        updateHint();
    }

    private void updateHint() {
        if (hintView != null && pager.getAdapter() != null) {
            hintView.show(pager.getAdapter().getCount(), pager.getCurrentItem());
        }
    }
}

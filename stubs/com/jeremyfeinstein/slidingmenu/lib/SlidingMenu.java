package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library: a FrameLayout around its content; the menu layout lies over the
 * content on the left, about 80% wide with the shadow at its edge, hidden until toggle().
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    private final LinearLayout holder;
    private final View shadow;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = new LinearLayout(context);
        holder.setWeightSum(1);
        holder.setVisibility(GONE);
        shadow = new View(context);
    }

    /**
     * The mode is ignored and the menu stays on the left; the library's setMode chooses left,
     * right or both sides.
     */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int res) {
        shadow.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(res), LayoutParams.MATCH_PARENT));
    }

    public void setShadowDrawable(int res) {
        shadow.setBackgroundResource(res);
    }

    public void setMenu(int layoutRes) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, holder, false);
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        menu.setClickable(true);
        holder.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));
        holder.addView(shadow);
        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Switches at once, without the library's slide.
     */
    public void toggle() {
        holder.setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public boolean isMenuShowing() {
        return holder.getVisibility() == VISIBLE;
    }
}

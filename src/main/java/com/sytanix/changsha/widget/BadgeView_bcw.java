/*
 * A TextView subclass with only the layout-inflation constructor and no behavior of its own.
 */
package com.sytanix.changsha.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView_bcw extends TextView {

    public BadgeView_bcw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

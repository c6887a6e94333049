/*
 * A small star bar that shows a score the user can't change; setStar sets the rating.
 */
package com.sytanix.changsha.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** Stars showing a course's score. */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        // Indicator mode makes it display-only.
        setIsIndicator(true);
    }

    public void setStar(float star) {
        setRating(star);
    }
}

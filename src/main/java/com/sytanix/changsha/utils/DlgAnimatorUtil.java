/*
 * Scales and fades a dialog view in or out. showDialogAnimator grows it from half size and full
 * transparency to full size and opacity. cancelDialogAnimator runs the reverse and dismisses the
 * dialog when it ends.
 */
package com.sytanix.changsha.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;

public class DlgAnimatorUtil {
    public static void showDialogAnimator(int ms, View view) {
        animate(ms, view, 0.5f, 1f, 0f, 1f).start();
    }

    public static void cancelDialogAnimator(int ms, View view, final AlertDialog dialog) {
        AnimatorSet set = animate(ms, view, 1f, 0.5f, 1f, 0f);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissing only at the end keeps the dialog on screen until the exit animation
                // has played.
                dialog.dismiss();
            }
        });
        set.start();
    }

    private static AnimatorSet animate(int ms, View view, float scaleFrom, float scaleTo, float alphaFrom, float alphaTo) {
        AnimatorSet set = new AnimatorSet();
        // All three animators run at once over the same duration; for example, ms 300 takes scale
        // from 0.5 to 1 and alpha from 0 to 1 in 300 ms.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, scaleTo),
                ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, scaleTo),
                ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo));
        set.setDuration(ms);
        return set;
    }
}

/*
 * Shows a non-cancelable signed-out dialog after a reply with Type "401"; its button clears the
 * user and opens LoginActivity.
 */
package com.sytanix.changsha.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.sytanix.changsha.R;
import com.sytanix.changsha.activity.LoginActivity;
import com.sytanix.changsha.bean.User;

/** The "signed out" dialog that answers a 401. */
public class DialogShowUtils {
    public static void showLoginOutDialog(final Context context) {
        // Posting to the main looper lets callers on any thread, such as network callbacks, use
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // Not cancelable, so back or an outside tap can't skip the login step.
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                // The layout is set on the window after show(), replacing the dialog's default
                // content.
                window.setContentView(R.layout.dialog_401);
                window.findViewById(R.id.btn_confim).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        User.getInstance().reset();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("NeedCallback", true);
                        // NEW_TASK lets this start an activity even when context is not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }
}

/*
 * Keeps the application-wide Context derived from whatever Context init receives.
 */
package book.utils;

import android.content.Context;

public class AppUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

/*
 * Boots the local portal server, launches MainActivity under Robolectric with native graphics, and
 * waits until the home screen's course grid and banner pager have adapters filled from the portal.
 * It then prints the visible texts of every banner and course and saves a PNG of the whole window
 * to target/home.png. findPager and texts are recursive walks of the view tree that serve this
 * single test, and the portal address is read back from the system property that TestPortal.start
 * sets.
 */
package com.sytanix.changsha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the portal stand-in, then the app on Robolectric's phone. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestPortal.start();
        System.out.println("portal stand-in at " + System.getProperty("portal.url"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView courses = (GridView) activity.findViewById(R.id.courseGv);
        // The banner id may name a wrapper, so findPager searches beneath it for the first
        // ViewPager; a null result would make the wait condition below throw a
        // NullPointerException.
        final ViewPager banners = findPager(activity.findViewById(R.id.roll_view_pager));
        TestPortal.waitFor("the home screen's data", () -> courses.getAdapter() != null
                && courses.getAdapter().getCount() > 0 && banners.getAdapter() != null);
        // instantiateItem needs a parent container, and a detached FrameLayout lets each banner
        // page be built outside the on-screen pager.
        FrameLayout scratch = new FrameLayout(activity);
        for (int i = 0; i < banners.getAdapter().getCount(); i++) {
            View page = (View) banners.getAdapter().instantiateItem(scratch, i);
            System.out.println("banner " + (i + 1) + ": " + texts(page));
        }
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh cell for each position.
            System.out.println("course " + (i + 1) + ": " + texts(courses.getAdapter().getView(i, null, courses)));
        }
        View root = activity.getWindow().getDecorView();
        // Sizes the bitmap from the decor view's laid-out width and height; createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path puts the PNG under target/ in the working directory the tests run
        // from, and try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * Depth-first, children in index order: returns the view itself when it is a ViewPager, else
     * the first pager found below, else null. The loop condition also guards the cast, so a plain
     * View ends the loop at once.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    /**
     * Collects TextView texts depth-first, parent before children, so a cell holding a title
     * TextView followed by a credit TextView yields [title, credit].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

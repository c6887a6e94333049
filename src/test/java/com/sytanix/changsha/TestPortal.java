package com.sytanix.changsha;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sytanix.changsha.activity.LoginActivity;
import com.sytanix.changsha.bean.User;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import portal.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in once per JVM on a free loopback port and points the app at it.
 */
public final class TestPortal {

    private TestPortal() {
    }

    public static synchronized void start() {
        if (System.getProperty("portal.url") != null) {
            return;
        }
        try {
            PortalServer server = PortalServer.start(0);
            System.setProperty("portal.url", "http://127.0.0.1:" + server.getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in short steps until the condition holds; fails after a few seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the steps with the portal unreachable (a closed loopback port), then points the app back at it. */
    public static void unreachable(Runnable steps) {
        String url = System.getProperty("portal.url");
        System.setProperty("portal.url", "http://127.0.0.1:1");
        try {
            steps.run();
        } finally {
            System.setProperty("portal.url", url);
        }
    }

    /** Signs in through LoginActivity with password 123456 (NeedCallback true, so no event is posted). */
    public static void signIn(String userName) {
        User.getInstance().reset();
        login(new Intent().putExtra("NeedCallback", true), userName, "123456");
        waitFor("sign-in of " + userName, () -> User.getInstance().isLogin());
    }

    /** Opens LoginActivity with the intent, types the name and password and presses login. */
    public static LoginActivity login(Intent intent, String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_userName)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }
}

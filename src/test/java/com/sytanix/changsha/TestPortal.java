package com.sytanix.changsha;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}

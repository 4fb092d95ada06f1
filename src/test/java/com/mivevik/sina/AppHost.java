package com.mivevik.sina;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import java.util.function.BooleanSupplier;

/** The host's part for the tests and the start: the server stand-in on this machine, as the app's proxy. */
public class AppHost {
    /**
     * Shared by every test in one JVM; only the first call starts it.
     */
    static AppServer server;

    static AppServer server() throws Exception {
        if (server == null)
            server = new AppServer(0);
        // Set on every call because some tests point the proxy to port 1 to make requests fail.
        proxy(server.port());
        return server;
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper, letting the requests off the main thread answer, until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about 10 seconds, without failing; callers assert
        // afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

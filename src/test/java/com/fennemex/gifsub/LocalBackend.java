/*
 * Shares one backend server across all tests in the JVM. The first call to start launches it from
 * stubs/backend and points the gifsub.api_url and gifsub.cdn_url system properties at its address;
 * later calls just return it. waitFor polls a condition while advancing the main looper, and
 * runStartedServices handles the queued service starts through SyncService.
 */
package com.fennemex.gifsub;

import android.content.Intent;
import android.os.Looper;

import com.fennemex.gifsub.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once and points the app's address settings at it; runs the services
 * that the app started.
 */
public final class LocalBackend {

    private static BackendServer server;

    public static synchronized BackendServer start() throws IOException {
        // synchronized together with this null check means only the first caller starts a server.
        if (server == null) {
            server = BackendServer.start(new File("stubs/backend"));
            // The API address gets a trailing slash and the CDN address does not. Tests that
            // override gifsub.api_url keep that same form.
            System.setProperty("gifsub.api_url", server.url() + "/");
            System.setProperty("gifsub.cdn_url", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper, letting background threads work, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 100 ms of looper time plus 50 ms of real sleep, about five seconds
        // of wall time. After that the last check fails with the message "timed out".
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    public static void runStartedServices() {
        Intent intent;
        // Every queued start intent is handled synchronously on this thread, whatever its action.
        // Services started while one is being handled are picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
        }
    }
}

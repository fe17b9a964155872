package com.renvenex.desdepy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The tests' host: the stub server on loopback, the main looper run as Android runs it, and the
 * activities that the app starts handed on as Android would.
 */
final class Host {
    private static StubServer server;

    /** The stub server on 127.0.0.1:8089, where the app's config URLs point; started once. */
    static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        return server;
    }

    /**
     * Starts the stub server and creates MediaService, whose binder then answers the app's
     * bindService as Android's would.
     */
    static MediaService prepare() throws Exception {
        server();
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper and its clock until the condition holds; false after 15 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Hands each service intent that the app started on to the service, as Android would. */
    static void handOnServices(MediaService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The next activity the app started, created and resumed with its intent. */
    static Activity startNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

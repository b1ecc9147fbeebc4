package com.zalrezo.elfin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: starts the manifest's launcher activity, then the service it
 * started, and runs the main looper while waiting for what other threads hand to it.
 */
public class AppHost {

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activity, launcher).setup();
        Intent started = shadowOf(app).getNextStartedService();
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Leaves the launched main screen, so that the app shows its toolbar. */
    public static AppContext leaveMain() throws Exception {
        launch().pause().stop();
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Launches the app through AppHost as a device would. It then prints the application and activity
 * classes, the service's cached app label and the local server's port, followed by the text of
 * every visible TextView on the main screen.
 */
package com.zalrezo.elfin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrezo.mobileanjian.ipc.LocalServer;
import com.zalrezo.mobileanjian.ipc.LocalServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would and prints what its main screen shows (run with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity main = AppHost.<Activity>launch().get();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Service: " + LocalServerService.class.getName() + " (" + LocalServerService.getAppName()
                + "), LocalServer on port " + LocalServer.getInstance().getPort());
        System.out.println("Screen:");
        print(main.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in child order. A shown TextView prints its text and a ViewGroup recurses
     * into its children. Other views, and TextViews that are not shown, print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

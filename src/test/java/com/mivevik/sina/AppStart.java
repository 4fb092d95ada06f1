/*
 * Runs a full launch under Robolectric as a user would. It starts the local server as the HTTP
 * proxy, opens the splash from a launcher intent and grants storage if asked. It then follows each
 * started screen in turn, printing its name and any toast, until a screen starts nothing more.
 */
package com.mivevik.sina;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mivevik.sina.update.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start (mvn test -Dtest=AppStart): the host's part, a launch as a user makes it, printing screens and toasts. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in on 127.0.0.1:" + AppHost.server().port());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FlashActivity.class.getName());
        Activity screen = Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
        System.out.println("screen: " + screen.getLocalClassName());
        // The splash asks only when storage is not yet granted; the permission screen it opened is
        // taken off the queue so the loop does not treat it as an app screen.
        if (shadowOf(screen).getLastRequestedPermission() != null) {
            shadowOf(screen).getNextStartedActivity(); // the system's permission screen
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            screen.onRequestPermissionsResult(AppUtils.MY_PERMISSIONS_REQUEST_STORAGE,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            System.out.println("storage permission: allowed");
        }
        while (true) {
            final Activity current = screen;
            // Waits up to about 10 seconds, in 1000 rounds of main-looper idling and 10 ms sleeps,
            // for the current screen to start another.
            AppHost.runUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
            if (ShadowToast.getLatestToast() != null)
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            if ((intent = shadowOf(current).getNextStartedActivity()) == null)
                return;
            // Built from the intent itself, so the next screen gets the same extras it would get
            // on a device.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + screen.getLocalClassName());
        }
    }
}

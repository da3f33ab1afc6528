/*
 * Launches the app under Robolectric and prints each screen and dialog it reaches. It waits until
 * MyApplication has loaded its menu, then opens the launcher activity from the manifest. For 100
 * steps it advances the main looper and follows any activity the current screen starts. A dialog
 * is printed only when it is new and showing.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.drasalin.safetyme.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric creates MyApplication, launches the manifest's launcher activity
 * with the permissions granted, lets the app's own flow run and prints each screen it reaches.
 * Not a test (surefire's default names leave it out): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHarness {

    @Test
    public void run() {
        // Prints the backend address that AppHarness stored in the system property.
        System.out.println("backend stand-in: " + System.getProperty("safetyme.server"));
        grantPermissions();
        // await advances the main looper until MyApplication holds menu entries, failing after 10
        // seconds.
        await(() -> MyApplication.getInstance().menus.size() > 0);
        System.out.println("MyApplication: menu " + MyApplication.getInstance().menus.size() + " entries, month card price "
                + UserPrefs.getInstance(app()).getMonthCardPrice());
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(launch);
        print(screen);
        Dialog shown = null;
        // Each step advances the main looper by 100 ms and sleeps 20 ms of real time, so the run
        // covers about 10 seconds of app time.
        for (int step = 0; step < 100; step++) {
            pass(100);
            // Only the current screen's queue is checked, and at most one started intent is taken
            // per step. An intent started by an earlier screen is no longer looked at.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
                print(screen);
            }
            Dialog dialog = latestDialog();
            // The shown field stops the same dialog from being printed again on later steps.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + ": "
                        + visibleTexts(dialog.getWindow().getDecorView()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the run quietly instead of failing it.
                return;
            }
        }
    }

    private static void print(Activity screen) {
        // Advancing the looper first lets posted layout and loading work run before the texts are
        // collected.
        pass(100);
        System.out.println("screen " + screen.getClass().getSimpleName() + ": "
                + visibleTexts(screen.getWindow().getDecorView()));
    }
}

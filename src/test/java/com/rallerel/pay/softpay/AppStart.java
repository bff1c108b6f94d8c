package com.rallerel.pay.softpay;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the stand-in back-end, opens the app from its
 * start (LogIn, as the launcher does, with its permission request allowed) under Robolectric and prints what the
 * screen shows. With -Dphone and -Dpass it also logs in and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity login = Host.start().get();
        System.out.println("Stand-in back-end at " + Host.backEnd().url());
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        System.out.print(Host.describe(login.getWindow().getDecorView()));
        String phone = System.getProperty("phone");
        if (phone != null) {
            Host.submit(login, phone, System.getProperty("pass", ""));
            if (org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() == null) {
                System.out.println("No screen followed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity next = Host.next(login);
            Host.settle(3000, () -> false);
            System.out.println("== " + next.getClass().getSimpleName() + " ==");
            System.out.print(Host.describe(next.getWindow().getDecorView()));
        }
    }
}

/*
 * Resolves the app's one launcher activity through the package manager, starts it and checks that
 * it is the LogIn screen. A fresh install must ask for fine location, coarse location and camera,
 * in that order. A denied answer must still let the retailer log in to the Retailer dashboard.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensLogInWhichAsksAFreshInstallForLocationAndCameraAndLogsInWhateverTheAnswer() throws Exception {
        JSONObject r = Host.retailer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query names the app's own package, so only its launcher entries can match, and a
        // count of one means exactly one is declared.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume, which is when LogIn makes the permission request
        // checked below.
        Activity screen = Robolectric.buildActivity(launcher).setup().get();
        assertEquals(LogIn.class, screen.getClass());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        // false answers the request with a denial, and the login that follows must reach the
        // dashboard anyway.
        Host.answer(screen, false);
        Host.submit(screen, r.getString("phone"), r.getString("password"));
        assertEquals(Retailer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.rallerel.pay.softpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackEnd;

/** The host of the runs: the stand-in back-end on this machine, and waiting for the app's background work. */
final class Host {
    private static BackEnd backEnd;
    private static final AtomicInteger next = new AtomicInteger(2000);
    /** Where the shop is. */
    static final double LAT = 26.9124, LNG = 75.7873;

    private Host() {
    }

    /** Starts the stand-in once per JVM and points the app (VoltStorage) at it. */
    static synchronized BackEnd backEnd() throws Exception {
        if (backEnd == null) {
            backEnd = new BackEnd(0);
            System.setProperty("softpay.backend", backEnd.url());
        }
        return backEnd;
    }

    /** Registers a new retailer (as the web form outside the app would) and returns it; fields may be overridden. */
    static JSONObject retailer(String... fields) throws Exception {
        int n = next.incrementAndGet();
        JSONObject r = new JSONObject(backEnd().retailer("R1001").toString());
        r.put("uid", "R" + n).put("phone", "97000" + String.format("%05d", n)).put("password", "pw" + n)
                .put("device", "").put("contact_person", "Agent " + n);
        for (int i = 0; i < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
        backEnd().add(r);
        return r;
    }

    /** Opens the app as the launcher does: LogIn, whose request for the location and the camera the user allows. */
    static ActivityController<LogIn> start() throws Exception {
        backEnd();
        ActivityController<LogIn> login = Robolectric.buildActivity(LogIn.class).setup();
        if (shadowOf(login.get()).getLastRequestedPermission() != null) {
            answer(login.get(), true);
        }
        return login;
    }

    /** Answers the screen's last permission request as the user does on the system's dialog. */
    static void answer(Activity screen, boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // the system's dialog was the last screen started; answered, it leaves the app's queue of started screens
        if (isDialog(shadowOf(screen).peekNextStartedActivity())) {
            shadowOf(screen).getNextStartedActivity();
        }
        ShadowActivity.IntentForResult forResult = shadowOf(screen).peekNextStartedActivityForResult();
        if (forResult != null && isDialog(forResult.intent)) {
            shadowOf(screen).getNextStartedActivityForResult();
        }
    }

    private static boolean isDialog(android.content.Intent intent) {
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** Starts the app and logs in on LogIn with phone and password; returns LogIn once its reply is handled. */
    static Activity logIn(String phone, String pass) throws Exception {
        Activity login = start().get();
        submit(login, phone, pass);
        return login;
    }

    /** Types phone and password on LogIn, taps Login and waits until LogIn moves on or shows a new toast. */
    static void submit(Activity login, String phone, String pass) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.loginphone)).setText(phone);
        ((EditText) login.findViewById(R.id.loginpass)).setText(pass);
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** The text a TextView of the screen shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text the back-end answers at a URL the app opens (a print slip, a receipt page). */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text a TextView of a view (a list row, a dialog's content) shows. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types text into a field of the screen. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The message the latest dialog shows, "" when there is none. */
    static String message() {
        return message(ShadowDialog.getLatestDialog());
    }

    /** The message a dialog shows, "" when there is none. */
    static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null || text.getText() == null ? "" : text.getText().toString();
    }

    /** The GPS gets a fix at the shop (Jaipur); returns the dashboard once it shows the address. */
    static Retailer locate(Retailer dashboard) throws InterruptedException {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(LAT);
        at.setLongitude(LNG);
        at.setAccuracy(5f);
        at.setTime(System.currentTimeMillis());
        at.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        waitFor(() -> !text(dashboard, R.id.showaddress).startsWith("Please wait"));
        return dashboard;
    }

    /** Logs the retailer in and opens the dashboard that LogIn started. */
    static Retailer dashboard(JSONObject retailer) throws Exception {
        Retailer dashboard = (Retailer) next(logIn(retailer.getString("phone"), retailer.getString("password")));
        settle(30000, () -> ((TextView) dashboard.findViewById(R.id.WalletBalance)).getText().length() > 2);
        return dashboard;
    }

    /** Runs the main looper, with the app's background work, until done() holds (30 s at most: a loaded machine). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        settle(30000, done);
    }

    /** Runs the main looper, with the app's background work, for the given time or until done() holds. */
    static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Opens the activity that the given one started last, as the app started it. */
    static Activity next(Activity from) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What a screen shows: one line per view with an id, and its text. */
    static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out, "");
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                    .append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                out.append(": \"").append(text.getText()).append('"');
                if (text.getHint() != null) {
                    out.append(" (").append(text.getHint()).append(')');
                }
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }
}

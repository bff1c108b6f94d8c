/*
 * Drives the app's Security settings and its pattern screens under Robolectric against the back
 * end reached through Host, checking toasts, switch and radio states, result codes, and which
 * screen the app's start opens. Each test uses a fresh retailer from Host.retailer() and reaches
 * Security settings through the dashboard. It then walks the screens with open(), which takes the
 * caller's next screen started for a result, checks its request code and builds it, and deliver(),
 * which hands that screen's result back. The field started links the two calls, so each deliver
 * must follow the open of the screen whose result it passes. reopen() and Host.start() show
 * whether a choice was stored beyond the live activity.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Security settings (pattern lock, default login method) and the quick login by pattern. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /** Dots by id (row * 3 + column): an "L" down the left side and along the bottom, and a "Z"-like one. */
    private static final int[] L = {0, 3, 6, 7, 8};
    /**
     * Both patterns have five dots and begin on dot 0, so a refusal of OTHER where L is expected
     * comes from the path and not from the first dot.
     */
    private static final int[] OTHER = {0, 1, 2, 4, 6};

    /** The intent of the screen opened last by open(), to hand its result back to the caller. */
    private Intent started;

    /**
     * Switching the lock on opens PaternLockTest with request code 1667 and the contact person as
     * "name". Three equal drawings with the right phone and password make it finish with
     * RESULT_OK. The switch is then on both on this screen and on a newly built one.
     */
    @Test
    public void patternIsCreatedAfterTheBackEndAcceptsPhoneAndPassword() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = security(r);
        // A new retailer has no pattern, so the switch starts unchecked.
        assertFalse(check(security, R.id.patternswitch).isChecked());

        tap(check(security, R.id.patternswitch));
        Activity create = open(security, 1667);
        assertEquals(PaternLockTest.class, create.getClass());
        assertEquals(r.getString("contact_person"), create.getIntent().getStringExtra("name"));
        createPattern(create, r.getString("phone"), r.getString("password"), L, L, L);

        assertEquals("Pattern created", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        deliver(security, create);
        assertTrue(check(security, R.id.patternswitch).isChecked());
        // reopen builds a new SucurityActivity, so a checked switch here must come from stored
        // state and not from the old view.
        assertTrue(check(reopen(security), R.id.patternswitch).isChecked());
    }

    /**
     * The "not-" prefix makes the password differ from the one the back end keeps, so the create
     * screen refuses it and finishes with RESULT_CANCELED. The switch that the tap turned on is
     * turned off again after the result is delivered.
     */
    @Test
    public void wrongPasswordRefusesThePatternAndTurnsTheSwitchBackOff() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = security(r);
        tap(check(security, R.id.patternswitch));
        Activity create = open(security, 1667);
        createPattern(create, r.getString("phone"), "not-" + r.getString("password"), L, L, L);

        assertEquals("Password does't match.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
        deliver(security, create);
        assertFalse(check(security, R.id.patternswitch).isChecked());
        assertFalse(check(reopen(security), R.id.patternswitch).isChecked());
    }

    /**
     * One create screen first refuses mismatched password boxes, then a series of drawings that
     * differ, and still accepts a later series of matching drawings without being reopened.
     */
    @Test
    public void differingPatternsAreRefusedAndANewSeriesIsThenAccepted() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = security(r);
        tap(check(security, R.id.patternswitch));
        Activity create = open(security, 1667);
        fill(create, r.getString("phone"), r.getString("password"));
        ((EditText) create.findViewById(R.id.retypepassword)).setText(r.getString("password").toUpperCase());
        // The retype box holds the upper-cased password, which differs from the password box
        // whenever the password has a lower-case letter, so this first drawing is refused.
        draw(create, L);
        assertEquals("Both password does not match", ShadowToast.getTextOfLatestToast());
        fill(create, r.getString("phone"), r.getString("password"));
        draw(create, L);
        draw(create, L);
        // The third drawing differs from the first two, so the series L, L, OTHER is refused even
        // though the form is now valid.
        draw(create, OTHER);
        assertEquals("Patterns not matched", ShadowToast.getTextOfLatestToast());
        // A refused series leaves the screen open, so the next createPattern call runs on the same
        // activity.
        assertFalse(create.isFinishing());

        // createPattern fills the form again before drawing, so the earlier refusals leave no
        // stale input behind.
        createPattern(create, r.getString("phone"), r.getString("password"), OTHER, OTHER, OTHER);
        assertEquals("Pattern created", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    /**
     * Once the pattern is the default, the app's start opens PatternLock with request code 1660
     * and shows the contact person. A wrong pattern is refused and the screen stays open. The
     * right one returns the phone and password, and the start screen then opens the dashboard
     * (Retailer) with the retailer's uid.
     */
    @Test
    public void patternAsDefaultMakesTheNextStartAskForItAndLogsIn() throws Exception {
        JSONObject r = Host.retailer();
        patternIsDefault(r);

        Activity login = Host.start().get();
        Activity lock = open(login, 1660);
        assertEquals(PatternLock.class, lock.getClass());
        assertEquals(r.getString("contact_person"), ((TextView) lock.findViewById(R.id.personname)).getText().toString());

        unlock(lock, OTHER);
        assertEquals("Pattern not match", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        unlock(lock, L);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals(r.getString("phone"), shadowOf(lock).getResultIntent().getStringExtra("phone"));
        assertEquals(r.getString("password"), shadowOf(lock).getResultIntent().getStringExtra("pass"));
        deliver(login, lock);
        Host.waitFor(login::isFinishing);
        // open() removed PatternLock's intent from the plain started queue, so the next intent
        // peeked here is the one started after the lock screen's result.
        Intent dashboard = shadowOf(login).peekNextStartedActivity();
        assertEquals(Retailer.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(r.getString("uid"), dashboard.getStringExtra("uid"));
    }

    /**
     * Choosing the password radio while a pattern exists takes effect at once with a toast, and no
     * confirming screen is opened. The next start then asks for no pattern.
     */
    @Test
    public void passwordAsDefaultAgainStopsTheStartAskingForThePattern() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = patternIsDefault(r);

        tap(check(security, R.id.radiopass));
        assertEquals("Default authentication system is activated using (Phone and Password)",
                ShadowToast.getTextOfLatestToast());
        assertLogInOpensNothing(security);
    }

    /**
     * Switching the lock off asks for the current pattern with request code 1668. Drawing L
     * confirms it, which turns the switch off, sets the stored default back to password, and
     * leaves the start with no pattern screen to open.
     */
    @Test
    public void confirmedTurnOffRemovesThePatternAndResetsThePatternDefault() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = patternIsDefault(r);

        tap(check(security, R.id.patternswitch));
        Activity lock = open(security, 1668);
        unlock(lock, L);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        deliver(security, lock);

        assertFalse(check(security, R.id.patternswitch).isChecked());
        SucurityActivity again = reopen(security);
        assertFalse(check(again, R.id.patternswitch).isChecked());
        assertTrue(check(again, R.id.radiopass).isChecked());
        // The check runs from the security screen, whose pending started-for-result entry
        // (PatternLock's) open() has already taken, so the comparison reflects only what the new
        // start screen does.
        assertLogInOpensNothing(security);
    }

    /**
     * Backing out of the confirm screen gives RESULT_CANCELED. The pattern, the pattern default
     * and the start's PatternLock screen with code 1660 all remain.
     */
    @Test
    public void cancelledTurnOffKeepsThePatternAndItsDefault() throws Exception {
        JSONObject r = Host.retailer();
        SucurityActivity security = patternIsDefault(r);

        tap(check(security, R.id.patternswitch));
        Activity lock = open(security, 1668);
        lock.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        deliver(security, lock);

        assertTrue(check(security, R.id.patternswitch).isChecked());
        SucurityActivity again = reopen(security);
        assertTrue(check(again, R.id.patternswitch).isChecked());
        assertTrue(check(again, R.id.radiopattern).isChecked());
        assertEquals(PatternLock.class, open(Host.start().get(), 1660).getClass());
    }

    /**
     * With no pattern stored, the pattern radio, the fingerprint switch and the biometric radio
     * each show a refusal toast, and the radios return to the stored password default. The start
     * still opens nothing.
     */
    @Test
    public void patternAndFingerprintDefaultsNeedTheirLockOnFirst() throws Exception {
        SucurityActivity security = security(Host.retailer());

        tap(check(security, R.id.radiopattern));
        assertEquals("1st Activate Pattern Lock System", ShadowToast.getTextOfLatestToast());
        assertTrue("the radios show the stored default (password) again", check(security, R.id.radiopass).isChecked());
        assertFalse(check(security, R.id.radiopattern).isChecked());

        tap(check(security, R.id.fingureprintswitch));
        assertEquals("Enable pattern lock 1st", ShadowToast.getTextOfLatestToast());
        assertFalse(check(security, R.id.fingureprintswitch).isChecked());

        tap(check(security, R.id.radiobiomatric));
        assertEquals("1st Activate Bio-Metric Lock System For This Application", ShadowToast.getTextOfLatestToast());
        assertTrue("the radios show the stored default (password) again", check(security, R.id.radiopass).isChecked());
        assertFalse(check(security, R.id.radiobiomatric).isChecked());

        assertLogInOpensNothing(security);
    }

    // ---- helpers ----

    /** Logs the retailer in and opens Security settings from the dashboard. */
    private static SucurityActivity security(JSONObject r) throws Exception {
        // Host.dashboard gives the logged-in Retailer screen; the click starts Security settings,
        // which Host.next builds from the started intent.
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.securityLayout).performClick();
        return (SucurityActivity) Host.next(dashboard);
    }

    /** Opens Security settings again, as a new visit from the dashboard would. */
    private static SucurityActivity reopen(SucurityActivity security) {
        // The new activity gets the first one's intent, so any extras the dashboard passed, such
        // as the retailer's identity, are the same. setup() takes it through create, start and
        // resume.
        return Robolectric.buildActivity(SucurityActivity.class, security.getIntent()).setup().get();
    }

    /** Creates the pattern L and makes it the default login method; returns Security settings. */
    private SucurityActivity patternIsDefault(JSONObject r) throws Exception {
        // Creating the pattern alone does not make it the default. Choosing the pattern radio
        // afterwards asks for the pattern again with request code 1669, and only the delivered
        // confirmation shows the activation toast.
        SucurityActivity security = security(r);
        tap(check(security, R.id.patternswitch));
        Activity create = open(security, 1667);
        createPattern(create, r.getString("phone"), r.getString("password"), L, L, L);
        deliver(security, create);

        tap(check(security, R.id.radiopattern));
        Activity lock = open(security, 1669);
        unlock(lock, L);
        deliver(security, lock);
        assertEquals("Pattern authentication system is activated", ShadowToast.getTextOfLatestToast());
        return security;
    }

    /** Opens the screen the caller started last for a result, checking its request code. */
    private Activity open(Activity caller, int requestCode) throws Exception {
        // This takes the entry off the for-result queue, so the next call sees the following
        // screen. The request code check tells which flow the caller chose, for example 1667 to
        // create and 1668 to switch off.
        IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        // The same start also stands in the caller's plain started queue. Removing it here lets
        // later peekNextStartedActivity calls, as in the login test, see the screen that comes
        // after it.
        shadowOf(caller).getNextStartedActivity();
        started = next.intent;
        // The class comes from the intent's component name, so the activity built is whichever one
        // the app asked for. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the screen's result back to the caller, as the system does when the screen finishes. */
    private void deliver(Activity caller, Activity screen) throws Exception {
        // receiveResult finds the request code by the intent the screen was started with, so
        // started must still hold this screen's intent. A second open() before this call would
        // replace it.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(0, () -> true);
    }

    /** On the app's start, LogIn opens no other screen: the last screen started for a result stays the one before. */
    private static void assertLogInOpensNothing(Activity screen) throws Exception {
        IntentForResult before = shadowOf(screen).peekNextStartedActivityForResult();
        assertSame(before, shadowOf(Host.start().get()).peekNextStartedActivityForResult());
    }

    /** Taps a control and lets the main thread handle what the tap posted. */
    private static void tap(CompoundButton button) throws Exception {
        // CompoundButton.performClick toggles the checked state before the click listener runs.
        // The refusal tests therefore see the app turning a control back, not a control that never
        // changed.
        button.performClick();
        Host.settle(0, () -> true);
    }

    private static CompoundButton check(Activity screen, int id) {
        // Switches and radio buttons are both CompoundButtons. A view of another type throws
        // ClassCastException at the call site.
        return screen.findViewById(id);
    }

    /**
     * The same text goes into both password boxes, so they match and only the phone, the password
     * and the drawings decide the outcome.
     */
    private static void fill(Activity create, String phone, String password) {
        ((EditText) create.findViewById(R.id.phonenumber)).setText(phone);
        ((EditText) create.findViewById(R.id.password)).setText(password);
        ((EditText) create.findViewById(R.id.retypepassword)).setText(password);
    }

    /** Fills the create-pattern form, draws the three patterns and waits for the back-end's answer. */
    private static void createPattern(Activity create, String phone, String password, int[]... patterns)
            throws Exception {
        fill(create, phone, password);
        for (int[] pattern : patterns) {
            draw(create, pattern);
        }
        // The create screen finishes on both acceptance and refusal by the back end, so this wait
        // ends either way. Callers then read the result code to tell which happened.
        Host.waitFor(create::isFinishing);
    }

    /** Draws a pattern on PatternLock and waits until it either finishes or refuses the pattern. */
    private static void unlock(Activity lock, int[] pattern) throws Exception {
        // The toast is cleared first, so a toast from an earlier attempt cannot end the wait below
        // before this drawing is handled.
        ShadowToast.reset();
        draw(lock, pattern);
        Host.waitFor(() -> lock.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /** Draws the dots with a finger on the screen's pattern view: down on the first, through the others, up. */
    private static void draw(Activity screen, int[] dots) {
        // The view is laid out at 300×300 only when it has no size yet, because dot positions are
        // computed from its width and height.
        PatternLockView view = screen.findViewById(R.id.paternview1);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.layout(0, 0, 300, 300);
        }
        long down = SystemClock.uptimeMillis();
        // The loop sends dots.length + 1 events: DOWN on the first dot, MOVE on each later dot,
        // and UP repeated on the last dot. For L that is DOWN at dot 0, MOVE at 3, 6, 7 and 8, and
        // UP at 8.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // This gives the centre of the dot's grid cell. In a 300×300 view, dot 7 (row 2,
            // column 1) lands at x = 1.5 × 100 = 150 and y = 2.5 × 100 = 250.
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (dot / 3 + 0.5f) * view.getHeight() / 3f;
            // All events share the DOWN time as their gesture start, and each is stamped 10 ms
            // after the previous one, so the view sees one continuous stroke.
            MotionEvent event = MotionEvent.obtain(down, down + 10L * i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}

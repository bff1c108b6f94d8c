/*
 * Drives the LogIn screen through each route a submit can take. These are the dashboard, a toast
 * that keeps the user on LogIn, an SMS code for a new device, a forced password reset, the KYC
 * screens, the browser form and the forgotten-password reset. Retailers come from Host.retailer
 * with fields overridden as key/value pairs. Outcomes are read from the screens started and from
 * the records and SMS texts Host.backEnd() keeps. The private helpers log in, wait for the OTP
 * dialog, type a code and check the dashboard intent.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void knownRetailerReachesTheDashboardWithNameAndBalances() throws Exception {
        // Balances appear as stored with a rupee sign in front, so "321.50" is shown as "₹321.50".
        JSONObject r = Host.retailer("wallet", "321.50", "trade", "45.00");
        Retailer dashboard = Host.dashboard(r);
        assertEquals(r.getString("contact_person"), ((TextView) dashboard.findViewById(R.id.retailername)).getText().toString());
        assertEquals("\u20B9321.50", ((TextView) dashboard.findViewById(R.id.WalletBalance)).getText().toString());
        assertEquals("\u20B945.00", ((TextView) dashboard.findViewById(R.id.TradeBalance)).getText().toString());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnLogInWithAToast() throws Exception {
        JSONObject r = Host.retailer();
        Activity login = open();

        // Appending "x" keeps the phone valid and makes only the password wrong.
        Host.submit(login, r.getString("phone"), r.getString("password") + "x");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Two spaces count as no phone number at all, and the same holds for the password below.
        Host.submit(login, "  ", r.getString("password"));
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        Host.submit(login, r.getString("phone"), "  ");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        // None of the three failures may finish LogIn or start another screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void newDeviceIsConfirmedWithTheOtpTheBackEndSent() throws Exception {
        // A stored device that differs from this test's device makes LogIn ask for an SMS code
        // before the dashboard.
        JSONObject r = Host.retailer("device", "other-device");
        String phone = r.getString("phone");
        Activity login = open();

        Dialog first = otpDialogAfterLogIn(login, r, null);
        List<String> sent = Host.backEnd().sms(phone);
        assertEquals(1, sent.size());
        // wrong() changes only the first digit, so the code keeps its length but does not match.
        confirm(first, wrong(otpIn(sent.get(0))));
        // Waits for the toast that the back end's reply produces.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP does't match", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A failed code leaves the stored device unchanged.
        assertEquals("other-device", Host.backEnd().retailer(r.getString("uid")).getString("device"));

        Dialog second = otpDialogAfterLogIn(login, r, first);
        sent = Host.backEnd().sms(phone);
        // A second login sends a second SMS, and the newest one holds the code to use.
        assertEquals(2, sent.size());
        confirm(second, otpIn(sent.get(1)));
        Host.waitFor(login::isFinishing);
        assertDashboardFor(r, shadowOf(login).peekNextStartedActivity());
        // After a matched code the back end keeps this device in place of "other-device".
        assertNotEquals("other-device", Host.backEnd().retailer(r.getString("uid")).getString("device"));
    }

    @Test
    public void pendingResetMakesTheUserSetANewPasswordBeforeTheDashboard() throws Exception {
        // With a reset pending, a correct login goes to ResetPassword carrying the phone, not to
        // the dashboard.
        JSONObject r = Host.retailer("isresetpending", "yes");
        String oldPassword = r.getString("password");
        Activity login = open();
        Host.submit(login, r.getString("phone"), oldPassword);
        Intent toReset = shadowOf(login).peekNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), toReset.getComponent().getClassName());
        assertEquals(r.getString("phone"), toReset.getStringExtra("phone"));

        Activity reset = Host.next(login);
        Host.type(reset, R.id.newpassword, "fresh-pass-1");
        Host.type(reset, R.id.retypepassword, "fresh-pass-1");
        reset.findViewById(R.id.resetbutton).performClick();
        Host.waitFor(reset::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        JSONObject kept = Host.backEnd().retailer(r.getString("uid"));
        assertEquals("fresh-pass-1", kept.getString("password"));
        // The reset stores the new password and sets the flag to "no", so the next login goes
        // straight to the dashboard.
        assertEquals("no", kept.getString("isresetpending"));

        Activity again = Host.next(reset);
        assertEquals(LogIn.class, again.getClass());
        Host.submit(again, r.getString("phone"), oldPassword);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        Host.submit(again, r.getString("phone"), "fresh-pass-1");
        assertDashboardFor(r, shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void notEnrolledRetailerGoesToKycOrWaitsForKycActivation() throws Exception {
        // A kycstatus of "no" sends the retailer to KYC with back navigation off and closes LogIn.
        // A status of "pending", below, stops at the wait screen instead.
        JSONObject noKyc = Host.retailer("enrollmentstatus", "not enrolled", "kycstatus", "no");
        Activity login = open();
        Host.submit(login, noKyc.getString("phone"), noKyc.getString("password"));
        Intent kyc = shadowOf(login).peekNextStartedActivity();
        assertEquals(KYC.class.getName(), kyc.getComponent().getClassName());
        assertEquals(noKyc.getString("uid"), kyc.getStringExtra("uid"));
        assertFalse(kyc.getBooleanExtra("iabackpermitted", true));
        assertTrue(login.isFinishing());

        JSONObject pending = Host.retailer("enrollmentstatus", "not enrolled", "kycstatus", "pending");
        login = open();
        Host.submit(login, pending.getString("phone"), pending.getString("password"));
        Activity hault = Host.next(login);
        assertEquals(HaultForKYCActivation.class, hault.getClass());
        // Leaving the wait screen goes through MainActivity, which starts LogIn again.
        hault.findViewById(R.id.backtodashboard).performClick();
        assertTrue(hault.isFinishing());
        Activity main = Host.next(hault);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(LogIn.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerOpensTheRegistrationFormInTheBrowser() throws Exception {
        Activity login = open();
        login.findViewById(R.id.register).performClick();
        Intent form = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals(Uri.parse("https://forms.example/registration"), form.getData());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtpTheBackEndSent() throws Exception {
        JSONObject r = Host.retailer();
        String phone = r.getString("phone");
        Activity login = open();
        login.findViewById(R.id.forgot).performClick();
        // With the phone field empty, the forgot link only toasts and no SMS is sent.
        assertEquals("Please enter phone number.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.backEnd().sms(phone).isEmpty());

        Host.type(login, R.id.loginphone, phone);
        login.findViewById(R.id.forgot).performClick();
        // With a phone typed, LogIn finishes and starts ResetForgottenPassword with that phone
        // after the code is sent.
        Host.waitFor(login::isFinishing);
        Intent toReset = shadowOf(login).peekNextStartedActivity();
        assertEquals(ResetForgottenPassword.class.getName(), toReset.getComponent().getClassName());
        assertEquals(phone, toReset.getStringExtra("phone"));

        Activity reset = Host.next(login);
        List<String> sent = Host.backEnd().sms(phone);
        assertEquals(1, sent.size());
        // The reset screen takes the code from the SMS together with the new password typed twice.
        Host.type(reset, R.id.otp, otpIn(sent.get(0)));
        Host.type(reset, R.id.newpassword, "found-again-2");
        Host.type(reset, R.id.retypepassword, "found-again-2");
        reset.findViewById(R.id.resetbutton).performClick();
        Host.waitFor(reset::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("found-again-2", Host.backEnd().retailer(r.getString("uid")).getString("password"));

        Activity again = Host.next(reset);
        Host.submit(again, phone, "found-again-2");
        assertDashboardFor(r, shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void enterMovesFromPhoneToPasswordAndThenLogsIn() throws Exception {
        JSONObject r = Host.retailer();
        Activity login = open();
        EditText phone = login.findViewById(R.id.loginphone);
        EditText pass = login.findViewById(R.id.loginpass);
        phone.setText(r.getString("phone"));
        phone.requestFocus();
        // Enter on the phone field only moves focus, while Enter on the password field submits
        // like the login button.
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(pass.hasFocus());

        pass.setText(r.getString("password"));
        pass.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(login::isFinishing);
        assertDashboardFor(r, shadowOf(login).peekNextStartedActivity());
    }

    /** The LogIn screen as the app opens it. */
    private static Activity open() throws Exception {
        // Host.start() builds LogIn and get() returns the activity itself.
        return Host.start().get();
    }

    /** Logs in from a new device and returns the OTP dialog (otplayout) that follows, other than the one before. */
    private static Dialog otpDialogAfterLogIn(Activity login, JSONObject r, Dialog before) throws Exception {
        Host.type(login, R.id.loginphone, r.getString("phone"));
        Host.type(login, R.id.loginpass, r.getString("password"));
        login.findViewById(R.id.loginbutton).performClick();
        // The latest dialog must differ from before, be showing and hold okbutton. Without the
        // before check, a second login would at once return the first, already dismissed dialog.
        Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.okbutton) != null;
        });
        Dialog otp = ShadowDialog.getLatestDialog();
        // Checks that the dialog found also has the responce field the code is typed into.
        assertTrue(otp != before && otp.isShowing() && otp.findViewById(R.id.responce) != null);
        return otp;
    }

    private static void confirm(Dialog otpDialog, String otp) {
        // Clearing toasts first lets callers wait for the reply's toast instead of reading an
        // older one.
        ShadowToast.reset();
        ((EditText) otpDialog.findViewById(R.id.responce)).setText(otp);
        otpDialog.findViewById(R.id.okbutton).performClick();
    }

    /** The code in an OTP text the back-end sent ("Your OTP is 123456"). */
    private static String otpIn(String sms) {
        // Removing every non-digit leaves the code, so "Your OTP is 123456" gives "123456". Any
        // other digits in the text would be joined onto it.
        return sms.replaceAll("\\D", "");
    }

    private static String wrong(String otp) {
        // Raises the first digit by one and wraps 9 to 0, keeping the rest: "123456" becomes
        // "223456" and "987654" becomes "087654".
        return (otp.charAt(0) == '9' ? "0" : String.valueOf((char) (otp.charAt(0) + 1))) + otp.substring(1);
    }

    private static void assertDashboardFor(JSONObject r, Intent started) throws Exception {
        // A null intent means LogIn stayed put, and the latest toast in the failure message shows
        // why.
        assertNotNull("LogIn opened no screen; toast: " + ShadowToast.getTextOfLatestToast(), started);
        assertEquals(Retailer.class.getName(), started.getComponent().getClassName());
        // The dashboard must be opened for this retailer's uid.
        assertEquals(r.getString("uid"), started.getStringExtra("uid"));
    }
}

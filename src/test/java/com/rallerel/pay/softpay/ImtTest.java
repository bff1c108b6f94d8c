/*
 * Robolectric tests of the IMT screens, driving both the app's screens and the back-end's records.
 * They cover paging, search and deletion of beneficiaries, adding one with an IFSC look-up and a
 * paid name check, and editing it. They also cover sending money confirmed by the retailer's OTP,
 * sharing the slip, and the report's retry and refresh of pending transfers. Screens are started
 * directly with the intent extras they read, through DmtTest.start. Data is seeded by calling the
 * same back-end operations the screens call, through DmtTest.call. Each test registers a fresh
 * retailer, then checks what the screens show and what the back-end holds afterwards, such as
 * wallet, ledger and beneficiaries.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The IMT screens: IMTSearchAndADD, which nothing in the app starts, is started by the host; the rest from it. */
@RunWith(RobolectricTestRunner.class)
public class ImtTest {

    @Test
    public void beneficiariesArePagedSearchedAndDeleted() throws Exception {
        JSONObject r = Host.retailer("wallet", "1000.00");
        for (int i = 1; i <= 12; i++) {
            // For i from 1 to 12 this gives accounts "7000000101" to "7000000112" and mobiles
            // "9811100011" to "9811100022".
            beneficiary(r, "Payee " + i, "7000000" + (100 + i), "HDFC0000001", "98111000" + (10 + i));
        }
        Activity search = home(r);
        ListView rows = search.findViewById(R.id.listVewbenificiary);
        // Before any list is requested, the adapter holds one row whose layout has no personname
        // view, so row returns null.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(null, row(rows, 0, R.id.personname));

        search.findViewById(R.id.benificiarylist).performClick();
        // The first load brings one page of 10, with Payee 10 on top.
        Host.waitFor(() -> rows.getAdapter().getCount() == 10);
        assertEquals("Payee 10", row(rows, 0, R.id.personname));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(search.findViewById(R.id.pulltorefresh), "mListener"))
                .onRefresh();
        // The pull-to-refresh listener is private to SwipeRefreshLayout and is fetched by
        // reflection. Calling it loads past the first page, giving all 12 rows.
        Host.waitFor(() -> rows.getAdapter().getCount() == 12);
        assertEquals("Payee 12", row(rows, 0, R.id.personname));

        find(search, "Payee 11");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Not verified", row(rows, 0, R.id.isvarified));
        // In choose's dialog, the neutral button is Delete, the negative is Edit and the positive
        // is Fund Transfer.
        choose(rows, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete?", Host.message());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the search field still holds a phrase, and the list goes back to the
        // single row without a name.
        Host.waitFor(() -> "Beneficiary account deleted".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().getCount() == 1
                && row(rows, 0, R.id.personname) == null);
        assertEquals(null, row(rows, 0, R.id.personname));
        // The back-end lists pages by an offset ("location") of 0 and 10, and together the pages
        // must hold the 11 that remain.
        assertEquals(11, new JSONArray(DmtTest.call("getbeneficiarygen", "uid", r.getString("uid"), "location", "0")).length()
                + new JSONArray(DmtTest.call("getbeneficiarygen", "uid", r.getString("uid"), "location", "10")).length());
    }

    @Test
    public void beneficiaryIsAddedWithIfscLookUpAndPaidNameCheckThenEdited() throws Exception {
        JSONObject r = Host.retailer("wallet", "100.00");
        Activity search = home(r);
        ListView rows = search.findViewById(R.id.listVewbenificiary);
        // With no beneficiaries, the single row opens the add form. Its intent is kept so the
        // result can be delivered for that same request.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent toForm = shadowOf(search).peekNextStartedActivity();
        Activity form = Host.next(search);

        submit(form, "Please enter account number.");
        Host.type(form, R.id.accountno, "30012345678");
        View account = form.findViewById(R.id.accountno);
        // Losing focus masks the account number with a password transformation.
        account.getOnFocusChangeListener().onFocusChange(account, false);
        assertTrue(((TextView) account).getTransformationMethod() instanceof PasswordTransformationMethod);
        // The repeated number differs only in its last digit.
        Host.type(form, R.id.accountnorepet, "30012345670");
        submit(form, "Both account number is not same");
        Host.type(form, R.id.accountnorepet, "30012345678");
        Host.type(form, R.id.mobile, "9811100001");
        Host.type(form, R.id.name, "M Joshi");
        Host.type(form, R.id.ifsc, "ABCD0999999");
        // 300 ms lets the IFSC look-up reply arrive before submitting.
        Host.settle(300, () -> false);
        submit(form, "Please enter proper IFSC.");
        Host.type(form, R.id.ifsc, "SBIN0000691");
        Host.waitFor(() -> Host.text(form, R.id.bankname).equals("Bank : STATE BANK OF INDIA"));
        assertEquals("Branch : NEW DELHI MAIN", Host.text(form, R.id.branchname));

        // The name field's right-hand icon starts the paid name check, which first asks to confirm
        // the ₹5 charge.
        tapRightIcon(form.findViewById(R.id.name));
        assertEquals("\u20B95 will be deducted from your wallet are you sure to continue?", Host.message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Host.message().equals("Name verification successful."));
        assertEquals("MEERA JOSHI", Host.text(form, R.id.name));
        // 100.00 minus 5 leaves 95.00 in the stored wallet, and the retailer's first ledger entry
        // is the -5.00 debit.
        assertEquals("95.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        assertEquals("-5.00", DmtTest.wallet(r).get(0).getString("amount"));
        submit(form, "Beneficiary account creation successful.");

        form.onBackPressed();
        Intent back = shadowOf(form).getResultIntent();
        // Going back returns the new balance to the list screen as w_balance.
        assertEquals("95.00", back.getStringExtra("w_balance"));
        shadowOf(search).receiveResult(toForm, Activity.RESULT_OK, back);
        Host.waitFor(() -> "MEERA JOSHI".equals(row(rows, 0, R.id.personname)));
        assertEquals("Verified", row(rows, 0, R.id.isvarified));

        // The negative button is Edit, which opens the same form in update mode.
        choose(rows, DialogInterface.BUTTON_NEGATIVE);
        Activity edit = Host.next(search);
        assertEquals("UPDATE", Host.text(edit, R.id.submitbutton));
        Host.type(edit, R.id.accountnorepet, "30012345678");
        Host.type(edit, R.id.mobile, "9811100009");
        // An update reports the same message as a creation.
        submit(edit, "Beneficiary account creation successful.");
        // A search for "3001" must find a single beneficiary. So the edit updated the record in
        // place, with the new phone, and kept it verified.
        JSONArray kept = new JSONArray(DmtTest.call("getbeneficiary", "uid", r.getString("uid"), "searchphrease", "3001"));
        assertEquals(1, kept.length());
        assertEquals("9811100009", kept.getJSONObject(0).getString("phonenumber"));
        assertEquals("yes", kept.getJSONObject(0).getString("isvarified"));
    }

    @Test
    public void moneyIsSentByImtWithTheRetailersOtpAndTheSlipIsShared() throws Exception {
        JSONObject r = Host.retailer("wallet", "2000.00");
        beneficiary(r, "MEERA JOSHI", "30012345678", "SBIN0000691", "9811100001");
        Activity search = home(r);
        find(search, "MEERA");
        choose(search.findViewById(R.id.listVewbenificiary), DialogInterface.BUTTON_POSITIVE);
        Activity send = Host.next(search);
        assertEquals("Acc No : 30012345678", Host.text(send, R.id.recepaccno));

        // 2500 exceeds the 2000.00 wallet.
        proceed(send, "2500");
        assertEquals("You don't have sufficient wallet balance.", Host.message());
        // 200000 also exceeds the wallet, yet the limit message is the one shown.
        proceed(send, "200000");
        assertEquals("Maximum IMT limit is 2L Rs/-", Host.message());
        // 1500 fits both checks, so the OTP dialog opens, and proceed returns it.
        Dialog otp = proceed(send, "1500");
        otp.findViewById(R.id.okbutton).performClick();
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.responce)).setText("000000".equals(DmtTest.lastOtp(r.getString("phone"))) ? "1" : "000000");
        otp.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> Host.message().equals("OTP does't match"));
        // A failed OTP leaves the stored wallet untouched.
        assertEquals("2000.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));

        otp = proceed(send, "1500");
        ((EditText) otp.findViewById(R.id.responce)).setText(DmtTest.lastOtp(r.getString("phone")));
        otp.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
        // 2000 minus 1500 leaves 500.00, in both the screen label and the stored wallet.
        assertEquals("Wallet balance : \u20B9500.00", Host.text(send, R.id.walletbalance));
        assertEquals("500.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        Activity slip = Host.next(send);
        assertEquals("Transaction Successful", Host.text(slip, R.id.pendigreport));
        // The slip shows the amount as typed, without decimals.
        assertEquals("\u20B91500", Host.text(slip, R.id.amountText));
        assertTrue(Host.text(slip, R.id.rrnNoText).matches("\\d{12}"));

        // With storage permission already granted, print writes the image and shares it instead of
        // asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        slip.findViewById(R.id.printButton).performClick();
        Intent share = shadowOf(slip).getNextStartedActivity();
        // The started intent is a chooser that wraps the send intent carrying the JPEG.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        android.net.Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        // The image file is named after the transaction id and must not be empty.
        assertTrue(image.getPath(), image.getPath().endsWith(Host.text(slip, R.id.txnidText) + ".jpg")
                && new java.io.File(image.getPath()).length() > 0);
    }

    @Test
    public void reportRetriesAPendingTransferWithoutASecondDebitAndRefreshesOneTheBankHolds() throws Exception {
        // The three transfers below total 600, which leaves 9400.00.
        JSONObject r = Host.retailer("wallet", "10000.00");
        transfer(r, "SUNIL YADAV", "0244000100099", "PUNB0244200", "100");
        transfer(r, "FARAH KHAN", "531010077001", "UBIN0531031", "200");
        transfer(r, "MEERA JOSHI", "30012345678", "SBIN0000691", "300");
        Activity report = DmtTest.start(ImtReport.class, "uid", r.getString("uid"), "wallet_balance", "9400.00");
        ListView rows = report.findViewById(R.id.listVewbenificiary);
        Host.waitFor(() -> rows.getAdapter().getCount() == 3);
        // Row 0 has no retry button, while the PENDING and PENDING_BANK rows do.
        assertEquals("PENDING", row(rows, 2, R.id.status));
        assertEquals("PENDING_BANK", row(rows, 1, R.id.status));
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.retry).getVisibility());

        // Retrying a PENDING transfer opens its slip for a result and must not debit the wallet
        // again.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.retry).performClick();
        Host.waitFor(() -> shadowOf(report).peekNextStartedActivityForResult() != null);
        Intent toSlip = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("PENDING", toSlip.getStringExtra("status"));
        assertEquals("9400.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        // Delivering the slip's result makes the report reload its rows.
        shadowOf(report).receiveResult(toSlip, Activity.RESULT_OK, null);
        Host.waitFor(() -> rows.getAdapter().getCount() == 3);

        // Retrying a PENDING_BANK transfer updates the row in place to SUCCESS.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.retry).performClick();
        Host.waitFor(() -> rows.getAdapter().getCount() == 3 && "SUCCESS".equals(row(rows, 1, R.id.status)));
        assertEquals("SUCCESS", row(rows, 1, R.id.status));

        // The lowercase phrase still finds FARAH KHAN, so the search ignores case.
        find(report, "farah");
        Host.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("FARAH KHAN", row(rows, 0, R.id.personname));
        ((TextView) report.findViewById(R.id.dateF)).setText("2001-01-01");
        ((TextView) report.findViewById(R.id.dateT)).setText("2001-01-31");
        // With an empty phrase and a range in 2001, before any of these transfers, no rows match.
        find(report, "");
        Host.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, rows.getAdapter().getCount());
        report.onBackPressed();
        // Going back returns the unchanged balance as w_balance.
        assertEquals("9400.00", shadowOf(report).getResultIntent().getStringExtra("w_balance"));
    }

    // ---- helpers ----

    private static Activity home(JSONObject r) throws Exception {
        // This makes sure the back-end is running and the app's base URL property is set before
        // the screen makes its first request.
        Host.backEnd();
        return DmtTest.start(IMTSearchAndADD.class, "uid", r.getString("uid"), "phone", r.getString("phone"), "contact_person",
                r.getString("contact_person"), "business_name", r.getString("business_name"), "wallet_balance", r.getString("wallet"));
    }

    /** A beneficiary saved as AddBeneficiary saves it, with the bank the IFSC look-up gives. */
    private static void beneficiary(JSONObject r, String name, String acc, String ifsc, String mobile) throws Exception {
        // The bank and branch come from the same IFSC look-up the form uses. The beneficiary is
        // saved as not verified.
        JSONObject bank = new JSONObject(DmtTest.call("validateifsc", "ifsc", ifsc));
        assertEquals("success", DmtTest.call("createbeneficiary", "accno", acc, "ifsc", ifsc, "bnk_name", bank.getString("BANK"),
                "branch", bank.getString("BRANCH"), "mobile", mobile, "name", name, "email", "", "isverified", "no", "uid",
                r.getString("uid")));
    }

    /** An IMT transfer the retailer confirmed with the OTP sent to them, as ImtSendMoney makes it. */
    private static void transfer(JSONObject r, String name, String acc, String ifsc, String amount) throws Exception {
        beneficiary(r, name, acc, ifsc, "9811100001");
        // A search by account number finds the saved beneficiary's id, bank and branch, which the
        // transfer call needs.
        JSONObject b = new JSONArray(DmtTest.call("getbeneficiary", "uid", r.getString("uid"), "searchphrease", acc)).getJSONObject(0);
        assertEquals("ok", DmtTest.call("sendotptoverifyretailer", "uid", r.getString("uid")));
        assertEquals("success", DmtTest.call("confotpforimt", "uid", r.getString("uid"), "otp", DmtTest.lastOtp(r.getString("phone"))));
        // The outcome of the transfer call is not asserted, and its status is left for the report
        // to show.
        DmtTest.call("executeimttransaction", "beneficiaryname", name, "beneficiaryacc", acc, "ifsccode", ifsc, "phone",
                b.getString("phonenumber"), "bank_name", b.getString("bankame"), "branch_name", b.getString("branchname"),
                "amount", amount, "uid", r.getString("uid"), "beneficiaryid", b.getString("beneficiaryid"));
    }

    /** Taps the search icon (the field's right drawable) with the phrase typed, and waits for the reply. */
    private static void find(Activity screen, String phrase) throws Exception {
        EditText field = screen.findViewById(R.id.search_field);
        field.setText(phrase);
        tapRightIcon(field);
        // The fixed 600 ms gives the search reply time to replace the list.
        Host.settle(600, () -> false);
    }

    private static void tapRightIcon(View field) throws Exception {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x equal to getRight() lands at or beyond the field's right edge, where
        // its right drawable sits. A y of 1 keeps the touch inside the field.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight(), 1, 0);
        field.dispatchTouchEvent(up);
        // A zero timeout with a condition that is always true idles the looper exactly once.
        Host.settle(0, () -> true);
    }

    /** Taps the first row and picks an operation: Fund Transfer, Edit or Delete. */
    private static void choose(ListView rows, int button) throws Exception {
        // A click on row 0 opens the operations dialog, and the chosen button is pressed on it.
        rows.getAdapter().getView(0, null, rows).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.settle(0, () -> true);
    }

    private static Dialog proceed(Activity send, String amount) throws Exception {
        // The current dialog is remembered so the wait only ends on a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.amounttext)).setText(amount);
        send.findViewById(R.id.proceedlevel).performClick();
        // The wait skips the "Please Wait" progress dialog. It ends on the OTP dialog, which has
        // the responce field, or on a message dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(R.id.responce) != null || !Host.message().startsWith("Please Wait")));
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Activity form, String expected) throws Exception {
        // Counting toasts first means an old toast with the same text cannot satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.submitbutton).performClick();
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts || Host.message().equals(expected));
        // The expected text may arrive either as a new toast or as a dialog message, and a new
        // toast takes precedence.
        assertEquals(expected, ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : Host.message());
    }

    private static String row(ListView rows, int i, int id) {
        TextView text = rows.getAdapter().getView(i, null, rows).findViewById(id);
        // The result is null when the row's layout has no such view, as in the row shown before a
        // list loads.
        return text == null ? null : text.getText().toString();
    }

}

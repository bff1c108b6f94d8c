/*
 * Drives the AEPS onboarding and report screens from end to end under Robolectric. Each test seeds
 * a retailer and back-end records through Host, then opens each next screen by taking the Intent
 * the current screen started (started) and building it (launch). Results go back by hand, through
 * handBack for finished screens and answer for RD-service replies. The back-end behind
 * Host.backEnd() is static and shared by all tests, so checks filter records to the test's
 * retailer with mine. The tests also read the SMS stored there to type the OTP. started takes the
 * queued Intents in order, so each tap that starts a screen needs its own started call before the
 * next tap's Intent can be reached. List rows are compared as their TextView texts joined with
 * "|".
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valnero.avanitelecom.Ekyc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rdservice.RdService;

/** AEPS onboarding (RegisterAEPS, Ekyc) and the AEPS report screens, against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class AepsAccountTest {

    /** A Verhoeff-valid Aadhaar number: the agent's own. */
    private static final String AADHAAR = "234567890124";

    @Test
    public void onboardingAppliesVerifiesTheOtpAndTheAgentsEkycThenTheDashboardHasTheMerchantKey() throws Exception {
        // The retailer starts with an empty marchent_key and an empty fingpayekyc, and the panel
        // tap then leads to registration; the end of the test checks that both fields are filled.
        JSONObject r = Host.retailer("marchent_key", "", "comission", "1.50", "adhar", AADHAAR, "fingpayekyc", "");
        Retailer dashboard = Host.dashboard(r);
        // Tapping the panel only queues an Intent; started takes it and launch builds the screen
        // through setup.
        dashboard.findViewById(R.id.aepspanel).performClick();
        Intent toRegister = started(dashboard);
        Activity register = launch(toRegister);

        Intent toEkyc = applyAndVerify(register, r);
        assertEquals(Ekyc.class.getName(), toEkyc.getComponent().getClassName());
        Activity ekyc = launch(toEkyc);
        RdService mantra = RdService.mantra("MFS" + r.getString("uid"));
        // The screen's first RD-service request on start is the device-info one; answering it with
        // the mantra reply shows the toast and raises that tile's alpha to 1.
        answer(ekyc, mantra, started(ekyc));
        assertEquals("MANTRA biometric device plugged in", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, ekyc.findViewById(R.id.mantra).getAlpha(), 0f);
        // The Aadhaar field is filled asynchronously, so the test polls for it rather than reading
        // it at once.
        Host.waitFor(() -> Host.text(ekyc, R.id.aadhaar).equals(AADHAAR));
        // The mkey field shows the subMerchantId that registration put into the Ekyc Intent.
        assertEquals(toEkyc.getStringExtra("subMerchantId"), Host.text(ekyc, R.id.mkey));

        // The start button sends a capture request, which is answered the same way as the info
        // request.
        ekyc.findViewById(R.id.startbutton).performClick();
        answer(ekyc, mantra, started(ekyc));
        Host.waitFor(ekyc::isFinishing);
        assertEquals("E-KYC completed successfully", ShadowToast.getTextOfLatestToast());
        // Ekyc's result goes to registration, which then finishes; registration's own result must
        // then go to the dashboard, in that order.
        handBack(register, toEkyc, ekyc);
        assertTrue(register.isFinishing());
        handBack(dashboard, toRegister, register);

        JSONObject kept = Host.backEnd().retailer(r.getString("uid"));
        // The expected key is "MK" plus the uid without its first character; for example, a uid
        // "R42" gives "MK42".
        String key = "MK" + r.getString("uid").substring(1);
        assertEquals(key, kept.getString("marchent_key"));
        assertEquals("done", kept.getString("fingpayekyc"));
        // The ekyc record list is shared by every test, so mine keeps only this retailer's records
        // before the first one is read.
        assertEquals(AADHAAR, mine(Host.backEnd().records("ekyc"), r).get(0).getString("aadhaar"));
        dashboard.findViewById(R.id.aepstransactionhistory).performClick();
        Intent report = started(dashboard);
        assertEquals(AepsbalanceSheet.class.getName(), report.getComponent().getClassName());
        // The history tile passes the stored key on to the balance-sheet report.
        assertEquals(key, report.getStringExtra("marchent_key"));
    }

    @Test
    public void onboardingAsksForTheAgreementResendsOnAWrongOtpAndOnceAppliedOnlyWaitsForActivation() throws Exception {
        // The retailer has no fingpayekyc field, and its key is empty, so the panel leads to
        // registration again.
        JSONObject r = Host.retailer("marchent_key", "", "adhar", AADHAAR);
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.aepspanel).performClick();
        Intent toRegister = started(dashboard);
        Activity register = launch(toRegister);

        // Applying with the box unticked only shows a toast and sends no OTP.
        register.findViewById(R.id.applybutton).performClick();
        assertEquals("Please Agree With Our Terms & Conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.agreementcheckbox)).setChecked(true);
        register.findViewById(R.id.applybutton).performClick();
        Dialog otp = otpDialog(r, 1);
        ((EditText) otp.findViewById(R.id.responce)).setText("000000".equals(lastOtp(r)) ? "111111" : "000000");
        otp.findViewById(R.id.okbutton).performClick();
        // A wrong code makes the screen send a second SMS and show a new dialog, so the wait is
        // for count 2 rather than 1.
        Dialog again = otpDialog(r, 2);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.cancelbutton).performClick();
        // Backing out after applying leaves the application stored, which changes what the next
        // panel tap does.
        register.onBackPressed();
        handBack(dashboard, toRegister, register);

        dashboard.findViewById(R.id.aepspanel).performClick();
        // On the second visit, registration finishes by itself, starts HaultForAEPSActivation and
        // leaves RESULT_CANCELED.
        Activity second = launch(started(dashboard));
        Host.waitFor(second::isFinishing);
        assertEquals(HaultForAEPSActivation.class.getName(), started(second).getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void ekycRefusesAnInvalidAadhaarAndAFailedEkycIsReportedByRegister() throws Exception {
        // This number differs from AADHAAR only in its last digit, and the Ekyc screen rejects it.
        JSONObject r = Host.retailer("marchent_key", "", "adhar", "234567890123");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.aepspanel).performClick();
        Activity register = launch(started(dashboard));
        Intent toEkyc = applyAndVerify(register, r);
        Activity ekyc = launch(toEkyc);
        // Waits until all 12 digits of the stored number are shown.
        Host.waitFor(() -> Host.text(ekyc, R.id.aadhaar).length() == 12);
        // Empties the started queue so the later assertNull sees only what the start button
        // starts.
        while (shadowOf(ekyc).getNextStartedActivity() != null) {
            // the device's INFO requests
        }

        ekyc.findViewById(R.id.startbutton).performClick();
        // The invalid number stops at a message dialog, and no capture request is started.
        assertEquals("Invalid Aadhaar Number", Host.message());
        assertNull(shadowOf(ekyc).getNextStartedActivity());
        ekyc.onBackPressed();
        handBack(register, toEkyc, ekyc);
        // Backing out of Ekyc gives a result that registration reports as a failure; registration
        // stays open and the key stays empty.
        assertEquals("Your E-Kyc registration failed", Host.message());
        assertFalse(register.isFinishing());
        assertEquals("", Host.backEnd().retailer(r.getString("uid")).getString("marchent_key"));
    }

    @Test
    public void reportsListTheTransactionsBalanceSheetAndMoveToBankRequestsTheServerKeeps() throws Exception {
        // The nanoTime suffix keeps the merchant key distinct from keys seeded by other tests in
        // the shared back-end.
        JSONObject r = Host.retailer("marchent_key", "MKR" + System.nanoTime(), "trade", "1100.00");
        aeps(r, "CW", "500.00", "T1", "111111111111", "Success", "2026-03-05 14:20:30", "State Bank of India", "234567890124");
        aeps(r, "CW", "300.00", "T2", "", "Failed", "2026-03-06 09:05:00", "Bank of Baroda", "5823456789012341");
        aeps(r, "BE", "0", "T3", "333333333333", "Success", "2026-03-07 10:00:00", "Canara Bank", "582136473096");
        move(r, "MB1", "400.00", "2026-03-06 12:00:00", "cleared");
        move(r, "MB2", "100.00", "2026-03-08 12:00:00", "pending");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.aepstransactionhistory).performClick();
        Activity sheet = launch(started(dashboard));
        ListView list = sheet.findViewById(R.id.layoutpanel);
        // The adapter is set only after the fetch completes, so the rows are not read before it
        // exists.
        Host.waitFor(() -> list.getAdapter() != null);

        List<String> rows = rows(list);
        // T1 is missing from the first report's rows, and T3 comes first. The time is shown on a
        // 12-hour clock, and the id is masked down to its last four digits. A 12-digit number such
        // as 582136473096 becomes "XXXX-XXXX-3096", and a 16-digit one is labelled Virtual Id.
        assertEquals(3, rows.size());
        assertEquals("TxnId : T3|Success|Amount : \u20B90|Bank RRN : 333333333333|Date & Time : 7/3/2026 10:00:00 AM|"
                + "Aadhar No. : XXXX-XXXX-3096|Bank Name : Canara Bank", rows.get(0));
        assertEquals("TxnId : T2|Failed|Amount : \u20B9300.00|Bank RRN : |Date & Time : 6/3/2026 9:05:00 AM|"
                + "Virtual Id. : XXXX-XXXX-XXXX-2341|Bank Name : Bank of Baroda", rows.get(1));

        ((EditText) sheet.findViewById(R.id.searchkey)).setText("state bank");
        ((TextView) sheet.findViewById(R.id.dateviewfrom)).setText("2026-03-05");
        ((TextView) sheet.findViewById(R.id.dateviewto)).setText("2026-03-06");
        // The lowercase search "state bank" still matches the stored bank name, and the from/to
        // range covers only the days of T1 and T2. Clearing the search then gives both rows of
        // that range.
        assertEquals(1, load(sheet, list, R.id.transactions).size());
        ((EditText) sheet.findViewById(R.id.searchkey)).setText("");
        assertEquals(2, load(sheet, list, R.id.transactions).size());
        ((EditText) sheet.findViewById(R.id.searchkey)).setText("no such bank");
        // The toast count is taken before the tap, so the wait ends on a new toast and not on an
        // earlier one with the same text.
        int toasts = ShadowToast.shownToastCount();
        assertEquals(0, load(sheet, list, R.id.transactions).size());
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());

        ((TextView) sheet.findViewById(R.id.dateviewfrom)).setText("");
        ((TextView) sheet.findViewById(R.id.dateviewto)).setText("");
        List<String> balance = load(sheet, list, R.id.balancesheet);
        // The balance sheet lists the four entries oldest first. Worked through: 1110.00 + 500.00
        // = 1610.00; the failed withdrawal leaves 1610.00; 1610.00 - 400.00 - 5.00 fee = 1205.00;
        // 1205.00 - 100.00 - 5.00 = 1100.00, the seeded trade.
        assertEquals(4, balance.size());
        assertEquals("\u20B9500.00|Succ|Before: |\u20B91110.00|After: |\u20B91610.00|"
                + "AEPS Cash Withdrawal State Bank of India RRN 111111111111|2026-03-05 14:20:30", balance.get(0));
        assertEquals("\u20B9300.00|Fail|Before: |\u20B91610.00|After: |\u20B91610.00|"
                + "AEPS Cash Withdrawal Bank of Baroda RRN |2026-03-06 09:05:00", balance.get(1));
        assertEquals("\u20B9400.00|Succ|Before: |\u20B91610.00|After: |\u20B91205.00|"
                + "Move To Bank request MB1|2026-03-06 12:00:00", balance.get(2));
        assertEquals("\u20B9100.00|Succ|Before: |\u20B91205.00|After: |\u20B91100.00|"
                + "Move To Bank request MB2|2026-03-08 12:00:00", balance.get(3));

        // Each request tile lists only the move request with that status: MB2 is pending and MB1
        // is cleared.
        assertEquals("MB2|\u20B9100.00|2026-03-08 12:00:00", String.join("|", load(sheet, list, R.id.pendingrequest)));
        assertEquals("MB1|\u20B9400.00|2026-03-06 12:00:00", String.join("|", load(sheet, list, R.id.clearedrequest)));
    }

    @Test
    public void challanShowsTheSlipSavesItsScreenshotAndSharesItWithWhatsappAsAnImage() throws Exception {
        // WhatsApp on the phone takes shared images.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(whatsapp, images);

        // The slip screen is launched straight from its extras, with no back-end records.
        Activity challan = launch(new Intent(RuntimeEnvironment.getApplication(), AepsChallan.class)
                .putExtra("txnType", "CW").putExtra("status", "Success").putExtra("message", "Withdrawal successful")
                .putExtra("tramitarTxnId", "TT1").putExtra("merchantTxnId", "T1").putExtra("bankRRN", "111111111111")
                .putExtra("withdrawalAmount", "500.00").putExtra("currentBalance", "2500.00")
                .putExtra("userAdhaar", "XXXX-XXXX-0124").putExtra("deviceUsed", "MANTRA"));
        Host.waitFor(() -> Host.message().equals("Share this report?"));
        assertEquals("\u20B9500.00", Host.text(challan, R.id.withdrawalAmount));
        assertEquals("\u20B92500.00", Host.text(challan, R.id.currentBalance));
        assertEquals("111111111111", Host.text(challan, R.id.bankRRN));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = started(challan);
        // The real share Intent is wrapped inside the chooser's EXTRA_INTENT; its EXTRA_STREAM
        // path must point to a non-empty file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        java.io.File slip = new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(slip.length() > 0);
        assertNotNull("WhatsApp does not take the slip", challan.getPackageManager().resolveActivity(share, 0));
    }

    @Test
    public void pendingWithdrawalIsReCheckedUntilTheBankSettlesIt() throws Exception {
        JSONObject r = Host.retailer("marchent_key", "MKP" + System.nanoTime());
        // Seeds the pending withdrawal that the status button looks up by its merchantTxnId.
        aeps(r, "CW", "1000.00", "TP1", "", "Pending", "2026-03-09 11:00:00", "Canara Bank", AADHAAR);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AepsPending.class).putExtra("merchantTxnId", "TP1")
                .putExtra("withdrawalAmount", "1000.00").putExtra("bankRRN", "").putExtra("currentBalance", "0.0")
                .putExtra("deviceUsed", "MANTRA").putExtra("userAdhaar", AADHAAR).putExtra("bankName", "Canara Bank")
                .putExtra("marchent_key", r.getString("marchent_key"));
        Activity pending = launch(in);
        assertEquals("\u20B91000.00", Host.text(pending, R.id.withdrawalamountText));

        // The first check finds the stored status still Pending.
        check(pending, "Status Pending. Please try after sometime");
        // Changes the stored record in place, so the next status request finds it settled.
        mine(Host.backEnd().records("aeps"), r).get(0).put("status", "Success");
        pending.findViewById(R.id.rechargeanother).performClick();
        Host.waitFor(() -> Host.text(pending, R.id.rechargeStatus).equals("Success"));
        assertEquals("Transaction Successful and we are processing the same.", Host.text(pending, R.id.rechargeshortmessage));
        // Once the transaction is settled, the same button finishes the screen instead of checking
        // again.
        pending.findViewById(R.id.rechargeanother).performClick();
        assertTrue(pending.isFinishing());

        // putExtra changes the same Intent, so this launch asks about an unknown id and gets "No
        // Transaction Found".
        check(launch(in.putExtra("merchantTxnId", "NOPE")), "No Transaction Found");
    }

    @Test
    public void miniStatementShowsItsRowsAndPrintsAndSharesTheSlipPage() throws Exception {
        JSONObject r = Host.retailer();
        aeps(r, "MS", "0", "TM1", "444444444444", "Success", "2026-03-10 16:45:00", "Punjab National Bank", AADHAAR);
        // Builds the response the mini-statement screen reads from its aepsResponse extra, with a
        // two-entry txnList.
        JSONObject response = new JSONObject().put("txnType", "ms").put("message", "Request Completed")
                .put("currentBalance", "2500.00").put("tramitarTxnId", "TM1")
                .put("txnList", new JSONArray().put(new JSONObject().put("date", "08/03").put("txntype", "Dr")
                        .put("amount", "-250.5").put("narr", "ATM WDL")).put(new JSONObject().put("date", "09/03")
                        .put("txntype", "Cr").put("amount", "100").put("narr", "NEFT")))
                .put("bankName", "Punjab National Bank").put("bankRRN", "444444444444").put("date", "10/03/2026 16:45")
                .put("aadharNo", "XXXX-XXXX-0124").put("deviceUsed", "MANTRA");
        Activity mini = launch(new Intent(RuntimeEnvironment.getApplication(), MiniSatement.class)
                .putExtra("aepsResponse", response.toString()).putExtra("uid", r.getString("uid")));
        assertEquals("MS", Host.text(mini, R.id.statementtype));
        assertEquals("\u20B92500.00", Host.text(mini, R.id.textamount));
        List<String> rows = rows(mini.findViewById(R.id.transactions));
        // Amounts are shown as numbers without their sign: "-250.5" shows as "₹250.5" and "100"
        // shows as "₹100.0".
        assertEquals("08/03|Dr|\u20B9250.5", rows.get(0));
        assertEquals("09/03|Cr|\u20B9100.0", rows.get(1));

        mini.findViewById(R.id.printmini).performClick();
        // Print starts a chooser wrapping an ACTION_VIEW Intent. Host.fetch loads the page it
        // points to, which shows the Aadhaar masked without hyphens.
        Intent view = started(mini).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page = Host.fetch(view.getData().toString());
        assertTrue(page, page.contains("444444444444") && page.contains("Punjab National Bank") && page.contains("XXXXXXXX0124"));

        mini.findViewById(R.id.sharemini).performClick();
        // The share Intent's EXTRA_TEXT is a link, and the page it leads to holds the RRN.
        Intent share = started(mini).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(Host.fetch(share.getStringExtra(Intent.EXTRA_TEXT)).contains("444444444444"));
    }

    /** Taps the status button and waits for the dialog with the expected message. */
    private static void check(Activity pending, String expected) throws InterruptedException {
        // Waits for the expected text and then asserts it, so a timeout still fails with the two
        // texts compared.
        pending.findViewById(R.id.rechargeanother).performClick();
        Host.waitFor(() -> Host.message().equals(expected));
        assertEquals(expected, Host.message());
    }

    /** Runs the applying: ticks the agreement, applies, types the OTP the phone got and returns the Ekyc Intent. */
    private static Intent applyAndVerify(Activity register, JSONObject r) throws Exception {
        ((CheckBox) register.findViewById(R.id.agreementcheckbox)).setChecked(true);
        // The OTP typed is the last six characters of the newest SMS.
        register.findViewById(R.id.applybutton).performClick();
        Dialog otp = otpDialog(r, 1);
        ((EditText) otp.findViewById(R.id.responce)).setText(lastOtp(r));
        otp.findViewById(R.id.okbutton).performClick();
        return started(register);
    }

    /** Waits until the phone has its count-th OTP and the OTP dialog shows. */
    private static Dialog otpDialog(JSONObject r, int count) throws Exception {
        // All three conditions are polled together, because a dialog from an earlier OTP may still
        // be showing; getString's checked exception is rethrown as an AssertionError, since the
        // lambda cannot throw it.
        Host.waitFor(() -> {
            try {
                Dialog d = ShadowDialog.getLatestDialog();
                return Host.backEnd().sms(r.getString("phone")).size() >= count && d != null && d.isShowing()
                        && d.findViewById(R.id.responce) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // The message in the assertion shows whatever dialog text the screen showed instead of the
        // OTP field.
        assertNotNull("no OTP dialog; shown: " + Host.message(), d.findViewById(R.id.responce));
        return d;
    }

    private static String lastOtp(JSONObject r) throws Exception {
        // The caller needs at least one SMS for this phone; with none, get(-1) throws.
        List<String> sms = Host.backEnd().sms(r.getString("phone"));
        String text = sms.get(sms.size() - 1);
        return text.substring(text.length() - 6);
    }

    /** Seeds an AEPS transaction as the banking screens' back-end stores it. */
    static void aeps(JSONObject r, String type, String amount, String txnid, String rrn, String status, String date,
                     String bank, String aadhaar) throws Exception {
        // Each seeded record stores balance "2500.00", whatever its amount or status.
        Host.backEnd().record("aeps", new JSONObject().put("uid", r.getString("uid")).put("aadhaar", aadhaar).put("bank", bank)
                .put("type", type).put("amount", amount).put("rrn", rrn).put("txnid", txnid).put("status", status)
                .put("date", date).put("balance", "2500.00"));
    }

    /** Seeds a move-to-bank request as the payout back-end stores it. */
    static void move(JSONObject r, String id, String amount, String date, String status) throws Exception {
        // The fee is fixed at 5.00, and the balance sheet figures above include it in each
        // request's deduction.
        Host.backEnd().record("movetobank", new JSONObject().put("uid", r.getString("uid")).put("id", id)
                .put("amount", amount).put("fee", "5.00").put("date", date).put("status", status));
    }

    /** Taps a report tile and returns its rows once the list is replaced. */
    private static List<String> load(Activity sheet, ListView list, int tile) throws Exception {
        // The screen may either replace the adapter or refresh the old one; the observer counts
        // refreshes so that either change ends the wait.
        Object before = list.getAdapter();
        int[] changes = {0};
        android.database.DataSetObserver seen = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        ((android.widget.BaseAdapter) before).registerDataSetObserver(seen);
        sheet.findViewById(tile).performClick();
        // The observer is removed afterwards, so later taps on the same adapter are not counted
        // here. The cast assumes the current adapter is a BaseAdapter.
        Host.waitFor(() -> list.getAdapter() != before || changes[0] > 0);
        ((android.widget.BaseAdapter) before).unregisterDataSetObserver(seen);
        return rows(list);
    }

    /** Each row of the list as the texts of its TextViews joined with "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called with a null convertView, so every row is inflated afresh and none
            // is reused.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("|", out);
    }

    private static void collect(View view, List<String> out) {
        // The walk is depth-first, in child order. EditText and Button are TextViews, so their
        // text is included; a TextView's children are never visited.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    static List<JSONObject> mine(List<JSONObject> records, JSONObject r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : records) {
            // optString gives "" for a missing uid, so records without a uid match a retailer that
            // has none.
            if (o.optString("uid").equals(r.optString("uid"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The device answers the screen's RD-service request, as the phone hands it back. */
    private static void answer(Activity screen, RdService device, Intent request) throws Exception {
        // The reply is delivered with RESULT_OK, as the device would return it to the screen's
        // request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, device.answer(request));
    }

    /** Waits for the Intent the screen starts next and takes it. */
    static Intent started(Activity from) throws InterruptedException {
        // peek polls without removing; only once an Intent exists is it taken off the queue.
        Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent in = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started; shown: " + Host.message(), in);
        return in;
    }

    static Activity launch(Intent in) throws Exception {
        // The Intent must name an explicit component; setup runs the activity through create,
        // start and resume.
        return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in)
                .setup().get();
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void handBack(Activity to, Intent request, Activity done) throws InterruptedException {
        shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The condition never holds, so settle runs its full 200 for the receiving screen's
        // asynchronous work.
        Host.settle(200, () -> false);
    }

}

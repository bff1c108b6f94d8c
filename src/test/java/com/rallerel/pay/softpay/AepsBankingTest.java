/*
 * Exercises the AEPS banking screens reached from the dashboard's tiles, with RdService objects
 * playing the fingerprint and iris devices. open takes the activity the dashboard started for a
 * result and builds it. device answers that screen's latest RD-service request with the device's
 * reply, and bank picks a bank by running BankListActivity and feeding its result back. Finished
 * screens return their results through receiveResult by hand. The shared back-end behind Host is
 * then read to check stored transactions and trade balances. forget empties the queue of started
 * Intents, so the next lookup sees only what the following tap starts.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.widget.EditText;
import android.widget.ListView;

import com.valnero.avanitelecom.AepsSlip;
import com.valnero.avanitelecom.BankListActivity;
import com.valnero.avanitelecom.IrisBanking;
import com.valnero.avanitelecom.MStatement;
import com.valnero.avanitelecom.QrScan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import rdservice.RdService;

/** AEPS banking with the fingerprint and iris devices (the RD-service stand-in), from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AepsBankingTest {

    /**
     * A 12-digit Aadhaar number and a 16-digit virtual id, both typed into the same aadharno
     * field.
     */
    private static final String AADHAAR = "499812345673", VID = "8765432109876541";
    /**
     * Counter giving each test's retailer a distinct key; the key joins the counter and the last
     * digits of nanoTime as text. For example, call 3 at a nanoTime ending 12345 gives
     * "MKA312345".
     */
    private static final AtomicInteger keys = new AtomicInteger();

    @Test
    public void fingerprintWithdrawalCreditsTheTradeBalanceAndItsSlipPrints() throws Exception {
        JSONObject r = shop("100.00");
        Retailer d = dashboard(r);
        Activity bb = open(d, R.id.aepspanel);
        RdService mantra = RdService.mantra("MF1001");
        // The first device call answers the info request sent when the screen opened.
        device(bb, mantra);
        assertEquals("MANTRA biometric device plugged in", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, bb.findViewById(R.id.mantra).getAlpha(), 0f);

        bank(bb, 0);
        ((EditText) bb.findViewById(R.id.aadharno)).setText(AADHAAR);
        ((EditText) bb.findViewById(R.id.amount)).setText("500");
        bb.findViewById(R.id.withdrawal).performClick();
        // The withdrawal tap sends a capture request; answering it makes the screen call the
        // server and start the slip.
        device(bb, mantra);
        Host.waitFor(() -> shadowOf(bb).peekNextStartedActivity() != null);
        Activity slip = Host.next(bb);
        assertTrue(slip instanceof AepsSlip);

        // reduce((a, b) -> b) keeps the last record in stored order, which is this retailer's
        // newest transaction.
        JSONObject txn = Host.backEnd().records("aeps").stream().filter(t -> t.optString("uid").equals(r.optString("uid")))
                .reduce((a, b) -> b).get();
        assertEquals("CW Success 500.00 State Bank of India " + AADHAAR, txn.getString("type") + " " + txn.getString("status")
                + " " + txn.getString("amount") + " " + txn.getString("bank") + " " + txn.getString("aadhaar"));
        // The withdrawal is credited to the trade balance: 100.00 + 500.00 = 600.00.
        assertEquals("600.00", Host.backEnd().retailer(r.getString("uid")).getString("trade"));
        assertEquals("Transaction Successful", Host.text(slip, R.id.transactionstatus));
        assertEquals("\u20B9500.00", Host.text(slip, R.id.amount));
        assertEquals("\u20B9" + txn.getString("balance"), Host.text(slip, R.id.balance));
        assertEquals(txn.getString("rrn"), Host.text(slip, R.id.bankrrn));

        slip.findViewById(R.id.printButton).performClick();
        Host.waitFor(() -> shadowOf(slip).peekNextStartedActivity() != null);
        Intent view = shadowOf(slip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page = Host.fetch(view.getDataString());
        // The print page shows the Aadhaar masked down to its last four digits.
        assertTrue(page, page.contains(txn.getString("rrn")) && page.contains("XXXX-XXXX-5673") && page.contains("500.00"));

        back(d, bb);
        // Only after back passes the result does the dashboard show the new trade balance.
        assertEquals("\u20B9600.00", Host.text(d, R.id.TradeBalance));
    }

    @Test
    public void balanceEnquiryAndMiniStatementShowTheAccountAndTheStatementIsShared() throws Exception {
        // Turns on the file-URI exposure check, so the prepareToLeaveProcess call below throws on
        // a file Uri unless a later VM policy set by the app drops the check.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        JSONObject r = shop("0.00");
        Retailer d = dashboard(r);
        Activity bb = open(d, R.id.aepspanel);
        RdService morpho = RdService.morpho("MO2002");
        device(bb, morpho);
        assertEquals("MORPHO biometric device plugged in", ShadowToast.getTextOfLatestToast());
        bank(bb, 1);
        // The virtual-id radio is chosen before the 16-digit VID is typed into the id field.
        bb.findViewById(R.id.radiobuttonvirtualid).performClick();
        ((EditText) bb.findViewById(R.id.aadharno)).setText(VID);

        bb.findViewById(R.id.balanceenq).performClick();
        device(bb, morpho);
        // Waits until the balance leaves its "₹00.00" placeholder; substring(1) then drops the
        // rupee sign.
        Host.waitFor(() -> !Host.text(bb, R.id.currentbalancecustomer).equals("\u20B900.00"));
        String opening = Host.text(bb, R.id.currentbalancecustomer).substring(1);
        assertEquals(last(r).getString("balance"), opening);
        assertEquals("BE " + VID + " Punjab National Bank", last(r).getString("type") + " " + last(r).getString("aadhaar")
                + " " + last(r).getString("bank"));

        ((EditText) bb.findViewById(R.id.amount)).setText("250");
        bb.findViewById(R.id.withdrawal).performClick();
        device(bb, morpho);
        Host.waitFor(() -> shadowOf(bb).peekNextStartedActivity() != null);
        // The slip started by the 250 withdrawal is dropped unopened, so the mini-statement lookup
        // sees only its own Intent.
        forget(bb);

        bb.findViewById(R.id.ministatement).performClick();
        device(bb, morpho);
        Host.waitFor(() -> shadowOf(bb).peekNextStartedActivityForResult() != null);
        Activity ms = Host.next(bb);
        assertTrue(ms instanceof MStatement);
        // Expected balance: opening minus 250 at two decimals; for example, an opening of 2500.00
        // gives 2250.00.
        String left = new java.math.BigDecimal(opening).subtract(new java.math.BigDecimal(250)).setScale(2).toPlainString();
        assertEquals("Punjab National Bank", Host.text(ms, R.id.bankname));
        assertEquals("\u20B9" + left, Host.text(ms, R.id.balanceAmt));
        ListView rows = ms.findViewById(R.id.listView1);
        // The 250.00 debit is the first row; the second row is the opening balance as a credit
        // with its narration.
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Dr \u20B9250.00", Host.text(first, R.id.Ttype) + " " + Host.text(first, R.id.amountT));
        android.view.View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Cr \u20B9" + opening + " Opening balance", Host.text(second, R.id.Ttype) + " " + Host.text(second, R.id.amountT)
                + " " + Host.text(second, R.id.Narration));

        // Grants the storage permission so the screenshot can be written before sharing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ms.findViewById(R.id.shareit).performClick();
        Intent chooser = shadowOf(ms).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/jpeg Mini Statement Report", share.getAction() + " " + share.getType() + " "
                + share.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file Uri to a non-empty image, which is what the StrictMode check above
        // would catch.
        assertEquals("file", image.getScheme());
        assertTrue(image.toString(), new java.io.File(image.getPath()).length() > 0);
        // handed to another app, as a phone at the manifest's target does, after the start set the VM policy
        ReflectionHelpers.callInstanceMethod(chooser, "prepareToLeaveProcess", ClassParameter.from(Context.class, ms));

        ms.onBackPressed();
        // The mini statement's result carries the new balance back to the banking screen's balance
        // field.
        shadowOf(bb).receiveResult(ms.getIntent(), shadowOf(ms).getResultCode(), shadowOf(ms).getResultIntent());
        assertEquals("\u20B9" + left, Host.text(bb, R.id.currentbalancecustomer));
    }

    @Test
    public void scanningTheAadhaarQrFillsTheNumber() throws Exception {
        Retailer d = dashboard(shop("0.00"));
        Activity bb = open(d, R.id.aepspanel);
        EditText id = bb.findViewById(R.id.aadharno);
        android.view.View bankField = bb.findViewById(R.id.bankname);
        // The up event lands on the Aadhaar field at the bank field's right edge minus one; the
        // screen answers it by starting QrScan for a result.
        float x = bankField.getRight() - 1;
        id.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 5, 0));
        ShadowActivity.IntentForResult sent = shadowOf(bb).getNextStartedActivityForResult();
        assertEquals(QrScan.class.getName(), sent.intent.getComponent().getClassName());
        QrScan scan = Robolectric.buildActivity(QrScan.class, sent.intent).setup().get();
        // The scanned text is an Aadhaar QR XML whose uid attribute carries AADHAAR; the other
        // attributes only fill out the record.
        scan.handleResult(new com.google.zxing.Result("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\""
                + AADHAAR + "\" name=\"Meena Devi\" gender=\"F\" yob=\"1984\" co=\"W/O Ram Lal\" house=\"7\" street=\"Gali 2\""
                + " vtc=\"Sanganer\" po=\"Sanganer\" dist=\"Jaipur\" subdist=\"Sanganer\" state=\"Rajasthan\" pc=\"302029\""
                + " dob=\"01-01-1984\"/>", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        shadowOf(bb).receiveResult(sent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(AADHAAR, id.getText().toString());
        // A number taken from the scan passes the check, so the field has no error.
        assertEquals(null, ((com.google.android.material.textfield.TextInputLayout) bb.findViewById(R.id.textInputaadhaar)).getError());
    }

    @Test
    public void theScreensOwnChecksShowTheirMessagesAndTheServersRefusalGivesAFailedSlip() throws Exception {
        JSONObject r = shop("10.00");
        Retailer d = dashboard(r);
        Activity bb = open(d, R.id.aepspanel);
        RdService startek = RdService.startek("ST3003");
        device(bb, startek);
        assertEquals("STARTEK biometric device plugged in", ShadowToast.getTextOfLatestToast());
        EditText id = bb.findViewById(R.id.aadharno), amount = bb.findViewById(R.id.amount), mobile = bb.findViewById(R.id.mobno);
        com.google.android.material.textfield.TextInputLayout idField = bb.findViewById(R.id.textInputaadhaar);

        // This number differs from AADHAAR in its last digit; the field shows its error as soon as
        // the text changes.
        id.setText("499812345674");
        assertEquals("Invalid Aadhaar Number", String.valueOf(idField.getError()));
        amount.setText("500");
        // The checks run in this order: id, bank, minimum 49, maximum 10,000, then mobile. Each
        // refusal is a dialog, and click returns its text.
        assertEquals("Please enter valid aadhaar number", click(bb, R.id.withdrawal));
        id.setText(AADHAAR);
        assertEquals("Please select your bank", click(bb, R.id.withdrawal));
        bank(bb, 2);
        amount.setText("48");
        assertEquals("Minimum amount should be \u20B949", click(bb, R.id.withdrawal));
        amount.setText("10001");
        assertEquals("Amount should be less than \u20B910,000", click(bb, R.id.withdrawal));
        // 10000 itself is accepted, so the only fault left is the five-digit mobile number.
        amount.setText("10000");
        mobile.setText("98765");
        assertEquals("Please enter correct mobile number.", click(bb, R.id.withdrawal));
        // None of the refused taps sent a capture request.
        assertEquals(null, shadowOf(bb).getNextStartedActivityForResult());

        // The scanner is unplugged: the capture holds no biometric data and nothing is sent.
        mobile.setText("9876500001");
        // An unplugged device answers with no biometric data, and the screen stops before calling
        // the server.
        startek.plugged = false;
        bb.findViewById(R.id.withdrawal).performClick();
        device(bb, startek);
        assertEquals("Bio metric data can't be null", Host.message());

        // More than the account holds: the server refuses, the slip shows the failure and nothing is credited.
        startek.plugged = true;
        bb.findViewById(R.id.withdrawal).performClick();
        device(bb, startek);
        Host.waitFor(() -> shadowOf(bb).peekNextStartedActivity() != null);
        Activity slip = Host.next(bb);
        assertEquals("Transaction Failed", Host.text(slip, R.id.transactionstatus));
        assertEquals("Insufficient balance in account", Host.text(slip, R.id.pendigreport));
        assertEquals("CW Failed", last(r).getString("type") + " " + last(r).getString("status"));
        // The refused withdrawal leaves the trade balance at its seeded 10.00.
        assertEquals("10.00", Host.backEnd().retailer(r.getString("uid")).getString("trade"));

        // No RD service on the phone.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bb.findViewById(R.id.withdrawal).performClick();
        assertEquals("Bio-Metric Driver Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usbDetachDimsTheDeviceAndAnAttachedDeviceIsDetectedAgain() throws Exception {
        Retailer d = dashboard(shop("0.00"));
        Activity bb = open(d, R.id.aepspanel);
        device(bb, RdService.morpho("MO4004"));
        assertEquals(1.0f, bb.findViewById(R.id.morpho).getAlpha(), 0f);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        Host.settle(100, () -> false);
        assertEquals("See you again", ShadowToast.getTextOfLatestToast());
        // The detach broadcast dims the device tile to alpha 0.2.
        assertEquals(0.2f, bb.findViewById(R.id.morpho).getAlpha(), 0f);

        // A Mantra is attached; its RD service is not ready at first, so the screen waits and asks again.
        RdService mantra = RdService.mantra("MF4005");
        mantra.plugged = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Host.settle(100, () -> false);
        // The first reply comes from an unplugged device, so the screen shows its waiting toast
        // and sends the request again; the second device call answers that repeat.
        device(bb, mantra);
        assertEquals("WAITING FOR BIOMETRIC DEVICE", ShadowToast.getTextOfLatestToast());
        mantra.plugged = true;
        device(bb, mantra);
        assertEquals("MANTRA biometric device plugged in", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, bb.findViewById(R.id.mantra).getAlpha(), 0f);
        // Only the attached device's tile is raised; the detached one stays at 0.2.
        assertEquals(0.2f, bb.findViewById(R.id.morpho).getAlpha(), 0f);
    }

    @Test
    public void irisBankingGivesTheBalanceTheCashAndTheStatementAndTheTradeBalanceGoesBack() throws Exception {
        JSONObject r = shop("40.00");
        Retailer d = dashboard(r);
        Activity iris = open(d, R.id.aepsiris);
        assertTrue(iris instanceof IrisBanking);
        RdService eye = RdService.mantraIris("MI5005");
        device(iris, eye);
        assertEquals("MANTRA IRIS device plugged in", ShadowToast.getTextOfLatestToast());
        bank(iris, 3);
        ((EditText) iris.findViewById(R.id.aadharno)).setText("523456789015");

        iris.findViewById(R.id.balanceenq).performClick();
        device(iris, eye);
        Host.waitFor(() -> !Host.text(iris, R.id.currentbalancecustomer).equals("\u20B900.00"));
        // The balance comes from the server's reply to the iris enquiry.
        assertEquals("\u20B910015.00", Host.text(iris, R.id.currentbalancecustomer));

        ((EditText) iris.findViewById(R.id.amount)).setText("1000");
        iris.findViewById(R.id.withdrawal).performClick();
        device(iris, eye);
        Host.waitFor(() -> shadowOf(iris).peekNextStartedActivity() != null);
        Activity slip = Host.next(iris);
        // The slip's balance is the enquiry's 10015.00 minus the 1000.00 withdrawn, which is
        // 9015.00.
        assertEquals("Transaction Successful \u20B91000.00 \u20B99015.00", Host.text(slip, R.id.transactionstatus) + " "
                + Host.text(slip, R.id.amount) + " " + Host.text(slip, R.id.balance));

        iris.findViewById(R.id.ministatement).performClick();
        device(iris, eye);
        Host.waitFor(() -> shadowOf(iris).peekNextStartedActivityForResult() != null);
        Activity ms = Host.next(iris);
        assertEquals("HDFC Bank \u20B99015.00", Host.text(ms, R.id.bankname) + " " + Host.text(ms, R.id.balanceAmt));
        assertEquals(2, ((ListView) ms.findViewById(R.id.listView1)).getAdapter().getCount());

        back(d, iris);
        // Only the withdrawal credits the trade balance: 40.00 + 1000.00 = 1040.00. The enquiry
        // and the statement add nothing.
        assertEquals("\u20B91040.00", Host.text(d, R.id.TradeBalance));
        // The records are checked in stored order: enquiry, withdrawal, statement.
        assertEquals("BE CW MS", Host.backEnd().records("aeps").stream().filter(t -> t.optString("uid").equals(r.optString("uid")))
                .map(t -> t.optString("type")).collect(Collectors.joining(" ")));
    }

    // --- helpers ---

    /** The last AEPS transaction the server stored for the retailer. */
    private static JSONObject last(JSONObject r) throws Exception {
        List<JSONObject> all = Host.backEnd().records("aeps").stream().filter(t -> t.optString("uid").equals(r.optString("uid")))
                .collect(Collectors.toList());
        // Throws if the retailer has no AEPS record yet.
        return all.get(all.size() - 1);
    }

    /** Taps a button of the screen and returns the message it shows. */
    private static String click(Activity screen, int button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        Host.settle(100, () -> false);
        // The latest dialog is compared by identity; with no new dialog the result is "", so a
        // missing message fails the caller's equality check.
        return ShadowDialog.getLatestDialog() == before ? "" : Host.message();
    }

    /** A retailer with its own merchant key and the given trade balance. */
    private static JSONObject shop(String trade) throws Exception {
        return Host.retailer("trade", trade, "marchent_key", "MKA" + keys.incrementAndGet() + System.nanoTime() % 100000);
    }

    /** The dashboard of the retailer, with the shop's location known. */
    private static Retailer dashboard(JSONObject r) throws Exception {
        // Host.locate gives the dashboard a known shop location before any tile is tapped.
        return Host.locate(Host.dashboard(r));
    }

    /** Taps an AEPS tile of the dashboard and opens the screen it started for its result. */
    private static Activity open(Retailer d, int tile) throws Exception {
        // Earlier queued Intents are dropped first, so the screen opened is the one this tile
        // starts.
        forget(d);
        d.findViewById(tile).performClick();
        Host.waitFor(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        assertNotNull("nothing opened; shown: " + Host.message(), shadowOf(d).peekNextStartedActivityForResult());
        return Host.next(d);
    }

    /** Forgets the screens started so far (the list is the app's, not one activity's). */
    private static void forget(Activity any) {
        // Each call in the loop removes one queued Intent, and the loop stops when both queues are
        // empty.
        while (shadowOf(any).getNextStartedActivity() != null || shadowOf(any).getNextStartedActivityForResult() != null) {
            // drop it
        }
    }

    /** The RD-service app answers the Intent the screen sent it last, as the phone hands the result back. */
    private static void device(Activity screen, RdService rd) throws Exception {
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no RD-service Intent sent", sent);
        // The device must handle the request's action, so a request meant for another device type
        // fails here.
        assertTrue(sent.intent.getAction(), rd.handles(sent.intent));
        // Other Intents queued with the request are dropped before the reply arrives, so they
        // cannot be taken for the screen's next start.
        forget(screen);
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK, rd.answer(sent.intent));
        Host.settle(100, () -> false);
    }

    /** Opens the bank list from the screen's bank field and picks the bank at position. */
    private static void bank(Activity screen, int position) throws Exception {
        screen.findViewById(R.id.bankname).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BankListActivity.class.getName(), sent.intent.getComponent().getClassName());
        forget(screen);
        Activity list = Robolectric.buildActivity(BankListActivity.class, sent.intent).setup().get();
        ListView banks = list.findViewById(R.id.banklist);
        // The list screen sets its result from the item click; the view argument is null because
        // the position alone picks the bank.
        banks.performItemClick(null, position, 0);
        shadowOf(screen).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Leaves the AEPS screen with back, and hands its result to the dashboard. */
    private static void back(Retailer d, Activity screen) throws Exception {
        screen.onBackPressed();
        // The result goes to the dashboard under the Intent that started the screen.
        shadowOf(d).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(100, () -> false);
    }


}

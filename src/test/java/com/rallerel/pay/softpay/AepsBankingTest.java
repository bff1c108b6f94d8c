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
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnero.avanitelecom.AepsSlip;
import com.valnero.avanitelecom.BankListActivity;
import com.valnero.avanitelecom.BiometricBanking;
import com.valnero.avanitelecom.MStatement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import rdservice.RdService;

/** AEPS banking with the fingerprint and iris devices (the RD-service stand-in), from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AepsBankingTest {

    private static final String AADHAAR = "499812345673", VID = "8765432109876541";
    private static final AtomicInteger keys = new AtomicInteger();

    @Test
    public void fingerprintWithdrawalCreditsTheTradeBalanceAndItsSlipPrints() throws Exception {
        JSONObject r = shop("100.00");
        Retailer d = dashboard(r);
        Activity bb = open(d, R.id.aepspanel);
        RdService mantra = RdService.mantra("MF1001");
        device(bb, mantra);
        assertEquals("MANTRA biometric device plugged in", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, bb.findViewById(com.valnero.avanitelecom.R.id.mantra).getAlpha(), 0f);

        bank(bb, 0);
        ((EditText) bb.findViewById(com.valnero.avanitelecom.R.id.aadharno)).setText(AADHAAR);
        ((EditText) bb.findViewById(com.valnero.avanitelecom.R.id.amount)).setText("500");
        bb.findViewById(com.valnero.avanitelecom.R.id.withdrawal).performClick();
        device(bb, mantra);
        Host.waitFor(() -> shadowOf(bb).peekNextStartedActivity() != null);
        Activity slip = Host.next(bb);
        assertTrue(slip instanceof AepsSlip);

        JSONObject txn = Host.backEnd().records("aeps").stream().filter(t -> t.optString("uid").equals(r.optString("uid")))
                .reduce((a, b) -> b).get();
        assertEquals("CW Success 500.00 State Bank of India " + AADHAAR, txn.getString("type") + " " + txn.getString("status")
                + " " + txn.getString("amount") + " " + txn.getString("bank") + " " + txn.getString("aadhaar"));
        assertEquals("600.00", Host.backEnd().retailer(r.getString("uid")).getString("trade"));
        assertEquals("Transaction Successful", text(slip, com.valnero.avanitelecom.R.id.transactionstatus));
        assertEquals("\u20B9500.00", text(slip, com.valnero.avanitelecom.R.id.amount));
        assertEquals("\u20B9" + txn.getString("balance"), text(slip, com.valnero.avanitelecom.R.id.balance));
        assertEquals(txn.getString("rrn"), text(slip, com.valnero.avanitelecom.R.id.bankrrn));

        slip.findViewById(com.valnero.avanitelecom.R.id.printButton).performClick();
        Host.waitFor(() -> shadowOf(slip).peekNextStartedActivity() != null);
        Intent view = shadowOf(slip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page = fetch(view.getDataString());
        assertTrue(page, page.contains(txn.getString("rrn")) && page.contains("XXXX-XXXX-5673") && page.contains("500.00"));

        back(d, bb);
        assertEquals("\u20B9600.00", Host.text(d, R.id.TradeBalance));
    }

    // --- helpers ---

    /** A retailer with its own merchant key and the given trade balance. */
    private static JSONObject shop(String trade) throws Exception {
        return Host.retailer("trade", trade, "marchent_key", "MKA" + keys.incrementAndGet() + System.nanoTime() % 100000);
    }

    /** The dashboard of the retailer, with the shop's location known. */
    private static Retailer dashboard(JSONObject r) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Retailer d = Host.dashboard(r);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(26.9124);
        at.setLongitude(75.7873);
        at.setAccuracy(5f);
        at.setTime(System.currentTimeMillis());
        at.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        Host.waitFor(() -> !Host.text(d, R.id.showaddress).startsWith("Please wait"));
        return d;
    }

    /** Taps an AEPS tile of the dashboard and opens the screen it started for its result. */
    private static Activity open(Retailer d, int tile) throws Exception {
        d.findViewById(tile).performClick();
        Host.waitFor(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(d).peekNextStartedActivityForResult();
        assertNotNull("nothing opened; shown: " + message(), started);
        return Host.next(d);
    }

    /** The RD-service app answers the Intent the screen sent it last, as the phone hands the result back. */
    private static void device(Activity screen, RdService rd) throws Exception {
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no RD-service Intent sent", sent);
        assertTrue(sent.intent.getAction(), rd.handles(sent.intent));
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK, rd.answer(sent.intent));
        Host.settle(100, () -> false);
    }

    /** Opens the bank list from the screen's bank field and picks the bank at position. */
    private static void bank(Activity screen, int position) throws Exception {
        screen.findViewById(com.valnero.avanitelecom.R.id.bankname).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BankListActivity.class.getName(), sent.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(BankListActivity.class, sent.intent).setup().get();
        ListView banks = list.findViewById(com.valnero.avanitelecom.R.id.banklist);
        banks.performItemClick(null, position, 0);
        shadowOf(screen).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Leaves the AEPS screen with back, and hands its result to the dashboard. */
    private static void back(Retailer d, Activity screen) throws Exception {
        screen.onBackPressed();
        shadowOf(d).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(100, () -> false);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last ("" if none). */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null || text.getText() == null ? "" : text.getText().toString();
    }
}

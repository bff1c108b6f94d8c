/*
 * Drives the pre-booking form (Prelonch), opened from the dashboard's POS tile, under Robolectric:
 * it fills the form's nine fields, submits, and checks four things: the stored order, the toast,
 * the cleared form and the balance handed back to the dashboard. FIELDS, VALUES and KEYS are
 * parallel arrays, so index i pairs a view id, the text typed into it and the key under which the
 * stored order must hold that text. fill and the assertion loop both depend on that pairing.
 * Orders are picked by the retailer's uid, so records made for other retailers never enter the
 * counts.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PrelonchTest {

    /**
     * The order here must match VALUES and KEYS index by index, so a new field has to be added at
     * the same position in all three arrays.
     */
    private static final int[] FIELDS = {R.id.firstname, R.id.Lastname, R.id.contactno, R.id.address, R.id.state,
            R.id.district, R.id.cityorvillage, R.id.pincode, R.id.gst};
    private static final String[] VALUES = {"Mohan", "Lal", "9811122233", "7 Gandhi Nagar", "Rajasthan", "Ajmer",
            "Kishangarh", "305801", "08ABCDE1234F1Z5"};
    /**
     * These keys are spelled as the stored order spells them, including "firestname" and
     * "Contactno", and are compared exactly.
     */
    private static final String[] KEYS = {"firestname", "lastname", "Contactno", "address", "state", "district",
            "cityvillage", "pincode", "gst"};

    @Test
    public void orderIsStoredFormClearedAndBackShowsTheWalletOnTheDashboard() throws Exception {
        JSONObject r = Host.retailer("wallet", "40.00");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.poslayout).performClick();
        // Only peeked, so Host.next can still take the same start; the intent is kept to route the
        // form's result back to the dashboard at the end.
        Intent toForm = shadowOf(dashboard).peekNextStartedActivity();
        Prelonch form = (Prelonch) Host.next(dashboard);
        fill(form);
        // The wallet changed on the server since the dashboard loaded it: the reply's balance is what comes back.
        Host.backEnd().retailer(r.getString("uid")).put("wallet", "75.00");
        form.findViewById(R.id.submit_button).performClick();
        Host.waitFor(() -> "Operation Successful".equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one order for this uid: a single submit must not store twice.
        List<JSONObject> orders = orders(r);
        assertEquals(1, orders.size());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(VALUES[i], orders.get(0).getString(KEYS[i]));
        }
        // No field feeds "middlename", yet the order must still carry that key with an empty
        // value.
        assertEquals("", orders.get(0).getString("middlename"));
        assertEquals("Operation Successful", ShadowToast.getTextOfLatestToast());
        for (int id : FIELDS) {
            assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
        }

        // Leaving the form returns RESULT_OK with the balance from the server's reply, 75.00, not
        // the 40.00 the dashboard first loaded.
        form.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("75.00", result.getStringExtra("w_balance"));
        shadowOf(dashboard).receiveResult(toForm, Activity.RESULT_OK, result);
        // The dashboard shows the balance with the rupee sign and no space.
        assertEquals("\u20B975.00", ((TextView) dashboard.findViewById(R.id.WalletBalance)).getText().toString());
    }

    @Test
    public void blankPinCodeIsAskedForAndNothingIsSent() throws Exception {
        JSONObject r = Host.retailer();
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.poslayout).performClick();
        Prelonch form = (Prelonch) Host.next(dashboard);
        fill(form);
        ((EditText) form.findViewById(R.id.pincode)).setText("   ");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter pin code", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this step cannot end early; afterwards no order for the
        // uid may exist.
        Host.settle(300, () -> false);
        assertTrue(orders(r).isEmpty());
        // A refused submit keeps what was typed.
        assertEquals("Mohan", ((EditText) form.findViewById(R.id.firstname)).getText().toString());
    }

    private static void fill(Prelonch form) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
    }

    /**
     * Filters "prebookorders" by uid; optString yields "" for a record without uid, so such
     * records never match a real uid.
     */
    private static List<JSONObject> orders(JSONObject r) throws Exception {
        String uid = r.getString("uid");
        return Host.backEnd().records("prebookorders").stream()
                .filter(o -> o.optString("uid").equals(uid)).collect(Collectors.toList());
    }
}

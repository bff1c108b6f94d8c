/*
 * Walks the mobile recharge flow from the dashboard's tile under Robolectric. It covers the
 * contact screen (number entry, history, wallet), the amount screen and its offers, plan browsing,
 * operator and circle choice, the waiting screen and the report. Each test shares one Screens
 * instance: s.open takes the activity started from the given one, and s.close returns an activity
 * that can be closed in turn, so the calls must follow the order in which the app stacks its
 * screens. Server-side state is read and changed directly through Host.backEnd(). That is how the
 * tests set conditions such as a wallet spent elsewhere or a back-dated record, and how they check
 * the wallet ledger and the dispute records.
 */
package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.Screens.idle;
import static com.rallerel.pay.softpay.Screens.row;
import static com.rallerel.pay.softpay.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Mobile recharge from the dashboard (ReceiveContact, ReceiveAmount and the screens they open) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * Kept for the whole test so each open pairs with the screen the previous step started.
     */
    private final Screens s = new Screens();

    @Test
    public void queuedRechargeWaitsForTheOperatorThenReportsAndCarriesTheNewBalanceToTheDashboard() throws Exception {
        // With a 500.00 wallet, the later recharge of 187 must leave 500.00 − 187 = 313.00
        // everywhere it is shown.
        JSONObject r = Host.retailer("wallet", "500.00");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.mobilerechargepanel).performClick();
        Activity contact = s.open(dashboard);
        // The contact screen puts a space between the rupee sign and the amount; the dashboard
        // does not.
        assertEquals("\u20B9 500.00", Host.text(contact, R.id.wallet_amount));

        Host.type(contact, R.id.phonenumber, "9414012345");
        contact.findViewById(R.id.searchIconOne).performClick();
        Activity amount = s.open(contact);
        ListView offers = amount.findViewById(R.id.listview2);
        // This number resolves to a known operator and circle, which offer two recharges.
        Host.waitFor(() -> offers.getAdapter().getCount() == 2);
        assertEquals("Prepaid,Bsnl Rajasthan", Host.text(amount, R.id.numberdata));
        assertEquals(Arrays.asList("\u20B947 | 1 GB data, 14 days", "\u20B9187 | 2 GB/day, unlimited calls, 28 days"),
                rows(offers, R.id.tviewRechargeAmt, R.id.tviewrechargedesc));
        // Using the second offer copies its amount, 187, into the amount field and shows the radio
        // group that chooses the recharge type.
        row(offers, 1).findViewById(R.id.useitbutton).performClick();
        assertEquals("187", Host.text(amount, R.id.amount));
        assertEquals(View.VISIBLE, amount.findViewById(R.id.radioGroup1).getVisibility());
        ((RadioButton) amount.findViewById(R.id.specialRechage)).setChecked(true);

        amount.findViewById(R.id.procedetorecharge).performClick();
        Activity waiting = s.open(amount);
        // A recharge the server queues opens the waiting screen instead of going straight to the
        // report.
        assertEquals(ProcessingRecgarge.class, waiting.getClass());
        assertEquals("\u20B9187", Host.text(waiting, R.id.amountT));
        // Back is refused with a toast while the recharge runs.
        waiting.onBackPressed();
        assertEquals("Please wait until system completes the recharge procedure", ShadowToast.getTextOfLatestToast());
        // The record is taken while still waiting; its status is checked only after the report
        // opens.
        JSONObject kept = Screens.recharges(r).get(0);
        // The debit is already on the server during the wait: 500.00 − 187 = 313.00.
        assertEquals("313.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));

        // The report opens once the waiting screen lets go; by then the record reads Success, with
        // type Special from the checked radio button.
        Activity report = s.open(waiting);
        assertEquals("Success", kept.getString("status"));
        assertEquals("Special", kept.getString("type"));
        assertEquals("Recharge Successful", Host.text(report, R.id.rechargeStatus));
        // The report shows the record's agentid as its transaction id.
        assertEquals(kept.getString("agentid"), Host.text(report, R.id.uniquetransactionid));
        assertEquals("Bsnl | Rajasthan | 9414012345 | \u20B9 187", Host.text(report, R.id.operatorname) + " | "
                + Host.text(report, R.id.circlename) + " | " + Host.text(report, R.id.mobileno) + " | " + Host.text(report, R.id.paymentamount));

        report.findViewById(R.id.rechargeanother).performClick();
        // After "recharge another", three screens above the contact screen are closed in turn, and
        // it then shows 313.00.
        s.close(s.close(s.close(report)));
        assertEquals("\u20B9 313.00", Host.text(contact, R.id.wallet_amount));
        ListView history = contact.findViewById(R.id.listView1);
        // The new recharge is the only row in this retailer's history.
        Host.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("Success | Number : 9414012345 | Amount : \u20B9 187", rows(history, R.id.recharge_status, R.id.number, R.id.amountdata).get(0));

        contact.onBackPressed();
        // Closing the contact screen carries the balance back to the dashboard, which shows it
        // without the space.
        s.close(contact);
        assertEquals("\u20B9313.00", Host.text(dashboard, R.id.WalletBalance));
        // Ledger rows for this uid, written as "amount balance": a single debit of −187.00 that
        // leaves 313.00.
        List<String> moves = Host.backEnd().records("wallet").stream().filter(m -> m.optString("uid").equals(r.optString("uid")))
                .map(m -> m.optString("amount") + " " + m.optString("balance")).collect(Collectors.toList());
        assertEquals(Arrays.asList("-187.00 313.00"), moves);
    }
    @Test
    public void allPlansOfAChosenTypeGiveTheirAmountToTheRecharge() throws Exception {
        // This number resolves to a known operator and circle; the plan screen echoes the circle
        // in its header.
        Activity amount = amountScreen(Host.retailer("wallet", "500.00"), "9810012345");
        amount.findViewById(R.id.brouseplane).performClick();
        Activity plans = s.open(amount);
        assertEquals("For Airtel Delhi", Host.text(plans, R.id.numberdata));
        ListView list = plans.findViewById(R.id.planesList);

        ((Spinner) plans.findViewById(R.id.spinner1)).setSelection(1);
        // Run after spinner index 1 is chosen, so the list holds that plan type before its rows
        // are read.
        idle();
        assertEquals(Arrays.asList("\u20B9100 | Validity : NA     Talk Time : 81.75 | Talktime 81.75",
                "\u20B9500 | Validity : NA     Talk Time : 423.73 | Full talktime 423.73"),
                rows(list, R.id.tviewRechargeAmt, R.id.rechargevalidity, R.id.rechargebenifit));
        // Tapping a benefit shows amount, validity and benefit separated by blank lines; for the
        // second plan that is 500, NA and its talktime.
        row(list, 1).findViewById(R.id.rechargebenifit).performClick();
        Host.settle(200, () -> false);
        assertEquals("\u20B9500\n\nNA\n\nFull talktime 423.73", Host.message());
        // Confirming the message and closing the plans screen puts 500 into the amount field.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        s.close(plans);
        assertEquals("500", Host.text(amount, R.id.amount));
    }

    @Test
    public void anUnknownNumberAsksForOperatorAndCircleAndTheirOffersFollow() throws Exception {
        // A number with no known operator, on postpaid, makes the amount screen start
        // ChooSeOperator straight away.
        Activity amount = amountScreen(Host.retailer("wallet", "500.00"), "9999912345", R.id.postpaid);
        Activity operators = s.open(amount);
        assertEquals(ChooSeOperator.class, operators.getClass());
        operators.findViewById(R.id.JIO).performClick();
        Activity circles = s.open(operators);
        ListView list = circles.findViewById(R.id.circleList);
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        // The circles appear in this order, so index 1 is Mumbai.
        assertEquals(Arrays.asList("Delhi", "Mumbai", "Kolkata", "Rajasthan", "Karnataka", "Tamil Nadu", "Madhya Pradesh"),
                rows(list, R.id.circle));
        row(list, 1).findViewById(R.id.circle).performClick();
        // Two closes, circles then operators, lead back to the amount screen, which now fetches
        // offers for the chosen pair.
        s.close(s.close(circles));

        ListView offers = amount.findViewById(R.id.listview2);
        Host.waitFor(() -> offers.getAdapter().getCount() == 1);
        assertEquals("PostPaid,Jio Mumbai", Host.text(amount, R.id.numberdata));
        // Switching to prepaid in the type dialog updates the header at once and replaces the
        // single postpaid offer with the prepaid one.
        amount.findViewById(R.id.changetype).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.prepaid)).setChecked(true);
        assertEquals("Prepaid,Jio Mumbai", Host.text(amount, R.id.numberdata));
        assertEquals(Arrays.asList("\u20B9155 | 2 GB, unlimited calls, 28 days"), rows(offers, R.id.tviewRechargeAmt, R.id.tviewrechargedesc));
    }

    @Test
    public void historyFiltersByDateRaisesADisputeOnceAndRechecksAPendingRecharge() throws Exception {
        // The recharges go to the server directly, so no screen is open yet; record 0 is the first
        // one made.
        JSONObject r = Host.retailer("wallet", "1000.00");
        recharge(r, "rechargeNumber", "9810012345", "Airtel", "100");
        recharge(r, "rechargeNumber", "9820012345", "Vodafone", "150");
        recharge(r, "rechargeNumber", "9414012345", "Bsnl", "50");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        JSONObject earlier = Screens.recharges(r).get(0);
        // LocalDate.toString gives yyyy-MM-dd, so this back-dates the first record to yesterday
        // evening.
        earlier.put("date", yesterday + " 21:15:00");

        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.mobilerechargepanel).performClick();
        Activity contact = s.open(dashboard);
        ListView history = contact.findViewById(R.id.listView1);
        Host.waitFor(() -> history.getAdapter().getCount() == 3);
        // History lists the newest first; the last recharge made is still Pending.
        assertEquals(Arrays.asList("Pending | Number : 9414012345", "Success | Number : 9820012345", "Success | Number : 9810012345"),
                rows(history, R.id.recharge_status, R.id.number));
        // The back-dated row shows as dd/MM/yyyy on a 12-hour clock, so 21:15:00 becomes 09:15:00
        // PM.
        assertEquals(String.format("Date&Time : %02d/%02d/%d 09:15:00 PM", yesterday.getDayOfMonth(), yesterday.getMonthValue(),
                yesterday.getYear()), rows(history, R.id.datetime).get(2));

        contact.findViewById(R.id.calanderImage).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the −1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // The picked date goes into the search field in ISO form, the same form the records use.
        assertEquals(yesterday.toString(), Host.text(contact, R.id.searchdata));
        contact.findViewById(R.id.searchIcon).performClick();
        // Searching by that date narrows the history to the back-dated record alone.
        Host.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Success | Agent Id : " + earlier.getString("agentid")), rows(history, R.id.recharge_status, R.id.agentid));

        // On a Success row, the sync button opens a dispute form rather than a status check.
        row(history, 0).findViewById(R.id.syncronize).performClick();
        idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.disputetext)).setText("Talktime not credited");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        idle();
        Host.waitFor(() -> Host.message().startsWith("Dispute raised"));
        // The dispute number equals the count of dispute records once this one is stored; with no
        // earlier disputes it is 1.
        assertEquals("Dispute raised for agent id " + earlier.getString("agentid") + ". Dispute no. "
                + Host.backEnd().records("disputes").size(), Host.message());
        // A second tap on the same row repeats the stored dispute text and its Open status instead
        // of opening a new form.
        row(history, 0).findViewById(R.id.syncronize).performClick();
        idle();
        assertEquals("Dispute already raised: Talktime not credited (Open)", Host.message());

        // An empty search restores all three rows, with the Pending one on top.
        Host.type(contact, R.id.searchdata, "");
        contact.findViewById(R.id.searchIcon).performClick();
        Host.waitFor(() -> history.getAdapter().getCount() == 3);
        row(history, 0).findViewById(R.id.syncronize).performClick();
        // Sync on the Pending row rechecks it until it reads Success; it then shows the opid of
        // record 2, the last recharge made.
        Host.waitFor(() -> Host.text(row(history, 0), R.id.recharge_status).equals("Success"));
        assertEquals("Success | OPID : " + Screens.recharges(r).get(2).getString("opid"), rows(history, R.id.recharge_status, R.id.opid).get(0));
    }

    @Test
    public void numberAmountAndBalanceChecksShowTheirMessagesAndARefusedRechargeKeepsTheWallet() throws Exception {
        JSONObject r = Host.retailer("wallet", "500.00");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.mobilerechargepanel).performClick();
        Activity contact = s.open(dashboard);
        contact.findViewById(R.id.searchIconOne).performClick();
        // An empty number is refused before anything is sent.
        assertEquals("Enter Number", ShadowToast.getTextOfLatestToast());
        Host.type(contact, R.id.phonenumber, " 981001234 ");
        contact.findViewById(R.id.searchIconOne).performClick();
        // Nine digits, even with surrounding spaces, give the 10-digit message.
        assertEquals("Enter 10 digit phone number.", ShadowToast.getTextOfLatestToast());

        Host.type(contact, R.id.phonenumber, "9810012345");
        contact.findViewById(R.id.searchIconOne).performClick();
        Activity amount = s.open(contact);
        idle();
        amount.findViewById(R.id.procedetorecharge).performClick();
        // Proceeding with an empty amount shows this toast.
        assertEquals("empty String", ShadowToast.getTextOfLatestToast());
        Host.type(amount, R.id.amount, "500.01");
        amount.findViewById(R.id.procedetorecharge).performClick();
        // 500.01 is above the 500.00 the screen knows of, so it is refused without a request.
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());

        // Below the operator's least amount: the server refuses it and the report says why; nothing is debited.
        Host.type(amount, R.id.amount, "5");
        amount.findViewById(R.id.procedetorecharge).performClick();
        Activity report = s.open(amount);
        assertEquals("Recharge Failed", Host.text(report, R.id.rechargeStatus));
        // The server accepts only amounts from 10 to 5000, so 5 is below its range.
        assertEquals("Your transaction is failed due to amount not between 10 and 5000", Host.text(report, R.id.rechargeshortmessage));
        report.onBackPressed();
        s.close(s.close(report));
        // A refused recharge debits nothing, so the contact screen still shows 500.00.
        assertEquals("\u20B9 500.00", Host.text(contact, R.id.wallet_amount));

        // The wallet was spent elsewhere meanwhile: the server's own check refuses it and the old balance comes back.
        contact.findViewById(R.id.searchIconOne).performClick();
        amount = s.open(contact);
        idle();
        // The server now holds 40.00 while the screen still believes 500.00, so 100 passes the
        // local check and only the server refuses it.
        Host.backEnd().retailer(r.getString("uid")).put("wallet", "40.00");
        Host.type(amount, R.id.amount, "100");
        amount.findViewById(R.id.procedetorecharge).performClick();
        idle();
        assertEquals("insufficient fund", Host.message());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        s.close(amount);
        // After the refusal the screen keeps the balance it had, 500.00, not the server's 40.00.
        assertEquals("\u20B9 500.00", Host.text(contact, R.id.wallet_amount));

        contact.findViewById(R.id.searchIconOne).performClick();
        amount = s.open(contact);
        idle();
        amount.onBackPressed();
        // Leaving the amount screen asks for confirmation; the positive button cancels it.
        assertEquals("Are you sure to cancel?", Host.message());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        s.close(amount);
        assertEquals("Operation Cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling sends nothing, so the server wallet stays at the 40.00 set above.
        assertEquals("40.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
    }

    @Test
    public void afterAnswersWithNoOffersOrPlansTheNextOnesAreShownAgain() throws Exception {
        Activity amount = amountScreen(Host.retailer("wallet", "500.00"), "9810012345");
        ListView offers = amount.findViewById(R.id.listview2);
        Host.waitFor(() -> offers.getAdapter().getCount() == 2);
        amount.findViewById(R.id.changecircle).performClick();
        Activity circles = s.open(amount);
        idle();
        // Circle index 2 has no offers for this operator, so the offer list is hidden.
        row(circles.findViewById(R.id.circleList), 2).findViewById(R.id.circle).performClick();
        s.close(circles);
        idle();
        assertEquals("Prepaid,Airtel Kolkata", Host.text(amount, R.id.numberdata));
        assertFalse(offers.isShown());

        amount.findViewById(R.id.changecircle).performClick();
        circles = s.open(amount);
        idle();
        row(circles.findViewById(R.id.circleList), 0).findViewById(R.id.circle).performClick();
        s.close(circles);
        idle();
        assertEquals("Prepaid,Airtel Delhi", Host.text(amount, R.id.numberdata));
        // Going back to circle 0 shows the list again, refilled with its two offers rather than
        // left empty.
        assertTrue(offers.isShown());
        assertEquals(2, offers.getAdapter().getCount());

        amount.findViewById(R.id.brouseplane).performClick();
        Activity plans = s.open(amount);
        ListView list = plans.findViewById(R.id.planesList);
        ((Spinner) plans.findViewById(R.id.spinner1)).setSelection(5);
        idle();
        // Plan type 5 has no plans, so the list is hidden; type 3 shows it again with its one plan
        // of 98.
        assertFalse(list.isShown());
        ((Spinner) plans.findViewById(R.id.spinner1)).setSelection(3);
        idle();
        assertTrue(list.isShown());
        assertEquals(Collections.singletonList("\u20B998"), rows(list, R.id.tviewRechargeAmt));
    }

    /** A recharge made earlier, sent to the server as the app sends it. */
    static String recharge(JSONObject r, String function, String number, String operator, String amount) throws Exception {
        // Key–value pairs as the app sends them; the empty "isspeacial" and "circle" values make a
        // plain recharge with no circle.
        String[][] meta = {{"number", number}, {"operatorN", operator}, {"amount", amount}, {"uid", r.getString("uid")},
                {"isspeacial", ""}, {"circle", ""}};
        // Returns the server's reply; the first caller's record becomes index 0 in
        // Screens.recharges.
        return new Request().RequestToWebServer(VoltStorage.getUrlHybrid(), function, meta, meta.length);
    }

    /** Opens ReceiveAmount for a number (and type) from the dashboard's mobile recharge tile. */
    private Activity amountScreen(JSONObject retailer, String number) throws Exception {
        // Prepaid unless a caller passes another type.
        return amountScreen(retailer, number, R.id.prepaid);
    }

    private Activity amountScreen(JSONObject retailer, String number, int type) throws Exception {
        Retailer dashboard = Host.dashboard(retailer);
        dashboard.findViewById(R.id.mobilerechargepanel).performClick();
        Activity contact = s.open(dashboard);
        ((RadioButton) contact.findViewById(type)).setChecked(true);
        // The type radio button is checked before the number is searched, so the amount screen
        // opens for that type.
        Host.type(contact, R.id.phonenumber, number);
        contact.findViewById(R.id.searchIconOne).performClick();
        Activity amount = s.open(contact);
        // Lets the screen's startup work run before the caller reads or taps anything on it.
        idle();
        return amount;
    }
}

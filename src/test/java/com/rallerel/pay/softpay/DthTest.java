/*
 * Drives DTH recharge from the retailer dashboard: the DTH screen takes a number, the operator
 * list picks an operator, and the amount screen shows plan tabs and submits the recharge. Screen
 * changes go through a shared Screens object, whose open and close step forward to the next
 * started screen and back again, so balances passed back can be checked on each earlier screen.
 * Recharges are also checked in the back end's records, and a helper can make a recharge directly,
 * so the history, search, dispute and recheck paths have data without going through the screens.
 */
package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.Screens.idle;
import static com.rallerel.pay.softpay.Screens.row;
import static com.rallerel.pay.softpay.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;


import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/** DTH recharge from the dashboard (Dth, ChooseDthOperator, DthReceiveAmount and its plan tabs) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DthTest {
    /**
     * Shared by each test's opens and closes, so it follows one chain of screens at a time.
     */
    private final Screens s = new Screens();

    @Test
    public void planFromItsTabIsRechargedAndTheNewBalanceReachesTheDashboard() throws Exception {
        JSONObject r = Host.retailer("wallet", "1000.00");
        Retailer dashboard = Host.dashboard(r);
        Activity dth = dthScreen(dashboard);
        // Airtel's amount screen shows its operator name.
        Activity amount = amountScreen(dth, "3012345678", R.id.AIRTEL);
        assertEquals("Airtel Digital Tv", Host.text(amount, R.id.numberdata));

        TabLayout tabs = amount.findViewById(R.id.tabLayout);
        // Tab index i pairs with lists[i] and shown[i]; the list ids do not follow tab order.
        int[] lists = {R.id.ListViewOne, R.id.ListViewFour, R.id.ListViewThree, R.id.ListViewTwo, R.id.ListViewFive};
        String[] shown = {"\u20B9299 | 1 Month", "\u20B9850 | 3 Months", "\u20B91650 | 6 Months", "\u20B93100 | 12 Months", "\u20B949 | 7 Days"};
        // Walks the tabs from last to first, so the first tab, whose plan is clicked next, is the
        // one left showing.
        for (int i = lists.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            Host.settle(200, () -> false);
            assertEquals(Collections.singletonList(shown[i]), rows(amount.findViewById(lists[i]), R.id.cost, R.id.validity));
        }
        row(amount.findViewById(R.id.ListViewOne), 0).performClick();
        // Clicking a plan copies its price into the amount field.
        assertEquals("299", Host.text(amount, R.id.amount));

        amount.findViewById(R.id.procedetorecharge).performClick();
        Activity report = s.open(amount);
        // The first recharge record for this retailer, whose agent id and opid the screens show.
        JSONObject kept = Screens.recharges(r).get(0);
        assertEquals("Recharge Successful", Host.text(report, R.id.rechargeStatus));
        assertEquals(kept.getString("agentid") + " | airtel | N/A | 3012345678 | \u20B9 299", Host.text(report, R.id.uniquetransactionid)
                + " | " + Host.text(report, R.id.operatorname) + " | " + Host.text(report, R.id.circlename) + " | "
                + Host.text(report, R.id.mobileno) + " | " + Host.text(report, R.id.paymentamount));

        report.onBackPressed();
        // Backing out of the report and closing three times returns through the amount screen and
        // operator list to the DTH screen.
        s.close(s.close(s.close(report)));
        // 1000.00 less the 299 plan leaves 701.00.
        assertEquals("\u20B9 701.00", Host.text(dth, R.id.wallet_amount));
        ListView history = dth.findViewById(R.id.listView1);
        Host.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("Success | Number : 3012345678 | OPID : " + kept.getString("opid"),
                rows(history, R.id.recharge_status, R.id.number, R.id.opid).get(0));
        dth.onBackPressed();
        s.close(dth);
        // The dashboard shows the balance once the DTH screen is closed.
        assertEquals("\u20B9701.00", Host.text(dashboard, R.id.WalletBalance));
        assertEquals("701.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
    }

    @Test
    public void plansStayOnTheirTabWhenTheScreenIsMadeAgain() throws Exception {
        Activity dth = dthScreen(Host.dashboard(Host.retailer("wallet", "1000.00")));
        Activity amount = amountScreen(dth, "3012345678", R.id.AIRTEL);
        // A second amount screen made from the same intent, then recreated as on a configuration
        // change.
        ActivityController<DthReceiveAmount> turned = Robolectric.buildActivity(DthReceiveAmount.class, amount.getIntent()).setup();
        idle();
        turned.recreate();
        idle();
        // After recreation the first tab still holds the 1 Month plan.
        assertEquals(Collections.singletonList("\u20B9299 | 1 Month"), rows(turned.get().findViewById(R.id.ListViewOne), R.id.cost, R.id.validity));
    }

    @Test
    public void historyByDateDisputesAndRechecksAPendingTataSkyRecharge() throws Exception {
        JSONObject r = Host.retailer("wallet", "2000.00");
        // Two earlier recharges: Airtel, which succeeds, and Tata Sky, which stays pending.
        recharge(r, "3012345678", "airtel", "299");
        recharge(r, "1098765432", "tataskyb2c", "320");
        LocalDate earlier = LocalDate.now().minusDays(3);
        // Moves the Airtel recharge three days back so a date search can tell the two apart.
        Screens.recharges(r).get(0).put("date", earlier + " 08:05:09");

        Activity dth = dthScreen(Host.dashboard(r));
        ListView history = dth.findViewById(R.id.listView1);
        Host.waitFor(() -> history.getAdapter().getCount() == 2);
        // The pending Tata Sky recharge is listed first.
        assertEquals(Arrays.asList("Pending | Number : 1098765432", "Success | Number : 3012345678"),
                rows(history, R.id.recharge_status, R.id.number));

        // Searching the earlier date leaves only the Airtel recharge.
        Host.type(dth, R.id.searchdata, earlier.toString());
        dth.findViewById(R.id.searchIcon).performClick();
        Host.waitFor(() -> history.getAdapter().getCount() == 1);
        // The row's sync button on this successful recharge opens a dispute dialog.
        row(history, 0).findViewById(R.id.syncronize).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.disputetext)).setText("Channels still off");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> Host.message().startsWith("Dispute raised"));
        JSONObject dispute = Host.backEnd().records("disputes").get(Host.backEnd().records("disputes").size() - 1);
        // The dispute is kept as a DTH dispute with the typed text and the recharge's amount.
        assertEquals("DTH Channels still off 299", dispute.getString("rechargetype") + " " + dispute.getString("message")
                + " " + dispute.getString("amount"));

        // Clearing the search brings back both rows, the pending one first.
        Host.type(dth, R.id.searchdata, "");
        dth.findViewById(R.id.searchIcon).performClick();
        Host.waitFor(() -> history.getAdapter().getCount() == 2);
        // Sync on the pending row rechecks it with the operator; the row and record both become
        // Success.
        row(history, 0).findViewById(R.id.syncronize).performClick();
        Host.waitFor(() -> Host.text(row(history, 0), R.id.recharge_status).equals("Success"));
        // Index 1 is the Tata Sky recharge, the second one made.
        assertEquals("Success", Screens.recharges(r).get(1).getString("status"));
    }

    @Test
    public void tataSkyAsksForItsRechargeTypeAndWaitsForTheOperator() throws Exception {
        JSONObject r = Host.retailer("wallet", "1000.00");
        Activity amount = amountScreen(dthScreen(Host.dashboard(r)), "1098765432", R.id.TATASKY);
        // The first Tata Sky plan costs 320, the amount the record shows below.
        row(amount.findViewById(R.id.ListViewOne), 0).performClick();
        amount.findViewById(R.id.procedetorecharge).performClick();
        Host.settle(200, () -> false);
        // Tata Sky needs a recharge type, asked in a dialog before anything is sent.
        assertEquals("Please select TataSky Recharge Type", Host.message());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming sends the recharge, which is first accepted and shown on a processing screen.
        Activity waiting = s.open(amount);
        assertEquals(ProcessingRecgarge.class, waiting.getClass());
        JSONObject kept = Screens.recharges(r).get(0);
        assertEquals("tataskyb2c 320 Request Accepted", kept.getString("operator") + " " + kept.getString("amount") + " "
                + kept.getString("status"));
        // The processing screen moves on to the report once the operator's answer arrives.
        Activity report = s.open(waiting);
        assertEquals("Recharge Successful | Success", Host.text(report, R.id.rechargeStatus) + " | " + Host.text(report, R.id.transactionsatus));
        // 1000.00 less 320 leaves 680.00.
        assertEquals("680.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
    }

    @Test
    public void leavingTheOperatorListOrChangingTheOperatorComesBackToDthWithItsBalance() throws Exception {
        Activity dth = dthScreen(Host.dashboard(Host.retailer("wallet", "1000.00")));
        // With no number typed the search refuses with a toast.
        dth.findViewById(R.id.searchIconOne).performClick();
        assertEquals("Enter Number", ShadowToast.getTextOfLatestToast());
        Host.type(dth, R.id.phonenumber, "3012345678");
        dth.findViewById(R.id.searchIconOne).performClick();
        Activity operators = s.open(dth);
        operators.onBackPressed();
        s.close(operators);
        // Backing out of the operator list leaves the balance unchanged.
        assertEquals("\u20B9 1000.00", Host.text(dth, R.id.wallet_amount));

        Activity amount = amountScreen(dth, "3012345678", R.id.DTOH);
        assertEquals("D2H", Host.text(amount, R.id.numberdata));
        amount.findViewById(R.id.procedetorecharge).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        // Clears toasts so the next assert sees a toast from the next tap and not the earlier one.
        ShadowToast.reset();
        // Zero is refused in the same way as an empty amount.
        Host.type(amount, R.id.amount, "0");
        amount.findViewById(R.id.procedetorecharge).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        amount.findViewById(R.id.changeoperator).performClick();
        // Changing operator closes the amount screen and the operator list, landing on DTH with
        // the number still typed.
        s.close(s.close(amount));
        assertEquals("\u20B9 1000.00", Host.text(dth, R.id.wallet_amount));
        assertEquals("3012345678", Host.text(dth, R.id.phonenumber));
    }

    private Activity dthScreen(Retailer dashboard) throws Exception {
        // The dashboard's DTH panel starts the DTH screen.
        dashboard.findViewById(R.id.dthpanelNew).performClick();
        Activity dth = s.open(dashboard);
        idle();
        return dth;
    }

    /**
     * Types the number, opens the operator list, picks the operator and returns the amount screen
     * once idle.
     */
    private Activity amountScreen(Activity dth, String number, int operator) throws Exception {
        Host.type(dth, R.id.phonenumber, number);
        dth.findViewById(R.id.searchIconOne).performClick();
        Activity operators = s.open(dth);
        operators.findViewById(operator).performClick();
        Activity amount = s.open(operators);
        idle();
        return amount;
    }

    /** A DTH recharge made earlier, sent to the server as the app sends it. */
    static String recharge(JSONObject r, String number, String operator, String amount) throws Exception {
        // The parameters the DTH recharge function takes, sent to the hybrid URL as Request sends
        // them.
        String[][] meta = {{"number", number}, {"operatorN", operator}, {"amount", amount}, {"uid", r.getString("uid")}};
        return new Request().RequestToWebServer(VoltStorage.getUrlHybrid(), "rechargeNumberdth", meta, meta.length);
    }
}

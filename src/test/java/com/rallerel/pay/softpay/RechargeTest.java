package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.Screens.idle;
import static com.rallerel.pay.softpay.Screens.row;
import static com.rallerel.pay.softpay.Screens.rows;
import static com.rallerel.pay.softpay.Screens.tap;
import static com.rallerel.pay.softpay.Screens.text;
import static com.rallerel.pay.softpay.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Mobile recharge from the dashboard (ReceiveContact, ReceiveAmount and the screens they open) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private final Screens s = new Screens();

    @Test
    public void queuedRechargeWaitsForTheOperatorThenReportsAndCarriesTheNewBalanceToTheDashboard() throws Exception {
        JSONObject r = Host.retailer("wallet", "500.00");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.mobilerechargepanel).performClick();
        Activity contact = s.open(dashboard);
        assertEquals("\u20B9 500.00", Host.text(contact, R.id.wallet_amount));

        type(contact, R.id.phonenumber, "9414012345");
        contact.findViewById(R.id.searchIconOne).performClick();
        Activity amount = s.open(contact);
        ListView offers = amount.findViewById(R.id.listview2);
        Host.waitFor(() -> offers.getAdapter().getCount() == 2);
        assertEquals("Prepaid,Bsnl Rajasthan", Host.text(amount, R.id.numberdata));
        assertEquals(Arrays.asList("\u20B947 | 1 GB data, 14 days", "\u20B9187 | 2 GB/day, unlimited calls, 28 days"),
                rows(offers, R.id.tviewRechargeAmt, R.id.tviewrechargedesc));
        row(offers, 1).findViewById(R.id.useitbutton).performClick();
        assertEquals("187", Host.text(amount, R.id.amount));
        assertEquals(View.VISIBLE, amount.findViewById(R.id.radioGroup1).getVisibility());
        ((RadioButton) amount.findViewById(R.id.specialRechage)).setChecked(true);

        amount.findViewById(R.id.procedetorecharge).performClick();
        Activity waiting = s.open(amount);
        assertEquals(ProcessingRecgarge.class, waiting.getClass());
        assertEquals("\u20B9187", Host.text(waiting, R.id.amountT));
        JSONObject kept = Screens.recharges(r).get(0);
        assertEquals("313.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));

        Activity report = s.open(waiting);
        assertEquals("Success", kept.getString("status"));
        assertEquals("Special", kept.getString("type"));
        assertEquals("Recharge Successful", Host.text(report, R.id.rechargeStatus));
        assertEquals(kept.getString("agentid"), Host.text(report, R.id.uniquetransactionid));
        assertEquals("Bsnl | Rajasthan | 9414012345 | \u20B9 187", Host.text(report, R.id.operatorname) + " | "
                + Host.text(report, R.id.circlename) + " | " + Host.text(report, R.id.mobileno) + " | " + Host.text(report, R.id.paymentamount));

        report.findViewById(R.id.rechargeanother).performClick();
        s.close(s.close(s.close(report)));
        assertEquals("\u20B9 313.00", Host.text(contact, R.id.wallet_amount));
        ListView history = contact.findViewById(R.id.listView1);
        Host.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("Success | Number : 9414012345 | Amount : \u20B9 187", rows(history, R.id.recharge_status, R.id.number, R.id.amountdata).get(0));

        contact.onBackPressed();
        s.close(contact);
        assertEquals("\u20B9313.00", Host.text(dashboard, R.id.WalletBalance));
        List<String> moves = Host.backEnd().records("wallet").stream().filter(m -> m.optString("uid").equals(r.optString("uid")))
                .map(m -> m.optString("amount") + " " + m.optString("balance")).collect(Collectors.toList());
        assertEquals(Arrays.asList("-187.00 313.00"), moves);
    }
}

package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void knownRetailerReachesTheDashboardWithNameAndBalances() throws Exception {
        JSONObject r = Host.retailer("wallet", "321.50", "trade", "45.00");
        Retailer dashboard = Host.dashboard(r);
        assertEquals(r.getString("contact_person"), ((TextView) dashboard.findViewById(R.id.retailername)).getText().toString());
        assertEquals("\u20B9321.50", ((TextView) dashboard.findViewById(R.id.WalletBalance)).getText().toString());
        assertEquals("\u20B945.00", ((TextView) dashboard.findViewById(R.id.TradeBalance)).getText().toString());
    }
}

/*
 * Puts two recharges paid from a retailer's wallet on the back end, opens the passbook from the
 * dashboard and checks its balances and rows. One movement is backdated five days, so the default
 * list shows only the other. The from-date picker widens the list to both. Finally, a
 * trade-to-wallet move and the trade radio switch the list to trade movements.
 */
package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.Screens.idle;
import static com.rallerel.pay.softpay.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/** The passbook (MyTransaction) from the dashboard: the wallet movements the server recorded, by date and wallet. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {
    private final Screens s = new Screens();

    @Test
    public void passbookShowsTheWalletMovementsOfTheChosenDays() throws Exception {
        JSONObject r = Host.retailer("wallet", "800.00", "trade", "50.00");
        RechargeTest.recharge(r, "rechargeNumber", "9810012345", "Airtel", "100");
        DthTest.recharge(r, "3012345678", "airtel", "250");
        LocalDate before = LocalDate.now().minusDays(5);
        // findFirst takes this retailer's first wallet record, which is the mobile recharge, and
        // moves it five days back.
        Host.backEnd().records("wallet").stream().filter(m -> m.optString("uid").equals(r.optString("uid"))).findFirst().get()
                .put("date", before + " 10:00:00");
        String[] agents = Screens.recharges(r).stream().map(t -> t.optString("agentid")).toArray(String[]::new);

        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.transactionhistory).performClick();
        Activity book = s.open(dashboard);
        idle();
        // 800.00 less 100 and 250 leaves ₹450.00 in the wallet, and trade is still ₹50.00.
        assertEquals("\u20B9450.00 | \u20B950.00", Host.text(book, R.id.walletbalance) + " | " + Host.text(book, R.id.tradebalance));
        ListView list = book.findViewById(R.id.listviewx);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        String dth = "DTH recharge 3012345678 airtel (" + agents[1] + ") | - \u20B9250.00 | \u20B9450.00";
        assertEquals(Collections.singletonList(dth), rows(list, R.id.purpose, R.id.amount, R.id.tmaount));

        book.findViewById(R.id.datefrom).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before.toString(), Host.text(book, R.id.datefrom));
        book.findViewById(R.id.searchicon).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows come newest first, and the mobile row's running balance is 800 − 100 = 700.
        assertEquals(Arrays.asList(dth, "Mobile recharge 9810012345 Airtel (" + agents[0] + ") | - \u20B9100.00 | \u20B9700.00"),
                rows(list, R.id.purpose, R.id.amount, R.id.tmaount));
        assertEquals(before + " 10:00:00", rows(list, R.id.datetimeT).get(1));

        String[][] move = {{"uid", r.getString("uid")}, {"amount", "20"}};
        // Moves 20 from trade to wallet by calling the back end directly through Request.
        new Request().RequestToWebServer(VoltStorage.getUrlHybrid(), "TransferTradeToWallet", move, move.length);
        ((RadioButton) book.findViewById(R.id.radiotrade)).setChecked(true);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        // The trade list shows the move with 50 − 20 = 30 left.
        assertEquals(Collections.singletonList("Trade balance to wallet | - \u20B920.00 | \u20B930.00"),
                rows(list, R.id.purpose, R.id.amount, R.id.tmaount));
    }
}

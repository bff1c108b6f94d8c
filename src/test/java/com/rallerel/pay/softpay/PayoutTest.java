/*
 * Exercises the payout screens opened from the dashboard's trade tile. These are InstantTransfer
 * with its payee cards, the add-payee screen and the ledger, plus TransfarBalance when the
 * retailer's instanttransfer field is "false". Tests set up balances and payees on Host.backEnd()
 * through PayoutCalls.openAccount and the server functions the app posts to. They then tap through
 * the screens and check the texts shown and the payout, wallet and movetobank records left behind.
 * Screens are chained with Host.next, and back() carries results back by hand. Dialogs are found
 * through ShadowDialog and awaited with Host.waitFor, since replies arrive after the tap.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnero.avanitelecom.Ekyc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import backend.PayoutCalls;

/** Payouts from the dashboard: instant transfer with its payees and ledger, and the older trade-balance screen. */
@RunWith(RobolectricTestRunner.class)
public class PayoutTest {

    @Test
    public void instantTransferMovesTradeMoneyToTheWalletAndToANewPayeeAndTheDashboardShowsBoth() throws Exception {
        // Opens the account on the back end so the IFSC look-up and name check below find its
        // bank, branch and holder.
        PayoutCalls.openAccount(Host.backEnd(), "50100012345678", "HDFC0001234", "Meena Gupta", "HDFC BANK", "MI ROAD JAIPUR");
        JSONObject r = Host.retailer("trade", "2000.00", "wallet", "100.00");
        Retailer d = Host.dashboard(r);
        InstantTransfer it = (InstantTransfer) open(d, R.id.addbaltrade);
        assertEquals("\u20B92000.00", Host.text(it, R.id.wallet_amt));

        // Add the payee: IFSC look-up, the paid name check, store; the cards reload on return.
        it.findViewById(R.id.addbankbutton).performClick();
        // The add-payee screen is the activity the tap started.
        Activity add = Host.next(it);
        Host.type(add, R.id.accountno, "50100012345678");
        Host.type(add, R.id.accountnorepet, "50100012345678");
        Host.type(add, R.id.ifsc, "HDFC0001234");
        Host.waitFor(() -> Host.text(add, R.id.bankname).equals("Bank : HDFC BANK"));
        assertEquals("Branch : MI ROAD JAIPUR", Host.text(add, R.id.branchname));
        add.findViewById(R.id.name).performClick();
        // The name check costs ₹5 of trade balance, which is why 2000.00 later reads 1995.00.
        yes("\u20B95 will be deducted from your account for name verification are you sure to proceed?");
        Host.waitFor(() -> Host.text(add, R.id.name).equals("Meena Gupta"));
        // Another account typed after the check is not stored under the checked holder's name.
        Host.type(add, R.id.accountno, "50100099999999");
        Host.type(add, R.id.accountnorepet, "50100099999999");
        add.findViewById(R.id.submitbuttonbank).performClick();
        waitMessage("Please validate your account.");
        Host.type(add, R.id.accountno, "50100012345678");
        Host.type(add, R.id.accountnorepet, "50100012345678");
        add.findViewById(R.id.submitbuttonbank).performClick();
        waitMessage("Bank account stored successfully.");
        // back() hands the add screen's result to InstantTransfer, which reloads its cards.
        // hiddenone filling in marks the first card as loaded.
        back(it, add);
        Host.waitFor(() -> Host.text(it, R.id.hiddenone).length() > 0);
        assertEquals("\u20B91995.00", Host.text(it, R.id.wallet_amt));
        assertEquals("HDFC BANK", Host.text(it, R.id.bankNameOne));
        assertEquals("Meena Gupta", Host.text(it, R.id.personNameOne));
        assertEquals("HDFC0001234", Host.text(it, R.id.ifscOne));

        Host.type(it, R.id.amountText, "300");
        it.findViewById(R.id.movetowalletbutton).performClick();
        waitMessage("Transfer Successful");
        // 1995 − 300 = 1695, and this path formats the amount with a space after the rupee sign.
        assertEquals("\u20B9 1695.00", Host.text(it, R.id.wallet_amt));

        Host.type(it, R.id.amountText, "500");
        it.findViewById(R.id.cardviewone).performClick();
        it.findViewById(R.id.movetobankbutton).performClick();
        // Selecting cardviewone picks the stored payee, and the question quotes the amount as
        // typed.
        yes("Are you sure to transfer \u20B9500 to your account?");
        waitMessage("Transaction Status : SUCCESS");
        assertEquals("\u20B91195.00", Host.text(it, R.id.wallet_amt));
        JSONObject payout = last("payouts", r);
        // The payout record keeps the 500.00 sent by IMPS with the trade balance before (1695.00)
        // and after (1195.00).
        assertEquals("500.00 processed IMPS 50100012345678 1695.00 1195.00", payout.getString("amount") + " "
                + payout.getString("status") + " " + payout.getString("mode") + " " + payout.getString("accno") + " "
                + payout.getString("opening_balance") + " " + payout.getString("closing_balance"));

        back(d, it);
        assertEquals("\u20B91195.00", Host.text(d, R.id.TradeBalance));
        // The wallet started at 100.00 and gained the 300 moved, making 400.00, which the last
        // wallet record also shows.
        assertEquals("\u20B9400.00", Host.text(d, R.id.WalletBalance));
        assertEquals("300.00 400.00", last("wallet", r).getString("amount") + " " + last("wallet", r).getString("balance"));
    }

    @Test
    public void aRetailerWithoutEkycConfirmsTheOtpAndIsSentToEkycBeforeAnyMove() throws Exception {
        // An empty fingpayekyc makes a move ask for an OTP first. Once the OTP matches, it starts
        // Ekyc instead of moving money.
        JSONObject r = Host.retailer("trade", "500.00", "fingpayekyc", "");
        InstantTransfer it = (InstantTransfer) open(Host.dashboard(r), R.id.addbaltrade);
        Host.type(it, R.id.amountText, "100");

        it.findViewById(R.id.movetowalletbutton).performClick();
        Dialog box = waitOtpBox();
        box.findViewById(R.id.okbutton).performClick();
        // An empty code only toasts, while a five-digit guess goes to the back end and is
        // rejected.
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.responce)).setText("12345");
        box.findViewById(R.id.okbutton).performClick();
        waitMessage("Invalid OTP");

        it.findViewById(R.id.movetobankbutton).performClick();
        box = waitOtpBox();
        ((EditText) box.findViewById(R.id.responce)).setText(lastOtp(r));
        box.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> shadowOf(it).peekNextStartedActivity() != null);
        Intent ekyc = shadowOf(it).getNextStartedActivity();
        assertEquals(Ekyc.class.getName(), ekyc.getComponent().getClassName());
        assertEquals(r.getString("uid"), ekyc.getStringExtra("uid"));
        assertEquals("MK1001", ekyc.getStringExtra("subMerchantId"));
        // Nothing moves while eKYC is outstanding, so trade stays 500.00.
        assertEquals("500.00", Host.backEnd().retailer(r.getString("uid")).getString("trade"));

        // Delivers Ekyc's result by hand with operationRslt "success", which is what makes
        // InstantTransfer report success.
        shadowOf(it).receiveResult(ekyc, Activity.RESULT_OK, new Intent().putExtra("operationRslt", "success"));
        Host.settle(200, () -> false);
        assertEquals("Your E-Kyc registration is successful", Host.message());
    }

    @Test
    public void instantTransferChecksTheAmountThePayeeAndTheModeBeforeAsking() throws Exception {
        JSONObject r = Host.retailer("trade", "90000.00");
        payee(r, "60220011223344", "SBIN0004567", "Anil Joshi", "STATE BANK OF INDIA");
        // The empty IFSC makes payee() store a UPI id. The two name checks cost ₹5 each, leaving
        // 89990.00.
        payee(r, "anil@okbank", "", "Anil Joshi", "");
        InstantTransfer it = (InstantTransfer) open(Host.dashboard(r), R.id.addbaltrade);
        // hiddentwo filling in shows that the second card has loaded.
        Host.waitFor(() -> Host.text(it, R.id.hiddentwo).length() > 0);
        Spinner mode = it.findViewById(R.id.modeofpaymentspinner);

        it.findViewById(R.id.cardviewthree).performClick();
        // Only two payees are stored, so the third card has nothing behind it.
        assertEquals("Nothing to select", ShadowToast.getTextOfLatestToast());
        Host.type(it, R.id.amountText, "100");
        assertMoveToBank(it, "Please select a account");
        it.findViewById(R.id.cardviewone).performClick();
        Host.type(it, R.id.amountText, "5");
        // Amounts under 6 are refused before any question is asked.
        assertMoveToBank(it, "Minimum transferable amount is \u20B96");
        Host.type(it, R.id.amountText, "100");
        // Position 3 is the UPI mode, and the screen refuses it for a bank payee.
        mode.setSelection(3);
        assertMoveToBank(it, "Please select UPI mode if you are transferring fund to UPI id.Otherwise if you are "
                + "transferring fund to bank account plese select any other mode rather than UPI.");

        // A UPI id takes the UPI mode, and the UPI mode takes at most 25000.
        it.findViewById(R.id.cardviewtwo).performClick();
        assertEquals(3, mode.getSelectedItemPosition());
        Host.type(it, R.id.amountText, "30000");
        assertEquals("For upi mode amount must be equal to or less than \u20B925000", ShadowToast.getTextOfLatestToast());
        // The over-limit amount is not kept, and the field is left at "3000".
        assertEquals("3000", text(it, R.id.amountText));

        // 80000 or more goes by NEFT: picking the bank with 80000 typed keeps it.
        it.findViewById(R.id.cardviewtwo).performClick();
        mode.setSelection(0);
        // Typing 80000 moves the spinner from 0 to 1, and picking the bank card afterwards leaves
        // it there.
        Host.type(it, R.id.amountText, "80000");
        assertEquals(1, mode.getSelectedItemPosition());
        it.findViewById(R.id.cardviewone).performClick();
        assertEquals(1, mode.getSelectedItemPosition());
        it.findViewById(R.id.movetobankbutton).performClick();
        yes("Are you sure to transfer \u20B980000 to your account?");
        waitMessage("Transaction Status : queued");
        // 89990 − 80000 = 9990.00, taken even though the payout is only queued.
        assertEquals("\u20B99990.00", Host.text(it, R.id.wallet_amt));

        Host.type(it, R.id.amountText, "9991");
        // 9991 is one more than the 9990 left, so nothing is posted and the payout count stays at
        // one.
        assertMoveToBank(it, "Insufficient balance");
        assertEquals(1, Host.backEnd().records("payouts").stream().filter(p -> p.optString("uid").equals(r.optString("uid"))).count());
    }

    @Test
    public void aVpaPayeeIsStoredOnlyAfterItsPaidNameCheck() throws Exception {
        // Only the id opened here is known to the back end, so the other id fails its check.
        PayoutCalls.openAccount(Host.backEnd(), "sunil.k@okbank", "", "Sunil Kumar", "", "");
        JSONObject r = Host.retailer("trade", "20.00");
        InstantTransfer it = (InstantTransfer) open(Host.dashboard(r), R.id.addbaltrade);
        it.findViewById(R.id.addbankbutton).performClick();
        Activity add = Host.next(it);

        Host.type(add, R.id.vpaid, "sunil.k@okbank");
        add.findViewById(R.id.submitbuttonupi).performClick();
        // Storing before any check only shows a message.
        assertEquals("Please verify name", Host.message());
        Host.type(add, R.id.vpaid, "nobody@okbank");
        add.findViewById(R.id.verifybutton).performClick();
        yes("\u20B95 will be deducted from your account for name verification are you sure to proceed?");
        waitMessage("Account not found");
        Host.type(add, R.id.vpaid, "sunil.k@okbank");
        add.findViewById(R.id.verifybutton).performClick();
        yes("\u20B95 will be deducted from your account for name verification are you sure to proceed?");
        Host.waitFor(() -> Host.text(add, R.id.vpaname).equals("Sunil Kumar"));
        // Changing the id after a passed check requires a new check before storing.
        Host.type(add, R.id.vpaid, "nobody@okbank");
        add.findViewById(R.id.submitbuttonupi).performClick();
        assertEquals("Please verify name", Host.message());
        Host.type(add, R.id.vpaid, "sunil.k@okbank");
        add.findViewById(R.id.submitbuttonupi).performClick();
        waitMessage("VPA id stored successfully.");

        back(it, add);
        Host.waitFor(() -> Host.text(it, R.id.accountNoOne).equals("sunil.k@okbank"));
        assertEquals("Sunil Kumar", Host.text(it, R.id.personNameOne));
        // A UPI payee's card shows an empty IFSC.
        assertEquals("", Host.text(it, R.id.ifscOne));
        assertEquals("\u20B915.00", Host.text(it, R.id.wallet_amt));
        // Across both checks the trade ends at 15.00, one ₹5 below the start.
        assertEquals("15.00", Host.backEnd().retailer(r.getString("uid")).getString("trade"));
    }

    @Test
    public void theLedgerPagesSearchesAndRechecksAQueuedPayout() throws Exception {
        JSONObject r = Host.retailer("trade", "10000.00");
        String bank = payee(r, "11112222333344", "ICIC0000101", "Pooja Sen", "ICICI BANK");
        String upi = payee(r, "pooja@okbank", "", "Pooja Sen", "");
        // Posts eleven UPI payouts of 11 through 21 and then a NEFT of 700, all directly to the
        // back end. The ledger lists them newest first.
        for (int i = 1; i <= 11; i++) {
            post("TransferTradeFund", "fund_account_id", upi, "amount", String.valueOf(10 + i), "mode", "UPI", "uid", r.getString("uid"));
        }
        post("TransferTradeFund", "fund_account_id", bank, "amount", "700", "mode", "NEFT", "uid", r.getString("uid"));
        InstantTransfer it = (InstantTransfer) open(Host.dashboard(r), R.id.addbaltrade);
        it.findViewById(R.id.ledgerbutton).performClick();
        Activity ledger = Host.next(it);
        ListView list = ledger.findViewById(R.id.listViewx);
        // The first load shows ten of the twelve rows.
        Host.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("700.00 queued NEFT 11112222333344", row(list, 0, R.id.amount, R.id.status, R.id.mode, R.id.accno));
        // Row 9 is the payout of 13, with 9990 − 11 − 12 = 9967 before it and 9954 after.
        assertEquals("13.00 processed UPI pooja@okbank 9967.00 9954.00",
                row(list, 9, R.id.amount, R.id.status, R.id.mode, R.id.accno, R.id.openigbalance, R.id.closingbalance));

        // A pull-to-refresh loads all twelve rows, and the oldest, 11.00, comes last.
        refresh(ledger);
        Host.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("11.00", row(list, 11, R.id.amount));

        // Searching a bank name leaves only the NEFT payout. Its icon asks the back end for the
        // status again, which turns queued into processed with a UTR number.
        search(ledger, "ICICI");
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.operationicon).performClick();
        waitMessage("Transaction status :processed");
        Host.waitFor(() -> row(list, 0, R.id.status).equals("processed"));
        assertTrue(row(list, 0, R.id.utrno).startsWith("UTR"));

        search(ledger, "no such payee");
        Host.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        back(it, ledger);
        // 9990 − (11 + … + 21 = 176) − 700 = 9114.00.
        assertEquals("\u20B99114.00", Host.text(it, R.id.wallet_amt));
    }

    @Test
    public void theOlderScreenMovesTradeMoneyToTheWalletOrAsksTheBankForIt() throws Exception {
        // instanttransfer "false" makes the trade tile open TransfarBalance, which shows the
        // stored account number and IFSC.
        JSONObject r = Host.retailer("trade", "400.00", "wallet", "50.00", "instanttransfer", "false",
                "bank_account_number", "30001234567", "ifsc", "SBIN0001111");
        Retailer d = Host.dashboard(r);
        Activity tb = open(d, R.id.addbaltrade);
        assertEquals(TransfarBalance.class, tb.getClass());
        Host.waitFor(() -> Host.text(tb, R.id.accountnumber).equals("Account No: 30001234567"));
        assertEquals("IFSC Code: SBIN0001111", Host.text(tb, R.id.ifsccode));

        // A lone "." is not accepted as a number.
        Host.type(tb, R.id.amounttext, ".");
        tb.findViewById(R.id.wallettransfer).performClick();
        assertEquals("Please Enter Number.", ShadowToast.getTextOfLatestToast());
        Host.type(tb, R.id.amounttext, "450");
        tb.findViewById(R.id.wallettransfer).performClick();
        // 450 is more than the 400.00 trade balance.
        assertEquals("You don't have sufficient trade balance to transfer.", ShadowToast.getTextOfLatestToast());
        Host.type(tb, R.id.amounttext, "150");
        tb.findViewById(R.id.wallettransfer).performClick();
        yes("Are you sure to transfer trade balance to wallet?");
        Host.waitFor(() -> "Transfer Successful".equals(ShadowToast.getTextOfLatestToast()));
        // 400 − 150 leaves 250 in trade, and 50 + 150 makes 200 in the wallet.
        assertEquals("\u20B9 250.00", Host.text(tb, R.id.tradebalance));
        assertEquals("\u20B9 200.00", Host.text(tb, R.id.walletbalance));

        Host.type(tb, R.id.amounttext, ".");
        tb.findViewById(R.id.banktransfer).performClick();
        assertEquals("Please Enter Number.", ShadowToast.getTextOfLatestToast());
        Host.type(tb, R.id.amounttext, "99");
        tb.findViewById(R.id.banktransfer).performClick();
        // The bank path needs at least 100.
        assertEquals("Minimum transferable amount \u20B9100.", ShadowToast.getTextOfLatestToast());
        Host.type(tb, R.id.amounttext, "200");
        tb.findViewById(R.id.banktransfer).performClick();
        Host.waitFor(() -> "Transfer successful".equals(ShadowToast.getTextOfLatestToast()));
        // 250 − 200 would leave 50.00, but the screen shows 45.00, so 5.00 more comes off trade
        // with the bank request.
        assertEquals("\u20B9 45.00", Host.text(tb, R.id.tradebalance));
        assertEquals("200.00 pending 30001234567", last("movetobank", r).getString("amount") + " "
                + last("movetobank", r).getString("status") + " " + last("movetobank", r).getString("accno"));

        back(d, tb);
        assertEquals("\u20B945.00", Host.text(d, R.id.TradeBalance));
        assertEquals("\u20B9200.00", Host.text(d, R.id.WalletBalance));
    }

    // ---- helpers shared by the payout tests ----

    /** Stores a payee for the retailer through the stand-in's own calls (name check, then store); returns its payout id. */
    static String payee(JSONObject r, String acc, String ifsc, String holder, String bank) throws Exception {
        // Opens the account on the back end with branch "MAIN" so that the name check finds a
        // holder.
        PayoutCalls.openAccount(Host.backEnd(), acc, ifsc, holder, bank, "MAIN");
        String uid = r.getString("uid");
        // An empty IFSC marks a UPI id, which goes through validatevpa and then
        // storeVpadataretailer. Otherwise the bank name check runs, then storeBankdataretailer.
        if (ifsc.isEmpty()) {
            post("validatevpa", "vpa", acc, "uid", uid);
            post("storeVpadataretailer", "uid", uid, "vpa", acc);
        } else {
            post("verifynameforretialer", "beneficiaryacc", acc, "ifsccode", ifsc, "uid", uid);
            post("storeBankdataretailer", "uid", uid, "accno", acc, "bname", bank, "ifsc", ifsc, "name", holder);
        }
        // Picks this retailer's payee for that account, and get(0) throws if nothing was stored.
        List<JSONObject> payees = Host.backEnd().records("payees").stream()
                .filter(p -> p.optString("uid").equals(uid) && p.optString("accno").equals(acc)).collect(Collectors.toList());
        return payees.get(0).getString("payoutid");
    }

    /** Calls a function of the stand-in as the app's Request does; returns the payload. */
    static String post(String function, String... keys) throws Exception {
        // keys are read in pairs, key then value, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        JSONObject body = new JSONObject();
        for (int i = 0; i < keys.length; i += 2) {
            body.put(keys[i], keys[i + 1]);
        }
        // The function name goes after /Hybrid.aspx/ on the back end's URL.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backEnd().url() + "/Hybrid.aspx/" + function).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        try (InputStream in = c.getInputStream()) {
            // The reply is a JSON object whose "d" field carries the payload.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("d");
        }
    }

    /** Taps a dashboard tile and opens the screen it started. */
    static Activity open(Activity dashboard, int tile) throws InterruptedException {
        dashboard.findViewById(tile).performClick();
        // Waits until the tap has started a screen, so that Host.next has one to open.
        Host.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        return Host.next(dashboard);
    }

    /** Leaves a screen with the back key and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) throws InterruptedException {
        child.onBackPressed();
        // Robolectric does not pass results between activities. Here the child's result code and
        // intent are delivered to the parent, matched by the intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.settle(100, () -> false);
    }

    static String text(Activity screen, int id) {
        return Host.text(screen, id);
    }

    static void assertMoveToBank(InstantTransfer it, String toast) throws InterruptedException {
        // Counting toasts before the tap lets the wait see a new toast even when its text repeats
        // an earlier one.
        int shown = ShadowToast.shownToastCount();
        it.findViewById(R.id.movetobankbutton).performClick();
        Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the full-screen OTP box to open and returns it. */
    static Dialog waitOtpBox() throws InterruptedException {
        // The OTP box is told apart from other dialogs by its resend button.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.resendbutton) != null);
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull("no OTP box; shown: " + Host.message(), box.findViewById(R.id.resendbutton));
        return box;
    }

    static String lastOtp(JSONObject r) throws Exception {
        List<String> sms = Host.backEnd().sms(r.getString("phone"));
        // Takes the newest SMS to this phone and keeps only its digits.
        return sms.get(sms.size() - 1).replaceAll("\\D", "");
    }

    /** Waits for a message box with the text to be showing (a wait box may be shown over it). */
    static void waitMessage(String text) throws InterruptedException {
        Host.waitFor(() -> showing(text));
        assertTrue("not shown: " + text + "; shown: " + Host.message(), showing(text));
    }

    static boolean showing(String text) {
        // Every shown dialog is searched, not just the latest, since a wait box may sit over the
        // message.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text.equals(Host.message(d)));
    }

    /** Presses YES on the question shown. */
    static void yes(String question) throws InterruptedException {
        Host.waitFor(() -> question.equals(Host.message()));
        assertEquals(question, Host.message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle after YES lets the work the answer starts begin before the caller goes
        // on.
        Host.settle(50, () -> false);
    }

    static JSONObject last(String kind, JSONObject r) throws Exception {
        List<JSONObject> mine = Host.backEnd().records(kind).stream()
                .filter(x -> x.optString("uid").equals(r.optString("uid"))).collect(Collectors.toList());
        // Fails with the kind and uid when the retailer has no record of that kind, then returns
        // the last one found.
        assertFalse(kind + " has nothing for " + r.optString("uid"), mine.isEmpty());
        return mine.get(mine.size() - 1);
    }

    /** The texts a list row shows in the given views, space-separated. */
    static String row(ListView list, int position, int... ids) {
        // getView with no view to reuse builds a fresh row from the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with single spaces so one string can be compared.
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Taps the search icon at the right end of the ledger's search field. */
    static void search(Activity ledger, String phrase) {
        tapRightIcon(ledger.findViewById(R.id.searchfield), phrase);
    }

    static void tapRightIcon(View field, String text) {
        ((EditText) field).setText(text);
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at x 100000, past the field's right end where the search icon
        // sits, with the down time equal to the event time.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100000f, 1f, 0));
    }

    /** Pulls the ledger down, as the finger does: the layout's refresh listener runs. */
    static void refresh(Activity ledger) throws Exception {
        SwipeRefreshLayout pull = ledger.findViewById(R.id.pulltorefresh);
        // setRefreshing(true) only shows the spinner without calling the listener. The private
        // mListener is therefore read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }
}

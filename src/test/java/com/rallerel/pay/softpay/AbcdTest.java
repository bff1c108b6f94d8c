/*
 * Robolectric tests that drive the ABCD money-transfer screen, opened from the dashboard, against
 * the back-end reached through Host. They cover verifying the sender's phone by OTP, looking up
 * the beneficiary by account and IFSC, and sending with a shortfall taken from the trade balance.
 * They also cover the report filtered by status with its receipt link, and the messages for the
 * form's own refusals and the server's. Each test seeds a bank account with
 * PayoutCalls.openAccount and a retailer with Host.retailer before opening any screen.
 */
package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.PayoutTest.lastOtp;
import static com.rallerel.pay.softpay.PayoutTest.post;
import static com.rallerel.pay.softpay.PayoutTest.row;
import static com.rallerel.pay.softpay.PayoutTest.waitMessage;
import static com.rallerel.pay.softpay.PayoutTest.waitOtpBox;
import static com.rallerel.pay.softpay.PayoutTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.PayoutCalls;

/** ABCD money transfer from the dashboard, and its report with the receipt. */
@RunWith(RobolectricTestRunner.class)
public class AbcdTest {

    @Test
    public void sendsToAVerifiedBeneficiaryTakingTheShortfallFromTheTradeBalance() throws Exception {
        // The beneficiary account must exist at the back-end before the IFSC lookup, or the name
        // never fills in.
        PayoutCalls.openAccount(Host.backEnd(), "912010034567890", "UTIB0000456", "Kiran Rao", "AXIS BANK", "C SCHEME JAIPUR");
        JSONObject r = Host.retailer("wallet", "1000.00", "trade", "5000.00");
        Retailer d = Host.dashboard(r);
        Activity abcd = PayoutTest.open(d, R.id.moneytransfer);
        assertEquals("WB:\u20B91000.00", Host.text(abcd, R.id.wbalan));

        verifySender(abcd, "9811122233");
        assertEquals("Your without pan deposit limit is \u20B925000.00", Host.text(abcd, R.id.limittext));
        Host.type(abcd, R.id.AccountText, "912010034567890");
        Host.type(abcd, R.id.retype_account, "912010034567890");
        Host.type(abcd, R.id.ifsc_code, "UTIB0000456");
        // Typing the account, its retype and the IFSC starts the lookup; the name arrives
        // asynchronously, so the test waits rather than asserting at once.
        Host.waitFor(() -> Host.text(abcd, R.id.beniname).equals("Kiran Rao"));
        assertEquals("AXIS BANK C SCHEME JAIPUR", Host.text(abcd, R.id.Bankname) + " " + Host.text(abcd, R.id.Branchname));
        abcd.findViewById(R.id.modeimps).performClick();
        Host.type(abcd, R.id.AmountText, "2000");
        // 2000 is under the 25000 limit shown above, so no PAN is asked for.
        assertEquals("PAN No. is not required.", Host.text(abcd, R.id.ispanrequired));

        abcd.findViewById(R.id.submitbutton).performClick();
        // Worked shortfall: the 2000 amount plus the 20.00 charge is 2020; less the 1000 wallet,
        // that leaves 1020, which the confirm dialog offers to take from the trade balance.
        yes("You have \u20B91020.0 shortage in wallet balance.Do you want to acquire this amount from your trade balance?");
        Dialog box = waitOtpBox();
        // The move happens before the OTP step: trade 5000 - 1020 = 3980, wallet 1000 + 1020 =
        // 2020.
        assertEquals("TB:\u20B93980.00 WB:\u20B92020.00", Host.text(abcd, R.id.tbalan) + " " + Host.text(abcd, R.id.wbalan));
        ((EditText) box.findViewById(R.id.responce)).setText(lastOtp(r));
        box.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> Host.message().startsWith("Fund transfer"));
        // The UTR comes from the server, so only its shape is matched; the wallet ends at 2020 -
        // 2020 = 0.
        assertTrue(Host.message(), Host.message().matches("Fund transfer successful\\.Response : UTR\\d+\\.Present balance : \u20B90\\.00"));
        assertEquals("WB:\u20B90.00", Host.text(abcd, R.id.wbalan));
        JSONObject sent = PayoutTest.last("abcd", r);
        assertEquals("2000.00 20.00 processed Kiran Rao 9811122233", sent.getString("amount") + " " + sent.getString("charge")
                + " " + sent.getString("status") + " " + sent.getString("beneficiaryname") + " " + sent.getString("senderphone"));
        // The wallet ledger's last move is the whole debit, amount plus charge.
        assertEquals("-2020.00 0.00", PayoutTest.last("wallet", r).getString("amount") + " " + PayoutTest.last("wallet", r).getString("balance"));

        // Going back must show the dashboard with both new balances.
        PayoutTest.back(d, abcd);
        assertEquals("\u20B90.00", Host.text(d, R.id.WalletBalance));
        assertEquals("\u20B93980.00", Host.text(d, R.id.TradeBalance));
    }

    @Test
    public void theReportFindsTransfersByStatusAndPrintsASettledOne() throws Exception {
        PayoutCalls.openAccount(Host.backEnd(), "30303030303", "PUNB0112200", "Lata Das", "PUNJAB NATIONAL BANK", "SADAR BAZAR");
        JSONObject r = Host.retailer("wallet", "5000.00");
        String uid = r.getString("uid");
        // These transfers are made by direct posts, not through the form. Each needs a fresh
        // retailer OTP from sendotptoverifyretailer, then confotpforabcd with the fund account id
        // that VerifyBeniDetails returned.
        String account = new JSONObject(post("VerifyBeniDetails", "accno", "30303030303", "ifsc", "PUNB0112200")).getString("fundaccount_id");
        for (String[] t : new String[][]{{"IMPS", "1500"}, {"NEFT", "800"}}) {
            post("sendotptoverifyretailer", "uid", uid);
            post("confotpforabcd", "uid", uid, "otp", lastOtp(r), "account_no", "30303030303", "fund_account_id", account,
                    "modex", t[0], "bankname", "PUNJAB NATIONAL BANK", "branchname", "SADAR BAZAR", "beniname", "Lata Das",
                    "ifsc", "PUNB0112200", "amount", t[1], "senderphone", "9822233344", "pan", "");
        }
        Activity abcd = PayoutTest.open(Host.dashboard(r), R.id.moneytransfer);
        abcd.findViewById(R.id.abcdReport).performClick();
        Activity report = Host.next(abcd);
        ListView list = report.findViewById(R.id.listView1);

        ((Spinner) report.findViewById(R.id.selectstateabcd)).setSelection(1);
        // Spinner index 1 narrows the search to one transfer, the processed IMPS one, with its
        // charge shown as 15.00 on 1500.
        report.findViewById(R.id.searchabcdtransaction).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("\u20B9 1500.00 IMPS processed Lata Das \u20B9 15.00",
                row(list, 0, R.id.amount, R.id.transfermode, R.id.status, R.id.beneficiaryname, R.id.charge));

        String txn = row(list, 0, R.id.transacionid);
        // getView builds a fresh row view. Tapping its operation icon starts an ACTION_VIEW intent
        // whose URL is the receipt, and the test fetches that URL itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.operationicon).performClick();
        Host.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String receipt = Host.fetch(view.getDataString());
        assertTrue(receipt, receipt.contains(txn) && receipt.contains("Lata Das") && receipt.contains("1500.00"));

        ((Spinner) report.findViewById(R.id.selectstateabcd)).setSelection(0);
        report.findViewById(R.id.searchabcdtransaction).performClick();
        // Index 0 lists both transfers. Row 0 is the NEFT sent second, still pending, so the
        // newest transfer comes first.
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("NEFT pending", row(list, 0, R.id.transfermode, R.id.status));
    }

    @Test
    public void theFormsOwnChecksAndTheServersRefusalsShowTheirMessages() throws Exception {
        JSONObject r = Host.retailer("wallet", "40000.00");
        PayoutCalls.openAccount(Host.backEnd(), "445566778899", "KKBK0000811", "Farhan Ali", "KOTAK MAHINDRA BANK", "VAISHALI NAGAR");
        Activity abcd = PayoutTest.open(Host.dashboard(r), R.id.moneytransfer);

        // Submitting an empty form is refused at the first check, the account number.
        abcd.findViewById(R.id.submitbutton).performClick();
        assertEquals("Please enter account number.", Host.message());
        // A five-digit phone is refused before any OTP is sent.
        PayoutTest.tapRightIcon(abcd.findViewById(R.id.PhoneNo), "98111");
        assertEquals("Please enter valid phone number", Host.message());
        PayoutTest.tapRightIcon(abcd.findViewById(R.id.PhoneNo), "9833344455");
        Dialog box = waitOtpBox();
        ((EditText) box.findViewById(R.id.responce)).setText("12345");
        box.findViewById(R.id.okbutton).performClick();
        waitMessage("OTP does't match");
        assertEquals(View.INVISIBLE, abcd.findViewById(R.id.accountpanel).getVisibility());

        verifySender(abcd, "9833344455");
        // An account the bank does not know gives the bank's not-found message instead of a name.
        Host.type(abcd, R.id.AccountText, "445566778800");
        Host.type(abcd, R.id.retype_account, "445566778800");
        Host.type(abcd, R.id.ifsc_code, "KKBK0000811");
        waitMessage("Operation failed because the account was not found at the bank");
        Host.type(abcd, R.id.AccountText, "445566778899");
        Host.type(abcd, R.id.retype_account, "445566778899");
        Host.type(abcd, R.id.ifsc_code, "KKBK0000811");
        Host.waitFor(() -> Host.text(abcd, R.id.beniname).equals("Farhan Ali"));
        abcd.findViewById(R.id.modeneft).performClick();
        // 30000 is over the 25000 no-PAN limit, so the hint asks for a PAN and submit is refused
        // without one.
        Host.type(abcd, R.id.AmountText, "30000");
        assertEquals("PAN No. required and please verify customer's PAN no. with PAN card.", Host.text(abcd, R.id.ispanrequired));
        abcd.findViewById(R.id.submitbutton).performClick();
        assertEquals("Please enter pan no.", Host.message());
        // Verifying the phone again unlocks nothing: the amount above the limit still needs a PAN.
        verifySender(abcd, "9833344455");
        abcd.findViewById(R.id.submitbutton).performClick();
        assertEquals("Please enter pan no.", Host.message());
        // The PAN is still empty, yet the balance message comes, so the balance check runs before
        // the PAN check.
        Host.type(abcd, R.id.AmountText, "45000");
        abcd.findViewById(R.id.submitbutton).performClick();
        assertEquals("Insufficient wallet and trade balance.", Host.message());
        // No SMS ever reached the retailer's phone, since every attempt here stopped before the
        // transfer OTP.
        assertTrue(Host.backEnd().sms(r.getString("phone")).isEmpty());
    }

    /** Verifies the sender's phone with the OTP the stand-in sent to it; waits for the account panel. */
    private static void verifySender(Activity abcd, String phone) throws Exception {
        PayoutTest.tapRightIcon(abcd.findViewById(R.id.PhoneNo), phone);
        Dialog box = waitOtpBox();
        List<String> sms = Host.backEnd().sms(phone);
        ((EditText) box.findViewById(R.id.responce)).setText(sms.get(sms.size() - 1).replaceAll("\\D", ""));
        box.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> abcd.findViewById(R.id.accountpanel).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, abcd.findViewById(R.id.accountpanel).getVisibility());
    }
}

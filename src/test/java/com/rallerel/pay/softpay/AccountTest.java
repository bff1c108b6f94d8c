/*
 * Robolectric tests that open the add-balance, PAN coupon and insurance screens from the dashboard
 * and check each against the back-end Host reaches. They cover a manual top-up request and its
 * fund history, the QR method, and the Smart Collect virtual account. They also cover Paytm and
 * Razorpay payments, switched between failing and paid by the static paid flags, coupon purchase
 * within the wallet, the PSA ID application and the insurance portal link. The fields given to
 * Host.retailer decide what addbal opens: with smartcollect true, a Smart Collect screen with a
 * virtual account. press taps a button on the latest dialog and then lets the screen settle.
 */
package com.rallerel.pay.softpay;

import static com.rallerel.pay.softpay.ElectricityTest.back;
import static com.rallerel.pay.softpay.ElectricityTest.click;
import static com.rallerel.pay.softpay.ElectricityTest.moves;
import static com.rallerel.pay.softpay.ElectricityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Wallet top-ups, Smart Collect, PAN coupons and insurance from the dashboard, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void unpaid() {
        PaytmPGService.paid = false;
        Checkout.paid = false;
    }

    @Test
    public void manualTopUpRequestIsCheckedSentAndListedInTheFundHistory() throws Exception {
        JSONObject r = Host.retailer("wallet", "250.00");
        Retailer dashboard = Host.dashboard(r);
        Activity account = Host.next(click(dashboard, R.id.addbal));
        // The first child of ListViewMethords holds one view per bank; the two banks come from the
        // server, hence the wait.
        ViewGroup banks = (ViewGroup) ((ViewGroup) account.findViewById(R.id.ListViewMethords)).getChildAt(0);
        Host.waitFor(() -> banks.getChildCount() == 2);
        assertEquals("Bank", Host.text(account, R.id.paymentmethod));

        // Upload checks run in a fixed order: transaction id, then bank, then date. Each missing
        // field gets its own toast before the next is checked.
        account.findViewById(R.id.upload).performClick();
        assertEquals("Transaction Id Can't Be Null", ShadowToast.getTextOfLatestToast());
        Host.type(account, R.id.transactionid, "NEFT77120");
        Host.type(account, R.id.amountnumber, "1500");
        account.findViewById(R.id.upload).performClick();
        assertEquals("Please select bank name", ShadowToast.getTextOfLatestToast());
        // Tapping the second bank fills in its name and account number, which the history row
        // shows later.
        banks.getChildAt(1).performClick();
        assertEquals("City Cooperative Bank", Host.text(account, R.id.bankname));
        assertEquals("20040060080", Host.text(account, R.id.accno));
        account.findViewById(R.id.upload).performClick();
        assertEquals("Please enter date", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.dateofrequest).performClick();
        // The positive button keeps the picker's preset date, which the history row later shows as
        // today's.
        press(DialogInterface.BUTTON_POSITIVE);
        Host.type(account, R.id.remarks, "Deposited at branch");
        account.findViewById(R.id.upload).performClick();
        Host.waitFor(() -> Host.message().equals("Request placed successfully"));
        assertEquals("Request placed successfully", Host.message());
        // A placed request clears the transaction id field.
        assertEquals("", Host.text(account, R.id.transactionid));

        Activity history = Host.next(click(account, R.id.history));
        ListView list = history.findViewById(R.id.listViewHistory);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("pending", Host.text(row, R.id.requeststatus));
        assertEquals("\u20B91500.00", Host.text(row, R.id.amount));
        assertEquals("txnId:NEFT77120", Host.text(row, R.id.transactionid));
        assertEquals("Acc No. 20040060080", Host.text(row, R.id.accno));
        // Today's date is formatted as yyyy-MM-dd with Locale.ROOT, so the digits match whatever
        // the device locale is.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()), Host.text(row, R.id.dateofrequst));
        assertEquals("Deposited at branch", Host.text(row, R.id.comment));

        // Only the from date is set, so the search is refused with the format message.
        history.findViewById(R.id.datetimefrom).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        history.findViewById(R.id.searchButton).performClick();
        assertEquals("Dates are not in correct format.Please enter Date from and Date to both.", ShadowToast.getTextOfLatestToast());
        // A manual request stays pending, so the wallet is still 250.00.
        assertEquals("250.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
    }

    @Test
    public void qrMethodShowsTheServersQrCodeAndOpensItFullScreen() throws Exception {
        Activity account = Host.next(click(Host.dashboard(Host.retailer()), R.id.addbal));
        Host.waitFor(() -> Host.text(account, R.id.paymentmethod).equals("Bank"));
        ((android.widget.Spinner) account.findViewById(R.id.paymentMethod)).setSelection(4);
        // settle is given a condition that is never true, so it spends its whole time letting the
        // selection take effect.
        Host.settle(200, () -> false);
        assertEquals("QR", Host.text(account, R.id.paymentmethod));
        ViewGroup codes = (ViewGroup) ((ViewGroup) account.findViewById(R.id.ListViewMethords)).getChildAt(0);
        assertEquals(1, codes.getChildCount());
        android.widget.ImageView code = codes.getChildAt(0).findViewById(R.id.imagename);
        Host.waitFor(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The QR image is the server's bitmap, 64 pixels wide, loaded asynchronously.
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        codes.getChildAt(0).performClick();
        assertEquals("Softpay Services QR", Host.text(account, R.id.bankname));

        // Tapping the image opens NewDisPlayImage with the path of a file that must already exist.
        code.performClick();
        Host.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent full = shadowOf(account).getNextStartedActivity();
        assertEquals(NewDisPlayImage.class.getName(), full.getComponent().getClassName());
        assertTrue(new java.io.File(full.getStringExtra("imagepath")).isFile());
    }

    @Test
    public void paytmTopUpFailsUnpaidAndWhenPaidCreditsTheTypedAmountToTheDashboard() throws Exception {
        JSONObject r = Host.retailer("wallet", "250.00");
        Retailer dashboard = Host.dashboard(r);
        Activity account = Host.next(click(dashboard, R.id.addbal));
        account.findViewById(R.id.paywithpaytm).performClick();
        // With no amount, the Paytm button is refused at once, while the method list is still
        // loading.
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> Host.text(account, R.id.paymentmethod).equals("Bank"));

        Host.type(account, R.id.amountnumber, "400");
        account.findViewById(R.id.paywithpaytm).performClick();
        // With paid false the payment fails and the wallet stays at 250.00.
        Host.waitFor(() -> Host.message().equals("Payment service not available here"));
        assertEquals("Payment service not available here", Host.message());
        assertEquals("250.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));

        PaytmPGService.paid = true;
        account.findViewById(R.id.paywithpaytm).performClick();
        Host.waitFor(() -> Host.message().startsWith("Balance Added"));
        // Once paid, the 400 is credited: 250 + 400 = 650.00, and moves(r) starts with the 400.00
        // credit.
        assertEquals("Balance Added \u20B9400 and Current Wallet Balance : \u20B9650.00", Host.message());
        back(account, dashboard);
        assertEquals("\u20B9650.00", Host.text(dashboard, R.id.WalletBalance));
        assertEquals("400.00", moves(r).get(0).getString("amount"));
    }

    @Test
    public void smartCollectAppliesForAVirtualAccountAndShowsItNextTime() throws Exception {
        // With smartcollect true, addbal opens a screen that first asks whether to apply for a
        // virtual account.
        JSONObject r = Host.retailer("wallet", "80.00", "smartcollect", "true");
        Retailer dashboard = Host.dashboard(r);
        Activity collect = Host.next(click(dashboard, R.id.addbal));
        assertEquals("If you don't have any virtual account press apply.", Host.message());
        press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> !Host.text(collect, R.id.virtualaccountno).isEmpty());
        String accno = Host.text(collect, R.id.virtualaccountno);
        // Only the shape is checked: 2223330 followed by six digits.
        assertTrue(accno, accno.matches("2223330\\d{6}"));
        back(collect, dashboard);

        Activity again = Host.next(click(dashboard, R.id.addbal));
        assertEquals(accno, Host.text(again, R.id.virtualaccountno));
        assertEquals("Collect Bank", Host.text(again, R.id.virtualbank));
        // The VPA address is the shown user name with @collect appended.
        assertEquals(Host.text(again, R.id.vpausername) + "@collect", Host.text(again, R.id.vpaaddress));
    }

    @Test
    public void razorpayTopUpFailsUnpaidThenCreditsWhenPaidAndTheReportListsBothOrders() throws Exception {
        JSONObject r = Host.retailer("wallet", "80.00", "smartcollect", "true");
        Retailer dashboard = Host.dashboard(r);
        Activity collect = Host.next(click(dashboard, R.id.addbal));
        // Declining the apply dialog returns to the dashboard with a result, so the screen is
        // opened again to reach the amount field.
        press(DialogInterface.BUTTON_NEGATIVE);
        result(collect, dashboard);
        collect = Host.next(click(dashboard, R.id.addbal));

        Host.type(collect, R.id.amount, "2500");
        // The amount field keeps only three characters, so typing 2500 leaves 250.
        assertEquals("250", Host.text(collect, R.id.amount));
        collect.findViewById(R.id.sendicon).performClick();
        Host.waitFor(() -> Host.message().equals("Payment service not available here"));
        assertEquals("Payment service not available here", Host.message());

        // From here Checkout reports the payment as made.
        Checkout.paid = true;
        Host.type(collect, R.id.amount, "1200");
        collect.findViewById(R.id.sendicon).performClick();
        Host.waitFor(() -> Host.message().startsWith("Balance added"));
        // 80 + 1200 = 1280.00, shown here and later on the dashboard.
        assertEquals("Balance added successfully.Your present balance \u20B91280.00", Host.message());
        assertEquals("\u20B91280.00", Host.text(collect, R.id.walletbal));

        Activity report = Host.next(click(collect, R.id.reportsection));
        ListView list = report.findViewById(R.id.listViewx);
        // Both orders are listed: the unpaid one as created and the paid one as captured.
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("created", Host.text(list.getAdapter().getView(0, null, list), R.id.status));
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals("captured", Host.text(paid, R.id.status));
        assertEquals("\u20B91200.00", Host.text(paid, R.id.amount));
        back(collect, dashboard);
        assertEquals("\u20B91280.00", Host.text(dashboard, R.id.WalletBalance));
    }

    @Test
    public void panCouponsAreBoughtWithinTheWalletAndTheBalanceReturns() throws Exception {
        JSONObject r = Host.retailer("wallet", "500.00", "psa", "PSA2044");
        Retailer dashboard = Host.dashboard(r);
        Activity pan = Host.next(click(dashboard, R.id.panCoupon));
        Host.waitFor(() -> Host.text(pan, R.id.psaid).equals("PSA ID : PSA2044"));
        // Each coupon costs 107.
        assertEquals("\u20B9 107", Host.text(pan, R.id.pancouponcost));

        Host.type(pan, R.id.numberofcoupon, "5");
        // 5 coupons cost 535, above the 500 wallet, so the count is refused and cleared; 3 coupons
        // cost 321.00.
        assertEquals("You have crossed wallet balance limit.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Host.text(pan, R.id.numberofcoupon));
        Host.type(pan, R.id.numberofcoupon, "3");
        assertEquals("\u20B9 321.00", Host.text(pan, R.id.totalamount));
        pan.findViewById(R.id.button1).performClick();
        // After the purchase the wallet is 500 - 321 = 179.00 and the total resets to 0.
        Host.waitFor(() -> Host.text(pan, R.id.walletamount).equals("\u20B9 179.00"));
        assertEquals("Request Placed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20B9 0", Host.text(pan, R.id.totalamount));

        back(pan, dashboard);
        assertEquals("\u20B9179.00", Host.text(dashboard, R.id.WalletBalance));
        // This retailer's coupon records must sum to exactly the 3 bought.
        assertEquals(3, Host.backEnd().records("pancoupons").stream().filter(c -> c.optString("uid").equals(r.optString("uid")))
                .mapToInt(c -> c.optInt("coupons")).sum());
    }

    @Test
    public void withoutAPsaIdCouponsAreRefusedAndAPsaIdCanBeAppliedFor() throws Exception {
        JSONObject r = Host.retailer("wallet", "500.00", "psa", "");
        Activity pan = Host.next(click(Host.dashboard(r), R.id.panCoupon));
        // An empty psa makes the screen offer a PSA ID application.
        Host.waitFor(() -> Host.message().equals("Do You Want To Apply For PSA ID?"));
        press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("PSA ID request placed"));
        // The request number comes from the server, so only its shape is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("PSA ID request placed\\. Request no\\. \\d+"));

        Host.type(pan, R.id.numberofcoupon, "2");
        pan.findViewById(R.id.button1).performClick();
        // Applying alone gives no PSA ID, so a purchase is still refused.
        assertEquals("Without PSA ID you can't request for PAN Coupon Purchase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void insuranceOpensThePortalWithTheServersKeyForTheRetailer() throws Exception {
        JSONObject r = Host.retailer();
        Activity insurance = Host.next(click(Host.dashboard(r), R.id.insurance));
        Host.waitFor(() -> shadowOf(insurance).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(insurance).getNextStartedActivity();
        // The portal opens through a chooser that wraps the browser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<JSONObject> keys = Host.backEnd().records("insurance");
        keys.removeIf(k -> !k.optString("uid").equals(r.optString("uid")));
        // The expected link is insuurl followed by the NO_WRAP Base64 of the server's stored token
        // for this uid with the uid appended. The screen finishes once it has launched the link.
        String token = keys.get(0).getString("token") + r.getString("uid");
        assertEquals(insurance.getString(R.string.insuurl) + Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP), browser.getData().toString());
        assertTrue(insurance.isFinishing());
    }

    private static void press(int which) throws InterruptedException {
        // The latest dialog is expected to be a DatePickerDialog or an androidx AlertDialog; any
        // other type fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        // Gives the tapped button's work time to run before the caller asserts.
        Host.settle(200, () -> false);
    }

}

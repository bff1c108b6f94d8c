/*
 * Drives the DMT (money transfer) screens end to end: registering a retailer for DMT, registering
 * a customer by OTP, adding and searching recipients, checking and sending an amount, and listing
 * and printing past transfers. Each test builds a retailer with its own agent key, starts screens
 * directly with the extras they read, and checks toasts, list rows and the records the back end
 * keeps. The helpers call the same back-end functions the app does, signed with an HMAC over the
 * app's merchant and DMT keys, so a test can set up a registered customer or past transfers
 * without going through every screen. OTPs are read back from the last SMS the back end holds for
 * a phone.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The DMT screens, which nothing in the app starts: the host starts them with the extras each reads. */
@RunWith(RobolectricTestRunner.class)
public class DmtTest {

    @Test
    public void applyingForDmtIsSentOnceTheTermsAreTickedAndReopeningGoesToTheWaitingScreen() throws Exception {
        // A retailer that has not applied yet, so the first start of RegisterDMT shows the form
        // instead of forwarding anywhere.
        JSONObject r = Host.retailer();
        Activity form = start(RegisterDMT.class, "uid", r.getString("uid"), "contact_person", r.getString("contact_person"),
                "business_name", r.getString("business_name"), "phone", r.getString("phone"));
        // Gives the form time to fill its views from the extras; the condition never ends the wait
        // early.
        Host.settle(300, () -> false);
        assertEquals(r.getString("contact_person"), Host.text(form, R.id.retailername));

        // With the terms box unticked the apply tap is refused with a toast and nothing is sent.
        form.findViewById(R.id.applybutton).performClick();
        assertEquals("Please Agree With Our Terms & Conditions", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.agreementcheckbox).performClick();
        form.findViewById(R.id.applybutton).performClick();
        Host.waitFor(() -> "Your DMT joining request is submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your DMT joining request is submitted", ShadowToast.getTextOfLatestToast());
        // A successful application leaves the form open rather than finishing it.
        assertFalse(form.isFinishing());

        // Only the uid is passed this time: once the request is on record, the screen finishes
        // itself and opens the waiting screen instead of the form.
        Activity again = start(RegisterDMT.class, "uid", r.getString("uid"));
        Host.waitFor(again::isFinishing);
        assertTrue(Host.next(again) instanceof HaultForDMTActivation);
    }

    @Test
    public void customerRegistersWithTheOtpSentToThemAndGoesOnToTheirRecipients() throws Exception {
        // The 5000.00 wallet is unused here; the helper is used for the agent key it adds.
        JSONObject r = agent("5000.00");
        // Swaps the first two digits of the retailer's phone for 91, giving a customer number
        // distinct from the retailer's own and from the 93 number the recipients helper uses.
        String mobile = "91" + r.getString("phone").substring(2);
        // Asks the back end about this customer number, which sends the OTP as an SMS; the
        // checksum covers the agent key followed by the mobile.
        JSONObject sent = new JSONObject(call("getRegisteredDmtUser", "uid", r.getString("uid"), "phone", mobile,
                "checkSum", sign(r.getString("marchent_key") + mobile), "agentid", r.getString("marchent_key"),
                "marchentid", res(R.string.marchentid), "dmtkey", res(R.string.dmtkey)));
        assertEquals("true", sent.getString("sts"));
        // Read before the form is opened, so it is the OTP this registration must match.
        String otp = lastOtp(mobile);

        // The screen is given 111111 as its OTP extra, a value that is not the one sent.
        Activity wrong = registration(r, mobile, "111111");
        // With every field empty, the first check to fail is the name.
        wrong.findViewById(R.id.createUser).performClick();
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        fill(wrong, "Neha Gupta", "8 Lake View", "1990-04-12");
        wrong.findViewById(R.id.createUser).performClick();
        // The name, address and date of birth pass, so the wrong OTP is what gets refused.
        Host.waitFor(() -> "OTP does't match".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OTP does't match", ShadowToast.getTextOfLatestToast());

        // The corrected OTP is read from the box on the next tap.
        Activity form = wrong;
        ((TextView) form.findViewById(R.id.textboxotp)).setText(otp);
        form.findViewById(R.id.createUser).performClick();
        // Waits for the recipients screen to be started, which only happens after the back end
        // accepts the registration.
        Host.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("You Have Been Registered Successfully", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(form).peekNextStartedActivity();
        assertEquals(mobile, next.getStringExtra("customer_mobile"));
        // The customer id the back end hands out begins with C.
        assertTrue(next.getStringExtra("customerId").startsWith("C"));
        CreateReceipiant recipients = (CreateReceipiant) Host.next(form);
        Host.settle(500, () -> false);
        // A newly registered customer has no recipients yet.
        assertEquals(0, list(recipients).getAdapter().getCount());
    }

    @Test
    public void recipientsAreAddedAfterTheSecondEntryMatchesAndAreSearchedByAnyShownField() throws Exception {
        JSONObject r = agent("5000.00");
        CreateReceipiant screen = recipients(r, "5000.00");
        // The repeat entry differs only in its last account digit, so the account check fails
        // first.
        add(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691", "30012345670", "SBIN0000691");
        assertEquals("Both Accno No. does't match", ShadowToast.getTextOfLatestToast());
        // Accounts now agree but the repeat IFSC differs, so the IFSC check is what fails.
        add(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691", "30012345678", "SBIN0000692");
        assertEquals("Both IFSC does't match", ShadowToast.getTextOfLatestToast());
        addRecipient(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691");
        addRecipient(screen, "Karan Mehta", "9811100002", "50100223344", "HDFC0000001");
        assertEquals(2, list(screen).getAdapter().getCount());
        // After a successful add the form is cleared for the next recipient.
        assertEquals("", ((EditText) screen.findViewById(R.id.customername)).getText().toString());

        // The search is case-insensitive: a lowercase IFSC still finds the HDFC recipient.
        search(screen, "hdfc0000001");
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Karan Mehta", row(screen, 0, R.id.recepieantsname));
        // An empty phrase restores the full list.
        search(screen, "");
        assertEquals(2, list(screen).getAdapter().getCount());
        // A phrase that appears in no typed field still matches Meera Joshi's row, so the search
        // also covers text the row shows beyond what was entered.
        search(screen, "STATE BANK");
        assertEquals("Meera Joshi", row(screen, 0, R.id.recepieantsname));
    }

    @Test
    public void moneyIsSentWithTheRetailersOtpTheWalletDebitedWithTheChargeAndTheSlipLinkShared() throws Exception {
        JSONObject r = agent("5000.00");
        CreateReceipiant screen = recipients(r, "5000.00");
        addRecipient(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691");

        // Opens the amount dialog for the first recipient with 1000 typed.
        Dialog amount = amount(screen, "1000");
        ((RadioButton) amount.findViewById(R.id.charcus)).setChecked(true);
        assertEquals("\u20B91000 Will be transferred", ((TextView) amount.findViewById(R.id.mainamount)).getText().toString());
        amount.findViewById(R.id.submitbutton).performClick();
        Intent toConfirm = shadowOf(screen).peekNextStartedActivity();
        // With the customer paying, the chargeable amount is 1000 plus a 10 charge, 1010.0.
        assertEquals("1010.0", toConfirm.getStringExtra("chargeableAmount"));
        DMTFinalConformation confirm = (DMTFinalConformation) Host.next(screen);
        // Opening the confirm screen sends an OTP to the retailer's phone.
        Host.waitFor(() -> "OTP sent to your registered mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Chargeable amount : \u20B91010", Host.text(confirm, R.id.amounttextcharge));

        ((EditText) confirm.findViewById(R.id.otptext)).setText("000000".equals(lastOtp(r.getString("phone"))) ? "111111" : "000000");
        confirm.findViewById(R.id.proceedbutton).performClick();
        assertEquals("Otp does't match", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.otptext)).setText(lastOtp(r.getString("phone")));
        // the phone is set to Marathi, whose digits the report shows
        Locale.setDefault(Locale.forLanguageTag("mr-IN"));
        confirm.findViewById(R.id.proceedbutton).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txnamtxy) != null);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // The transferred amount and the net amount in the locale's own digits.
        assertEquals("\u20B9\u0967\u0966\u0966\u0966", ((TextView) report.findViewById(R.id.txnamtxy)).getText().toString());
        assertEquals("\u20B9\u0967\u0966\u0967\u0966", ((TextView) report.findViewById(R.id.netamount)).getText().toString());
        // The wallet goes from 5000.00 to 3990.00: 5000 minus the 1010 chargeable amount.
        assertEquals("3990.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        // A single wallet entry, the debit for this transfer, carrying the new balance.
        JSONObject entry = wallet(r).get(0);
        assertEquals("-1010.00", entry.getString("amount"));
        assertEquals("3990.00", entry.getString("balance"));

        // The report's positive button shares the slip link.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Screens started earlier in the run may still be queued: the share goes to WhatsApp.
        Host.waitFor(() -> {
            // Discards queued for-result starts that are not for WhatsApp until the WhatsApp share
            // is at the head of the queue or the queue is empty; the wait ends once the share is
            // there.
            while (shadowOf(confirm).peekNextStartedActivityForResult() != null && !"com.whatsapp".equals(
                    shadowOf(confirm).peekNextStartedActivityForResult().intent.getPackage())) {
                shadowOf(confirm).getNextStartedActivityForResult();
            }
            return shadowOf(confirm).peekNextStartedActivityForResult() != null;
        });
        Intent share = shadowOf(confirm).getNextStartedActivityForResult().intent;
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the DMT print-report address with an rm query value, ending with the
        // retailer uid as xm.
        assertTrue(link, link.startsWith(VoltStorage.getUrlprintreportDmt() + "?rm=") && link.endsWith("&xm=" + r.getString("uid")));
        String slip = Host.fetch(link);
        // The fetched slip names the recipient and shows both the amount and the charge.
        assertTrue(slip, slip.contains("Meera Joshi") && slip.contains("1000.00") && slip.contains("10.00"));

        // Returning from the share makes the screen finish with RESULT_OK and the new wallet
        // balance for its caller.
        shadowOf(confirm).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("3990.00", shadowOf(confirm).getResultIntent().getStringExtra("w_balance"));
    }

    @Test
    public void moneySentIsNotSentAgainWhenTheSlipCannotGoToWhatsApp() throws Exception {
        // Same transfer as above, up to the report, but this time the share cannot be opened.
        JSONObject r = agent("5000.00");
        CreateReceipiant screen = recipients(r, "5000.00");
        addRecipient(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691");
        Dialog amount = amount(screen, "1000");
        ((RadioButton) amount.findViewById(R.id.charcus)).setChecked(true);
        amount.findViewById(R.id.submitbutton).performClick();
        DMTFinalConformation confirm = (DMTFinalConformation) Host.next(screen);
        Host.waitFor(() -> "OTP sent to your registered mobile number".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) confirm.findViewById(R.id.otptext)).setText(lastOtp(r.getString("phone")));
        confirm.findViewById(R.id.proceedbutton).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txnamtxy) != null);
        // WhatsApp isn't on this phone
        shadowOf(confirm.getApplication()).checkActivities(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the toast after the share attempt has replaced the OTP toast.
        Host.waitFor(() -> !ShadowToast.getTextOfLatestToast().startsWith("OTP"));
        // A second proceed with the same OTP is refused, since that OTP was already used.
        confirm.findViewById(R.id.proceedbutton).performClick();
        Host.settle(1000, () -> false);
        assertEquals("Otp does't match", ShadowToast.getTextOfLatestToast());
        // Only the first transfer's wallet entry exists: the failed share did not send the money a
        // second time.
        assertEquals(1, wallet(r).size());
    }

    @Test
    public void amountChecksUseTheChargeTheRadioComputesForTheAmountNowTyped() throws Exception {
        // A 300.00 wallet, small enough for a 2000 transfer to be refused.
        JSONObject r = agent("300.00");
        CreateReceipiant screen = recipients(r, "300.00");
        addRecipient(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691");

        // An empty amount is refused before any other check.
        Dialog amount = amount(screen, "");
        amount.findViewById(R.id.submitbutton).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        // 202 with the beneficiary paying: a 2 charge is taken from the typed amount, leaving 200
        // to transfer.
        amount = amount(screen, "202");
        ((RadioButton) amount.findViewById(R.id.charben)).setChecked(true);
        assertEquals("\u20B9200 Will be transferred", ((TextView) amount.findViewById(R.id.mainamount)).getText().toString());
        ((EditText) amount.findViewById(R.id.receiveAmt)).setText("2000");
        amount.findViewById(R.id.submitbutton).performClick();
        assertEquals("Please select who will pay charge", ShadowToast.getTextOfLatestToast());
        // Beneficiary paying 2000 is still more than the 300 wallet.
        assertSubmitSays(screen, "2000", R.id.charben, "Insufficient wallet balance.Please recharge your wallet");
        // 99 is under the minimum of 100, whoever pays the charge.
        assertSubmitSays(screen, "99", R.id.charcus, "Amount should be greater than or equal to 100");
        // Raises the wallet in the back end record and opens a fresh screen with the matching
        // extra, since the screen checks the balance it was started with.
        Host.backEnd().retailer(r.getString("uid")).put("wallet", "50000.00");
        CreateReceipiant rich = recipients(r, "50000.00");
        // 24900 alone is under 25000, but with the customer paying, the amount plus its charge
        // goes over the limit.
        assertSubmitSays(rich, "24900", R.id.charcus, "Amount should be less than or equal to 25000.");
        // None of the refused submits opened the confirm screen.
        assertEquals(null, shadowOf(rich).peekNextStartedActivity());
    }

    @Test
    public void transactionsAreListedSearchedByPhraseOrDateAndOpenTheirPrintableReceipt() throws Exception {
        JSONObject r = agent("5000.00");
        CreateReceipiant screen = recipients(r, "5000.00");
        addRecipient(screen, "Meera Joshi", "9811100001", "30012345678", "SBIN0000691");
        addRecipient(screen, "Karan Mehta", "9811100002", "50100223344", "HDFC0000001");
        // Makes two transfers through the back end, 250 to the first recipient and 400 to the
        // second, so the report has two rows for today.
        for (int i = 0; i < 2; i++) {
            // The array order recp_id, account, customer id matches the indexes used in the call
            // below.
            String[] p = recipient(r, i);
            call("InitiateDMTTransfer", "uid", r.getString("uid"), "marchentid", res(R.string.marchentid), "phone", p[2],
                    "recipiantId", p[0], "accno", p[1], "amt", i == 0 ? "250" : "400", "agntid", r.getString("marchent_key"),
                    "dmtkey", res(R.string.dmtkey), "saultKey", res(R.string.saultkey));
        }
        Activity report = start(ViewDMTTransactions.class, "uid", r.getString("uid"), "marchent_key", r.getString("marchent_key"));
        ListView rows = report.findViewById(R.id.ListViewi);
        // The report fills its list after a back-end call, so the test waits for both rows.
        Host.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());

        ((EditText) report.findViewById(R.id.phreasetext)).setText("karan");
        report.findViewById(R.id.searchicon).performClick();
        Host.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Karan Mehta", row(rows, 0, R.id.receipiantname));
        // The 400 transfer lists a chargeable amount of 404, its 4 charge included.
        assertEquals("404", row(rows, 0, R.id.chargeableamount));

        ((EditText) report.findViewById(R.id.phreasetext)).setText("2001-01-01");
        report.findViewById(R.id.searchicon).performClick();
        Host.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, rows.getAdapter().getCount());
        ((EditText) report.findViewById(R.id.phreasetext)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        report.findViewById(R.id.searchicon).performClick();
        Host.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());

        // The print button of the first row opens the receipt link as the started intent's data.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.printreciet).performClick();
        Host.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        String link = shadowOf(report).getNextStartedActivity().getDataString();
        String slip = Host.fetch(link);
        // The first row is the 250 transfer to Meera Joshi.
        assertTrue(slip, slip.contains("Meera Joshi") && slip.contains("250.00"));
        // Prefixing the uid in xm makes it a uid the receipt does not belong to, and the page
        // refuses it.
        assertTrue(Host.fetch(link.replace("&xm=", "&xm=R0")).contains("Receipt not found"));
    }

    // ---- helpers ----

    /** A retailer with its own agent key (marchent_key) and wallet. */
    static JSONObject agent(String wallet) throws Exception {
        // The agent key is MK followed by the uid, unique per retailer.
        JSONObject r = Host.retailer("wallet", wallet);
        r.put("marchent_key", "MK" + r.getString("uid"));
        return r;
    }

    /**
     * Extras come in name and value pairs; an odd count throws on the missing value.
     */
    static Activity start(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Calls a back-end function as the app's Request does (the host doing what no screen of the app does). */
    static String call(String function, String... pairs) throws Exception {
        // Called only for its effect before the request is made; its return value is not used.
        Host.backEnd();
        // Turns the flat name and value list into the two-column array Request expects, one row
        // per pair.
        String[][] meta = new String[pairs.length / 2][2];
        for (int i = 0; i < pairs.length; i += 2) {
            meta[i / 2] = new String[]{pairs[i], pairs[i + 1]};
        }
        return new Request().RequestToWebServer(VoltStorage.getUrlHybrid(), function, meta, meta.length);
    }

    /**
     * Reads an app string resource, such as the merchant and DMT keys.
     */
    static String res(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * HMAC-SHA256 keyed with the saultkey resource over the merchant id, DMT key and the given
     * rest, Base64 encoded; the back end compares this with the checkSum it is sent.
     */
    private static String sign(String rest) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(res(R.string.saultkey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal((res(R.string.marchentid) + res(R.string.dmtkey) + rest)
                .getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The OTP is the last six characters of the most recent SMS to that phone; with no SMS the get
     * throws.
     */
    static String lastOtp(String phone) throws Exception {
        List<String> sms = Host.backEnd().sms(phone);
        String text = sms.get(sms.size() - 1);
        return text.substring(text.length() - 6);
    }

    /**
     * All wallet records, kept only where the uid matches the retailer's.
     */
    static List<JSONObject> wallet(JSONObject r) throws Exception {
        List<JSONObject> all = Host.backEnd().records("wallet");
        all.removeIf(e -> !e.optString("uid").equals(r.optString("uid")));
        return all;
    }

    /**
     * Starts customer registration with the extras the screen reads, including the OTP it is
     * handed.
     */
    private static Activity registration(JSONObject r, String mobile, String otp) throws Exception {
        return start(RegisterDMTCustomer.class, "uid", r.getString("uid"), "user_type", "Retailer", "w_balance",
                r.getString("wallet"), "RetailerName", r.getString("contact_person"), "Retailerphone", r.getString("phone"),
                "marchent_key", r.getString("marchent_key"), "otp", otp, "customer_phonenumber", mobile);
    }

    private static void fill(Activity form, String name, String address, String dob) {
        ((EditText) form.findViewById(R.id.customername)).setText(name);
        ((EditText) form.findViewById(R.id.customeraddress)).setText(address);
        ((EditText) form.findViewById(R.id.customerDob)).setText(dob);
    }

    /** Registers a customer of the agent through the back-end and opens their recipients as RegisterDMTCustomer does. */
    private static CreateReceipiant recipients(JSONObject r, String wallet) throws Exception {
        // The recipients customer uses 93 in place of the retailer phone's first two digits.
        String mobile = "93" + r.getString("phone").substring(2);
        JSONObject known = new JSONObject(call("getRegisteredDmtUser", "uid", r.getString("uid"), "phone", mobile, "checkSum",
                sign(r.getString("marchent_key") + mobile), "agentid", r.getString("marchent_key"), "marchentid",
                res(R.string.marchentid), "dmtkey", res(R.string.dmtkey)));
        String id;
        // If the back end already knows this customer it answers selfData with the id; otherwise
        // the query has just sent an OTP, which is used to register.
        if (known.getString("sts").equals("selfData")) {
            id = known.getString("customer_id");
        } else {
            String otp = lastOtp(mobile);
            // The reply carries the new id after the first colon; the checksum covers the agent
            // key, mobile, name and OTP in that order.
            id = call("registerCustomer", "marchentId", r.getString("marchent_key"), "name", "Ajay Rao", "address", "Hill Road",
                    "dateofbirth", "1985-02-03", "checkSum", sign(r.getString("marchent_key") + mobile + "Ajay Rao" + otp),
                    "agentid", r.getString("marchent_key"), "phone", mobile, "onetimepass", otp, "marchentid",
                    res(R.string.marchentid), "dmtkey", res(R.string.dmtkey)).split(":")[1];
        }
        // Opens the recipients screen with the customer and retailer extras, the wallet passed in
        // being the balance the screen checks amounts against.
        CreateReceipiant screen = (CreateReceipiant) start(CreateReceipiant.class, "customerId", id, "uid", r.getString("uid"),
                "user_type", "Retailer", "w_balance", wallet, "RetailerName", r.getString("contact_person"), "Retailerphone",
                r.getString("phone"), "marchent_key", r.getString("marchent_key"), "customer_mobile", mobile);
        // Lets the screen load the customer's recipients before returning.
        Host.settle(300, () -> false);
        return screen;
    }

    /**
     * Taps create, which opens a dialog asking for the account and IFSC again; the second pair is
     * typed there and confirmed.
     */
    private static void add(Activity screen, String name, String mobile, String acc, String ifsc, String acc2, String ifsc2)
            throws Exception {
        ((EditText) screen.findViewById(R.id.customername)).setText(name);
        ((EditText) screen.findViewById(R.id.mobilenumber)).setText(mobile);
        ((EditText) screen.findViewById(R.id.bankaccountnumber)).setText(acc);
        ((EditText) screen.findViewById(R.id.ifscnumber)).setText(ifsc);
        screen.findViewById(R.id.createUser).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.repitaccno)).setText(acc2);
        ((EditText) again.findViewById(R.id.repitifsc)).setText(ifsc2);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true, so this only settles what the confirm started.
        Host.settle(0, () -> true);
    }

    /**
     * Enters the same account and IFSC twice, waits for the list to grow by one and checks the
     * success toast.
     */
    private static void addRecipient(CreateReceipiant screen, String name, String mobile, String acc, String ifsc) throws Exception {
        int before = list(screen).getAdapter().getCount();
        add(screen, name, mobile, acc, ifsc, acc, ifsc);
        Host.waitFor(() -> list(screen).getAdapter().getCount() == before + 1);
        assertEquals("Recipient Creation Successful", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types a phrase and taps search.
     */
    private static void search(CreateReceipiant screen, String phrase) throws Exception {
        ((EditText) screen.findViewById(R.id.phreasetext)).setText(phrase);
        screen.findViewById(R.id.searchicon).performClick();
        // An empty phrase reloads the list, so it is given 500 ms; a typed phrase gets no wait.
        Host.settle(phrase.isEmpty() ? 500 : 0, () -> false);
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.receipients);
    }

    private static String row(Activity screen, int i, int id) {
        return row(list(screen), i, id);
    }

    /**
     * Builds row i afresh from the adapter and reads the text of one of its views.
     */
    private static String row(ListView rows, int i, int id) {
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString();
    }

    /** A recipient of the agent's customer as the server keeps it: recp_id, account, customer id. */
    private static String[] recipient(JSONObject r, int i) throws Exception {
        // The same 93 customer that recipients registers.
        String mobile = "93" + r.getString("phone").substring(2);
        JSONObject p = new JSONObject(call("fetchRecipieants", "uid", r.getString("uid"), "checkSum",
                sign(r.getString("marchent_key") + mobile), "agentid", r.getString("marchent_key"), "phone", mobile,
                "marchentid", res(R.string.marchentid), "dmtkey", res(R.string.dmtkey))).getJSONArray("recepList").getJSONObject(i);
        return new String[]{p.getString("recp_id"), p.getString("accnt_no"), p.getString("cust_id")};
    }

    /** Taps the first recipient and types the amount in the dialog that opens. */
    private static Dialog amount(CreateReceipiant screen, String typed) {
        ListView rows = list(screen);
        // Clicks a freshly made view of row 0, which opens the amount dialog.
        rows.getAdapter().getView(0, null, rows).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the dialog that opened is not the amount dialog.
        assertNotNull(dialog.findViewById(R.id.receiveAmt));
        ((EditText) dialog.findViewById(R.id.receiveAmt)).setText(typed);
        return dialog;
    }

    /**
     * Each call opens a new amount dialog, so earlier choices never carry over.
     */
    private static void assertSubmitSays(CreateReceipiant screen, String typed, int radio, String message) {
        Dialog dialog = amount(screen, typed);
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.findViewById(R.id.submitbutton).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}

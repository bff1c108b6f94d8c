/*
 * Robolectric tests that drive the electricity bill flow through the app's screens and then check
 * the back-end's stored wallet, ledger and receipt pages. The flow runs from the dashboard tile to
 * the board and consumer screen, then the bill screen, the processing wait and the receipt. Each
 * test registers its own retailer and logs in with a GPS location, so the board screen detects the
 * state. Screens are chained by taking the intent a screen started last and building it with
 * Host.next. Robolectric does not hand results back on its own, so the result, back and closeChain
 * helpers pass each finished screen's result to its parent, from the receipt down to the board
 * screen. Every wait idles the main looper until a condition holds or a time limit passes.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Electricity bills from the dashboard's tile, at a shop in Rajasthan (the geocoder knows it), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.ShopGeocoder.class)
public class ElectricityTest {

    /**
     * pick matches these names exactly against the adapter's items. In these tests a JAIPUR
     * payment comes back as success, and an AJMER payment comes back as pending until it is
     * rechecked.
     */
    static final String JAIPUR = "Jaipur Vidyut Vitran Nigam", AJMER = "Ajmer Vidyut Vitran Nigam";

    @Test
    public void billPaidInFullIsDebitedByTheServerAndTheDashboardShowsTheNewBalance() throws Exception {
        // The wallet is overridden to 5000.00. Every other field is copied from the R1001 record
        // by Host.retailer.
        JSONObject r = Host.retailer("wallet", "5000.00");
        Retailer dashboard = located(r);
        Activity states = Host.next(click(dashboard, R.id.electricitybill));
        Activity pay = bill(states, JAIPUR, "4410021987");
        // The amount reads like "₹1234.50", and substring(1) drops the rupee sign to leave
        // "1234.50". That bare number feeds both the receipt check and the balance arithmetic.
        String due = Host.text(pay, R.id.amount).substring(1);
        assertEquals("Consumer 4410021987", Host.text(pay, R.id.personname));
        // The wallet label puts no space after the rupee sign, while the receipt's billAmountText
        // does (see the next assertion block).
        assertEquals("\u20B95000.00", Host.text(pay, R.id.wallet_amount));

        // Indexes 0, 1 and 2 hold the pay, processing and receipt screens.
        Activity[] paid = payOnline(pay);
        Activity receipt = paid[2];
        assertEquals("success", Host.text(receipt, R.id.statusText));
        assertEquals("Bill payment successful.", Host.text(receipt, R.id.pendigreport));
        assertEquals("\u20B9 " + due, Host.text(receipt, R.id.billAmountText));

        // Example: a due of 1234.50 gives money(3765.5), which is "3765.50". The same string must
        // match the dashboard label, the stored wallet and the ledger record.
        String balance = money(5000 - Double.parseDouble(due));
        // The dashboard only sees the new balance once the chain of results has reached the board
        // screen and that screen has gone back to the dashboard.
        closeChain(paid, states);
        back(states, dashboard);
        assertEquals("\u20B9" + balance, Host.text(dashboard, R.id.WalletBalance));
        assertEquals(balance, Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        // moves keeps only this retailer's records, so other tests' payments in the shared
        // back-end do not count. Exactly one debit is expected, with a negated amount and the
        // post-payment balance.
        List<JSONObject> moves = moves(r);
        assertEquals(1, moves.size());
        assertEquals("-" + due, moves.get(0).getString("amount"));
        assertEquals(balance, moves.get(0).getString("balance"));
    }

    @Test
    public void billScreensCheckTheirFieldsTheBillAndTheCommission() throws Exception {
        // The "comission" value makes the instalment request fail on the commission check. A
        // 100.00 wallet is too small for the online payment this test tries.
        JSONObject r = Host.retailer("wallet", "100.00", "comission", "notset");
        Retailer dashboard = located(r);
        Activity states = Host.next(click(dashboard, R.id.electricitybill));
        // The state's board list loads in the background. Waiting for it means the first Proceed
        // is rejected for the missing board and not for anything else.
        Host.waitFor(() -> ((AutoCompleteTextView) states.findViewById(R.id.spinnerboiard)).getAdapter() != null);
        states.findViewById(R.id.buttonProceed).performClick();
        assertEquals("Please select board", ShadowToast.getTextOfLatestToast());
        pick(states, JAIPUR);
        states.findViewById(R.id.buttonProceed).performClick();
        assertEquals("Please enter customer Id", ShadowToast.getTextOfLatestToast());
        // No bill exists for this consumer number, and the reply shows in a dialog whose text
        // Host.message reads.
        Host.type(states, R.id.customerid, "44-10");
        states.findViewById(R.id.buttonProceed).performClick();
        Host.waitFor(() -> "No Data Found".equals(Host.message()));
        assertEquals("No Data Found", Host.message());

        Activity pay = bill(states, JAIPUR, "2200456781");
        pay.findViewById(R.id.payonline).performClick();
        assertEquals("Insufficient wallet balance", ShadowToast.getTextOfLatestToast());
        // 60 is below the 100.00 wallet, so the instalment request gets past the balance check and
        // reaches the commission check. That toast only appears after background work, hence
        // waitFor.
        Host.type(pay, R.id.firstmonth, "60");
        pay.findViewById(R.id.payinstallment).performClick();
        Host.waitFor(() -> "Your admin has not set up your commission.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your admin has not set up your commission.", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed the stored wallet.
        assertEquals("100.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
    }

    @Test
    public void billPaidInInstalmentsIsRequestedAndShowsPendingInTheOfflineReport() throws Exception {
        JSONObject r = Host.retailer("wallet", "900.00");
        Retailer dashboard = located(r);
        Activity states = Host.next(click(dashboard, R.id.electricitybill));
        Activity pay = bill(states, JAIPUR, "7700112233");
        // The due is parsed as a double because it is used in arithmetic below, not only in text.
        double due = Double.parseDouble(Host.text(pay, R.id.amount).substring(1));

        // The first and third months are filled while the second is left empty, which the screen
        // rejects.
        Host.type(pay, R.id.firstmonth, "300");
        Host.type(pay, R.id.thirdmonth, "100");
        pay.findViewById(R.id.payinstallment).performClick();
        assertEquals("Please pay in sequentially", ShadowToast.getTextOfLatestToast());
        // The months are now 300 and 400 in order, so the request totals 700.
        Host.type(pay, R.id.secondmonth, "400");
        Host.type(pay, R.id.thirdmonth, "");
        pay.findViewById(R.id.payinstallment).performClick();
        // A placed instalment request finishes the pay screen by itself, so no back press is
        // needed before result.
        Host.waitFor(pay::isFinishing);
        assertEquals("Request Placed Successfully", ShadowToast.getTextOfLatestToast());
        // 900.00 minus 700 leaves 200.00, shown on the pay screen at once.
        assertEquals("\u20B9200.00", Host.text(pay, R.id.wallet_amount));

        result(pay, states);
        Activity again = bill(states, JAIPUR, "7700112233");
        // Reopening the same consumer shows the due reduced by the request. For example, a due of
        // 2500 reads "₹1800.00", since money adds no thousands separator.
        assertEquals("\u20B9" + money(due - 700), Host.text(again, R.id.amount));
        assertEquals("\u20B9200.00", Host.text(again, R.id.wallet_amount));

        Activity report = Host.next(click(states, R.id.reportPanel));
        ((android.widget.RadioButton) report.findViewById(R.id.offline)).setChecked(true);
        // The offline type lists instalment requests, and search expects exactly one row for this
        // retailer.
        View row = search(report, 1).get(0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.Status)).getText().toString());
        assertEquals("\u20B9 700.00", ((TextView) row.findViewById(R.id.Amount)).getText().toString());
        // Refresh is refused for offline rows with a toast.
        row.findViewById(R.id.refresh).performClick();
        assertEquals("This refresh feature is available for Online payment only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentTheBoardHasNotConfirmedShowsPendingAndItsReceiptPrints() throws Exception {
        JSONObject r = Host.retailer("wallet", "5000.00");
        Retailer dashboard = located(r);
        Activity states = Host.next(click(dashboard, R.id.electricitybill));
        // Element 2 of payOnline's array is the receipt screen.
        Activity receipt = payOnline(bill(states, AJMER, "1300987654"))[2];

        assertEquals("pending", Host.text(receipt, R.id.statusText));
        assertEquals("Bill payment is pending from board.", Host.text(receipt, R.id.pendigreport));
        assertEquals(AJMER, Host.text(receipt, R.id.billNameText));
        receipt.findViewById(R.id.printButton).performClick();
        // Printing opens the browser on the receipt page of this consumer's payment.
        assertReceiptOpened(receipt, r, "1300987654");

        // a payment the server has no record of: nothing to print, and the wait closes
        Activity unknown = Robolectric.buildActivity(ElectricityBillPayReport.class,
                new Intent(receipt.getIntent()).putExtra("orderId", "EB0")).setup().get();
        // The copied intent keeps every receipt extra and only changes orderId to one the server
        // has no record of.
        unknown.findViewById(R.id.printButton).performClick();
        // Up to 3 s is allowed for the progress dialog to close on its own.
        Host.settle(3000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No browser intent is started for the unknown order.
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void boardCheckThatFailsOnceIsAskedAgainAndTheReceiptOpens() throws Exception {
        JSONObject r = Host.retailer("wallet", "5000.00");
        Activity states = Host.next(click(located(r), R.id.electricitybill));
        Activity pay = bill(states, AJMER, "1300555666");
        // These are payOnline's steps written out, because the back-end record is altered between
        // starting the processing screen and its checks.
        pay.findViewById(R.id.payonline).performClick();
        Host.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity processing = Host.next(pay);
        // the server errs on the first check (its reply is an error text, not JSON), then recovers
        JSONObject kept = Host.backEnd().retailer(r.getString("uid"));
        // The removed value is kept so that the exact same string can be put back.
        String wallet = (String) kept.remove("wallet");
        // This runs the looper for a full 5 s, with no early exit, while the record lacks a
        // wallet. Any checks the processing screen makes in that window see it that way.
        Host.settle(5000, () -> false);
        kept.put("wallet", wallet);
        // After the wallet is restored, the processing screen has up to 15 s to open the receipt.
        Host.settle(15000, () -> shadowOf(processing).peekNextStartedActivity() != null);
        assertEquals(AJMER, Host.text(Host.next(processing), R.id.billNameText));
    }

    @Test
    public void onlineReportFindsTodaysPaymentPrintsItAndRechecksItWithTheBoard() throws Exception {
        JSONObject r = Host.retailer("wallet", "5000.00");
        Retailer dashboard = located(r);
        Activity states = Host.next(click(dashboard, R.id.electricitybill));
        // A pending AJMER payment is made and the chain is closed, so the board screen is in front
        // again with its report button.
        closeChain(payOnline(bill(states, AJMER, "5512340000")), states);

        Activity report = Host.next(click(states, R.id.reportPanel));
        report.findViewById(R.id.search).performClick();
        // Searching without choosing online or offline is refused first.
        assertEquals("Please select report type", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) report.findViewById(R.id.online)).setChecked(true);
        report.findViewById(R.id.calander).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the picker's preselected date, which the next assertion
        // expects to be today.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100, () -> false);
        // Locale.ROOT keeps ASCII digits, matching the yyyy-MM-dd text the screen writes.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertEquals(today, ((EditText) report.findViewById(R.id.phrasetext)).getText().toString());

        View row = search(report, 1).get(0);
        assertEquals("pending", ((TextView) row.findViewById(R.id.Status)).getText().toString());
        assertEquals("5512340000", ((TextView) row.findViewById(R.id.ConsumerNumber)).getText().toString());
        // The row's time uses dd/MM/yyyy, a different format from the search field.
        assertTrue(((TextView) row.findViewById(R.id.DateTime)).getText().toString()
                .startsWith(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date())));
        row.findViewById(R.id.report).performClick();
        assertReceiptOpened(report, r, "5512340000");

        // Refresh rechecks the payment with the board, and the list reloads. status returns ""
        // while it is empty, so the wait never fails on row 0.
        row.findViewById(R.id.refresh).performClick();
        ListView list = report.findViewById(R.id.listViewx);
        Host.waitFor(() -> "success".equals(status(list)));
        assertEquals("success", status(list));
        // Once a row is a success, its refresh icon is INVISIBLE rather than GONE, so the row's
        // layout keeps its space.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.refresh).getVisibility());
    }

    /** Logs in with GPS at the shop, so the bill screens know the state. */
    static Retailer located(JSONObject r) throws Exception {
        // The location is simulated only after the dashboard is open. Host.locate waits until the
        // address replaces the "Please wait" text.
        return Host.locate(Host.dashboard(r));
    }

    /** Picks the board from the list the server gave for the detected state, types the consumer number and proceeds. */
    static Activity bill(Activity states, String board, String consumer) throws InterruptedException {
        pick(states, board);
        Host.type(states, R.id.customerid, consumer);
        states.findViewById(R.id.buttonProceed).performClick();
        // Proceed starts the bill screen only after a server reply, hence the wait before
        // Host.next.
        Host.waitFor(() -> shadowOf(states).peekNextStartedActivity() != null);
        return Host.next(states);
    }

    static void pick(Activity states, String board) throws InterruptedException {
        // The board list belongs to the state detected from the shop's location, so a wrong state
        // would make every board lookup meaningless.
        assertEquals("Rajasthan", Host.text(states, R.id.spinner));
        AutoCompleteTextView boards = states.findViewById(R.id.spinnerboiard);
        Host.waitFor(() -> boards.getAdapter() != null);
        // The index is found by exact equality. The loop has no bound of its own, so board must be
        // one of the listed items.
        int at = 0;
        while (!boards.getAdapter().getItem(at).equals(board)) {
            at++;
        }
        // The drop-down must be showing before setListSelection takes effect. performCompletion
        // then applies the selected item as a tap on it would.
        boards.showDropDown();
        Host.settle(100, boards::isPopupShowing);
        boards.setListSelection(at);
        boards.performCompletion();
        assertEquals(board, boards.getText().toString());
        // The consumer field is expected to be enabled once a board has been chosen.
        assertTrue(states.findViewById(R.id.customerid).isEnabled());
    }

    /** Pays the bill online and waits for the confirmation screen to open the receipt: the pay, wait and receipt screens. */
    static Activity[] payOnline(Activity pay) throws InterruptedException {
        pay.findViewById(R.id.payonline).performClick();
        Host.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity processing = Host.next(pay);
        // The processing screen checks the payment before opening the receipt. If nothing starts
        // within 15 s, Host.next throws on the missing intent.
        Host.settle(15000, () -> shadowOf(processing).peekNextStartedActivity() != null);
        return new Activity[]{pay, processing, Host.next(processing)};
    }

    /** Back on the receipt: the processing and pay screens close in turn and the state screen re-reads the balance. */
    static void closeChain(Activity[] paid, Activity states) throws InterruptedException {
        // Only the receipt is backed out. The processing and pay screens must already be finishing
        // once their child's result arrives, which result asserts.
        back(paid[2], paid[1]);
        result(paid[1], paid[0]);
        result(paid[0], states);
    }

    static void back(Activity child, Activity parent) throws InterruptedException {
        child.onBackPressed();
        // onBackPressed only finishes the child, and result then delivers its outcome to the
        // parent.
        result(child, parent);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    static void result(Activity child, Activity parent) throws InterruptedException {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // The child's starting intent identifies the original request, so the parent's
        // onActivityResult sees the matching request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // One second of looper time lets the parent act on the result, such as re-reading the
        // balance.
        Host.settle(1000, () -> false);
    }

    /**
     * This returns the clicked screen, not the started one, so callers wrap it in Host.next.
     */
    static Activity click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    private static List<View> search(Activity report, int rows) throws InterruptedException {
        ListView list = report.findViewById(R.id.listViewx);
        report.findViewById(R.id.search).performClick();
        // The wait ends early only at exactly rows items. On a timeout, the assertion below
        // reports the actual count.
        Host.waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for each index.
        return java.util.stream.IntStream.range(0, rows).mapToObj(i -> list.getAdapter().getView(i, null, list))
                .collect(Collectors.toList());
    }

    private static String status(ListView list) {
        return list.getAdapter().getCount() == 0 ? "" : ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.Status)).getText().toString();
    }

    /** The browser opens the printed receipt of the consumer's payment. */
    private static void assertReceiptOpened(Activity screen, JSONObject r, String consumer) throws Exception {
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getData().toString();
        // rm must be 16 lowercase hex digits, and xm must be the retailer's uid.
        assertTrue(url, url.matches(".*/ElectricBillPayReport\\.aspx\\?rm=[0-9a-f]{16}&xm=" + r.getString("uid")));
        String page = Host.fetch(url);
        assertTrue(page, page.contains("Electricity bill receipt") && page.contains(consumer));
        // The progress dialog shown during printing must have closed by the time the browser
        // starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static List<JSONObject> moves(JSONObject r) throws Exception {
        // The back-end is created once per JVM and shared by all tests, so wallet records are
        // filtered by uid.
        return Host.backEnd().records("wallet").stream().filter(m -> m.optString("uid").equals(r.optString("uid")))
                .collect(Collectors.toList());
    }

    static String money(double amount) {
        // Two decimals with ASCII digits, so that 3765.5 becomes "3765.50", matching how the app
        // and the back-end write amounts.
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}

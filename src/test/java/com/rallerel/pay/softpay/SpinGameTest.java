/*
 * Plays the spin wheel from the dashboard and checks the money and the screens that follow a spin.
 * A spin must cost 2, the back end's wallet and game report must match what the game shows, the
 * matching win or loss popup must open, and the new wallet must flow back to the dashboard.
 * awaitReport is the shared check: it waits until a popup has been started and the shown wallet
 * equals the server's, then recomputes the expected wallet from the starting amount and the single
 * recorded point. The popups are also built directly, to test their share, replay and close
 * actions.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SpinGameTest {

    /** The device plays the wheel's sound (res/raw/spinsound); Robolectric's player needs to be told it can. */
    @Before
    public void soundPlays() {
        // Every media source is reported as 1000 ms long with no preparation delay, so the game's
        // sound can be prepared and played in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void spinIsChargedTwoPaysThePrizeAndTheDashboardShowsTheNewWallet() throws Exception {
        // The wallet starts at 10.00, so 8.00 remains after the charge and the new wallet is 8.00
        // plus the prize.
        JSONObject r = Host.retailer("wallet", "10.00");
        Retailer dashboard = Host.dashboard(r);
        dashboard.findViewById(R.id.spinngame).performClick();
        Intent toGame = shadowOf(dashboard).peekNextStartedActivity();
        SpinnGame game = (SpinnGame) Host.next(dashboard);
        assertEquals("Wallet \n \u20B910.00", Host.text(game, R.id.wbalance));

        game.findViewById(R.id.spinbutton).performClick();
        // Stop in the second turn where the wheel pays more than the price (270..324 degrees: 1 or 5).
        View wheel = game.findViewById(R.id.rotateimage);
        long end = System.currentTimeMillis() + 10000;
        // The loop runs the main looper until the wheel is past its first full turn and its angle
        // within the turn is 270 or more; for example, a rotation of 630 gives 630 % 360 = 270.
        // The 10-second wall-clock limit ends the loop even if that angle is never seen.
        while (!(wheel.getRotation() >= 360 && wheel.getRotation() % 360 >= 270) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // The second click on the same button stops the wheel, which scores and reports the spin.
        game.findViewById(R.id.spinbutton).performClick();
        String wallet = awaitReport(game, r, "10.00");
        // With a prize p the wallet is 8.00 + p, so it differs from 10.00 unless p is 2. A prize
        // of 5 gives 13.00.
        assertNotEquals("10.00", wallet);
        assertEquals("Used \n\u20B92", Host.text(game, R.id.amountused));

        Intent toPopUp = shadowOf(game).peekNextStartedActivity();
        Activity popUp = Host.next(game);
        assertEquals(WinPopUp.class, popUp.getClass());
        popUp.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());
        // The popup's OK is delivered by hand, and the game answers by setting the wheel back to
        // 0.9 degrees, as checked next.
        shadowOf(game).receiveResult(toPopUp, Activity.RESULT_OK, null);
        assertEquals(0.9f, wheel.getRotation(), 0.001f);

        game.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        Intent result = shadowOf(game).getResultIntent();
        assertEquals(wallet, result.getStringExtra("w_balance"));
        // The game's result intent carries the new wallet as "w_balance", and the dashboard shows
        // it after receiving the result.
        shadowOf(dashboard).receiveResult(toGame, Activity.RESULT_OK, result);
        assertEquals("\u20B9" + wallet, Host.text(dashboard, R.id.WalletBalance));
    }

    /**
     * The minimum is inclusive. 1.99 only shows a toast and leaves the server wallet and reports
     * untouched, while 2.00 can spin and ends with 0.00 plus the prize.
     */
    @Test
    public void lessThanTwoInTheWalletCannotSpinButExactlyTwoCan() throws Exception {
        JSONObject poor = Host.retailer("wallet", "1.99");
        SpinnGame game = openGame(poor);
        game.findViewById(R.id.spinbutton).performClick();
        assertEquals("You don't have sufficient wallet.You need minimum \u20B92 in wallet to play the game.",
                ShadowToast.getTextOfLatestToast());
        // The settle gives any late report time to reach the server before the check that none
        // exists.
        Host.settle(300, () -> false);
        assertTrue(reports(poor).isEmpty());
        assertEquals("1.99", Host.backEnd().retailer(poor.getString("uid")).getString("wallet"));

        JSONObject two = Host.retailer("wallet", "2.00");
        SpinnGame game2 = openGame(two);
        game2.findViewById(R.id.spinbutton).performClick();
        // The wheel is given time to turn before the second click stops it.
        Host.settle(200, () -> false);
        game2.findViewById(R.id.spinbutton).performClick();
        awaitReport(game2, two, "2.00");
    }

    @Test
    public void backDuringASpinScoresTheTurnAndReportsIt() throws Exception {
        JSONObject r = Host.retailer("wallet", "50.00");
        SpinnGame game = openGame(r);
        game.findViewById(R.id.spinbutton).performClick();
        // A rotation of at least 800 means the wheel is past two full turns, so the back press
        // comes in the middle of a spin.
        Host.waitFor(() -> game.findViewById(R.id.rotateimage).getRotation() >= 800);
        game.onBackPressed();
        awaitReport(game, r, "50.00");
    }

    @Test
    public void winPopUpSharesTheWinAndReplayOrCloseReturnOk() throws Exception {
        // The loop covers the four prize amounts used here. Each share must start a chooser that
        // wraps a SEND intent with the win text and an image.
        for (String amount : new String[]{"1", "2", "3", "5"}) {
            WinPopUp win = winPopUp(amount);
            assertEquals("RS. " + amount, Host.text(win, R.id.wintext));
            win.findViewById(R.id.sharescreen).performClick();
            Intent chooser = shadowOf(win).getNextStartedActivity();
            // The null check turns a missing chooser into a failed assertion whose message carries
            // the latest toast, rather than a NullPointerException.
            assertEquals("share of " + amount + ": " + ShadowToast.getTextOfLatestToast(),
                    Intent.ACTION_CHOOSER, chooser == null ? null : chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("I have won RS. " + amount + " from SoftPay", send.getStringExtra(Intent.EXTRA_TEXT));
            android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream must be a file: URI whose file has content, so a screenshot was written
            // before sharing.
            assertTrue(image.toString(), "file".equals(image.getScheme()) && new java.io.File(image.getPath()).length() > 0);
        }

        WinPopUp replay = winPopUp("5");
        replay.findViewById(R.id.replaygame).performClick();
        assertTrue(replay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(replay).getResultCode());

        // The loss popup is built with amount "0". Tapping its image must close it with RESULT_OK,
        // as the replay button does on the win popup.
        LossPopUp loss = Robolectric.buildActivity(LossPopUp.class,
                new Intent(RuntimeEnvironment.getApplication(), LossPopUp.class).putExtra("amount", "0")).setup().get();
        loss.findViewById(R.id.imageviewloss).performClick();
        assertTrue(loss.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loss).getResultCode());
    }

    /** The popup as SpinnGame starts it after a won spin. */
    private static WinPopUp winPopUp(String amount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinPopUp.class).putExtra("amount", amount);
        return Robolectric.buildActivity(WinPopUp.class, intent).setup().get();
    }

    private static SpinnGame openGame(JSONObject retailer) throws Exception {
        Retailer dashboard = Host.dashboard(retailer);
        dashboard.findViewById(R.id.spinngame).performClick();
        return (SpinnGame) Host.next(dashboard);
    }

    /**
     * Waits for the one spin the server recorded for the retailer, checks the server charged 2 and paid the
     * prize the app reported, that the game shows that wallet and opened the matching popup; returns the wallet.
     */
    private static String awaitReport(SpinnGame game, JSONObject r, String before) throws Exception {
        // Both conditions are read afresh on each poll. The server wallet is fetched each time, so
        // the wait ends only once the game shows the wallet the server now holds.
        Host.waitFor(() -> popUp(game) != null
                && Host.text(game, R.id.wbalance).equals("Wallet \n \u20B9" + serverWallet(r)));
        List<JSONObject> reports = reports(r);
        // Exactly one report must exist, so a spin that was reported twice fails here.
        assertEquals(1, reports.size());
        String point = reports.get(0).getString("point");
        // The expected wallet is before − 2 + point at two decimals: "2.00" with point "3" gives
        // 3.00. setScale(2) has no rounding mode and throws if the point has more than two decimal
        // places.
        String wallet = new BigDecimal(before).subtract(new BigDecimal(2)).add(new BigDecimal(point))
                .setScale(2).toPlainString();
        assertEquals(wallet, Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        assertEquals("Wallet \n \u20B9" + wallet, Host.text(game, R.id.wbalance));
        // A peek is enough because popUp() has already removed the non-popup entries ahead of the
        // popup.
        IntentForResult popUp = shadowOf(game).peekNextStartedActivityForResult();
        // Point "0" must open LossPopUp with request code 1003. Any other point must open WinPopUp
        // with 1002 and the point as its "amount".
        if (point.equals("0")) {
            assertEquals(LossPopUp.class.getName(), popUp.intent.getComponent().getClassName());
            assertEquals(1003, popUp.requestCode);
        } else {
            assertEquals(WinPopUp.class.getName(), popUp.intent.getComponent().getClassName());
            assertEquals(1002, popUp.requestCode);
            assertEquals(point, popUp.intent.getStringExtra("amount"));
        }
        return wallet;
    }

    /** The popup the game started, once it has; screens started for a result before it (the game) are passed over. */
    private static IntentForResult popUp(SpinnGame game) {
        // The loop removes the entries it passes over from the queue. It returns null once the
        // queue is empty, which keeps the wait in awaitReport polling.
        IntentForResult next;
        while ((next = shadowOf(game).peekNextStartedActivityForResult()) != null
                && !next.intent.getComponent().getClassName().endsWith("PopUp")) {
            shadowOf(game).getNextStartedActivityForResult();
        }
        return next;
    }

    private static String serverWallet(JSONObject r) {
        // A failure to read the server record becomes an AssertionError, an unchecked error, so
        // this method can be called inside the wait condition without declaring an exception.
        try {
            return Host.backEnd().retailer(r.getString("uid")).getString("wallet");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<JSONObject> reports(JSONObject r) throws Exception {
        // Only this retailer's reports are kept, so reports recorded by other tests' retailers on
        // the same back end do not affect the count.
        String uid = r.getString("uid");
        return Host.backEnd().records("gamereports").stream()
                .filter(g -> g.optString("uid").equals(uid)).collect(Collectors.toList());
    }

}

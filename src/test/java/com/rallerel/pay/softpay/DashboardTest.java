/*
 * Drives the logged-in Retailer dashboard under Robolectric and checks what it shows, what it
 * sends and which screens its taps start. Each test builds a retailer record with Host.retailer,
 * where key/value pairs override fields, and opens the dashboard for it. It then taps views by id
 * and waits with Host.waitFor or Host.settle before reading view text, the latest message, the
 * back-end's records or the activity shadow's started intents. The helpers open and expect work as
 * a pair: open taps a tile and returns only that tap's intent, and expect checks the intent's
 * target and string extras.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.valnero.avanitelecom.BiometricBanking;
import com.valnero.avanitelecom.IrisBanking;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import backend.BackEnd;

/** The dashboard (Retailer) reached by logging in, against the stand-in back-end; GPS is on (the device's default). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {


    @Test
    public void offlineGamePointsGoWithTheNextBalanceRequestAndTheServerAppliesThem() throws Exception {
        // The wallet starts at 100.00 so that the later asserts can show the stored points were
        // applied by the server and were not just added on the device.
        JSONObject r = Host.retailer("wallet", "100.00");
        // A spin made while the server was unreachable left its points on the device (as SpinnGame stores them).
        SqLite device = new SqLite(RuntimeEnvironment.getApplication(), "ecyberpoint");
        // Values go in as strings, so the point is "10" and the uid is the record's own, which
        // ties the row to this retailer.
        device.insertIntoTable("gamerecord", new String[]{"uid", "point"}, new String[]{r.getString("uid"), "10"});

        Retailer dashboard = Host.dashboard(r);

        // The same figure, 108.00, must appear both on screen and in the back-end record, which
        // shows the screen reflects the server's reply.
        assertEquals("\u20B9108.00", Host.text(dashboard, R.id.WalletBalance));
        assertEquals("108.00", Host.backEnd().retailer(r.getString("uid")).getString("wallet"));
        assertEquals(Collections.singletonList("10"), Host.backEnd().records("gamereports").stream()
                .filter(g -> g.optString("uid").equals(r.optString("uid"))).map(g -> g.optString("point"))
                .collect(Collectors.toList()));
        // The device table must be empty after the request, so the same points cannot be sent a
        // second time.
        assertEquals(0, device.getElement("gamerecord").size());
    }

    @Test
    public void refreshShowsTheBalanceTheBackEndNowKeeps() throws Exception {
        JSONObject r = Host.retailer("wallet", "321.50", "trade", "45.00");
        Retailer dashboard = Host.dashboard(r);
        // Only the back-end copy changes here; the dashboard keeps its earlier values until a
        // refresh asks again.
        Host.backEnd().retailer(r.getString("uid")).put("wallet", "777.25").put("trade", "88.10");

        dashboard.findViewById(R.id.refwalbal).performClick();
        Host.waitFor(() -> Host.text(dashboard, R.id.WalletBalance).equals("\u20B9777.25"));
        assertEquals("\u20B9777.25", Host.text(dashboard, R.id.WalletBalance));
        // The wallet refresh leaves the trade balance at its old 45.00, so each refresh button
        // updates only its own field.
        assertEquals("\u20B945.00", Host.text(dashboard, R.id.TradeBalance));

        dashboard.findViewById(R.id.reftradebal).performClick();
        Host.waitFor(() -> Host.text(dashboard, R.id.TradeBalance).equals("\u20B988.10"));
        assertEquals("\u20B988.10", Host.text(dashboard, R.id.TradeBalance));
    }

    @Test
    public void complaintIsSentByTheTickAndTheServersReplyShownWhileTheCrossSendsNothing() throws Exception {
        JSONObject r = Host.retailer();
        Retailer dashboard = Host.dashboard(r);

        // The first form is typed into and then closed; the later filter finds only the second
        // text, which proves the cross sent nothing.
        Dialog form = openComplaint(dashboard, "Typed then closed");
        form.findViewById(R.id.closebutto).performClick();
        Host.settle(300, () -> false);
        assertFalse(form.isShowing());

        form = openComplaint(dashboard, "Recharge of 9800 not credited");
        form.findViewById(R.id.okbutton).performClick();
        // The reply comes back asynchronously, so this polls for the message's fixed prefix before
        // the full format is checked.
        Host.waitFor(() -> Host.message().startsWith("Your complaint is registered"));

        List<String> stored = Host.backEnd().records("complaints").stream()
                .filter(c -> c.optString("uid").equals(r.optString("uid"))).map(c -> c.optString("complain"))
                .collect(Collectors.toList());
        assertEquals(Collections.singletonList("Recharge of 9800 not credited"), stored);
        assertTrue(Host.message(), Host.message().matches("Your complaint is registered\\. Complaint no\\. \\d+"));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Retailer dashboard = Host.dashboard(Host.retailer());
        dashboard.findViewById(R.id.aboutLayout).performClick();
        Host.settle(200, () -> false);
        assertTrue(Host.message(), Host.message().contains("Version Code : 52\nVersion Name : 18.3.5\n"));
    }

    @Test
    public void bannerSliderHoldsOneCardPerServerBannerShowingItsImage() throws Exception {
        // The expected banners are read from the same data file the back-end serves from, so the
        // count follows that file.
        JSONArray banners = new JSONObject(new String(Files.readAllBytes(Paths.get(BackEnd.DATA)),
                StandardCharsets.UTF_8)).getJSONArray("banners");
        Retailer dashboard = Host.dashboard(Host.retailer());
        LinearLayout slider = dashboard.findViewById(R.id.AddContainer);
        // Cards are added as the images arrive, so the check waits until there is one child per
        // banner.
        Host.waitFor(() -> slider.getChildCount() == banners.length());

        assertEquals(banners.length(), slider.getChildCount());
        for (int i = 0; i < banners.length(); i++) {
            // Each card is a ViewGroup whose first child holds the image.
            ImageView image = (ImageView) ((ViewGroup) slider.getChildAt(i)).getChildAt(0);
            java.awt.image.BufferedImage served = ImageIO.read(BackEnd.FILES.resolve("images").resolve(banners.getString(i)).toFile());
            Bitmap shown = bitmap(image.getDrawable());
            assertNotNull("banner " + banners.getString(i) + " has no image", shown);
            // Only width and height are compared with the served file, not pixel content.
            assertEquals(served.getWidth(), shown.getWidth());
            assertEquals(served.getHeight(), shown.getHeight());
        }
    }

    @Test
    @Config(shadows = DashboardTest.ShopGeocoder.class)
    public void theShopsLocationShowsItsAddressAndIsKeptOnTheDevice() throws Exception {
        Retailer dashboard = Host.dashboard(Host.retailer());
        // Before any fix the placeholder text is shown.
        assertEquals("Please wait your location is being detected.", Host.text(dashboard, R.id.showaddress));

        Host.locate(dashboard);

        // The expected text joins the address line, country name, code, admin area, postal code,
        // sub-admin area and locality with spaces, in that order.
        assertEquals("12 Station Road, Jaipur India IN Rajasthan 302001 Jaipur Jaipur", Host.text(dashboard, R.id.showaddress));
        ArrayList<ArrayList> kept = new SqLite(dashboard, "ecyberpoint").getElement("loc_ation");
        assertEquals(1, kept.size());
        // Column 1 holds the latitude and column 2 the longitude, both kept as String.valueOf of
        // Host's doubles.
        assertEquals(String.valueOf(Host.LAT), kept.get(0).get(1));
        assertEquals(String.valueOf(Host.LNG), kept.get(0).get(2));
    }

    @Test
    public void profilePictureFromTheServerOpensFullScreen() throws Exception {
        Retailer dashboard = Host.dashboard(Host.retailer());
        ImageView picture = dashboard.findViewById(R.id.profimg);
        // A click listener appears only once the picture is in place, so its presence is the
        // signal to go on.
        Host.waitFor(picture::hasOnClickListeners);
        assertEquals(96, bitmap(picture.getDrawable()).getWidth());

        picture.performClick();
        Host.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        Intent full = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull("the picture did not open", full);
        assertEquals(NewDisPlayImage.class.getName(), full.getComponent().getClassName());
        // The picture reaches the full-screen view as a path to a file on the device, which must
        // exist.
        assertTrue(new File(full.getStringExtra("imagepath")).isFile());
    }

    @Test
    public void everyTileOpensItsScreenWithItsExtras() throws Exception {
        // The email override is there for the MyAccount extras checked below.
        JSONObject r = Host.retailer("wallet", "321.50", "trade", "45.00", "email", "shop@t3.example");
        String uid = r.getString("uid"), phone = r.getString("phone"), lat = String.valueOf(Host.LAT), lng = String.valueOf(Host.LNG);
        Retailer d = Host.dashboard(r);
        // A location fix is needed first, because the tiles with Latitude/Longitude or
        // latitude/longitude extras take them from it.
        Host.locate(d);

        expect(open(d, R.id.mobilerechargepanel), ReceiveContact.class, "wallet_balance", "321.50", "uid", uid, "phone", phone);
        expect(open(d, R.id.dthpanelNew), Dth.class, "uid", uid, "w_balance", "321.50");
        expect(open(d, R.id.electricitybill), ElectricitySelectStateBoard.class, "wallet_balance", "321.50", "uid", uid,
                "phone", phone, "Latitude", lat, "Longitude", lng);
        expect(open(d, R.id.panCoupon), PurchasePanCoupon.class, "wallet_balance", "321.50", "uid", uid, "phone", phone);
        expect(open(d, R.id.insurance), Insurance.class, "uid", uid);
        expect(open(d, R.id.transactionhistory), MyTransaction.class, "uid", uid, "W_ballance", "321.50", "T_Balance", "45.00");
        expect(open(d, R.id.moneytransfer), ABCD.class, "uid", uid, "tadeBalance", "45.00", "walletbalance", "321.50");
        expect(open(d, R.id.kycupdate), KYC.class, "uid", uid);
        expect(open(d, R.id.securityLayout), SucurityActivity.class, "uid", uid, "phone", phone, "name", r.getString("contact_person"));
        expect(open(d, R.id.spinngame), SpinnGame.class, "uid", uid, "W_ballance", "321.50");
        expect(open(d, R.id.poslayout), Prelonch.class, "uid", uid, "W_ballance", "321.50");
        // MK1001 is not among this record's overrides, yet it must arrive as subMerchantId.
        expect(open(d, R.id.aepspanel), BiometricBanking.class, "latitude", lat, "longitude", lng, "subMerchantId", "MK1001",
                "tadeBalance", "45.00");
        expect(open(d, R.id.aepsiris), IrisBanking.class, "latitude", lat, "longitude", lng, "subMerchantId", "MK1001",
                "tadeBalance", "45.00");
        expect(open(d, R.id.aepstransactionhistory), AepsbalanceSheet.class, "marchent_key", "MK1001", "uid", uid);
        expect(open(d, R.id.addbal), MyAccount.class, "uid", uid, "phone", phone, "email", "shop@t3.example", "w_balance", "321.50");
        expect(open(d, R.id.addbaltrade), InstantTransfer.class, "marchent_key", "MK1001", "uid", uid, "tradebalance", "45.00",
                "walletbalance", "321.50", "Latitude", lat, "Longitude", lng);

        // The IMT tile starts no screen and only shows a notice.
        d.findViewById(R.id.instantmoneytranfer).performClick();
        Host.settle(200, () -> false);
        assertEquals("IMT service is temporary suspended.Please use ABCD", Host.message());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void addBalanceTilesFollowWhatTheServerPermitsAndAepsWaitsForALocation() throws Exception {
        // The smartcollect and instanttransfer flags switch the two add-balance tiles to
        // SmartCollect and TransfarBalance instead of MyAccount and InstantTransfer.
        JSONObject r = Host.retailer("wallet", "60.00", "trade", "7.00", "smartcollect", "true", "instanttransfer", "false");
        String uid = r.getString("uid");
        Retailer d = Host.dashboard(r);

        expect(open(d, R.id.addbal), SmartCollect.class, "uid", uid, "phone", r.getString("phone"), "email", r.getString("email"),
                "w_balance", "60.00", "isnewuser", "yes");
        expect(open(d, R.id.addbaltrade), TransfarBalance.class, "marchent_key", "MK1001", "uid", uid, "tradebalance", "7.00",
                "walletbalance", "60.00");

        // No fix yet: the AEPS tile waits for one.
        d.findViewById(R.id.aepspanel).performClick();
        // Host.locate is never called in this test, so the dashboard still has no location when
        // the AEPS tile is tapped.
        Host.settle(300, () -> false);
        assertEquals("GPS has not detected your location. Please wait", Host.message());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLoggingOut() throws Exception {
        Retailer dashboard = Host.dashboard(Host.retailer());

        // Back does not leave at once; it asks for confirmation first.
        dashboard.onBackPressed();
        Host.settle(200, () -> false);
        assertEquals("Are you sure to logout?", Host.message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(200, () -> false);
        // The negative button only closes the dialog, so the dashboard stays open.
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        Host.settle(200, () -> false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(200, () -> false);
        // The positive button finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    /** The device's geocoding service: it knows the address of the shop's spot. */
    @Implements(Geocoder.class)
    public static class ShopGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // A tolerance of 1e-6 degrees matches only Host's spot; anywhere else returns an empty
            // list, so no address is found.
            if (Math.abs(latitude - Host.LAT) > 1e-6 || Math.abs(longitude - Host.LNG) > 1e-6) {
                return new ArrayList<>();
            }
            // The address uses the default locale; only the fields set below appear in the
            // expected text.
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "12 Station Road, Jaipur");
            a.setCountryName("India");
            a.setCountryCode("IN");
            a.setAdminArea("Rajasthan");
            a.setPostalCode("302001");
            a.setSubAdminArea("Jaipur");
            a.setLocality("Jaipur");
            // Returned as an ArrayList copy rather than the fixed singleton list.
            return new ArrayList<>(Collections.singletonList(a));
        }
    }

    /**
     * Opens the complaint form and types into it without submitting, so the caller decides between
     * the cross and the tick.
     */
    private static Dialog openComplaint(Retailer dashboard, String complaint) throws InterruptedException {
        dashboard.findViewById(R.id.raiscomplaint).performClick();
        Host.settle(200, () -> false);
        // The form is taken as the latest dialog, so it must be the one the tap just opened.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.responce)).setText(complaint);
        return form;
    }

    /** Taps a tile and returns the intent of the screen it started. */
    private static Intent open(Activity dashboard, int tile) throws InterruptedException {
        // getNextStartedActivity removes intents one by one; draining them all means the peek
        // below can only see what this tap starts.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // forget screens started earlier
        }
        dashboard.findViewById(tile).performClick();
        // Some tiles start their screen asynchronously, so this polls until an intent is queued.
        Host.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // On failure, the message names the tile's resource entry and the last notice shown, for
        // example a GPS wait message.
        assertNotNull("tile " + dashboard.getResources().getResourceEntryName(tile) + " opened nothing; shown: " + Host.message(), started);
        return started;
    }

    /**
     * Extras come as key, value pairs; an odd count would fail on extras[i + 1].
     */
    private static void expect(Intent started, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // Each value is read with getStringExtra, so a missing or non-string extra reads as
            // null and fails against the expected text.
            assertEquals(screen.getSimpleName() + " " + extras[i], extras[i + 1], started.getStringExtra(extras[i]));
        }
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable gives null, which the banner test reports
        // through assertNotNull.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

}

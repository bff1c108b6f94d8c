/*
 * Drives the retailer KYC screens end to end under Robolectric, checking both what each screen
 * shows and what the back-end holds afterwards. Each test starts from a retailer record made
 * through Host, moves through the screens with Host.next or started, and fills fields with
 * Host.type. The camera, gallery and crop helpers answer the activity-for-result requests the app
 * queued, and they must be called in the order the screen made those requests. Gallery's static
 * file list, the input streams registered on the content resolver, and the URIs built in gallery()
 * together let the app open a picked file either by its stream or by the _data path. The
 * MediaBitmaps and BaniPark shadows, switched on per test with @Config, replace bitmap loading and
 * geocoding.
 */
package com.rallerel.pay.softpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The KYC screens against the stand-in back-end; the camera, gallery and crop screen answer as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class KycTest {

    /**
     * An Aadhaar number the screens accept; the checks test shows that 497318620507, which differs
     * only in its last digit, is refused with "Please correct aadhaar number".
     */
    private static final String AADHAAR = "497318620508";

    /**
     * With iskycrequired "yes" and count 1, the prompt can be skipped once; the server then lowers
     * count to "0", and a later back press is refused, leaving the form as the only way on.
     */
    @Test
    public void reKycPromptSkipsWhileTheServerAllowsItThenLeadsToTheForm() throws Exception {
        JSONObject r = Host.retailer("iskycrequired", "yes", "count", "1");
        Activity cover = started(Host.dashboard(r), CoverForKyc.class);
        assertEquals("Please complete your re-KYC. Count: 1", Host.text(cover, R.id.rekyctext));
        cover.findViewById(R.id.skipbutton).performClick();
        Host.waitFor(cover::isFinishing);
        assertTrue(cover.isFinishing());
        assertEquals("0", Host.backEnd().retailer(r.getString("uid")).getString("count"));

        // A fresh prompt built from the same record; by now the server's count is "0", so the back
        // press below is refused and the activity stays open.
        Activity again = started(Host.dashboard(r), CoverForKyc.class);
        again.onBackPressed();
        Host.waitFor(() -> "Skip operation is failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Skip operation is failed", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // The form must be opened with the retailer's uid extra so that it can load and send that
        // retailer's KYC.
        again.findViewById(R.id.completekyc).performClick();
        Intent form = shadowOf(again).getNextStartedActivity();
        assertEquals(KYC.class.getName(), form.getComponent().getClassName());
        assertEquals(r.getString("uid"), form.getStringExtra("uid"));
    }

    /**
     * BaniPark supplies the address line from location, and MediaBitmaps lets gallery pictures
     * decode from the registered streams; without it, cropped gallery images would not load.
     */
    @Test
    @Config(shadows = {BaniPark.class, MediaBitmaps.class})
    public void kycWizardFromLogInSendsTheSixDocumentsAndTheNextVisitIsPrefilled() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The contact person has three words, so the form below can be checked for the split into
        // first, middle and last name. The email is empty so that it has to be typed and verified.
        JSONObject r = Host.retailer("iskycdone", "no", "email", "", "contact_person", "Meena Kumari Rao",
                "business_name", "Rao Mobiles", "address", "14 Gandhi Path", "pin", "302001");
        Activity kyc = Host.next(Host.logIn(r.getString("phone"), r.getString("password")));
        Host.waitFor(() -> Host.text(kyc, R.id.LastName).equals("Rao"));
        assertEquals("Meena", Host.text(kyc, R.id.FirstName));
        assertEquals("Kumari", Host.text(kyc, R.id.MiddleName));
        assertEquals("Rao Mobiles", Host.text(kyc, R.id.ShopName));

        Host.type(kyc, R.id.Pan, "ABCPR1234K");
        Host.type(kyc, R.id.AadhaarNumber, AADHAAR);
        Host.type(kyc, R.id.DOB, "1990-05-17");
        Host.type(kyc, R.id.Email, "meena@shop.example");
        // The email must be verified through the OTP dialog before the next button accepts it; see
        // wizardChecks for the refusal when this is skipped.
        verifyEmail(kyc, "meena@shop.example");
        kyc.findViewById(R.id.nextpress).performClick();

        // Address: line two comes from the phone's location (Geocoder: BaniPark), the post offices from the PIN.
        Activity address = Host.next(kyc);
        // For PIN 302001 the post office list reaches 4 entries once the PIN lookup returns, and
        // the same reply fills the state and district.
        Spinner offices = address.findViewById(R.id.postoffice);
        Host.waitFor(() -> offices.getCount() == 4);
        assertEquals("Rajasthan", Host.text(address, R.id.SateName));
        assertEquals("Jaipur", Host.text(address, R.id.DistrictName));
        LocationManager gps = address.getSystemService(LocationManager.class);
        // A fix is sent to every enabled provider, since the screen may listen on any of them; the
        // coordinates are not checked, because BaniPark ignores them.
        for (String provider : gps.getProviders(true)) {
            Location at = new Location(provider);
            at.setLatitude(26.92);
            at.setLongitude(75.79);
            shadowOf(gps).simulateLocation(at);
        }
        Host.waitFor(() -> Host.text(address, R.id.AddressLine2).length() > 0);
        assertEquals("14 Gandhi Path", Host.text(address, R.id.AddressLine1));
        // Built from BaniPark's sub-admin area and locality joined by " , "; its address line
        // "somewhere else" does not appear.
        assertEquals("Jaipur , Bani Park", Host.text(address, R.id.AddressLine2));
        Host.type(address, R.id.CityVillage, "Jaipur");
        // Position 2 is picked here. The checks test shows that the default position is refused
        // with "Please select post office".
        offices.setSelection(2);
        address.findViewById(R.id.nextpress).performClick();

        Activity bank = Host.next(address);
        Host.type(bank, R.id.accountno, "001122334455");
        Host.type(bank, R.id.retypeaccountno, "001122334455");
        Host.type(bank, R.id.ifscode, "EXMP0001234");
        // Bank and branch names arrive from the IFSC lookup, so the test waits on them before
        // going on.
        Host.waitFor(() -> Host.text(bank, R.id.bankname).length() > 0);
        assertEquals("Station Road, Jaipur", Host.text(bank, R.id.branchname));
        bank.findViewById(R.id.nextpress).performClick();

        // The cast is needed because DIR is built from a KYCImage. Its createDirectory() string is
        // used as a path prefix, and file names are appended to it directly.
        KYCImage docs = (KYCImage) Host.next(bank);
        String dir = new DIR(docs).createDirectory();
        docs.findViewById(R.id.PanCam).performClick();
        camera(docs, 640, 400);
        crop(docs);
        assertEquals("pancardimage.png Image file uploaded", Host.text(docs, R.id.panimagename));
        assertEquals(512, ImageIO.read(new File(dir + "pancardimage.png")).getWidth());
        docs.findViewById(R.id.eyeImagePan).performClick();
        Intent view = shadowOf(docs).getNextStartedActivity();
        assertEquals(dir + "pancardimage.png", view.getStringExtra("imagepath"));
        Activity full = Robolectric.buildActivity(NewDisPlayImage.class, view).setup().get();
        assertEquals(512, width(full.findViewById(R.id.imageViewxx)));
        full.onBackPressed();
        assertTrue(new File(dir + "pancardimage.png").exists());

        // A gallery pick followed by cancel must reset the label and delete profileimage.png. The
        // camera retake after it writes a file with height 682.
        docs.findViewById(R.id.uploadImageProfile).performClick();
        gallery(docs, png(600, 600));
        crop(docs);
        docs.findViewById(R.id.cancelImageProfile).performClick();
        assertEquals("Select Profile Image", Host.text(docs, R.id.imagenameProfile));
        assertFalse(new File(dir + "profileimage.png").exists());
        docs.findViewById(R.id.ProfileCam).performClick();
        camera(docs, 300, 400);
        crop(docs);
        assertEquals(682, ImageIO.read(new File(dir + "profileimage.png")).getHeight());

        docs.findViewById(R.id.AdharFCam).performClick();
        camera(docs, 428, 270);
        crop(docs);
        docs.findViewById(R.id.uploadImageAadhaarbackImage).performClick();
        gallery(docs, png(428, 270));
        crop(docs);
        // The passbook button first shows a dialog; its positive button starts the picker that
        // gallery() answers below.
        docs.findViewById(R.id.uploadImagePassbook).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker request be queued before gallery() takes it from the queue.
        Host.settle(0, () -> true);
        File pdf = File.createTempFile("passbook", ".pdf");
        pdf.deleteOnExit();
        Files.write(pdf.toPath(), "%PDF-1.4 passbook of Meena Kumari Rao\n%%EOF".getBytes(StandardCharsets.ISO_8859_1));
        // A PDF goes through no crop step. The label shows the name passbook.pdf, not the temp
        // file's name, and the file is stored under dir as passbook.pdf.
        gallery(docs, pdf);
        assertEquals("passbook.pdf file uploaded", Host.text(docs, R.id.imagenamePassbook));
        // Empties the queue of activities started earlier without startActivityForResult, so that
        // the next entry is the one the eye icon starts.
        while (shadowOf(docs).getNextStartedActivity() != null) {
            // the pickers started before
        }
        docs.findViewById(R.id.eyeImagePassbook).performClick();
        Intent reader = shadowOf(docs).getNextStartedActivity();
        assertNotNull(Host.message(), reader);
        // The viewer intent must carry the PDF MIME type and point at the local copy under dir.
        assertEquals("application/pdf|" + dir + "passbook.pdf", reader.getType() + "|" + reader.getData().getPath());
        docs.findViewById(R.id.uploadImageshopImage).performClick();
        gallery(docs, png(400, 300));
        crop(docs);

        docs.findViewById(R.id.nextpress).performClick();
        // Sending uploads the form and all six files; the back-end record is read only after the
        // success message appears.
        Host.waitFor(() -> Host.message().startsWith("KYC Operation successful"));
        JSONObject stored = Host.backEnd().retailer(r.getString("uid")).getJSONObject("kyc");
        assertEquals("Meena|Kumari|Rao|ABCPR1234K|" + AADHAAR + "|1990-05-17|Jaipur , Bani Park|Station Road|Example National Bank",
                String.join("|", stored.getString("contact_person"), stored.getString("middle_name"),
                        stored.getString("last_name"), stored.getString("pan"), stored.getString("adhar"),
                        stored.getString("dob"), stored.getString("address_two"), stored.getString("post_office"),
                        stored.getString("bank_name")));
        assertTrue(stored.getString("passbook_image").endsWith(".pdf"));
        // served() fetches each uploaded file back by the name the record holds, so these compare
        // the bytes byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), served(stored.getString("passbook_image")));
        assertArrayEquals(Files.readAllBytes(new File(dir + "shopimage.png").toPath()), served(stored.getString("shop_image")));
        for (String name : new String[]{"pancardimage.png", "profileimage.png", "aadhaarfontimage.png",
                "aadhaarbackimage.png", "shopimage.png", "passbook.pdf"}) {
            new File(dir + name).delete();
        }

        // The next visit, from the dashboard, starts from what was sent.
        Retailer dashboard = Host.dashboard(r);
        // The dashboard's update button opens the same form, which must fill itself from the
        // stored KYC record.
        dashboard.findViewById(R.id.kycupdate).performClick();
        Activity next = started(dashboard, KYC.class);
        Host.waitFor(() -> Host.text(next, R.id.Pan).length() > 0);
        assertEquals("Meena|Kumari|Rao|meena@shop.example|" + AADHAAR + "|1990-05-17",
                String.join("|", Host.text(next, R.id.FirstName), Host.text(next, R.id.MiddleName),
                        Host.text(next, R.id.LastName), Host.text(next, R.id.Email),
                        Host.text(next, R.id.AadhaarNumber), Host.text(next, R.id.DOB)));
        assertArrayEquals(served(stored.getString("pan_card_photo_copy")), Files.readAllBytes(new File(dir + "pancardimage.png").toPath()));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(dir + "passbook.pdf").toPath()));
    }

    @Test
    public void olderKycUploadSendsTheFormWithItsFiveImagesThenGoesBackToTheStart() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        JSONObject r = Host.retailer();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KycUpdate.class);
        // optString returns "" for keys the record lacks, so every extra is present even when the
        // retailer has no value for it.
        for (String key : new String[]{"uid", "business_name", "contact_person", "email", "phone", "address",
                "usertype", "adhar", "pin", "district", "state", "pan"}) {
            start.putExtra(key, r.optString(key));
        }
        Activity form = Robolectric.buildActivity(KycUpdate.class, start).setup().get();
        Host.type(form, R.id.enterpanNumber, "ABCPA1234K");
        Host.type(form, R.id.enterAadhaarno, AADHAAR);
        Host.type(form, R.id.enterbankname, "Example National Bank");
        Host.type(form, R.id.enterBranchname, "Station Road, Jaipur");
        Host.type(form, R.id.enteraccuntnumber, "99887766");
        // Submitting before the IFSC is typed must stop with a toast and upload nothing.
        form.findViewById(R.id.submitkycbutton).performClick();
        assertEquals("Please enter IFSC", ShadowToast.getTextOfLatestToast());
        Host.type(form, R.id.enterifsc, "EXMP0001234");

        // Four images are given in this order: camera, gallery, camera, gallery. Each helper takes
        // the next queued request, so the order of clicks and answers must match.
        form.findViewById(R.id.startcam).performClick();
        camera(form, 800, 600);
        form.findViewById(R.id.fromfolderaadhar).performClick();
        gallery(form, png(856, 540));
        form.findViewById(R.id.startcamaadharback).performClick();
        camera(form, 856, 540);
        form.findViewById(R.id.panimagefolder).performClick();
        gallery(form, png(640, 400));
        // With the passbook image still missing, submit is refused. The passbook camera shot (400
        // x 300) then shows in the profileimage view at width 666.
        form.findViewById(R.id.submitkycbutton).performClick();
        assertEquals("Please provide passbook font image", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.passimagecama).performClick();
        camera(form, 400, 300);
        assertEquals(666, width(form.findViewById(R.id.profileimage)));

        form.findViewById(R.id.submitkycbutton).performClick();
        // After a successful upload the form finishes and starts MainActivity.
        Host.waitFor(form::isFinishing);
        assertEquals("Kyc Uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JSONObject stored = Host.backEnd().retailer(r.getString("uid")).getJSONObject("kyc");
        assertEquals("Example National Bank", stored.getString("bank_name"));
        // The pan image came from a 640 x 400 gallery pick and is served at width 640. The
        // passbook, taken at 400 x 300, is served with height 300.
        BufferedImage pan = ImageIO.read(new java.io.ByteArrayInputStream(served(stored.getString("pan_card_photo_copy"))));
        assertEquals(640, pan.getWidth());
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(served(stored.getString("passbook_image")))).getHeight());
    }

    @Test
    public void viewKycShowsTheSubmittedKycAndItsImages() throws Exception {
        JSONObject r = Host.retailer();
        String[][] rows = {{"business_name", "Sen Stores"}, {"person_name", "Anil Sen"}, {"address", "2 Park Street"},
                {"pincode", "110001"}, {"district", "New Delhi"}, {"state", "Delhi"}, {"email", "anil@shop.example"},
                {"phonenumber", r.getString("phone")}, {"pannumber", "ABCPS1234K"}, {"aadharnumber", AADHAAR},
                {"bankname", "Sample Co-operative Bank"}, {"branchname", "Connaught Place"},
                {"accountnumber", "5544"}, {"ifsccode", "SAMP0000110"}, {"profileimage", base64(png(120, 160))},
                {"aadharfoneimage", base64(png(300, 190))}, {"aadharbackimage", base64(png(301, 190))},
                {"panimage", base64(png(200, 125))}, {"passbookimage", base64(png(400, 250))}, {"uid", r.getString("uid")}};
        // rows.length (20) is passed as the number of name and value pairs to send; the server
        // answers "Operation Successful" when it stores them.
        assertEquals("Operation Successful", new Request().RequestToWebServer(VoltStorage.getUrlHybrid(), "saveKyc", rows, rows.length));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ViewKYC.class).putExtra("uid", r.getString("uid"));
        Activity view = Robolectric.buildActivity(ViewKYC.class, start).setup().get();
        ImageView pass = view.findViewById(R.id.passimage);
        // The images load after the text, so the test waits until the passbook bitmap is 400 wide,
        // the width it was sent with.
        Host.waitFor(() -> width(pass) == 400);
        assertEquals("Sen Stores|Anil Sen|110001|ABCPS1234K|" + AADHAAR + "|SAMP0000110",
                String.join("|", Host.text(view, R.id.businessname), Host.text(view, R.id.personname),
                        Host.text(view, R.id.enterpin), Host.text(view, R.id.enterpanNumber),
                        Host.text(view, R.id.enterAadhaarno), Host.text(view, R.id.enterifsc)));
        assertEquals(400, width(pass));
        assertEquals(200, width(view.findViewById(R.id.panimage)));
        // Tapping the email field shows the stored address as a message.
        view.findViewById(R.id.enteremail).performClick();
        assertEquals("anil@shop.example", Host.message());
    }

    @Test
    public void displayImageShowsTheFileZoomableAndBackDeletesIt() throws Exception {
        File picture = png(320, 240);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DisplayImage.class)
                .putExtra("imagepath", picture.getAbsolutePath());
        Activity shown = Robolectric.buildActivity(DisplayImage.class, start).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageViewxx)).getDrawable()).getBitmap();
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        assertFalse(picture.exists());
    }

    @Test
    public void addressStepWithNoLocationToAskForClosesItsWaitSoTheAddressCanBeTyped() throws Exception {
        // the request at LogIn refused
        Host.answer(Robolectric.buildActivity(LogIn.class).setup().get(), false);
        Robolectric.buildActivity(KYCAddress.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // allowed, with the phone's location turned off
        shadowOf(Host.start().get().getSystemService(LocationManager.class)).setLocationEnabled(false);
        Robolectric.buildActivity(KYCAddress.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wizardChecksRefuseBadAadhaarUnverifiedEmailUnknownPinAndIfscAndMissingDocuments() throws Exception {
        JSONObject r = Host.retailer("iskycdone", "no", "email", "");
        // An earlier KYC record placed on the back-end, so the form prefills from it; the test
        // waits for last name "Nair" before typing.
        JSONObject earlier = new JSONObject().put("contact_person", "Ravi").put("last_name", "Nair").put("phone", r.getString("phone"))
                .put("address", "5 Mall Road").put("address_two", "Civil Lines").put("city_village", "Delhi");
        Host.backEnd().retailer(r.getString("uid")).put("kyc", earlier);
        Activity kyc = Host.next(Host.logIn(r.getString("phone"), r.getString("password")));
        Host.waitFor(() -> Host.text(kyc, R.id.LastName).equals("Nair"));
        Host.type(kyc, R.id.Pan, "ABCPN1234K");
        Host.type(kyc, R.id.AadhaarNumber, "497318620507");
        Host.type(kyc, R.id.DOB, "1985-01-30");
        Host.type(kyc, R.id.ShopName, "Nair Stores");
        Host.type(kyc, R.id.Email, "ravi@@shop.example");
        assertEquals("Please correct aadhaar number", next(kyc));
        Host.type(kyc, R.id.AadhaarNumber, AADHAAR);
        assertEquals("Please verify email", next(kyc));
        EditText email = kyc.findViewById(R.id.Email);
        long t = SystemClock.uptimeMillis();
        // ACTION_UP at x = getRight(), y = 5 is the tap on the verify icon at the field's right
        // end, the same touch that verifyEmail makes.
        email.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, email.getRight(), 5, 0));
        assertEquals("You have entered an invalid email id.", Host.message());
        Host.type(kyc, R.id.Email, "ravi@shop.example");
        email.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, email.getRight(), 5, 0));
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.responce) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        String sent = Host.backEnd().sms("ravi@shop.example").get(0).replaceAll("\\D", "");
        ((EditText) otp.findViewById(R.id.responce)).setText(sent.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> Host.message().equals("Invalid OTP"));
        assertEquals("Please verify email", next(kyc));
        // A second verification sends a new OTP; verifyEmail reads the last message on the list,
        // so the stale first OTP is not reused.
        verifyEmail(kyc, "ravi@shop.example");
        assertEquals("", next(kyc));

        Activity address = Host.next(kyc);
        // An unknown PIN fills neither district nor state, so those have to be typed. Host.settle
        // gives the lookup time to reply.
        Host.type(address, R.id.PinCode, "999999");
        Host.settle(300, () -> false);
        assertEquals("Please Enter District", next(address));
        Host.type(address, R.id.DistrictName, "New Delhi");
        Host.type(address, R.id.SateName, "Delhi");
        assertEquals("Please Select Post Office", next(address));
        // PIN 110001 gives 3 post offices. The default position is refused and position 1 is
        // accepted.
        Host.type(address, R.id.PinCode, "110001");
        Spinner offices = address.findViewById(R.id.postoffice);
        Host.waitFor(() -> offices.getCount() == 3);
        assertEquals("Please select post office", next(address));
        offices.setSelection(1);
        assertEquals("", next(address));

        Activity bank = Host.next(address);
        // The account numbers differ (7001 against 7010). The IFSC is checked first, so the
        // mismatch is reported only once a valid IFSC has filled the bank name.
        Host.type(bank, R.id.accountno, "7001");
        Host.type(bank, R.id.retypeaccountno, "7010");
        Host.type(bank, R.id.ifscode, "EXMP0009999");
        Host.waitFor(() -> Host.message().equals("IFSC Not Found"));
        assertEquals("Please enter IFSC Properly.", next(bank));
        Host.type(bank, R.id.ifscode, "SAMP0000110");
        Host.waitFor(() -> Host.text(bank, R.id.bankname).length() > 0);
        assertEquals("Account number and re-type account number does't match", next(bank));
        Host.type(bank, R.id.retypeaccountno, "7001");
        assertEquals("", next(bank));

        Activity docs = Host.next(bank);
        assertEquals("Please upload pan image.", next(docs));
        docs.findViewById(R.id.PanCam).performClick();
        camera(docs, 200, 120);
        // Answers the crop request for the pan photo with RESULT_CANCELED and no data, instead of
        // running the crop screen.
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        docs.findViewById(R.id.ProfileCam).performClick();
        camera(docs, 120, 160);
        crop(docs);
        // After the profile photo is cropped, the next check reports the Aadhaar front image as
        // missing.
        assertEquals("Please upload aadhaar front image.", next(docs));

        // Going back from the KYC screen warns and finishes, since the retailer cannot work
        // without KYC.
        kyc.onBackPressed();
        assertEquals("Without KYC you can't perform any operation", ShadowToast.getTextOfLatestToast());
        assertTrue(kyc.isFinishing());
    }

    /** Taps the screen's next button; returns the message it shows, or "" when it moved on. */
    private static String next(Activity screen) throws InterruptedException {
        // Dialogs are compared by identity. Only a new latest dialog counts as a refusal; if none
        // appeared, the screen is taken to have moved on.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.nextpress).performClick();
        Host.settle(0, () -> true);
        return ShadowDialog.getLatestDialog() == before ? "" : Host.message();
    }

    /** Taps the e-mail's verify icon, reads the OTP the server sent to the address and confirms it. */
    private static void verifyEmail(Activity kyc, String address) throws Exception {
        EditText email = kyc.findViewById(R.id.Email);
        long t = SystemClock.uptimeMillis();
        email.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, email.getRight(), 5, 0));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.responce) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        // The back-end logs each OTP message sent to the address. The last one is used, and all
        // non-digits are stripped to leave the code.
        List<String> sent = Host.backEnd().sms(address);
        ((EditText) otp.findViewById(R.id.responce)).setText(sent.get(sent.size() - 1).replaceAll("\\D", ""));
        otp.findViewById(R.id.okbutton).performClick();
        Host.waitFor(() -> Host.message().equals("Verification Successful"));
        assertEquals("Verification Successful", Host.message());
    }

    /** The activity of the given type that the screen started (waiting for it), opened as the app started it. */
    private static Activity started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // A one-slot array, because the lambda given to Host.waitFor cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent next;
            // Each started intent is taken off the queue, and ones for other classes are dropped.
            // For example, a dashboard that started a service intent and then the prompt yields
            // the prompt.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        // The activity is built with the very intent the app used, so its extras (such as uid) are
        // what the app sent.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static int width(ImageView image) {
        // Returns -1 when the view holds no bitmap drawable, so waits on width stay false until a
        // picture is set.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** The camera app: takes a w x h photo into the file the screen named, and hands the result back. */
    private static void camera(Activity screen, int w, int h) throws Exception {
        // Takes the oldest for-result request, which must be the capture the screen just made, or
        // the assertion fails.
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Files.copy with no options fails if the target exists, so the screen must name a fresh
        // file for each shot.
        Files.copy(png(w, h).toPath(), new File(out.getPath()).toPath());
        // RESULT_OK with null data, since the photo is already in the EXTRA_OUTPUT file.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** The gallery or file picker: the user picks the given file, which the phone's media store knows. */
    private static void gallery(Activity screen, File picked) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Gallery.files.add(picked);
        Uri uri = Uri.parse("content://media/external/file/" + (Gallery.files.size() - 1));
        // Lets openInputStream on that URI read the file, which MediaBitmaps.getBitmap and the
        // app's file copy rely on.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(picked);
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // Data is the picked URI, as a picker returns it; query() on it yields the file's path.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The crop screen the app started: the user taps Crop and the result goes back. */
    private static void crop(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The crop request must use request code 203, or this helper was called when no crop was
        // queued.
        assertEquals(203, request.requestCode);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // Clicks the first Button found depth-first in the crop screen's content view. A screen
        // with no Button makes button() return null and the click throws.
        button((ViewGroup) crop.findViewById(android.R.id.content)).performClick();
        // Forwards whatever result and intent the crop activity set, so a failed crop reaches the
        // screen just as a successful one would.
        shadowOf(screen).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Depth-first search: each child is checked in order, and a ViewGroup's subtree is searched
     * before its next sibling.
     */
    private static View button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof Button ? child : child instanceof ViewGroup ? button((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A w x h PNG photo of a document, made outside the app. */
    private static File png(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red grows with x, green with y, and blue is fixed at 0x40. For example, at x =
                // 320 in a 640-wide image the red value is 320*255/640 = 127. The gradient keeps
                // crops and scalings from giving a blank image.
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
            }
        }
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String base64(File file) throws Exception {
        // DEFAULT encoding wraps lines, so the server has to accept line breaks in the Base64
        // fields.
        return android.util.Base64.encodeToString(Files.readAllBytes(file.toPath()), android.util.Base64.DEFAULT);
    }

    /** What the back-end serves under KYC_IMAGE/ by that name. */
    private static byte[] served(String name) throws Exception {
        // The file name is appended directly to getUrlkycimages(), and readAllBytes reads the
        // whole response body.
        try (InputStream in = new URL(VoltStorage.getUrlkycimages() + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** MediaStore.Images.Media.getBitmap as on a phone: the image the resolver opens (Robolectric's is a stub). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The phone's geocoder at the shop. */
    @Implements(android.location.Geocoder.class)
    public static class BaniPark {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address here = new Address(Locale.getDefault());
            here.setAddressLine(0, "somewhere else");
            here.setSubAdminArea("Jaipur");
            here.setLocality("Bani Park");
            return new ArrayList<>(Collections.singletonList(here));
        }
    }

    /** The phone's media store: each picked file by number, with its path in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the URIs built by gallery() and query() share one list. An index is valid
         * only while the list holds that many files.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
            return cursor;
        }

        private static File file(Uri uri) {
            // The last path segment must be a number within the list, or parseInt or get throws.
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Collects six KYC documents (PAN, profile photo, Aadhaar front and back, passbook, shop) as files
 * at paths handed in by the launching intent, then uploads them with the profile values from the
 * same intent. A camera capture or gallery pick is re-encoded as PNG into the document's fixed
 * path, RqstCode records which document is pending, and the crop result is scaled to 512 pixels
 * wide and written over that path. The passbook may instead be a PDF copied to Path plus
 * passbook.pdf. The next button reads every file back, Base64-encodes it, checks all required
 * values in a fixed order and runs UpdateKyc, which posts 28 named values and closes the activity
 * stack on success.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.devsmart.android.IOUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;

public class KYCImage extends AppCompatActivity {

    /**
     * Each document has a WebView that only ever shows a bundled asset page: noimagehtml.html
     * while nothing is stored and uploadedimage.html once the document's file has been written. It
     * acts as a status marker for the row, not as a preview of the image itself.
     */
    private WebView webviewpan, webViewProfie, webViewAadharrFont, webViewAadhaarbackImage, webViewPassBook, webViewshopImage;
    /**
     * The four icons of each document row: cancel deletes the stored file and resets the row, eye
     * opens the file, download copies it into the public Downloads directory, and upload opens the
     * gallery. The same four roles repeat in the rows below for the other documents.
     */
    private ImageView cancelImagePan, eyeImagePan, downloadImagePan, uploadImagePan;
    private ImageView cancelImageProfile, eyeImageProfile, downloadImageProfile, uploadImageProfile;
    private ImageView cancelImageAadharrFont, eyeImageAadharrFont, downloadImageAadharrFont, uploadImageAadharrFont;
    private ImageView cancelImageAadhaarbackImage, eyeImageAadhaarbackImage, downloadImageAadhaarbackImage, uploadImageAadhaarbackImage;
    private ImageView cancelImagePassbook, eyeImagePassbook, downloadImagePassbook, uploadImagePassbook;
    private ImageView cancelImageshopImage, eyeImageshopImage, downloadImageshopImage, uploadImageshopImage;
    /**
     * Row labels show either the stored file's name followed by "Image file uploaded" in
     * LightGreen, or a "Select ..." prompt in BLACK after a cancel, a failed write or a rejected
     * pick.
     */
    private TextView panimagename, imagenameProfile, imagenameAadharrFont, imagenameAadhaarbackImage, imagenamePassbook, imagenameshopImage;

    /**
     * Set to the activity itself in onCreate; every AlertDialog built here, including those in
     * UpdateKyc, is created with it.
     */
    private Context context;
    private Vibrator vibrator;
    /**
     * Kept after onCreate because the passbook image branches of onActivityResult read the
     * PassbookImageName extra again to undo an earlier PDF choice.
     */
    private Intent intent;

    /**
     * The "" defaults are overwritten in onCreate by getStringExtra, which yields null when the
     * launching intent has no such extra. The submit handler compares each of these with "" to
     * decide whether the value is present, and middle_name is the only one it does not check.
     */
    private String contact_person = "";
    private String middle_name = "";
    private String last_name = "";
    private String phone = "";
    private String email = "";
    private String pan = "";
    private String adhar = "";
    private String dob = "";
    private String shop_name = "";
    private String address = "";
    private String address_two = "";
    private String pin = "";
    private String district = "";
    private String state = "";
    private String city_village = "";
    private String post_office = "";
    private String bank_account_number = "";
    private String ifsc = "";
    private String bank_name = "";
    private String branch_name = "";
    private String pan_card_photo_copy_dataurl = "";
    private String profile_image_dataurl = "";
    private String adhar_card_image_dataurl = "";
    private String adhar_card_back_image_dataurl = "";
    private String passbook_image_dataurl = "";
    private String shop_image_dataurl = "";

    /**
     * Absolute paths of the six document files, taken from the intent. Every capture, pick and
     * crop overwrites the file at one of these paths, and submit reads them back from the same
     * paths. Only PassbookImageName is reassigned later: to a PDF path when a PDF is picked, and
     * back to its intent value when an image replaces it.
     */
    private String PanImageName = "", ProfileImageName = "", AadhaarFontImageName = "", AadhaarBackImageName = "", PassbookImageName = "", ShopImageName = "";

    /**
     * Each result branch rebuilds the matching File from the current ...ImageName path before
     * deleting and rewriting the document, so no branch relies on a value left by an earlier
     * result.
     */
    private File destinationPAN;
    private File destinationProfile;
    private File destinationAadhaarFont;
    private File destinationAadhaarBack;
    private File destinationPassbook;
    private File destinationShop;

    /**
     * Tags for the pending crop. A camera or pick branch stores one of them in RqstCode just
     * before starting CropImage, and the crop branch compares RqstCode against them to choose the
     * document path and row to update.
     */
    private static int IMAGE_CROP_PAN = 1;
    private static int IMAGE_CROP_PROFILE = 2;
    private static int IMAGE_CROP_AADHAAR_F = 3;
    private static int IMAGE_CROP_AADHAAR_B = 4;
    private static int IMAGE_CROP_PASSBOOK = 5;
    private static int IMAGE_CROP_SHOP = 6;
    /**
     * Static, so the value belongs to the class rather than to one instance and is not written to
     * the saved instance state; it lasts only as long as the process.
     */
    private static int RqstCode;

    /**
     * Request codes for camera captures, one per document, each matched by its own branch of
     * onActivityResult.
     */
    private static int CAM_PAN = 234;
    private static int CAM_PROFILE = 235;
    private static int CAM_AAD_F = 236;
    private static int CAM_AAD_B = 237;
    private static int PASS_BOOK = 238;
    private static int CAM_SHOP = 239;

    /**
     * Request codes for gallery and file picks. The passbook has two: one for a file of any type,
     * which must then resolve to a .pdf path, and one for a gallery image that goes through
     * cropping like the other documents.
     */
    private static int FILE_PAN = 240;
    private static int FILE_PROFILE = 241;
    private static int FILE_AAD_F = 242;
    private static int FILE_AAD_B = 243;
    private static int PASS_BOOK_FILE_PDF = 244;
    private static int PASS_BOOK_FILE_IMAGE = 245;
    private static int FILE_SHOP = 246;

    /**
     * Temporary file the camera app is told to write into. The camera branches decode it and copy
     * the result into the document's own path, and onSaveInstanceState keeps its path so a result
     * that arrives after recreation can still find it.
     */
    private File destination;
    /**
     * Directory returned by DIR.createDirectory(). Capture names and passbook.pdf are appended to
     * it directly, with no separator added.
     */
    private String Path = "";

    private TextView backpress, nextpress;

    private ImageView PanCam, ProfileCam, AdharFCam, AdharBCam, PassbookCam, ShopCam;

    /**
     * The first value the submit chain checks; it is sent as the "uid" row.
     */
    private String uid = "";

    /**
     * Binds the views, loads every incoming value from the intent, wires all buttons and finally
     * marks as uploaded each document whose file already exists. The File objects used by the eye
     * and cancel handlers are built after the path extras are read, so they wrap the intent paths
     * rather than the empty defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k_y_c_image);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        context = this;

        intent = getIntent();
        // After recreation, for example when the system discards the activity while the camera app
        // is in front, this restores the capture file so the camera branch decodes the right path
        // instead of finding destination unset.
        if (savedInstanceState != null && savedInstanceState.getString("destination") != null) {
            destination = new File(savedInstanceState.getString("destination"));
        }

        // Computed once per onCreate; every capture name and the passbook PDF path are built on
        // this directory.
        Path = new DIR(context).createDirectory();

        webviewpan = findViewById(R.id.webviewpan);
        webViewProfie = findViewById(R.id.webViewProfie);
        webViewAadharrFont = findViewById(R.id.webViewAadharrFont);
        webViewAadhaarbackImage = findViewById(R.id.webViewAadhaarbackImage);
        webViewPassBook = findViewById(R.id.webViewPassBook);
        webViewshopImage = findViewById(R.id.webViewshopImage);

        cancelImagePan = findViewById(R.id.cancelImagePan);
        eyeImagePan = findViewById(R.id.eyeImagePan);
        downloadImagePan = findViewById(R.id.downloadImagePan);
        uploadImagePan = findViewById(R.id.uploadImagePan);

        cancelImageProfile = findViewById(R.id.cancelImageProfile);
        eyeImageProfile = findViewById(R.id.eyeImageProfile);
        downloadImageProfile = findViewById(R.id.downloadImageProfile);
        uploadImageProfile = findViewById(R.id.uploadImageProfile);

        cancelImageAadharrFont = findViewById(R.id.cancelImageAadharrFont);
        eyeImageAadharrFont = findViewById(R.id.eyeImageAadharrFont);
        downloadImageAadharrFont = findViewById(R.id.downloadImageAadharrFont);
        uploadImageAadharrFont = findViewById(R.id.uploadImageAadharrFont);

        cancelImageAadhaarbackImage = findViewById(R.id.cancelImageAadhaarbackImage);
        eyeImageAadhaarbackImage = findViewById(R.id.eyeImageAadhaarbackImage);
        downloadImageAadhaarbackImage = findViewById(R.id.downloadImageAadhaarbackImage);
        uploadImageAadhaarbackImage = findViewById(R.id.uploadImageAadhaarbackImage);

        cancelImagePassbook = findViewById(R.id.cancelImagePassbook);
        eyeImagePassbook = findViewById(R.id.eyeImagePassbook);
        downloadImagePassbook = findViewById(R.id.downloadImagePassbook);
        uploadImagePassbook = findViewById(R.id.uploadImagePassbook);

        cancelImageshopImage = findViewById(R.id.cancelImageshopImage);
        eyeImageshopImage = findViewById(R.id.eyeImageshopImage);
        downloadImageshopImage = findViewById(R.id.downloadImageshopImage);
        uploadImageshopImage = findViewById(R.id.uploadImageshopImage);

        panimagename = findViewById(R.id.panimagename);
        imagenameProfile = findViewById(R.id.imagenameProfile);
        imagenameAadharrFont = findViewById(R.id.imagenameAadharrFont);
        imagenameAadhaarbackImage = findViewById(R.id.imagenameAadhaarbackImage);
        imagenamePassbook = findViewById(R.id.imagenamePassbook);
        imagenameshopImage = findViewById(R.id.imagenameshopImage);

        backpress = findViewById(R.id.backpress);
        nextpress = findViewById(R.id.nextpress);

        PanCam = findViewById(R.id.PanCam);
        ProfileCam = findViewById(R.id.ProfileCam);
        AdharFCam = findViewById(R.id.AdharFCam);
        AdharBCam = findViewById(R.id.AdharBCam);
        PassbookCam = findViewById(R.id.PassbookCam);
        ShopCam = findViewById(R.id.ShopCam);

        // Every status page starts as "no image"; the existence checks placed after the download
        // handlers switch a row to the uploaded page when its file is already on disk.
        webviewpan.loadUrl("file:///android_asset/noimagehtml.html");
        webViewProfie.loadUrl("file:///android_asset/noimagehtml.html");
        webViewAadharrFont.loadUrl("file:///android_asset/noimagehtml.html");
        webViewAadhaarbackImage.loadUrl("file:///android_asset/noimagehtml.html");
        webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
        webViewshopImage.loadUrl("file:///android_asset/noimagehtml.html");

        // These values come only from the launching intent. Nothing on this screen edits them;
        // they pass straight through to UpdateKyc after the emptiness checks.
        uid = intent.getStringExtra("uid");
        contact_person = intent.getStringExtra("contact_person");
        middle_name = intent.getStringExtra("middle_name");
        last_name = intent.getStringExtra("last_name");
        phone = intent.getStringExtra("phone");
        email = intent.getStringExtra("email");
        pan = intent.getStringExtra("pan");
        adhar = intent.getStringExtra("adhar");
        dob = intent.getStringExtra("dob");
        shop_name = intent.getStringExtra("shop_name");
        address = intent.getStringExtra("address");
        address_two = intent.getStringExtra("address_two");
        pin = intent.getStringExtra("pin");
        district = intent.getStringExtra("district");
        state = intent.getStringExtra("state");
        city_village = intent.getStringExtra("city_village");
        post_office = intent.getStringExtra("post_office");
        bank_account_number = intent.getStringExtra("bank_account_number");
        ifsc = intent.getStringExtra("ifsc");
        bank_name = intent.getStringExtra("bank_name");
        branch_name = intent.getStringExtra("branch_name");

        // Paths of the six documents. Captures, picks and crops overwrite these same files rather
        // than making new ones, so a document stored on an earlier visit is still on disk and is
        // shown as uploaded further down.
        PanImageName = intent.getStringExtra("PanImageName");
        ProfileImageName = intent.getStringExtra("ProfileImageName");
        AadhaarFontImageName = intent.getStringExtra("AadhaarFontImageName");
        AadhaarBackImageName = intent.getStringExtra("AadhaarBackImageName");
        PassbookImageName = intent.getStringExtra("PassbookImageName");
        ShopImageName = intent.getStringExtra("ShopImageName");

        //PAN
        PanCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts the camera for the PAN with a fresh temporary destination; the other
                    // camera buttons repeat these steps and differ only in their request code.
                    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // nextInt(900000) gives 0 to 899999, and adding 100000 puts the draw in 100000
                    // to 999999; the current time in milliseconds is appended. For a draw of
                    // 245678 the name is "245678" followed by the millisecond count, and ".png" is
                    // added next.
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = Path + name + ".png";
                    destination = new File(pathNew);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(cam, CAM_PAN, null);
                } catch (Exception e) {
                    // Any failure while preparing or launching the capture, such as no camera app
                    // being available, is shown as the exception's message.
                    MessageBox(e.getMessage());
                }
            }
        });

        uploadImagePan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery over external images; the FILE_PAN branch turns the returned
                // content Uri into a file path with getPath before decoding it.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, FILE_PAN);
            }
        });

        //Profile
        ProfileCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same capture steps as the PAN camera, answered by the CAM_PROFILE branch.
                    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = Path + name + ".png";
                    destination = new File(pathNew);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(cam, CAM_PROFILE, null);
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        });

        uploadImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery pick for the profile photo, answered by the FILE_PROFILE branch.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, FILE_PROFILE);
            }
        });

        //AadhaarF
        AdharFCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same capture steps as the PAN camera, answered by the CAM_AAD_F branch.
                    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = Path + name + ".png";
                    destination = new File(pathNew);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(cam, CAM_AAD_F, null);
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        });

        uploadImageAadharrFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, FILE_AAD_F);
            }
        });

        //AadhaarB
        AdharBCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same capture steps as the PAN camera, answered by the CAM_AAD_B branch.
                    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = Path + name + ".png";
                    destination = new File(pathNew);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(cam, CAM_AAD_B, null);
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        });

        uploadImageAadhaarbackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, FILE_AAD_B);
            }
        });

        //Passbook
        PassbookCam.setOnClickListener(view -> {
            try {
                // Passbook capture; its result branch also resets PassbookImageName to the intent
                // path, so a photo replaces an earlier PDF choice.
                Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                String pathNew = Path + name + ".png";
                destination = new File(pathNew);
                cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                startActivityForResult(cam, PASS_BOOK, null);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        });

        // The passbook is the only document that may be a PDF, so its upload button first asks for
        // the kind of file: the positive button means PDF and the negative button means IMAGE. Any
        // exception while building or showing the dialog is swallowed without a message.
        uploadImagePassbook.setOnClickListener(view -> {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("Select Type Of File");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("PDF", (dialog, which) -> {
                    Intent iintent = new Intent(Intent.ACTION_GET_CONTENT);
                    iintent.setType("*/*");
                    startActivityForResult(iintent, PASS_BOOK_FILE_PDF);
                });
                alertDialogBuilder.setNegativeButton("IMAGE", (dialog, which) -> {
                    // Uses the same gallery pick as the other documents, but under its own request
                    // code so the result branch can restore PassbookImageName before writing.
                    Intent intentt = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentt, PASS_BOOK_FILE_IMAGE);
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.show();

            } catch (Exception e) {
            }
        });

        //SHOP
        ShopCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same capture steps as the PAN camera, answered by the CAM_SHOP branch.
                    Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = Path + name + ".png";
                    destination = new File(pathNew);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(cam, CAM_SHOP, null);
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        });

        uploadImageshopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery pick for the shop photo, answered by the FILE_SHOP branch.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, FILE_SHOP);
            }
        });

        // These File objects are fixed here from the names in the intent. The eye and cancel
        // handlers test and delete through them; the passbook ones use PassbookImageName, which a
        // PDF pick changes.
        final File tempFilePan = new File(PanImageName);
        final File tempFileProfile = new File(ProfileImageName);
        final File tempFileAdharFront = new File(AadhaarFontImageName);
        final File tempFileAdharBack = new File(AadhaarBackImageName);
        final File tempFilePassbook = new File(PassbookImageName);
        final File tempFileShopImage = new File(ShopImageName);


        //Pan EYE CLICK
        eyeImagePan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PAN path never changes after onCreate, so the File built at setup stays
                // valid; an existing file opens in NewDisPlayImage by path, and a missing one, for
                // instance after cancel, shows a message instead.
                boolean flag = tempFilePan.exists();
                if (flag) {

                    Intent intent = new Intent(context, NewDisPlayImage.class);
                    intent.putExtra("imagepath", PanImageName);
                    startActivity(intent);

                } else {
                    MessageBox("No file to display");
                }
            }
        });

        // Profile EYE CLICK
        eyeImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and viewer as the PAN eye, for the profile photo.
                boolean flag = tempFileProfile.exists();
                if (flag) {
                    Intent intent = new Intent(context, NewDisPlayImage.class);
                    intent.putExtra("imagepath", ProfileImageName);
                    startActivity(intent);
                } else {
                    MessageBox("No file to display");
                }
            }
        });

        // Aadhaar FRONT EYE CLICK

        eyeImageAadharrFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and viewer as the PAN eye, for the Aadhaar front.
                boolean flag = tempFileAdharFront.exists();
                if (flag) {
                    Intent intent = new Intent(context, NewDisPlayImage.class);
                    intent.putExtra("imagepath", AadhaarFontImageName);
                    startActivity(intent);
                } else {
                    MessageBox("No file to display");
                }
            }
        });

        // Aadhaar BACK EYE CLICK

        eyeImageAadhaarbackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and viewer as the PAN eye, for the Aadhaar back.
                boolean flag = tempFileAdharBack.exists();
                if (flag) {
                    Intent intent = new Intent(context, NewDisPlayImage.class);
                    intent.putExtra("imagepath", AadhaarBackImageName);
                    startActivity(intent);
                } else {
                    MessageBox("No file to display");
                }
            }
        });

        // Passbook EYE CLICK
        eyeImagePassbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other eye buttons, the File is built at click time so it follows
                // PassbookImageName after a PDF pick has moved it to the PDF path.
                boolean flag = new File(PassbookImageName).exists();
                if (flag) {
                    // The extension is the text after the last dot: ".../passbook.pdf" splits into
                    // [".../passbook", "pdf"]. A path with no dot yields one element, the whole
                    // path, which never equals "pdf", so it is shown as an image; the comparison
                    // ignores case, so ".PDF" also counts.
                    String[] split1 = PassbookImageName.split("\\.");
                    if (split1[split1.length - 1].equalsIgnoreCase("pdf")) {
                        Uri path = Uri.fromFile(new File(PassbookImageName));
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(path, "application/pdf");
                        startActivity(intent1);
                    } else {
                        Intent intent = new Intent(context, NewDisPlayImage.class);
                        intent.putExtra("imagepath", PassbookImageName);
                        startActivity(intent);
                    }
                } else {
                    MessageBox("No file to display");
                }
            }
        });

        // Shop EYE CLICK
        eyeImageshopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = tempFileShopImage.exists();
                if (flag) {
                    Intent intent = new Intent(context, NewDisPlayImage.class);
                    intent.putExtra("imagepath", ShopImageName);
                    startActivity(intent);
                } else {
                    MessageBox("No file to display");
                }
            }
        });

        //Pan CLICK
        downloadImagePan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copies the PAN into the public Downloads directory under a fresh
                    // random-plus-milliseconds name. The file is decoded and re-encoded as PNG
                    // rather than copied byte for byte, so the download is always a PNG.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    // When the document is missing or cannot be decoded, decodeFile returns null,
                    // compress throws, and the catch reports "File not found"; the output file is
                    // opened only after compress, so nothing is created in that case.
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(PanImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MessageBox("File not found");
                }
            }
        });

        // Profile CLICK
        downloadImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same decode, PNG re-encode and copy into Downloads as the PAN download, for
                    // the profile photo.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(ProfileImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MessageBox("File not found");
                }
            }
        });

        // Aadhaar Front CLICK
        downloadImageAadharrFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same decode, PNG re-encode and copy into Downloads as the PAN download, for
                    // the Aadhaar front.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(AadhaarFontImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MessageBox("File not found");
                }
            }
        });

        // Aadhaar Back CLICK
        downloadImageAadhaarbackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same decode, PNG re-encode and copy into Downloads as the PAN download, for
                    // the Aadhaar back.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(AadhaarBackImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MessageBox("File not found");
                }
            }
        });

        // Picks the copy method by the current passbook path: a PDF is copied byte for byte into a
        // new .pdf file, anything else goes through the same decode and PNG re-encode as the other
        // downloads.
        downloadImagePassbook.setOnClickListener(view -> {
            try {
                String[] split1 = PassbookImageName.split("\\.");
                if (split1[split1.length - 1].equalsIgnoreCase("pdf")) {
                    //DownLoad PDF
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000)
                            + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".pdf";

                    File pdffile = new File(PassbookImageName);
                    // A missing PDF is skipped silently: no file is written and neither a toast
                    // nor a message appears.
                    if (pdffile.exists()) {
                        // The whole PDF is read into memory before being written out.
                        byte[] byteArray = IOUtils.toByteArray(new FileInputStream(PassbookImageName));
                        FileOutputStream stream = new FileOutputStream(pathNew);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000)
                            + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(PassbookImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                MessageBox("File not found");
            }
        });

        // SHOP CLICK
        downloadImageshopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same decode, PNG re-encode and copy into Downloads as the PAN download, for
                    // the shop photo.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String name = String.valueOf(new Random().nextInt((999999 - 100000) + 1) + 100000) + Calendar.getInstance().getTimeInMillis();
                    String pathNew = path + name + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(ShopImageName).getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    FileOutputStream stream = new FileOutputStream(pathNew);
                    stream.write(byteArray, 0, byteArray.length);
                    stream.close();
                    Toast.makeText(context, "File downloaded at Downloads directory", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MessageBox("File not found");
                }
            }
        });

        // A document left on disk from an earlier visit starts out marked as uploaded. The shown
        // name is the last "/" segment, so "/data/kyc/pan.png" gives "pan.png"; the -1 limit keeps
        // a trailing empty segment, so a path ending in "/" would show an empty name.
        if (tempFilePan.exists()) {
            String[] split = PanImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            panimagename.setText(a_imgName + " Image file uploaded");
            panimagename.setTextColor(getResources().getColor(R.color.LightGreen));
            webviewpan.loadUrl("file:///android_asset/uploadedimage.html");
        }
        // Same startup marking for the profile photo.
        if (tempFileProfile.exists()) {
            String[] split = ProfileImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            imagenameProfile.setText(a_imgName + " Image file uploaded");
            imagenameProfile.setTextColor(getResources().getColor(R.color.LightGreen));
            webViewProfie.loadUrl("file:///android_asset/uploadedimage.html");
        }
        // Same startup marking for the Aadhaar front.
        if (tempFileAdharFront.exists()) {
            String[] split = AadhaarFontImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            imagenameAadharrFont.setText(a_imgName + " Image file uploaded");
            imagenameAadharrFont.setTextColor(getResources().getColor(R.color.LightGreen));
            webViewAadharrFont.loadUrl("file:///android_asset/uploadedimage.html");
        }
        // Same startup marking for the Aadhaar back.
        if (tempFileAdharBack.exists()) {
            String[] split = AadhaarBackImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            imagenameAadhaarbackImage.setText(a_imgName + " Image file uploaded");
            imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.LightGreen));
            webViewAadhaarbackImage.loadUrl("file:///android_asset/uploadedimage.html");
        }
        // At this point PassbookImageName is still the intent path, so the File built at setup and
        // the label text describe the same file.
        if (tempFilePassbook.exists()) {
            String[] split = PassbookImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            imagenamePassbook.setText(a_imgName + " Image file uploaded");
            imagenamePassbook.setTextColor(getResources().getColor(R.color.LightGreen));
            webViewPassBook.loadUrl("file:///android_asset/uploadedimage.html");
        }
        // Same startup marking for the shop photo.
        if (tempFileShopImage.exists()) {
            String[] split = ShopImageName.split("/", -1);
            String a_imgName = split[split.length - 1];
            imagenameshopImage.setText(a_imgName + " Image file uploaded");
            imagenameshopImage.setTextColor(getResources().getColor(R.color.LightGreen));
            webViewshopImage.loadUrl("file:///android_asset/uploadedimage.html");
        }

//////////*CANCEL CLICKED////////////////////////////////////////
        // Pan
        cancelImagePan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the PAN file through the File built at setup and resets the row to its
                // prompt; the row is reset even when there was no file. The submit chain reads the
                // files themselves, so a cancelled document then fails its "Please upload" check.
                boolean flag = tempFilePan.exists();
                if (flag == true) {
                    tempFilePan.delete();
                }
                panimagename.setText("Select Pan Image");
                panimagename.setTextColor(getResources().getColor(R.color.BLACK));
                webviewpan.loadUrl("file:///android_asset/noimagehtml.html");
            }
        });

        // Profile
        cancelImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delete and reset as the PAN cancel, for the profile photo.
                boolean flag = tempFileProfile.exists();
                if (flag == true) {
                    tempFileProfile.delete();
                }
                imagenameProfile.setText("Select Profile Image");
                imagenameProfile.setTextColor(getResources().getColor(R.color.BLACK));
                webViewProfie.loadUrl("file:///android_asset/noimagehtml.html");
            }
        });

        // Aadhaar Front
        cancelImageAadharrFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delete and reset as the PAN cancel, for the Aadhaar front.
                boolean flag = tempFileAdharFront.exists();
                if (flag == true) {
                    tempFileAdharFront.delete();
                }
                imagenameAadharrFont.setText("Select Aadhaar Front Image");
                imagenameAadharrFont.setTextColor(getResources().getColor(R.color.BLACK));
                webViewAadharrFont.loadUrl("file:///android_asset/noimagehtml.html");
            }
        });

        // Aadhaar back
        cancelImageAadhaarbackImage.setOnClickListener(view -> {
            // Same delete and reset as the PAN cancel, for the Aadhaar back.
            boolean flag = tempFileAdharBack.exists();
            if (flag == true) {
                tempFileAdharBack.delete();
            }
            imagenameAadhaarbackImage.setText("Select Aadhaar Back Image");
            imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.BLACK));
            webViewAadhaarbackImage.loadUrl("file:///android_asset/noimagehtml.html");
        });

        // Passbook
        cancelImagePassbook.setOnClickListener(view -> {
            // Uses the current PassbookImageName, so after a PDF pick this removes passbook.pdf
            // rather than the intent path; PassbookImageName itself stays on the PDF path until an
            // image replaces it.
            boolean flag = new File(PassbookImageName).exists();
            if (flag == true) {
                new File(PassbookImageName).delete();
            }
            imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
            imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
            webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
        });

        // Shop
        cancelImageshopImage.setOnClickListener(view -> {
            // Same delete and reset as the PAN cancel, for the shop photo.
            boolean flag = tempFileShopImage.exists();
            if (flag == true) {
                tempFileShopImage.delete();
            }
            imagenameshopImage.setText("Select Shop Image");
            imagenameshopImage.setTextColor(getResources().getColor(R.color.BLACK));
            webViewshopImage.loadUrl("file:///android_asset/noimagehtml.html");
        });

        backpress.setOnClickListener(view -> {
            // Vibrates for 200 ms before closing the screen; API 26 and above take a
            // VibrationEffect, older versions the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
            KYCImage.this.finish();
        });

        // Builds and sends the upload. All six files are read and encoded before any value is
        // checked, so a missing profile field is reported only after every image has been read.
        nextpress.setOnClickListener(view -> {

        // Fresh File objects built at click time, so the passbook entry follows PassbookImageName
        // to the PDF when one was chosen.
        final File tempFilePanAad = new File(PanImageName);
        final File tempFileProfileAad = new File(ProfileImageName);
        final File tempFileAdharFrontAad = new File(AadhaarFontImageName);
        final File tempFileAdharBackAad = new File(AadhaarBackImageName);
        final File tempFilePassbookAad = new File(PassbookImageName);
        final File tempFileShopImageAad = new File(ShopImageName);

        String a_pan_card_photo_copy_dataurl = "";
        String a_profile_image_dataurl = "";
        String a_adhar_card_image_dataurl = "";
        String a_adhar_card_back_image_dataurl = "";
        String a_passbook_image_dataurl = "";
        String a_shop_image_dataurl = "";

        //PAN
        if (tempFilePanAad.exists() == true){
            // Reads the whole file and encodes it with Base64.DEFAULT, which inserts line breaks
            // into the output. A missing file leaves the string "", and a read failure shows the
            // exception message and also leaves "", so the chain below then adds the matching
            // "Please upload" message.
            try (FileInputStream fis = new FileInputStream(tempFilePanAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_pan_card_photo_copy_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }
        //Profile
        if (tempFileProfileAad.exists() == true){
            // Same read and encoding for the profile photo.
            try (FileInputStream fis = new FileInputStream(tempFileProfileAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_profile_image_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }
        //AdharF
        if (tempFileAdharFrontAad.exists() == true){
            // Same read and encoding for the Aadhaar front.
            try (FileInputStream fis = new FileInputStream(tempFileAdharFrontAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_adhar_card_image_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }
        //AdharB
        if (tempFileAdharBackAad.exists() == true){
            // Same read and encoding for the Aadhaar back.
            try (FileInputStream fis = new FileInputStream(tempFileAdharBackAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_adhar_card_back_image_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }
        //pass
        if (tempFilePassbookAad.exists() == true){
            // Same read and encoding for the passbook, whether it is a PNG or the copied PDF.
            try (FileInputStream fis = new FileInputStream(tempFilePassbookAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_passbook_image_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }
        //Shop
        if (tempFileShopImageAad.exists() == true){
            // Same read and encoding for the shop photo.
            try (FileInputStream fis = new FileInputStream(tempFileShopImageAad)) {
                byte[] bytes = IOUtils.toByteArray(fis);
                a_shop_image_dataurl = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                MessageBox(e.getMessage());
            }
        }

            // Each required value is compared with ""; the first empty one shows its own message
            // and stops the submit, so the user sees one problem at a time. Order: uid, first
            // name, last name, phone, email, PAN, Aadhaar, date of birth, shop name, both address
            // lines, pin, district, state, city or village, post office, the four bank values,
            // then the six images.
            if (uid.equalsIgnoreCase("") == false) {
                if (contact_person.equalsIgnoreCase("") == false) {
                    if (last_name.equalsIgnoreCase("") == false) {
                        if (phone.equalsIgnoreCase("") == false) {
                            if (email.equalsIgnoreCase("") == false) {
                                if (pan.equalsIgnoreCase("") == false) {
                                    if (adhar.equalsIgnoreCase("") == false) {
                                        if (dob.equalsIgnoreCase("") == false) {
                                            if (shop_name.equalsIgnoreCase("") == false) {
                                                if (address.equalsIgnoreCase("") == false) {
                                                    if (address_two.equalsIgnoreCase("") == false) {
                                                        if (pin.equalsIgnoreCase("") == false) {
                                                            if (district.equalsIgnoreCase("") == false) {
                                                                if (state.equalsIgnoreCase("") == false) {
                                                                    if (city_village.equalsIgnoreCase("") == false) {
                                                                        if (post_office.equalsIgnoreCase("") == false) {
                                                                            if (bank_account_number.equalsIgnoreCase("") == false) {
                                                                                if (ifsc.equalsIgnoreCase("") == false) {
                                                                                    if (bank_name.equalsIgnoreCase("") == false) {
                                                                                        if (branch_name.equalsIgnoreCase("") == false) {

                                                                                            // Image checks run only after every text value has
                                                                                            // passed; each "" here means the file was missing or
                                                                                            // could not be read.
                                                                                            if (a_pan_card_photo_copy_dataurl.equalsIgnoreCase("") == false) {
                                                                                                if (a_profile_image_dataurl.equalsIgnoreCase("") == false) {
                                                                                                    if (a_adhar_card_image_dataurl.equalsIgnoreCase("") == false) {
                                                                                                        if (a_adhar_card_back_image_dataurl.equalsIgnoreCase("") == false) {
                                                                                                            if (a_passbook_image_dataurl.equalsIgnoreCase("") == false) {
                                                                                                                if (a_shop_image_dataurl.equalsIgnoreCase("") == false) {

                                                                                                                    // Decides the datatype row from the passbook path:
                                                                                                                    // ".../passbook.pdf" gives "pdf", while
                                                                                                                    // ".../bank.png" or a path with no dot gives
                                                                                                                    // "image".
                                                                                                                    String imgExt = "image";
                                                                                                                    String[] filetyp = PassbookImageName.split("\\.");
                                                                                                                    if (filetyp[filetyp.length - 1].equalsIgnoreCase("pdf")) {
                                                                                                                        imgExt = "pdf";
                                                                                                                    }

                                                                                                                    try {
                                                                                                                        // The constructor only fills MetaData and declares
                                                                                                                        // JSONException; execute then runs onPreExecute at
                                                                                                                        // once and sends the request on a background thread.
                                                                                                                        new UpdateKyc(uid, contact_person, middle_name, last_name, phone, email, pan, adhar, dob, shop_name,
                                                                                                                                address, address_two, pin, district, state, city_village, post_office, bank_account_number, ifsc, bank_name,
                                                                                                                                branch_name, a_pan_card_photo_copy_dataurl, a_profile_image_dataurl, a_adhar_card_image_dataurl,
                                                                                                                                a_adhar_card_back_image_dataurl, a_passbook_image_dataurl, a_shop_image_dataurl, imgExt).execute();
                                                                                                                    } catch (Exception e) {
                                                                                                                        MessageBox(e.getMessage());
                                                                                                                    }

                                                                                                                } else {
                                                                                                                    MessageBox("Please upload shop image.");
                                                                                                                }
                                                                                                            } else {
                                                                                                                MessageBox("Please upload passbook (image / pdf).");
                                                                                                            }
                                                                                                        } else {
                                                                                                            MessageBox("Please upload aadhaar back image.");
                                                                                                        }
                                                                                                    } else {
                                                                                                        MessageBox("Please upload aadhaar front image.");
                                                                                                    }
                                                                                                } else {
                                                                                                    MessageBox("Please upload profile image.");
                                                                                                }
                                                                                            } else {
                                                                                                MessageBox("Please upload pan image.");
                                                                                            }

                                                                                        } else {
                                                                                            MessageBox("Branch name not found");
                                                                                        }
                                                                                    } else {
                                                                                        MessageBox("bank name not found");
                                                                                    }
                                                                                } else {
                                                                                    MessageBox("Ifsc not found");
                                                                                }
                                                                            } else {
                                                                                MessageBox("Accunt number not found");
                                                                            }
                                                                        } else {
                                                                            MessageBox("Post office not found");
                                                                        }
                                                                    } else {
                                                                        MessageBox("Cty / Village not found");
                                                                    }
                                                                } else {
                                                                    MessageBox("State not found");
                                                                }
                                                            } else {
                                                                MessageBox("District not found");
                                                            }
                                                        } else {
                                                            MessageBox("Pin not found");
                                                        }
                                                    } else {
                                                        MessageBox("Address line two not found");
                                                    }
                                                } else {
                                                    MessageBox("Address line one not found");
                                                }
                                            } else {
                                                MessageBox("Shop name not found");
                                            }
                                        } else {
                                            MessageBox("DOB not found");
                                        }
                                    } else {
                                        MessageBox("Aadhaar not found");
                                    }
                                } else {
                                    MessageBox("Pan not found");
                                }
                            } else {
                                MessageBox("Email not found");
                            }
                        } else {
                            MessageBox("Phone number not found");
                        }
                    } else {
                        MessageBox("Last name not found");
                    }
                } else {
                    MessageBox("First name not found");
                }
            } else {
                MessageBox("User id not found");
            }
        });

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());

    }

    /**
     * Each capture or image pick first writes a PNG into the document's path and starts CropImage
     * with RqstCode set; the crop result then overwrites the same path with the cropped image at
     * 512 wide and updates the row. Until a crop succeeds the row keeps its earlier status while
     * the file already holds the uncropped copy. The PDF passbook branch is the only one that
     * skips cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: result of the crop activity
        if (requestCode == 203 && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (data != null) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result != null) {
                    Uri resultUri = result.getUri();
                    // RqstCode was set by the branch that started the crop; a value matching none
                    // of the six tags leaves the result unused.
                    if (RqstCode == IMAGE_CROP_PAN) {
                        if (resultCode == RESULT_OK) {
                            try {
                                // The cropped image is loaded through the content resolver from
                                // the Uri the crop activity returned, not from the document path.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                // Scaling keeps the aspect ratio and fixes the width at 512. A
                                // 2048×1536 crop has ratio 1.333, so height becomes (int)(512 /
                                // 1.333) = 384; a 300×600 crop has ratio 0.5 and becomes 512×1024,
                                // so images narrower than 512 are enlarged.
                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);

                                // The old PAN file is deleted and a new one written at the same
                                // path, so every handler that reads PanImageName sees the cropped
                                // version.
                                destinationPAN = new File(PanImageName);

                                if (destinationPAN.exists() == true) {
                                    destinationPAN.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG compression is lossless, so the quality argument of 100 has
                                // no effect on the output.
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationPAN);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();

                                // The row switches to the file name in LightGreen and the uploaded
                                // page only after the write has finished without an exception.
                                String[] split = PanImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                panimagename.setText(a_imgName + " Image file uploaded");
                                panimagename.setTextColor(getResources().getColor(R.color.LightGreen));
                                webviewpan.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                panimagename.setText("Select Pan Image");
                                panimagename.setTextColor(getResources().getColor(R.color.BLACK));
                                webviewpan.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    } else if (RqstCode == IMAGE_CROP_PROFILE) {
                        // Same load, scale to 512 wide, overwrite and row update as the PAN case,
                        // using ProfileImageName and its row.
                        if (resultCode == RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);

                                destinationProfile = new File(ProfileImageName);

                                if (destinationProfile.exists() == true) {
                                    destinationProfile.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationProfile);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();
                                String[] split = ProfileImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                imagenameProfile.setText(a_imgName + " Image file uploaded");
                                imagenameProfile.setTextColor(getResources().getColor(R.color.LightGreen));
                                webViewProfie.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                imagenameProfile.setText("Select Profile Image");
                                imagenameProfile.setTextColor(getResources().getColor(R.color.BLACK));
                                webViewProfie.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    } else if (RqstCode == IMAGE_CROP_AADHAAR_F) {
                        // Same load, scale to 512 wide, overwrite and row update as the PAN case,
                        // using AadhaarFontImageName and its row.
                        if (resultCode == RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                                destinationAadhaarFont = new File(AadhaarFontImageName);

                                if (destinationAadhaarFont.exists() == true) {
                                    destinationAadhaarFont.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationAadhaarFont);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();
                                String[] split = AadhaarFontImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                imagenameAadharrFont.setText(a_imgName + " Image file uploaded");
                                imagenameAadharrFont.setTextColor(getResources().getColor(R.color.LightGreen));
                                webViewAadharrFont.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                imagenameAadharrFont.setText("Select Aadhaar Front Image");
                                imagenameAadharrFont.setTextColor(getResources().getColor(R.color.BLACK));
                                webViewAadharrFont.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    } else if (RqstCode == IMAGE_CROP_AADHAAR_B) {
                        // Same load, scale to 512 wide, overwrite and row update as the PAN case,
                        // using AadhaarBackImageName and its row.
                        if (resultCode == RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);

                                destinationAadhaarBack = new File(AadhaarBackImageName);

                                if (destinationAadhaarBack.exists() == true) {
                                    destinationAadhaarBack.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationAadhaarBack);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();
                                String[] split = AadhaarBackImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                imagenameAadhaarbackImage.setText(a_imgName + " Image file uploaded");
                                imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.LightGreen));
                                webViewAadhaarbackImage.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                imagenameAadhaarbackImage.setText("Select Aadhaar Back Image");
                                imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.BLACK));
                                webViewAadhaarbackImage.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    } else if (RqstCode == IMAGE_CROP_PASSBOOK) {
                        // Writes a PNG over PassbookImageName, which the PASS_BOOK or
                        // PASS_BOOK_FILE_IMAGE branch has already reset to the intent path, so a
                        // cropped image takes the place of an earlier PDF choice.
                        if (resultCode == RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);

                                destinationPassbook = new File(PassbookImageName);

                                if (destinationPassbook.exists() == true) {
                                    destinationPassbook.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationPassbook);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();
                                String[] split = PassbookImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                imagenamePassbook.setText(a_imgName + " Image file uploaded");
                                imagenamePassbook.setTextColor(getResources().getColor(R.color.LightGreen));
                                webViewPassBook.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
                                imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
                                webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    } else if (RqstCode == IMAGE_CROP_SHOP) {
                        // Same load, scale to 512 wide, overwrite and row update as the PAN case,
                        // using ShopImageName and its row.
                        if (resultCode == RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                final int REQUIRED_SIZE = 512;
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                double bitmapRatio = (double) width / height;

                                width = REQUIRED_SIZE;
                                height = (int) (width / bitmapRatio);


                                Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                                destinationShop = new File(ShopImageName);

                                if (destinationShop.exists() == true) {
                                    destinationShop.delete();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                FileOutputStream stream = new FileOutputStream(destinationShop);
                                stream.write(byteArray, 0, byteArray.length);
                                stream.close();
                                String[] split = ShopImageName.split("/", -1);
                                String a_imgName = split[split.length - 1];
                                imagenameshopImage.setText(a_imgName + " Image file uploaded");
                                imagenameshopImage.setTextColor(getResources().getColor(R.color.LightGreen));
                                webViewshopImage.loadUrl("file:///android_asset/uploadedimage.html");
                            } catch (IOException e) {
                                MessageBox(e.getMessage());
                                imagenameshopImage.setText("Select Shop Image");
                                imagenameshopImage.setTextColor(getResources().getColor(R.color.BLACK));
                                webViewshopImage.loadUrl("file:///android_asset/noimagehtml.html");
                            }
                        }
                    }
                }

            } else {
                // Reached when the crop activity returned no data, for instance when it was left
                // without a result.
                MessageBox("Cropping operation failed");
            }

        } else if (requestCode == 203) {

            if (data != null) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Shows the error carried by the crop library's result.
                MessageBox(result.getError().getMessage());

            } else {
                MessageBox("Cropping operation failed");
            }

        } else if (requestCode == CAM_PAN) {
            // A cancelled capture returns another result code and changes nothing. On success the
            // temporary capture is decoded and written as PNG into PanImageName; if the camera
            // wrote nothing, decodeFile returns null and the outer catch shows the exception
            // message.
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationPAN = new File(PanImageName);
                    try {
                        if (destinationPAN.exists() == true) {
                            destinationPAN.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationPAN);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        // Set before starting the crop so the crop branch knows the result belongs
                        // to the PAN; the crop starts from the file just written, and its output
                        // later replaces that same file.
                        RqstCode = IMAGE_CROP_PAN;
                        CropImage.activity(Uri.fromFile(destinationPAN))
                                .start(this);
                    } catch (IOException e) {
                        panimagename.setText("Select Pan Image");
                        panimagename.setTextColor(getResources().getColor(R.color.BLACK));
                        webviewpan.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == CAM_PROFILE) {
            // Same capture handling as the PAN, writing ProfileImageName and tagging the crop
            // IMAGE_CROP_PROFILE.
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationProfile = new File(ProfileImageName);
                    try {
                        if (destinationProfile.exists() == true) {
                            destinationProfile.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationProfile);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_PROFILE;
                        CropImage.activity(Uri.fromFile(destinationProfile))
                                .start(this);
                    } catch (IOException e) {
                        imagenameProfile.setText("Select Profile Image");
                        imagenameProfile.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewProfie.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == CAM_AAD_F) {
            // Same capture handling as the PAN, writing AadhaarFontImageName and tagging the crop
            // IMAGE_CROP_AADHAAR_F.
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationAadhaarFont = new File(AadhaarFontImageName);
                    try {
                        if (destinationAadhaarFont.exists() == true) {
                            destinationAadhaarFont.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationAadhaarFont);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_AADHAAR_F;
                        CropImage.activity(Uri.fromFile(destinationAadhaarFont))
                                .start(this);
                    } catch (IOException e) {
                        imagenameAadharrFont.setText("Select Aadhaar Front Image");
                        imagenameAadharrFont.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewAadharrFont.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == CAM_AAD_B) {
            // Same capture handling as the PAN, writing AadhaarBackImageName and tagging the crop
            // IMAGE_CROP_AADHAAR_B.
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationAadhaarBack = new File(AadhaarBackImageName);
                    try {
                        if (destinationAadhaarBack.exists() == true) {
                            destinationAadhaarBack.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationAadhaarBack);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_AADHAAR_B;
                        CropImage.activity(Uri.fromFile(destinationAadhaarBack))
                                .start(this);
                    } catch (IOException e) {
                        imagenameAadhaarbackImage.setText("Select Aadhaar Back Image");
                        imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewAadhaarbackImage.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == PASS_BOOK) {
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Restores the intent path, so a photographed passbook replaces an earlier PDF
                    // choice in every handler; the passbook.pdf file under Path is left on disk.
                    PassbookImageName = intent.getStringExtra("PassbookImageName");
                    destinationPassbook = new File(PassbookImageName);
                    try {
                        if (destinationPassbook.exists() == true) {
                            destinationPassbook.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationPassbook);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_PASSBOOK;
                        CropImage.activity(Uri.fromFile(destinationPassbook))
                                .start(this);
                    } catch (IOException e) {
                        imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
                        imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == CAM_SHOP) {
            // Same capture handling as the PAN, writing ShopImageName and tagging the crop
            // IMAGE_CROP_SHOP.
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationShop = new File(ShopImageName);
                    try {
                        if (destinationShop.exists() == true) {
                            destinationShop.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationShop);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_SHOP;
                        CropImage.activity(Uri.fromFile(destinationShop))
                                .start(this);
                    } catch (IOException e) {
                        imagenameshopImage.setText("Select Shop Image");
                        imagenameshopImage.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewshopImage.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == FILE_PAN) {
            // The picked content Uri is resolved to a file path with getPath, decoded, scaled to
            // 512 wide and written to PanImageName; the crop then starts from the picked Uri
            // itself, not from that written copy. If the crop is abandoned, the scaled but
            // uncropped copy stays at the document path.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    // When no file path is found, decoding yields no bitmap and the outer catch
                    // shows the exception message.
                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    // Same width-512 scaling as the crop branch: a 4000×3000 photo becomes 512×384
                    // before the crop starts.
                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationPAN = new File(PanImageName);
                    try {
                        if (destinationPAN.exists() == true) {
                            destinationPAN.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationPAN);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_PAN;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        panimagename.setText("Select Pan Image");
                        panimagename.setTextColor(getResources().getColor(R.color.BLACK));
                        webviewpan.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == FILE_PROFILE) {
            // Same pick, scale and write as FILE_PAN, for ProfileImageName, with the crop tagged
            // IMAGE_CROP_PROFILE.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationProfile = new File(ProfileImageName);
                    try {
                        if (destinationProfile.exists() == true) {
                            destinationProfile.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationProfile);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_PROFILE;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        imagenameProfile.setText("Select Profile Image");
                        imagenameProfile.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewProfie.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == FILE_AAD_F) {
            // Same pick, scale and write as FILE_PAN, for AadhaarFontImageName, with the crop
            // tagged IMAGE_CROP_AADHAAR_F.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationAadhaarFont = new File(AadhaarFontImageName);
                    try {
                        if (destinationAadhaarFont.exists() == true) {
                            destinationAadhaarFont.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationAadhaarFont);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_AADHAAR_F;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        imagenameAadharrFont.setText("Select Aadhaar Front Image");
                        imagenameAadharrFont.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewAadharrFont.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == FILE_AAD_B) {
            // Same pick, scale and write as FILE_PAN, for AadhaarBackImageName, with the crop
            // tagged IMAGE_CROP_AADHAAR_B.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationAadhaarBack = new File(AadhaarBackImageName);
                    try {
                        if (destinationAadhaarBack.exists() == true) {
                            destinationAadhaarBack.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationAadhaarBack);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_AADHAAR_B;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        imagenameAadhaarbackImage.setText("Select Aadhaar Back Image");
                        imagenameAadhaarbackImage.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewAadhaarbackImage.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == PASS_BOOK_FILE_IMAGE) {
            // Same pick, scale and write as FILE_PAN for the passbook image.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Restores the intent path before writing, so an image pick replaces an
                    // earlier PDF choice; the old passbook.pdf stays on disk.
                    PassbookImageName = intent.getStringExtra("PassbookImageName");
                    destinationPassbook = new File(PassbookImageName);
                    try {
                        if (destinationPassbook.exists() == true) {
                            destinationPassbook.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationPassbook);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_PASSBOOK;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
                        imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == PASS_BOOK_FILE_PDF) {
            // PDF passbook: the chosen file is copied unchanged into Path plus passbook.pdf with
            // no cropping or scaling, and PassbookImageName is moved to that copy.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    // The current passbook file is deleted before the choice is checked, so a
                    // rejected non-PDF choice or an unresolved path still removes the previous
                    // passbook.
                    destinationPassbook = new File(PassbookImageName);
                    if (destinationPassbook.exists() == true) {
                        destinationPassbook.delete();
                    }

                    // FilePath.getPath turns the content Uri into a file path; a null result
                    // resets the row without a message.
                    String imgPath = FilePath.getPath(context, imageHolder);
                    if (imgPath != null) {

                        // The choice is accepted by extension alone:
                        // "/sdcard/Download/statement.PDF" ends in "PDF" and passes, while
                        // "/sdcard/Download/scan.jpg" is rejected.
                        String[] split = imgPath.split("\\.", -1);
                        if (split[split.length - 1].equalsIgnoreCase("pdf")) {
                            // Every PDF is stored under the same name in Path, so a new PDF
                            // overwrites the previous one; the eye, download, cancel and submit
                            // handlers all read PassbookImageName and so follow it here.
                            PassbookImageName = Path + "passbook.pdf";
                            byte[] byteArray;
                            // try-with-resources closes the source file even when reading fails.
                            try (FileInputStream in = new FileInputStream(imgPath)) {
                                byteArray = IOUtils.toByteArray(in);
                            }
                            FileOutputStream stream = new FileOutputStream(PassbookImageName);
                            stream.write(byteArray, 0, byteArray.length);
                            stream.close();
                            String[] splitt = PassbookImageName.split("/", -1);
                            String a_imgName = splitt[splitt.length - 1];
                            // PDFs are labelled "file uploaded", without the word "Image" used for
                            // the other rows.
                            imagenamePassbook.setText(a_imgName + " file uploaded");
                            imagenamePassbook.setTextColor(getResources().getColor(R.color.LightGreen));
                            webViewPassBook.loadUrl("file:///android_asset/uploadedimage.html");

                        } else {
                            MessageBox("Please select a pdf file.");

                            imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
                            imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
                            webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");
                        }
                    } else {

                        imagenamePassbook.setText("Select Passbook Image(pdf) / Cancel Cheque Image(pdf)");
                        imagenamePassbook.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewPassBook.loadUrl("file:///android_asset/noimagehtml.html");

                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        } else if (requestCode == FILE_SHOP) {
            // Same pick, scale and write as FILE_PAN, for ShopImageName, with the crop tagged
            // IMAGE_CROP_SHOP.
            if (resultCode == RESULT_OK) {
                try {

                    Uri imageHolder = data.getData();

                    String imgPath = getPath(imageHolder);

                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

                    final int REQUIRED_SIZE = 512;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    double bitmapRatio = (double) width / height;

                    width = REQUIRED_SIZE;
                    height = (int) (width / bitmapRatio);


                    Bitmap bitmapRecent= Bitmap.createScaledBitmap(bitmap, width, height, true);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapRecent.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    destinationShop = new File(ShopImageName);
                    try {
                        if (destinationShop.exists() == true) {
                            destinationShop.delete();
                        }
                        FileOutputStream stream = new FileOutputStream(destinationShop);
                        stream.write(byteArray, 0, byteArray.length);
                        stream.close();
                        RqstCode = IMAGE_CROP_SHOP;
                        CropImage.activity(imageHolder)
                                .start(this);
                    } catch (IOException e) {
                        imagenameshopImage.setText("Select Shop Image");
                        imagenameshopImage.setTextColor(getResources().getColor(R.color.BLACK));
                        webViewshopImage.loadUrl("file:///android_asset/noimagehtml.html");
                    }
                } catch (Exception e) {
                    MessageBox(e.getMessage());
                }
            }
        }
    }

    /**
     * Resolves a gallery content Uri to a file path by reading the MediaStore DATA column of the
     * first row, returning null when the cursor has no rows; callers pass the result straight to
     * BitmapFactory.decodeFile.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /**
     * Only destination is saved. RqstCode is static, and the document paths are re-read from the
     * intent in onCreate, so a PDF passbook choice reverts to the intent path after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (destination != null) {
            outState.putString("destination", destination.getAbsolutePath());
        }
    }

    //*****************************MESSAGE*******************************************//
    private void MessageBox(String MSG) {
        // Shows MSG in a non-cancelable dialog whose only OK button closes it. Any exception while
        // building or showing the dialog is swallowed, and calls in a row, such as a read error
        // followed by a "Please upload" message, open one dialog each.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(MSG);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alertDialog.setTitle(getResources().getString(R.string.app_name));
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Sends the KYC upload as an AsyncTask: the constructor fills the rows on the calling thread,
     * onPreExecute shows a progress dialog, doInBackground performs the request, and onPostExecute
     * reacts to the reply. As an inner class it uses the activity's context, resources and
     * MessageBox.
     */
    class UpdateKyc extends AsyncTask<String, String, String> {

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Endpoint and function name are fixed in the constructor and read in doInBackground.
         */
        private String URL, FunctionName;
        /**
         * RowLen rows of [name, value]; names are the keys the server receives.
         */
        private String[][] MetaData;
        private int RowLen;

        public UpdateKyc(String uid, String contact_person, String middle_name, String last_name, String phone, String email,
                         String pan, String adhar, String dob, String shop_name, String address, String address_two, String pin,
                         String district, String state, String city_village, String post_office, String bank_account_number,
                         String ifsc, String bank_name, String branch_name, String pan_card_photo_copy_dataurl, String profile_image_dataurl,
                         String adhar_card_image_dataurl, String adhar_card_back_image_dataurl, String passbook_image_dataurl,
                         String shop_image_dataurl, String ImgExt) throws JSONException {
            // The endpoint comes from VoltStorage.getUrlHybrid() and the function name from the
            // postKycDataMob string resource.
            this.URL = VoltStorage.getUrlHybrid();
            this.FunctionName = getResources().getString(R.string.postKycDataMob);
            // 28 rows, indices 0 to 27, all filled below; adding a value means raising RowLen and
            // filling the new index, or the array and the count passed to Request no longer match.
            RowLen = 28;
            MetaData = new String[RowLen][2];

            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;

            // contact_person is sent as the first name, matching the "First name not found" check
            // in the submit chain.
            MetaData[1][0] = "FName";
            MetaData[1][1] = contact_person;

            MetaData[2][0] = "MName";
            MetaData[2][1] = middle_name;

            MetaData[3][0] = "LName";
            MetaData[3][1] = last_name;

            MetaData[4][0] = "PNo";
            MetaData[4][1] = phone;

            MetaData[5][0] = "Email";
            MetaData[5][1] = email;

            MetaData[6][0] = "PanNo";
            MetaData[6][1] = pan;

            MetaData[7][0] = "AadhaarNo";
            MetaData[7][1] = adhar;

            MetaData[8][0] = "dob";
            MetaData[8][1] = dob;

            MetaData[9][0] = "shopname";
            MetaData[9][1] = shop_name;

            MetaData[10][0] = "addLine1";
            MetaData[10][1] = address;

            MetaData[11][0] = "addLine2";
            MetaData[11][1] = address_two;

            MetaData[12][0] = "pin";
            MetaData[12][1] = pin;

            MetaData[13][0] = "district";
            MetaData[13][1] = district;

            MetaData[14][0] = "state";
            MetaData[14][1] = state;

            MetaData[15][0] = "cityvill";
            MetaData[15][1] = city_village;

            MetaData[16][0] = "postoff";
            MetaData[16][1] = post_office;

            MetaData[17][0] = "account";
            MetaData[17][1] = bank_account_number;

            MetaData[18][0] = "ifsc";
            MetaData[18][1] = ifsc;

            MetaData[19][0] = "bankname";
            MetaData[19][1] = bank_name;

            MetaData[20][0] = "branchname";
            MetaData[20][1] = branch_name;

            // Image rows carry the Base64 text built by the submit handler, including the line
            // breaks Base64.DEFAULT inserts.
            MetaData[21][0] = "panimage";
            MetaData[21][1] = pan_card_photo_copy_dataurl;

            MetaData[22][0] = "profileimage";
            MetaData[22][1] = profile_image_dataurl;

            MetaData[23][0] = "aadhaarfontimage";
            MetaData[23][1] = adhar_card_image_dataurl;

            MetaData[24][0] = "aadhaarbackimage";
            MetaData[24][1] = adhar_card_back_image_dataurl;

            // The passbook is sent as "bankimage" whether it is a PDF or a PNG; the datatype row
            // tells the two apart.
            MetaData[25][0] = "bankimage";
            MetaData[25][1] = passbook_image_dataurl;

            MetaData[26][0] = "shopImage";
            MetaData[26][1] = shop_image_dataurl;

            // "pdf" or "image", chosen by the submit handler from the passbook path's extension.
            MetaData[27][0] = "datatype";
            MetaData[27][1] = ImgExt;

        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable "Please Wait..." dialog with an indeterminate ProgressBar
            // tinted FBlue; onPostExecute closes it through dialog1. Any exception here is
            // swallowed, and the request still runs.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar pg = new ProgressBar(context);
                ColorStateList list = ColorStateList.valueOf(getResources().getColor(R.color.FBlue));
                pg.setIndeterminateTintList(list);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pg.setLayoutParams(params);
                alert1.setView(pg);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the main thread, where runOnUiThread runs the Runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only the reply "success", ignoring case, counts; an empty reply and any
                    // other text both end in "KYC Operation Failed".
                    if (s.equalsIgnoreCase("") == false) {
                        if (s.equalsIgnoreCase("success")) {
                            try {

                                // Reuses alert1 and dialog1 for the success dialog, replacing the
                                // progress dialog closed above.
                                alert1 = new AlertDialog.Builder(context);
                                alert1.setMessage("KYC Operation successful.Application will be re-started.");
                                alert1.setCancelable(false);
                                alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // finish closes this screen and finishAffinity closes the
                                        // activities below it in the task that share its affinity.
                                        KYCImage.this.finish();
                                        KYCImage.this.finishAffinity();
                                    }
                                });
                                dialog1 = alert1.create();
                                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                dialog1.setTitle(getResources().getString(R.string.app_name));
                                dialog1.show();
                            } catch (Exception e) {
                            }
                        } else {
                            MessageBox("KYC Operation Failed");
                        }
                    } else {
                        MessageBox("KYC Operation Failed");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // The varargs are not used, since execute is called without arguments; all input comes
            // from the fields filled in the constructor, and the reply string goes to
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }


}

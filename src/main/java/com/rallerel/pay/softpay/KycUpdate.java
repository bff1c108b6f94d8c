/*
 * Collects business, contact, address, bank and identity details plus five document images, then
 * uploads them all in one background request. Text fields are prefilled from the launching
 * intent's extras. Each image slot can be filled from the camera or the gallery; onActivityResult
 * scales the result, shows it in its preview and stores it as a Base64 JPEG string. Submit checks
 * every field and image in a fixed order, and only when all are non-empty does SaveKYC send twenty
 * key/value pairs, moving to MainActivity on a success reply. Camera results depend on the shared
 * destination field set just before each capture launches.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class KycUpdate extends AppCompatActivity {


    // Get Image
    private static int IMG_FILE_PROFILE = 1;
    /**
     * Together with the profile gallery code of 1 above, these ten request codes come in pairs per
     * image slot: odd values start a gallery pick and even values start a camera capture.
     * onActivityResult uses the odd set for its gallery branch and the even set for its camera
     * branch, so each code must stay unique and in its set.
     */
    private static int CAM_ACCESSED_PROFINE = 2;
    private static int IMG_FILE_AADHAR_FONT = 3;
    private static int IMG_CAM_AADHAR_FONT = 4;
    private static int IMG_FILE_AADHAR_BACK = 5;
    private static int IMG_CAM_AADHAR_BACK = 6;
    private static int IMG_FILE_PAN = 7;
    private static int IMG_CAM_PAN = 8;
    private static int IMG_FILE_PASS = 9;
    private static int IMG_CAM_PASS = 10;

    /**
     * Target file for the camera capture in flight. Every camera button overwrites it before
     * launching, and the camera branch of onActivityResult reads it back, so only the most
     * recently started capture can be decoded.
     */
    private File destination = null;
    /**
     * Each of these five strings holds the Base64 JPEG for one slot and stays empty until that
     * slot gets an image. Submit treats an empty string as a missing image, and SaveKYC copies the
     * current values when it is constructed.
     */
    private String ProfileImagebase64String = "";
    private String AadhaarFontImagebase64String = "";
    private String AadhaarBackImagebase64String = "";
    private String PanImagebase64String = "";
    private String PassImagebase64String = "";
    /**
     * Directory prefix set once in onCreate. showImage writes its temporary PNG under it and
     * passes the same prefix plus file name to the viewer.
     */
    private String Path = "";


    // Show Image
    private ImageView profileimage;
    /**
     * Image previews. Each one shows the scaled bitmap last stored for its slot, and tapping it
     * opens that bitmap full size through showImage.
     */
    private ImageView aadharimageback;
    private ImageView panimage;
    private ImageView passimage;
    private ImageView aadharimage;

    /**
     * Each pair of layouts is the camera button and the gallery button for one image slot.
     */
    private LinearLayout startcam;
    private LinearLayout fromfolder;

    private LinearLayout startcamaadhar;
    private LinearLayout fromfolderaadhar;

    private LinearLayout startcamaadharback;
    private LinearLayout fromfolderaadharback;


    private LinearLayout panimagecama;
    private LinearLayout panimagefolder;

    private LinearLayout passimagecama;
    private LinearLayout passimagefolder;

    private EditText businessname;
    private EditText personname;
    private EditText address;
    private EditText enterpin;
    private EditText enterdistrict;
    private EditText enterstate;
    private EditText enteremail;
    private TextView enterphonenumber;
    private EditText enterpanNumber;
    private EditText enterAadhaarno;
    private EditText enterbankname;
    private EditText enterBranchname;
    private EditText enteraccuntnumber;
    private EditText enterifsc;
    private Button submitkycbutton;




    /**
     * Values copied from the launching intent. Most are written into the form fields in onCreate,
     * and uid is sent as the last row of the upload.
     */
    private String uid ="";
    private String business_name ="";
    private String contact_person ="";
    private String email ="";
    private String phone ="";
    private String address_ ="";
    private String usertype ="";
    private String adhar ="";
    private String pin ="";
    private String district ="";
    private String state ="";
    private String pan ="";
    private Context context;
    private Intent intent;
    /**
     * Binds every view, prefills the form from intent extras, prepares the storage directory and
     * wires all click listeners. Bank name, branch, account number and IFSC get no prefill, so the
     * user must always type them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_update);

        profileimage = findViewById(R.id.profileimage);
        aadharimageback = findViewById(R.id.aadharimageback);
        panimage = findViewById(R.id.panimage);
        passimage = findViewById(R.id.passimage);
        aadharimage = findViewById(R.id.aadharimage);

        startcam = findViewById(R.id.startcam);
        fromfolder = findViewById(R.id.fromfolder);

        startcamaadhar = findViewById(R.id.startcamaadhar);
        fromfolderaadhar = findViewById(R.id.fromfolderaadhar);

        startcamaadharback = findViewById(R.id.startcamaadharback);
        fromfolderaadharback = findViewById(R.id.fromfolderaadharback);

        panimagefolder = findViewById(R.id.panimagefolder);
        panimagecama = findViewById(R.id.panimagecama);

        passimagecama = findViewById(R.id.passimagecama);
        passimagefolder = findViewById(R.id.passimagefolder);

        businessname = findViewById(R.id.businessname);
        personname = findViewById(R.id.personname);
        address = findViewById(R.id.address);
        enterpin = findViewById(R.id.enterpin);
        enterdistrict = findViewById(R.id.enterdistrict);
        enterstate = findViewById(R.id.enterstate);
        enteremail = findViewById(R.id.enteremail);
        enterpanNumber = findViewById(R.id.enterpanNumber);
        enterAadhaarno = findViewById(R.id.enterAadhaarno);
        enterbankname = findViewById(R.id.enterbankname);
        enterBranchname = findViewById(R.id.enterBranchname);
        enteraccuntnumber = findViewById(R.id.enteraccuntnumber);
        enterifsc = findViewById(R.id.enterifsc);
        enterphonenumber = findViewById(R.id.enterphonenumber);

        submitkycbutton = findViewById(R.id.submitkycbutton);

        // Kept as a field so the anonymous listeners and the inner SaveKYC task can build toasts,
        // dialogs and intents without qualifying the outer instance.
        context = this;


        // getStringExtra returns null for any key the caller did not supply, so these fields can
        // hold null rather than the empty string they start with.
        intent = getIntent();
        uid  = intent.getStringExtra("uid");
         business_name  = intent.getStringExtra("business_name");
        contact_person  = intent.getStringExtra("contact_person");
        email  = intent.getStringExtra("email");
        phone  = intent.getStringExtra("phone");
        address_  = intent.getStringExtra("address");
        usertype  = intent.getStringExtra("usertype");
        adhar  = intent.getStringExtra("adhar");
        pin  = intent.getStringExtra("pin");
        district  = intent.getStringExtra("district");
        state  = intent.getStringExtra("state");
        pan  = intent.getStringExtra("pan");


        businessname.setText(business_name);
        personname.setText(contact_person);
        address.setText(address_);
        enterpin.setText(pin);
        enterdistrict.setText(district);
        enterstate.setText(state);
        enteremail.setText(email);
        enterphonenumber.setText(phone);
        enterpanNumber.setText(pan);
        enterAadhaarno.setText(adhar);




        // Create the Files Directory..
        DIR obj = new DIR(context);
        // Called once here so the Path prefix is ready before any preview is tapped; the camera
        // listeners call createDirectory again for each capture.
        Path = obj.createDirectory();


        // Installing a VM policy built with no detections turns off StrictMode VM checks,
        // including the file-URI exposure check, so the camera intents below can pass Uri.fromFile
        // to another app without the platform throwing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // All five preview listeners hand their own view to showImage, which reads the bitmap
        // currently shown in that view.
        passimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(v);
            }
        });

        panimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(v);
            }
        });

        aadharimageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(v);
            }
        });

        aadharimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(v);
            }
        });

        profileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                showImage(v);
            }
        });


        // Starts a camera capture for the profile slot. The file name is a six-digit random number
        // followed by the millisecond clock; nextInt(900000) yields 0 to 899999, so adding 100000
        // keeps the prefix between 100000 and 999999. The camera app writes the full-size photo to
        // destination through EXTRA_OUTPUT.
        startcam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DIR obj = new DIR(context);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String fileName = "";
                    Random rand = new Random();
                    int n = rand.nextInt(900000) + 100000;
                    String randomPart = String.valueOf(n);
                    long time = Calendar.getInstance().getTimeInMillis();
                    String timePart = String.valueOf(time);
                    fileName = randomPart + timePart;
                    // The empty string only forces string concatenation, so whatever
                    // createDirectory returns must already end with a separator for the file to
                    // land inside that directory.
                    destination = new File(obj.createDirectory() + "" + fileName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    // Any exception while building or launching the intent, such as no activity
                    // handling the capture action, is turned into a toast here, and destination
                    // keeps the newly assigned file.
                    startActivityForResult(intent, CAM_ACCESSED_PROFINE, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Opens the system picker over external image media. The chosen content URI comes back in
        // the result intent and is resolved to a file path by getPath.
        fromfolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMG_FILE_PROFILE);

            }
        });


        // Same capture steps as the profile camera button, but the result is stored as the
        // front-side identity image.
        startcamaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DIR obj = new DIR(context);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String fileName = "";
                    Random rand = new Random();
                    int n = rand.nextInt(900000) + 100000;
                    String randomPart = String.valueOf(n);
                    long time = Calendar.getInstance().getTimeInMillis();
                    String timePart = String.valueOf(time);
                    fileName = randomPart + timePart;
                    destination = new File(obj.createDirectory() + "" + fileName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(intent, IMG_CAM_AADHAR_FONT, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Gallery pick for the front-side identity image.
        fromfolderaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMG_FILE_AADHAR_FONT);

            }
        });


        // Camera capture for the back-side identity image. It reuses the shared destination field,
        // so starting another capture before this one returns redirects which file is read.
        startcamaadharback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DIR obj = new DIR(context);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String fileName = "";
                    Random rand = new Random();
                    int n = rand.nextInt(900000) + 100000;
                    String randomPart = String.valueOf(n);
                    long time = Calendar.getInstance().getTimeInMillis();
                    String timePart = String.valueOf(time);
                    fileName = randomPart + timePart;
                    destination = new File(obj.createDirectory() + "" + fileName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(intent, IMG_CAM_AADHAR_BACK, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Gallery pick for the back-side identity image.
        fromfolderaadharback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMG_FILE_AADHAR_BACK);

            }
        });


        // Camera capture for the PAN image slot.
        panimagecama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DIR obj = new DIR(context);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String fileName = "";
                    Random rand = new Random();
                    int n = rand.nextInt(900000) + 100000;
                    String randomPart = String.valueOf(n);
                    long time = Calendar.getInstance().getTimeInMillis();
                    String timePart = String.valueOf(time);
                    fileName = randomPart + timePart;
                    destination = new File(obj.createDirectory() + "" + fileName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(intent, IMG_CAM_PAN, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Gallery pick for the PAN image slot.
        panimagefolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMG_FILE_PAN);

            }
        });

        // Camera capture for the passbook image slot.
        passimagecama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DIR obj = new DIR(context);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String fileName = "";
                    Random rand = new Random();
                    int n = rand.nextInt(900000) + 100000;
                    String randomPart = String.valueOf(n);
                    long time = Calendar.getInstance().getTimeInMillis();
                    String timePart = String.valueOf(time);
                    fileName = randomPart + timePart;
                    destination = new File(obj.createDirectory() + "" + fileName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
                    startActivityForResult(intent, IMG_CAM_PASS, null);
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to open camera", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Gallery pick for the passbook image slot.
        passimagefolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMG_FILE_PASS);

            }
        });


        // Reads and trims every field, then walks a nested chain of checks in form order: the
        // fourteen text fields first, then the five images. The first empty value found stops the
        // chain and shows only its own toast. For example, with every text field filled but no
        // profile image, the user sees the profile message even if other images are also missing.
        submitkycbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming means a field holding only spaces counts as empty, and the trimmed
                // values are what get sent.
                String Mbusiness_name = businessname.getText().toString().trim();
                String Mcontact_person = personname.getText().toString().trim();
                String Maddress_ = address.getText().toString().trim();
                String Mpin = enterpin.getText().toString().trim();
                String Mdistrict = enterdistrict.getText().toString().trim();
                String Mstate = enterstate.getText().toString().trim();
                String Memail = enteremail.getText().toString().trim();
                String Mphone = enterphonenumber.getText().toString().trim();
                String Panno = enterpanNumber.getText().toString().trim();
                String Aadhaarno = enterAadhaarno.getText().toString().trim();

                String Bankname = enterbankname.getText().toString().trim();
                String Branchname = enterBranchname.getText().toString().trim();
                String Accuntnumber = enteraccuntnumber.getText().toString().trim();
                String Ifsc = enterifsc.getText().toString().trim();



                // Comparing with the empty string ignoring case is the same as an emptiness test,
                // because the empty string has no letters.
                if (!Mbusiness_name.equalsIgnoreCase("")) {
                    if (!Mcontact_person.equalsIgnoreCase("")) {
                        if (!Maddress_.equalsIgnoreCase("")) {
                            if (!Mpin.equalsIgnoreCase("")) {
                                if (!Mdistrict.equalsIgnoreCase("")) {
                                    if (!Mstate.equalsIgnoreCase("")) {
                                        if (!Memail.equalsIgnoreCase("")) {
                                            if (!Mphone.equalsIgnoreCase("")) {
                                                if (!Panno.equalsIgnoreCase("")) {
                                                    if (!Aadhaarno.equalsIgnoreCase("")) {
                                                        if (!Bankname.equalsIgnoreCase("")) {
                                                            if (!Branchname.equalsIgnoreCase("")) {
                                                                if (!Accuntnumber.equalsIgnoreCase("")) {
                                                                    if (!Ifsc.equalsIgnoreCase("")) {

                                                                        if (!ProfileImagebase64String.equalsIgnoreCase("")) {
                                                                            if (!AadhaarFontImagebase64String.equalsIgnoreCase("")) {
                                                                                if (!AadhaarBackImagebase64String.equalsIgnoreCase("")) {
                                                                                    if (!PanImagebase64String.equalsIgnoreCase("")) {
                                                                                        if (!PassImagebase64String.equalsIgnoreCase("")) {

                                                                                            // Built only after all nineteen checks pass. The
                                                                                            // constructor also copies uid and the five image
                                                                                            // strings from the activity fields.
                                                                                            SaveKYC obj = new SaveKYC(Mbusiness_name, Mcontact_person, Maddress_, Mpin, Mdistrict, Mstate, Memail, Mphone, Panno, Aadhaarno, Bankname, Branchname, Accuntnumber, Ifsc);
                                                                                            obj.execute();

                                                                                        } else {
                                                                                            Toast.makeText(context, "Please provide passbook font image", Toast.LENGTH_SHORT).show();
                                                                                        }

                                                                                    } else {
                                                                                        Toast.makeText(context, "Please provide pan card image", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(context, "Please provide AADHAR back end image", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(context, "Please provide AADHAR front end image", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(context, "Please provide profile image", Toast.LENGTH_SHORT).show();
                                                                        }


                                                                    } else {
                                                                        Toast.makeText(context, "Please enter IFSC", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(context, "Please enter bank account number", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(context, "Please enter branch name", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(context, "Please enter bank name", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "Please enter AADHAR number", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Please enter pan number", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, "Please enter phone number", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "Please enter email id", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "Please enter state", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "Please enter district", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "Please enter pin code", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Please enter address", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please enter person name.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please enter business name", Toast.LENGTH_SHORT).show();
                }

            }
        });








    }


    /**
     * Shows a non-cancellable wait dialog, then on a worker thread compresses the bitmap shown in
     * the tapped preview to PNG and writes it under Path with a fixed file name. Because the name
     * never changes, each tap overwrites the previous file. UI work is posted back with
     * runOnUiThread, since dialogs and activity starts must run on the main thread. The
     * surrounding try covers only building the dialog and starting the thread; code inside run is
     * outside it.
     */
    private void showImage(final View v) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Please Wait While Re-Scaling the Image...");
            builder.setCancelable(false);
            final ProgressBar progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
            builder.setView(progressBar);
            final AlertDialog dialog = builder.create();
            dialog.setIcon(getResources().getDrawable(R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads the bitmap already scaled by onActivityResult, not the original photo.
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    Bitmap res = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    res.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    FetchImage obj = new FetchImage();
                    boolean insert = obj.setBitMap(byteArray, "overridable.png", Path);
                    // The wait dialog was made non-cancellable, so it is cancelled here whether
                    // or not the write succeeds.
                    if (insert) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                Intent intent = new Intent(context, NewDisPlayImage.class);
                                // The viewer gets the same prefix and file name that setBitMap was
                                // given, so both must stay in step.
                                intent.putExtra("imagepath", Path+"overridable.png");
                                startActivity(intent);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                Toast.makeText(context, "Unable to show the image", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            t1.start();
        } catch (Exception e) {

        }
    }


    /**
     * Once either side passes res, a height above res becomes res and width follows the aspect
     * ratio; otherwise width becomes res and height follows. The bitmap is rescaled even when no
     * cap applied, keeping the same size. With filter set to false the scaling does no smoothing.
     */
    private static Bitmap capped(Bitmap bitmap, int res) {
        // The ratio is height over width. For example, 3000 high by 4000 wide gives 0.75, and
        // dividing res by it in the height branch gives the width back.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        double ratio = (double) height / width;
        // Only the larger overflow decides the branch: height is checked first, so an image tall
        // enough to pass res is fitted by height even if its width also passes res.
        if (height > res || width > res) {
            if (height > res) {
                height = res;
                width = (int) (res / ratio);
            } else {
                width = res;
                height = Math.max(1, (int) (res * ratio));
            }
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Handles both image sources for all five slots. On RESULT_OK the bitmap is decoded, scaled by
     * capped, shown in the slot's preview and saved as a Base64 JPEG string; on any other result
     * nothing changes, so a cancelled pick keeps the earlier image. If decoding fails, a toast is
     * shown and the slot is left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

         // Gallery branch. The result intent carries a content URI, which getPath turns into a
         // file path for BitmapFactory.
         if (requestCode == IMG_FILE_PROFILE || requestCode == IMG_FILE_AADHAR_FONT ||
                requestCode == IMG_FILE_AADHAR_BACK || requestCode == IMG_FILE_PAN ||
                requestCode == IMG_FILE_PASS) {

            if (resultCode == RESULT_OK) {
                // When getPath finds no row it returns null, and the null check below turns an
                // unreadable pick into a toast.
                Bitmap bitmap = BitmapFactory.decodeFile(getPath(data.getData()));
                if (bitmap == null) {
                    Toast.makeText(context, "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gallery picks are capped at 1500. Example: 4000 wide by 3000 high gives 2000 by
                // 1500. A 1000 by 2000 portrait gives 750 by 1500. A 3000 by 500 picture gives 1500
                // by 250.
                bitmap = capped(bitmap, 1500);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] imagebyte;
                String finalImage = "";
                // JPEG at quality 100 is used here, and the encoded bytes of the capped bitmap are
                // what get uploaded. The preview shows that same capped bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                imagebyte = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output, and the string is sent in
                // that form.
                finalImage = Base64.encodeToString(imagebyte, Base64.DEFAULT);

                // Exactly one slot matches, because the outer condition admitted only these five
                // gallery codes.
                if (requestCode == IMG_FILE_PROFILE){
                    profileimage.setImageBitmap(bitmap);
                    ProfileImagebase64String = finalImage;
                }
                else if (requestCode == IMG_FILE_AADHAR_FONT){
                    aadharimage.setImageBitmap(bitmap);
                    AadhaarFontImagebase64String = finalImage;
                }
                else if (requestCode == IMG_FILE_AADHAR_BACK){
                    aadharimageback.setImageBitmap(bitmap);
                    AadhaarBackImagebase64String = finalImage;
                }
                else if (requestCode == IMG_FILE_PAN){
                    panimage.setImageBitmap(bitmap);
                    PanImagebase64String = finalImage;
                }
                else if (requestCode == IMG_FILE_PASS){
                    passimage.setImageBitmap(bitmap);
                    PassImagebase64String = finalImage;
                }

            }

        }else if (requestCode == CAM_ACCESSED_PROFINE || requestCode == IMG_CAM_AADHAR_FONT ||
                requestCode == IMG_CAM_AADHAR_BACK || requestCode == IMG_CAM_PAN ||
                requestCode == IMG_CAM_PASS) {

            // Camera branch. The camera app wrote the photo to the destination file, so the result
            // intent is not read.
            if (resultCode == RESULT_OK) {
                // If destination was never set, the code skips decoding and the same toast as a
                // failed decode is shown.
                Bitmap bitmap = destination == null ? null : BitmapFactory.decodeFile(destination.getAbsolutePath());
                if (bitmap == null) {
                    Toast.makeText(context, "Unable to read the captured image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Camera shots use a smaller cap of 500. Example: 4000 wide by 3000 high gives
                // height 500 and width 666, because the int cast drops the .67.
                bitmap = capped(bitmap, 500);
                // The encoding steps repeat the gallery branch, so both sources produce the same
                // kind of string for the server.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] imagebyte;
                String finalImage = "";
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                imagebyte = byteArrayOutputStream.toByteArray();
                finalImage = Base64.encodeToString(imagebyte, Base64.DEFAULT);

                // The camera code is mapped to the same preview and string field as its gallery
                // partner, so the newest image from either source replaces the other.
                if (requestCode == CAM_ACCESSED_PROFINE){
                    profileimage.setImageBitmap(bitmap);
                    ProfileImagebase64String = finalImage;
                }
                else if (requestCode == IMG_CAM_AADHAR_FONT){
                    aadharimage.setImageBitmap(bitmap);
                    AadhaarFontImagebase64String = finalImage;
                }
                else if (requestCode == IMG_CAM_AADHAR_BACK){
                    aadharimageback.setImageBitmap(bitmap);
                    AadhaarBackImagebase64String = finalImage;
                }
                else if (requestCode == IMG_CAM_PAN){
                    panimage.setImageBitmap(bitmap);
                    PanImagebase64String = finalImage;
                }
                else if (requestCode == IMG_CAM_PASS){
                    passimage.setImageBitmap(bitmap);
                    PassImagebase64String = finalImage;
                }

            }

        }
    }


    /**
     * Queries the DATA column of the given content URI and returns the first row's value. It
     * returns null when the cursor has no rows, and the cursor is closed in both cases.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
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
     * Runs the upload. The constructor fixes the request as twenty key/value rows, onPreExecute
     * shows a blocking wait dialog, doInBackground performs the network call off the main thread,
     * and onPostExecute closes the dialog and acts on the reply text.
     */
    class SaveKYC extends AsyncTask<String, String,String> {
        /**
         * Endpoint and function name are read when the task object is created, and both are passed
         * unchanged to Request in doInBackground.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "saveKyc";
        /**
         * Must equal the number of rows filled in the constructor, since both the array size and
         * the row count passed to Request come from it.
         */
        private int RowLen = 20;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        public SaveKYC(String Mbusiness_name, String Mperson_name, String Maddress, String Mpin, String Mdistrict, String Mstate,
                       String Memail, String Mphoneno, String Mpanno, String Maadharno, String Mbankname, String Mbranchname, String Maccountno, String Mifsccode) {

            // Each row is a key and its value. Rows 0 to 13 are the form fields in submit order,
            // rows 14 to 18 are the images and row 19 is the uid.
            MetaData = new String[RowLen][2];

            MetaData[0][0] = "business_name";
            MetaData[0][1] = Mbusiness_name;

            MetaData[1][0] = "person_name";
            MetaData[1][1] = Mperson_name;

            MetaData[2][0] = "address";
            MetaData[2][1] = Maddress;

            MetaData[3][0] = "pincode";
            MetaData[3][1] = Mpin;

            MetaData[4][0] = "district";
            MetaData[4][1] = Mdistrict;

            MetaData[5][0] = "state";
            MetaData[5][1] = Mstate;

            MetaData[6][0] = "email";
            MetaData[6][1] = Memail;

            MetaData[7][0] = "phonenumber";
            MetaData[7][1] = Mphoneno;

            MetaData[8][0] = "pannumber";
            MetaData[8][1] = Mpanno;

            MetaData[9][0] = "aadharnumber";
            MetaData[9][1] = Maadharno;

            MetaData[10][0] = "bankname";
            MetaData[10][1] = Mbankname;

            MetaData[11][0] = "branchname";
            MetaData[11][1] = Mbranchname;


            MetaData[12][0] = "accountnumber";
            MetaData[12][1] = Maccountno;


            MetaData[13][0] = "ifsccode";
            MetaData[13][1] = Mifsccode;

            // The image strings are read from the activity now, so an image changed after the task
            // is built is not part of this upload.
            MetaData[14][0] = "profileimage";
            MetaData[14][1] = ProfileImagebase64String;

            MetaData[15][0] = "aadharfoneimage";
            MetaData[15][1] = AadhaarFontImagebase64String;

            MetaData[16][0] = "aadharbackimage";
            MetaData[16][1] = AadhaarBackImagebase64String;

            MetaData[17][0] = "panimage";
            MetaData[17][1] = PanImagebase64String;

            MetaData[18][0] = "passbookimage";
            MetaData[18][1] = PassImagebase64String;

            // uid comes straight from the launching intent, so it is null when that extra was
            // absent.
            MetaData[19][0] = "uid";
            MetaData[19][1] = uid;



        }

        /**
         * Runs on the main thread before the background work. The dialog is non-cancellable so the
         * user cannot edit the form while the upload runs, and onPostExecute is what closes it.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(KycUpdate.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar (context);
                progressBar.setIndeterminateTintList (ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception e){

            }
        }

        /**
         * AsyncTask already calls this on the main thread, so the runOnUiThread wrapper runs its
         * body right away.
         */
        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();
                    // Only this exact reply text, ignoring case, counts as success. Any other
                    // reply string is shown to the user as a toast.
                    if (s.equalsIgnoreCase("Operation Successful")){
                        Toast.makeText(context, "Kyc Uploaded", Toast.LENGTH_SHORT).show();

                        Intent obj = new Intent(context, MainActivity.class);

                        startActivity(obj);
                        finish();
                        // finishAffinity closes every activity below this one in the task, so
                        // MainActivity is left as the only screen and back does not return to the
                        // form.
                        finishAffinity();

                    }else {
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    }


                }
            });
        }

        /**
         * Blocks on the network call and returns the raw response text, which onPostExecute
         * compares against the success message.
         */
        @Override
        protected String doInBackground(String... strings) {
            Request obj = new Request();
            String Response = obj.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Response;
        }
    }

}

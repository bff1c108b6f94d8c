/*
 * Runs the first step of KYC for the account given by the "uid" extra: it loads the stored record,
 * lets the user correct name, contact, PAN, Aadhaar, birth date and shop name, and forwards
 * everything to KYCAddress. At start, FetchDataFromKYC fetches the text fields, downloads the
 * document images into local files and fills the form. Text watchers recheck PAN and Aadhaar as
 * the user types, and the Email field's right-hand icon runs SendOtp and then ConfOtp. The three
 * verified flags are the state these paths share, and the Next button only moves on when all three
 * are set. Back either runs SKIP, which closes this screen once the server accepts, or closes the
 * whole task.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.valnero.avanitelecom.Verhoeff;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call runs in an inner AsyncTask that reads and writes this activity's fields
 * directly, so those tasks must be created and started on this instance while it is alive.
 */
public class KYC extends AppCompatActivity {
    /**
     * Text views used as buttons: backpress leaves the screen and nextpress checks the form and
     * opens the next step.
     */
    private TextView backpress, nextpress;
    /**
     * Input fields. FetchDataFromKYC fills them from the server, and the Next handler reads them
     * back into the string fields below.
     */
    private TextInputEditText FirstName, MiddleName, LastName, PhoneNumber, Email, Pan, AadhaarNumber, DOB,
            ShopName;
    private Context context;
    private Intent intent;
    private Vibrator vibrator;
    /**
     * Record values that go on to KYCAddress. The address, bank and image-name values are only set
     * by FetchDataFromKYC, so they stay "" if that fetch fails or is still running. The values
     * from the form are read again from the inputs each time Next is pressed.
     */
    private String uid = "", contact_person = "", middle_name = "", last_name = "", phone = "", email = "",
            pan = "", adhar = "", dob = "", shop_name = "", address = "", address_two = "",
            pin = "", district = "", state = "", city_village = "", post_office = "", bank_account_number = "",
            ifsc = "", bank_name = "", branch_name = "", pan_card_photo_copy_dataurl = "", profile_image_dataurl = "",
            adhar_card_image_dataurl = "", adhar_card_back_image_dataurl = "", passbook_image_dataurl = "", shop_image_dataurl = "",
            Path = "", PanImageName = "", ProfileImageName = "", AadhaarFontImageName = "",
            AadhaarBackImageName = "", PassbookImageName = "", ShopImageName = "";
    /**
     * Gates for the Next button. Text watchers set the PAN and Aadhaar flags, and ConfOtp or a
     * stored email from the fetch sets the email flag. SendOtp clears the email flag whenever a
     * new OTP request returns.
     */
    private boolean isemailverified = false, ispanverified = false, isaadhaarverified = false;
    /**
     * Controls whether leaving the screen is allowed. It defaults to true when the starting intent
     * has no such extra.
     */
    boolean iabackpermitted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k_y_c);

        backpress = findViewById(R.id.backpress);
        nextpress = findViewById(R.id.nextpress);

        FirstName = findViewById(R.id.FirstName);
        MiddleName = findViewById(R.id.MiddleName);
        LastName = findViewById(R.id.LastName);
        PhoneNumber = findViewById(R.id.PhoneNumber);
        Email = findViewById(R.id.Email);
        Pan = findViewById(R.id.Pan);
        AadhaarNumber = findViewById(R.id.AadhaarNumber);
        DOB = findViewById(R.id.DOB);
        ShopName = findViewById(R.id.ShopName);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        context = this;
        intent = getIntent();

        // The returned string is used as a bare prefix. Image paths are built later as Path plus a
        // file name by plain concatenation, so the value is used exactly as returned.
        Path = new DIR(context).createDirectory();

        // A missing extra leaves uid null, and that null is then passed as the "uid" value to
        // FetchDataFromKYC and SKIP.
        uid = intent.getStringExtra("uid");
        iabackpermitted = intent.getBooleanExtra("iabackpermitted", true);

        // Only a tap released over the right-hand compound drawable starts email verification.
        // Other touches return false so the field still behaves normally for typing.
        Email.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable (the order is left, top,
                // right, bottom). The hit test assumes a right drawable is set, because getBounds
                // is called on it directly.
                final int DRAWABLE_RIGHT = 2;
                // The tap counts as on the icon when its x lies within the icon's width from the
                // right edge. For example, with a 600px-wide field and a 48px icon, any release at
                // x >= 552 qualifies.
                if ((event.getAction() == MotionEvent.ACTION_UP) &&
                        (event.getX() >= (Email.getWidth() - Email.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))) {
                    // VibrationEffect exists from API 26. Older devices use the deprecated
                    // duration-only vibrate, and both give a 200 ms pulse.
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                    String EEmail = Objects.requireNonNull(Email.getText()).toString().trim();
                    if (!EEmail.equalsIgnoreCase("")) {
                        String[] Eresult = EEmail.split("@", -1);
                        if (Eresult.length == 2) {
                            // The email is captured here, so later Resend and Confirm steps use
                            // this value even if the field text changes afterwards.
                            new SendOtp(EEmail).execute();
                        } else {
                            MessageBox("You have entered an invalid email id.");
                        }
                    } else {
                        MessageBox("Enter email id");
                    }
                    // Consuming the event stops the field from also handling this tap as an
                    // ordinary touch.
                    return true;
                }
                return false;
            }
        });

        // Same right-icon hit test as Email, but it opens the date picker so the birth date always
        // arrives in yyyy-MM-dd form.
        DOB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if ((event.getAction() == MotionEvent.ACTION_UP) &&
                        (event.getX() >= (DOB.getWidth() - DOB.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))) {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                    showDatePicker(DOB, context);
                    return true;
                }
                return false;
            }
        });

        // Same branch as onBackPressed, with a vibration added. The permitted path waits for the
        // server before closing, while the other path closes at once.
        backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iabackpermitted) {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                    new SKIP().execute();
                } else {
                    Toast.makeText(context, "Without KYC you can't perform any operation", Toast.LENGTH_SHORT).show();
                    // finish closes this screen and finishAffinity then closes the other
                    // activities in the task below it, so the user cannot return to the app
                    // without finishing KYC.
                    finish();
                    finishAffinity();
                }
            }
        });

        // The PAN check depends on the last name, so re-validate it when the last name changes
        LastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isPanValid reads LastName itself, so this only needs the current PAN text. The
                // icon toggles between the accepted and rejected drawables on every keystroke.
                String Ppan = Objects.requireNonNull(Pan.getText()).toString().trim();
                boolean isValid = isPanValid(Ppan);
                if (isValid) {
                    ispanverified = true;
                    Pan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correctpanandaadhaar, 0);
                } else {
                    ispanverified = false;
                    Pan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rejectedpanandaadhaar, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Rechecks on each edit. Because the check uses the raw text, leading or trailing spaces
        // make the length differ from 10 and mark the PAN rejected.
        Pan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String Ppan = String.valueOf(s);
                boolean isValid = isPanValid(Ppan);
                if (isValid) {
                    ispanverified = true;
                    Pan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correctpanandaadhaar, 0);
                } else {
                    ispanverified = false;
                    Pan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rejectedpanandaadhaar, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Rechecks the Aadhaar number on every edit. The number is accepted only when
        // validateVerhoeff passes and it is not the one literal excluded below.
        AadhaarNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aadhaarNumber = String.valueOf(s);
                Verhoeff vc = new Verhoeff();
                // The literal 123412341234 is refused even when validateVerhoeff accepts it.
                if (vc.validateVerhoeff(aadhaarNumber) && !aadhaarNumber.equalsIgnoreCase("123412341234")) {
                    isaadhaarverified = true;
                    AadhaarNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correctpanandaadhaar, 0);
                } else {
                    // A failing number only clears the flag. The Next button then refuses with
                    // "Please correct aadhaar number".
                    isaadhaarverified = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Validation runs in a fixed order, and only the first failing check is reported. Middle
        // name is the only optional field.
        nextpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(200);
                }

                // Every field is trimmed, so input made only of spaces counts as empty. The
                // trimmed values overwrite whatever FetchDataFromKYC stored.
                contact_person = Objects.requireNonNull(FirstName.getText()).toString().trim();
                middle_name = Objects.requireNonNull(MiddleName.getText()).toString().trim();
                last_name = Objects.requireNonNull(LastName.getText()).toString().trim();
                phone = Objects.requireNonNull(PhoneNumber.getText()).toString().trim();
                email = Objects.requireNonNull(Email.getText()).toString().trim();
                pan = Objects.requireNonNull(Pan.getText()).toString().trim();
                adhar = Objects.requireNonNull(AadhaarNumber.getText()).toString().trim();
                dob = Objects.requireNonNull(DOB.getText()).toString().trim();
                shop_name = Objects.requireNonNull(ShopName.getText()).toString().trim();

                // Emptiness checks run first, then the PAN, Aadhaar and email flags, and the shop
                // name last. So a blank shop name is reported only after all verifications pass.
                if (!contact_person.equalsIgnoreCase("")) {
                    if (!last_name.equalsIgnoreCase("")) {
                        if (!phone.equalsIgnoreCase("")) {
                            if (!email.equalsIgnoreCase("")) {
                                if (!pan.equalsIgnoreCase("")) {
                                    if (!adhar.equalsIgnoreCase("")) {
                                        if (!dob.equalsIgnoreCase("")) {
                                            if (ispanverified) {
                                                if (isaadhaarverified) {
                                                    if (isemailverified) {
                                                        if (!shop_name.equalsIgnoreCase("")) {
                                                            // This local intent shadows the field that holds the
                                                            // starting intent. The uid is forwarded from the
                                                            // field read in onCreate.
                                                            Intent intent = new Intent(context, KYCAddress.class);
                                                            intent.putExtra("uid", uid);
                                                            intent.putExtra("contact_person", contact_person);
                                                            intent.putExtra("middle_name", middle_name);
                                                            intent.putExtra("last_name", last_name);
                                                            intent.putExtra("phone", phone);
                                                            intent.putExtra("email", email);
                                                            intent.putExtra("pan", pan);
                                                            intent.putExtra("adhar", adhar);
                                                            intent.putExtra("dob", dob);
                                                            intent.putExtra("shop_name", shop_name);
                                                            // These values come only from FetchDataFromKYC, so
                                                            // the next step receives the stored address and bank
                                                            // details, or "" for each if the fetch did not fill
                                                            // them.
                                                            intent.putExtra("address", address);
                                                            intent.putExtra("address_two", address_two);
                                                            intent.putExtra("pin", pin);
                                                            intent.putExtra("district", district);
                                                            intent.putExtra("state", state);
                                                            intent.putExtra("city_village", city_village);
                                                            intent.putExtra("post_office", post_office);
                                                            intent.putExtra("bank_account_number", bank_account_number);
                                                            intent.putExtra("ifsc", ifsc);
                                                            intent.putExtra("bank_name", bank_name);
                                                            intent.putExtra("branch_name", branch_name);
                                                            // Local file paths written by FetchDataFromKYC. They
                                                            // are all "" if the fetch never reached its write
                                                            // step.
                                                            intent.putExtra("PanImageName", PanImageName);
                                                            intent.putExtra("ProfileImageName", ProfileImageName);
                                                            intent.putExtra("AadhaarFontImageName", AadhaarFontImageName);
                                                            intent.putExtra("AadhaarBackImageName", AadhaarBackImageName);
                                                            intent.putExtra("PassbookImageName", PassbookImageName);
                                                            intent.putExtra("ShopImageName", ShopImageName);
                                                            // This activity stays on the back stack, so
                                                            // returning from the next step shows the form again.
                                                            startActivity(intent);
                                                        } else {
                                                            MessageBox("Please enter shop name");
                                                        }
                                                    } else {
                                                        MessageBox("Please verify email");
                                                    }
                                                } else {
                                                    MessageBox("Please correct aadhaar number");
                                                }
                                            } else {
                                                MessageBox("Please correct pan number");
                                            }
                                        } else {
                                            MessageBox("Please enter dob");
                                        }
                                    } else {
                                        MessageBox("Please enter aadhaar number");
                                    }
                                } else {
                                    MessageBox("Please enter pan number");
                                }
                            } else {
                                MessageBox("Please enter email");
                            }
                        } else {
                            MessageBox("Please enter phone number");
                        }
                    } else {
                        MessageBox("Please enter last name");
                    }
                } else {
                    MessageBox("Please enter your name");
                }
            }
        });
        // Started last so that all text watchers are already attached. The setText calls in its
        // onPostExecute then fire the PAN and Aadhaar watchers as well.
        new FetchDataFromKYC().execute();
    }

    /**
     * Opens a date dialog that starts on today's date and writes the picked date into the given
     * view as zero-padded year-month-day.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        final Calendar c = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker reports months from 0, so the value is adjusted before
                        // formatting.
                        date.set(year, monthOfYear, dayOfMonth);
                        monthOfYear += 1;
                        String MMonthOfYear, DDayOfMonth;
                        // Single-digit values get a leading zero. For example, year 2000, month
                        // index 0 and day 5 become "2000-01-05", and month index 11 with day 25
                        // becomes "12" and "25".
                        if (monthOfYear < 10) {
                            MMonthOfYear = "0" + monthOfYear;
                        } else {
                            MMonthOfYear = String.valueOf(monthOfYear);
                        }
                        if (dayOfMonth < 10) {
                            DDayOfMonth = "0" + dayOfMonth;
                        } else {
                            DDayOfMonth = String.valueOf(dayOfMonth);
                        }
                        selecteddate.setText(year + "-" + MMonthOfYear + "-" + DDayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    // Expects 5 letters (4th 'P', 5th the last name's initial), 4 digits and a final letter
    public boolean isPanValid(String panno) {
        // Only the copy is upper-cased, so lowercase input such as "abcps1234k" passes the same
        // checks.
        char[] chararray = panno.toUpperCase().toCharArray();
        boolean panFlag;
        // This also overwrites the last_name field with an upper-cased value, which is why the
        // Next handler reads the last name again before sending it.
        last_name = Objects.requireNonNull(LastName.getText()).toString().trim().toUpperCase();
        // Any length other than 10 fails straight away, including an empty string and text with
        // untrimmed spaces.
        if (panno.length() == 10) {
            panFlag = true;
            for (int i = 0; i < panno.length(); i++) {
                if (i <= 4) {
                    if (i == 3 && chararray[i] != 'P') {
                        panFlag = false;
                    }
                    // An empty last name makes every PAN invalid. This is why the LastName watcher
                    // rechecks the PAN.
                    if (i == 4) {
                        if (last_name.equalsIgnoreCase("")) {
                            panFlag = false;
                        } else {
                            if (last_name.toUpperCase().charAt(0) != chararray[i]) {
                                panFlag = false;
                            }
                        }
                    }
                    // 65 to 90 is the ASCII range 'A' to 'Z', so digits or symbols in the first
                    // five places fail.
                    if (chararray[i] < 65 || chararray[i] > 90) {
                        panFlag = false;
                    }
                } else if (i <= 8) {
                    if (chararray[i] < '0' || chararray[i] > '9') {
                        panFlag = false;
                    }
                } else {
                    // Index 9, the final character, must be an upper-case letter after conversion.
                    if (chararray[i] < 65 || chararray[i] > 90) {
                        panFlag = false;
                    }
                }
            }
        } else {
            panFlag = false;
        }
        return panFlag;
    }

    /**
     * Shows a modal alert that can only be closed with OK. Every error and status message in this
     * screen goes through it.
     */
    private void MessageBox(String MSG) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(MSG);
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog mAlert = alert.create();
            mAlert.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            mAlert.setTitle(getResources().getString(R.string.app_name));
            mAlert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The system back key follows the same rule as the on-screen back text but skips the
     * vibration.
     */
    @Override
    public void onBackPressed() {
        if (iabackpermitted) {
            new SKIP().execute();
        } else {
            Toast.makeText(context, "Without KYC you can't perform any operation", Toast.LENGTH_SHORT).show();
            finish();
            finishAffinity();
        }
    }

    /**
     * Asks the server to send an email OTP. On an "OK" reply it opens the OTP entry dialog, which
     * leads to ConfOtp or to another SendOtp.
     */
    class SendOtp extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendEmailVerification);
        /**
         * One key/value row ("email" and the address). RowLen must match the number of rows filled
         * in.
         */
        private String[][] MetaData = new String[1][2];
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String Eemail;

        public SendOtp(String EEmail) {
            MetaData[0][0] = "email";
            MetaData[0][1] = EEmail;
            Eemail = EEmail;
        }

        @Override
        protected void onPreExecute() {
            try {
                String title = "Please Wait...";
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage(title);
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so this Runnable runs at once and does
            // not need a separate hop.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Every OTP request resets verification, so the email only counts as verified
                    // after the new code is confirmed.
                    isemailverified = false;
                    // The reply is compared without regard to case. Any other reply is shown to
                    // the user as the error text.
                    if (result.equalsIgnoreCase("OK")) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                        alertbox.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.otplayoutabcd, null);
                        final EditText otpInput = dialogView.findViewById(R.id.responce);
                        final TextView okButton = dialogView.findViewById(R.id.okbutton);
                        TextView cancelButton = dialogView.findViewById(R.id.cancelbutton);
                        final TextView resendButton = dialogView.findViewById(R.id.resendbutton);
                        alertbox.setView(dialogView);
                        final AlertDialog otpDialog = alertbox.create();
                        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(Objects.requireNonNull(otpDialog.getWindow()).getAttributes());
                        // The dialog is stretched to full screen with a transparent window
                        // background, so the inflated layout supplies all the visible framing.
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        Objects.requireNonNull(otpDialog.getWindow()).setAttributes(lp);
                        otpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        otpDialog.show();

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A blank OTP keeps the dialog open and shows a toast. A non-blank
                                // one closes the dialog before the confirmation request starts.
                                String otp = otpInput.getText().toString().trim();
                                if (!otp.equalsIgnoreCase("")) {
                                    otpDialog.cancel();
                                    new ConfOtp(Eemail, otp).execute();
                                } else {
                                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        resendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                otpDialog.cancel();
                                // Resend uses the captured address and starts a new task, because
                                // an AsyncTask instance can only be executed once.
                                new SendOtp(Eemail).execute();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                otpDialog.cancel();
                            }
                        });
                    } else {
                        MessageBox(result);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends the email and OTP for confirmation. A "success" reply marks the email verified and
     * locks the Email field.
     */
    class ConfOtp extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.VerifyEmailVerification);
        /**
         * Two key/value rows, email then otp, matching RowLen 2.
         */
        private String[][] MetaData = new String[2][2];
        private int RowLen = 2;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public ConfOtp(String email, String OTP) {
            MetaData[0][0] = "email";
            MetaData[0][1] = email;
            MetaData[1][0] = "otp";
            MetaData[1][1] = OTP;
        }

        @Override
        protected void onPreExecute() {
            try {
                String title = "Please Wait...";
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage(title);
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only a case-insensitive "success" counts. Any other reply, including an
                    // error message, is shown and leaves isemailverified false.
                    if (result.equalsIgnoreCase("success")) {
                        MessageBox("Verification Successful");
                        // Removing focus and click handling stops editing. The touch listener on
                        // the right icon is still attached, though.
                        Email.setFocusable(false);
                        Email.setFocusableInTouchMode(false);
                        Email.setClickable(false);
                        isemailverified = true;
                    } else {
                        MessageBox(result);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Two passes over one server reply: doInBackground reads the image file names and downloads
     * their bytes, then onPostExecute parses the same JSON again for the text fields, writes the
     * images to files and fills the form.
     */
    class FetchDataFromKYC extends AsyncTask<String, String, String> {
        /**
         * Downloaded image contents. A null value means there is no image to write, either because
         * the download gave nothing or because parsing stopped first.
         */
        private byte[] pan_card_photo_copy_dataurl_bytes = null, profile_image_dataurl_bytes = null, adhar_card_image_dataurl_bytes = null,
                adhar_card_back_image_dataurl_bytes = null, passbook_image_dataurl_bytes = null, shop_image_dataurl_bytes = null;
        /**
         * Server-side image file names, set on the background thread and read in onPostExecute.
         * The passbook name decides the local file extension.
         */
        private String profile_image = "", pan_card_photo_copy = "",
                adhar_card_image = "", adhar_card_back_image = "", passbook_image = "", shop_image = "";
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.fetchdatafromkycFormob);
        private String[][] MetaData = new String[1][2];
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * The uid is captured when the task is built, so it must already be read from the intent,
         * as onCreate does before starting this task.
         */
        public FetchDataFromKYC() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                String title = "Please Wait...";
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage(title);
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply leaves the form blank and every flag false.
                    if (!result.equalsIgnoreCase("")) {
                        try {
                            // getString throws when a key is missing, and the surrounding catch
                            // then skips all later steps, so a partial reply fills nothing.
                            JSONObject JO = new JSONObject(result);

                            contact_person = JO.getString("contact_person");
                            middle_name = JO.getString("middle_name");
                            last_name = JO.getString("last_name");
                            phone = JO.getString("phone");
                            email = JO.getString("email");
                            pan = JO.getString("pan");
                            adhar = JO.getString("adhar");
                            dob = JO.getString("dob");
                            shop_name = JO.getString("shop_name");
                            address = JO.getString("address");
                            address_two = JO.getString("address_two");
                            pin = JO.getString("pin");
                            district = JO.getString("district");
                            state = JO.getString("state");
                            city_village = JO.getString("city_village");
                            post_office = JO.getString("post_office");
                            bank_account_number = JO.getString("bank_account_number");
                            ifsc = JO.getString("ifsc");
                            bank_name = JO.getString("bank_name");
                            branch_name = JO.getString("branch_name");


                            // Fixed local names under Path. Each record overwrites the same files
                            // rather than adding new ones.
                            String PIimageName = Path + "pancardimage.png", PIprofileimage = Path + "profileimage.png",
                                    PIaadhaarfontimage = Path + "aadhaarfontimage.png", PIaadhaarbackimage = Path + "aadhaarbackimage.png",
                                    PIpassbookimage = Path + "passbookimage.png", PIshopimage = Path + "shopimage.png";

                            // The extension is the text after the last dot. For example,
                            // "book.PDF" gives "PDF", which matches without regard to case and
                            // switches the target to passbook.pdf. An empty name splits to [""]
                            // and keeps the .png name.
                            String[] Ppassbook_image = passbook_image.split("\\.");
                            int PPassbook_image_length = Ppassbook_image.length;
                            String EPassbook_image = Ppassbook_image[PPassbook_image_length - 1];
                            if (EPassbook_image.equalsIgnoreCase("pdf")) {
                                PIpassbookimage = Path + "passbook.pdf";
                            }

                            File IImageName = new File(PIimageName), IprofileImage = new File(PIprofileimage),
                                    Iaadhaarfontimage = new File(PIaadhaarfontimage), Iaadhaarbackimage = new File(PIaadhaarbackimage),
                                    IpassbookImage = new File(PIpassbookimage), Ishopimage = new File(PIshopimage);
                            // Old files are removed first, so an image missing from this reply
                            // does not leave a file from an earlier record behind.
                            if (IImageName.exists()) {
                                IImageName.delete();
                            }
                            if (IprofileImage.exists()) {
                                IprofileImage.delete();
                            }
                            if (Iaadhaarfontimage.exists()) {
                                Iaadhaarfontimage.delete();
                            }
                            if (Iaadhaarbackimage.exists()) {
                                Iaadhaarbackimage.delete();
                            }
                            if (IpassbookImage.exists()) {
                                IpassbookImage.delete();
                            }
                            if (Ishopimage.exists()) {
                                Ishopimage.delete();
                            }
                            // All six paths are published only if every write succeeds. If any
                            // write throws, the message is shown and the image-name fields keep
                            // their previous values.
                            try {
                                //Write Image to Directory
                                if (pan_card_photo_copy_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(IImageName);
                                    fos.write(pan_card_photo_copy_dataurl_bytes, 0, pan_card_photo_copy_dataurl_bytes.length);
                                    fos.close();
                                }
                                if (profile_image_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(IprofileImage);
                                    fos.write(profile_image_dataurl_bytes, 0, profile_image_dataurl_bytes.length);
                                    fos.close();
                                }
                                if (adhar_card_image_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(Iaadhaarfontimage);
                                    fos.write(adhar_card_image_dataurl_bytes, 0, adhar_card_image_dataurl_bytes.length);
                                    fos.close();
                                }
                                if (adhar_card_back_image_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(Iaadhaarbackimage);
                                    fos.write(adhar_card_back_image_dataurl_bytes, 0, adhar_card_back_image_dataurl_bytes.length);
                                    fos.close();
                                }
                                if (passbook_image_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(IpassbookImage);
                                    fos.write(passbook_image_dataurl_bytes, 0, passbook_image_dataurl_bytes.length);
                                    fos.close();
                                }
                                if (shop_image_dataurl_bytes != null) {
                                    FileOutputStream fos = new FileOutputStream(Ishopimage);
                                    fos.write(shop_image_dataurl_bytes, 0, shop_image_dataurl_bytes.length);
                                    fos.close();
                                }
                                PanImageName = PIimageName;
                                ProfileImageName = PIprofileimage;
                                AadhaarFontImageName = PIaadhaarfontimage;
                                AadhaarBackImageName = PIaadhaarbackimage;
                                PassbookImageName = PIpassbookimage;
                                ShopImageName = PIshopimage;
                            } catch (Exception EE) {
                                MessageBox(EE.getMessage());
                            }

                            // An empty value or the literal "N/A" from the server is shown as a
                            // blank field, and this rule applies to every field below.
                            if (!contact_person.equalsIgnoreCase("") && !contact_person.equalsIgnoreCase("N/A")) {
                                FirstName.setText(contact_person);
                            } else {
                                FirstName.setText("");
                            }

                            if (!middle_name.equalsIgnoreCase("") && !middle_name.equalsIgnoreCase("N/A")) {
                                MiddleName.setText(middle_name);
                            } else {
                                // When no middle name is stored, it is taken from a three-word
                                // contact name. For example, "Ravi Kumar Singh" gives "Kumar".
                                if (!contact_person.equalsIgnoreCase("")) {
                                    // Splitting on single spaces with limit -1 keeps empty parts,
                                    // so a name with a double space yields more parts and falls
                                    // through to a blank.
                                    String[] names = contact_person.split(" ", -1);
                                    if (names.length == 3) {
                                        MiddleName.setText(names[1]);
                                    } else {
                                        MiddleName.setText("");
                                    }
                                } else {
                                    MiddleName.setText("");
                                }
                            }

                            if (!last_name.equalsIgnoreCase("") && !last_name.equalsIgnoreCase("N/A")) {
                                LastName.setText(last_name);
                            } else {
                                // When no last name is stored, the contact name is split instead.
                                // Three words set first and last from parts 0 and 2, two words
                                // from parts 0 and 1, and any other count leaves the last name
                                // blank while the first name keeps the full text.
                                if (!contact_person.equalsIgnoreCase("")) {
                                    String[] names = contact_person.split(" ", -1);
                                    if (names.length == 3) {
                                        LastName.setText(names[2]);
                                        FirstName.setText(names[0]);
                                    } else {
                                        if (names.length == 2) {
                                            LastName.setText(names[1]);
                                            FirstName.setText(names[0]);
                                        } else {
                                            LastName.setText("");
                                        }
                                    }
                                } else {
                                    LastName.setText("");
                                }
                            }

                            if (!phone.equalsIgnoreCase("") && !phone.equalsIgnoreCase("N/A")) {
                                PhoneNumber.setText(phone);
                            } else {
                                PhoneNumber.setText("");
                            }

                            if (!email.equalsIgnoreCase("") && !email.equalsIgnoreCase("N/A")) {
                                Email.setText(email);
                                // Any non-empty stored email other than "N/A" counts as verified
                                // without a new OTP, and the field stops taking focus so it
                                // cannot be edited.
                                Email.setFocusable(false);
                                Email.setFocusableInTouchMode(false);
                                Email.setClickable(false);
                                isemailverified = true;
                            } else {
                                Email.setText("");
                            }

                            // Setting the text fires the PAN watcher. LastName is set above first,
                            // so that check already sees the stored last name.
                            if (!pan.equalsIgnoreCase("") && !pan.equalsIgnoreCase("N/A")) {
                                Pan.setText(pan);
                            } else {
                                Pan.setText("");
                            }

                            if (!adhar.equalsIgnoreCase("") && !adhar.equalsIgnoreCase("N/A")) {
                                AadhaarNumber.setText(adhar);
                            } else {
                                AadhaarNumber.setText("");
                            }

                            if (!dob.equalsIgnoreCase("") && !dob.equalsIgnoreCase("N/A")) {
                                DOB.setText(dob);
                            } else {
                                DOB.setText("");
                            }

                            if (!shop_name.equalsIgnoreCase("") && !shop_name.equalsIgnoreCase("N/A")) {
                                ShopName.setText(shop_name);
                            } else {
                                ShopName.setText("");
                            }

                            // The stored value is checked directly as well. A failing check here
                            // does not change the icon the watcher has just set.
                            boolean isValid = isPanValid(pan);
                            if (isValid) {
                                ispanverified = true;
                                Pan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correctpanandaadhaar, 0);
                            } else {
                                ispanverified = false;
                            }
                            // The same Aadhaar rule as the watcher is repeated so the flag matches
                            // the pre-filled value.
                            Verhoeff vc = new Verhoeff();
                            if (vc.validateVerhoeff(adhar) && !adhar.equalsIgnoreCase("123412341234")) {
                                isaadhaarverified = true;
                                AadhaarNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.correctpanandaadhaar, 0);
                            } else {
                                isaadhaarverified = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        /**
         * Runs off the UI thread. It makes the record request and downloads the images, then
         * returns the raw reply for onPostExecute to parse again.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            try {
                // A reply that is not JSON, or lacks an image key, ends this block at once. The
                // remaining byte arrays stay null and the reply is still returned.
                JSONObject JO = new JSONObject(result);

                profile_image = JO.getString("profile_image");
                pan_card_photo_copy = JO.getString("pan_card_photo_copy");
                adhar_card_image = JO.getString("adhar_card_image");
                adhar_card_back_image = JO.getString("adhar_card_back_image");
                passbook_image = JO.getString("passbook_image");
                shop_image = JO.getString("shop_image");

                // Each image is fetched one after another with the same base from getUrlkycimages,
                // so the total wait grows with the number of images.
                FetchImage fetchImage = new FetchImage();
                pan_card_photo_copy_dataurl_bytes = fetchImage.getImageByteArray(pan_card_photo_copy, VoltStorage.getUrlkycimages());
                profile_image_dataurl_bytes = fetchImage.getImageByteArray(profile_image, VoltStorage.getUrlkycimages());
                adhar_card_image_dataurl_bytes = fetchImage.getImageByteArray(adhar_card_image, VoltStorage.getUrlkycimages());
                adhar_card_back_image_dataurl_bytes = fetchImage.getImageByteArray(adhar_card_back_image, VoltStorage.getUrlkycimages());
                passbook_image_dataurl_bytes = fetchImage.getImageByteArray(passbook_image, VoltStorage.getUrlkycimages());
                shop_image_dataurl_bytes = fetchImage.getImageByteArray(shop_image, VoltStorage.getUrlkycimages());
            } catch (JSONException ignored) {
            }
            // The unparsed reply is returned, so the text fields are read again on the UI thread.
            return result;
        }
    }

    /**
     * Reports a skipped KYC for this uid. On an accepted reply the activity closes, and on any
     * other reply the user stays on the form.
     */
    class SKIP extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.skiprekyc);
        private String[][] MetaData = new String[1][2];
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * The uid is taken from the field when the task is created.
         */
        public SKIP() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                String title = "Please Wait...";
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage(title);
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        JSONObject JO = new JSONObject(result);
                        // Only "sts" equal to "OK", ignoring case, closes the screen.
                        if (JO.getString("sts").equalsIgnoreCase("OK")) {
                            String remains_amount = JO.getString("remains_amount");
                            finish();
                        } else {
                            // A reply that is not JSON, or lacks "sts", is dropped silently by the
                            // catch below, and the screen stays open with no message.
                            Toast.makeText(context, "Skip operation is failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

/*
 * Handles sign-in. The user types a mobile number and password, or a default option stored in the
 * local SQLite table ("pattern" or "biometric") refills those fields from another screen's result.
 * The login button then posts them to the web server off the main thread. Each server call is an
 * inner AsyncTask: its constructor builds a name/value MetaData array, onPreExecute shows a
 * blocking progress dialog, doInBackground posts, and onPostExecute branches on the reply. A
 * device-mismatch reply chains an OTP send and an OTP check, which refills the fields and presses
 * login again. The forgot link sends a recovery OTP and opens the reset screen.
 */
package com.rallerel.pay.softpay;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class LogIn extends AppCompatActivity {
    private EditText loginphone, loginpass;
    private Button loginbutton;
    private TextView register, forgot;
    private SqLite sqLite;
    /**
     * Request code used both times PatternLock is started for a result, and matched again in
     * onActivityResult.
     */
    private static int PatternLoin = 1660;
    private Context context;

    //biometric stuff
    private FingerprintManager fingerprintManager;
    /**
     * Set, together with fingerprintManager, only on the API 23–29 biometric path in onCreate.
     */
    private KeyguardManager keyguardManager;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private FingerprintManager.AuthenticationCallback authenticationCallback;


    public BiometricPrompt.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        // UI
        loginphone = findViewById(R.id.loginphone);
        loginpass = findViewById(R.id.loginpass);
        loginbutton = findViewById(R.id.loginbutton);
        forgot = findViewById(R.id.forgot);
        register = findViewById(R.id.register);
        context = LogIn.this;

        // Shared files go out as file:// Uris (as KycUpdate sets it), and a fresh install is asked for what the
        // location and camera screens check before they go on
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String[] needed = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
        // The whole array is requested as soon as any one permission is missing, and the break
        // stops the loop so the request is made at most once per onCreate.
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, needed, 1);
                break;
            }
        }

        //biometric things
        executor = ContextCompat.getMainExecutor(this);

        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so input made only of spaces counts as empty. The phone
                // is checked first, so with both fields blank only the mobile-number toast shows.
                String PHONE = loginphone.getText().toString().trim();
                String PASS = loginpass.getText().toString().trim();
                if (!PHONE.equalsIgnoreCase("")) {
                    if (!PASS.equalsIgnoreCase("")) {
                        // A new task is built on every click because an AsyncTask instance can be
                        // executed only once.
                        LoginClass loginClass = new LoginClass(PHONE, PASS);
                        loginClass.execute();
                    } else {
                        Toast.makeText(LogIn.this.context, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LogIn.this.context, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PHONE = loginphone.getText().toString().trim();
                // Recovery needs only the phone number; the password field is ignored here.
                if (!PHONE.equalsIgnoreCase("")){
                    SendOtpRecoverPassword sendOtpRecoverPassword = new SendOtpRecoverPassword(PHONE);
                    sendOtpRecoverPassword.execute();
                }else {
                    Toast.makeText(context, "Please enter phone number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register;
                String url = "https://forms.example/registration";
                // ACTION_VIEW hands the form address to whatever app handles web links, so
                // registration happens outside this app.
                register = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(register);
            }
        });

        loginphone.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so one Enter press moves focus once. Returning true
                // consumes the key, so no newline goes into the field; other keys return false and
                // type normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            loginpass.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });


        loginpass.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter in the password field goes through performClick, so it runs
                            // the same empty checks and LoginClass path as a tap.
                            loginbutton.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        sqLite = new SqLite(context, "ecyberpoint");
        ArrayList<ArrayList<String>> dat;
        // Stays 0 if the count throws (for example when the table cannot be read), and that skips
        // the automatic pattern/biometric step entirely.
        int rowFY = 0;
        try {
            rowFY = sqLite.getRowCount("defaultloginoption");
        } catch (Exception a) {

        }

        if (rowFY > 0) {
            try {
                // Rows come back as lists of column values; the first column of the first row
                // holds the chosen option.
                dat = (ArrayList) sqLite.getSpecificElement("optionlogin", "defaultloginoption");
                if (dat.size() > 0) {
                    String loginFrom = dat.get(0).get(0);

                    // Matching is case-insensitive. Any value other than "pattern" or "biometric"
                    // leaves the plain manual form.
                    if (loginFrom.equalsIgnoreCase("pattern")) {
                        Intent intent = new Intent(context, PatternLock.class);
                        // The pattern screen is expected to return phone and pass extras with
                        // RESULT_OK, which onActivityResult turns into a login click.
                        startActivityForResult(intent, PatternLoin);
                    } else if (loginFrom.equalsIgnoreCase("biometric")) {


                        // Only API 23 through 29 (M to Q) use the fingerprint dialog. On other
                        // versions the biometric option shows nothing and the user logs in by
                        // hand.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                            // Checked in order: sensor present, at least one finger enrolled,
                            // secure lock screen. The dialog appears only when all three pass.
                            if (!fingerprintManager.isHardwareDetected()) {
                                Toast.makeText(context, "Fingerprint sensor is not detected in this device", Toast.LENGTH_SHORT).show();
                            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                                // With no enrolled fingerprint the user is sent to system security
                                // settings instead of being prompted.
                                Intent intent2 = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                startActivity(intent2);
                            } else if (!keyguardManager.isKeyguardSecure()) {
                                Toast.makeText(context, "First ensure your device security with" +
                                        " keyguard / Lock Code", Toast.LENGTH_SHORT).show();
                            } else {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                // Not cancelable, so the dialog closes only through its cancel
                                // view or through code that holds it.
                                alertDialogBuilder.setCancelable(false);
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogLayout = inflater.inflate(R.layout.fingureprintlayout, null);
                                TextView text = dialogLayout.findViewById(R.id.responce);
                                ImageView passicon = dialogLayout.findViewById(R.id.imageicon);
                                TextView cancel = dialogLayout.findViewById(R.id.cancelbutton);

                                alertDialogBuilder.setView(dialogLayout);
                                AlertDialog dialog = alertDialogBuilder.create();
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.show();

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling the fingerprint dialog falls back to the
                                        // pattern screen, which feeds back through
                                        // onActivityResult like the pattern option.
                                        Intent intent = new Intent(context, PatternLock.class);
                                        startActivityForResult(intent, PatternLoin);
                                        dialog.cancel();
                                    }
                                });


                                // The handler gets the dialog's icon, message view and the dialog
                                // itself, plus the "login" tag. This class reads no fingerprint
                                // result directly.
                                FingerprintHandlar handler =
                                        new FingerprintHandlar(context, passicon, text, dialog, "login");

                                handler.startAuth(fingerprintManager, null);

                            }
                        }

                    }

                }
            } catch (Exception c) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's request code with RESULT_OK and a non-null Intent. A
        // cancelled pattern screen leaves the fields as they were.
        if (requestCode == PatternLoin && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            String pass = data.getStringExtra("pass");
            loginphone.setText(phone);
            loginpass.setText(pass);
            // The returned credentials go through the normal button path, so they get the same
            // empty checks and server routing as typed ones.
            loginbutton.performClick();
        }
    }

    /**
     * Posts phone, password and device id, then routes the user by the fields of a "~"-separated
     * reply.
     */
    class LoginClass extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;

        private String URL;
        private String FunctionName;
        private int RowLen;
        private String[][] MetaData;
        private String PHONE;
        private String PASS;

        public LoginClass(String phone, String pass) {
            // The device's ANDROID_ID is sent as m_androidId. The server's
            // "success_mdeviceNotMatched" reply, handled in onPostExecute, starts the OTP
            // confirmation chain.
            String androidId = Settings.Secure.getString(LogIn.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            URL = VoltStorage.getUrlHybrid();
            FunctionName = LogIn.this.getResources().getString(R.string.LoginPhone);
            // RowLen must equal the number of MetaData rows filled below, since it is passed along
            // with the array to the request.
            RowLen = 3;
            MetaData = new String[RowLen][2];

            MetaData[0][0] = "phone";
            MetaData[0][1] = phone;

            MetaData[1][0] = "pass";
            MetaData[1][1] = pass;

            MetaData[2][0] = "m_androidId";
            MetaData[2][1] = androidId;


            // Kept apart from MetaData because the device-mismatch retry and the reset screen
            // reuse the typed values.
            PHONE = phone;
            PASS = pass;

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The non-cancelable dialog stays up
            // until onPostExecute cancels it, so the user cannot start a second login meanwhile.
            // Exceptions while building it are swallowed.
            try {
                alert1 = new AlertDialog.Builder(LogIn.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(LogIn.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(LogIn.this.getResources().getColor(R.color.FBlue)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(LogIn.this.context, R.drawable.logo));
                dialog1.setTitle(LogIn.this.getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception c) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this body
            // immediately rather than queueing it.
            LogIn.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    String uid, business_name, contact_person, email, phone, address, usertype, adhar, enrollmentstatus, pin, district, state, pan, kycstatus, profileimage, comission, dmt_comission, isresetpending, iskycrequired,iskycdone,count;
                    if (!result.equalsIgnoreCase("")) {
                        // The limit of -1 keeps trailing empty fields, so positions stay fixed.
                        // For example, "a~b~" splits to ["a","b",""], while the default split
                        // gives only ["a","b"]. A success reply is read up to index 21, so it
                        // needs at least 22 fields.
                        String[] res1 = result.split("~", -1);
                        if (res1[0].equalsIgnoreCase("success")) {

                            // user data fields, "~"-separated in the response
                            uid = res1[1];
                            business_name = res1[2];
                            contact_person = res1[3];
                            email = res1[4];
                            phone = res1[5];
                            address = res1[6];
                            usertype = res1[7];
                            adhar = res1[8];
                            enrollmentstatus = res1[9];
                            pin = res1[10];
                            district = res1[11];
                            state = res1[12];
                            pan = res1[13];
                            kycstatus = res1[14];
                            profileimage = res1[15];
                            comission = res1[16];
                            dmt_comission = res1[17];
                            isresetpending = res1[18];
                            iskycrequired=res1[19];
                            iskycdone=res1[20];
                            count=res1[21];

                            // Any reset flag other than "no" skips all profile routing and goes to
                            // ResetPassword.
                            if (isresetpending.equalsIgnoreCase("no")) {
                                Intent in;
                                // For users who are not enrolled, kycstatus "no" opens the KYC
                                // form filled with the profile and with back navigation flagged
                                // off. Any other kycstatus opens HaultForKYCActivation with no
                                // extras.
                                if (enrollmentstatus.equalsIgnoreCase("not enrolled")) {
                                    if (kycstatus.equalsIgnoreCase("no")) {
                                        in = new Intent(LogIn.this.context, KYC.class);
                                        in.putExtra("uid", uid);
                                        in.putExtra("business_name", business_name);
                                        in.putExtra("contact_person", contact_person);
                                        in.putExtra("email", email);
                                        in.putExtra("phone", phone);
                                        in.putExtra("address", address);
                                        in.putExtra("usertype", usertype);
                                        in.putExtra("adhar", adhar);
                                        in.putExtra("pin", pin);
                                        in.putExtra("district", district);
                                        in.putExtra("state", state);
                                        in.putExtra("pan", pan);
                                        in.putExtra("profileimage", profileimage);
                                        in.putExtra("comission", comission);
                                        in.putExtra("dmt_comission", dmt_comission);
                                        in.putExtra("iabackpermitted", false);
                                    } else {
                                        in = new Intent(LogIn.this.context, HaultForKYCActivation.class);

                                    }
                                    LogIn.this.startActivity(in);
                                    // finish removes the login screen from the back stack, so back
                                    // from the next screen does not return here.
                                    LogIn.this.finish();
                                } else {
                                    // Enrolled users move on only when usertype is "Retailer". Any
                                    // other type starts nothing, and the login screen stays with
                                    // its progress dialog closed.
                                    if (usertype.equalsIgnoreCase("Retailer")) {
                                        // A retailer whose iskycdone is not "yes" still goes to
                                        // the KYC form. Otherwise the Retailer screen also gets
                                        // iskycrequired and count. Both targets then get the
                                        // shared profile extras below.
                                        if (!iskycdone.equalsIgnoreCase("yes")) {
                                            in = new Intent(LogIn.this.context, KYC.class);
                                            in.putExtra("iabackpermitted", false);
                                        } else {
                                            in = new Intent(LogIn.this.context, Retailer.class);
                                            in.putExtra("iskycrequired", iskycrequired);
                                            in.putExtra("count",count);
                                        }

                                        in.putExtra("uid", uid);
                                        in.putExtra("business_name", business_name);
                                        in.putExtra("contact_person", contact_person);
                                        in.putExtra("email", email);
                                        in.putExtra("phone", phone);
                                        in.putExtra("address", address);
                                        in.putExtra("usertype", usertype);
                                        in.putExtra("adhar", adhar);
                                        in.putExtra("pin", pin);
                                        in.putExtra("district", district);
                                        in.putExtra("state", state);
                                        in.putExtra("pan", pan);
                                        in.putExtra("profileimage", profileimage);
                                        in.putExtra("comission", comission);
                                        in.putExtra("dmt_comission", dmt_comission);
                                        LogIn.this.startActivity(in);
                                        LogIn.this.finish();
                                    }

                                }
                            } else {
                                Intent resetpassword = new Intent(LogIn.this.context, ResetPassword.class);
                                // Passes the number the user typed, not the phone field from the
                                // reply.
                                resetpassword.putExtra("phone", PHONE);
                                LogIn.this.startActivity(resetpassword);
                                LogIn.this.finish();
                            }
                        } else if (res1[0].equalsIgnoreCase("success_mdeviceNotMatched")) {
                            // The typed phone and password are carried along so that a confirmed
                            // OTP can repeat this login.
                            SendLoginFromDifferentDevicePassword deviceNotMatchOtp = new SendLoginFromDifferentDevicePassword(PHONE, PASS);
                            deviceNotMatchOtp.execute();
                        } else {
                            // Any other first field, such as a server error text, is shown to the
                            // user as is.
                            Toast.makeText(LogIn.this.context, res1[0], Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty reply is reported with a generic failure toast.
                        Toast.makeText(LogIn.this.context, "Login Failed", Toast.LENGTH_SHORT).show();
                    }
                }

            });

        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            // Runs on the background thread; its return value is what onPostExecute receives.
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Asks the server to send an OTP for the typed phone after a device mismatch, then shows a
     * full-screen dialog to enter it. Only the phone is posted here; the password is held for the
     * later retry.
     */
    class SendLoginFromDifferentDevicePassword extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL, FunctionName, PHONE, PASS;
        private int RowLen;
        private String[][] MetaData;


        SendLoginFromDifferentDevicePassword(String phone, String pass) {
            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.sendotptoregister);
            RowLen = 1;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "phone";
            MetaData[0][1] = phone;

            PHONE = phone;
            PASS = pass;
        }

        @Override
        protected void onPreExecute() {

            try {
                alert1 = new AlertDialog.Builder(LogIn.this.context);
                alert1.setMessage("Please Wait.. You will receive a OTP for login conformation.");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(LogIn.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(LogIn.this.getResources().getColor(R.color.FBlue)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(LogIn.this.context, R.drawable.logo));
                dialog1.setTitle(LogIn.this.getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception c) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            LogIn.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only "ok" (any case) opens the OTP dialog. Any other reply just closes the
                    // progress dialog with no message.
                    if (result.equalsIgnoreCase("ok")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LogIn.this.context);
                        alertDialogBuilder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) LogIn.this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogLayout = inflater.inflate(R.layout.otplayout, null);
                        final EditText info = dialogLayout.findViewById(R.id.responce);
                        TextView ok = dialogLayout.findViewById(R.id.okbutton);
                        TextView resend = dialogLayout.findViewById(R.id.resendbutton);
                        alertDialogBuilder.setView(dialogLayout);
                        final AlertDialog dialog = alertDialogBuilder.create();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        // The current window attributes are copied first so only width and height
                        // change, stretching the dialog to full screen behind a transparent
                        // background.
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();


                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String otp = info.getText().toString().trim();
                                // A blank OTP keeps the dialog open with a toast. Otherwise the
                                // dialog closes and ConfOtp checks the code with the saved phone
                                // and password.
                                if (!otp.equalsIgnoreCase("")) {

                                    dialog.cancel();
                                    ConfOtp obj = new ConfOtp(PHONE, otp, PASS);
                                    obj.execute();
                                } else {
                                    Toast.makeText(LogIn.this.context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        resend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resend closes this dialog and runs a fresh instance, which opens
                                // a new OTP dialog if its reply is again "ok".
                                dialog.cancel();
                                SendLoginFromDifferentDevicePassword obj = new SendLoginFromDifferentDevicePassword(PHONE, PASS);
                                obj.execute();
                            }
                        });
                    }
                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Posts phone, OTP and device id. On a "success" reply it writes the saved credentials back
     * into the fields and presses login again, so LoginClass repeats the whole login and routing.
     */
    class ConfOtp extends AsyncTask<String, String, String> {
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL, FunctionName, PHONE, PASS;
        private int RowLen;
        private String[][] MetaData;


        ConfOtp(String phone, String otp, String pass) {
            String androidId = Settings.Secure.getString(LogIn.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.confotp);
            RowLen = 3;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "phone";
            MetaData[0][1] = phone;

            MetaData[1][0] = "otp";
            MetaData[1][1] = otp;

            MetaData[2][0] = "m_androidId";
            MetaData[2][1] = androidId;

            PHONE = phone;
            PASS = pass;
        }

        @Override
        protected void onPreExecute() {

            try {
                alert1 = new AlertDialog.Builder(LogIn.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(LogIn.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(LogIn.this.getResources().getColor(R.color.FBlue)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(LogIn.this.context, R.drawable.logo));
                dialog1.setTitle(LogIn.this.getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception c) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            LogIn.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Any reply other than "success" (any case) shows the same mismatch toast,
                    // whatever the server said.
                    if (result.equalsIgnoreCase("success")) {
                        loginphone.setText(PHONE);
                        loginpass.setText(PASS);
                        loginbutton.performClick();

                    } else {
                        Toast.makeText(LogIn.this.context, "OTP does't match", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Posts the phone and device id for password recovery. A "success" reply opens
     * ResetForgottenPassword with that phone and closes this screen.
     */
    class SendOtpRecoverPassword extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL, FunctionName, PHONE;
        private int RowLen;
        private String[][] MetaData;


        public SendOtpRecoverPassword(String phone) {
            String androidId = Settings.Secure.getString(LogIn.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.sendconfotp);
            RowLen = 2;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "phone";
            MetaData[0][1] = phone;

            MetaData[1][0] = "m_androidId";
            MetaData[1][1] = androidId;

            PHONE = phone;
        }

        @Override
        protected void onPreExecute() {

            try {
                alert1 = new AlertDialog.Builder(LogIn.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(LogIn.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(LogIn.this.getResources().getColor(R.color.FBlue)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(LogIn.this.context, R.drawable.logo));
                dialog1.setTitle(LogIn.this.getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception c) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            LogIn.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (result.equalsIgnoreCase("success")) {

                        Intent intent=new Intent(context,ResetForgottenPassword.class);
                        intent.putExtra("phone",PHONE);
                        startActivity(intent);
                        finish();

                    } else {
                        // Failure replies are shown as the raw server text.
                        Toast.makeText(LogIn.this.context, result, (Toast.LENGTH_SHORT)).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

}

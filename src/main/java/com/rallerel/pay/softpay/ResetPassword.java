/*
 * Lets the user set a new password. The button checks the typed fields, then a ResetPasswordClass
 * task sends them to the back-end function named by function(); on a "success" reply it opens
 * LogIn and closes this screen. layout() and function() are the two hooks ResetForgottenPassword
 * overrides. The OTP field exists only in a layout that has R.id.otp, and whether that field is
 * null decides both the OTP check and how many rows are sent.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Opened by LogIn when the login reply says a password reset is pending (extra "phone"). The user sets a
 * new password through the back-end, then goes back to LogIn. ResetForgottenPassword is this screen with the
 * OTP field of its own layout and its own back-end function.
 */
public class ResetPassword extends AppCompatActivity {
    /**
     * otp stays null when the layout from layout() has no R.id.otp view; both the click handler
     * and the task test for that.
     */
    private EditText otp, newpassword, retypepassword;
    private Button resetbutton;
    private Context context;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        otp = findViewById(R.id.otp);
        newpassword = findViewById(R.id.newpassword);
        retypepassword = findViewById(R.id.retypepassword);
        resetbutton = findViewById(R.id.resetbutton);
        context = this;
        phone = getIntent().getStringExtra("phone");

        resetbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null OTP passes the empty check below, since "".equals(null) is false, so
                // screens without the field skip that check.
                String OTP = otp == null ? null : otp.getText().toString().trim();
                String PASS = newpassword.getText().toString().trim();
                String RETYPE = retypepassword.getText().toString().trim();
                if ("".equals(OTP)) {
                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else if (PASS.equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please enter new password", Toast.LENGTH_SHORT).show();
                } else if (!PASS.equals(RETYPE)) {
                    Toast.makeText(context, "Both password does not match", Toast.LENGTH_SHORT).show();
                } else {
                    new ResetPasswordClass(phone, OTP, PASS).execute();
                }
            }
        });
    }

    protected int layout() {
        return R.layout.activity_reset_password;
    }

    protected String function() {
        return "resetpassword";
    }

    class ResetPasswordClass extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL, FunctionName;
        private int RowLen;
        private String[][] MetaData;

        ResetPasswordClass(String phone, String otp, String pass) {
            // The device's ANDROID_ID is read when the task is built, on the UI thread, and sent
            // as m_androidId.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            URL = VoltStorage.getUrlHybrid();
            FunctionName = function();
            // Rows are filled by position. With an OTP, RowLen is 4 and the rows are phone, otp,
            // pass, m_androidId. Without one, RowLen is 3 and pass moves to row 1, so no row is
            // left empty. RowLen goes to the request along with the array.
            RowLen = otp == null ? 3 : 4;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "phone";
            MetaData[0][1] = phone;

            MetaData[RowLen - 2][0] = "pass";
            MetaData[RowLen - 2][1] = pass;

            MetaData[RowLen - 1][0] = "m_androidId";
            MetaData[RowLen - 1][1] = androidId;
            if (otp != null) {
                MetaData[1][0] = "otp";
                MetaData[1][1] = otp;
            }
        }

        @Override
        protected void onPreExecute() {
            // Builds a wait dialog that cannot be cancelled, with a spinner tinted FBlue. Any
            // exception while building it is ignored, so the request still runs.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception c) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // dialog1 is the wait dialog built in onPreExecute.
                    dialog1.cancel();
                    // The reply text decides the outcome. "success" in any case goes to LogIn and
                    // closes this screen, an empty reply means no answer, and any other text is
                    // shown to the user as it came.
                    if (result.equalsIgnoreCase("success")) {
                        Toast.makeText(context, "Password changed", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, LogIn.class));
                        finish();
                    } else if (result.equalsIgnoreCase("")) {
                        Toast.makeText(context, "No response from server.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            // Runs off the UI thread; the string that RequestToWebServer returns becomes result in
            // onPostExecute.
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

/*
 * Walks a retailer through applying for AEPS onboarding as a chain of server calls that ends in an
 * e-KYC screen. onCreate shows the retailer details from the Intent and starts CheckForPrevious; a
 * response of "applied" sends the user to HaultForAEPSActivation. Tapping apply with the agreement
 * ticked runs RequestForAEPS, whose success stores the commission and merchant login id in
 * activity fields and starts SendOtpFromFingPay; its OTP dialog feeds VerifyFingPayOtp, whose
 * success launches Ekyc for a result. When e-KYC reports success, onActivityResult returns the
 * stored fields to the caller with RESULT_OK.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valnero.avanitelecom.Ekyc;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RegisterAEPS extends AppCompatActivity {

    private TextView userid, retailername, businessname, phonenumber, joiningdate, disclaimertext;
    private CheckBox agreementcheckbox;
    private Button applybutton;

    private Intent intent;
    /**
     * Latitude and Longitude come from the Intent and are sent only by SendOtpFromFingPay.
     * marchent_key and comission stay "" until RequestForAEPS succeeds. VerifyFingPayOtp and
     * onActivityResult read them afterwards, so those steps depend on that order.
     */
    private String uid = "", ret_name = "", bus_name = "", phone_number = "", Latitude = "", Longitude = "",
    marchent_key="", comission="";

    /**
     * Request code for the Ekyc launch. onActivityResult ignores results that carry any other
     * code.
     */
    private static int EKYC_RQST_CODE=1;

    /**
     * Holds the activity for the dialogs and toasts built inside the inner AsyncTask classes,
     * where "this" would be the task rather than the activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_aeps);

        userid = findViewById(R.id.userid);
        retailername = findViewById(R.id.retailername);
        businessname = findViewById(R.id.businessname);
        phonenumber = findViewById(R.id.phonenumber);
        joiningdate = findViewById(R.id.joiningdate);
        agreementcheckbox = findViewById(R.id.agreementcheckbox);
        applybutton = findViewById(R.id.applybutton);
        disclaimertext = findViewById(R.id.disclaimertext);

        context = this;

        intent = getIntent();
        uid = intent.getStringExtra("uid");
        ret_name = intent.getStringExtra("contact_person");
        bus_name = intent.getStringExtra("business_name");
        phone_number = intent.getStringExtra("phone");
        Latitude = intent.getStringExtra("Latitude");
        Longitude = intent.getStringExtra("Longitude");

        userid.setText(uid);
        retailername.setText(ret_name);
        businessname.setText(bus_name);
        phonenumber.setText(phone_number);

        // The joining date is the device clock when the screen opens, in 24-hour form, so 2:05 pm
        // shows as 14:05:00 in the time part.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String serverDateAndTime = formatter.format(date);
        joiningdate.setText(serverDateAndTime);

        applybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap with the box ticked starts a new RequestForAEPS. An unticked box only
                // shows a toast.
                if (agreementcheckbox.isChecked()){
                    new RequestForAEPS(uid).execute();
                }else{
                    Toast.makeText(RegisterAEPS.this, "Please Agree With Our Terms & Conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });

        disclaimertext.setMovementMethod(new ScrollingMovementMethod());

        // Runs on every onCreate, alongside the form already being shown. The form stays in use
        // unless the response is "applied".
        new CheckForPrevious(uid).execute();
    }

    public void MessageBox(String message) {


        // Any exception while building or showing the dialog is caught and dropped, so a dialog
        // that cannot be shown produces no message at all.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setMessage(message);
            adb.setCancelable(true);
            AlertDialog ad = adb.create();
            ad.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            ad.show();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the Ekyc launch in VerifyFingPayOtp uses this code. A non-OK result or null data
        // does nothing and leaves the user on this screen.
        if (requestCode == EKYC_RQST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String operationRslt = data.getStringExtra("operationRslt");


                // On success, the commission and merchant key saved by RequestForAEPS are returned
                // to the caller as extras under RESULT_OK.
                if (operationRslt.equalsIgnoreCase("success")) {
                    Toast.makeText(context, "Your E-Kyc registration successful", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("comission", comission);
                    intent.putExtra("marchent_key", marchent_key);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MessageBox("Your E-Kyc registration failed");
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so plain back returns Activity's default RESULT_CANCELED, unlike
        // the e-KYC success path.
        super.onBackPressed();
    }

    /**
     * Sends the uid to the server function named by the Onboard string resource. A "success"
     * status saves the commission and merchant login id, then starts the OTP step.
     */
    class RequestForAEPS extends AsyncTask<String, String, String> {

        private android.app.AlertDialog.Builder alert1;
        private android.app.AlertDialog dialog1;

        private String URL = VoltStorage.getUrlHybrid();
        /**
         * Field initializers run when the task is constructed on the UI thread, before
         * doInBackground, so reading resources here happens on that thread.
         */
        private String FunctionName = getResources().getString(R.string.Onboard);
        private int RowLen = 1;
        /**
         * Rows of name/value pairs. RowLen matches the number of rows, one here.
         */
        private String[][] MetaData = new String[1][2];

        public RequestForAEPS(String user_id) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = user_id;
        }

        @Override
        protected void onPreExecute() {

            try {

                alert1 = new android.app.AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                // The wait dialog cannot be cancelled by the user; onPostExecute cancels it once
                // the call returns.
                alert1.setCancelable(false);
                ProgressBar p = new ProgressBar(context);
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            } catch (Exception e) {

            }
        }


        @Override
        protected void onPostExecute(final String response) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();

                    try {
                        // "Result" holds a JSON string rather than a nested object, so the
                        // response is parsed twice, for example
                        // {"Result":"{\"status\":\"success\"}"}.
                        JSONObject rootObject = new JSONObject(response);
                        String Result = rootObject.getString("Result");
                        JSONObject obj = new JSONObject(Result);
                        String status = obj.getString("status");
                        // Here status is compared as text, while the OTP steps read status as a
                        // JSON boolean.
                        if(status.equalsIgnoreCase("success")){
                            comission = obj.getString("comission");
                            marchent_key = obj.getString("merchantLoginId");

                            if (status.equalsIgnoreCase("success")) {
                                new SendOtpFromFingPay().execute();
                            } else {
                                Toast.makeText(context, "On boarding Failed", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Any other status text is toasted, and the screen closes with
                            // RESULT_CANCELED.
                            Toast.makeText(context, status, Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                    } catch (Exception e) {
                        // Parse errors, including a missing key, are reported through MessageBox
                        // with the exception message.
                        MessageBox(e.getMessage());
                    }

                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request();
            // Runs on a worker thread and hands Request's response string to onPostExecute.
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

    }

    /**
     * Sends the uid and the Intent's location to the sendFingPayOtp function. A true status opens
     * a full-screen OTP dialog with ok, resend and cancel actions.
     */
    class SendOtpFromFingPay extends AsyncTask<String, String, String> {

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1, dialog2;

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendFingPayOtp);
        private int RowLen = 3;
        private String[][] MetaData = new String[3][2];

        public SendOtpFromFingPay() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "latitude";
            MetaData[1][1] = Latitude;
            MetaData[2][0] = "longitude";
            MetaData[2][1] = Longitude;
        }

        @Override
        protected void onPreExecute() {

            try {

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar p = new ProgressBar(context);
                p.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            } catch (Exception e) {

            }
        }


        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();

                    // An empty response skips parsing and shows "No response found".
                    if (!response.equalsIgnoreCase("")) {
                        try {

                            JSONObject jobj = new JSONObject(response);
                            String Result = jobj.getString("Result");
                            JSONObject obj = new JSONObject(Result);
                            // A false status shows the server's message, and no OTP dialog
                            // appears.
                            boolean status = obj.getBoolean("status");
                            String message = obj.getString("message");
                            if(status) {
                                AlertDialog.Builder alert4 = new AlertDialog.Builder(context);
                                alert4.setCancelable(false);
                                LayoutInflater inflater4 =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null parent because the view is handed to the
                                // dialog builder through setView.
                                View promptView4 = inflater4.inflate(R.layout.otplayoutfing, null);

                                final EditText otp = promptView4.findViewById(R.id.responce);
                                final TextView ok = promptView4.findViewById(R.id.okbutton);
                                final TextView otpcancel = promptView4.findViewById(R.id.cancelbutton);
                                final TextView resend = promptView4.findViewById(R.id.resendbutton);

                                alert4.setView(promptView4);
                                final AlertDialog dialog = alert4.create();
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                // Copies the dialog window's current attributes, then widens both
                                // sides to MATCH_PARENT so the OTP layout fills the screen. The
                                // transparent background leaves only the inflated layout visible.
                                lp.copyFrom(dialog.getWindow().getAttributes());
                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                dialog.getWindow().setAttributes(lp);

                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.show();
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String OTP = otp.getText().toString().trim();
                                        // An empty OTP after trimming keeps the dialog open with a
                                        // toast. Otherwise the dialog closes and VerifyFingPayOtp
                                        // runs with the trimmed text.
                                        if(!OTP.equalsIgnoreCase("")){
                                            dialog.cancel();
                                            new VerifyFingPayOtp(OTP).execute();
                                        }else{
                                            Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                resend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resend closes this dialog and runs a fresh
                                        // SendOtpFromFingPay, which opens a new dialog if it
                                        // succeeds.
                                        dialog.cancel();
                                        new SendOtpFromFingPay().execute();
                                    }
                                });
                                otpcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only closes the dialog. The user stays on the
                                        // form, and tapping apply restarts from onboarding.
                                        dialog.cancel();
                                    }
                                });
                            }else {
                                MessageBox(message);
                            }
                        } catch (Exception e) {

                            MessageBox(e.getMessage());
                        }
                    } else {
                        MessageBox("No response found");
                    }

                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends the uid and the typed OTP to the VerifyFingPayOtp function. Success launches Ekyc with
     * the uid and the merchant login id saved by RequestForAEPS as subMerchantId.
     */
    class VerifyFingPayOtp extends AsyncTask<String, String, String> {

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1, dialog2;

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.VerifyFingPayOtp);
        private int RowLen = 2;
        private String[][] MetaData = new String[2][2];

        public VerifyFingPayOtp(String otp) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "otp";
            MetaData[1][1] = otp;
        }

        @Override
        protected void onPreExecute() {

            try {

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar p = new ProgressBar(context);
                p.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            } catch (Exception e) {

            }
        }


        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();

                    if (!response.equalsIgnoreCase("")) {
                        try {

                            JSONObject jobj = new JSONObject(response);
                            String Result = jobj.getString("Result");
                            JSONObject obj = new JSONObject(Result);
                            boolean status = obj.getBoolean("status");
                            String message = obj.getString("message");
                            if(status) {
                                Intent intent = new Intent(context, Ekyc.class );
                                intent.putExtra("uid",uid);
                                intent.putExtra("subMerchantId",marchent_key);
                                // The e-KYC outcome comes back through onActivityResult under
                                // EKYC_RQST_CODE.
                                startActivityForResult(intent,EKYC_RQST_CODE);
                            }else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // A rejected OTP toasts the server message and requests a new OTP
                                // at once, which brings up a fresh OTP dialog on success.
                                new SendOtpFromFingPay().execute();
                            }
                        } catch (Exception e) {

                            // A malformed response, or one missing status or message, is reported
                            // with the exception text.
                            MessageBox(e.getMessage());
                        }
                    } else {
                        MessageBox("No response received");
                    }

                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Queries the HasAppliedForAEPS function with the uid. The raw response text is compared
     * directly, without JSON parsing.
     */
    class CheckForPrevious extends AsyncTask<String, String, String> {

        private android.app.AlertDialog.Builder alert1;
        private android.app.AlertDialog dialog1;

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "HasAppliedForAEPS";
        private int RowLen = 1;
        private String[][] MetaData = new String[1][2];

        public CheckForPrevious(String user_id) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = user_id;
        }

        @Override
        protected void onPreExecute() {

            try {

                alert1 = new android.app.AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar p = new ProgressBar(context);
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            } catch (Exception e) {

            }
        }


        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();

                        // Only "applied", ignoring case, redirects. Any other text, including an
                        // empty response, just closes the wait dialog and leaves the form in use.
                        if(response.equalsIgnoreCase("applied")){
                            Intent i = new Intent(context, HaultForAEPSActivation.class);
                            startActivity(i);
                            // Finishing removes this screen from the back stack, so back from the
                            // waiting screen does not return to the form.
                            finish();
                        }

                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

    }

}

/*
 * Shows a retailer's id, contact name, business name and phone from the launching intent, with the
 * device's current time as the joining date, and lets the retailer apply for DMT. On creation a
 * CheckForPrevious task asks the hybrid server whether this uid has already applied. An "applied"
 * reply opens HaultForDMTActivation and closes this screen. Tapping apply with the agreement box
 * ticked runs RequestForDMT, which posts the uid and toasts whatever the server returns. Both
 * tasks show a progress dialog that the user cannot dismiss while Request talks to the server.
 */
package com.rallerel.pay.softpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterDMT extends AppCompatActivity {
    private Context context;
    private Intent intent;
    private TextView userid,retailername,businessname,phonenumber,joiningdate;
    private CheckBox agreementcheckbox;
    private Button applybutton;
    /**
     * onCreate replaces these defaults with the intent extras, which are null for any extra the
     * caller did not set; setText then shows an empty field.
     */
    private String uid="",ret_name="",bus_name="",phone_number="";
    private TextView disclaimertext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_dmt);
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

        userid.setText(uid);
        retailername.setText(ret_name);
        businessname.setText(bus_name);
        phonenumber.setText(phone_number);
        // Formatted from the device clock and time zone when the screen is created, as four-digit
        // year, month and day, then 24-hour time; it is only displayed and is not part of any
        // request.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        joiningdate.setText(timeStamp);

        applybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The agreement box is the only check before sending, and each tap while it is
                // ticked starts a new request.
                if(agreementcheckbox.isChecked()){
                    new RequestForDMT(uid).execute();
                }else {
                   Toast.makeText(context, "Please Agree With Our Terms & Conditions", Toast.LENGTH_SHORT).show();
                }

            }
        });

        disclaimertext.setMovementMethod(new ScrollingMovementMethod());

        // Runs on every creation, so reopening this screen after applying redirects again.
        new CheckForPrevious(uid).execute();

    }

    /**
     * Sends the DMT joining request for the uid passed in, which comes from the intent extra
     * rather than the displayed text.
     */
    class RequestForDMT extends AsyncTask<String,String,String>
    {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlretailer(),FunctionName = "DMT_JOINING_REQUEST";
        private int RowLen = 1;
        /**
         * Holds one name/value row. RowLen must equal the row count because Request serialises
         * exactly RowLen rows, so the body becomes {uid:"<uid>"}.
         */
        private String[][] MetaData = new String[1][2];
        public RequestForDMT(String user_id) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = user_id;

        }
        @Override
        protected void onPreExecute() {

            try{

                // The dialog uses the activity context and is not cancelable, so only
                // onPostExecute closes it.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar proBar = new ProgressBar(context);
                proBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(proBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));

                dialog1.show();
            }catch (Exception E){}
        }


        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                  // result is the server's "d" field, or the raw first response line when that
                  // line is not JSON, or an empty string when no line was read; it is shown as is.
                  Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

                }
            });

    }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }
    class CheckForPrevious extends AsyncTask<String,String,String>
    {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Queries the hybrid endpoint rather than the retailer one, using the function
         * HasAppliedForAEPS and the same single uid row.
         */
        private String URL = VoltStorage.getUrlHybrid(),FunctionName = "HasAppliedForAEPS";
        private int RowLen = 1;
        private String[][] MetaData = new String[1][2];
        public CheckForPrevious(String user_id) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = user_id;

        }
        @Override
        protected void onPreExecute() {

            try{

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar proBar = new ProgressBar(context);
                proBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(proBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));

                dialog1.show();
            }catch (Exception E){}
        }


        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only the word "applied", in any letter case, redirects; any other reply,
                    // including the empty string from a failed request, keeps the form open.
                    if(result.equalsIgnoreCase("applied")){
                        Intent intentnow = new Intent(context, HaultForDMTActivation.class);
                        startActivity(intentnow);
                        // Finishing here keeps back navigation from returning to the form.
                        finish();
                    }

                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }
}

/*
 * Shows a screen offering a repeat of KYC, with the launching intent's count appended to the
 * layout's text. The user can open the KYC screen with the same uid. The user can also skip,
 * either with the skip button or with back. Skipping runs the inner SKIP task, which shows a
 * blocking progress dialog, sends uid to a server function named by a string resource, and closes
 * this screen only on an OK reply. The task reads the activity's uid and context fields, so it
 * must only be created after onCreate has set them.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class CoverForKyc extends AppCompatActivity {

    private TextView rekyctext, skipbutton, completekyc;
    private Intent intent;
    private Context context;
    /**
     * Both values come from string extras of the launching intent; getStringExtra returns null for
     * a missing extra.
     */
    private String count, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_for_kyc);


        rekyctext = findViewById(R.id.rekyctext);
        skipbutton = findViewById(R.id.skipbutton);
        completekyc = findViewById(R.id.completekyc);

        intent = getIntent();
        context = CoverForKyc.this;
        count = intent.getStringExtra("count");
        uid = intent.getStringExtra("uid");

        // Concatenation means a missing count extra shows up as the text "null" after the existing
        // label.
        rekyctext.setText(rekyctext.getText()+count);

        skipbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SKIP skip = new SKIP();
                skip.execute();

            }
        });


        completekyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, KYC.class);
                i.putExtra("uid", uid);
                intent.putExtra("iabackpermitted", true);
                startActivity(i);
                // Finishing here keeps this cover screen out of the back stack once KYC is open.
                finish();

            }
        });


    }

    /**
     * Back never closes the screen directly; it issues the same server skip request as the skip
     * button.
     */
    @Override
    public void onBackPressed() {
        SKIP skip = new SKIP();
        skip.execute();

    }

    /**
     * Each click or back press creates a new instance, because an AsyncTask can run only once.
     */
    class SKIP extends AsyncTask<String, String, String>
    {

        /**
         * Field initialisers run during construction, so the URL and function name are resolved on
         * the UI thread before execute is called.
         */
        private String URL = VoltStorage.getUrlHybrid(),
                FunctionName = getResources().getString(R.string.skiprekyc);
        private int RowLen = 1;
        /**
         * One row of name/value pairs, with RowLen matching the row count; here the only pair is
         * "uid" and the activity's uid.
         */
        private String[][] MetaData = new String[1][2];
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;

        public SKIP() {

            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;

        }

        @Override
        protected void onPreExecute() {

            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                // Non-cancelable, so the user cannot dismiss the dialog while the request runs;
                // onPostExecute cancels it.
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }

            catch (Exception e) {

            }

        }

        /**
         * Expects JSON with "sts". "OK", in any letter case, closes the screen, and any other
         * status shows a toast. An unparsable reply or a missing field also shows a toast.
         */
        @Override
        protected void onPostExecute(final String result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialog1.cancel();

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.getString("sts").equalsIgnoreCase("OK")) {

                            // Because this read comes before finish, an OK reply without this
                            // field throws and takes the failure toast path instead of closing.
                            String remains_amount = jsonObject.getString("remains_amount");
                            finish();
                        }

                        else{

                            Toast.makeText(context, "Skip operation is failed", Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {

                        Toast.makeText(context, "Skip operation is failed", Toast.LENGTH_SHORT).show();
                    }


                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {

            Request request = new Request();
            // Runs off the UI thread; whatever string it returns is passed unchanged to
            // onPostExecute as result.
            String RST = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return RST;

        }
    }

}

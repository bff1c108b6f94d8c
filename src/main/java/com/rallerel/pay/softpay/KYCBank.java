/*
 * Collects and checks the bank-account step of a multi-step KYC form, then passes every value
 * gathered so far on to KYCImage. Values from earlier steps arrive as Intent extras in
 * VariableInitialized and are kept in string fields. They prefill the bank inputs and are copied
 * back out unchanged, except for the four bank fields, which are re-read from the inputs when Next
 * is pressed. Entering an 11-character IFSC starts a background lookup whose reply fills the bank
 * and branch inputs.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

/**
 * All screen state lives in fields so that the click listeners, the text watcher and the inner
 * lookup task can share it.
 */
public class KYCBank extends AppCompatActivity {

    private TextInputEditText accountno,retypeaccountno,ifscode,bankname,branchname;
    private TextView backpress,nextpress;
    private Context context;
    /**
     * Holds the launching Intent; the Next handler declares a local variable with the same name,
     * which shadows this field there.
     */
    private Intent intent;
    private Vibrator vibrator;

    /**
     * getStringExtra returns null for an absent key, so each "" default assigned in
     * VariableInitialized becomes null when the caller did not supply that extra.
     */
    private String contact_person="",middle_name="",last_name="",phone="",email="",pan="",adhar="",dob="",shop_name="",
            address="",address_two="",pin="",district="",state="",city_village="",post_office="",bank_account_number="",
            ifsc="",bank_name="",branch_name="",pan_card_photo_copy_dataurl="",profile_image_dataurl="",adhar_card_image_dataurl="",
            adhar_card_back_image_dataurl="",passbook_image_dataurl="",shop_image_dataurl="",Path="",uid="",PanImageName="",
            ProfileImageName="",AadhaarFontImageName="",AadhaarBackImageName="",PassbookImageName="",ShopImageName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before VariableInitialized, because every findViewById there
        // looks up a view in it.
        setContentView(R.layout.activity_k_y_c_bank);

        VariableInitialized();
    }

    /**
     * The watcher is attached before ifscode.setText(ifsc) further down. A prefilled 11-character
     * IFSC therefore fires onTextChanged and starts a lookup as soon as the screen opens.
     */
    private void VariableInitialized() {
        accountno=findViewById(R.id.accountno);
        retypeaccountno=findViewById(R.id.retypeaccountno);
        ifscode=findViewById(R.id.ifscode);
        bankname=findViewById(R.id.bankname);
        branchname=findViewById(R.id.branchname);
        backpress=findViewById(R.id.backpress);
        nextpress=findViewById(R.id.nextpress);
        // Stored for the dialogs built in MessageBox and in the inner task, which need an activity
        // context.
        context=this;
        intent=getIntent();
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        uid=intent.getStringExtra("uid");

        ifscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Only a text of exactly 11 characters starts a lookup, so 10
                // or 12 characters do nothing. Deleting the last character and retyping it starts
                // a second, separate task.
                String data=String.valueOf(s);
                // look up bank and branch once a full IFSC is entered
                if (data.length()==11)
                {
                    new GetDEtailsFromIFSC(data).execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        contact_person=intent.getStringExtra("contact_person");
        middle_name=intent.getStringExtra("middle_name");
        last_name=intent.getStringExtra("last_name");
        phone=intent.getStringExtra("phone");
        email=intent.getStringExtra("email");
        pan=intent.getStringExtra("pan");
        adhar=intent.getStringExtra("adhar");
        dob=intent.getStringExtra("dob");
        shop_name=intent.getStringExtra("shop_name");
        address=intent.getStringExtra("address");
        address_two=intent.getStringExtra("address_two");
        pin=intent.getStringExtra("pin");
        district=intent.getStringExtra("district");
        state=intent.getStringExtra("state");
        city_village=intent.getStringExtra("city_village");
        post_office=intent.getStringExtra("post_office");
        bank_account_number=intent.getStringExtra("bank_account_number");
        ifsc=intent.getStringExtra("ifsc");
        bank_name=intent.getStringExtra("bank_name");
        branch_name=intent.getStringExtra("branch_name");
        PanImageName=intent.getStringExtra("PanImageName");
        ProfileImageName=intent.getStringExtra("ProfileImageName");
        AadhaarFontImageName=intent.getStringExtra("AadhaarFontImageName");
        AadhaarBackImageName=intent.getStringExtra("AadhaarBackImageName");
        PassbookImageName=intent.getStringExtra("PassbookImageName");
        ShopImageName=intent.getStringExtra("ShopImageName");

        // Prefills the inputs so that returning to this step shows the earlier entry; a null extra
        // shows as an empty field.
        accountno.setText(bank_account_number);
        retypeaccountno.setText(bank_account_number);
        ifscode.setText(ifsc);
        bankname.setText(bank_name);
        branchname.setText(branch_name);

        backpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VibrationEffect only exists from API 26 (O), so older devices fall back to the
                // millisecond overload.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(200);
                }

                // Closes this step without sending the edited bank values back to the previous
                // screen.
                finish();
            }
        });

        nextpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(200);
                }

                // Overwrites the fields with the trimmed input so the extras forwarded below match
                // what is on screen, not what arrived.
                bank_account_number=accountno.getText().toString().trim();
                String retyp_accountno=retypeaccountno.getText().toString().trim();
                ifsc=ifscode.getText().toString().trim();
                bank_name=bankname.getText().toString().trim();
                branch_name=branchname.getText().toString().trim();

                // The checks are nested, so only the first failing one shows its message. For
                // example, a filled account number with an empty retype shows "Please retype
                // account number." and stops there.
                if (!bank_account_number.equalsIgnoreCase("")) {
                    if (!retyp_accountno.equalsIgnoreCase("")) {
                        if (!ifsc.equalsIgnoreCase("")) {
                            // Uses the same exact length of 11 that triggers the lookup in the
                            // watcher.
                            if (ifsc.length()==11) {

                                if (!bank_name.equalsIgnoreCase("")) {
                                    if (!branch_name.equalsIgnoreCase("")) {

                                        // Both sides are already trimmed and compared without
                                        // regard to case. "12345 " and "12345" therefore match, as
                                        // do letters that differ only in case.
                                        if (bank_account_number.equalsIgnoreCase(retyp_accountno))
                                        {
                                            // This local Intent shadows the field. All 27 values,
                                            // including uid, are forwarded so the next step can
                                            // carry the whole form onward.
                                            Intent intent = new Intent(context, KYCImage.class);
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
                                            intent.putExtra("PanImageName", PanImageName);
                                            intent.putExtra("ProfileImageName", ProfileImageName);
                                            intent.putExtra("AadhaarFontImageName", AadhaarFontImageName);
                                            intent.putExtra("AadhaarBackImageName", AadhaarBackImageName);
                                            intent.putExtra("PassbookImageName", PassbookImageName);
                                            intent.putExtra("ShopImageName", ShopImageName);
                                            // This activity is not finished, so pressing back from
                                            // KYCImage returns here with the inputs intact.
                                            startActivity(intent);

                                        }else
                                        {
                                            MessageBox("Account number and re-type account number does't match");
                                        }

                                    } else {
                                        MessageBox("Please enter IFSC Properly.");
                                    }
                                } else {
                                    MessageBox("Please enter IFSC Properly.");
                                }


                            } else {
                                MessageBox("IFSC length must be 11");
                            }
                        } else {
                            MessageBox("Please enter IFSC.");
                        }
                    } else {
                        MessageBox("Please retype account number.");
                    }
                } else {
                    MessageBox("Please enter account number.");
                }


            }
        });

    }

    /**
     * Shows a modal message that only the OK button can dismiss, because setCancelable(false)
     * blocks back-press and outside taps. Any exception while building or showing it is swallowed,
     * so the message can silently fail to appear.
     */
    private void MessageBox(String MSG) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(MSG);
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alertDialog.setTitle(getResources().getString(R.string.app_name));
            alertDialog.show();

        } catch (Exception ex) {
        }
    }

    /**
     * A new instance is created for each lookup, because an AsyncTask can be executed only once.
     */
    class GetDEtailsFromIFSC extends AsyncTask<String, String, String> {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;
        /**
         * These initializers run when the task is constructed inside onTextChanged, so the URL and
         * function name are read on the UI thread before the request starts.
         */
        private String URL = VoltStorage.getUrladmin();
        private String FunctionName = getResources().getString(R.string.validateifsc);
        private int RowLen = 1;
        /**
         * One row of a name/value pair: the key "ifsc" and the entered code. RowLen of 1 matches
         * that single row.
         */
        private String[][] MetaData = new String[1][2];

        public GetDEtailsFromIFSC(String ifsc_code) {
            MetaData[0][0] = "ifsc";
            MetaData[0][1] = ifsc_code;
        }

        /**
         * Shows a spinner dialog that cannot be cancelled, blocking input until onPostExecute
         * cancels it. If building the dialog throws, the exception is swallowed.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert = new AlertDialog.Builder(context);
                alert.setMessage("Please Wait...");
                alert.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alert.setView(progressBar);
                dialog = alert.create();
                dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog.setTitle(getResources().getString(R.string.app_name));
                dialog.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            // Runs off the UI thread. The varargs params are not used; the request is built only
            // from the fields set at construction, and its string result is handed to
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block
            // immediately rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is closed first, so it goes away whatever the reply turns
                    // out to be.
                    dialog.cancel();

                    // An empty reply does nothing further: no message is shown and the inputs keep
                    // their current text.
                    if (!result.equalsIgnoreCase("")) {
                        try {
                            // Compares against the text Not Found wrapped in literal double
                            // quotes, which is the form a JSON-encoded string reply takes.
                            if (!result.equalsIgnoreCase("\"Not Found\"")) {
                                // Expects an object with BANK and BRANCH keys. getString throws if
                                // either key is missing, which jumps to the catch and leaves both
                                // inputs unchanged.
                                JSONObject jsonObject = new JSONObject(result);
                                String BANK_NAME = jsonObject.getString("BANK");
                                String BRANCH_NAME = jsonObject.getString("BRANCH");

                                bankname.setText(BANK_NAME);
                                branchname.setText(BRANCH_NAME);
                            } else {
                                MessageBox("IFSC Not Found");
                            }
                        } catch (Exception ex) {
                            // Any parse failure ends here without a message, so the user sees only
                            // the dialog close and the inputs left as they were.
                            dialog.cancel();
                        }
                    }

                }
            });

        }
    }
}

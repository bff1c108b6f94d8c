/*
 * Collects a payee's bank details, either blank or prefilled from intent extras when purpose is
 * "update", and sends them to a server through three background tasks. Typing an 11-character code
 * in the ifsc field starts ValidateIFSC, whose reply fills the bank and branch fields that the
 * submit handler later reads. Tapping the name field's right-hand icon and answering YES starts
 * VerifyName, which may set the name, isverified and wallet_balance. Submit checks the fields in a
 * fixed order and starts CreateBeneficiary, which on success records the account number and clears
 * the form. Leaving the screen hands wallet_balance and that account number back to the caller.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.json.JSONObject;

public class AddBeneficiary extends AppCompatActivity {
    private Context context;
    /**
     * State shared between the listeners and the tasks: wallet_balance and transfarable_coono are
     * returned to the caller on exit, and isverified starts as "no", becomes "yes" after a
     * successful name check or an "update" launch whose isverified extra is "yes", and returns to
     * "no" after a successful create.
     */
    private String wallet_balance="",uid="",phone="",contact_person="",business_name="",transfarable_coono="",purpose="",isverified="no";
    private TextInputEditText accountno,ifsc,mobile,name,email,accountnorepet;
    /**
     * bank and branch hold the raw values from the last lookup or the update extras, while the
     * TextViews show them with a "Bank : " or "Branch : " prefix after a lookup; submit reads
     * these fields, not the TextViews, so an empty bank or branch blocks submission.
     */
    private TextView bankname,branchname,submitbutton; private String bank="",branch="";
    private Intent intent; private LinearLayout upperback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiary);
        // Kept so that dialogs and toasts built inside listeners and task callbacks have an
        // activity context.
        context=this;
        intent=getIntent();


        accountno=findViewById(R.id.accountno);
        ifsc=findViewById(R.id.ifsc);
        mobile=findViewById(R.id.mobile);
        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        bankname=findViewById(R.id.bankname);
        branchname=findViewById(R.id.branchname);
        submitbutton=findViewById(R.id.submitbutton);
        upperback=findViewById(R.id.upperback);
        accountnorepet=findViewById(R.id.accountnorepet);

        // Extras are read without defaults, and purpose is dereferenced on the next check, so the
        // caller must always supply it.
        uid=intent.getStringExtra("uid");
        phone=intent.getStringExtra("phone");
        contact_person=intent.getStringExtra("contact_person");
        business_name=intent.getStringExtra("business_name");
        wallet_balance=intent.getStringExtra("wallet_balance");
        purpose=intent.getStringExtra("purpose");

        // Only when purpose equals "update" in any letter case are the fields prefilled; bank and
        // branch are set as well, so submit passes its bank and branch checks without a new
        // lookup, while the repeat account field still has to be typed.
        if (purpose.equalsIgnoreCase("update")){
            String accno=intent.getStringExtra("accno");
            String ifsc_code=intent.getStringExtra("ifsc");
            String bnk_name=intent.getStringExtra("bnk_name");
            String brn_name=intent.getStringExtra("brn_name");
            String mobile_no=intent.getStringExtra("mobile_no");
            String email_id=intent.getStringExtra("email_id");
            String name_rece=intent.getStringExtra("name_rece");
            String isverified_str=intent.getStringExtra("isverified");

            accountno.setText(accno);
            ifsc.setText(ifsc_code);
            mobile.setText(mobile_no);
            name.setText(name_rece);
            bankname.setText(bnk_name);
            branchname.setText(brn_name);
            email.setText(email_id);
            bank=bnk_name;branch=brn_name;

            // Any value other than "yes" in any case leaves isverified at "no"; the extra must be
            // present because it is dereferenced here.
            if (isverified_str.equalsIgnoreCase("yes"))isverified="yes";

            // Only the label changes; the button still runs the same CreateBeneficiary request.
            submitbutton.setText("UPDATE");
        }

        // A lookup starts each time the trimmed text has exactly 11 characters, for example when
        // the 11th is typed; at 10 or 12 characters nothing starts and the previous bank and
        // branch stay in place.
        ifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String ifsc_str=s.toString().trim();
                if (ifsc_str.length()==11){
                    ValidateIFSC validateIFSC=new ValidateIFSC(ifsc_str);
                    validateIFSC.execute();
                }
            }
        });

        // Digits are visible while the field has focus and masked as a numeric password once focus
        // leaves.
        accountno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    accountno.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else accountno.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
        });

        // Touches on the field's right compound drawable start name verification; every other
        // touch returns false so normal editing proceeds.
        name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right
                // drawable; the layout must give the field one, since its bounds are read below.
                final int DRAWABLE_RIGHT = 2;
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // An ACTION_UP whose x lies within the drawable's width from the right edge
                    // counts as a tap on it; for a 600px field with a 48px icon, x >= 552
                    // qualifies.
                    if(motionEvent.getX() >= (name.getWidth() - name.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        // Verification is offered only while isverified is "no"; an already
                        // verified name shows a message instead, and the touch is consumed in both
                        // cases.
                        if (isverified.equalsIgnoreCase("no")){
                            try {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setMessage("₹5 will be deducted from your wallet are you sure to continue?");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String accountno_str=Objects.requireNonNull(accountno.getText()).toString().trim();
                                        String ifsc_str=Objects.requireNonNull(ifsc.getText()).toString().trim();
                                        String mobile_str=Objects.requireNonNull(mobile.getText()).toString().trim();
                                        // Account, code and mobile are checked in that order and
                                        // only the first empty one is reported; the name field is
                                        // not needed because a successful check fills it.
                                        if (!accountno_str.equalsIgnoreCase("")){
                                            if (!ifsc_str.equalsIgnoreCase("")){
                                                if (!mobile_str.equalsIgnoreCase("")) {
                                                    VerifyName verifyName=new VerifyName(accountno_str,ifsc_str,mobile_str);
                                                    verifyName.execute();
                                                }else Toast.makeText(context, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
                                            }else Toast.makeText(context, "Please enter IFSC", Toast.LENGTH_SHORT).show();
                                        }else Toast.makeText(context, "Please enter account number.", Toast.LENGTH_SHORT).show();

                                        // The confirmation dialog closes whether or not the
                                        // request was started.
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert11 = alertDialog.create();

                                alert11.setTitle("Name Verification");
                                alert11.show();
                            }catch (Exception ignored){}
                            // Returning true consumes the tap so the field does not also treat it
                            // as an edit.
                            return true;
                        }else {
                            MessageBox("Name is already verified");
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Fields are checked in a fixed order and only the first failure is shown as a toast;
        // email is never checked and is sent even when empty.
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountno_str=Objects.requireNonNull(accountno.getText()).toString().trim();
                String accountnorepet_str=Objects.requireNonNull(accountnorepet.getText()).toString().trim();
                String ifsc_str=Objects.requireNonNull(ifsc.getText()).toString().trim();
                String bank_str=bank;
                String branch_str=branch;
                String mobile_str=Objects.requireNonNull(mobile.getText()).toString().trim();
                String name_str=Objects.requireNonNull(name.getText()).toString().trim();
                String email_str=Objects.requireNonNull(email.getText()).toString().trim();

                if (!accountno_str.equalsIgnoreCase("")){
                    if (!accountnorepet_str.equalsIgnoreCase("")){
                        // The repeat must match ignoring case, which for digit-only input is the
                        // same as exact equality.
                        if (accountnorepet_str.equalsIgnoreCase(accountno_str)){
                            if (!ifsc_str.equalsIgnoreCase("")){
                                // bank and branch come only from a lookup or the update extras, so
                                // an empty one means no successful lookup, which is why both
                                // report an improper code.
                                if (!bank_str.equalsIgnoreCase("")){
                                    if (!branch_str.equalsIgnoreCase("")){
                                        if (!mobile_str.equalsIgnoreCase("")){
                                            if (!name_str.equalsIgnoreCase("")) {
                                                CreateBeneficiary createBeneficiary=new CreateBeneficiary(accountno_str,ifsc_str,bank_str,branch_str,mobile_str,name_str,email_str);
                                                createBeneficiary.execute();
                                            }else Toast.makeText(context, "Please enter name", Toast.LENGTH_SHORT).show();
                                        }else Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                                    }else Toast.makeText(context, "Please enter proper IFSC.", Toast.LENGTH_SHORT).show();
                                }else Toast.makeText(context, "Please enter proper IFSC.", Toast.LENGTH_SHORT).show();
                            }else Toast.makeText(context, "Please enter IFSC", Toast.LENGTH_SHORT).show();
                        }else Toast.makeText(context, "Both account number is not same", Toast.LENGTH_SHORT).show();
                    }else Toast.makeText(context, "Please Re-Type account number", Toast.LENGTH_SHORT).show();
                }else Toast.makeText(context, "Please enter account number.", Toast.LENGTH_SHORT).show();
            }
        });

        // The top back control produces the same result as the system back button.
        upperback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("w_balance",wallet_balance);
                intent.putExtra("transfarable_accno",transfarable_coono);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Sends a one-row request with key "ifsc" to the endpoint named by R.string.validateifsc, then
     * copies BANK and BRANCH from a JSON reply into both the TextViews and the bank and branch
     * fields.
     */
    class ValidateIFSC extends AsyncTask<String, String, String>{
        private String URL,FunctionName;
        private String[][] MetaData;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * Runs on the UI thread when the task is created, so the URL, function name and key/value
         * rows are fixed before the background call; RowLen is the number of rows in MetaData.
         */
        public ValidateIFSC(String ifsc_str) {
            URL= VoltStorage.getUrlHybrid();
            FunctionName=getResources().getString(R.string.validateifsc);
            RowLen=1;
            MetaData=new String[1][2];
            MetaData[0][0]="ifsc";
            MetaData[0][1]=ifsc_str;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception ignored){}
        }
        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block
            // immediately.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog1.cancel();
                    // An empty reply, or one containing "Not Found", clears bank and branch, which
                    // blocks submit; a reply that is not JSON or lacks BRANCH, BANKCODE or BANK
                    // throws before any field is set, so the previous values stay.
                    if (!result.equalsIgnoreCase("") && !result.contains("Not Found")){
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String branch_str=jsonObject.getString("BRANCH");
                            // A missing BANKCODE also throws, so it must be present even though
                            // its value is not kept.
                            jsonObject.getString("BANKCODE");
                            String bank_str=jsonObject.getString("BANK");
                            bankname.setText(String.format("Bank : %s", bank_str));
                            branchname.setText(String.format("Branch : %s", branch_str));
                            bank=bank_str;branch=branch_str;
                        }catch (Exception ignored){}
                    }else {
                        bankname.setText("");branchname.setText("");
                        bank="";branch="";
                    }
                }
            });
        }
        @Override
        protected String doInBackground(String[] objects) {
            Request rq=new Request(); String str;
            str=rq.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return str;
        }
    }

    /**
     * Sends mobile, account number, code and the uid from the intent as four key/value rows to the
     * endpoint named by R.string.verifyname.
     */
    class VerifyName extends AsyncTask<String, String, String>{
        private String URL,FunctionName;
        private String[][] MetaData;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public VerifyName(String accno, String ifsc, String mobile) {
            URL= VoltStorage.getUrlHybrid();
            FunctionName=getResources().getString(R.string.verifyname);
            RowLen=4;
            MetaData=new String[4][2];
            MetaData[0][0]="mobile";MetaData[0][1]=mobile;
            MetaData[1][0]="beneficiaryacc";MetaData[1][1]=accno;
            MetaData[2][0]="ifsccode";MetaData[2][1]=ifsc;
            MetaData[3][0]="uid";MetaData[3][1]=uid;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception ignored){}
        }
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog1.cancel();
                    // An empty reply is reported as no response, and a bare "success" string is
                    // reported as a failure, because a successful check is expected as a JSON
                    // object whose sts is "success".
                    if (!result.equalsIgnoreCase("")){
                        if (!result.equalsIgnoreCase("success")){
                            try {
                                JSONObject jsonObject=new JSONObject(result);
                                String sts=jsonObject.getString("sts");
                                // Both branches read wallet_balance from the reply, so the balance
                                // returned on exit follows the server after every parsed reply;
                                // only the success branch sets the name and isverified.
                                if (sts.equalsIgnoreCase("success")){
                                    String name_str=jsonObject.getString("Name");
                                    wallet_balance=jsonObject.getString("wallet_balance");
                                    name.setText(name_str); MessageBox("Name verification successful.");
                                    isverified="yes";
                                }else {
                                    String massage=jsonObject.getString("Massage");
                                    wallet_balance=jsonObject.getString("wallet_balance");
                                    MessageBox(massage);
                                }
                            }catch (Exception e){
                                // Non-JSON replies or missing keys end here, and wallet_balance is
                                // unchanged when the failure comes before its key is read.
                                MessageBox("Name verification failed. Please check your wallet balance.");
                            }
                        }else MessageBox("Beneficiary account creation failed.");
                    }else MessageBox("No response from bank.");
                }
            });
        }
        @Override
        protected String doInBackground(String[] objects) {
            Request rq=new Request(); String str;
            str=rq.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return str;
        }
    }

    /**
     * Sends nine rows, the seven form values plus isverified and uid, to the endpoint named by
     * R.string.createbeneficiary; accno is kept so it can be handed back to the caller.
     */
    class CreateBeneficiary extends AsyncTask<String, String, String>{
        private String URL,FunctionName,accno;
        private String[][] MetaData;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public CreateBeneficiary(String accno, String ifsc, String bnk_name, String branch, String mobile,String name,String email) {
            URL= VoltStorage.getUrlHybrid();
            FunctionName=getResources().getString(R.string.createbeneficiary);
            RowLen=9;
            MetaData=new String[9][2];
            MetaData[0][0]="accno";MetaData[0][1]=accno;
            MetaData[1][0]="ifsc";MetaData[1][1]=ifsc;
            MetaData[2][0]="bnk_name";MetaData[2][1]=bnk_name;
            MetaData[3][0]="branch";MetaData[3][1]=branch;
            MetaData[4][0]="mobile";MetaData[4][1]=mobile;
            MetaData[5][0]="name";MetaData[5][1]=name;
            MetaData[6][0]="email";MetaData[6][1]=email;

            // isverified is captured when the task is built, so a later change does not affect
            // this request.
            MetaData[7][0]="isverified";MetaData[7][1]=isverified;

            MetaData[8][0]="uid";MetaData[8][1]=uid;
            this.accno=accno;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception ignored){}
        }
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog1.cancel();
                    // Only "success" in any letter case counts as success; the account number
                    // becomes transfarable_coono, and isverified resets to "no" so the next payee
                    // needs its own check.
                    if (result.equalsIgnoreCase("success")){
                        MessageBox("Beneficiary account creation successful.");
                        transfarable_coono=accno;isverified="no";

                        // Clearing ifsc shortens its text below 11 characters, so no new lookup
                        // starts, and resetting bank and branch means the next submit needs a
                        // fresh lookup.
                        accountno.setText("");ifsc.setText("");bankname.setText("");branchname.setText("");
                        mobile.setText("");name.setText("");email.setText("");
                        bank="";branch="";
                    }
                    else MessageBox("Beneficiary account creation failed.");
                }
            });
        }
        @Override
        protected String doInBackground(String[] objects) {
            Request rq=new Request(); String str;
            str=rq.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return str;
        }
    }

    /**
     * Shows MSG in a modal dialog with the app icon and name that only its OK button closes; any
     * error while building or showing it is ignored.
     */
    private void MessageBox(String MSG){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(MSG);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = alertDialog.create();
            alert11.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
            alert11.setTitle(getResources().getString(R.string.app_name));
            alert11.show();
        }catch (Exception ignored){}
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("w_balance",wallet_balance);
        intent.putExtra("transfarable_accno",transfarable_coono);
        setResult(RESULT_OK, intent);
        finish();
    }
}

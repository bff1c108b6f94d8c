/*
 * An Android screen where the user registers a payout destination: either a bank account (account
 * number typed twice, IFSC and a verified holder name) or a VPA id. Typing an 11-character IFSC
 * starts ValidateIFSC, which fills the bank and branch labels. Tapping the name label or the
 * verify button asks the user to confirm a ₹5 charge, then runs VerifyName or VerifyVpa; on
 * success they record the verified values and lower the local balance by 5. The submit buttons run
 * AddBank or AddVPA only when the current input still equals those verified values. Each task
 * posts key/value rows through Request to the URL from VoltStorage and shows a progress dialog
 * meanwhile.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class AddBankForInstantTransfer extends AppCompatActivity {
    private LinearLayout upperback;
    /**
     * Input fields for the bank path (accountno, accountnorepet, ifsc) and the VPA path (vpaid).
     */
    private TextInputEditText accountno,accountnorepet,ifsc,vpaid;
    /**
     * name, bankname, branchname and vpaname are filled by server replies rather than typed; name
     * and vpaname must be non-empty before the matching submit is accepted.
     */
    private TextView name,bankname,branchname,submitbuttonbank,submitbuttonupi,vpaname;
    private Intent intent;
    private Context context;
    private ImageView verifybutton;
    /**
     * Balance as text, read from the launching intent. It is lowered by 5 after each successful
     * verification and returned to the caller as "T_balance".
     */
    private  String tradebalance;
    private String uid,marchent_key;
    /**
     * Set only after a successful verification, from the values that were sent. They stay null
     * until then, so the equals checks in the submit handlers fail and the user must verify first.
     */
    private String verifiedacc,verifiedifsc,verifiedvpa;
    /**
     * Kept as the text "false" or "true" rather than a boolean; it becomes "true" after AddBank or
     * AddVPA succeeds and is returned to the caller as "isbankcreated".
     */
    private String isbankcreated="false";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_for_instant_transfer);
        accountno=findViewById(R.id.accountno);
        accountnorepet=findViewById(R.id.accountnorepet);
        ifsc=findViewById(R.id.ifsc);
        name=findViewById(R.id.name);
        vpaid=findViewById(R.id.vpaid);
        submitbuttonbank=findViewById(R.id.submitbuttonbank);
        submitbuttonupi=findViewById(R.id.submitbuttonupi);
        upperback=findViewById(R.id.upperback);
        bankname=findViewById(R.id.bankname);
        branchname=findViewById(R.id.branchname);
        verifybutton=findViewById(R.id.verifybutton);
        vpaname=findViewById(R.id.vpaname);
        intent=getIntent();
        // Kept so the listeners and the inner task classes can build dialogs with this activity as
        // their context.
        context=this;
        // uid is copied into the request rows of VerifyName, AddBank, VerifyVpa and AddVPA when
        // each task is constructed.
        uid=intent.getStringExtra("uid");
        marchent_key=intent.getStringExtra("marchent_key");
        tradebalance=intent.getStringExtra("tradebalance");
        // Runs the bank checks in a fixed order and shows only the first failure. Each check sits
        // inside the previous one's success branch.
        submitbuttonbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accno=Objects.requireNonNull(accountno.getText()).toString().trim();
                String accrepet=Objects.requireNonNull(accountnorepet.getText()).toString().trim();
                String IFSC=Objects.requireNonNull(ifsc.getText()).toString().trim();

                String Name=name.getText().toString().trim();
                String bank=bankname.getText().toString().trim();
                if(!accno.equalsIgnoreCase("")){
                    if(!accrepet.equalsIgnoreCase("")){
                        if(!IFSC.equalsIgnoreCase("")){
                            // Requires a verified name and an account number and IFSC equal to the
                            // last verified pair. Editing either field after verification fails
                            // this check, even if the name label still shows text.
                            if(!Name.equalsIgnoreCase("") && accno.equals(verifiedacc) && IFSC.equals(verifiedifsc)){
                                // The bank value is the label text set by ValidateIFSC, so it
                                // carries the "Bank : " prefix, for example "Bank : X", and is
                                // sent to AddBank in that form.
                                if(!bank.equalsIgnoreCase("")) {
                                        // The two account entries are compared ignoring case;
                                        // after trimming, "12345" and "12345" match.
                                        if (accno.equalsIgnoreCase(accrepet)) {
                                            AddBank addBank=new AddBank(accno,bank,IFSC,Name);
                                            addBank.execute();
                                        } else {
                                            MessageBox("Both account number does't match");
                                        }
                                }else {
                                    MessageBox("Please enter bank name");
                                }
                            }else {
                                MessageBox("Please validate your account.");
                            }
                        }else {
                            MessageBox("Please enter IFSC.");
                        }
                    }else {
                        MessageBox("Please Re-Enter your account number.");
                    }
                }else {
                    MessageBox("Please enter your account number.");
                }
            }
        });

        // The VPA path: the entered id must equal the last verified VPA and must hold exactly one
        // '@' before AddVPA runs.
        submitbuttonupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String vpa=Objects.requireNonNull(vpaid.getText()).toString().trim();
                String vname=vpaname.getText().toString().trim();
                if(!vpa.equalsIgnoreCase("")){
                  if(!vname.equalsIgnoreCase("") && vpa.equals(verifiedvpa)){
                      // The limit -1 keeps trailing empty parts, so "a@b" gives 2 parts and
                      // passes, "a@b@c" gives 3 and fails, "ab" gives 1 and fails, and "a@" gives
                      // ["a", ""] and passes.
                      if(vpa.split("@",-1).length==2){
                          AddVPA addVPA=new AddVPA(vpa);
                          addVPA.execute();
                      }else{
                          MessageBox("Please enter a valid VPA Id");
                      }
                  }else {
                      MessageBox("Please verify name");
                  }
                }else {
                    MessageBox("Please enter VPA Id");
                }

            }
        });

        // The top back area returns the same result as onBackPressed, so the caller receives the
        // updated balance and the creation flag either way.
        upperback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("T_balance",tradebalance);
                intent.putExtra("isbankcreated",isbankcreated);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Each edit of the IFSC field starts at most one lookup. The trimmed text must be exactly
        // 11 characters: typing the 11th character triggers a lookup, a 12th does not, and
        // deleting back to 11 triggers another.
        ifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The charSequence passed to onTextChanged is the whole current text, not only the
                // changed part, so the length test sees the full IFSC.
                String IFSC=charSequence.toString().trim();
                if(IFSC.length()==11){
                    ValidateIFSC validateIFSC=new ValidateIFSC(IFSC);
                    validateIFSC.execute();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tapping the name label starts paid account-name verification. Only the two account
        // fields are checked here; the IFSC is sent as it stands.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accno=Objects.requireNonNull(accountno.getText()).toString().trim();
                String repeatacc=Objects.requireNonNull(accountnorepet.getText()).toString().trim();
                String IFSC=Objects.requireNonNull(ifsc.getText()).toString().trim();
                if(!accno.equalsIgnoreCase("")){
                    if(!repeatacc.equalsIgnoreCase("")){
                        if(accno.equalsIgnoreCase(repeatacc)){
                            AlertDialog.Builder builder=new AlertDialog.Builder(context);
                            // The user confirms the ₹5 charge before any request is sent. The
                            // dialog cannot be dismissed without choosing YES or NO.
                            builder.setMessage("₹5 will be deducted from your account for name verification are you sure to proceed?");
                            builder.setCancelable(false);
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    // Verification runs only when the balance is at least 5. For
                                    // example, "4.50" parses to 4.5, so the dialog closes with no
                                    // request and no message.
                                    if (Double.parseDouble(tradebalance)>=5) {
                                        // The account number and IFSC captured when the label was
                                        // tapped are sent, and on success they become the verified
                                        // pair.
                                        VerifyName verifyName = new VerifyName(accno, IFSC);
                                        verifyName.execute();
                                    }
                                }
                            });

                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    Toast.makeText(context, "OK", Toast.LENGTH_SHORT).show();
                                }
                            });

                            AlertDialog alertDialog=builder.create();
                            alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            alertDialog.setTitle(getResources().getString(R.string.app_name));
                            alertDialog.show();
                        }else {
                            MessageBox("Bth account number does't match.");
                        }
                    }else {
                        MessageBox("Please repeat your account number.");
                    }
                }else {
                    MessageBox("Please enter your account number.");
                }
            }
        });

        // Verifies the VPA id with the same charge confirmation and balance check as name
        // verification. Input errors here appear as toasts rather than MessageBox dialogs.
        verifybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String vpa=Objects.requireNonNull(vpaid.getText()).toString().trim();
                if(!vpa.equalsIgnoreCase("")){
                    if(vpa.split("@",-1).length==2){
                        AlertDialog.Builder builder=new AlertDialog.Builder(context);
                        builder.setMessage("₹5 will be deducted from your account for name verification are you sure to proceed?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                // Same minimum-balance rule as for the bank name: below 5, nothing
                                // is sent.
                                if (Double.parseDouble(tradebalance)>=5) {
                                    VerifyVpa verifyVpa = new VerifyVpa(vpa);
                                    verifyVpa.execute();
                                }
                            }
                        });

                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                Toast.makeText(context, "OK", Toast.LENGTH_SHORT).show();
                            }
                        });

                        AlertDialog alertDialog=builder.create();
                        alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                        alertDialog.setTitle(getResources().getString(R.string.app_name));
                        alertDialog.show();
                    }else {
                        Toast.makeText(context, "Please enter a valid VPA id", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "Please enter vpa id.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a single OK button, titled with the app name and logo.
     * Any exception while building or showing it is caught and dropped, so no message appears.
     */
    private void MessageBox(String MSG) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(MSG);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alert.setTitle(getResources().getString(R.string.app_name));
            alert.show();
        }catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("T_balance",tradebalance);
        intent.putExtra("isbankcreated",isbankcreated);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Sends the account number, IFSC and uid for holder-name lookup. On a "success" sts it shows
     * the returned "Massage" text as the name, charges 5 locally and records the verified pair.
     */
    class VerifyName extends AsyncTask<String,String,String>{
        private String URL= VoltStorage.getUrlHybrid();
        /**
         * These field initializers run on the UI thread when the task is constructed. Resources
         * are reached through the enclosing activity.
         */
        private String FunctionName=getResources().getString(R.string.verifynameforretialer);
        private int RowLen= 3;
        /**
         * Each row is a {key, value} pair, and RowLen tells Request how many rows to send.
         */
        private String[][] MetaData=new String[RowLen][2];
        private AlertDialog progressDialog;
        private AlertDialog.Builder alertBuilder;
        public VerifyName(String accno,String ifsc) {
            MetaData[0][0]="beneficiaryacc";
            MetaData[0][1]=accno;
            MetaData[1][0]="ifsccode";
            MetaData[1][1]=ifsc;
            MetaData[2][0]="uid";
            MetaData[2][1]=uid;
        }

        @Override
        protected void onPreExecute() {

            try {
                alertBuilder = new AlertDialog.Builder(AddBankForInstantTransfer.this.context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(AddBankForInstantTransfer.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(AddBankForInstantTransfer.this.context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }catch (Exception e){}

        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this
            // runnable immediately.
            AddBankForInstantTransfer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    // An empty reply string is treated as no response from the bank.
                    if(!s.equalsIgnoreCase("")){
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // Both keys are required: a reply missing "sts" or "Massage", or text
                            // that is not JSON, falls into the catch and reports an invalid
                            // response.
                            String response=jsonObject.getString("sts");
                            String msg=jsonObject.getString("Massage");
                            if(response.equalsIgnoreCase("success")){
                                double balance = Double.parseDouble(tradebalance);
                                // Locale.US forces '.' as the decimal separator, so the stored
                                // text can be parsed again by Double.parseDouble. For example,
                                // 12.5 - 5 = 7.5 is stored as "7.50".
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                double temp = balance - 5;
                                tradebalance = decimalFormat.format(temp);
                                // On success the "Massage" value is the verified holder name and
                                // becomes the name later sent by AddBank.
                                name.setText(msg);
                                // The values sent in this request are recorded, not the current
                                // field text. So edits made while the request was running still
                                // fail the submit check.
                                verifiedacc=MetaData[0][1];
                                verifiedifsc=MetaData[1][1];
                            }else {
                                // On failure the same "Massage" field is the error text shown to
                                // the user, and nothing is deducted.
                                MessageBox(msg);
                            }

                        }catch (Exception e){
                            MessageBox("Invalid response from bank.");
                        }
                    }else {
                        MessageBox("No response from bank.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String s = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return s;
        }
    }

    /**
     * Looks up an 11-character IFSC and writes the bank and branch into their labels with "Bank :
     * " and "Branch : " prefixes.
     */
    class ValidateIFSC extends AsyncTask<String,String,String>{
        private String URL=VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.validateifsc);
        private int RowLen=1;
        private String[][] MetaData=new String[RowLen][2];
        private AlertDialog progressDialog;
        private AlertDialog.Builder alertBuilder;
        public ValidateIFSC(String IFSC) {
            MetaData[0][0]="ifsc";
            MetaData[0][1]=IFSC;
        }

        @Override
        protected void onPreExecute() {
            try {
                alertBuilder=new AlertDialog.Builder(AddBankForInstantTransfer.this.context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(AddBankForInstantTransfer.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(AddBankForInstantTransfer.this.context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }catch (Exception e){}
        }

        @Override
        protected void onPostExecute(final String s) {
            AddBankForInstantTransfer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if(!s.equalsIgnoreCase("")){
                        // Any reply containing "Not Found" is ignored, and the labels keep
                        // whatever they showed before.
                        if(!s.contains("Not Found")){
                            try {
                                JSONObject jsonObject=new JSONObject(s);
                                String branch=jsonObject.getString("BRANCH");
                                // The BANKCODE value is not used, but getString throws when the
                                // key is absent. Such a reply reaches the empty catch, leaving
                                // both labels unchanged with no message.
                                jsonObject.getString("BANKCODE");
                                String bank=jsonObject.getString("BANK");
                                bankname.setText("Bank : "+bank);
                                branchname.setText("Branch : "+branch);
                            }catch (Exception e){}
                        }
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String s = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return s;
        }
    }

    /**
     * Stores the bank account under uid with the account number, bank label text, IFSC and
     * verified name. The reply carries "status", "code" and "description".
     */
    class AddBank extends AsyncTask<String,String,String>{
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.storeBankdataretailer);
        private int RowLen= 5;
        private String[][] MetaData=new String[RowLen][2];
        private AlertDialog progressDialog;
        private AlertDialog.Builder alertBuilder;
        public AddBank(String accno,String bankname,String ifsc,String name){
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="accno";
            MetaData[1][1]=accno;
            MetaData[2][0]="bname";
            MetaData[2][1]=bankname;
            MetaData[3][0]="ifsc";
            MetaData[3][1]=ifsc;
            MetaData[4][0]="name";
            MetaData[4][1]=name;
        }

        @Override
        protected void onPreExecute() {
            try {
                alertBuilder = new AlertDialog.Builder(AddBankForInstantTransfer.this.context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(AddBankForInstantTransfer.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(AddBankForInstantTransfer.this.context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }catch (Exception e){}
        }

        @Override
        protected void onPostExecute(final String s) {
            AddBankForInstantTransfer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    // Unlike ValidateIFSC, failures here are reported through MessageBox.
                    if(!s.equalsIgnoreCase("")){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            // The code value is unused, so a reply without the key is accepted.
                            jsonObject.optString("code");
                            String description = jsonObject.getString("description");
                            // Status matches "Success" ignoring case; any other status shows the
                            // server's description instead.
                            if (status.equalsIgnoreCase("Success")) {
                                // Clearing the form on success empties the name label, so a second
                                // submit needs a new verification. Clearing the IFSC fires the
                                // text watcher with length 0, which starts no lookup.
                                accountno.setText("");
                                accountnorepet.setText("");
                                ifsc.setText("");
                                bankname.setText("");
                                branchname.setText("");
                                name.setText("");
                                // Tells the caller, through the back result, that a destination
                                // was added.
                                isbankcreated="true";
                                MessageBox("Bank account stored successfully.");
                            }else {
                                MessageBox(description);
                            }
                        }catch (Exception e){
                            MessageBox("Invalid response from bank.");
                        }
                    }else {
                        MessageBox("No response from bank.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String s = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return s;
        }
    }

    /**
     * Resolves a VPA id to a customer name for uid. On a "success" sts it shows the name, records
     * the verified VPA and charges 5 locally.
     */
    class VerifyVpa extends AsyncTask<String,String,String>{
        private String URL=VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.validatevpa);
        private int RowLen=2;
        private String[][] MetaData=new String[RowLen][2];
        private AlertDialog progressDialog;
        private AlertDialog.Builder alertBuilder;
        public VerifyVpa(String vpaid) {
            MetaData[0][0]="vpa";
            MetaData[0][1]=vpaid;
            MetaData[1][0]="uid";
            MetaData[1][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alertBuilder = new AlertDialog.Builder(AddBankForInstantTransfer.this.context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(AddBankForInstantTransfer.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(AddBankForInstantTransfer.this.context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }catch (Exception e){}
        }

        @Override
        protected void onPostExecute(final String s) {
            AddBankForInstantTransfer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if(!s.equalsIgnoreCase("")){
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            String status=jsonObject.getString("sts");
                            // customer_name doubles as the error text when status is not success.
                            // A reply without it throws into the catch, which reports an invalid reply.
                            String name=jsonObject.getString("customer_name");
                            if(status.equalsIgnoreCase("success")){
                                // The displayed name is what the VPA submit handler later requires
                                // to be non-empty.
                                vpaname.setText(name);
                                // As in VerifyName, the id that was sent is recorded, so editing
                                // the VPA afterwards fails the submit check.
                                verifiedvpa=MetaData[0][1];
                                double balance = Double.parseDouble(tradebalance);
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                double temp = balance - 5;
                                // Same two-decimal, Locale.US formatting as the name check; for
                                // example, 5.00 becomes "0.00".
                                tradebalance = decimalFormat.format(temp);
                            }else {
                                MessageBox(name);
                            }
                        }catch (Exception e){
                            MessageBox("Invalid response from bank.");
                        }
                    }else {
                        MessageBox("No response from bank.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String s = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return s;
        }
    }

    /**
     * Stores the VPA id under uid and reads the same status, code and description reply shape as
     * AddBank.
     */
    class AddVPA extends AsyncTask<String,String,String>{
        private String URL=VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.storeVpadataretailer);
        private int RowLen=2;
        private String[][] MetaData=new String[RowLen][2];
        private AlertDialog progressDialog;
        private AlertDialog.Builder alertBuilder;

        public AddVPA(String vpaid){
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="vpa";
            MetaData[1][1]=vpaid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alertBuilder = new AlertDialog.Builder(AddBankForInstantTransfer.this.context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(AddBankForInstantTransfer.this.context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(AddBankForInstantTransfer.this.context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }catch (Exception e){}
        }

        @Override
        protected void onPostExecute(final String s) {
            AddBankForInstantTransfer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if(!s.equalsIgnoreCase("")){
                        // The verified name is cleared on any non-empty reply before parsing, so
                        // after a failed store the user must verify the VPA again before
                        // resubmitting.
                        vpaname.setText("");
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            String status=jsonObject.getString("status");
                            // As in AddBank, a missing code key is accepted.
                            jsonObject.optString("code");
                            String description=jsonObject.getString("description");
                            if(status.equalsIgnoreCase("Success")){
                                // Only the VPA field is cleared on success. verifiedvpa keeps its
                                // value, but the emptied name label blocks a repeat submit.
                                vpaid.setText("");
                                // Either a stored bank account or a stored VPA sets the same flag
                                // returned to the caller.
                                isbankcreated="true";
                                MessageBox("VPA id stored successfully.");
                            }else {
                                MessageBox(description);
                            }
                        }catch (Exception e){
                            MessageBox("Invalid response from bank.");
                        }
                    }else {
                        MessageBox("No response from bank.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request runs on the background thread, and its reply string is handed to
            // onPostExecute.
            Request request = new Request();
            String s = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return s;
        }
    }
}

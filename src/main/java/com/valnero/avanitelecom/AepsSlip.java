/*
 * Shows the result slip of a transaction from string extras passed in the launching Intent, and
 * lets the user fetch a printable report for it. onCreate reads the extras into fields, picks a
 * green success or red failure scheme from txnSts, then fills the text views. Pressing print runs
 * PrintReport, which packs merchantTxnId and subMerchantId into a name/value array, sends it on a
 * background thread to the URL from VoltStorage.getUrlHybrid, and then opens the print-report URL
 * built from the returned string. The inner task reads the activity's fields, so it only sees
 * values once onCreate has copied the extras.
 */
package com.valnero.avanitelecom;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

public class AepsSlip extends AppCompatActivity {

    private Context context;
    /**
     * These "" defaults are overwritten in onCreate by getStringExtra, which returns null for any
     * key the sender did not put.
     */
    private String txnSts ="", requestTransactionTime ="", bankRRN ="", transactionAmount ="", balanceAmount ="", bankName ="", govtid ="", merchantTxnId ="", fpTransactionId ="", idtype ="", message ="", responce ="", subMerchantId ="";
    private TextView txnsts, amount, bankrrn, balance, datetimetext, bnkname, aadhaarno, pendigreport;
    private Button printButton;
    private ImageView statusimage;
    private Intent intent;
    private TextView transactionstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_slip);
        intent = getIntent();
        context = this;

        txnsts = findViewById(R.id.txnsts);
        amount = findViewById(R.id.amount);
        bankrrn = findViewById(R.id.bankrrn);
        balance = findViewById(R.id.balance);
        datetimetext = findViewById(R.id.datetimetext);
        bnkname = findViewById(R.id.bnkname);
        aadhaarno = findViewById(R.id.aadhaarno);
        pendigreport = findViewById(R.id.pendigreport);
        printButton = findViewById(R.id.printButton);
        statusimage = findViewById(R.id.statusimage);
        transactionstatus = findViewById(R.id.transactionstatus);


        // The sender must use exactly these keys; txnSts matters most, since the colour scheme
        // below is chosen by calling equalsIgnoreCase on it.
        txnSts = intent.getStringExtra("txnSts");
        requestTransactionTime = intent.getStringExtra("requestTransactionTime");
        bankRRN = intent.getStringExtra("bankRRN");
        transactionAmount = intent.getStringExtra("transactionAmount");
        balanceAmount = intent.getStringExtra("balanceAmount");
        bankName = intent.getStringExtra("bankName");
        govtid = intent.getStringExtra("govtid");
        merchantTxnId = intent.getStringExtra("merchantTxnId");
        fpTransactionId = intent.getStringExtra("fpTransactionId");
        idtype = intent.getStringExtra("idtype");
        message = intent.getStringExtra("message");
        responce = intent.getStringExtra("responce");
        subMerchantId = intent.getStringExtra("subMerchantId");

        // The match ignores case, so "SUCCESS" or "success" both choose the green image and
        // colours; any other value, such as "FAILED" or "PENDING", falls to the red branch and the
        // text "Transaction Failed".
        if (txnSts.equalsIgnoreCase("SUCCESS")) {
            statusimage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.aepssuccessimage, null));
            transactionstatus.setText("Transaction Successful");
            transactionstatus.setTextColor(ResourcesCompat.getColor(getResources(), R.color.LightGreen, null));
            pendigreport.setTextColor(ResourcesCompat.getColor(getResources(), R.color.LightGreen, null));
            txnsts.setTextColor(ResourcesCompat.getColor(getResources(), R.color.LightGreen, null));
            printButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.LightGreen, null));
        } else {
            statusimage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.failedaeps, null));
            transactionstatus.setText("Transaction Failed");
            transactionstatus.setTextColor(ResourcesCompat.getColor(getResources(), R.color.AkashvanitelecommunicationRedDark, null));
            pendigreport.setTextColor(ResourcesCompat.getColor(getResources(), R.color.AkashvanitelecommunicationRedDark, null));
            txnsts.setTextColor(ResourcesCompat.getColor(getResources(), R.color.AkashvanitelecommunicationRedDark, null));
            printButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.AkashvanitelecommunicationRedDark, null));
        }

        // A new PrintReport is built on each click because an AsyncTask instance can be executed
        // only once; two quick clicks start two requests, each with its own dialog.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PrintReport().execute();
            }
        });

        // The server's message goes to the report line, and both amounts get a rupee sign
        // prepended as plain text, so a transactionAmount of "500.00" shows as "₹500.00".
        pendigreport.setText(message);
        txnsts.setText(txnSts);
        amount.setText("₹" + transactionAmount);
        bankrrn.setText(bankRRN);
        balance.setText("₹" + balanceAmount);
        datetimetext.setText(requestTransactionTime);
        bnkname.setText(bankName);
        aadhaarno.setText(govtid);
    }

    /**
     * Fetches a request key for this transaction off the UI thread while a progress dialog is
     * shown, then hands the report URL to whatever app handles ACTION_VIEW for it.
     */
    class PrintReport extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user cannot dismiss it while the request runs;
            // onPostExecute cancels it. Any exception while building or showing it is swallowed.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setTitle("Fetching Report");
                dialog1.show();
            } catch (Exception e) {
            }
        }
        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // at once rather than queuing it.
            AepsSlip.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Example: with a returned key "K1" and subMerchantId "S9", the viewed URI is
                    // the print-report base followed by "?rm=K1&xm=S9"; neither value is
                    // URL-encoded here.
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(VoltStorage.getUrlprintreport() + "?rm=" + s + "&xm=" + subMerchantId));
                    startActivity(in);
                }
            });
        }
        /**
         * Field initializers run before the constructor body, so URL is read from VoltStorage when
         * the task is created, not when it executes.
         */
        private String URL =VoltStorage.getUrlHybrid();
        private String FunctionName;
        private int RowLen = 2;
        /**
         * Each row is a [name, value] pair, and RowLen tells RequestToWebServer how many rows to
         * send, so it must match the number of filled rows.
         */
        private String[][] MetaData = new String[2][2];

        /**
         * merchantTxnId and subMerchantId are copied from the activity at construction time;
         * FunctionName comes from a string resource.
         */
        public PrintReport() {
            FunctionName = getResources().getString(R.string.getrequestkeyApp);
            MetaData[0][0] = "merchantTxnId";
            MetaData[0][1] = merchantTxnId;
            MetaData[1][0] = "subMerchantId";
            MetaData[1][1] = subMerchantId;

        }

        @Override
        protected String doInBackground(String... aurl) {
            // The value returned here becomes the s argument passed to onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

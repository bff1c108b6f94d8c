/*
 * Shows a user's wallet balance and virtual account details, lets the user top up the wallet
 * through Razorpay Checkout, and hands the latest balance back to the caller when it closes. All
 * values arrive as string intent extras, and a new user is offered ApplyForVirtualAccount instead
 * of seeing the details. A top-up runs in three steps: ExecueFundTransfer asks the server for an
 * order, Checkout collects the payment, and onPaymentSuccess starts ProcessPayment, which reports
 * the credited balance. Each server task shows a non-cancelable progress dialog, sends name/value
 * rows through Request, and parses the JSON reply on the main thread. The shared w_balance field
 * is what the activity's own finish paths put in the result intent.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so that Checkout, opened with this activity, reports
 * the payment outcome to onPaymentSuccess or onPaymentError below.
 */
public class SmartCollect extends AppCompatActivity implements PaymentResultWithDataListener {

    private Intent intent;
    /**
     * Copies of the launching intent's extras, read once in onCreate; w_balance is the only one
     * reassigned later, by ProcessPayment after a credited top-up.
     */
    private String uid,phone,email,w_balance,isnewuser,accno,ifsc,bankname,user_name,handel,address;
    private TextView walletbal,virtualaccountno,virtualifsc,virtualbank,vpausername,vpahandel,vpaaddress,amount;
    private Context context;
    private LinearLayout reportsection;
    private ImageView sendicon;
    /**
     * Holds this activity so the Checkout call inside ExecueFundTransfer's callback can pass it to
     * co.open.
     */
    private Activity activity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_collect);
        walletbal = findViewById(R.id.walletbal);
        virtualaccountno = findViewById(R.id.virtualaccountno);
        virtualifsc = findViewById(R.id.virtualifsc);
        virtualbank = findViewById(R.id.virtualbank);
        vpausername = findViewById(R.id.vpausername);
        vpahandel = findViewById(R.id.vpahandel);
        vpaaddress = findViewById(R.id.vpaaddress);
        amount = findViewById(R.id.amount);
        reportsection =findViewById(R.id.reportsection);
        sendicon = findViewById(R.id.sendicon);

        // Every extra is read with getStringExtra, so a missing key yields null for that field
        // rather than a default.
        intent = getIntent();
        context = this;
        uid = intent.getStringExtra("uid");
        phone = intent.getStringExtra("phone");
        email = intent.getStringExtra("email");
        w_balance = intent.getStringExtra("w_balance");
        isnewuser = intent.getStringExtra("isnewuser");
        accno = intent.getStringExtra("accno");
        ifsc = intent.getStringExtra("ifsc");
        bankname = intent.getStringExtra("bankname");
        user_name = intent.getStringExtra("user_name");
        handel = intent.getStringExtra("handel");
        address = intent.getStringExtra("address");
        // Prefixes the rupee sign to the raw balance string with no number formatting, for example
        // "150.50" shows as "₹150.50".
        walletbal.setText("\u20B9" +w_balance);

        activity = this;
        // Opens SmartCollectReport with only the uid; none of the account fields travel with it.
        reportsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SmartCollectReport.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });


        amount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Caps the typed amount at 2000 by removing the last character: typing "2500" parses
            // to 2500 > 2000, so the text becomes "250". setText fires this listener again with
            // "250", which passes the check and stops the loop.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Amounts above 2000 are rejected by dropping the last typed digit
                try {
                    String amd = s.toString();
                    if (!amd.equalsIgnoreCase("")) {
                        // Input that does not parse as an int, such as a value beyond int range,
                        // throws here and is swallowed by the catch, so that text is left
                        // unchanged.
                        int ammount = Integer.parseInt(amd);
                        if (ammount > 2000) {
                            amd = amd.substring(0, amd.length() - 1);
                            amount.setText(amd);
                        }
                    }
                } catch (Exception e) {

                }


            }
        });

        sendicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field again instead of trusting the watcher; empty or non-numeric text
                // makes the click do nothing with no message.
                String amd =amount.getText().toString().trim();
                int ammount;
                try {
                    ammount = Integer.parseInt(amd);
                } catch (NumberFormatException e) {
                    return;
                }
                // Repeats the 2000 bound from the watcher; the trimmed string, not the parsed int,
                // is what the order request and checkout receive.
                if(ammount<=2000) {
                    ExecueFundTransfer bg = new ExecueFundTransfer(amd);
                    bg.execute();
                }

            }
        });


        // Only the exact word "yes" (any case) counts as a new user; any other value takes the
        // else branch and shows the account details from the extras.
        if(isnewuser.equalsIgnoreCase("yes")){
            try {
                AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("If you don't have any virtual account press apply.");
                alert1.setCancelable(false);
                // APPLY starts the server request; the result dialog or details replace this
                // prompt once the task finishes.
                alert1.setPositiveButton("APPLY",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    int id) {
                                ApplyForVirtualAccount bg = new ApplyForVirtualAccount();
                                bg.execute();
                            }
                        });
                // CANCEL leaves without an account, returning the balance unchanged as RESULT_OK
                // so the caller still receives w_balance.
                alert1.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.putExtra("w_balance", w_balance);
                                setResult(RESULT_OK, intent);
                                finish();


                            }
                        });
                AlertDialog alert11 = alert1.create();
                alert11.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                alert11.setTitle(getResources().getString(R.string.app_name));
                alert11.show();
            }catch (Exception e){

            }

        }else{
            virtualaccountno.setText(accno);
            virtualifsc.setText(ifsc);
            virtualbank.setText(bankname);
            vpausername.setText(user_name);
            vpahandel.setText(handel);
            vpaaddress.setText(address);
        }


    }

    /**
     * Takes the order and payment ids from PaymentData and ignores the first parameter;
     * ProcessPayment sends both ids with the uid so the server can credit the wallet.
     */
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        String razorpay_order_id = paymentData.getOrderId();
        String razorpay_payment_id = paymentData.getPaymentId();
        ProcessPayment bg = new ProcessPayment(razorpay_payment_id, razorpay_order_id);
        bg.execute();


    }

    /**
     * Shows Checkout's error response text as-is; no server call is made and the balance stays
     * unchanged.
     */
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        MessageBox(response);
    }


    /**
     * Back always returns RESULT_OK with the current w_balance, which reflects any top-up credited
     * during this visit.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("w_balance", w_balance);
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Shows a non-cancelable dialog with a single OK button that only dismisses it; any exception
     * while building or showing it is swallowed, so no message appears in that case.
     */
    private void MessageBox(String msg) {
        try {
            AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
            alert1.setMessage(msg);
            alert1.setCancelable(false);
            alert1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });

            AlertDialog alert11 = alert1.create();
            alert11.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alert11.setTitle(getResources().getString(R.string.app_name));
            alert11.show();


        } catch (Exception e) {

        }

    }


    /**
     * Asks the server to create a virtual account for uid and fills the detail views from the
     * reply, or shows the reason and closes the activity.
     */
    class ApplyForVirtualAccount extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;

        /**
         * These initialisers run when the task is constructed, so getResources() is called on the
         * outer activity at that moment rather than in the background.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.applyforvirtualaccount);
        private int RowLen = 1;
        /**
         * One name/value row per parameter; RowLen must equal the number of rows filled in the
         * constructor.
         */
        private String MetaData[][] = new String[1][2];


        public ApplyForVirtualAccount() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);

                alert1.setView(progressBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (final Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this body
            // immediately.
            runOnUiThread(new Runnable() {

                public void run() {

                    try {
                        // Closes the progress dialog before parsing, so it is gone whether the
                        // reply succeeds, fails or cannot be parsed.
                        dialog1.cancel();
                        final JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            // The JSON keys are read exactly as spelled here; any key absent from
                            // the reply throws and falls to the catch below.
                            String virtual_accont_umber = jsonObj.getString("virtual_accont_umber");
                            String ifsc = jsonObj.getString("ifsc");
                            String bank_name = jsonObj.getString("bank_name");
                            String username = jsonObj.getString("username");
                            String handle = jsonObj.getString("handle");
                            String address = jsonObj.getString("address");

                            // Only the views are updated; the activity's accno, ifsc and other
                            // fields keep their intent values because these locals shadow them.
                            virtualaccountno.setText(virtual_accont_umber);
                            virtualifsc.setText(ifsc);
                            virtualbank.setText(bank_name);
                            vpausername.setText(username);
                            vpahandel.setText(handle);
                            vpaaddress.setText(address);
                        }else {
                            String reason = jsonObj.getString("reason");
                            AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
                            alert1.setMessage(reason);
                            alert1.setCancelable(false);
                            alert1.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {

                                            dialog.cancel();
                                            Intent intent = new Intent();
                                            intent.putExtra("w_balance", w_balance);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                            AlertDialog alert11 = alert1.create();
                            alert11.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            alert11.setTitle(getResources().getString(R.string.app_name));
                            alert11.show();
                        }

                    } catch (final Exception e) {
                        // Reached for an unparsable reply, a missing key, or any other exception
                        // in this block; the activity stays open.
                        MessageBox("Unable to apply for virtual account. Please try again.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; the returned string is handed unchanged to onPostExecute.
            String ret = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);

            return ret;
        }


    }


    /**
     * Reports a completed Checkout payment to the server and applies the balance it returns.
     */
    class ProcessPayment extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.processBalance);
        private int RowLen = 3;
        /**
         * Three rows: the payment id, the order id and the uid, matching RowLen = 3.
         */
        private String MetaData[][] = new String[3][2];


        public ProcessPayment(String razorpay_payment_id, String razorpay_order_id) {
            MetaData[0][0] = "razorpay_payment_id";
            MetaData[0][1] = razorpay_payment_id;
            MetaData[1][0] = "razorpay_order_id";
            MetaData[1][1] = razorpay_order_id;
            MetaData[2][0] = "uid";
            MetaData[2][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);

                alert1.setView(progressBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (final Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {

                public void run() {

                    try {
                        dialog1.cancel();
                        final JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        // description and balance are read before status is checked, so a reply
                        // missing either key goes to the catch even when status is success.
                        String description = jsonObj.getString("description");
                        String balance = jsonObj.getString("balance");
                        if (status.equalsIgnoreCase("success")) {
                            // Updating the shared field makes later back presses and dialog exits
                            // return the new balance.
                            w_balance = balance;
                            walletbal.setText("\u20B9"+w_balance);
                            // Clearing the field prevents the same amount from being resubmitted
                            // by another tap on the send icon.
                            amount.setText("");
                            MessageBox("Balance added successfully.Your present balance "+"\u20B9"+balance);
                        } else {
                            MessageBox(description);
                        }

                    } catch (Exception e) {
                        // Shows the exception's own message, which may be the JSON parser's text
                        // rather than a user-facing sentence.
                        MessageBox(e.getMessage());
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            String ret = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);

            return ret;
        }


    }



    /**
     * Creates a server order for the typed amount and, on success, opens Checkout configured with
     * the order id and prefill details from the reply.
     */
    class ExecueFundTransfer extends AsyncTask<String, String, String> {

        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        /**
         * Keeps the amount string so the same value given to the order request also goes into the
         * checkout options.
         */
        private String amt="";

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.createorderrazore);
        private int RowLen = 2;
        /**
         * Two rows, uid and amount, matching RowLen = 2.
         */
        private String MetaData[][] = new String[2][2];


        public ExecueFundTransfer(String amount) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "amount";
            MetaData[1][1] = amount;
            amt=amount;
        }

        @Override
        protected void onPreExecute() {
            try {

                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);

                alert1.setView(progressBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (final Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {

                public void run() {
                    // Unlike the other tasks, the dialog is closed outside the try, before the
                    // reply is parsed.
                    dialog1.cancel();
                    try {
                        final JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            String orderid = jsonObj.getString("orderid");
                            // the server returns the checkout key in the "note" field
                            String check_key = jsonObj.getString("note");
                            String name = jsonObj.getString("name");
                            String email = jsonObj.getString("email");
                            String mob = jsonObj.getString("mob");

                            // The outer field is copied into a final local because the anonymous
                            // Runnable can only capture final or effectively final locals.
                            final Activity activity = SmartCollect.this.activity;

                            final Checkout co = new Checkout();

                            // The checkout key comes from the server reply on every order rather
                            // than being fixed in the app.
                            co.setKeyID(check_key);
                            co.setImage(R.drawable.logo);


                            try {
                                JSONObject options = new JSONObject();
                                // name, email and mob come from this reply, not from the
                                // activity's email and phone extras.
                                options.put("name", name);
                                options.put("description", "Balance Request");
                                options.put("image", "https://merchant.example/images/merchant_homepage.png");
                                options.put("order_id", orderid);
                                // Dotted keys such as "theme.color" and "prefill.email" are put as
                                // flat string keys in one JSONObject, not as nested objects.
                                options.put("theme.color", "#3399cc");
                                options.put("currency", "INR");
                                options.put("amount", amt);
                                options.put("prefill.email", email);
                                options.put("prefill.contact", mob);
                                // Starts the Checkout flow; its result arrives later through
                                // onPaymentSuccess or onPaymentError, not as a return value here.
                                co.open(activity, options);
                            } catch (Exception e) {
                                // Any failure while building options or opening Checkout is shown
                                // with its exception message, and no payment starts.
                                MessageBox(e.getMessage());
                            }


                        } else {
                            // A refused order shows the server's reason and leaves the activity
                            // open so the user can retry.
                            String reason = jsonObj.getString("reason");

                            MessageBox(reason);
                        }

                    } catch (final Exception e) {
                        // Covers an unparsable reply or missing keys; the inner catch has already
                        // handled failures while opening Checkout.
                        MessageBox("Unable to create order. Please try again.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            String ret = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);

            return ret;
        }


    }

}

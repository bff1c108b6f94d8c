/*
 * Shows a user's trade and wallet balances, and lets them move trade balance to the wallet or
 * request a payout to their bank account. The balances arrive as intent extras. They are then kept
 * only as the text of two labels: each click handler parses its balance back out of the label, and
 * each finished request writes new balances into it. Every server call is an AsyncTask subclass
 * that shows a blocking progress dialog, sends name/value rows through Request.RequestToWebServer,
 * and parses a "~"-separated reply on the UI thread. Pressing back returns the current label
 * values to the caller.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class TransfarBalance extends AppCompatActivity {
    /**
     * Amount typed by the user, shared by both transfer buttons and cleared after each transfer
     * reply.
     */
    private EditText amounttext;
    private TextView wallettransfer,ifsccode,accountnumber;
    private TextView tradebalance, walletbalance, banktransfer, kycvarificationnotice;
    private Intent intent;
    /**
     * Read from the intent in onCreate; GetBankAccountDetails and TransferFundFromTreadToWallet
     * copy it when they are constructed.
     */
    private String uid = "";
    /**
     * Sent only with the bank payout request, not with the wallet transfer or the account lookup.
     */
    private String marchent_key = "";
    /**
     * Starts true and is set to false when the account lookup returns an empty reply.
     */
    private boolean iskycdone = true;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfar_balance);
        tradebalance = findViewById(R.id.tradebalance);
        walletbalance = findViewById(R.id.walletbalance);
        banktransfer = findViewById(R.id.banktransfer);
        ifsccode = findViewById(R.id.ifsccode);
        accountnumber = findViewById(R.id.accountnumber);
        wallettransfer = findViewById(R.id.wallettransfer);
        kycvarificationnotice = findViewById(R.id.kycvarificationnotice);
        amounttext = findViewById(R.id.amounttext);
        intent = getIntent();
        context = this;
        // Labels hold "₹ " plus the raw extra, so a missing extra shows as "₹ null".
        tradebalance.setText("₹ " + intent.getStringExtra("tradebalance"));
        walletbalance.setText("₹ " + intent.getStringExtra("walletbalance"));
        uid = intent.getStringExtra("uid");
        marchent_key = intent.getStringExtra("marchent_key");
        wallettransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String amount = amounttext.getText().toString().trim();
                // drop the leading rupee sign
                String tbalance = tradebalance.getText().toString().trim().substring(1);
                if (!amount.equalsIgnoreCase("")) {
                    double amount1;
                    try {
                        amount1 = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "Please Enter Number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The wallet transfer needs the amount to be no more than the trade balance.
                    // Example: balance 500 and amount 500 gives 0, which passes.
                    if ((Double.parseDouble(tbalance) - amount1) >= 0) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Are you sure to transfer trade balance to wallet?");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The amount goes to the server as the trimmed text
                                            // the user typed, not as the parsed double.
                                            new TransferFundFromTreadToWallet(uid, amount).execute();
                                        }
                                    });
                            builder.setNegativeButton(
                                    "NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert11 = builder.create();
                            alert11.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            alert11.setTitle(getResources().getString(R.string.app_name));
                            alert11.show();
                        } catch (Exception e) {
                            Toast.makeText(context, "Please Enter Number.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "You don't have sufficient trade balance to transfer.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                }
            }
        });
        banktransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String amount = amounttext.getText().toString().trim();
                // drop the leading rupee sign
                String tbalance = tradebalance.getText().toString().trim().substring(1);
                if (!amount.equalsIgnoreCase("")) {
                    double amount1;
                    try {
                        amount1 = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "Please Enter Number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The bank payout also reserves 5 on top of the amount. Example: balance 500
                    // with amount 495 gives 0 and passes, while amount 496 gives -1 and is
                    // refused.
                    if ((Double.parseDouble(tbalance) - amount1 - 5) >= 0) {
                        try {
                            // The minimum of 100 is checked only after the balance check, so a low
                            // balance is reported first even for small amounts.
                            if (amount1 >= 100) {
                                new MoveToBankrequest(amount, tbalance).execute();
                            } else {
                                Toast.makeText(context, "Minimum transferable amount ₹100.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(context, "Please Enter Number.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "You don't have sufficient trade balance to transfer.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, "Please Enter Amount.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on every creation of the activity; its reply fills the account and IFSC labels or
        // marks the account as unverified.
        new GetBankAccountDetails().execute();
    }

    @Override
    public void onBackPressed() {
        // Removing "₹" and trimming gives the bare number, for example "₹ 450" becomes "450".
        // These values reflect any transfers made on this screen.
        String t_balance = tradebalance.getText().toString().trim().replace("₹","").trim();
        String w_balance = walletbalance.getText().toString().trim().replace("₹","").trim();
        Intent intent = new Intent();
        intent.putExtra("t_balance",t_balance);
        intent.putExtra("w_balance",w_balance);
        // The caller receives RESULT_OK with t_balance and w_balance extras, so it can refresh its
        // own balances without another request.
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Moves an amount from trade to wallet. The reply is "trade~wallet" on success; any reply
     * without "~" is shown to the user as a message.
     */
    class TransferFundFromTreadToWallet extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        /**
         * RowLen is the row count of MetaData and is also passed to the request call, so the two
         * must stay equal.
         */
        private int RowLen = 2;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * Each row is a name/value pair: column 0 holds the parameter name and column 1 its value.
         */
        private String[][] MetaData = new String[RowLen][2];


        public TransferFundFromTreadToWallet(String uid, String amount) {
            URL = VoltStorage.getUrlHybrid();
            FunctionName = "TransferTradeToWallet";
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "amount";
            MetaData[1][1] = amount;
        }

        @Override
        protected void onPreExecute() {
            // Any exception while building the progress dialog is swallowed, so the request still
            // runs without it.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progBar = new ProgressBar(context);
                progBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progBar.setLayoutParams(params);
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    amounttext.setText("");
                    // Example: the reply "400~100" sets trade to "₹ 400" and wallet to "₹ 100". A
                    // reply with no "~" gives a single element, which is shown as the message.
                    String[] split = result.split("~");
                    if (split.length > 1) {
                        tradebalance.setText("₹ " + split[0]);
                        walletbalance.setText("₹ " + split[1]);
                        Toast.makeText(context, "Transfer Successful", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, split[0], Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Fetches the user's bank account number and IFSC code by uid, and marks the account
     * unverified when the reply is empty.
     */
    class GetBankAccountDetails extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        private String[][] MetaData = new String[RowLen][2];


        public GetBankAccountDetails() {
            URL = VoltStorage.getUrlHybrid();
            FunctionName = "getaccountdetais";
            MetaData[0][0] = "uid";
            // Reads the activity's uid at construction time, so the request uses whatever value
            // uid held when the task was created.
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progBar = new ProgressBar(context);
                progBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progBar.setLayoutParams(params);
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply is treated as "no verified account" rather than as an error
                    // message.
                    if (!result.equalsIgnoreCase("")) {
                        String[] split = result.split("~");
                        // "account~ifsc" fills both labels. Any other non-empty reply without "~"
                        // is shown as a toast and leaves the labels unchanged.
                        if (split.length > 1) {
                            accountnumber.setText("Account No: "+split[0]);
                            ifsccode.setText("IFSC Code: "+split[1]);
                        } else {
                            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        iskycdone = false;
                        // Replaces the notice's left drawable and switches its text color and text
                        // to the unverified state.
                        kycvarificationnotice.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.drawableuncheck), null, null, null);
                        kycvarificationnotice.setTextColor(getResources().getColor( R.color.AkashvanitelecommunicationRedDark ));
                        kycvarificationnotice.setText("Your Account is not verified");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }


    /**
     * Sends a bank payout request using the merchant key, the requested amount and the balance as
     * read from the label.
     */
    class MoveToBankrequest extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        private int RowLen = 3;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        private String[][] MetaData = new String[RowLen][2];


        /**
         * Unlike the other tasks, this constructor takes no uid; it copies marchent_key from the
         * activity instead.
         */
        public MoveToBankrequest(String amount, String present_balance) {
            URL = VoltStorage.getUrlHybrid();
            FunctionName = "MoveToBankRequest";
            MetaData[0][0] = "marchent_key";
            MetaData[0][1] = marchent_key;
            MetaData[1][0] = "amount";
            MetaData[1][1] = amount;
            MetaData[2][0] = "present_balance";
            MetaData[2][1] = present_balance;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progBar = new ProgressBar(context);
                progBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progBar.setLayoutParams(params);
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    amounttext.setText("");
                    // The limit of -1 keeps trailing empty fields, so "success~" still splits into
                    // two elements and yields an empty balance.
                    String[] split = result.split("~", -1);
                    // A reply with no "~" closes the dialog and clears the amount but shows no
                    // toast.
                    if (split.length > 1) {
                        // "success~450" updates only the trade balance, to "₹ 450"; the wallet
                        // label is not touched. Any other first field is shown as the message.
                        if (split[0].equalsIgnoreCase("success")) {
                            tradebalance.setText("₹ " + split[1]);
                            Toast.makeText(context, "Transfer successful", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, split[0], Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw reply string, which AsyncTask then
            // hands to onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

/*
 * Shows the outcome of an electricity bill payment whose details arrive as Intent extras, tinting
 * every detail field and choosing an icon and message from the status, and lets the user open a
 * printable receipt. Pressing print starts the inner background task, which sends the order id and
 * the activity's uid to a web-service function. When a non-empty reply comes back, the task builds
 * a receipt URL from it and hands the URL to an external viewer. The task reads the activity's
 * fields, so uid must be loaded from the Intent in onCreate before the button can be used. Going
 * back returns RESULT_OK to the caller.
 */
package com.rallerel.pay.softpay;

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
import androidx.core.content.ContextCompat;

public class ElectricityBillPayReport extends AppCompatActivity {

    /**
     * Detail views are filled once in onCreate; pendigreport holds the status message, which is
     * not an extra.
     */
    private TextView orderid, statusText, mobileText, AmountText, TransIdText, serviceText,
            resTextText, creditUsedText, billAmountText, billNameText, pendigreport;
    private ImageView statusimage;

    /**
     * Each field is null when the caller did not supply that extra; uid is also read by
     * CreatePrintingLink.
     */
    private String orderId, status, mobile, Amount, TransId, resText, creditUsed, service, board, billAmount,
            customerPhone, uid;
    /**
     * Kept so the inner task can build its dialog and progress bar against this activity.
     */
    private Context context;
    private Intent intent;
    private Button printButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_pay_report);
        statusimage=findViewById(R.id.statusimage);
        orderid=findViewById(R.id.orderid);
        statusText=findViewById(R.id.statusText);
        mobileText=findViewById(R.id.mobileText);
        AmountText=findViewById(R.id.AmountText);
        TransIdText=findViewById(R.id.TransIdText);
        serviceText=findViewById(R.id.serviceText);
        resTextText=findViewById(R.id.resTextText);
        creditUsedText=findViewById(R.id.creditUsedText);
        billNameText=findViewById(R.id.billNameText);
        billAmountText=findViewById(R.id.billAmountText);
        printButton=findViewById(R.id.printButton);

        pendigreport=findViewById(R.id.pendigreport);

        context = this;
        intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        status = intent.getStringExtra("status");
        mobile = intent.getStringExtra("mobile");
        Amount = intent.getStringExtra("Amount");
        TransId = intent.getStringExtra("TransId");
        service = intent.getStringExtra("service");
        resText = intent.getStringExtra("resText");
        creditUsed = intent.getStringExtra("creditUsed");
        board = intent.getStringExtra("board");
        billAmount = intent.getStringExtra("billAmount");
        // This key starts with a capital C, unlike the other keys; customerPhone is stored but not
        // displayed by this activity.
        customerPhone = intent.getStringExtra("CustomerPhone");
        uid = intent.getStringExtra("uid");


        // All text is set before the status check, so the branches below only change colors, icon
        // and message.
        orderid.setText(orderId);
        statusText.setText(status);
        mobileText.setText(mobile);
        AmountText.setText("₹ "+Amount);
        TransIdText.setText(TransId);
        serviceText.setText(service);
        resTextText.setText(resText);
        creditUsedText.setText(creditUsed);
        billNameText.setText(board);

        billAmountText.setText("₹ "+billAmount);


        // Matching ignores case, so "SUCCESS" and "Success" both take the green branch. A status
        // matching none of the three words keeps the layout's default colors, icon and message.
        if (status.equalsIgnoreCase("pending")) {


            // Pending uses the failedtransaction drawable, which differs from the uncheck drawable
            // that the failed branch uses.
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.failedtransaction));

            pendigreport.setText("Bill payment is pending from board.");

            // All ten detail views get the same color here. A detail view added to the layout must
            // be added to each of the three branches to keep its color consistent.
            orderid.setTextColor(getResources().getColor(R.color.YtB));
            statusText.setTextColor(getResources().getColor(R.color.YtB));
            mobileText.setTextColor(getResources().getColor(R.color.YtB));
            AmountText.setTextColor(getResources().getColor(R.color.YtB));
            TransIdText.setTextColor(getResources().getColor(R.color.YtB));
            serviceText.setTextColor(getResources().getColor(R.color.YtB));
            resTextText.setTextColor(getResources().getColor(R.color.YtB));
            creditUsedText.setTextColor(getResources().getColor(R.color.YtB));
            billNameText.setTextColor(getResources().getColor(R.color.YtB));
            billAmountText.setTextColor(getResources().getColor(R.color.YtB));
        } else if (status.equalsIgnoreCase("success")) {

            pendigreport.setText("Bill payment successful.");
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.tick));

            orderid.setTextColor(getResources().getColor(R.color.LightGreen));
            statusText.setTextColor(getResources().getColor(R.color.LightGreen));
            mobileText.setTextColor(getResources().getColor(R.color.LightGreen));
            AmountText.setTextColor(getResources().getColor(R.color.LightGreen));
            TransIdText.setTextColor(getResources().getColor(R.color.LightGreen));
            serviceText.setTextColor(getResources().getColor(R.color.LightGreen));
            resTextText.setTextColor(getResources().getColor(R.color.LightGreen));
            creditUsedText.setTextColor(getResources().getColor(R.color.LightGreen));
            billNameText.setTextColor(getResources().getColor(R.color.LightGreen));
            billAmountText.setTextColor(getResources().getColor(R.color.LightGreen));

        } else if (status.equalsIgnoreCase("failed")) {


            pendigreport.setText("Bill payment is failed");
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));


            orderid.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            statusText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            mobileText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            AmountText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            TransIdText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            serviceText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            resTextText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            creditUsedText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            billNameText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            billAmountText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));

        }


        // An AsyncTask can execute only once, so each click creates a new task. orderId is passed
        // in, and the constructor reads uid straight from the activity field.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ElectricityBillPayReport.CreatePrintingLink(orderId).execute();
            }
        });

    }

    /**
     * Returns RESULT_OK whatever the status, so the caller cannot tell success from failure by the
     * result code.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }



    /**
     * A non-static inner class, so it can reach the activity's resources, context, uid and
     * runOnUiThread.
     */
    class CreatePrintingLink extends AsyncTask<String, String, String> {
        /**
         * Both the endpoint and the function name are resolved when the task is constructed, which
         * happens on the UI thread inside the click handler.
         */
        private String URL = VoltStorage.getUrlretailer();
        private String FunctionName = getResources().getString(R.string.generatePrintingLinkForElectricity);
        /**
         * RowLen must equal the number of name/value rows in MetaData; adding a parameter means
         * enlarging the array and updating this count together.
         */
        private int RowLen = 2;
        private String MetaData[][] = new String[2][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public CreatePrintingLink(String orderid) {

            // Column 0 holds the parameter name and column 1 its value, one row per parameter.
            MetaData[0][0] = "orderid";
            MetaData[0][1] = orderid;

            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;

        }

        @Override
        protected void onPreExecute() {

            try {


                // The dialog is not cancelable, so the user cannot dismiss it while the request
                // runs; onPostExecute closes it.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                // The tint applies to the indeterminate spinner, which spins until the dialog is
                // cancelled.
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply means no link was produced: the dialog closes and nothing is
                    // opened.
                    if (!s.equalsIgnoreCase("")) {

                        String rm = s;
                        String xm = uid;
                        // For example, a reply of "R1" with uid "U9" gives the base URL followed
                        // by "?rm=R1&xm=U9". Both values are concatenated exactly as received.
                        String url = VoltStorage.getUrlprintreportElectric() + "?rm=" + rm + "&xm=" + xm;

                        // An implicit VIEW intent lets whichever installed app handles the URL,
                        // typically a browser, show the receipt. startActivity throws
                        // ActivityNotFoundException if no app can handle it.
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse(url));
                        startActivity(viewIntent);

                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs off the UI thread. The string returned by RequestToWebServer becomes s in
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);

        }
    }


}

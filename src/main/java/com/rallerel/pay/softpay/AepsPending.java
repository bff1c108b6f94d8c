/*
 * Shows the receipt of a withdrawal whose outcome is still pending and lets the user ask the
 * server again for its status. onCreate copies the Intent extras into fields and views, and the
 * button either closes the screen or starts a RefreshAepsDispute task. That task sends four of
 * those fields as key/value rows through Request, blocks the screen with a progress dialog while
 * it runs, then reads the reply. A reply starting with success switches the screen to a success
 * state and sets issuccess, and any other reply is reported through ShowMessage.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AepsPending extends AppCompatActivity {

    private TextView merchantTxnIdText;
    private TextView transactiondateText;
    private TextView withdrawalamountText;
    private TextView banknameText;
    private TextView bankrrnText;
    private TextView currentbalanceText;
    private TextView deviceusedText;
    private Intent receivedIntent;
    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which gives null for an
     * absent extra, so these fields can hold null from then on.
     */
    private String merchantTxnId="";
    private Context context;
    private Button rechargeanother;
    private String aadharNumber="";
    private TextView aadharused;
    private String withdrawalamount="";
    private String bankname="";
    private String bankrrn="";
    private String currentbalance="";
    private String deviceused="";
    private String marchent_key="";
    private ImageView statusImage;
    private TextView rechargeStatus,rechargeshortmessage;
    /**
     * Only a refresh reply whose first part is success sets this, and it then turns the button
     * from re-querying into closing the screen.
     */
    private boolean issuccess=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_pending);
        merchantTxnIdText=findViewById(R.id.merchantTxnIdText);
        transactiondateText=findViewById(R.id.transactiondateText);
        withdrawalamountText=findViewById(R.id.withdrawalamountText);
        banknameText=findViewById(R.id.banknameText);
        bankrrnText=findViewById(R.id.bankrrnText);
        currentbalanceText=findViewById(R.id.currentbalanceText);
        deviceusedText=findViewById(R.id.deviceusedText);
        rechargeanother=findViewById(R.id.rechargeanother);
        aadharused=findViewById(R.id.aadharused);
        statusImage=findViewById(R.id.statusImage);
        rechargeStatus=findViewById(R.id.rechargeStatus);
        rechargeshortmessage=findViewById(R.id.rechargeshortmessage);
        receivedIntent=getIntent();
        context=this;
        merchantTxnId= receivedIntent.getStringExtra("merchantTxnId");
        withdrawalamount=receivedIntent.getStringExtra("withdrawalAmount");
        bankrrn= receivedIntent.getStringExtra("bankRRN");
        currentbalance=receivedIntent.getStringExtra("currentBalance");
        deviceused=receivedIntent.getStringExtra("deviceUsed");
        aadharNumber=receivedIntent.getStringExtra("userAdhaar");
        bankname=receivedIntent.getStringExtra("bankName");
        marchent_key=receivedIntent.getStringExtra("marchent_key");
        merchantTxnIdText.setText(merchantTxnId);
        // The date shown is the device's date when this screen is created, not a date sent with
        // the transaction, written month first as MM/dd/yyyy.
        Calendar calendarec= Calendar.getInstance();
        SimpleDateFormat smv=new SimpleDateFormat("MM/dd/yyyy");
        String currentdate1=smv.format(calendarec.getTime());
        transactiondateText.setText(currentdate1);
        aadharused.setText(aadharNumber);
        // The rupee sign is prefixed to the raw extra with no number formatting, so "500" shows as
        // ₹500.
        withdrawalamountText.setText("₹"+withdrawalamount);
        banknameText.setText(bankname);
        bankrrnText.setText(bankrrn);
        currentbalanceText.setText("₹"+currentbalance);
        deviceusedText.setText(deviceused);
        rechargeanother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a refresh confirms success, each press builds a new task, because an
                // AsyncTask instance can be executed only once.
                if(issuccess)
                {
                    finish();
                }
                else
                {
                   new RefreshAepsDispute().execute();
                }
            }
        });


    }
    /**
     * Builds a cancelable dialog with the app logo and name as its title, using the activity
     * context stored in onCreate, so it must be called on the UI thread.
     */
    public void ShowMessage(String s)
    {
        AlertDialog.Builder alert32 = new AlertDialog.Builder(context);
        alert32.setMessage(s);
        alert32.setCancelable(true);

        AlertDialog dialog32 = alert32.create();
        dialog32.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog32.setTitle(getResources().getString(R.string.app_name));
        dialog32.show();
    }
    /**
     * Inner, non-static class so it can read the activity's fields and update its views from
     * onPostExecute.
     */
    class RefreshAepsDispute extends AsyncTask<String, String, String>
    {

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL =VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.refreshaepsdisput);
        private String[][] MetaData;
        /**
         * Must equal the number of rows filled in the constructor, since it is passed to Request
         * together with MetaData.
         */
        private int RowLen=4;

        /**
         * The field values are copied when the task is built, so only the values current at the
         * button press are sent.
         */
        RefreshAepsDispute() {
            MetaData=new String[RowLen][2];
            MetaData[0][0]="marchent_key";
            MetaData[0][1]=marchent_key;
            MetaData[1][0]="merchantTxnId";
            MetaData[1][1]=merchantTxnId;
            MetaData[2][0]="bankrrn";
            MetaData[2][1]=bankrrn;
            MetaData[3][0]="withdrawalamount";
            MetaData[3][1]=withdrawalamount;

        }

        @Override
        protected void onPreExecute() {

            try
            {
                // The dialog cannot be cancelled by the user, so it blocks the screen until
                // onPostExecute cancels it.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar mProgressBar1 = new ProgressBar(context);
                mProgressBar1.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mProgressBar1.setLayoutParams(layoutParams);
                alert1.setView(mProgressBar1);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            }catch (Exception e){}

        }

        @Override
        protected void onPostExecute(final String s) {

            // onPostExecute already runs on the main thread, where runOnUiThread runs the runnable
            // at once.
            AepsPending.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is closed first so it goes away whatever the reply turns out to
                    // be.
                    dialog1.cancel();
                    try
                    {
                        if(!s.equalsIgnoreCase(""))
                        {
                            // A limit of -1 keeps trailing empty parts, so "success~" splits into
                            // two parts and counts as a full reply, while a reply with no "~"
                            // gives one part and is treated as pending.
                            String[] Data=s.split("~",-1);
                            if(Data.length==2)
                            {
                                // Case is ignored, so "SUCCESS~x" also marks success; any other
                                // first part, such as "pending~x", leaves the screen as it is.
                                if(Data[0].equalsIgnoreCase("success"))
                                {
                                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.successrecharge));
                                    rechargeStatus.setText("Success");
                                    rechargeshortmessage.setText("Transaction Successful and we are processing the same.");
                                    issuccess=true;
                                }
                                else
                                {
                                    ShowMessage("Status Pending. Please try after sometime");
                                }
                            }
                            else
                            {
                                ShowMessage("Status Pending. Please try after sometime");
                            }
                        }
                        else
                        {
                            // An empty reply is reported to the user as no transaction found.
                            ShowMessage("No Transaction Found");
                        }

                    }catch (Exception e){}
                }
            });


        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread, and the returned string is handed to onPostExecute.
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }
}

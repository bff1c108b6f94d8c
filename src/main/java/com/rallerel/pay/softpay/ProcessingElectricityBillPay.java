/*
 * Shows a waiting screen for an electricity bill payment and polls the server for its outcome. A
 * Timer asks for the status of TransId three seconds after start and then every ten seconds, and
 * each reply is handled on the main thread. A success reply updates the payment details and opens
 * ElectricityBillPayReport. If that report returns OK, this screen closes with OK too. Any other
 * parsed status shows a toast and closes the screen, back presses are refused while it is open,
 * and the timer is stopped on destroy.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessingElectricityBillPay extends AppCompatActivity {

    private TextView operatorname,phonenumber,amountT;
    private Intent intent;
    private Context context;

    /**
     * Filled from the launching intent. A success reply overwrites orderId, status, mobile,
     * Amount, TransId, service, resText and walletBalance. creditUsed, board, billAmount,
     * CustomerPhone and uid pass through unchanged to the report.
     */
    private String orderId="";
    private String status="";
    private String mobile="";
    private String Amount="";
    private String TransId="";
    private String service="";
    private String resText="";
    private String creditUsed="";
    private String board="";
    private String billAmount="";
    private String walletBalance="";
    private String CustomerPhone="";
    private String uid="";

    /**
     * Shared by onCreate, the polling task and onDestroy, so polling can be stopped from any of
     * them.
     */
    private Timer t;
    private WebView webView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing_electricity_bill_pay);
        webView2=findViewById(R.id.webView2);
        operatorname=findViewById(R.id.operatorname);
        phonenumber=findViewById(R.id.phonenumber);
        amountT=findViewById(R.id.amountT);

        intent=getIntent();
        context=this;

        // Plays a bundled asset page as the waiting animation.
        webView2.loadUrl("file:///android_asset/animation.html");

        orderId=intent.getStringExtra("orderId");
        status=intent.getStringExtra("status");
        mobile=intent.getStringExtra("mobile");
        Amount=intent.getStringExtra("Amount");
        TransId=intent.getStringExtra("TransId");
        service=intent.getStringExtra("service");
        resText=intent.getStringExtra("resText");
        creditUsed=intent.getStringExtra("creditUsed");
        board=intent.getStringExtra("board");
        billAmount=intent.getStringExtra("billAmount");
        walletBalance=intent.getStringExtra("walletBalance");
        CustomerPhone=intent.getStringExtra("CustomerPhone");
        uid=intent.getStringExtra("uid");

        phonenumber.setText(mobile);
        amountT.setText("₹"+Amount);
        operatorname.setText(board);

        t = new Timer();
        try {
            // schedule(task, 3000, 10000) runs the first poll 3 s after onCreate and then one
            // every 10 s on the Timer's own thread, which keeps the blocking network call off the
            // main thread.
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    String URL = VoltStorage.getUrlHybrid();
                    String FunctionName = getResources().getString(R.string.checkStatusElectricityBillInstantRefresh);
                    int RowLen = 1;
                    String MetaData[][] = new String[RowLen][2];
                    MetaData[0][0] = "txnId";
                    // Only the transaction id is sent. It is read on each tick, so it is the value
                    // from the intent until a success reply replaces it.
                    MetaData[0][1] = TransId;
                    Request request = new Request();
                    final String responce = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);

                    // An empty reply is skipped, and the next tick polls again.
                    if (!responce.equalsIgnoreCase("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responce);
                                    String sts = jsonObject.getString("sts");
                                    if (sts.equalsIgnoreCase("success")) {
                                        orderId=jsonObject.getString("orderId");
                                        status=jsonObject.getString("status");
                                        mobile=jsonObject.getString("mobile");
                                        Amount=jsonObject.getString("Amount");
                                        TransId=jsonObject.getString("TransId");
                                        service=jsonObject.getString("service");
                                        resText=jsonObject.getString("resText");
                                        // The reply key is "wallet_balance" while the extra is
                                        // "walletBalance"; both names are used exactly as written.
                                        walletBalance=jsonObject.getString("wallet_balance");
                                        Intent intent=new Intent(context,ElectricityBillPayReport.class);
                                        intent.putExtra("orderId",orderId);
                                        intent.putExtra("status",status);
                                        intent.putExtra("mobile",mobile);
                                        intent.putExtra("Amount",Amount);
                                        intent.putExtra("TransId",TransId);
                                        intent.putExtra("service",service);
                                        intent.putExtra("resText",resText);
                                        intent.putExtra("creditUsed",creditUsed);
                                        intent.putExtra("board",board);
                                        intent.putExtra("billAmount",billAmount);
                                        intent.putExtra("walletBalance",walletBalance);
                                        intent.putExtra("CustomerPhone",CustomerPhone);
                                        intent.putExtra("uid",uid);
                                        // Request code 101 is matched in onActivityResult to pass
                                        // an OK result back up.
                                        startActivityForResult(intent,101);
                                    } else {
                                        // Any parsed status other than "success" closes the screen
                                        // without setting a result, so the caller receives
                                        // RESULT_CANCELED.
                                        Toast.makeText(context, "Panel Operation Failed", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                    // Polling stops after a parsed reply. One that fails to
                                    // parse is polled again on the next tick.
                                    t.cancel();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }, 3 * 1000, 10 * 1000);
        } catch (Exception e) {}
    }



    @Override
    public void onBackPressed() {
        // Back is swallowed so the screen stays until the poll finishes; the user only sees this
        // toast.
        Toast.makeText(context,"Please wait until system completes the payment procedure",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the report closes this screen with OK as well, so both screens leave
        // together. Any other result keeps this screen open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks once the activity is gone.
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds a message dialog with no buttons that cannot be dismissed with back or an outside
     * touch.
     */
    public void ShowMsg(String Message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Message);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}

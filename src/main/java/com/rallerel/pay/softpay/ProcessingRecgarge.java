/*
 * Shows a waiting screen for a recharge and polls the server until a reply parses. The details
 * arrive as intent extras, and the operator name picks a logo. A Timer then queries the status by
 * agent_id three seconds after start and every ten seconds after that. The first reply that parses
 * fills in any non-empty fields, stops the timer and opens RechargeReport. An OK result from that
 * report closes this screen with OK, and onDestroy stops the timer.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessingRecgarge extends AppCompatActivity {

    private Intent intent;
    private Context context;
    private ImageView operatorimage;
    private TextView phonenumber,amountT;
    /**
     * Filled from the launching intent and forwarded to RechargeReport. A parsed reply may replace
     * number, amount, agent_id, opid, msg and status.
     */
    private String uid="";
    private String amount="";
    private String opid="";
    private String agent_id="";
    private String status="";
    private String wallet_balance="";
    private String number="";
    private String msg="";
    private String operator="";
    private String circle="";


    private Timer t;
    private WebView webView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing_recgarge);
        operatorimage=findViewById(R.id.operatorimage);
        phonenumber=findViewById(R.id.phonenumber);
        webView2=findViewById(R.id.webView2);
        amountT=findViewById(R.id.amountT);

        webView2.loadUrl("file:///android_asset/animation.html");

        intent=getIntent();
        context=this;

        uid=intent.getStringExtra("uid");
        amount=intent.getStringExtra("amount");
        opid=intent.getStringExtra("opid");
        agent_id=intent.getStringExtra("agent_id");
        status=intent.getStringExtra("status");
        wallet_balance=intent.getStringExtra("wallet_balance");
        number=intent.getStringExtra("number");
        msg=intent.getStringExtra("msg");
        operator=intent.getStringExtra("operator");
        circle=intent.getStringExtra("circle");

        amountT.setText("₹"+amount);
        phonenumber.setText(number);

        // The operator name is matched ignoring case against a fixed list, and the first match
        // wins. An unmatched name leaves the image view as the layout defines it. The operator
        // extra must be present, since equalsIgnoreCase is called on it directly.
        if(operator.equalsIgnoreCase("Vodafone")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafonecolor));
        }else if(operator.equalsIgnoreCase("Airtel")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelcolor));
        }else if(operator.equalsIgnoreCase("Bsnl")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlcolor));
        }else if(operator.equalsIgnoreCase("Idea")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.ideacolor));
        }
        else if(operator.equalsIgnoreCase("Mtnl")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlcolor));
        }else if(operator.equalsIgnoreCase("JIO")||operator.equalsIgnoreCase("Reliance JIO")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.jiocolor));
        }
        else if(operator.equalsIgnoreCase("airtel")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtel));
        }else if(operator.equalsIgnoreCase("distv")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dishtv));
        }else if(operator.equalsIgnoreCase("sundirect")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.sun));
        }else if(operator.equalsIgnoreCase("tatasky")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.tatasky));
        }else if(operator.equalsIgnoreCase("dtoh")){
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dtoh));
        }



        // The first poll runs 3 s after onCreate and then one runs every 10 s, on the Timer's
        // thread so the network call does not block the main thread.
        t = new Timer();
        try {
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    String URL = VoltStorage.getUrlHybrid();
                    String FunctionName = getResources().getString(R.string.getRechargeStatusInstant);
                    int RowLen = 2;
                    String MetaData[][] = new String[RowLen][2];
                    // The status is queried with the agent_id from the intent. The second row
                    // always sends the fixed status text "Requested Accepted".
                    MetaData[0][0] = "agent_id";
                    MetaData[0][1] = agent_id;

                    MetaData[1][0]="status";
                    MetaData[1][1]="Requested Accepted";

                    Request request = new Request();
                    final String responce = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);

                    // An empty reply is ignored, and the next tick tries again.
                    if (!responce.equalsIgnoreCase("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!responce.equalsIgnoreCase("")){
                                    try {
                                        // There is no success flag here: any reply that parses and
                                        // has all six keys opens the report, whatever STATUS
                                        // holds. A missing key throws a JSONException, which is
                                        // only logged, so the timer keeps polling.
                                        JSONObject jsonObject=new JSONObject(responce);
                                        status=jsonObject.getString("STATUS");
                                        String mobile=jsonObject.getString("MOBILE");
                                        String Amountue=jsonObject.getString("Amount");
                                        String opidt=jsonObject.getString("OPID");
                                        String agent_idt=jsonObject.getString("AGENTID");
                                        String MSGt=jsonObject.getString("MSG");

                                        // Each reply field replaces the current value only when it
                                        // is non-empty. For example, MOBILE "" keeps the number
                                        // from the intent, while MSG "Done" replaces msg. STATUS
                                        // is taken as it is, even when empty.
                                        if(!mobile.equalsIgnoreCase("")){
                                            number=mobile;
                                        }
                                        if(!Amountue.equalsIgnoreCase("")){
                                            amount=Amountue;
                                        }
                                        if(!agent_idt.equalsIgnoreCase("")){
                                            agent_id=agent_idt;
                                        }
                                        if(!opidt.equalsIgnoreCase("")){
                                            opid=opidt;
                                        }
                                        if(!MSGt.equalsIgnoreCase("")){
                                            msg=MSGt;
                                        }

                                        Intent intent=new Intent(context,RechargeReport.class);
                                        intent.putExtra("uid",uid);
                                        intent.putExtra("amount",amount);
                                        intent.putExtra("opid",opid);
                                        intent.putExtra("agent_id",agent_id);
                                        intent.putExtra("status",status);
                                        intent.putExtra("wallet_balance",wallet_balance);
                                        intent.putExtra("number",number);
                                        intent.putExtra("msg",msg);
                                        intent.putExtra("operator",operator);
                                        intent.putExtra("circle",circle);
                                        // The timer is cancelled before the report opens, so later
                                        // ticks do not start another report.
                                        t.cancel();
                                        // Request code 1021 is matched in onActivityResult.
                                        startActivityForResult(intent,1021);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    t.cancel();
                                    Intent intent=new Intent(context,RechargeReport.class);
                                    intent.putExtra("uid",uid);
                                    intent.putExtra("amount",amount);
                                    intent.putExtra("opid",opid);
                                    intent.putExtra("agent_id",agent_id);
                                    intent.putExtra("status",status);
                                    intent.putExtra("wallet_balance",wallet_balance);
                                    intent.putExtra("number",number);
                                    intent.putExtra("msg",msg);
                                    intent.putExtra("operator",operator);
                                    intent.putExtra("circle",circle);
                                    startActivityForResult(intent,1021);
                                }
                            }
                        });
                    }
                }
            }, 3 * 1000, 10 * 1000);
        } catch (Exception e) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the report closes this screen, passing OK up. Any other result
        // leaves the waiting screen shown with polling already stopped.
        if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending tick once the activity is destroyed.
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed. This screen finishes itself only after the report returns OK.
        Toast.makeText(context,"Please wait until system completes the recharge procedure",Toast.LENGTH_LONG).show();
    }
}

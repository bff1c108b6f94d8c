/*
 * Shows the outcome of one mobile recharge using values passed in the launching Intent's extras.
 * onCreate reads the extras, binds the views, and picks one of three looks from the status string:
 * "Success", "Failed", or anything else, which is shown as pending. The "recharge another" button
 * and the back key both close the screen with result code -1 (Activity.RESULT_OK), so the caller
 * gets the same result either way.
 */
package com.rallerel.pay.softpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RechargeReport extends AppCompatActivity {

    private Button rechargeanother;
    private ImageView statusImage;
    private TextView uniquetransactionid, transactiondate, modeofpayment, transactionsatus, operatorname, circlename, mobileno, paymentamount;
    private TextView rechargeStatus, rechargeshortmessage;

    private Intent intent;

    /**
     * Each of these is replaced in onCreate by the matching Intent extra. getStringExtra returns
     * null when the caller did not put that key, so the "" defaults do not carry over.
     */
    private String uid = "", amount = "", opid = "", number = "", status = "", wallet_balance = "", agent_id = "", msg = "", operator ="", circle ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        intent = getIntent();
        uid = intent.getStringExtra("uid");
        amount = intent.getStringExtra("amount");
        opid = intent.getStringExtra("opid");
        agent_id = intent.getStringExtra("agent_id");
        status = intent.getStringExtra("status");
        wallet_balance = intent.getStringExtra("wallet_balance");
        number = intent.getStringExtra("number");
        msg = intent.getStringExtra("msg");
        operator = intent.getStringExtra("operator");
        circle = intent.getStringExtra("circle");

        rechargeanother = findViewById(R.id.rechargeanother);
        statusImage = findViewById(R.id.statusImage);
        uniquetransactionid = findViewById(R.id.uniquetransactionid);
        transactiondate= findViewById(R.id.transactiondate);
        modeofpayment= findViewById(R.id.modeofpayment);
        transactionsatus= findViewById(R.id.transactionsatus);
        operatorname= findViewById(R.id.operatorname);
        circlename= findViewById(R.id.circlename);
        mobileno= findViewById(R.id.mobileno);
        paymentamount= findViewById(R.id.paymentamount);
        rechargeStatus= findViewById(R.id.rechargeStatus);
        rechargeshortmessage= findViewById(R.id.rechargeshortmessage);

        rechargeanother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is Activity.RESULT_OK. onBackPressed reports the same value, so both ways of
                // leaving look identical to the caller.
                setResult(-1);
                finish();
            }
        });

        // The comparison ignores case, so "success" or "SUCCESS" also match. Any status other than
        // success or failed, including an empty string, falls through to the pending branch.
        if (status.equalsIgnoreCase("Success")){
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.successrecharge));
            rechargeStatus.setText("Recharge Successful");
            rechargeStatus.setTextColor(getResources().getColor(R.color.LightGreen));
            rechargeshortmessage.setText("Your recharge is successful and We are processing the same.");
            rechargeshortmessage.setTextColor(getResources().getColor(R.color.LightGreen));
            transactionsatus.setText(status);
            transactionsatus.setTextColor(getResources().getColor(R.color.LightGreen));
        }else if(status.equalsIgnoreCase("Failed")){
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.failrecharge));
            rechargeStatus.setText("Recharge Failed");
            rechargeStatus.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRed));
            // The server message is rewritten before it is shown. contains is case-sensitive, so
            // only the lowercase phrase "insufficient balance" triggers the fixed sentence. Any
            // other message is appended to a prefix, so "timeout" becomes "Your transaction is
            // failed due to timeout".
            if(msg.contains("insufficient balance")){
                msg = "Your transaction id failed due to operator not responded.";
            }else{
                msg = "Your transaction is failed due to " + msg;
            }

            rechargeshortmessage.setText(msg);
            rechargeshortmessage.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRed));
            transactionsatus.setText(status);
            transactionsatus.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRed));
        }else{
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.pendingrecharge));
            rechargeStatus.setText("Recharge Pending");
            rechargeStatus.setTextColor(getResources().getColor(R.color.YtB));
            rechargeshortmessage.setText("Please wait while your transaction is pending");
            rechargeshortmessage.setTextColor(getResources().getColor(R.color.YtB));
            transactionsatus.setText(status);
            transactionsatus.setTextColor(getResources().getColor(R.color.YtB));
        }

        // The transaction id row is filled from the agent_id extra.
        uniquetransactionid.setText(agent_id);
        // The date is the device clock when this screen opens, not a time sent with the
        // transaction. The hh field is 12-hour followed by an AM/PM marker, so 15:05 and 03:05
        // are told apart. Day and month names follow the default locale.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy hh:mm:ss a");
        String strDate = sdf.format(cal.getTime());
        transactiondate.setText(strDate);
        operatorname.setText(operator);
        circlename.setText(circle);
        mobileno.setText(number);
        // The amount is shown exactly as received, with a rupee sign and a space in front and no
        // rounding or formatting, so "100" shows as "₹ 100".
        paymentamount.setText("₹ "+amount);
    }

    @Override
    public void onBackPressed() {
        // Matches the "recharge another" button, so the system back key does not leave the default
        // canceled result.
        setResult(-1);
        finish();
    }
}

/*
 * Shows the DTH operators as rows; tapping one forwards the caller's number, uid and wallet
 * balance, plus an operator code for that row, to DthReceiveAmount. Whatever result
 * DthReceiveAmount returns is passed straight back to this screen's caller, and this screen then
 * closes, so it acts only as a step in between.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseDthOperator extends AppCompatActivity {

    private LinearLayout AIRTEL;
    private LinearLayout DISHTV;
    private LinearLayout SUN;
    private LinearLayout TATASKY;
    private LinearLayout DTOH;
    private Intent intent;
    private Context context;
    private String number;
    private String walletbalance;
    private String uid;
    private String purposetocome;
    /**
     * One request code is shared by all five launches, so onActivityResult cannot tell which row
     * was tapped and depends on the returned data for that.
     */
    private static int ChooseOperator = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dth_operator);

        AIRTEL = findViewById(R.id.AIRTEL);
        DISHTV = findViewById(R.id.DISHTV);
        SUN = findViewById(R.id.SUN);
        TATASKY = findViewById(R.id.TATASKY);
        DTOH = findViewById(R.id.DTOH);
        intent = getIntent();
        context = this;
        // These extras are read once and forwarded unchanged, including null when the caller did
        // not supply them.
        number = intent.getStringExtra("number");
        uid = intent.getStringExtra("uid");
        walletbalance = intent.getStringExtra("walletbalance");

        AIRTEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The five handlers differ only in the operator code string put into the intent.
                Intent in = new Intent(context, DthReceiveAmount.class);
                in.putExtra("number", number);
                in.putExtra("uid", uid);
                in.putExtra("walletbalance", walletbalance);
                in.putExtra("operator", "airtel");
                startActivityForResult(in, ChooseOperator);
            }
        });

        DISHTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, DthReceiveAmount.class);
                in.putExtra("number", number);
                in.putExtra("uid", uid);
                in.putExtra("walletbalance", walletbalance);
                in.putExtra("operator", "distv");
                startActivityForResult(in, ChooseOperator);
            }
        });

        SUN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, DthReceiveAmount.class);
                in.putExtra("number", number);
                in.putExtra("uid", uid);
                in.putExtra("walletbalance", walletbalance);
                in.putExtra("operator", "sundirect");
                startActivityForResult(in, ChooseOperator);
            }
        });

        TATASKY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, DthReceiveAmount.class);
                in.putExtra("number", number);
                in.putExtra("uid", uid);
                in.putExtra("walletbalance", walletbalance);
                in.putExtra("operator", "tatasky");
                startActivityForResult(in, ChooseOperator);
            }
        });

        DTOH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, DthReceiveAmount.class);
                in.putExtra("number", number);
                in.putExtra("uid", uid);
                in.putExtra("walletbalance", walletbalance);
                in.putExtra("operator", "dtoh");
                startActivityForResult(in, ChooseOperator);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are relayed exactly as received, cancellations included, and this
        // screen finishes after any result for this request code; other request codes are ignored.
        if (requestCode == ChooseOperator) {
            setResult(resultCode, data);
            finish();
        }
    }
}

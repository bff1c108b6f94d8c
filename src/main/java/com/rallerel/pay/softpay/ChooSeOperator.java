/*
 * Shows the mobile operators as logo rows and lets the user pick one, then collects a circle for
 * it and hands both back to the screen that opened it. On create it colours the logo of any
 * operator passed in by the caller. A row tap colours that logo, greys the other five, stores the
 * operator name and opens ChooseCircle for a result. When ChooseCircle returns successfully, the
 * operator and circle it sends back are forwarded unchanged as this screen's result. Pressing back
 * instead returns whatever operator and circle the fields hold at that moment.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ChooSeOperator extends AppCompatActivity {

    private Context context;
    private Intent intent;

    private LinearLayout BSNL;
    private LinearLayout MTNL;
    private LinearLayout AIRTEL;
    private LinearLayout VODAFONE;
    private LinearLayout IDEA;
    private LinearLayout JIO;

    private ImageView bsnlimage;
    private ImageView mtnlimage;
    private ImageView airtelimage;
    private ImageView vodafoneimage;
    private ImageView ideaimage;
    private ImageView jioimage;

    /**
     * Operator starts as the caller's "Operator_received" extra and is overwritten by each row
     * tap; Circle only ever holds the caller's "CirCle_Name" extra and is never updated from
     * ChooseCircle.
     */
    private String Operator;
    private String Circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choo_se_operator);

        BSNL = findViewById(R.id.BSNL);
        MTNL = findViewById(R.id.MTNL);
        AIRTEL = findViewById(R.id.AIRTEL);
        VODAFONE = findViewById(R.id.VODAFONE);
        IDEA = findViewById(R.id.IDEA);
        JIO = findViewById(R.id.JIO);

        bsnlimage = findViewById(R.id.bsnlimage);
        mtnlimage = findViewById(R.id.mtnlimage);
        airtelimage = findViewById(R.id.airtelimage);
        vodafoneimage = findViewById(R.id.vodafoneimage);
        ideaimage = findViewById(R.id.ideaimage);
        jioimage = findViewById(R.id.jioimage);

        context = this;
        intent = getIntent();
        // Either extra may be absent, leaving the field null; a null value is passed straight back
        // by onBackPressed.
        Operator = intent.getStringExtra("Operator_received");
        Circle = intent.getStringExtra("CirCle_Name");
        // A null or empty operator skips highlighting, so every logo keeps the image the layout
        // gives it.
        if (Operator != null && !Operator.equalsIgnoreCase("")) {
            // Matching ignores case, so "JIO" also matches the "Jio" stored by the JIO row's tap.
            // Only the matching logo is changed here; the other five are left as laid out, not
            // greyed.
            if (Operator.equalsIgnoreCase("Bsnl")) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlcolor));
            } else if (Operator.equalsIgnoreCase("Mtnl")) {
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlcolor));
            } else if (Operator.equalsIgnoreCase("Airtel")) {
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelcolor));
            } else if (Operator.equalsIgnoreCase("Vodafone")) {
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafonecolor));
            } else if (Operator.equalsIgnoreCase("Idea")) {
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideacolor));
            } else if (Operator.equalsIgnoreCase("JIO")) {
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jiocolor));
            }
        }

        // The six row handlers differ only in which logo gets its colour image and which operator
        // name is stored.
        BSNL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All six images are set on every tap, so exactly one logo is coloured even after
                // earlier taps coloured another.
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlcolor));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlblack));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelblack));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafoneblack));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideablack));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jioblack));
                // The field is updated before launching, so a later back press here reports this
                // operator even if no circle is chosen.
                Operator = "Bsnl";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                // Request code 100 must match the check in onActivityResult, or the chosen circle
                // is never forwarded.
                startActivityForResult(in, 100);
            }
        });

        MTNL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlblack));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlcolor));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelblack));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafoneblack));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideablack));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jioblack));
                Operator = "Mtnl";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                startActivityForResult(in, 100);
            }
        });

        AIRTEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlblack));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlblack));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelcolor));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafoneblack));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideablack));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jioblack));
                Operator = "Airtel";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                startActivityForResult(in, 100);
            }
        });

        VODAFONE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlblack));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlblack));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelblack));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafonecolor));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideablack));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jioblack));
                Operator = "Vodafone";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                startActivityForResult(in, 100);
            }
        });

        IDEA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlblack));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlblack));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelblack));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafoneblack));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideacolor));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jioblack));
                Operator = "Idea";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                startActivityForResult(in, 100);
            }
        });

        JIO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsnlimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlblack));
                mtnlimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlblack));
                airtelimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelblack));
                vodafoneimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafoneblack));
                ideaimage.setImageDrawable(getResources().getDrawable(R.drawable.ideablack));
                jioimage.setImageDrawable(getResources().getDrawable(R.drawable.jiocolor));
                Operator = "Jio";
                Intent in = new Intent(context, ChooseCircle.class);
                in.putExtra("Operator", Operator);
                startActivityForResult(in, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK and non-null data forwards a result; anything else
        // leaves this screen open. ChooseCircle's own back press also returns RESULT_OK, with its
        // circle still at its initial value, so backing out there closes this screen as well.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Both values come from the returned data rather than the fields; ChooseCircle
                    // echoes back the operator it was given, so this is the name stored by the
                    // tap.
                    String operator = data.getStringExtra("Operator");
                    String circle = data.getStringExtra("circle");
                    Intent in = new Intent();
                    in.putExtra("Operator", operator);
                    in.putExtra("circle", circle);
                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports success, not cancellation, with the current fields. For example, if the
        // caller passed "Airtel" and a circle and the user backs out without tapping, both come
        // back unchanged; after tapping the Mtnl row, the result is "Mtnl" with the caller's
        // original circle.
        Intent in = new Intent();
        in.putExtra("Operator", Operator);
        in.putExtra("circle", Circle);
        setResult(RESULT_OK, in);
        finish();
    }
}

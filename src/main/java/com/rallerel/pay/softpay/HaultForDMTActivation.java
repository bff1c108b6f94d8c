/*
 * Shows a holding screen while DMT activation is pending, whose only action leads back to the
 * dashboard.
 */
package com.rallerel.pay.softpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class HaultForDMTActivation extends AppCompatActivity {

    private LinearLayout backtodashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hault_for_dmtactivation);
        backtodashboard = findViewById(R.id.backtodashboard);
        backtodashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity is started before finishAffinity clears this screen and the
                // activities beneath it with the same affinity, leaving the dashboard as the way
                // forward.
                Intent intent = new Intent(HaultForDMTActivation.this, MainActivity.class);
                HaultForDMTActivation.this.startActivity(intent);
                HaultForDMTActivation.this.finish();
                HaultForDMTActivation.this.finishAffinity();
            }
        });
    }
}

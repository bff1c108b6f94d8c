/*
 * Shows a screen that closes with RESULT_OK on both of its exit paths, a tap on its image and the
 * back key. A caller waiting for a result therefore sees the same code either way, instead of the
 * RESULT_CANCELED that a plain back press would return.
 */
package com.rallerel.pay.softpay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class LossPopUp extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loss_pop_up);
        ImageView close=findViewById(R.id.imageviewloss);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LossPopUp.this.setResult(RESULT_OK);
                LossPopUp.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        setResult(RESULT_OK);
        finish();
    }
}

package com.rallerel.pay.softpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry that the waiting screens (HaultFor*Activation) and KycUpdate return to after closing the app's
 * screens (finishAffinity): it opens the login screen and closes itself.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(MainActivity.this, LogIn.class));
        finish();
    }
}

/*
 * Activity that reads a "uid" extra, asks a web service for an address string, appends the uid,
 * Base64-encodes the result and opens it through an external browser chooser before closing
 * itself. onCreate sets up the WebView client and starts the getInsuranceData task. The task shows
 * a modal progress dialog, makes the request off the main thread, then dismisses the dialog and
 * launches the browser. The uid field is shared state: it must be set before the task is
 * constructed, because the constructor copies it into the request metadata.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;

public class Insurance extends AppCompatActivity {

    private Intent intent;
    private Context context;
    private WebView webview1;
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        webview1 = findViewById(R.id.webview1);
        intent = getIntent();
        context = Insurance.this;

        // getStringExtra returns null when the extra is absent, so the request metadata would then
        // carry null.
        uid = intent.getStringExtra("uid");

        // Returning false from shouldOverrideUrlLoading lets the WebView load each navigated URL
        // itself instead of handing it to another app.
        webview1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview1.loadUrl(url);
            }
        });

        // Started only after uid is assigned, since the task constructor reads it.
        new getInsuranceData().execute();
    }

    /**
     * AsyncTask runs onPreExecute, then doInBackground, then onPostExecute, in that order.
     */
    class getInsuranceData extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.insu);
        private int RowLen = 1;
        /**
         * One row of key/value pairs, with RowLen kept equal to its row count.
         */
        private String[][] MetaData = new String[1][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public getInsuranceData() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            // Any failure while building the dialog is swallowed, so the request still proceeds.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(relativeParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The returned string becomes the argument to onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            Insurance.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty response launches nothing and leaves the activity open.
                    if (!s.equalsIgnoreCase("")) {
                        String hyUrl = s + uid;
                        try {
                            // Base64.DEFAULT inserts line breaks into long output, so they are
                            // stripped to keep the URL on one line; for example, the bytes of
                            // "ab1" encode to "YWIx".
                            String encodedUrl = Base64.encodeToString(hyUrl.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
                            String finalURL = getResources().getString(R.string.insuurl) + encodedUrl;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalURL));
                            // After the chooser starts, finish removes this activity so back does
                            // not return to it.
                            startActivity(Intent.createChooser(browserIntent, "Browse with"));
                            Insurance.this.finish();
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
            });
        }
    }

}

/*
 * Shows a won amount taken from the "amount" extra and offers to play again or to share the win.
 * Replay and the back key both return RESULT_OK and close the screen. Sharing writes a bundled
 * picture for the amount to a PNG file in the directory from DIR. It then opens a share chooser
 * with that file and a line of text.
 */
package com.rallerel.pay.softpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

public class WinPopUp extends AppCompatActivity {

    private String amount;
    private String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_pop_up);

        TextView wintext=findViewById(R.id.wintext);
        ImageView sharescreen=findViewById(R.id.sharescreen);
        ImageView replaygame=findViewById(R.id.replaygame);

        Intent intent=getIntent();

        amount=intent.getStringExtra("amount");
        // A missing extra shows as "RS. null", because string concatenation prints a null
        // reference that way.
        wintext.setText("RS. " + amount);

        // Directory for the share image; set once here and reused on every share tap.
        path = new DIR(this).createDirectory();

        replaygame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        sharescreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String text = "I have won RS. " + amount + " from " + getResources().getString(R.string.app_name);
                    Uri uri = null;
                    Drawable d = null;

                    // Only the amounts "1", "2", "3" and "5" have a picture. Any other value
                    // leaves d null, which shows "File not created" and then "Uri could't
                    // created". A null amount makes this call throw, and the outer catch shows the
                    // exception message.
                    if(amount.equalsIgnoreCase("2")){
                        d = getResources().getDrawable(R.drawable.winpoptwo);
                    }
                    else if(amount.equalsIgnoreCase("3")){
                        d = getResources().getDrawable(R.drawable.winpopthree);
                    }
                    else if(amount.equalsIgnoreCase("5")){
                        d = getResources().getDrawable(R.drawable.winpopfive);
                    }
                    else if(amount.equalsIgnoreCase("1")){
                        d = getResources().getDrawable(R.drawable.winpopone);
                    }

                    if (d!=null){
                        // The name carries the current time in milliseconds, so each tap writes a
                        // new file; for example, sharing amount 5 twice leaves two SCREEN files.
                        File file = new File(path,"SCREEN"+System.currentTimeMillis()+".png");
                        // The cast requires the drawable to be a bitmap; any other kind throws to
                        // the outer catch, which shows its message.
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

                        // A failed write is swallowed and leaves uri null, which falls through to
                        // the Uri toast instead of sharing.
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            uri = Uri.fromFile(file);
                        } catch (Exception ex) {
                        }
                    }
                    else{
                        Toast.makeText(WinPopUp.this, "File not created", Toast.LENGTH_SHORT).show();
                    }

                    if (uri!=null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The later setType replaces this one, so the intent goes out typed
                        // image/jpeg.
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "I am sharing my winning result");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/jpeg");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share using"));
                    }
                    else {
                        Toast.makeText(WinPopUp.this, "Uri could't created", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex){
                    Toast.makeText(WinPopUp.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back does the same as replay and returns RESULT_OK with no data, so the calling screen gets
     * the same result for both.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}

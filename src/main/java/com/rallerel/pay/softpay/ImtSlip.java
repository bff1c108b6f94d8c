/*
 * Shows the receipt of one transfer from values passed as Intent extras and colours it by status.
 * The print button saves a JPEG of the whole window to external storage, named after the
 * transaction id, and opens a share chooser for it. When write permission is missing on API 23 or
 * later, it first asks for the permission and shares from the permission callback instead. Back
 * returns RESULT_OK with no data.
 */
package com.rallerel.pay.softpay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

public class ImtSlip extends AppCompatActivity {
    private Intent intent; private TextView txnidText,statusText,beneficiarynameText,
            accountnoText,ifscText,bnknametext,branchnameText,mobileText,amountText,rrnNoText,pendigreport;
    private ImageView statusimage;private Button printButton;
    /**
     * These are the strings as sent by the transfer screen; a missing extra stays null.
     */
    private String TxnId,status,name,AccountNo,IFSC,Bankname,BranchName,Phone,Amount,TransId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imt_slip);
        txnidText=findViewById(R.id.txnidText);
        statusText=findViewById(R.id.statusText);
        beneficiarynameText=findViewById(R.id.beneficiarynameText);
        accountnoText=findViewById(R.id.accountnoText);
        ifscText=findViewById(R.id.ifscText);
        bnknametext=findViewById(R.id.bnknametext);
        branchnameText=findViewById(R.id.branchnameText);
        mobileText=findViewById(R.id.mobileText);
        amountText=findViewById(R.id.amountText);
        rrnNoText=findViewById(R.id.rrnNoText);
        pendigreport=findViewById(R.id.pendigreport);
        statusimage=findViewById(R.id.statusimage);
        printButton=findViewById(R.id.printButton);
        intent=getIntent();

        TxnId=intent.getStringExtra("TxnId");
        status=intent.getStringExtra("status");
        name=intent.getStringExtra("name");
        AccountNo=intent.getStringExtra("AccountNo");
        IFSC=intent.getStringExtra("IFSC");
        Bankname=intent.getStringExtra("Bankname");
        BranchName=intent.getStringExtra("BranchName");
        Phone=intent.getStringExtra("Phone");
        Amount=intent.getStringExtra("Amount");
        TransId=intent.getStringExtra("TransId");

        txnidText.setText(TxnId);
        statusText.setText(status);
        beneficiarynameText.setText(name);
        accountnoText.setText(AccountNo);
        ifscText.setText(IFSC);
        bnknametext.setText(Bankname);
        branchnameText.setText(BranchName);
        mobileText.setText(Phone);
        amountText.setText("₹"+Amount);
        // rrnNoText shows the TransId extra, not TxnId.
        rrnNoText.setText(TransId);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCheck = ContextCompat.checkSelfPermission(ImtSlip.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Request code 5 ties this request to the matching case in
                    // onRequestPermissionsResult. Below API 23, the screenshot is attempted
                    // without the permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    } else {
                        takeScreenshot("IMT Report", "IMT Report", TxnId);
                    }
                } else {
                    takeScreenshot("IMT Report", "IMT Report", TxnId);
                }
            }
        });
        // Status is matched ignoring case against three values. Any other status keeps the
        // layout's default text, image and colours.
        if(status.equalsIgnoreCase("SUCCESS")){
            pendigreport.setText("Transaction Successful");
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.tick));
            statusText.setTextColor(getResources().getColor(R.color.LightGreen));
            pendigreport.setTextColor(getResources().getColor(R.color.LightGreen));
        }else if(status.equalsIgnoreCase("PENDING")){
            pendigreport.setText("Transaction Pending, and we are processing the same.");
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.failedtransaction));
            statusText.setTextColor(getResources().getColor(R.color.YtB));
            pendigreport.setTextColor(getResources().getColor(R.color.YtB));
        }else if(status.equalsIgnoreCase("FAILED")){
            pendigreport.setText("Transaction Failed");
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
            statusText.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
            pendigreport.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
        }
    }
    @Override
    public void onRequestPermissionsResult(int PermissionResultId, String[] permissionsId, int[] result) {
        switch (PermissionResultId) {
            case 5:
                // Only a grant triggers the screenshot, here with different share text; a denial
                // does nothing.
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot("Please download it", "IMT Report", TxnId);
                }
                break;
        }
    }
    private void takeScreenshot(String ExtraText, String ExtraSub,String TxnId) {
        try {
            // Example: TxnId "T123" gives the external storage root plus "/T123.jpg", so sharing
            // the same transaction again overwrites the same file.
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + TxnId + ".jpg";
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is enabled just long enough to copy it into a new Bitmap, so the
            // saved image keeps its pixels after the cache is turned off.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting, so the image is saved with the least
            // compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri uri = Uri.fromFile(imageFile);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, ExtraSub);
                intent.putExtra(Intent.EXTRA_TEXT, ExtraText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using"));
            } else {
                MessageBox("Uri could't created");
            }
        } catch (Throwable e) {
            MessageBox(e.getMessage());
        }
    }
    /**
     * Same dialog as the helper on the send screen, but without a title.
     */
    public void MessageBox(String strMsg){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strMsg);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.setIcon(ContextCompat.getDrawable(this, R.drawable.logo));
            dialog.show();
        } catch(Exception e){}
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}

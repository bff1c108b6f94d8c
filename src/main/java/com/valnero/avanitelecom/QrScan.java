/*
 * Shows a full-screen camera barcode scanner, reads the first decoded code as XML and returns its
 * fields to the calling activity through setResult and finish. onCreate builds the
 * ZXingScannerView inside content_frame. onResume attaches this activity as the result handler and
 * starts the camera, and onPause stops it, so the camera runs only while the activity is in front.
 * handleResult walks the decoded text with a pull parser and copies the attributes of a
 * PrintLetterBarcodeData element into intent extras. It ends the activity whether or not parsing
 * succeeds.
 */
package com.valnero.avanitelecom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QrScan extends AppCompatActivity implements ZXingScannerView.ResultHandler{
    private static final int WRITE_EXST = 1;
    int CAMERA;
    private ZXingScannerView mScannerView;
    private static final int REQUEST_PERMISSION = 123;
    private Context context;
    String position, formt;
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scan);
        context=QrScan.this;
        // Camera permission is requested only when it is missing and only on Android 6.0 (API 23)
        // and later, where runtime permissions exist. The scanner view below is added without
        // waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 5);
            }
        }

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // The scanner view is created in code and placed in content_frame, so the layout needs
        // only an empty container with that id.
        mScannerView = new ZXingScannerView(context);
        contentFrame.addView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before startCamera, so a code decoded as soon as the preview begins
        // reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mScannerView.stopCamera();
    }

    /**
     * Shows Message in a cancelable dialog with no buttons. Any exception while building or
     * showing it is dropped without a message.
     */
    public void MessageBox(String Message) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(Message).setCancelable(true);
            AlertDialog alert1 = alert.create();
            alert1.show();
        } catch (Exception e) {}
    }

    @Override
    public void handleResult(Result rawResult) {
        // Every field starts as an empty string, so a code with no PrintLetterBarcodeData element
        // still returns "" for each extra. An attribute missing from that element becomes null
        // instead, since getAttributeValue returns null for an absent attribute.
        String uid="",UUID="",Name="",Gender="",Year="",houseNo="",street="",vtc="",po="",dist="",subDist="",statName="",pincode="",dob="",name="";
        Intent intent;
        try {
            // getBytes uses the platform default charset. setInput with a null encoding leaves the
            // parser to detect the encoding from the bytes or the XML declaration.
            InputStream is= new ByteArrayInputStream(rawResult.getText().getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only START_TAG events are handled; text, end tags and other events fall through
                // to next().
                name = null;
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        String tagValue = parser.getText();
                        // The tag match ignores case. If the element appears more than once, each
                        // occurrence overwrites all values read before it, so the last one wins.
                        if(name.equalsIgnoreCase("PrintLetterBarcodeData")){
                            try {
                                uid = parser.getAttributeValue(null, "uid");
                            }catch (Exception e){}
                            try {
                                // The name attribute is stored in UUID and later sent as nameUser,
                                // while gname goes to Name and is sent as gname.
                                UUID = parser.getAttributeValue(null, "name");
                            }catch (Exception e){}
                            try {
                                Gender = parser.getAttributeValue(null, "gender");
                            }catch (Exception e){}
                            try {
                                Year = parser.getAttributeValue(null, "yob");
                            }catch (Exception e){}
                            try {
                                Name = parser.getAttributeValue(null, "gname");
                            }catch (Exception e){}
                            try {
                                houseNo=parser.getAttributeValue(null, "house");

                            }catch (Exception e){}
                            try {
                                street=parser.getAttributeValue(null, "street");

                            }catch (Exception e){}
                            try {
                                vtc=parser.getAttributeValue(null, "vtc");
                            }catch (Exception e){}
                            try {
                                po=parser.getAttributeValue(null, "po");
                            }catch (Exception e){}
                            try {
                                dist=parser.getAttributeValue(null, "dist");
                            }catch (Exception e){}
                            try {
                                subDist = parser.getAttributeValue(null, "subdist");
                            }catch (Exception e){}
                            try {
                                statName=parser.getAttributeValue(null, "state");
                            }catch (Exception e){}
                            try {
                                pincode=parser.getAttributeValue(null, "pc");
                            }catch (Exception e){}
                            try {
                                dob=parser.getAttributeValue(null, "dob");
                            }catch (Exception e){}
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Extra keys reuse the attribute names except nameUser. For example,
            // <PrintLetterBarcodeData uid="1" name="A"/> yields uid "1", nameUser "A", and null
            // for the other twelve extras.
            intent=new Intent();
            intent.putExtra("dob",dob);
            intent.putExtra("pc",pincode);
            intent.putExtra("state",statName);
            intent.putExtra("subdist",subDist);
            intent.putExtra("dist",dist);
            intent.putExtra("po",po);
            intent.putExtra("vtc",vtc);
            intent.putExtra("street",street);
            intent.putExtra("house",houseNo);
            intent.putExtra("gname",Name);
            intent.putExtra("yob",Year);
            intent.putExtra("gender",Gender);
            intent.putExtra("nameUser",UUID);
            intent.putExtra("uid",uid);
            setResult(RESULT_OK,intent);
            finish();
            // Returning here skips the fallback below, which would otherwise replace this result.
            return;
        } catch (Exception e) {
        }

        // Reached when the text is not well-formed XML or any other step throws. The result is
        // still RESULT_OK, so an empty uid is the only mark of a failed scan.
        intent=new Intent();
        intent.putExtra("uid","");
        setResult(RESULT_OK,intent);
        finish();
    }
}

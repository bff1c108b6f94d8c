/*
 * Shows and edits the app's sign-in settings: a pattern switch, a fingerprint switch, and three
 * radio buttons that pick the default sign-in option. All state lives in the SqLite store
 * "ecyberpoint". A row in "mypincode" marks the pattern as on, and a row in "fingureprint" marks
 * fingerprint as on. The first row of "defaultloginoption" holds "password", "pattern" or
 * "biometric" in column 1. onCreate copies this state into the widgets before it attaches
 * listeners, and onActivityResult applies or rolls back pattern changes by request code.
 */
package com.rallerel.pay.softpay;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class SucurityActivity extends AppCompatActivity {
private Switch patternswitch,fingureprintswitch;
private LinearLayout changepassword,changepattern;
private RadioButton radiopass,radiopattern,radiobiomatric;
private Context context;
public String uid,phone,name,password;
private SqLite sqLite;
private Intent intent;
/**
 * Request codes that onActivityResult uses to tell the pattern flows apart: turning the pattern
 * on, turning it off, and confirming it before it becomes the default option.
 */
private static int PaternRequest=1667;
private static int PaternRequestoff=1668;
private static int PaternRequestToSetDefault=1669;
/**
 * Set just before onActivityResult flips patternswitch back, so that the switch listener skips
 * opening another pattern screen for that change made by code; the listener then clears it.
 */
private boolean forpatterncancel=false;
private boolean forfingerprintcancel=false;
private Executor executor;
/**
 * Fetched again inside each fingerprint flow and only used on API 23 (M) through 29 (Q).
 */
private KeyguardManager keyguardManager;
private FingerprintManager fingerprintManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucurity);

        //link up by id
        patternswitch=findViewById(R.id.patternswitch);
        fingureprintswitch=findViewById(R.id.fingureprintswitch);
        changepassword=findViewById(R.id.changepassword);
        changepattern=findViewById(R.id.changepattern);
        radiopass=findViewById(R.id.radiopass);
        radiopattern=findViewById(R.id.radiopattern);
        radiobiomatric=findViewById(R.id.radiobiomatric);
        context=this;
        intent=getIntent();
        // These extras are null when the launching intent lacks them; name is forwarded to
        // PaternLockTest when a new pattern is created.
        uid=intent.getStringExtra("uid");
        phone=intent.getStringExtra("phone");
        name=intent.getStringExtra("name");

        //if pin code setup then checked always
        sqLite=new SqLite(context,"ecyberpoint");
        // Stays 0 if the read throws, so a failed read shows the pattern as off.
        int patternloggedin=0;
        try{
            patternloggedin=sqLite.getRowCount("mypincode");
        }catch (Exception ignored){}

        // Only a count of exactly 1 checks the switch. The switches are set here, before their
        // listeners exist, so restoring the stored state starts no pattern or fingerprint flow.
        if (patternloggedin==1){
            patternswitch.setChecked(true);
        }

        int fingureloggedin=0;
        try{
            fingureloggedin=sqLite.getRowCount("fingureprint");
        }catch (Exception ignored){}

        if (fingureloggedin==1){
            fingureprintswitch.setChecked(true);
        }

        //load the default login system
        int checkdefault=0;
        try{
            checkdefault=sqLite.getRowCount("defaultloginoption");
        }catch (Exception ignored){}
        // With no stored option, "password" is written as the default, and the radios are updated
        // only when the insert returns a positive id.
        if (checkdefault==0){
            //if nothing set then set empty first as password system
            long id=sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"password"});
            if (id>0){
                radiopass.setChecked(true);
                radiopattern.setChecked(false);
                radiobiomatric.setChecked(false);
            }
        }else{
            // Reads the first row, where column 1 holds the option name, and matches it ignoring
            // case. For example, a stored "Pattern" checks only radiopattern, and an unknown value
            // clears all three radios.
            ArrayList<ArrayList<String>> datalist=(ArrayList)sqLite.getElement("defaultloginoption");
            if (datalist.size()>0){
                ArrayList<String> onedata=datalist.get(0);
                String value=onedata.get(1);
                if (value.equalsIgnoreCase("password")){
                    radiopass.setChecked(true);
                    radiopattern.setChecked(false);
                    radiobiomatric.setChecked(false);
                }else
                if (value.equalsIgnoreCase("pattern")){
                    radiopass.setChecked(false);
                    radiopattern.setChecked(true);
                    radiobiomatric.setChecked(false);
                }else
                if (value.equalsIgnoreCase("biometric")){
                    radiopass.setChecked(false);
                    radiopattern.setChecked(false);
                    radiobiomatric.setChecked(true);
                }else{
                    radiopass.setChecked(false);
                    radiopattern.setChecked(false);
                    radiobiomatric.setChecked(false);
                }
            }
        }

        //Change Option To Password
        radiopass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the radio becomes checked. Any stored row is deleted before the
                // insert, so the table keeps a single option. This also fires when code checks
                // radiopass, for example in the reverts below, which rewrites "password".
                if (isChecked){
                    int checkdefault=sqLite.getRowCount("defaultloginoption");
                    long id=0;
                    if (checkdefault==0){
                        //if nothing set then set empty first as password system
                         id=sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"password"});
                    }else{
                        //set option password
                        sqLite.deleteElement("defaultloginoption");
                        id=sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"password"});
                    }
                    if (id>0){
                        Toast.makeText(SucurityActivity.this,"Default authentication system is activated using (Phone and Password)",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //If Turn On Pattern ON
        //If pattern lock is enabled then verify the pattern before making it the default
        radiopattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                // Pattern can become the default only while the switch is on and a pattern row
                // exists; PatternLock must then return RESULT_OK under PaternRequestToSetDefault
                // before onActivityResult stores it. With the switch on but no row, nothing
                // further runs here.
                if (patternswitch.isChecked()){
                    // A second SqLite on the same database name, separate from the field.
                    SqLite sqLite=new SqLite(context,"ecyberpoint");

                    int patternloggedin=sqLite.getRowCount("mypincode");
                    if (patternloggedin>0){
                        startActivityForResult(new Intent(context,PatternLock.class),PaternRequestToSetDefault);
                    }
                }else{
                    //if not set pattern lock then it return back

                    // Posted: the radio group takes the tap after this listener, so the radios are put back after it.
                    buttonView.post(() -> {
                    // Re-checks the radio that matches the stored option, undoing the tap. For
                    // example, a stored "password" re-checks radiopass, whose listener then writes
                    // "password" again.
                    ArrayList<ArrayList<String>> datalist=(ArrayList)sqLite.getElement("defaultloginoption");
                    if (datalist.size()>0){
                        ArrayList<String> onedata=datalist.get(0);
                        String value=onedata.get(1);
                        if (value.equalsIgnoreCase("password")){
                            radiopass.setChecked(true);
                            radiobiomatric.setChecked(false);
                            radiopattern.setChecked(false);
                        }else
                        if (value.equalsIgnoreCase("pattern")){
                            radiopattern.setChecked(true);
                            radiobiomatric.setChecked(false);
                            radiopass.setChecked(false);
                        }else
                        if (value.equalsIgnoreCase("biometric")){
                            radiobiomatric.setChecked(true);
                            radiopattern.setChecked(false);
                            radiopass.setChecked(false);
                        }else{
                            radiopass.setChecked(false);
                            radiopattern.setChecked(false);
                            radiobiomatric.setChecked(false);
                        }
                    }

                    Toast.makeText(context,"1st Activate Pattern Lock System",Toast.LENGTH_SHORT).show();
                    });
                }
            }
            }
        });

        radiobiomatric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                // Needs the fingerprint switch on. Outside API 23–29 this branch does nothing, and
                // the radio stays as tapped.
                if (fingureprintswitch.isChecked()){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                        keyguardManager =(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        fingerprintManager=(FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                        // The checks run in order: sensor present, fingerprints enrolled, device
                        // lock secure. If no fingerprint is enrolled, the system security settings
                        // open instead of the dialog.
                        if(fingerprintManager.isHardwareDetected()){
                            //ok if finger print enrol
                            if(fingerprintManager.hasEnrolledFingerprints()){
                                if(keyguardManager.isKeyguardSecure()){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // Not cancelable, so only code can close it; the dialog is
                                    // passed to FingerprintHandlar for that reason.
                                    builder.setCancelable(false);
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view=inflater.inflate(R.layout.fingureprintlayout, null);
                                    TextView responce=view.findViewById(R.id.responce);
                                    ImageView imageView=view.findViewById(R.id.imageicon);
                                    //build view
                                    builder.setView(view);
                                    AlertDialog alertDialog=builder.create();
                                    /*For Dialog Transparency*/
                                    WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
                                    lp.copyFrom(alertDialog.getWindow().getAttributes());
                                    lp.height= WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.width= WindowManager.LayoutParams.MATCH_PARENT;

                                    alertDialog.getWindow().setAttributes(lp);
                                    alertDialog.getWindow().setDimAmount(0);
                                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    /*Transparency Ends*/
                                    alertDialog.show();


                                    // The action string "setdefault" tells FingerprintHandlar
                                    // which flow this is; what happens after a match is decided
                                    // there.
                                    FingerprintHandlar fingerprintHandlar=new FingerprintHandlar(context,imageView,responce,alertDialog,"setdefault");
                                    fingerprintHandlar.startAuth(fingerprintManager,null);

                                }
                                else{
                                    Toast.makeText(context,"First ensure your device security with keyguard / Lock Code",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                //if finger print is not already enrol
                                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            }

                        }else{
                            Toast.makeText(context,"Fingerprint sensor is not detected in this device",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    //if not set bio metric system then it return back

                    // Posted: the radio group takes the tap after this listener, so the radios are put back after it.
                    buttonView.post(() -> {
                    // Same revert as for the pattern radio: re-checks the radio for the stored
                    // option, and a stored "biometric" re-checks this radio without the switch on.
                    ArrayList<ArrayList<String>> datalist=(ArrayList)sqLite.getElement("defaultloginoption");
                    if (datalist.size()>0){
                        ArrayList<String> onedata=datalist.get(0);
                        String value=onedata.get(1);
                        if (value.equalsIgnoreCase("password")){
                            radiopass.setChecked(true);
                            radiobiomatric.setChecked(false);
                            radiopattern.setChecked(false);
                        }else
                        if (value.equalsIgnoreCase("pattern")){
                            radiopattern.setChecked(true);
                            radiobiomatric.setChecked(false);
                            radiopass.setChecked(false);
                        }else
                        if (value.equalsIgnoreCase("biometric")){
                            radiobiomatric.setChecked(true);
                            radiopattern.setChecked(false);
                            radiopass.setChecked(false);
                        }else{
                            radiopass.setChecked(false);
                            radiopattern.setChecked(false);
                            radiobiomatric.setChecked(false);
                        }
                    }

                    Toast.makeText(context,"1st Activate Bio-Metric Lock System For This Application",Toast.LENGTH_SHORT).show();
                    });
                }
            }
            }
        });


        //*************Fingureprint Works*********************
        fingureprintswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //first check pattern enable or not
                if (isChecked || patternswitch.isChecked()){
                    // Fingerprint requires the pattern switch to be on. With pattern on,
                    // unchecking this switch removes the fingerprint.
                    if (patternswitch.isChecked()) {
                        // An uncheck passes "remove" to FingerprintHandlar and a check passes
                        // "setup"; either way the user must pass the fingerprint dialog.
                        String action = "remove";
                        if (isChecked) {
                            //setup the fingureprint
                            action = "setup";
                        }




                        // Same API 23–29 gate and hardware, enrolment and keyguard checks as the
                        // biometric radio.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                            keyguardManager =(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                            fingerprintManager=(FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                            if(fingerprintManager.isHardwareDetected()){
                                //ok if finger print enrol
                                if(fingerprintManager.hasEnrolledFingerprints()){
                                    if(keyguardManager.isKeyguardSecure()){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setCancelable(false);
                                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = inflater.inflate(R.layout.fingureprintlayout, null);
                                        TextView responce = view.findViewById(R.id.responce);
                                        ImageView imageView = view.findViewById(R.id.imageicon);
                                        //build view
                                        builder.setView(view);
                                        AlertDialog alertDialog = builder.create();
                                        /*For Dialog Transparency*/
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        lp.copyFrom(alertDialog.getWindow().getAttributes());
                                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                                        alertDialog.getWindow().setAttributes(lp);
                                        alertDialog.getWindow().setDimAmount(0);
                                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        /*Transparency Ends*/
                                        alertDialog.show();

                                        final String finalAction = action;


                                        FingerprintHandlar fingerprintHandlar = new FingerprintHandlar(context, imageView, responce, alertDialog, finalAction);
                                        fingerprintHandlar.startAuth(fingerprintManager, null);

                                    } else {
                                        Toast.makeText(context, "First ensure your device security with keyguard / Lock Code", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    //if finger print is not already enrol
                                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                }

                            } else {
                                Toast.makeText(context, "Fingerprint sensor is not detected in this device", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else{
                        // Re-enters this listener with isChecked false. With the pattern off, the
                        // outer test fails, so it returns at once.
                        fingureprintswitch.setChecked(false);
                        Toast.makeText(context,"Enable pattern lock 1st",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


//******************Now For Pattern***************************
        patternswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When no revert is pending: with no "mypincode" row, PaternLockTest opens with
                // the name to create a pattern; otherwise PatternLock opens for the existing one.
                // Both reply under PaternRequest.
                if (isChecked){
                    if (!forpatterncancel){
                        try{
                        SqLite sqLite=new SqLite(context,"ecyberpoint");
                        if (sqLite.getRowCount("mypincode")==0){
                            Intent intent=new Intent(context, PaternLockTest.class);
                            intent.putExtra("name",name);
                            startActivityForResult(intent,PaternRequest);  //save data
                        }else{
                            startActivityForResult(new Intent(context,PatternLock.class),PaternRequest);  // open exiting for action
                        }

                    }catch (Exception ignored){}
                    }
                    // Cleared on both paths, so only the single change made by onActivityResult is
                    // skipped.
                    forpatterncancel=false;
                }else{
                    if (!forpatterncancel){
                    // Turning the pattern off first needs the current pattern confirmed; the row
                    // is removed only after an OK result under PaternRequestoff.
                    startActivityForResult(new Intent(context,PatternLock.class),PaternRequestoff);  // open exiting for action
                    }
                    forpatterncancel=false;
                }
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result after turning the pattern on sets forpatterncancel and unchecks the
        // switch, so that the listener does not open another pattern screen.
        if (requestCode==PaternRequest){
            if (resultCode==RESULT_OK){
                //successfully pattern code save

            }else{
                forpatterncancel=true;
                patternswitch.setChecked(false);
            }
        }else{
            if (requestCode==PaternRequestoff){
                if (resultCode!=RESULT_OK){
                    // A cancelled turn-off puts the switch back on in the same way.
                    forpatterncancel=true;
                    patternswitch.setChecked(true);
                }else{
                    // The turn-off was confirmed: the pattern is removed.
                    sqLite.deleteElement("mypincode");

                    //already there is pattern set and it remenber pattern is already set to pattern option then is set to password option
                    ArrayList<ArrayList<String>> datalist=(ArrayList)sqLite.getElement("defaultloginoption");
                    // If the default was pattern, it falls back to password. For example, a stored
                    // "pattern" is replaced and radiopass is checked, and its listener writes
                    // "password" once more.
                    if (datalist.size()>0){
                        ArrayList<String> onedata=datalist.get(0);
                        String value=onedata.get(1);
                        if (value.equalsIgnoreCase("pattern")){

                            sqLite.deleteElement("defaultloginoption");
                            sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"password"});
                            radiopass.setChecked(true);
                        }
                    }
                }
            }else{
                //if pattern option is fired
                if (requestCode==PaternRequestToSetDefault){
                    // After PatternLock returns OK, "pattern" replaces any stored option through a
                    // delete followed by an insert, keeping one row.
                    if (resultCode==RESULT_OK){
                        //pattern verified, make it the default option

                        int checkdefault=sqLite.getRowCount("defaultloginoption");
                        long id=0;
                        if (checkdefault==0){
                            //if nothing set then set pattern as the default system
                            id=sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"pattern"});
                        }else{
                            //set option pattern
                            sqLite.deleteElement("defaultloginoption");
                            id=sqLite.insertIntoTable("defaultloginoption", new String[]{"optionlogin"},new String[]{"pattern"});
                        }
                        if (id>0){
                            Toast.makeText(this,"Pattern authentication system is activated",Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // Any other result unchecks the radio. The radio's listener ignores
                        // unchecks, so nothing is written.
                        radiopattern.setChecked(false);
                    }
                }
            }
        }
    }
}

/*
 * Receives fingerprint scan results for a dialog and, after a successful scan, carries out one of
 * several stored-login operations against the local SqLite database. startAuth ties the scan to
 * the dialog, so dismissing the dialog cancels the scan. The framework then calls the callbacks,
 * which update the dialog's icon and text. On success a Timer delays the work, then
 * AuthenticationSuccessOperation runs on the UI thread, closes the dialog and branches on the
 * Operation string. The Context passed in must be an Activity, since views are looked up and UI
 * work is posted through it.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FingerprintHandlar extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private ImageView imageView;
    private TextView textView;
    private Activity activity;
    private AlertDialog dialogx;
    private SqLite sqLite;
    private Timer t;
    /**
     * Selects the branch in AuthenticationSuccessOperation: "setup", "remove", "setdefault" or
     * "login", compared ignoring case; any other value only closes the dialog.
     */
    private String Operation="";

    /**
     * Tick counter for the delay timer; being static, every handler instance reads and resets the
     * same value.
     */
    static class TIMLOC{
        public static int i=0;
    }

    FingerprintHandlar(Context context, ImageView ImageView, TextView textView, AlertDialog dialog,String Operation)
    {
        this.context=context;
        imageView=ImageView;
        this.textView=textView;
        // Throws ClassCastException here unless the context passed in is an Activity.
        activity=(Activity)this.context;
        this.dialogx=dialog;
        this.Operation=Operation;
        // Each handler opens its own SqLite instance under the database name shown.
        sqLite=new SqLite(context,"ecyberpoint");
    }

    public void startAuth(FingerprintManager manager,FingerprintManager.CryptoObject cryptoObject)
    {
        final CancellationSignal cancellationSignal=new CancellationSignal();
        // Replaces any earlier dismiss listener on the dialog; closing the dialog cancels the
        // pending scan so the sensor stops listening.
        dialogx.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancellationSignal.cancel();
            }
        });
        // Flags must be 0; passing this registers the callbacks below for this scan.
        manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        this.textView.setText("" + errString);
        this.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wrong));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {


        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        this.textView.setText("Authentication Success");
        this.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.fingerprintsuccessnew));
        try
        {
            // the first tick is skipped so the success state stays visible before the operation runs
            TIMLOC.i=0;
            t=new Timer();
            // Ticks at 1000 ms and every 1000 ms after; with the skipped first tick, the success
            // operation starts about two seconds after the scan succeeds.
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(TIMLOC.i==0)
                        TIMLOC.i++;
                    else
                    {

                        // Stops the timer so the operation runs once. The work is posted to the UI
                        // thread because TimerTask runs on the Timer's background thread, while
                        // the operation touches views and dialogs.
                        t.cancel();
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AuthenticationSuccessOperation(result);
                            }
                        });


                    }

                }
            },1000,1000);

        }
        catch (Exception ex)
        {

        }

    }

    @Override
    public void onAuthenticationFailed() {
        this.textView.setText("Authentication Failed");
        this.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.failrecharge));
    }

    public void AuthenticationSuccessOperation(FingerprintManager.AuthenticationResult result)
    {
        // Closes the fingerprint dialog first; cancel also fires the dismiss listener set in
        // startAuth.
        dialogx.cancel();


        if(this.Operation.equalsIgnoreCase("setup"))
        {

            String EncryptedPin="";
            String password="";
            String name="";

            // Row 0 of mypincode supplies the values at indexes 1, 2 and 3. With no rows all three
            // stay empty, so setup stops with the message below.
            ArrayList<ArrayList<String>> current=(ArrayList)sqLite.getElement("mypincode");


            if(current.size()>0)
            {
                name=current.get(0).get(3);
                password=current.get(0).get(2);
                EncryptedPin=current.get(0).get(1);
            }

            if(name.equalsIgnoreCase("")||password.equalsIgnoreCase("")||EncryptedPin.equalsIgnoreCase(""))
            {
                MessageBox("You have to on pattern lock before to start bio-metric authentication");
                return;
            }
            long roweffected=0;
            // When rows exist, deleteElement runs first and then the same insert as in the empty
            // case. The value from index 1 of the pin row is stored in the phone column.
            if(this.sqLite.getRowCount("fingureprint")==0){
                roweffected=sqLite.insertIntoTable("fingureprint",new String[]{"phone","password","name"},new String[]{EncryptedPin,password,name});

            }
            else
            {
                sqLite.deleteElement("fingureprint");
                roweffected=sqLite.insertIntoTable("fingureprint",new String[]{"phone","password","name"},new String[]{EncryptedPin,password,name});

            }

            if(roweffected>0)
            {
                MessageBox("Finger Print Authentication Added");
            }
        }

        else if(this.Operation.equalsIgnoreCase("remove"))
        {
            sqLite.deleteElement("fingureprint");

            // If the stored default login option is "biometric", it is replaced by "password" and
            // the radiopass button is checked; that view must exist in the current activity's
            // layout, or setChecked is called on null.
            ArrayList<ArrayList<String>> current=(ArrayList)sqLite.getElement("defaultloginoption");
            if(current.size()>0)
            {
                String option=current.get(0).get(1);
                if(option.equalsIgnoreCase("biometric"))
                {
                    this.sqLite.deleteElement("defaultloginoption");
                    this.sqLite.insertIntoTable("defaultloginoption",new String[]{"optionlogin"},new String[]{"password"});
                    RadioButton radioButton=activity.findViewById(R.id.radiopass);
                    radioButton.setChecked(true);
                }
            }

            MessageBox("Finger Print Authentication Removed");
        }
        else if(this.Operation.equalsIgnoreCase("setdefault"))
        {
            long roweffected=0;
            // Same replace pattern as setup, storing "biometric" as the option value.
            if(this.sqLite.getRowCount("defaultloginoption")==0){
                roweffected=sqLite.insertIntoTable("defaultloginoption",new String[]{"optionlogin"},new String[]{"biometric"});
            }
            else
            {
                sqLite.deleteElement("defaultloginoption");
                roweffected=sqLite.insertIntoTable("defaultloginoption",new String[]{"optionlogin"},new String[]{"biometric"});
            }
            if(roweffected>0)
            {
                Toast.makeText(context,"Bio-Metric authentication system is activated",Toast.LENGTH_SHORT).show();
            }
        }
        else if(this.Operation.equalsIgnoreCase("login"))
        {
            // These views come from the hosting activity, so this branch expects to run over the
            // login screen.
            final EditText username=activity.findViewById(R.id.loginphone);
            final EditText password=activity.findViewById(R.id.loginpass);
            final Button buttonlogin=activity.findViewById(R.id.loginbutton);
            try
            {
                // Copies indexes 1 and 2 of the first stored row into the phone and password
                // fields, then fires the login button, leaving the sign-in itself to that button's
                // click handler; with no stored row nothing happens.
                ArrayList<ArrayList<String>> currentuser=(ArrayList)sqLite.getElement("fingureprint");

                if(currentuser.size()>0)
                {
                    String phone=currentuser.get(0).get(1);
                    String passid=currentuser.get(0).get(2);
                    username.setText(phone);
                    password.setText(passid);

                    buttonlogin.performClick();


                }
            }
            catch (Exception ex)
            {
                Toast.makeText(context,ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Builds a cancelable alert with the app logo as icon and the app name as title; the
     * fingerprint dialog has already been cancelled by the time this shows.
     */
    private void MessageBox(String Message) {
        AlertDialog.Builder MessageBox=new AlertDialog.Builder(context);
        MessageBox.setMessage(Message);
        MessageBox.setCancelable(true);


        AlertDialog box=MessageBox.create();
        box.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));

        box.setTitle(context.getResources().getString(R.string.app_name));

        box.show();



    }

}

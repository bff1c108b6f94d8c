/*
 * Shows one user's KYC details without editing them. onCreate binds the views, reads the uid
 * extra, prepares Path and starts FetchKYCData. That task sends the uid to the URL from
 * VoltStorage.getUrlHybrid under the function name viewIndividualKyc, showing a blocking progress
 * dialog while it waits. The reply is read as a JSON array whose positions map either to text
 * views or to five image strings. Those strings go to FetchAndShowImage, which builds bitmaps in
 * the background and sets them on the five image views. Tapping any detail shows its full trimmed
 * text in a dialog through MessageBox.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewKYC extends AppCompatActivity {
    private ImageView profileimage;
    private ImageView aadharimageback;
    private ImageView panimage;
    private ImageView passimage;
    private ImageView aadharimage;
    private TextView businessname;
    private TextView personname;
    private TextView address;
    private TextView enterpin;
    private TextView enterdistrict;
    private TextView enterstate;
    private TextView enteremail;
    private TextView enterpanNumber;
    private TextView enterAadhaarno;
    private TextView enterbankname;
    private TextView enterBranchname;
    private TextView enteraccuntnumber;
    private TextView enterifsc;
    private TextView enterphonenumber;

    private Context context;
    private Intent intent;
    private File destination=null;
    /**
     * Five strings taken from fixed reply positions (9, 11, 12, 13 and 20); each stays empty when
     * the array is too short to reach its position, and all five are passed to FetchAndShowImage.
     */
    private String ProfileImagebase64String="";
    private String AadhaarFontImagebase64String ="";
    private String AadhaarBackImagebase64String ="";
    private String PanImagebase64String ="";
    private String PassImagebase64String ="";


    /**
     * Directory path from DIR.createDirectory, set in onCreate before any task runs and read by
     * FetchAndShowImage when it builds the bitmaps.
     */
    private String Path="";
    /**
     * Key from the launching intent's "uid" extra, null when the extra is absent; FetchKYCData
     * copies it into its request row when the task object is constructed, so it must be set first.
     */
    private String uid="";
    private String business_name="";
    private String contact_person="";
    private String email="";
    private String phone="";
    private String address_="";
    private String usertype="";
    private String adhar="";
    private String pin="";
    private String district="";
    private String state="";
    private String pan="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_kyc);
        profileimage=findViewById(R.id.profileimage);
        aadharimageback=findViewById(R.id.aadharimageback);
        panimage=findViewById(R.id.panimage);
        passimage=findViewById(R.id.passimage);
        aadharimage=findViewById(R.id.aadharimage);
        businessname=findViewById(R.id.businessname);
        personname=findViewById(R.id.personname);
        address=findViewById(R.id.address);
        enterpin=findViewById(R.id.enterpin);
        enterdistrict=findViewById(R.id.enterdistrict);
        enterstate=findViewById(R.id.enterstate);
        enteremail=findViewById(R.id.enteremail);
        enterpanNumber=findViewById(R.id.enterpanNumber);
        enterAadhaarno=findViewById(R.id.enterAadhaarno);
        enterbankname=findViewById(R.id.enterbankname);
        enterBranchname=findViewById(R.id.enterBranchname);
        enteraccuntnumber=findViewById(R.id.enteraccuntnumber);
        enterifsc=findViewById(R.id.enterifsc);
        enterphonenumber=findViewById(R.id.enterphonenumber);


        // context must be set before the task starts because the progress dialog, the click
        // handlers and MessageBox all build dialogs from it.
        context=this;
        intent=getIntent();
        uid=intent.getStringExtra("uid");
        // Set before the fetch starts so the image task, which runs only after the reply arrives,
        // finds Path already filled.
        Path = new DIR(context).createDirectory();

        // Runs the request on a background thread; the views are filled only later from
        // onPostExecute, so until the reply arrives they show their layout defaults.
        new FetchKYCData().execute();


        // All fourteen detail views get this same handler: it reads the tapped view's text at tap
        // time, trims it and shows it in an Ok dialog, so a tap before the reply arrives shows
        // whatever the view holds then.
        businessname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        personname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterdistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enteremail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterpanNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterAadhaarno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterbankname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterBranchname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enteraccuntnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterifsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });
        enterphonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg=((TextView)view).getText().toString().trim();
                MessageBox(msg,context);
            }
        });

    }



    /**
     * Fetches the KYC record for uid: one request row, a modal progress dialog while waiting, then
     * a parse of the reply by position on the main thread.
     */
    class FetchKYCData extends AsyncTask<String, String, String> {

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "viewIndividualKyc";
        /**
         * RowLen sizes MetaData and is sent along with it, so the two must agree; the single row
         * carries only the uid.
         */
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String[][] MetaData = new String[RowLen][2];



        /**
         * uid is read here, when the task is constructed, not when it runs.
         */
        public FetchKYCData() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }


        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, who waits until onPostExecute closes it;
            // any exception while building it is swallowed and the request still runs.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar al_prog = new ProgressBar(context);
                al_prog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                al_prog.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(al_prog);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }


        @Override
        protected void onPostExecute(final String rawResponse) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once rather than queuing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is closed first so it goes away whatever the parse does.
                    dialog1.cancel();
                    try {
                        // The reply must be a JSON array; any other text, such as the word failed,
                        // makes this throw, the catch skips the image loading, and only the check
                        // below reacts.
                        JSONArray jarr = new JSONArray(rawResponse);
                        int val = jarr.length();
                        // Fields are chosen purely by index: 0, 14, 15 and anything past 21 are
                        // read but unused. For example, a 10-element array fills indices 1 to 8
                        // into text views and sets only the profile string at 9, leaving the other
                        // four image strings empty and the PAN, bank and Aadhaar views unchanged.
                        for (int a = 0; a < val; a++) {
                            // String.valueOf gives the text form of each element, so a number
                            // appears as digits and a JSON null appears as the word null.
                            String data = String.valueOf(jarr.get(a));
                            if (a == 1) {
                                businessname.setText(data);
                            }
                            else if (a == 2) {
                                personname.setText(data);
                            }
                            else if (a == 3) {
                                address.setText(data);
                            }
                            else if (a == 4) {
                                enterpin.setText(data);
                            }
                            else if (a == 5) {
                                enterdistrict.setText(data);
                            }
                            else if (a == 6) {
                                enterstate.setText(data);
                            }
                            else if (a == 7) {
                                enterphonenumber.setText(data);
                            }
                            else if (a == 8) {
                                enteremail.setText(data);
                            }
                            else if (a == 9) {
                                ProfileImagebase64String=data;
                            }
                            else if (a == 10) {
                                enterpanNumber.setText(data);
                            }
                            else if (a == 11) {
                                AadhaarFontImagebase64String=data;
                            }

                            else if (a == 12) {
                                AadhaarBackImagebase64String=data;
                            }
                            else if (a == 13) {
                                PanImagebase64String=data;
                            }

                            else if (a == 16) {
                                enterbankname.setText(data);
                            }
                            else if (a == 17) {
                                enterBranchname.setText(data);
                            }
                            else if (a == 18) {
                                enteraccuntnumber.setText(data);
                            }
                            else if (a == 19) {
                                enterifsc.setText(data);
                            }
                            else if (a == 20) {
                                PassImagebase64String=data;
                            }
                            else if (a == 21) {
                                enterAadhaarno.setText(data);
                            }
                        }
                        // Started only after the loop because the task copies the five strings in
                        // its constructor; the view and string arguments must keep the
                        // constructor's parameter order.
                        new FetchAndShowImage(profileimage,aadharimage,aadharimageback,panimage,passimage,
                                ProfileImagebase64String,AadhaarFontImagebase64String,AadhaarBackImagebase64String,
                                PanImagebase64String,PassImagebase64String).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the parse attempt whether or not it failed; a reply equal to
                    // failed, in any letter case, is shown as a toast.
                    if (rawResponse.equalsIgnoreCase("failed")) {
                        Toast.makeText(context, rawResponse, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sends FunctionName and MetaData to URL through Request; whatever string comes back
            // goes unchanged to onPostExecute.
            String result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }
    }


    /**
     * Builds the five KYC bitmaps off the main thread, then sets all five image views in one
     * posted block.
     */
    class FetchAndShowImage extends AsyncTask {
        private ImageView imageView, imageViewAadharF,imageViewPan,imageViewPassBook,imageViewAadharBack;
        private String ImageNameProfile;
        private String ImageNameAadharFont;
        private String ImageNameAsdharBack;
        private String ImageNamePan;
        private String ImageNamePass;

        /**
         * Views and strings are paired by position: the first view gets the bitmap built from the
         * first string, and so on, so callers must pass both groups in the same order.
         */
        public FetchAndShowImage( ImageView imageView,ImageView imageViewAadharF,ImageView imageViewAadharBack,ImageView imageViewPan,ImageView imageViewPassBook,
               String ImageNameProfile,String ImageNameAadharFont,String ImageNameAsdharBack, String ImageNamePan,String ImageNamePass) {
            this.imageView = imageView;
            this.imageViewAadharF =imageViewAadharF;
            this.imageViewAadharBack =imageViewAadharBack;
            this.imageViewPan =imageViewPan;
            this.imageViewPassBook =imageViewPassBook;

            this.ImageNameProfile =  ImageNameProfile;
            this.ImageNameAadharFont =  ImageNameAadharFont;
            this.ImageNameAsdharBack =  ImageNameAsdharBack;
            this.ImageNamePan =  ImageNamePan;
            this.ImageNamePass =  ImageNamePass;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Each bitmap comes from FetchImage.getDiaryImage with a string from the reply and
            // Path; the five calls run one after another on the background thread.
            final Bitmap image = new FetchImage().getDiaryImage(ImageNameProfile,Path);
            final Bitmap imageAadharF = new FetchImage().getDiaryImage( ImageNameAadharFont,Path);
            final Bitmap imageAsdharBack = new FetchImage().getDiaryImage( ImageNameAsdharBack,Path);
            final Bitmap imagePan = new FetchImage().getDiaryImage(ImageNamePan,Path);
            final Bitmap imagePass = new FetchImage().getDiaryImage(ImageNamePass,Path);

            // Image views may only be touched on the main thread, so the results are posted there;
            // if one setter throws, the exception is swallowed and any views after it stay unset.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        imageView.setImageBitmap(image);
                        imageViewAadharF.setImageBitmap(imageAadharF);
                        imageViewAadharBack.setImageBitmap(imageAsdharBack);
                        imageViewPan.setImageBitmap(imagePan);
                        imageViewPassBook.setImageBitmap(imagePass);
                    }
                    catch (Exception ex){
                    }
                }
            });
            return null;
        }
    }

    /**
     * Shows MGG in a dialog with the app logo and name; the Ok button or the back key closes it.
     */
    void MessageBox(String MGG,Context cont) {
        final AlertDialog.Builder alertBox = new AlertDialog.Builder(cont);
        alertBox.setMessage(MGG);
        alertBox.setCancelable(true);
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        AlertDialog alert = alertBox.create();
        alert.setIcon(getResources().getDrawable(R.drawable.logo));
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

}

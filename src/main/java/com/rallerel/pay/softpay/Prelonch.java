/*
 * Collects a contact and delivery form for a prebooking order and sends it to the server in the
 * background. The submit listener trims every field and checks the required ones in a fixed order.
 * Only when all of them are filled does it start StorePrelonchOrder, which packs the values plus
 * the user id into key/value rows for Request. The reply decides whether the form is cleared and
 * supplies a new wallet balance. That balance is held in wallet_balance and handed back to the
 * calling screen when the user presses back.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class Prelonch extends AppCompatActivity {

    /**
     * Form inputs, read only when submit is tapped and cleared together after a successful reply.
     */
    private EditText firstname,middlename,Lastname,contactno,address,address1,state,district,cityorvillage,pincode,gst,note;
    private Button submit_button;
    private Intent intent;
    private Context context;
    /**
     * uid comes from the launching intent and is sent with every order; wallet_balance starts from
     * the "W_ballance" extra and is replaced by each parsed server reply.
     */
    private String uid,wallet_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelonch);

        firstname=findViewById(R.id.firstname);
        middlename=findViewById(R.id.middlename);
        Lastname=findViewById(R.id.Lastname);
        contactno=findViewById(R.id.contactno);
        address=findViewById(R.id.address);
        address1=findViewById(R.id.address1);
        state=findViewById(R.id.state);
        district=findViewById(R.id.district);
        cityorvillage=findViewById(R.id.cityorvillage);
        pincode=findViewById(R.id.pincode);
        gst=findViewById(R.id.gst);
        note=findViewById(R.id.note);
        submit_button=findViewById(R.id.submit_button);


        intent=getIntent();
        // Kept so the listener, the dialog and the toasts inside the inner classes can use the
        // activity as their context.
        context=this;

        uid=intent.getStringExtra("uid");
        wallet_balance=intent.getStringExtra("W_ballance");

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty in the checks
                // below, and values are sent without their surrounding spaces.
                String firstname_T=firstname.getText().toString().trim();
                String middlename_T=middlename.getText().toString().trim();
                String Lastname_T=Lastname.getText().toString().trim();
                String contactno_T=contactno.getText().toString().trim();
                String address_T=address.getText().toString().trim();
                String address1_T=address1.getText().toString().trim();
                String state_T=state.getText().toString().trim();
                String district_T=district.getText().toString().trim();
                String cityorvillage_T=cityorvillage.getText().toString().trim();
                String pincode_T=pincode.getText().toString().trim();
                String gst_T=gst.getText().toString().trim();
                String note_T=note.getText().toString().trim();

                // Required fields are checked in this order: first name, last name, contact
                // number, address, state, district, city or village, pin code. Only the first
                // empty one is reported. Middle name, second address line, gst and note may be
                // empty and are then sent as empty strings.
                if(!firstname_T.equalsIgnoreCase("")){
                    if(!Lastname_T.equalsIgnoreCase("")){
                        if(!contactno_T.equalsIgnoreCase("")){
                            if(!address_T.equalsIgnoreCase("")){
                                if(!state_T.equalsIgnoreCase("")){
                                    if(!district_T.equalsIgnoreCase("")){
                                        if(!cityorvillage_T.equalsIgnoreCase("")){
                                            if(!pincode_T.equalsIgnoreCase("")){
                                                // A new task is built for each tap because an
                                                // AsyncTask instance can be executed only once.
                                                new StorePrelonchOrder(firstname_T,middlename_T,Lastname_T,contactno_T,address_T,address1_T,state_T,district_T,cityorvillage_T,pincode_T,gst_T,note_T).execute();
                                            }else{
                                                Toast.makeText(context,"Please enter pin code",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(context,"Please enter city or village name",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(context,"Please enter district",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(context,"Please enter State",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context,"Please enter address",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context,"Please enter contact number",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"Please enter last name",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,"Please enter fist name",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and the current balance under "w_balance". The
        // caller therefore gets the balance from the last parsed reply, or the one it passed in if
        // no reply was parsed.
        Intent intent = new Intent();
        intent.putExtra("w_balance",wallet_balance);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Sends one prebooking order. onPreExecute shows a blocking progress dialog, doInBackground
     * makes the request off the main thread, and onPostExecute closes the dialog and acts on the
     * JSON reply.
     */
    class StorePrelonchOrder extends AsyncTask<String,String,String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();


        /**
         * FunctionName selects the server operation. RowLen must equal the number of rows filled
         * in the constructor: 12 form fields plus uid gives 13.
         */
        private String FunctionName="storeprebookorder";
        private int RowLen=13;
        private String MetaData [][]=new String[RowLen][2];


        /**
         * Each row pairs a parameter name in column 0 with its value in column 1. The names are
         * sent exactly as written here, so changing one changes what the server receives.
         */
        public StorePrelonchOrder(String firestname,String middlename,String lastname,String Contactno,String address,String address1,String state,String district, String cityvillage,String pincode,String gst,String note) {
            MetaData[0][0] = "firestname";
            MetaData[0][1] = firestname;

            MetaData[1][0] = "middlename";
            MetaData[1][1] = middlename;

            MetaData[2][0] = "lastname";
            MetaData[2][1] = lastname;

            MetaData[3][0] = "Contactno";
            MetaData[3][1] = Contactno;

            MetaData[4][0] = "address";
            MetaData[4][1] = address;

            MetaData[5][0] = "address1";
            MetaData[5][1] = address1;

            MetaData[6][0] = "state";
            MetaData[6][1] = state;

            MetaData[7][0] = "district";
            MetaData[7][1] = district;

            MetaData[8][0] = "cityvillage";
            MetaData[8][1] = cityvillage;

            MetaData[9][0] = "pincode";
            MetaData[9][1] = pincode;

            MetaData[10][0] = "gst";
            MetaData[10][1] = gst;

            MetaData[11][0] = "note";
            MetaData[11][1] = note;

            // uid is read from the activity's field when the task is built, not passed in by the
            // caller.
            MetaData[12][0]="uid";
            MetaData[12][1]=uid;


        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is not cancelable, so the user cannot dismiss it while the request
                // runs; it is closed only in onPostExecute.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            }catch (Exception e){}
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is closed first so that it goes away on every outcome, including
                    // an empty or unparsable reply.
                    dialog1.cancel();
                    // An empty string from Request is treated as a failed call and reported as a
                    // server error.
                    if(!s.equalsIgnoreCase("")){
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            String sts=jsonObject.getString("sts");
                            // The balance is stored before the status check, so it updates on
                            // failure too. A missing key throws, and the catch then reports a
                            // server error.
                            wallet_balance=jsonObject.getString("wallet_balance");
                            // Only a status equal to "success", ignoring case, clears the form;
                            // any other status leaves the entered values in place and shows
                            // "Failed".
                            if(sts.equalsIgnoreCase("success")){
                                firstname.setText("");
                                middlename.setText("");
                                Lastname.setText("");
                                contactno.setText("");
                                address.setText("");
                                address1.setText("");
                                state.setText("");
                                district.setText("");
                                cityorvillage.setText("");
                                pincode.setText("");
                                gst.setText("");
                                note.setText("");
                                Toast.makeText(context,"Operation Successful",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context,"Failed",Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the AsyncTask worker thread, and the returned string is handed unchanged to
            // onPostExecute.
            Request request = new Request();
            return request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

}

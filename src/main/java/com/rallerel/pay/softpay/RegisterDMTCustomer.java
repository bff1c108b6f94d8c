/*
 * Collects a new money-transfer customer's name, address and date of birth, shows the OTP from the
 * launching intent, and registers the customer on the hybrid server. A tap on createUser validates
 * the fields and starts CreateCustomer. That task signs the merchant, key, agent, phone, name and
 * OTP values with generateChecksum and posts ten name/value rows through Request. A "success"
 * reply carries the new customer id, which goes with the retailer and customer details to
 * CreateReceipiant, started for a result. A RESULT_OK with a wallet balance from that screen is
 * handed back to this screen's caller, while a cancel or a back press returns RESULT_CANCELED.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RegisterDMTCustomer extends AppCompatActivity {
    private Context context;

    private EditText customername,customeraddress;
    private Button createUser;
    private EditText customerDob;
    /**
     * Filled from the intent extras in onCreate and forwarded to CreateReceipiant; wallet_balance
     * is later replaced by the balance that screen returns.
     */
    private String  uid, RetailerName,Retailerphone,CustomerPhone,user_type,wallet_balance;
    private TextView textboxotp;
    private Intent intent;
    /**
     * merchantId, dmtKey and saultKey come from string resources, agentId from the "marchent_key"
     * extra and otp from the "otp" extra; together they make up the checksum input in
     * CreateCustomer.
     */
    private String merchantId = "",dmtKey = "" ,agentId = "",saultKey = "",payLoad="",otp= "";
    /**
     * Request code that ties the CreateReceipiant result to its branch in onActivityResult.
     */
    private static int CREATE_RECP_CALL = 10001;
    /**
     * Set from the text after the colon in a successful reply, so "success:123" gives "123".
     */
    private String customerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_dmtcustomer);

        textboxotp = findViewById(R.id.textboxotp);
        customername = findViewById(R.id.customername);
        customeraddress = findViewById(R.id.customeraddress);
        customerDob = findViewById(R.id.customerDob);
        createUser = findViewById(R.id.createUser);
        context = this;

        intent = getIntent();
        uid = intent.getStringExtra("uid");
        user_type = intent.getStringExtra("user_type");
        wallet_balance = intent.getStringExtra("w_balance");
        RetailerName = intent.getStringExtra("RetailerName");
        Retailerphone = intent.getStringExtra("Retailerphone");
        agentId = intent.getStringExtra("marchent_key");
        otp = intent.getStringExtra("otp");


        CustomerPhone = intent.getStringExtra("customer_phonenumber");

        merchantId = getResources().getString(R.string.marchentid);
        dmtKey = getResources().getString(R.string.dmtkey);
        saultKey = getResources().getString(R.string.saultkey);
        // The OTP is shown prefilled and can be edited; the value actually sent is read back from
        // the box on each tap.
        textboxotp.setText(otp);


        customerDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus, so a further tap while it
                // still has focus does not reopen it.
                if (hasFocus) {
                    showDatePicker(((EditText) v),context);
                }
            }
        });

        createUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every input is trimmed, so a field holding only spaces counts as empty.
                String customerNamer = customername.getText().toString().trim();
                String customeraddressnow = customeraddress.getText().toString().trim();
                String customerdob = customerDob.getText().toString().trim();
                // The box is read on every tap, so a corrected OTP replaces the earlier value. An
                // empty box takes the first branch and shows "OTP not found".
                otp = textboxotp.getText().toString().trim();
                if(otp.equalsIgnoreCase("")){
                    otp = textboxotp.getText().toString().trim();
                    if(!otp.equalsIgnoreCase("")){
                        if(!customerNamer.equalsIgnoreCase("")){

                            if(!customeraddressnow.equalsIgnoreCase("")){

                                if(!customerdob.equalsIgnoreCase("")){

                                    new CreateCustomer(customerNamer,customeraddressnow,customerdob).execute();

                                }else {
                                    Toast.makeText(context, "Please Enter Date Of Birth", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, "Please Enter Address", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(context, "Please Enter Name", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "OTP not found", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // The fields are checked in the order name, address, date of birth, and only
                    // the first empty one is reported.
                    if(!customerNamer.equalsIgnoreCase("")){

                        if(!customeraddressnow.equalsIgnoreCase("")){

                            if(!customerdob.equalsIgnoreCase("")){

                                new CreateCustomer(customerNamer,customeraddressnow,customerdob).execute();

                            }else {
                                Toast.makeText(context, "Please Enter Date Of Birth", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(context, "Please Enter Address", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "Please Enter Name", Toast.LENGTH_SHORT).show();
                    }
                }




            }
        });


    }

    /**
     * Returns the HMAC-SHA256 of the payload keyed by saltkey, with both strings turned into bytes
     * in the platform default charset, as Base64 text. The 32-byte MAC encodes to 44 characters
     * ending in one "=" pad. Base64.DEFAULT appends a line break, which replaceAll strips so the
     * value is sent as one token.
     */
    public String generateChecksum(String payload,String saltkey) {
        String calculatedChecksum = "";
        SecretKeySpec signingKey = new SecretKeySpec(saltkey.getBytes(),
                "HmacSHA256");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            byte[] checkSumBytes = mac.doFinal(payload.getBytes());
            calculatedChecksum = Base64.encodeToString(checkSumBytes,
                    Base64.DEFAULT).replaceAll("[\\r\\n]+", "");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Algorithm or key failures are rethrown unchecked. They surface where the
            // CreateCustomer task is built, which is the UI thread during a tap.
            throw new RuntimeException("Exception hashing payload", e);
        }
        return calculatedChecksum;
    }



    /**
     * Opens a date dialog preset to today and writes the chosen date into the given field as
     * year-month-day, with month and day padded to two digits.
     */
    public void showDatePicker(final TextView selecteddate,final Context context) {
        final Calendar c = Calendar.getInstance();

        int mYear = c.get(Calendar.YEAR);
        int mMonth =c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        final Calendar newCalendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // set day of month , month and year value in the edit text
                newCalendar.set(year, monthOfYear , dayOfMonth);
                // DatePicker months are zero-based, so March arrives as 2 and is written "03"; day
                // 5 is written "05".
                int m = monthOfYear+1;
                String m1 = "";
                String dayofmonth = "";
                if(m<10){
                    m1 = "0"+m;
                }else {
                    m1 = String.valueOf(m);
                }

                if(dayOfMonth<10){
                    dayofmonth = "0"+dayOfMonth;
                }else {
                    dayofmonth = String.valueOf(dayOfMonth);
                }
                selecteddate.setText( year+ "-"+m1+"-"+dayofmonth );
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }
    /**
     * Registers one customer. Its rows and checksum are fixed in the constructor from the
     * arguments and the activity fields at tap time, so later edits do not change a task that
     * already exists.
     */
    class CreateCustomer extends AsyncTask<String,String,String>{
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL,FunctionName;
                private int RowLen;
                private String[][] MetaData;
                private String name,address,dob;

        public CreateCustomer(String s, String customeraddressnow, String customerdob) {

            address = customeraddressnow;
            dob = customerdob;
            name = s;
            // The values are joined with no separator in this order before hashing, so changing
            // the order, adding a separator or altering any value changes the checksum sent in row
            // 4.
            String ckecksumdata = merchantId+dmtKey+agentId+CustomerPhone+s+otp;
            String checksum = generateChecksum(ckecksumdata,saultKey);


            URL = VoltStorage.getUrlHybrid();
            FunctionName = "registerCustomer";
            // RowLen must match the number of rows filled below, since Request serialises exactly
            // RowLen rows and returns an empty result if the array is shorter.
            RowLen = 10;

            MetaData = new String[10][2];
            // Keys are sent exactly as written, letter case included: agentId goes out under both
            // marchentId and agentid, and merchantId goes out under marchentid.
            MetaData[0][0]="marchentId";
            MetaData[0][1]=agentId;

            MetaData[1][0]="name";
            MetaData[1][1]=s;

            MetaData[2][0]="address";
            MetaData[2][1]=customeraddressnow;

            MetaData[3][0]="dateofbirth";
            MetaData[3][1]=customerdob;

            MetaData[4][0]="checkSum";
            MetaData[4][1]=checksum;

            MetaData[5][0]="agentid";
            MetaData[5][1]=agentId;

            MetaData[6][0]="phone";
            MetaData[6][1]=CustomerPhone;

            MetaData[7][0]="onetimepass";
            MetaData[7][1]=otp;

            MetaData[8][0]="marchentid";
            MetaData[8][1]=merchantId;

            MetaData[9][0]="dmtkey";
            MetaData[9][1]=dmtKey;

        }

        @Override
        protected void onPreExecute() {

            try{
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar proBar = new ProgressBar(context);

                // Tints the spinner with the FBlue colour resource.
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.FBlue));
                proBar.setIndeterminateTintList(colorStateList );

                proBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(proBar);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));

                dialog1.show();
            }catch (Exception e){

            }

        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // The reply is read as status:message, and limit -1 keeps empty trailing
                    // parts. Only the text between the first and second colon becomes the message,
                    // so "success:123" gives status success and message 123, while "failed" alone
                    // gives an empty message.
                    String[] data = result.split(":",-1);
                    String status = data[0].trim();
                    String msg = data.length > 1 ? data[1].trim() : "";
                    if(status.equalsIgnoreCase("success")){
                        customerId = msg;
                        Toast.makeText(context, "You Have Been Registered Successfully", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context,CreateReceipiant.class);
                        i.putExtra("customerId",customerId);
                        i.putExtra("uid",uid);
                        i.putExtra("user_type",user_type);
                        i.putExtra("w_balance",wallet_balance);
                        i.putExtra("RetailerName",RetailerName);
                        i.putExtra("Retailerphone",Retailerphone);
                        i.putExtra("custName",name);
                        i.putExtra("custAddrs",address);
                        i.putExtra("dob",dob);
                        i.putExtra("marchent_key",agentId);
                        i.putExtra("customer_mobile",CustomerPhone);
                        // Started for a result so onActivityResult can pass the updated wallet
                        // balance back; this screen stays on the stack meanwhile.
                        startActivityForResult(i,CREATE_RECP_CALL);
                    }else {
                        // Only an explicit failed status is shown; any other status, including the
                        // empty string from a failed request, leaves the form as it was with no
                        // message.
                        if(status.equalsIgnoreCase("failed")){
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null w_balance extra closes this screen with that balance. An
        // OK result without one keeps the screen open, as does a null data intent because its
        // exception is caught. Any other result code closes the screen as cancelled.
        if (requestCode == CREATE_RECP_CALL) {
            if (resultCode == RESULT_OK) {
                try{
                    wallet_balance  = data.getStringExtra("w_balance");
                    if(wallet_balance!=null){
                        Intent i = new Intent();
                        i.putExtra("w_balance",wallet_balance);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }catch (Exception e){

                }

            }else{
                setResult(RESULT_CANCELED);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the caller receives no balance from this screen.
        setResult(RESULT_CANCELED);
        finish();
    }
}

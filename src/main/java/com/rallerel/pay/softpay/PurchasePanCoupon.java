/*
 * Lets a user buy PAN coupons paid from a wallet balance that the launching screen passes in. On
 * creation it shows that balance and starts GetPSADetail, which fetches the user's PSA ID and the
 * price of one coupon. If no ID comes back, the user is asked whether to apply for one through
 * RequestForPanUser. As the count is typed, a text watcher keeps a running total capped at the
 * balance. The button checks the total, the count and the ID, then sends PurchasePanCouponRequest,
 * whose reply sets the new balance that is handed back when the screen closes.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.json.JSONObject;

public class PurchasePanCoupon extends AppCompatActivity {
    private TextView psaid,pancouponcost,textview1,totalamount;
    private TextView psaloginbutton,walletamount;
    private Intent intent;
    private Context context;
    /**
     * User id from the launching intent; each of the three server requests sends it as its first
     * parameter.
     */
    private String uid = "";
    /**
     * Stays empty until GetPSADetail receives a non-empty "psa" value, and the purchase button
     * refuses to send a request while it is empty.
     */
    private String psa_id = "";
    private EditText numberofcoupon;
    private Button button1;
    /**
     * Price of one coupon as text from the server, later read with Integer.parseInt, so a decimal
     * price makes every total calculation fail.
     */
    private String percouponcost = "";
    /**
     * Balance shown on screen, replaced after a purchase reply and returned to the caller under
     * "w_balance" when the screen closes.
     */
    private String wallet_balance="";
    /**
     * Last accepted total in two-decimal form, written only by the text watcher and read by the
     * purchase button; it starts empty, so pressing the button before typing a valid count ends in
     * the parse-failure toast.
     */
    private String tcost="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pan_coupon);
        psaid = findViewById(R.id.psaid); pancouponcost=findViewById(R.id.pancouponcost); textview1=findViewById(R.id.textview1);
        totalamount=findViewById(R.id.totalamount);
        psaloginbutton=findViewById(R.id.psaloginbutton);  numberofcoupon=findViewById(R.id.numberofcoupon);
        walletamount=findViewById(R.id.walletamount); button1=findViewById(R.id.button1);
        intent=getIntent(); context=this;
        uid = intent.getStringExtra("uid"); wallet_balance=intent.getStringExtra("wallet_balance");
        walletamount.setText("₹ "+wallet_balance);
        // Starts loading the PSA ID and price before any listener is attached; until it finishes,
        // percouponcost is empty and typed counts are rejected by the watcher's catch block.
        new GetPSADetail().execute();
        psaloginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url =getResources().getString(R.string.psaurl);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any parse failure, such as an empty tcost or a non-numeric balance, lands in the
                // catch and is shown as a toast with the exception message.
                try{
                    double w_balance=Double.parseDouble(wallet_balance);
                    double t_ccost=Double.parseDouble(tcost);
                    String no_coupon=numberofcoupon.getText().toString().trim();
                    // Checks run in a fixed order, balance, then empty count, then a count above
                    // zero, then the PSA ID, and only the first that fails shows its message.
                    if(t_ccost<=w_balance){
                        if(!no_coupon.equalsIgnoreCase("")){
                            if(Double.parseDouble(no_coupon)>0){
                                if(!psa_id.equalsIgnoreCase("")){
                                    // The trimmed text is sent as typed, not the integer the
                                    // watcher parsed.
                                    new PurchasePanCouponRequest(no_coupon).execute();
                                }else{
                                    Toast.makeText(context,"Without PSA ID you can't request for PAN Coupon Purchase",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context,"We don't sell 0 amount of coupon",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context,"Please Enter Number of Pan coupons you want to purchase",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"Insufficient wallet balance",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        numberofcoupon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus changes the label; losing focus leaves it as it was.
                if(b){
                    textview1.setTextColor(getResources().getColor(R.color.StartColor));
                    textview1.setText("Enter Number of Pan coupon");
                }
            }
        });
        numberofcoupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field resets the label and total but leaves tcost at its last value;
                // the button's empty-count check is what stops that old total being used.
                if(charSequence.length()==0){
                    textview1.setTextColor(getResources().getColor(R.color.DARK_TRANSPARENT));
                    textview1.setText("");
                    totalamount.setText("₹ 0");
                }else{
                    textview1.setTextColor(getResources().getColor(R.color.StartColor));
                    textview1.setText("Enter Number of Pan coupon");
                    String p=String.valueOf(charSequence);
                    try{
                        // Integer.parseInt throws on anything that is not a plain int, including
                        // values beyond the int range, and the catch below then clears the field.
                        int ino_coupon=Integer.parseInt(p);
                        double w_balance=Double.parseDouble(wallet_balance);
                        // The int price times the count gives the total, for example a price of
                        // 107 and 3 coupons gives 321.0.
                        double t_cost=(double)Integer.parseInt(percouponcost)*ino_coupon;

                        // With a balance of 500, 3 coupons at 107 pass and show "₹ 321.00", while
                        // 5 coupons give 535, which clears the field and shows the limit toast.
                        if(t_cost<=w_balance){
                            // Locale.US keeps a dot as the decimal separator, so
                            // Double.parseDouble in the purchase button can read tcost back.
                            String t_ccost=String.format(Locale.US,"%.2f",t_cost);
                            totalamount.setText("₹ "+t_ccost);
                            tcost=t_ccost;
                        }else{
                            // Clearing the text from inside this callback calls onTextChanged
                            // again with empty text, and that call resets the total to "₹ 0".
                            numberofcoupon.setText("");
                            Toast.makeText(context,"You have crossed wallet balance limit.",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // Also reached while percouponcost is still empty, so no count can be
                        // entered until the price has loaded.
                        numberofcoupon.setText("");
                        tcost="0";
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    public void onBackPressed() {

        Intent intent=new Intent();
        intent.putExtra("w_balance",wallet_balance);
        // -1 is Activity.RESULT_OK; the caller receives the balance as last updated here,
        // including any change from a purchase.
        setResult(-1,intent);
        finish();
    }

    /**
     * Loads the user's PSA ID and coupon price, then, when there is no ID or no reply, offers to
     * apply for one.
     */
    class GetPSADetail extends AsyncTask<String,String,String>{
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        /**
         * Field initializers run when the task is built in onCreate on the UI thread, so
         * getResources is available for the function name.
         */
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.getPSADeialFunction);
        private int RowLen=1;
        /**
         * A single key/value row holding the user id, matching RowLen of 1.
         */
        private String MetaData[][]=new String[1][2];

        GetPSADetail(){
            this.MetaData[0][0]="uid";
            this.MetaData[0][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            // Any failure while building the progress dialog is ignored and the request still
            // runs.
            try{
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar b=new ProgressBar(context);
                b.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                b.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(b);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception E){

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            // Runs on the background thread; the reply string is passed unchanged to
            // onPostExecute.
            String response = request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog before dialog1 is replaced with the prompt built
                    // below.
                    dialog1.cancel();
                    boolean responce=s.equalsIgnoreCase("");
                    try{
                        if(!responce){
                            // A reply that is not JSON or lacks either key throws into the empty
                            // catch, leaving psa_id and percouponcost unchanged and showing no
                            // prompt.
                            JSONObject jsonObject=new JSONObject(s);
                            String psa=jsonObject.getString("psa");
                            String cost=jsonObject.getString("percouponcost");
                            pancouponcost.setText("₹ "+cost);
                            psaid.setText("PSA ID : "+psa);
                            psa_id=psa;
                            // From this point the text watcher can compute totals from this price.
                            percouponcost=cost;
                            // A reply with an empty "psa" gets the same apply prompt as an empty
                            // reply.
                            if(psa.equalsIgnoreCase("")){
                                alert1=new AlertDialog.Builder(context);
                                alert1.setMessage("Do You Want To Apply For PSA ID?");
                                alert1.setCancelable(false);
                                alert1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        // YES starts the application request and keeps this screen
                                        // open, though psa_id stays empty, so purchases remain
                                        // blocked.
                                        new RequestForPanUser().execute();
                                    }
                                });
                                alert1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        Intent intent=new Intent();
                                        intent.putExtra("w_balance",wallet_balance);
                                        // NO closes the screen and hands the unchanged balance
                                        // back the same way as the back button.
                                        setResult(-1,intent);
                                        finish();
                                    }
                                });
                                dialog1=alert1.create();
                                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                                dialog1.setTitle(getResources().getString(R.string.app_name));
                                dialog1.show();
                            }
                        }else{
                            // An empty reply string is taken as having no PSA ID, and the user
                            // gets the same choice.
                            alert1=new AlertDialog.Builder(context);
                            alert1.setMessage("Do You Want To Apply For PSA ID?");
                            alert1.setCancelable(false);
                            alert1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    new RequestForPanUser().execute();
                                }
                            });
                            alert1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    Intent intent=new Intent();
                                    intent.putExtra("w_balance",wallet_balance);
                                    setResult(-1,intent);
                                    finish();
                                }
                            });
                            dialog1=alert1.create();
                            dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                            dialog1.setTitle(getResources().getString(R.string.app_name));
                            dialog1.show();
                        }
                    }catch (Exception e){

                    }
                }
            });

        }
    }

    /**
     * Sends an application for a PSA ID for this user and shows whatever text the server returns.
     */
    class RequestForPanUser extends AsyncTask<String,String,String>{
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.requestForPanUser);
        private int RowLen=1;
        /**
         * Only the first row is filled with the user id, and RowLen of 1 is passed with it.
         */
        private String MetaData[][]=new String[2][2];

        RequestForPanUser(){
            this.MetaData[0][0]="uid";
            this.MetaData[0][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            try{
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar b=new ProgressBar(context);
                b.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                b.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(b);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception E){

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String response = request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply closes the progress dialog with no message; any other reply
                    // is shown as a toast.
                    boolean responce=s.equalsIgnoreCase("");
                    if(!responce){
                        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the purchase, with the user id under "userid" and the count under "number_of_pan",
     * then applies the returned balance.
     */
    class PurchasePanCouponRequest extends  AsyncTask<String,String,String>{
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.RequestForPanCOUponHy);
        private int RowLen=2;
        private String MetaData[][]=new String[2][2];

        PurchasePanCouponRequest(String no_coupon){
            this.MetaData[0][0]="userid";
            this.MetaData[0][1]=uid;
            this.MetaData[1][0]="number_of_pan";
            this.MetaData[1][1]=no_coupon;
        }

        @Override
        protected void onPreExecute() {
            try{
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar b=new ProgressBar(context);
                b.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                b.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(b);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception E){

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request =new Request();
            String response =request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs only after the server replies, so the non-cancelable progress dialog
                    // blocks further input until then.
                    dialog1.cancel();
                    boolean responce=s.equalsIgnoreCase("");
                    if(!responce){
                        try{
                            JSONObject jsonObject=new JSONObject(s);
                            String t=jsonObject.getString("responce");
                            // Only a "responce" value of "success" clears the count and total;
                            // clearing the field also goes through the text watcher's empty
                            // branch.
                            if(t.equalsIgnoreCase("success")){
                                Toast.makeText(context,"Request Placed Successfully",Toast.LENGTH_SHORT).show();
                                numberofcoupon.setText("");
                                totalamount.setText("₹ 0");
                            }
                            // The balance is read whether or not the purchase succeeded; if
                            // "walletbalance" is missing, the JSON exception is ignored and the
                            // old balance stays in place.
                            String wb= jsonObject.getString("walletbalance");
                            walletamount.setText("₹ "+wb);
                            // Later total checks and the balance returned to the caller use this
                            // new value.
                            wallet_balance=wb;
                        }catch (Exception e){

                        }
                    }
                }
            });
        }
    }
}

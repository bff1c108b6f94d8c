/*
 * Confirms a money transfer to one recipient. It shows the recipient and amounts passed in the
 * launching intent, asks the server to send an OTP to the retailer's phone, and starts the
 * transfer only when the typed code matches the one the server returned. Three background tasks
 * talk to the server through Request at the URL from VoltStorage: SendConformationOTP fills
 * sentOtp, InitiateFundTransfer sends the transfer and shows a report built with ReportAdapter,
 * and GetUrl fetches two values to build a print link that is shared through another app. The
 * tasks read the activity's fields when they are constructed and write sentOtp and wallet_balance
 * back on the UI thread. Each of the three places that call finish returns the latest
 * wallet_balance to the caller in the w_balance extra.
 */
package com.rallerel.pay.softpay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMTFinalConformation extends AppCompatActivity
{
    /**
     * The layout text of these labels is kept as a caption: onCreate appends values to the
     * existing text of amounttext, amounttextcharge, registeredmobilenumber and resendotp, so the
     * layout must supply that text.
     */
    private TextView nameofreceipiant,accountno,receipientsphone,ifscnumber,amounttext,registeredmobilenumber,resendotp,proceedbutton,amounttextcharge;
    private EditText otptext;
    private Context context;
    /**
     * Request code for the share intent started by GetUrl; onActivityResult finishes the activity
     * only when this code comes back.
     */
    private static int Whatsappactivity=201;
    private Intent intent;
    /**
     * Transfer details are read once in onCreate from intent extras and string resources. Each
     * background task copies them into its request rows in its constructor, so a change made after
     * a task is created does not reach that task. wallet_balance is rewritten later from a
     * successful transfer response and is handed back to the caller on finish.
     */
    private String ReceipientId="", ReceipientName, ReceipientBank, ReceipientAccount,
            ReceipientIfsc,Retailerphone,merchantId="",dmtKey="",agentId="",saultKey="",marchent_key,
    RetailerName,uid,user_type,customerId,payLoad="",CustomerPhone,amount="",chrgamount="",otp="",wallet_balance;
    /**
     * Code returned by the last OTP request. It is null until one arrives and is set back to null
     * after a successful transfer; equalsIgnoreCase against null is false, so Proceed cannot match
     * in either state.
     */
    private String sentOtp;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtfinal_conformation);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        nameofreceipiant=findViewById(R.id.nameofreceipiant);
        accountno=findViewById(R.id.accountno);
        receipientsphone=findViewById(R.id.receipientsphone);
        ifscnumber=findViewById(R.id.ifscnumber);
        amounttext=findViewById(R.id.amounttext);
        registeredmobilenumber=findViewById(R.id.registeredmobilenumber);
        resendotp=findViewById(R.id.resendotp);
        proceedbutton=findViewById(R.id.proceedbutton);
        otptext=findViewById(R.id.otptext);
        amounttextcharge=findViewById(R.id.amounttextcharge);
        context=DMTFinalConformation.this;
        intent=getIntent();
        merchantId=getResources().getString(R.string.marchentid);
        dmtKey=getResources().getString(R.string.dmtkey);
        saultKey=getResources().getString(R.string.saultkey);
        customerId=intent.getStringExtra("customerId");
        uid=intent.getStringExtra("uid");
        user_type=intent.getStringExtra("user_type");
        wallet_balance=intent.getStringExtra("w_balance");
        RetailerName=intent.getStringExtra("RetailerName");
        Retailerphone=intent.getStringExtra("Retailerphone");
        ReceipientId=intent.getStringExtra("ReceipientId");
        ReceipientName=intent.getStringExtra("ReceipientName");
        ReceipientBank=intent.getStringExtra("ReceipientBank");
        ReceipientAccount=intent.getStringExtra("ReceipientAccount");
        ReceipientIfsc=intent.getStringExtra("ReceipientIfsc");
        marchent_key=intent.getStringExtra("marchent_key");
        amount=intent.getStringExtra("Amount");
        // Normalises the amount to at most two decimals with a dot separator: "100.456" becomes
        // "100.46" and "250.00" becomes "250". Locale.US keeps the dot so the string can be parsed
        // again and sent as amt. A missing or non-numeric extra throws here.
        amount=new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(amount));
        chrgamount=intent.getStringExtra("chargeableAmount");
        // Same normalisation for the chargeable amount, which this screen only displays.
        chrgamount=new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(chrgamount));
        // The customer id doubles as the phone sent with the transfer, and the merchant key from
        // the intent doubles as the agent id.
        CustomerPhone=customerId;
        agentId=marchent_key;
        String appNameWithCode=resendotp.getText().toString().trim()+" Resend OTP";
        SpannableString ss = new SpannableString( appNameWithCode);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                try
                {
                    // Each tap sends a new OTP request, and its response replaces sentOtp when it
                    // carries a code, so only the latest code is accepted.
                    new SendConformationOTP().execute();
                }
                catch(Exception e)
                {

                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                ds.set(paint);
                ds.setTextSize(30);
            }
        };
        try
        {
            // The clickable part is the appended " Resend OTP", including its leading space,
            // because the span starts at the length of the trimmed original label. For example, a
            // 14-character label "Didn't get it?" gives a span from 14 to 25.
            ss.setSpan(clickableSpan,resendotp.getText().toString().trim().length(),appNameWithCode.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch(Exception e)
        {

        }
        resendotp.setText(ss);
        resendotp.setMovementMethod(LinkMovementMethod.getInstance());
        nameofreceipiant.setText(ReceipientName);
        accountno.setText(ReceipientAccount);
        receipientsphone.setText(customerId);
        ifscnumber.setText(ReceipientIfsc);
        // The displayed amount is the normalised value formatted again with the default locale and
        // appended after the caption with a rupee sign.
        amounttext.setText(amounttext.getText().toString().trim()+" \u20B9"+new DecimalFormat("##.##").format(Double.valueOf(amount)));
        amounttextcharge.setText(amounttextcharge.getText().toString().trim()+" \u20B9"+new DecimalFormat("##.##").format(Double.valueOf(chrgamount)));
        // Mask part of the retailer's phone number for display only
        char chars[] = Retailerphone.toCharArray();
        // Needs a Retailerphone of at least eight characters. The third, fourth, seventh and
        // eighth characters are replaced, so "0123456789" shows as "01**45**89".
        chars[2] = '*';
        chars[3] = '*';
        chars[6] = '*';
        chars[7] = '*';
        String maskedPhone = String.valueOf(chars);
        registeredmobilenumber.setText(registeredmobilenumber.getText().toString().trim()+"\n\r"+maskedPhone);
        // The first OTP is requested as soon as the screen opens, before the user can press
        // Proceed.
        new SendConformationOTP().execute();
        proceedbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The typed code is compared case-insensitively with the code from the server. An
                // empty field, a mismatch or no code yet each stop here with a toast; only a match
                // starts the transfer.
                String otpenter=otptext.getText().toString().trim();
                if(!otpenter.equalsIgnoreCase(""))
                {
                    if(otpenter.equalsIgnoreCase(sentOtp))
                    {
                        new InitiateFundTransfer().execute();
                    }
                    else
                    {
                        Toast.makeText(context,"Otp does't match",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"Please Enter OTP",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a string of the given length from uppercase letters and digits. Each character is
     * picked by scaling Math.random() over the 36 characters and flooring, so indexes fall in 0 to
     * 35; a length of 0 gives an empty string.
     */
    private String createMerchantTxnId(int length) {
        String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder(length);

        for (int i = 0; i < length; i++)
        {
            int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }

        return builder.toString();
    }
    /**
     * Returns the Base64 HMAC-SHA256 of the payload keyed by the salt, both taken as bytes in the
     * platform default charset. Base64.DEFAULT ends its output with a newline, so CR and LF are
     * removed: a 32-byte digest becomes a 44-character string. Algorithm or key errors are
     * rethrown as an unchecked exception.
     */
    public String generateChecksum(String payload, String saltkey) {
        final String HMAC_SHA256_ALGO = "HmacSHA256";
        final Mac SHA256_HMAC;
        final String rawHmac;
        String generatedHmac;
        final SecretKeySpec secretKey = new SecretKeySpec(saltkey.getBytes(), HMAC_SHA256_ALGO);
        try {

            SHA256_HMAC = Mac.getInstance(HMAC_SHA256_ALGO);
            SHA256_HMAC.init(secretKey);
            rawHmac = Base64.encodeToString(SHA256_HMAC.doFinal(payload.getBytes()),Base64.DEFAULT);
            generatedHmac = rawHmac.replaceAll("\\r|\\n", "");
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Exception hashing payload", e);
        }
        return generatedHmac;
    }

    /**
     * Sends the transfer. Its nine request rows are key and value pairs filled from the activity
     * fields in the constructor, so their values are fixed when the Proceed handler creates the
     * task.
     */
    class InitiateFundTransfer extends AsyncTask<String,String,String>
    {
        private String URL= VoltStorage.getUrlHybrid(),FunctionName="InitiateDMTTransfer";
        private int RowLen=9;
        private String MetaData[][]=new String[RowLen][2];
        private AlertDialog.Builder alertBuilder;
        private AlertDialog progressDialog;
        public InitiateFundTransfer()
        {
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="marchentid";
            MetaData[1][1]=merchantId;
            MetaData[2][0]="phone";
            MetaData[2][1]=CustomerPhone;
            MetaData[3][0]="recipiantId";
            MetaData[3][1]=ReceipientId;
            MetaData[4][0]="accno";
            MetaData[4][1]=ReceipientAccount;
            MetaData[5][0]="amt";
            MetaData[5][1]=amount;
            MetaData[6][0]="agntid";
            MetaData[6][1]=agentId;
            MetaData[7][0]="dmtkey";
            MetaData[7][1]=dmtKey;
            MetaData[8][0]="saultKey";
            MetaData[8][1]=saultKey;

        }
        @Override
        protected void onPreExecute()
        {
            try
            {
                alertBuilder = new AlertDialog.Builder(context);
                // The user cannot dismiss this dialog; it stays until onPostExecute cancels it.
                alertBuilder.setMessage("Please Wait..Process can take upto 5 minutes.Occasionally takes more than 5 minutes.");
                alertBuilder.setCancelable(false);
                ProgressBar prg=new ProgressBar(context);
                prg.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                prg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alertBuilder.setView(prg);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }
            catch(Exception e)
            {

            }
        }

        @Override
        protected String doInBackground(String... strings)
        {

            // Runs on the worker thread; the raw response text goes to onPostExecute unchanged.
            String Resposne=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            if(!Resposne.equalsIgnoreCase("Insufficient Balance"))
            {

            }
            return Resposne;
        }

        @Override
        protected void onPostExecute(final String s)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The progress dialog closes for any response. An empty response then does
                    // nothing further and leaves the user on this screen.
                    progressDialog.cancel();
                    if(!s.equalsIgnoreCase(""))
                    {
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // Only the "success" and "failed" statuses are handled; any other
                            // status just closes the progress dialog.
                            String status=jsonObject.getString("status");
                            if(status.equalsIgnoreCase("success"))
                            {
                                // The new balance replaces wallet_balance, so every later exit
                                // reports it.
                                wallet_balance=jsonObject.getString("presentbalance");
                                // The OTP is used: Proceed can't send the same money again.
                                sentOtp=null;
                                // Each item becomes a row array ordered name, account, IMPS id,
                                // amount, net amount, timestamp. The totals below and
                                // ReportAdapter read it by these indexes, which differ from the
                                // order the fields are read.
                                JSONArray jsonArray=jsonObject.getJSONArray("transactiondetail");
                                int length=jsonArray.length();
                                ArrayList<String[]> Details=new ArrayList<String[]>();
                                for(int i=0;i<length;i++)
                                {
                                    JSONObject js=jsonArray.getJSONObject(i);
                                    String recpname=js.getString("recpName");
                                    String accNo=js.getString("accNo");
                                    String amount=js.getString("amount");
                                    String impstxn=js.getString("impstxn");
                                    String timestamp=js.getString("timestamp");
                                    double amt=Double.parseDouble(amount);
                                    // The net amount adds one percent to the amount: "1000" gives
                                    // 1010 and "150" gives 151.5.
                                    double netamt=amt+(0.01*amt);
                                    Details.add(new String[]{recpname,accNo,impstxn,amount,new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(netamt),timestamp});
                                }
                                // With an empty transactiondetail array, no report is shown even
                                // on success.
                                if(Details.size()>0)
                                {
                                    AlertDialog.Builder alertBuilder=new AlertDialog.Builder(context);
                                    alertBuilder.setMessage("DMT REPORT");
                                    alertBuilder.setCancelable(false);
                                    LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view=layoutInflater.inflate(R.layout.dmtreport,null);
                                    TextView TxnStatus=view.findViewById(R.id.transactionsatatus);
                                    TextView TxnAmount=view.findViewById(R.id.txnamtxy);
                                    TextView nettxnsamount=view.findViewById(R.id.netamount);
                                    ListView listView=view.findViewById(R.id.listviewrpt);
                                    TextView datetimetext=view.findViewById(R.id.datetimetext);
                                    String [] timearray=Details.get(0);
                                    // The date shown is the first row's timestamp only.
                                    String dateTime=timearray[5];
                                    double txnamt=0.00;
                                    double nettxnamt=0.00;
                                    String impstxnids="";
                                    final String transportable_imps;
                                    // The totals sum the amount and net columns. Each IMPS id is
                                    // followed by a backtick and the trailing one is cut off next,
                                    // so ids "A" and "B" give "A`B".
                                    for(String[] data:Details)
                                    {
                                        txnamt=txnamt+Double.valueOf(data[3]);
                                        nettxnamt=nettxnamt+Double.valueOf(data[4]);
                                        impstxnids=impstxnids+data[2]+"`";
                                    }
                                    // Details is non-empty here, so there is always a trailing
                                    // backtick to remove.
                                    transportable_imps=impstxnids.substring(0,impstxnids.length()-1);
                                    TxnStatus.setText(status);
                                    if(status.equalsIgnoreCase("success"))
                                    {
                                        TxnStatus.setTextColor(getResources().getColor(R.color.LightGreen));
                                    }
                                    else
                                    {
                                        TxnStatus.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                                    }
                                    TxnAmount.setText("\u20B9"+new DecimalFormat("##.##").format(txnamt));
                                    nettxnsamount.setText("\u20B9"+new DecimalFormat("##.##").format(nettxnamt));
                                    datetimetext.setText(dateTime);
                                    ReportAdapter reportAdapter=new ReportAdapter(Details);
                                    listView.setAdapter(reportAdapter);
                                    reportAdapter.notifyDataSetChanged();
                                    alertBuilder.setView(view);
                                    // Print closes the report and starts GetUrl with the joined
                                    // IMPS ids. The report has no other button and cannot be
                                    // cancelled, so this is its only exit.
                                    alertBuilder.setPositiveButton("Print", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                            new GetUrl(transportable_imps).execute();
                                        }
                                    });
                                    AlertDialog alert = alertBuilder.create();
                                    alert.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                    alert.setTitle(getResources().getString(R.string.app_name));
                                    alert.show();
                                    // After show, the dialog window's attributes are copied and
                                    // widened to fill the screen in both directions.
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.copyFrom(alert.getWindow().getAttributes());
                                    params.height= ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                    alert.getWindow().setAttributes(params);
                                    alert.show();
                                }
                            }
                            else if(status.equalsIgnoreCase("failed"))
                            {
                                // A failed transfer shows the server message and returns RESULT_OK
                                // with the unchanged balance to the caller.
                                String msg=jsonObject.getString("msg");
                                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent();
                                intent.putExtra("w_balance",wallet_balance);
                                setResult(RESULT_OK,intent);
                                finish();

                            }
                        } catch (JSONException e)
                        {
                            // A response that is not JSON, or lacks a field read above, is shown
                            // raw in a long toast.
                            e.printStackTrace();
                            Toast.makeText(context,s,Toast.LENGTH_LONG).show();
                        }
                    }
                 }
            });
        }
    }

    /**
     * Asks the server to send an OTP to the retailer's phone and keeps the code the server
     * returns.
     */
    class SendConformationOTP extends AsyncTask<String,String,String>
    {
        private String URL= VoltStorage.getUrlHybrid(),FunctionName="sendconfotpdmt";
        private int RowLen=1;
        private String MetaData[][]=new String[RowLen][2];
        private AlertDialog.Builder alertBuilder;
        private AlertDialog progressDialog;
        public SendConformationOTP()
        {
            MetaData[0][0]="phone";
            // The retailer's full, unmasked phone is the only request row.
            MetaData[0][1]=Retailerphone;

        }
        @Override
        protected void onPreExecute()
        {
            try
            {
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                ProgressBar prg=new ProgressBar(context);
                prg.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                prg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alertBuilder.setView(prg);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }
            catch(Exception e)
            {

            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String Resposne=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Resposne;
        }

        @Override
        protected void onPostExecute(final String s)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.cancel();
                    // Response format is "<message>:<otp>"
                    String otparray[]=s.split(":",-1);
                    if(otparray.length>1)
                    {
                        // Only the second part is kept; anything after a further colon is ignored.
                        sentOtp=otparray[1].trim();
                    }
                    Toast.makeText(context,otparray[0].trim(),Toast.LENGTH_SHORT).show();
                 }
            });
        }
    }
    /**
     * Feeds the report list from the row arrays built in InitiateFundTransfer. Each row shows
     * name, account, IMPS id, amount and net amount; the timestamp at index 5 is not shown per
     * row.
     */
    class ReportAdapter extends BaseAdapter
    {
        private LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private ArrayList<String[]> SBList;
        public ReportAdapter(ArrayList<String[]> SBList)
        {
            this.SBList=SBList;
        }
        @Override
        public int getCount()
        {
            return SBList!=null?SBList.size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            // A fresh row is inflated for every position and filled by index; the view passed in
            // is not reused.
            if(getCount()>0)
            {
                view=inflater.inflate(R.layout.dmtreportsegment,null);
                final Holder holder=new Holder();
                holder.recpname=view.findViewById(R.id.recpname);
                holder.recpaccno=view.findViewById(R.id.recpaccno);
                holder.mainamount=view.findViewById(R.id.mainamount);
                holder.netamount=view.findViewById(R.id.netamount);
                holder.impstxnidx=view.findViewById(R.id.impstxnidx);
                String text[]=SBList.get(i);
                holder.recpname.setText(text[0]);
                holder.recpaccno.setText("Acc No : "+text[1]);
                holder.impstxnidx.setText("Txn. Id : "+text[2]);
                holder.mainamount.setText(text[3]);
                holder.netamount.setText(text[4]);
                return view;
            }
            else
            {
                return null;
            }
        }

        class Holder
        {
            TextView recpname;
            TextView recpaccno;
            TextView mainamount;
            TextView netamount;
            TextView impstxnidx;
        }
    }
    /**
     * Fetches two values in sequence for the print link and shares the link as plain text to one
     * app package. The second request needs the first one's response.
     */
    class GetUrl extends AsyncTask<String,ArrayList<String>,ArrayList<String>>
    {
        private AlertDialog.Builder alertBuilder;
        private AlertDialog progressDialog;
        private String URL= VoltStorage.getUrlHybrid(),FunctionName="getuid";
        private int RowLen=1;
        private String MetaData[][]=new String[RowLen][2];
        private String impstxn;
        /**
         * The request row carries the merchant key from the intent; txn is the backtick-joined id
         * list used for the second request.
         */
        public GetUrl(String txn)
        {
            MetaData[0][0]="marchent_key";
            MetaData[0][1]=marchent_key;
            impstxn=txn;
        }
        @Override
        protected void onPreExecute()
        {
            try
            {
                alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage("Please Wait...");
                alertBuilder.setCancelable(false);
                ProgressBar progressBar=new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alertBuilder.setView(progressBar);
                progressDialog = alertBuilder.create();
                progressDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.show();
            }
            catch(Exception e)
            {

            }
        }
        @Override
        protected ArrayList<String> doInBackground(String... strings)
        {
            // The getuid response is stored at index 0 and the getrequestkeydmt response at index
            // 1. An empty first response returns null and skips the second request. The task's
            // URL, function name and rows are overwritten for the second call.
            ArrayList<String> Details=new ArrayList<String>();
            String regid=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            if(!regid.equalsIgnoreCase(""))
            {
                Details.add(regid);
                URL=VoltStorage.getUrlHybrid();
                FunctionName="getrequestkeydmt";
                RowLen=2;
                MetaData=new String[RowLen][2];
                MetaData[0][0]="impstxn";
                MetaData[0][1]=impstxn;
                MetaData[1][0]="uid";
                MetaData[1][1]=regid;
                String reqkey=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
                Details.add(reqkey);
                return Details;
            }
            else
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<String> details)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.cancel();
                    if(details!=null)
                    {
                        // The link puts the request key in rm and the first response in xm.
                        String url=VoltStorage.getUrlprintreportDmt()+"?rm="+details.get(1)+"&xm="+details.get(0);
                        Intent i=new Intent();
                        i.setType("text/plain");
                        i.setAction(Intent.ACTION_SEND);
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT,url);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try
                        {
                            // The result comes back in onActivityResult under this request code.
                            // If no app handles the intent, the exception message is toasted and
                            // the screen stays open.
                            startActivityForResult(i,Whatsappactivity);
                        }
                        catch(ActivityNotFoundException ex)
                        {
                            Toast.makeText(context,ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                 }
            });
        }
    }
    /**
     * Back returns RESULT_CANCELED but still passes the current balance, which a successful
     * transfer may have updated.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent=new Intent();
        intent.putExtra("w_balance",wallet_balance);
        setResult(RESULT_CANCELED,intent);
        finish();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the share app ends this screen with RESULT_OK and the balance, whatever
        // result code that app reports.
        if(requestCode==Whatsappactivity)
        {
            Intent intent=new Intent();
            intent.putExtra("w_balance",wallet_balance);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}

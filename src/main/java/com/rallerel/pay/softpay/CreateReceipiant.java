/*
 * Lets an operator manage one customer's payees and start a money transfer to one of them. On
 * start it reads the customer and retailer details from the launching intent, loads the payee list
 * in the background, and shows it through an adapter that reads the shared List field. A search
 * box narrows that list locally, and a form adds a new payee, after which the list is fetched
 * again. Every server call carries an HMAC-SHA256 checksum from generateChecksum over a fixed
 * concatenation of fields. Tapping a payee opens an amount dialog that feeds the confirmation
 * screen, whose successful result is relayed to this screen's caller.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateReceipiant extends AppCompatActivity
{
    private ListView receipients;
    private EditText customername,mobilenumber,bankaccountnumber,ifscnumber,phreasetext,otptextbox;
    private Button createUser;
    private ImageView searchicon;
    private Context context;
    private Intent intent;
    /**
     * merchantId, dmtKey and saultKey are filled from string resources in onCreate, and agentId
     * from the "marchent_key" extra. saultKey is used only as the HMAC key and is never placed in
     * a request field.
     */
    private String merchantId="",dmtKey="",agentId="",saultKey="",payLoad="",otp="",customerId="";
    /**
     * Each row holds six strings in the order recp_id, accnt_name, bank, accnt_no, ifsc, cust_id,
     * as parsed by FetchRecipieants. The adapter displays indexes 1 to 4 and the row click sends 0
     * to 4. allList is the last fetched set, List is what is on screen (the same list after a
     * fetch, a copy of the hits after a search) and subList holds the latest search hits.
     */
    private ArrayList<String[]> List=null,subList=null,allList=null;
    private ReceipiantAdapter receipiantAdapter;
    private String sentOtp = "",RetailerName,Retailerphone;
    /**
     * Request code for the confirmation screen; onActivityResult acts only on results that carry
     * it.
     */
    private static int DMT_FINAL_CONF=100;
    /**
     * wallet_balance stays a string from the "w_balance" extra, is parsed as a double only when a
     * transfer is submitted, and is replaced by the balance the confirmation screen returns.
     */
    private String uid,user_type,wallet_balance,customer_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_receipiant);

        receipients=findViewById(R.id.receipients);
        customername=findViewById(R.id.customername);
        mobilenumber=findViewById(R.id.mobilenumber);
        bankaccountnumber=findViewById(R.id.bankaccountnumber);
        ifscnumber=findViewById(R.id.ifscnumber);
        createUser=findViewById(R.id.createUser);
        searchicon=findViewById(R.id.searchicon);
        phreasetext=findViewById(R.id.phreasetext);

        context=CreateReceipiant.this;
        intent=getIntent();
        // customerId and customer_mobile identify the sender: customer_mobile goes into every
        // checksum payload and is sent as "phone", while customerId goes only into the create
        // request and the confirmation intent.
        customerId=intent.getStringExtra("customerId");
        uid=intent.getStringExtra("uid");
        user_type=intent.getStringExtra("user_type");
        wallet_balance=intent.getStringExtra("w_balance");
        RetailerName=intent.getStringExtra("RetailerName");
        Retailerphone=intent.getStringExtra("Retailerphone");
        agentId=intent.getStringExtra("marchent_key");
        customer_mobile=intent.getStringExtra("customer_mobile");

        // These three values come from app resources rather than the intent, so the same saultKey
        // signs every request made from this screen.
        merchantId=getResources().getString(R.string.marchentid);
        dmtKey=getResources().getString(R.string.dmtkey);
        saultKey=getResources().getString(R.string.saultkey);

        searchicon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String value=phreasetext.getText().toString().trim();
                subList=new ArrayList<>();
                // A non-empty phrase filters locally; an empty phrase refetches from the server,
                // which is how the full list is restored after a search.
                if(!value.equalsIgnoreCase(""))
                {
                    // Matching is a case-insensitive substring test on the first five fields, so
                    // cust_id is never searched; for example "abc" keeps a row whose bank is "ABC
                    // Bank" or whose IFSC begins with "ABC". allList is filled only when a fetch
                    // has finished.
                    int len=allList.size();
                    for(int itr=0 ; itr<len ; itr++)
                    {
                        String[] indiVal=allList.get(itr);
                        if(indiVal[0].toLowerCase().contains(value.toLowerCase()) || indiVal[1].toLowerCase().contains(value.toLowerCase()) || indiVal[2].toLowerCase().contains(value.toLowerCase())|| indiVal[3].toLowerCase().contains(value.toLowerCase()) || indiVal[4].toLowerCase().contains(value.toLowerCase()))
                        {
                            subList.add(indiVal);
                        }
                    }

                    // List is replaced by a fresh copy so that allList, which the last fetch
                    // aliased to List, is left intact for later searches. The adapter reads List
                    // on its next getCount, hence the notify.
                    List=new ArrayList<>();
                    for(String[] values:subList)
                    {
                        List.add(values);
                    }
                    receipiantAdapter.notifyDataSetChanged();
                }
                else {
                    FetchRecipieants fetchRecipieants=new FetchRecipieants();
                    fetchRecipieants.execute();
                }
            }
        });

        // Adding a payee is a two-step check: the form must be complete, then a dialog asks for
        // the account number and IFSC again.
        createUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final String recpName=customername.getText().toString().trim();
                final String recpmobile=mobilenumber.getText().toString().trim();
                final String accno=bankaccountnumber.getText().toString().trim();
                final String ifsc=ifscnumber.getText().toString().trim();

                // Fields are checked in the order name, mobile, account, IFSC, and only the first
                // empty one is reported. No format check is made here.
                if(!recpName.equalsIgnoreCase(""))
                {
                    if(!recpmobile.equalsIgnoreCase(""))
                    {
                        if(!accno.equalsIgnoreCase(""))
                        {
                            if(!ifsc.equalsIgnoreCase(""))
                            {
                                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                                builder.setMessage("Auto Transfer Zone");
                                builder.setCancelable(false);

                                // The dialog's layout supplies the two re-entry boxes; the
                                // creation request is sent only if both re-entered values equal
                                // the first ones, ignoring case.
                                LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
                                View otpView=layoutInflater.inflate(R.layout.getaccountandifscagain,null);

                                final EditText repitaccno=otpView.findViewById(R.id.repitaccno);
                                final EditText repitifsc=otpView.findViewById(R.id.repitifsc);

                                builder.setView(otpView);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The dialog closes whatever the outcome, so after a
                                        // mismatch the user must press the create button again to
                                        // retry.
                                        dialogInterface.cancel();
                                        String accno1=repitaccno.getText().toString().trim();
                                        String ifsc1=repitifsc.getText().toString().trim();
                                        if(accno1.equalsIgnoreCase(accno))
                                        {
                                            if(ifsc1.equalsIgnoreCase(ifsc))
                                            {
                                                // The request uses the first-entered values, and its
                                                // constructor builds the checksum right here on the
                                                // main thread.
                                                CreateReceipients createReceipients=new CreateReceipients(recpName,recpmobile,accno,ifsc);
                                                createReceipients.execute();
                                            }
                                            else
                                            {
                                                Toast.makeText(context,"Both IFSC does't match",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                        else
                                        {
                                            Toast.makeText(context,"Both Accno No. does't match",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog alertDialog=builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                                // After the first show, the window attributes are copied, the
                                // height is set to wrap content and the dialog is offset 80 pixels
                                // upward, then the attributes are applied.
                                WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
                                layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                                layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
                                layoutParams.y=-80;
                                alertDialog.getWindow().setAttributes(layoutParams);
                                alertDialog.show();

                            }
                            else
                            {
                                Toast.makeText(context,"Please enter recipient's ifsc",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(context,"Please enter recipient's account number",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(context,"Please enter recipient's phone number",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"Please enter recipient's name",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The fetch starts before the adapter exists. This works because onPostExecute runs on the
        // main thread only after onCreate returns, and by then receipiantAdapter is set.
        FetchRecipieants fetchRecipieants=new FetchRecipieants();
        fetchRecipieants.execute();

        receipiantAdapter=new ReceipiantAdapter();
        receipients.setAdapter(receipiantAdapter);


    }


    /**
     * Background call that loads the customer's payees. Each instance gets its request prepared in
     * the constructor and can be executed only once, so every refresh creates a new one.
     */
    class FetchRecipieants extends AsyncTask<String,String,String>
    {
        private String URL,FunctionName;
        private String[][] MetaData;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        public FetchRecipieants()
        {
            // The checksum covers merchantId, dmtKey, agentId and customer_mobile, concatenated in
            // this exact order with no separators. Changing the order or adding a field changes
            // the resulting HMAC.
            String payLoad=merchantId+dmtKey+agentId+customer_mobile;
            String checkSum=generateChecksum(payLoad,saultKey);

            URL=VoltStorage.getUrlHybrid();
            FunctionName="fetchRecipieants";
            // RowLen must equal the number of MetaData rows; each row is a name-value pair handed
            // to Request with that count.
            RowLen=6;
            MetaData=new String[RowLen][2];
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="checkSum";
            MetaData[1][1]=checkSum;
            MetaData[2][0]="agentid";
            MetaData[2][1]=agentId;
            MetaData[3][0]="phone";
            MetaData[3][1]=customer_mobile;
            MetaData[4][0]="marchentid";
            MetaData[4][1]=merchantId;
            MetaData[5][0]="dmtkey";
            MetaData[5][1]=dmtKey;

        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable progress dialog while the request runs; an exception while
            // building it is swallowed so the request still proceeds.
            try
            {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar=new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception ex)
            {

            }
        }

        @Override
        protected void onPostExecute(final String s) {

            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // List and allList are reset to one new empty list before parsing. A failed
                    // response therefore leaves the screen empty, and the next search filters the
                    // same rows that are shown.
                    dialog1.cancel();
                    List=new ArrayList<>();
                    allList=List;
                    try
                    {
                        // Success parsing needs sts, senderId and msg. If any of these is missing,
                        // or an entry lacks a field, the JSONException path below runs and rows
                        // already added stay. When sts is not "true", the list stays empty with no
                        // message.
                        JSONObject jsonObject=new JSONObject(s);
                        String sts=jsonObject.getString("sts");
                        String senderId=jsonObject.getString("senderId");
                        String msg=jsonObject.getString("msg");
                        if(sts.equalsIgnoreCase("true"))
                        {
                            // Each entry's fields are read by name but stored by position, and the
                            // adapter and the row click rely on those positions.
                            JSONArray jsonArray=jsonObject.getJSONArray("recepList");
                            int len=jsonArray.length();
                            for(int itr=0 ; itr<len ; itr++)
                            {
                                JSONObject jsonObject1=jsonArray.getJSONObject(itr);
                                String recp_id=jsonObject1.getString("recp_id");
                                String accnt_name=jsonObject1.getString("accnt_name");
                                String bank=jsonObject1.getString("bank");
                                String accnt_no=jsonObject1.getString("accnt_no");
                                String ifsc=jsonObject1.getString("ifsc");
                                String cust_id=jsonObject1.getString("cust_id");

                                List.add(new String[]{recp_id,accnt_name,bank,accnt_no,ifsc,cust_id});
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        // Fallback parse for error responses: when sts is "false" and errMsg and
                        // msg are present, msg is shown as a toast. Any other content is only
                        // logged.
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            String sts=jsonObject.getString("sts");
                            String errMsg=jsonObject.getString("errMsg");
                            String msg=jsonObject.getString("msg");
                            if(sts.equalsIgnoreCase("false"))
                            {
                                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Notify in every case so the list redraws even when it is empty.
                    receipiantAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the returned string is what onPostExecute parses.
            Request request=new Request();
            return request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }

    /**
     * Draws the shared List field and turns each row into a transfer entry point. It keeps no copy
     * of the data, so any code that replaces List must call notifyDataSetChanged.
     */
    class ReceipiantAdapter extends BaseAdapter
    {

        private LayoutInflater inflater=null;

        public ReceipiantAdapter()
        {
            inflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // List stays null until the first fetch finishes, so the count is zero before then.
            if(List!=null)
            {
                return List.size();
            }
            else {
                return 0;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup)
        {
            // Each call inflates a new row view and leaves convertView unused, so Holder only
            // groups the four text views of this one view.
            if(getCount()>0)
            {
                View view=inflater.inflate(R.layout.dmtreceipient,null);
                Holder holder=new Holder();
                holder.recepieantsname=view.findViewById(R.id.recepieantsname);
                holder.recepieantsbankname=view.findViewById(R.id.recepieantsbankname);
                holder.recepieantsaccountnumber=view.findViewById(R.id.recepieantsaccountnumber);
                holder.recepieantsaccountifsc=view.findViewById(R.id.recepieantsaccountifsc);

                // position indexes the current List, so after a search it refers to the filtered
                // rows. The click listener captures this position and reads List again on submit.
                String[] indiVal=List.get(position);
                holder.recepieantsname.setText(indiVal[1]);
                holder.recepieantsbankname.setText(indiVal[2]);
                holder.recepieantsaccountnumber.setText(indiVal[3]);
                holder.recepieantsaccountifsc.setText(indiVal[4]);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // AmountValues belongs to this one dialog; both of its amounts start empty
                        // and are set only when a charge option is checked.
                        final AmountValues amountValues=new AmountValues();
                        AlertDialog.Builder builder=new AlertDialog.Builder(context);
                        builder.setMessage("Auto Transfer Zone");
                        builder.setCancelable(false);

                        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View accnodatainput=layoutInflater.inflate(R.layout.receiveamountfordmt,null);

                        final TextView walletB=accnodatainput.findViewById(R.id.walletB);
                        final EditText receiveAmt=accnodatainput.findViewById(R.id.receiveAmt);
                        final ImageView closeIcon=accnodatainput.findViewById(R.id.closebutton);
                        final Button submitbutton=accnodatainput.findViewById(R.id.submitbutton);
                        final TextView mainamount=accnodatainput.findViewById(R.id.mainamount);

                        RadioButton charben=accnodatainput.findViewById(R.id.charben);
                        RadioButton charcus=accnodatainput.findViewById(R.id.charcus);

                        // The balance shown is the string from the intent, or the one later
                        // returned by the confirmation screen.
                        walletB.setText(wallet_balance);
                        builder.setView(accnodatainput);

                        // Placed the same way as the create form: shown, then resized to wrap
                        // content and moved up 80 pixels.
                        AlertDialog alertDialog=builder.create();
                        alertDialog.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                        alertDialog.setTitle(getResources().getString(R.string.app_name));
                        alertDialog.show();
                        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
                        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.y=-80;
                        alertDialog.getWindow().setAttributes(layoutParams);
                        alertDialog.show();
                        final AlertDialog dialog=alertDialog;
                        closeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        receiveAmt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                            {

                            }
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                            {
                                // Any edit to the amount clears the chosen amounts and unchecks
                                // both options, so the charge choice must come after the final
                                // amount is typed. Unchecking fires the listeners with false,
                                // which they ignore.
                                amountValues.setValues("","");
                                if(charben.isChecked())
                                {
                                    charben.setChecked(false);
                                }
                                if(charcus.isChecked())
                                {
                                    charcus.setChecked(false);
                                }
                            }
                            @Override
                            public void afterTextChanged(Editable editable)
                            {

                            }
                        });


                        // beneficiary pays the charge: the entered amount includes it
                        charben.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                            {
                                // When the beneficiary pays, the entered amount is the total
                                // charged, and the transferred amount is that total divided by
                                // 1.01. For example, 101 gives a transferred amount of about 100,
                                // shown as "₹100 Will be transferred", with 101 as the chargeable
                                // amount.
                                if(b)
                                {
                                    String data=receiveAmt.getText().toString().trim();
                                    if(!data.equalsIgnoreCase(""))
                                    {
                                        try
                                        {
                                            double cv=Double.parseDouble(data);
                                            // 100/101.0f is a float, so the factor has float
                                            // precision before it multiplies the double. The
                                            // display rounds to at most two decimals, but the
                                            // stored main amount keeps all its digits.
                                            double rv=(cv*(100/101.0f));
                                            amountValues.setValues(String.valueOf(rv),String.valueOf(cv));
                                            mainamount.setText("\u20B9"+new DecimalFormat("##.##").format(rv)+" Will be transferred");
                                        }
                                        catch (Exception e)
                                        {
                                            // Input that parseDouble rejects, such as "1.2.3",
                                            // shows only this toast, and nothing is stored, so
                                            // submit will still ask for a charge choice.
                                            Toast.makeText(context,"Please enter a valid amount",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                        // customer pays the charge on top of the entered amount
                        charcus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // When the customer pays, the entered amount is transferred in
                                // full and 1% is added to the chargeable amount. For example, 200
                                // gives a transferred amount of 200 and a chargeable amount of
                                // about 202.
                                if(b)
                                {
                                    String data=receiveAmt.getText().toString().trim();
                                    if(!data.equalsIgnoreCase(""))
                                    {
                                        try
                                        {
                                            double cv=Double.parseDouble(data);
                                            double rv=Double.parseDouble(data);
                                            amountValues.setValues(String.valueOf(rv),String.valueOf(cv*1.01));
                                            mainamount.setText("\u20B9"+new DecimalFormat("##.##").format(rv)+" Will be transferred");
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }
                                }
                            }
                        });

                        submitbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog closes before validation, so after any failed check
                                // the user must tap the payee again.
                                dialog.cancel();
                                String amt=receiveAmt.getText().toString().trim();

                                // Checks run in this order: amount present, charge option chosen,
                                // wallet balance at least the chargeable amount, then chargeable
                                // amount between 100 and 25000 inclusive. The first failure shows
                                // its toast and stops.
                                if(!amt.equalsIgnoreCase(""))
                                {
                                    String[] values=amountValues.getValues();
                                    String mainAmount=values[0];
                                    String charAmount=values[1];
                                    if((!mainAmount.equalsIgnoreCase("")) && (!charAmount.equalsIgnoreCase("")))
                                    {
                                        // The limits apply to the chargeable amount, not the
                                        // transferred one. For example, with a wallet of 500 and
                                        // the customer paying, 200 becomes 202 and passes, while
                                        // 99 becomes about 99.99 and fails the minimum.
                                        double walletB=Double.parseDouble(wallet_balance);
                                        double enterdAmt=Double.parseDouble(charAmount);
                                        if(walletB>=enterdAmt)
                                        {
                                            if(enterdAmt>=100)
                                            {
                                                if (enterdAmt<=25000)
                                                {
                                                    // The payee row is read from List at submit time,
                                                    // using the position captured when the row was
                                                    // drawn.
                                                    String[] indiVal=List.get(position);
                                                    // The confirmation screen receives the sender and
                                                    // retailer extras unchanged, the payee fields from
                                                    // indexes 0 to 4, and both amounts as the strings
                                                    // stored in AmountValues.
                                                    Intent intent=new Intent(context,DMTFinalConformation.class);

                                                    intent.putExtra("customerId",customerId);
                                                    intent.putExtra("uid",uid);
                                                    intent.putExtra("user_type",user_type);
                                                    intent.putExtra("w_balance",wallet_balance);
                                                    intent.putExtra("RetailerName",RetailerName);
                                                    intent.putExtra("Retailerphone",Retailerphone);

                                                    intent.putExtra("ReceipientId",indiVal[0]);
                                                    intent.putExtra("ReceipientName",indiVal[1]);
                                                    intent.putExtra("ReceipientBank",indiVal[2]);
                                                    intent.putExtra("ReceipientAccount",indiVal[3]);
                                                    intent.putExtra("ReceipientIfsc",indiVal[4]);

                                                    intent.putExtra("marchent_key",agentId);
                                                    intent.putExtra("Amount",mainAmount);
                                                    intent.putExtra("chargeableAmount",charAmount);
                                                    // Started for a result so the balance returned after
                                                    // the transfer can be passed back to the caller in
                                                    // onActivityResult.
                                                    startActivityForResult(intent,DMT_FINAL_CONF);
                                                }
                                                else
                                                {
                                                    Toast.makeText(CreateReceipiant.this,"Amount should be less than or equal to 25000.",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            else {
                                                Toast.makeText(CreateReceipiant.this,"Amount should be greater than or equal to 100",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(CreateReceipiant.this,"Insufficient wallet balance.Please recharge your wallet",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(CreateReceipiant.this,"Please select who will pay charge",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(CreateReceipiant.this,"Please enter amount",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
                return view;
            }
            else
            {
                return null;
            }
        }

        class Holder
        {
            TextView recepieantsname,recepieantsbankname,recepieantsaccountnumber,recepieantsaccountifsc;
        }

        /**
         * Mutable pair shared by the listeners of one amount dialog. An empty string in either
         * slot means no charge option has been applied since the last edit, and submit rejects
         * that state.
         */
        class AmountValues
        {
            private String MainAmount="";
            private String ChargeableAmount="";
            public void setValues(String MainAmount,String ChargeableAmount)
            {
                this.MainAmount=MainAmount;
                this.ChargeableAmount=ChargeableAmount;
            }
            public String[] getValues()
            {
                return new String[]{MainAmount,ChargeableAmount};
            }
        }

    }


    /**
     * Background call that registers a new payee under the current customer; like
     * FetchRecipieants, each instance runs once.
     */
    class CreateReceipients extends AsyncTask<String,String,String>
    {
        private String URL,FunctionName;
        private String[][] MetaData;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        public CreateReceipients(String recpName,String recpmobile,String accno,String ifsc)
        {
            // The payload is the fetch fields followed by the payee mobile, account and IFSC.
            // recpName and customerId are sent but are not part of the signed string.
            String payLoad=merchantId+dmtKey+agentId+customer_mobile+recpmobile+accno+ifsc;
            String checkSum=generateChecksum(payLoad,saultKey);

            URL=VoltStorage.getUrlHybrid();
            FunctionName="createRecipieants";
            RowLen=11;
            MetaData=new String[RowLen][2];
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="marchentid";
            MetaData[1][1]=merchantId;
            MetaData[2][0]="phone";
            MetaData[2][1]=customer_mobile;
            MetaData[3][0]="Name";
            MetaData[3][1]=recpName;
            MetaData[4][0]="recpmobile";
            MetaData[4][1]=recpmobile;
            MetaData[5][0]="accno";
            MetaData[5][1]=accno;
            MetaData[6][0]="ifscN";
            MetaData[6][1]=ifsc;
            MetaData[7][0]="checkSum";
            MetaData[7][1]=checkSum;
            MetaData[8][0]="agentid";
            MetaData[8][1]=agentId;
            MetaData[9][0]="dmtkey";
            MetaData[9][1]=dmtKey;
            MetaData[10][0]="customerid";
            MetaData[10][1]=customerId;


        }

        @Override
        protected void onPreExecute() {
            try
            {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                ProgressBar progressBar=new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception ex)
            {

            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only a response equal to "success", ignoring case, counts as success; any
                    // other string, including a server message, becomes the toast text as is.
                    if(s.equalsIgnoreCase("success"))
                    {
                        Toast.makeText(context,"Recipient Creation Successful",Toast.LENGTH_SHORT).show();
                        // The form is cleared and the list reloaded so the new payee appears. The
                        // reload rebuilds List and allList, so an active search filter is dropped.
                        customername.setText("");
                        mobilenumber.setText("");
                        bankaccountnumber.setText("");
                        ifscnumber.setText("");
                        FetchRecipieants fetchRecipieants=new FetchRecipieants();
                        fetchRecipieants.execute();
                    }
                    else {
                        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request=new Request();
            // Same request path as the fetch; the returned string is used only as a status word or
            // a message.
            return request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }


    /**
     * Signs payLoad with HMAC-SHA256 keyed by secretKey's bytes in the platform default charset,
     * and returns the 32-byte tag as Base64, 44 characters with padding. A missing algorithm or an
     * invalid key becomes an unchecked RuntimeException, so the caller fails instead of sending an
     * empty checksum.
     */
    public String generateChecksum(String payLoad,String secretKey)
    {
        String signature="";
        try
        {
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(payLoad.getBytes());
            signature = Base64.encodeToString(rawHmac, Base64.DEFAULT);
            // Base64.DEFAULT ends its output with a line break, so CR and LF are stripped to keep
            // the checksum a single-line field value.
            signature=signature.replaceAll("[\\r\\n]+","");
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            throw new RuntimeException("Exception hashing payload", e);
        }
        return signature;
    }

    /**
     * Builds a string of len characters, each drawn from the 26 capital letters and 10 digits.
     * Math.random is below 1, so the index stays within 0 to 35, and a len of 0 yields an empty
     * string.
     */
    private String createMerchantTxnId(int len)
    {
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";

        StringBuilder sb=new StringBuilder(len);

        for(int itr=0 ; itr<len ; itr++)
        {
            int index=(int)(AlphaNumericString.length()*Math.random());
            sb.append(AlphaNumericString.charAt(index));
        }
        return sb.toString();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirmation screen's successful result is handled. Its balance is stored and
        // forwarded to this screen's caller under the same "w_balance" key before closing. If no
        // balance comes back, this screen stays open, and exceptions here are swallowed.
        if (requestCode == DMT_FINAL_CONF)
        {
            if (resultCode == RESULT_OK)
            {
                try {
                   wallet_balance =data.getStringExtra("w_balance");
                    if(wallet_balance!=null)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("w_balance", wallet_balance);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Backing out reports RESULT_CANCELED with no data, so no balance is returned to the
        // caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}

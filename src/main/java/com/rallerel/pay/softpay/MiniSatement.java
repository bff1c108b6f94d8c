/*
 * Shows a mini statement built from a JSON string passed in the launching intent under
 * "aepsResponse". Header fields go into the text views, and each txnList entry becomes a
 * four-string row that TransactionAdapter draws. The share and print buttons each start
 * GetPrintUrl, which sends bankRRN and uid to a web function, then builds a report URL from the
 * returned value plus uid. For print that URL is opened through a view chooser, and for share it
 * is sent as plain text. Both bankRRN and uid are set in onCreate, and GetPrintUrl copies them
 * when it is constructed.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniSatement extends AppCompatActivity {
    private TextView statementtype,textamount,datetime,aadharno,bankname;
    private ListView transactions;
    private Context context;
    /**
     * Rows of {date, txntype, amount, narr} in txnList order; it stays null until a non-empty
     * txnList is parsed, which is why getCount checks for null.
     */
    private ArrayList<String[]> List=null;
    private ImageView sharemini,printmini;
    /**
     * Set in onCreate and read later by GetPrintUrl's constructor and by its URL building.
     */
    String uid,bankRRN;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_satement);
        statementtype=findViewById(R.id.statementtype);
        textamount=findViewById(R.id.textamount);
        datetime=findViewById(R.id.datetime);
        aadharno=findViewById(R.id.aadharno);
        bankname=findViewById(R.id.bankname);
        transactions=findViewById(R.id.transactions);
        sharemini=findViewById(R.id.sharemini);
        printmini=findViewById(R.id.printmini);
        intent  = getIntent();
         context=MiniSatement.this;
         // The whole statement arrives as one JSON string; a missing or malformed value ends in
         // the catch below, leaving the views as the layout set them.
         String data=intent.getStringExtra("aepsResponse");
        uid=intent.getStringExtra("uid");
          try{
              JSONObject jobj = new JSONObject(data);
              String txnType = jobj.getString("txnType").trim();
              // The result is discarded, but getString still throws when the key is absent, so a
              // response without "message" (or "tramitarTxnId", "deviceUsed" below) stops parsing
              // here and falls into the catch.
              jobj.getString("message").trim();
              String currentBalance = jobj.getString("currentBalance").trim();
              jobj.getString("tramitarTxnId").trim();
              JSONArray array = jobj.getJSONArray("txnList");
              String bankName = jobj.getString("bankName").trim();
              bankRRN = jobj.getString("bankRRN").trim();
              String Adate = jobj.getString("date").trim();
              String aadharNo = jobj.getString("aadharNo").trim();
              jobj.getString("deviceUsed").trim();
              statementtype.setText(txnType.toUpperCase());
              // The balance is shown exactly as received, only prefixed with the rupee sign, with
              // no number formatting.
              textamount.setText("₹"+currentBalance);
              datetime.setText(Adate);
              aadharno.setText(aadharNo);
              bankname.setText(bankName);
              int size = array.length();
              if (size > 0) {
                  List = new ArrayList<>();
              }
              // Each row keeps the server strings in a fixed order (0 date, 1 type, 2 amount, 3
              // narration), and getView reads indexes 0 to 2 by position.
              for (int i = 0; i < size; i++) {
                  JSONObject obj = array.getJSONObject(i);
                  String date = obj.getString("date").trim();
                  String txntype = obj.getString("txntype").trim();
                  String amount = obj.getString("amount").trim();
                  String narr = obj.getString("narr").trim();
                  List.add(new String[]{date, txntype, amount,narr});
              }
              if (List.size() > 0) {
                  // The adapter reads the activity's List field directly rather than holding its
                  // own copy.
                  TransactionAdapter adapter=new TransactionAdapter();
                  transactions.setAdapter(adapter);
                  adapter.notifyDataSetChanged();
              }
          }
          catch(Exception ex){
          }
// Share and print differ only in the operation string handed to GetPrintUrl, which picks the
// intent in onPostExecute.
sharemini.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        new GetPrintUrl("share").execute();
    }
});
        printmini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new GetPrintUrl("print").execute();
            }
        });
    }
    class TransactionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    public TransactionAdapter(){
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        if(List!=null){
            return List.size();
        } else{
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if(getCount()>0){
            // A fresh row is inflated on every call and the recycled view v is ignored, so each
            // scroll builds new row views.
            View rowView=inflater.inflate(R.layout.ministatementview, null);
            final Holder holder=new Holder();
            final String[] data=List.get(position);
            holder.tnxtype=rowView.findViewById(R.id.tnxtype);
            holder.date=rowView.findViewById(R.id.date);
            holder.amt=rowView.findViewById(R.id.amt);
            holder.cardviewx=rowView.findViewById(R.id.cardviewx);
            holder.tnxtype.setText(data[1]);
            holder.date.setText(data[0]);
            // The amount must parse as a double, and any minus sign is dropped for display because
            // Dr/Cr carries the direction; for example "-250" becomes 250.0 and shows as ₹250.0,
            // since the double is printed with its default string form.
            double amt=Double.parseDouble(data[2]);
            if(amt<0){
                amt=amt*(-1);
            }
            holder.amt.setText("₹"+amt);
            // Types are compared ignoring case: "Dr" rows turn pink, "Cr" rows turn green, and any
            // other type keeps the layout's colours.
            if(data[1].equalsIgnoreCase("Dr")){
                holder.tnxtype.setTextColor(getResources().getColor(R.color.HotPink));
                holder.date.setTextColor(getResources().getColor(R.color.HotPink));
                holder.amt.setTextColor(getResources().getColor(R.color.HotPink));
            }
            else if(data[1].equalsIgnoreCase("Cr")){
                holder.tnxtype.setTextColor(getResources().getColor(R.color.LightGreen));
                holder.date.setTextColor(getResources().getColor(R.color.LightGreen));
                holder.amt.setTextColor(getResources().getColor(R.color.LightGreen));
            }
            return rowView;
        } else{
            return null;
        }
    }
    class Holder{
        TextView tnxtype;
        TextView date;
        TextView amt;
        CardView cardviewx;
    }
}
    // Requests the print/share report id for this statement
    class GetPrintUrl extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = MiniSatement.this.getResources().getString(R.string.generateurl);
        /**
         * Must equal the number of key/value rows filled in MetaData, here two: bankrrn and uid.
         */
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];
        private AlertDialog.Builder   alert1;
        private AlertDialog dialog1;
        private String operation;
        /**
         * The values are copied now, so the request uses whatever bankRRN and uid hold at the
         * moment the button is pressed.
         */
        GetPrintUrl(String operation) {
            MetaData[0][0]="bankrrn";
            MetaData[0][1]=bankRRN;
            MetaData[1][0]="uid";
            MetaData[1][1]=uid;
            this.operation=operation;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage(("Please Wait..."));
                alert1.setCancelable(false);
                ProgressBar pb=new ProgressBar(context);
                pb.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                pb.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(pb);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch(Exception ex){}
        }
        @Override
        protected String doInBackground(String... string){
            // Runs off the UI thread, and the returned string is passed unchanged to onPostExecute
            // as value.
            String recievedData = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return recievedData;
        }

        @Override
        protected void onPostExecute(final String value){
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // immediately.
            MiniSatement.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply means there is no report id, so only the dialog closes and
                    // nothing is opened or shared.
                    if (!value.equalsIgnoreCase("")) {
                        if(operation.equalsIgnoreCase("print")) {
                            // The value and uid are appended without URL encoding; for example
                            // value "R1" and uid "U9" give base + "?rm=R1&xm=U9".
                            String url = VoltStorage.getUrlprintreportMinistatemt() + "?rm=" + value + "&xm=" + uid;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Browse with"));
                        }
                        else if(operation.equalsIgnoreCase("share")){
                            String value2 = VoltStorage.getUrlprintreportMinistatemt() + "?rm=" + value + "&xm=" + uid;
                            // Share sends the same URL that print opens, as plain text with a
                            // subject line.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Please Access The URL");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, value2);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share using"));
                        }
                    }
                }
            });

        }
    }
}

/*
 * Displays a merchant's AEPS records in a single ListView, switching between four views: wallet
 * balance-sheet entries, pending move-to-bank requests, cleared move-to-bank requests and AEPS
 * transactions. Two date fields bound the range sent with each request; a date picker fills them
 * as yyyy-MM-dd and a long press clears them. Each button starts a fresh AsyncTask that posts the
 * merchant key and the dates (plus a search phrase for transactions) to a web-service function
 * named by a string resource. The task rebuilds the shared List field from the reply and then
 * attaches the adapter that knows that row shape. All four adapters read the same List, so a fetch
 * must replace List before attaching its adapter, and each task does so in that order; the
 * transaction view loads once as the screen opens.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsbalanceSheet extends AppCompatActivity {
    /**
     * Layouts used as tap targets; each one starts one of the date-range fetch tasks.
     */
    private LinearLayout clearedrequest,pendingrequest,balancesheet;
    private TextView dateviewfrom,dateviewto;
    /**
     * The two calendar icons open the date picker for the from and to fields, and the transactions
     * icon starts the transaction fetch.
     */
    private ImageView calander,calanderone,transactions;
    private EditText searchkey;
    private ListView layoutpanel;
    private Context context;
    private Intent intent;
    /**
     * Both come from the launching intent's extras; getStringExtra yields null when an extra is
     * absent, and marchent_key is then passed as is into every request.
     */
    private String marchent_key = "", uid = "";
    /**
     * Rows of the view now showing, one String array per record; null until the first fetch
     * finishes, which the adapters treat as zero rows. Field order in each array depends on which
     * task filled it.
     */
    private ArrayList<String[]> List = null;
    /**
     * Created once in onCreate and reused for every fetch; whichever one is attached to
     * layoutpanel decides how List's rows are drawn.
     */
    private BalanceSheet balanceSheet = null;
    private PendingRequest pendingRequest = null;
    private ClearedRequest clearedRequest = null;
    private TransactionAEPS transactionAEPS = null;
    /**
     * Wires the views, reads the intent extras and builds the adapters; context must be assigned
     * before the adapters are built because each adapter constructor asks it for the layout
     * inflater.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsbalance_sheet);
        context      = this;
        intent       = getIntent();
        dateviewfrom = findViewById(R.id.dateviewfrom);
        dateviewto = findViewById(R.id.dateviewto);
        calander = findViewById(R.id.calander);
        pendingrequest = findViewById(R.id.pendingrequest);
        clearedrequest = findViewById(R.id.clearedrequest);
        balancesheet = findViewById(R.id.balancesheet);
        layoutpanel = findViewById(R.id.layoutpanel);
        calanderone = findViewById(R.id.calanderone);
        transactions = findViewById(R.id.transactions);
        searchkey = findViewById(R.id.searchkey);

        marchent_key = intent.getStringExtra("marchent_key");
        uid = intent.getStringExtra("uid");

        balanceSheet = new BalanceSheet();
        pendingRequest = new PendingRequest();
        clearedRequest = new ClearedRequest();
        transactionAEPS = new TransactionAEPS();

        // A long press empties the date, so the next fetch sends an empty string for that bound.
        dateviewfrom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView dt=(TextView)v;
                dt.setText("");
                return true;
            }
        });
        dateviewto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView dt=(TextView) v;
                dt.setText("");
                return true;
            }
        });
        calander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateviewfrom,context);
            }
        });
        calanderone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateviewto,context);
            }
        });
        // An AsyncTask instance can run only once, so each tap builds a new task with the dates as
        // they read at tap time.
        balancesheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateF=dateviewfrom.getText().toString().trim(),dateT=dateviewto.getText().toString().trim();
                new FetchBalanceSheet(dateF,dateT).execute();
            }
        });
        clearedrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateF=dateviewfrom.getText().toString().trim(),dateT=dateviewto.getText().toString().trim();
                new FetchClearedRequest(dateF,dateT).execute();
            }
        });
        pendingrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateF=dateviewfrom.getText().toString().trim(),dateT=dateviewto.getText().toString().trim();
                new FetchPendingRequest(dateF,dateT).execute();
            }
        });
        // Only the transaction fetch carries the search box text.
        transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateF=dateviewfrom.getText().toString().trim(),dateT=dateviewto.getText().toString().trim(),searchPhrase=searchkey.getText().toString().trim();
                new FetchTransactions(dateF,dateT,searchPhrase).execute();
            }
        });
        // Loads transactions on open, using whatever the date and search fields hold from the
        // layout at that moment.
        transactions.performClick();
    }
    /**
     * Opens a DatePickerDialog preset to today and writes the chosen day into selecteddate as
     * zero-padded yyyy-MM-dd, the form the fetch tasks send unchanged.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR); // current year
        final int month = c.get(Calendar.MONTH); // current month
        final int day = c.get(Calendar.DAY_OF_MONTH); // current day
        final Calendar date = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
                date.set(year,monthOfYear,dayOfMonth);
                // DatePicker months count from zero, hence the +1; picking the third month's
                // seventh day gives mm "03" and dayOfMon "07" after the padding below.
                String mm = ""+(monthOfYear+1),dayOfMon=""+dayOfMonth;
                if (monthOfYear+1<10)
                {
                    mm="0"+(monthOfYear+1);
                }
                // Single-digit days get a leading zero so that the month and day parts are always
                // two characters wide.
                if (dayOfMonth<10){
                    dayOfMon="0"+dayOfMonth;
                }
                selecteddate.setText(year+"-"+mm+"-"+dayOfMon);
            }
        }, year, month, day).show();

    }
    /**
     * Shows str in a cancelable dialog carrying the app icon and name; any failure while building
     * or showing it is swallowed.
     */
    public void MessageBox(String str) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(str);
            alert.setCancelable(true);
            AlertDialog dialog = alert.create();
            dialog.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
        } catch (Exception e) {
        }
    }
    /**
     * Draws pending move-to-bank requests; each row of List must hold at least three fields:
     * request id, amount and request time.
     */
    class PendingRequest extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        public PendingRequest()
        {
            // Requires the outer context to be set, which onCreate does before building this
            // adapter.
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            // Reads the shared List on every call, so the count follows whatever the last fetch
            // stored.
            if(List!=null)
            {
                return List.size();
            }

            return 0;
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            if(getCount()>0)
            {
                // A new row is inflated on each call and convertView is not reused, so scrolling
                // builds fresh views every time.
                vi = inflater.inflate(R.layout.clearedandpending, null);
                final Holder holder = new Holder();
                holder.requestid = vi.findViewById(R.id.requestid);
                holder.requestedamount = vi.findViewById(R.id.requestedamount);
                holder.datetimeofrequest = vi.findViewById(R.id.datetimeofrequest);
                String[] mData=List.get(position);
                holder.requestid.setText(mData[0]);
                // The rupee sign is prefixed to the raw server text, so "250" shows as ₹250.
                holder.requestedamount.setText("₹"+mData[1]);
                holder.datetimeofrequest.setText(mData[2]);
            }
            else
            {
                vi = null;
            }
            return vi;
        }
        /**
         * Holds the row's three TextViews only for the duration of getView; it is not attached to
         * the view as a tag.
         */
        class Holder{
            TextView requestid;
            TextView requestedamount;
            TextView datetimeofrequest;

        }
    }
    /**
     * Uses the same three-field row shape and the same layout as PendingRequest, here for cleared
     * move-to-bank requests.
     */
    class ClearedRequest extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        public ClearedRequest()
        {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            if(List!=null)
            {
                return List.size();
            }

            return 0;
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            if(getCount()>0)
            {
                // convertView is ignored here as well; each call inflates a new row.
                vi = inflater.inflate(R.layout.clearedandpending, null);
                final Holder holder = new Holder();
                holder.requestid = vi.findViewById(R.id.requestid);
                holder.requestedamount = vi.findViewById(R.id.requestedamount);
                holder.datetimeofrequest = vi.findViewById(R.id.datetimeofrequest);
                String[] mData=List.get(position);
                holder.requestid.setText(mData[0]);
                holder.requestedamount.setText("₹"+mData[1]);
                holder.datetimeofrequest.setText(mData[2]);
            }
            else
            {
                vi = null;
            }
            return vi;
        }
        class Holder{
            TextView requestid;
            TextView requestedamount;
            TextView datetimeofrequest;

        }
    }
    /**
     * Draws balance-sheet entries; each row needs five fields: amount moved, balance before,
     * balance after, purpose and time.
     */
    class BalanceSheet extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        public BalanceSheet()
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            if(List!=null)
            {
                return List.size();
            }
            return 0;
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            if(getCount()>0)
            {
                vi = inflater.inflate(R.layout.balancesheetview, null);
                final Holder holder = new Holder();
                holder.transfaredamount = vi.findViewById(R.id.transfaredamount);
                holder.beforebalance = vi.findViewById(R.id.beforebalance);
                holder.afterbalance = vi.findViewById(R.id.afterbalance);
                holder.purpose = vi.findViewById(R.id.purpose);
                holder.datetimetextview = vi.findViewById(R.id.datetimetextview);
                holder.refresh = vi.findViewById(R.id.refresh);
                holder.transfersts = vi.findViewById(R.id.transfersts);
                String[] mData=List.get(position);
                holder.transfaredamount.setText("₹"+mData[0]);
                holder.beforebalance.setText("₹"+mData[1]);
                holder.afterbalance.setText("₹"+mData[2]);
                holder.purpose.setText(mData[3]);
                holder.datetimetextview.setText(mData[4]);
                // A balance that does not parse as a number throws NumberFormatException, which is
                // caught, so the status text and colours stay as the layout sets them.
                try {
                    // an unchanged balance marks a failed transfer
                    double before=Double.parseDouble(mData[1]),after=Double.parseDouble(mData[2]);
                    // The two parsed values are compared exactly: before "500.00" and after "500"
                    // both parse to 500.0 and show Fail in red, while before 500 and after 400
                    // show Succ in green.
                    if (after==before) {
                        holder.transfersts.setText("Fail");
                        holder.transfersts.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                        holder.beforebalance.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                        holder.afterbalance.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                        holder.transfaredamount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    }
                    else {
                        holder.transfersts.setText("Succ");
                        holder.transfersts.setTextColor(getResources().getColor(R.color.LightGreen));
                        holder.beforebalance.setTextColor(getResources().getColor(R.color.LightGreen));
                        holder.afterbalance.setTextColor(getResources().getColor(R.color.LightGreen));
                        holder.transfaredamount.setTextColor(getResources().getColor(R.color.LightGreen));
                    }
                }
                catch (Exception ex){
                }

            }
            else
            {
                vi = null;
            }
            return vi;
        }
        class Holder{
            TextView transfaredamount;
            TextView beforebalance;
            TextView datetimetextview;
            TextView afterbalance;
            TextView purpose;
            TextView transfersts;
            ImageView refresh;
        }
    }
    /**
     * Draws AEPS transactions from seven-field rows built by FetchTransactions, masking the
     * Aadhaar or virtual id and reordering the date parts.
     */
    class TransactionAEPS extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        public TransactionAEPS()
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            if(List!=null)
            {
                return List.size();
            }
            return 0;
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            if(getCount()>0)
            {
                vi = inflater.inflate(R.layout.aepstransview, null);
                final Holder holder = new Holder();

                holder.transid = vi.findViewById(R.id.transid);
                holder.transsts = vi.findViewById(R.id.transsts);
                holder.trnsamt = vi.findViewById(R.id.trnsamt);
                holder.bnkrrn = vi.findViewById(R.id.bnkrrn);
                holder.bankname = vi.findViewById(R.id.bankname);
                holder.aadharno = vi.findViewById(R.id.aadharno);
                holder.datetimetextview = vi.findViewById(R.id.datetimetextview);
                holder.refresh = vi.findViewById(R.id.refresh);
//"[txnid, txnsts, txnamt, bankrrn, datetime, aadharno, bankname]"
                String[] mData=List.get(position);

                holder.transid.setText("TxnId : "+mData[0]);
                holder.transsts.setText(mData[1]);
                holder.trnsamt.setText("Amount : "+"₹"+mData[2]);
                holder.bnkrrn.setText("Bank RRN : "+mData[3]);
                // Expects at least three space-separated parts (a slash date, a time and a marker)
                // and at least three slash parts in the date; fewer throws
                // ArrayIndexOutOfBoundsException out of getView.
                String dateF=mData[4];
                String[] splitSpace=dateF.split(" ",-1);
                String[] splitSlash=splitSpace[0].split("/",-1);

                // Swaps the first two date parts and keeps the rest, so "07/03/Y 10:15:00 AM"
                // becomes "03/07/Y 10:15:00 AM".
                dateF=splitSlash[1]+"/"+splitSlash[0]+"/"+splitSlash[2]+" "+splitSpace[1]+" "+splitSpace[2];
                holder.datetimetextview.setText("Date & Time : "+dateF);
                String aadhr=mData[5];
                // A 12-character id has its first eight characters replaced by X and is grouped in
                // fours, so "123456789012" shows as XXXX-XXXX-9012.
                if (aadhr.length()==12)
                {
                    char[] c=aadhr.toCharArray();
                    for (int i=0;i<8;i++)
                    {
                        c[i]='X';
                    }
                    StringBuilder mb=new StringBuilder();
                    for (int i=0;i<12;i++)
                    {
                        // The hyphen goes before indexes 4 and 8, splitting the twelve characters
                        // into three groups of four.
                        if (i==4||i==8)
                        {
                            mb.append("-");
                            mb.append(c[i]);//I have to append separator before input char
                        }
                        else
                        {
                            mb.append(c[i]);
                        }

                    }
                    holder.aadharno.setText("Aadhar No. : "+mb);
                }
                else if (aadhr.length()==16)
                {
                    char[] c=aadhr.toCharArray();
                    for (int i=0;i<12;i++)
                    {
                        c[i]='X';
                    }
                    StringBuilder mb=new StringBuilder();
                    for (int i=0;i<16;i++)
                    {
                        if (i==4||i==8||i==12)
                        {
                            mb.append("-");
                            mb.append(c[i]);//I have to append separator before input char
                        }
                        else
                        {
                            mb.append(c[i]);
                        }

                    }
                    holder.aadharno.setText("Virtual Id. : "+mb);
                }
                else
                {
                    // Any other length, including an empty string, is shown unmasked.
                    holder.aadharno.setText("Aadhar No. : "+aadhr);
                }

                // Index 6 holds the bank name, the last field FetchTransactions stores.
                holder.bankname.setText("Bank Name : "+mData[6]);

                // A status of "failed" in any letter case gets a red badge and every other status
                // a green one; the refresh icon is hidden either way.
                try {
                    if (mData[1].equalsIgnoreCase("failed")) {
                        holder.transsts.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                        holder.refresh.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.transsts.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                        holder.refresh.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception ex){
                }
            }
            else
            {
                vi = null;
            }
            return vi;
        }
        class Holder{
            TextView transid;
            TextView transsts;
            TextView trnsamt;
            TextView bnkrrn;
            TextView bankname;
            TextView aadharno;
            TextView datetimetextview;
            ImageView refresh;
        }
    }

    /**
     * Fetches balance-sheet rows for the date range. onPreExecute shows a blocking progress
     * dialog, doInBackground makes the web request off the UI thread, and onPostExecute turns the
     * reply into List rows and shows them through the balanceSheet adapter.
     */
    class FetchBalanceSheet extends AsyncTask<String,String,String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Field initializers run as part of the constructor on the UI thread, so the URL and
         * function name are read before the task starts.
         */
        private String FunctionName = getResources().getString(R.string.getbalanceSheet);
        /**
         * Name/value pairs passed to the request, one row per parameter; RowLen equals the array's
         * first dimension.
         */
        private String [][]MetaData = new String[3][2];
        private int RowLen=3;
        public FetchBalanceSheet(String dateF,String dateT)
        {
            MetaData[0][0]="marchent_key";
            // The merchant key is read when the task is built, so it reflects the activity field
            // at tap time.
            MetaData[0][1]=marchent_key;
            MetaData[1][0]="dateF";
            MetaData[1][1]=dateF;
            MetaData[2][0]="dateT";
            MetaData[2][1]=dateT;
        }
        @Override
        protected void onPreExecute() {
            // Any failure while building the dialog is swallowed, and the request still runs.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                // The dialog cannot be dismissed by the user while the request runs; onPostExecute
                // closes it.
                alert1.setCancelable(false);
                ProgressBar PB = new ProgressBar(context);
                PB.setIndeterminateTintList(ColorStateList.valueOf(AepsbalanceSheet.this.getResources().getColor(R.color.FBlue)));
                PB.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(PB);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e) {
            }
        }
        @Override
        protected void onPostExecute(final String Data) {

            // onPostExecute already runs on the UI thread, so runOnUiThread executes the block at
            // once rather than posting it.
            AepsbalanceSheet.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // List is replaced rather than cleared before the adapter is attached, so rows
                    // shaped for another view never reach this adapter.
                    List = new ArrayList<>();
                    if(!Data.equalsIgnoreCase(""))
                    {
                        // Records are split on "~" and fields on "`"; the -1 limit keeps empty
                        // fields, so "a`b~c`d" gives two rows, and a trailing "`" yields a final
                        // empty field instead of a shorter row.
                        String []ar=Data.split("~",-1);
                        for (String a:ar) {
                            String []t=a.split("`",-1);
                            List.add(t);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "No record found.", Toast.LENGTH_SHORT).show();
                    }
                    // Attaching the adapter, not just notifying it, is what switches the list to
                    // this row layout.
                    layoutpanel.setAdapter(balanceSheet);
                    balanceSheet.notifyDataSetChanged();
                }
            });
        }
        /**
         * Runs on the worker thread and returns the raw reply text for onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            Request rt = new Request();
            String Data = rt.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Data;
        }
    }
    /**
     * Fetches pending move-to-bank requests with the same request shape as FetchBalanceSheet and
     * shows them through the pendingRequest adapter.
     */
    class FetchPendingRequest extends AsyncTask<String,String,String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Differs from the other date-range tasks only in the function name read from resources
         * and in the adapter it attaches.
         */
        private String FunctionName = getResources().getString(R.string.pendingMoveToBankRequest);
        private String [][]MetaData = new String[3][2];
        private int RowLen=3;
        public FetchPendingRequest(String dateF,String dateT)
        {
            MetaData[0][0]="marchent_key";
            MetaData[0][1]=marchent_key;
            MetaData[1][0]="dateF";
            MetaData[1][1]=dateF;
            MetaData[2][0]="dateT";
            MetaData[2][1]=dateT;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar PB = new ProgressBar(context);
                PB.setIndeterminateTintList(ColorStateList.valueOf(AepsbalanceSheet.this.getResources().getColor(R.color.FBlue)));
                PB.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(PB);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e) {
            }
        }
        @Override
        protected void onPostExecute(final String Data) {

            AepsbalanceSheet.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // A blank reply leaves List empty, so the attached adapter shows no rows and a
                    // toast says so.
                    List = new ArrayList<>();
                    if(!Data.equalsIgnoreCase(""))
                    {
                        // Each record must split into at least three fields, since the adapter
                        // reads indexes 0 to 2.
                        String []ar=Data.split("~",-1);
                        for (String a:ar) {
                            String []t=a.split("`",-1);
                            List.add(t);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "No record found.", Toast.LENGTH_SHORT).show();
                    }
                    layoutpanel.setAdapter(pendingRequest);
                    pendingRequest.notifyDataSetChanged();
                }
            });
        }
        @Override
        protected String doInBackground(String... params) {
            Request rt = new Request();
            String Data = rt.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Data;
        }
    }
    /**
     * Fetches cleared move-to-bank requests; it matches FetchPendingRequest except for the
     * function name and the clearedRequest adapter.
     */
    class FetchClearedRequest extends AsyncTask<String,String,String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String FunctionName = getResources().getString(R.string.clearedMoveToBankRequest);
        private String [][]MetaData = new String[3][2];
        private int RowLen=3;
        public FetchClearedRequest(String dateF,String dateT)
        {
            MetaData[0][0]="marchent_key";
            MetaData[0][1]=marchent_key;
            MetaData[1][0]="dateF";
            MetaData[1][1]=dateF;
            MetaData[2][0]="dateT";
            MetaData[2][1]=dateT;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar PB = new ProgressBar(context);
                PB.setIndeterminateTintList(ColorStateList.valueOf(AepsbalanceSheet.this.getResources().getColor(R.color.FBlue)));
                PB.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(PB);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e) {
            }
        }
        @Override
        protected void onPostExecute(final String Data) {

            AepsbalanceSheet.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    List = new ArrayList<>();
                    if(!Data.equalsIgnoreCase(""))
                    {
                        // Uses the same "~" and "`" format as the other date-range tasks, with at
                        // least three fields per record.
                        String []ar=Data.split("~",-1);
                        for (String a:ar) {
                            String []t=a.split("`",-1);
                            List.add(t);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "No record found.", Toast.LENGTH_SHORT).show();
                    }
                    layoutpanel.setAdapter(clearedRequest);
                    clearedRequest.notifyDataSetChanged();
                }
            });
        }
        @Override
        protected String doInBackground(String... params) {
            Request rt = new Request();
            String Data = rt.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Data;
        }
    }
    /**
     * Fetches AEPS transactions with a search phrase; unlike the other tasks, it reads the reply
     * as a JSON array of objects rather than delimited text.
     */
    class FetchTransactions extends AsyncTask<String,String,String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String FunctionName = getResources().getString(R.string.fetchaepstransactions);
        /**
         * Holds four name/value pairs, the fourth being the search text, so RowLen is 4.
         */
        private String [][]MetaData = new String[4][2];
        private int RowLen=4;
        public FetchTransactions(String dateF,String dateT,String searchPhrase)
        {
            MetaData[0][0]="marchent_key";
            MetaData[0][1]=marchent_key;
            MetaData[1][0]="dateF";
            MetaData[1][1]=dateF;
            MetaData[2][0]="dateT";
            MetaData[2][1]=dateT;
            MetaData[3][0]="searchPhrase";
            MetaData[3][1]=searchPhrase;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar PB = new ProgressBar(context);
                PB.setIndeterminateTintList(ColorStateList.valueOf(AepsbalanceSheet.this.getResources().getColor(R.color.FBlue)));
                PB.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(PB);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e) {
            }
        }
        @Override
        protected void onPostExecute(final String Data) {

            AepsbalanceSheet.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the dialog built in onPreExecute ends the blocking wait before
                    // the list is redrawn.
                    dialog1.cancel();
                    List = new ArrayList<>();
                    if(!Data.equalsIgnoreCase(""))
                    {
                        // Each element must carry all seven keys. A missing key or malformed JSON
                        // stops parsing; rows already added stay, and a toast reports the error.
                        try {
                            // Each value is read with getString, which turns JSON numbers into
                            // their text form, so an amount of 250 becomes "250".
                            JSONArray jsonArray = new JSONArray(Data);
                            int totalLen = jsonArray.length();
                            for (int i = 0; i < totalLen; i++)
                            {
                                JSONObject jsonObject= jsonArray.getJSONObject(i);
                                String txnid = jsonObject.getString("txnid");
                                String txnsts = jsonObject.getString("txnsts");
                                String txnamt = jsonObject.getString("txnamt");
                                String bankrrn = jsonObject.getString("bankrrn");
                                String datetime = jsonObject.getString("datetime");
                                String aadharno = jsonObject.getString("aadharno");
                                String bankname = jsonObject.getString("bankname");
//"[txnid, txnsts, txnamt, bankrrn, datetime, aadharno, bankname]"
                                List.add(new String[]{txnid, txnsts, txnamt, bankrrn, datetime, aadharno, bankname});
                            }
                        }
                        catch (JSONException ex){
                            Toast.makeText(context, "Could not read transaction records.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "No record found.", Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is attached in every branch, so an empty reply or a parse error
                    // still replaces the previous view's rows.
                    layoutpanel.setAdapter(transactionAEPS);
                    transactionAEPS.notifyDataSetChanged();
                }
            });
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; the reply is handed unchanged to onPostExecute.
            Request rt = new Request();
            String Data = rt.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Data;
        }
    }
}

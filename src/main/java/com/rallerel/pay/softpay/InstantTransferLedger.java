/*
 * Shows a date-filtered, searchable list of instant transfer records for the user id passed in the
 * launching Intent, loaded page by page from a web service. Searching, opening the screen and
 * finishing a status re-check each start GetTransaction, which resets the shared RAZLOC offset and
 * replaces List. Pulling to refresh starts GetTransactionNext, which sends the current offset and
 * appends to List. Both parse a JSON array of twelve-column rows that TransactionLedgerAdapter
 * renders and colours by status. RefreshTransaction re-checks one pending payout, stores the
 * returned balance in tradebalance and reloads, and onBackPressed hands that balance back to the
 * caller.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantTransferLedger extends AppCompatActivity {
    private TextView datefrom,dateto;
    private TextInputEditText searchfield;
    private ListView listViewx;
    /**
     * Rows for the list, each a twelve-string array in the column order filled by the AsyncTasks;
     * null until the first successful parse, which getCount treats as zero rows.
     */
    private ArrayList<String[]> List=null;
    private Context context;
    private TransactionLedgerAdapter transactionLedgerAdapter;
    /**
     * Offset sent to the server as "RAZLOC": reset to 0 by each GetTransaction constructor and
     * increased by the full length of every parsed response array, element 0 included, so a reply
     * of element 0 plus 10 rows moves it from 0 to 11.
     */
    private int RAZLOC=0;
    /**
     * uid is sent with every search; tradebalance starts from the launching Intent, can be
     * replaced by RefreshTransaction, and is what onBackPressed returns.
     */
    private String uid,tradebalance;
    private Intent intent;
    private SwipeRefreshLayout pulltorefresh;
    /**
     * Wires views and listeners, then loads the first page at once; transactionLedgerAdapter is
     * created before that first GetTransaction runs, since its onPostExecute calls
     * notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_transfer_ledger);
        datefrom=findViewById(R.id.datefrom);
        dateto=findViewById(R.id.dateto);
        searchfield=findViewById(R.id.searchfield);
        listViewx=findViewById(R.id.listViewx);

        // Both date fields start as today's date in yyyy-MM-dd form, so the first search is sent
        // with today as both datetime_from and datetime_to.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strdatefrom = df.format(c);
        Date todat = Calendar.getInstance().getTime();
        SimpleDateFormat dftoday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strdateto = dftoday.format(todat);
        datefrom.setText(strdatefrom);
        dateto.setText(strdateto);
        context=this;
        pulltorefresh=findViewById(R.id.pulltorefresh);
        // Extras are read without checks; a missing "uid" or "tradebalance" leaves that field
        // null.
        intent=getIntent();
        uid=intent.getStringExtra("uid");
        tradebalance=intent.getStringExtra("tradebalance");

        // Tapping the end drawable of the search field runs the search
        searchfield.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables()[2] is the right-hand drawable; a release within its
                    // width from the right edge counts as a tap on it, e.g. a 600px field with a
                    // 48px icon accepts x from 552 up. Other touches return false so normal text
                    // editing still receives them.
                    if (event.getX() >= (searchfield.getWidth() - searchfield.getCompoundDrawables()[2].getBounds().width())) {
                        Editable es=searchfield.getText();
                        Objects.requireNonNull(es);
                        String phrease=es.toString().trim();
                        String datetime_from=datefrom.getText().toString().trim();
                        String  datetime_to=dateto.getText().toString().trim();
                        // A new search restarts from offset 0 and replaces the list, unlike
                        // pull-to-refresh.
                        new GetTransaction(phrease,datetime_from,datetime_to).execute();
                        return true;
                    }
                }
                return false;
            }
        });


        pulltorefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String datetime_from=datefrom.getText().toString().trim();
                String datetime_to=dateto.getText().toString().trim();
                Editable es=searchfield.getText();
                Objects.requireNonNull(es);
                String phrease=es.toString().trim();
                // The placeholder text "yyyy-mm-dd", in any case, is sent as an empty string; only
                // this refresh path clears it, the search and initial loads send the field text
                // unchanged.
                if(datetime_from.equalsIgnoreCase("yyyy-mm-dd")){
                    datetime_from="";
                }
                if(datetime_to.equalsIgnoreCase("yyyy-mm-dd")){
                    datetime_to="";
                }
                // Fetches the next page from the current RAZLOC and appends it; the spinner is
                // stopped in its onPostExecute.
                new GetTransactionNext(phrease,datetime_from,datetime_to).execute();
            }
        });

        // Both date fields open the same picker, which writes the chosen date back into the tapped
        // field; picking a date does not start a search by itself.
        datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(datefrom,context);
            }
        });
        dateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateto,context);
            }
        });

        transactionLedgerAdapter = new TransactionLedgerAdapter();
        listViewx.setAdapter(transactionLedgerAdapter);

        Editable es=searchfield.getText();
        Objects.requireNonNull(es);
        String phrease=es.toString().trim();
        String datetime_from=datefrom.getText().toString().trim();
        String  datetime_to=dateto.getText().toString().trim();
        new GetTransaction(phrease,datetime_from,datetime_to).execute();
    }

    /**
     * Shows a single-button, non-cancelable dialog titled with the app name; any exception while
     * building or showing it is swallowed, so the message may not appear.
     */
    private void MessageBox(String MSG){
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setMessage(MSG);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
            }
            });
            AlertDialog alert=builder.create();
            alert.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alert.setTitle(getResources().getString(R.string.app_name));
            alert.show();
        }catch(Exception e){}
    }

    /**
     * Opens a picker that starts on today's date, not on the date already shown in the field, and
     * writes the pick back as yyyy-MM-dd.
     */
    public void showDatePicker(final TextView selecteddate, final Context context){
        Calendar c = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(year, monthOfYear, dayOfMonth);
                // The picker's month is zero-based, so it is shifted by one before padding: month
                // index 2 and day 5 become "03" and "05".
                monthOfYear+=1;
                String monthOfYearx=monthOfYear<10?"0"+monthOfYear:String.valueOf(monthOfYear);
                String dayOfMonthx=dayOfMonth<10?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                selecteddate.setText(""+year+"-"+monthOfYearx+"-"+dayOfMonthx);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Returns tradebalance to the caller under "T_balance" with RESULT_OK, including any balance
     * updated by RefreshTransaction, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent iback=new Intent();
        iback.putExtra("T_balance",tradebalance);
        setResult(RESULT_OK,iback);
        finish();
    }

    /**
     * Loads the first page of results: runs the search call off the UI thread behind a blocking
     * progress dialog and replaces List with the parsed rows.
     */
    class GetTransaction extends AsyncTask<String, String, String> {
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String[][] MetaData;
        /**
         * URL and FunctionName are field initialisers, so they are resolved when the task is
         * constructed, before the constructor body runs.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.SearchInstantTransaction);// Method
        private int RowLen = 5;
        public GetTransaction(String phrease,String datetime_from,String datetime_to){
            // Resetting RAZLOC here, before MetaData copies it, is what makes every GetTransaction
            // request start from offset 0.
            RAZLOC=0;
            MetaData=new String[5][2];
            MetaData[0][0]="phrease"; MetaData[0][1]=phrease;
            MetaData[1][0]="uid"; MetaData[1][1]=uid;
            MetaData[2][0]="datetime_from"; MetaData[2][1]=datetime_from;
            MetaData[3][0]="datetime_to"; MetaData[3][1]=datetime_to;
            // The offset is copied as a string at construction, so later changes to RAZLOC do not
            // alter this request; RowLen is 5, the same as the number of MetaData rows.
            MetaData[4][0]="RAZLOC"; MetaData[4][1]=String.valueOf(RAZLOC);
        }

        /**
         * The dialog is non-cancelable and has no buttons, so it stays up until onPostExecute
         * cancels it.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar p=new ProgressBar(context);
                p.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception e){}
        }
        /**
         * AsyncTask already calls this on the UI thread, so the runnable runs right away; it
         * closes the dialog, stops the swipe spinner, then parses the reply or reports it missing.
         */
        @Override
        protected void onPostExecute(final String V_r) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    pulltorefresh.setRefreshing(false);
                    // An empty reply is treated as no server response and shows a message; List
                    // and RAZLOC keep their previous values.
                    if(!V_r.equalsIgnoreCase("")){
                        // A JSONException is swallowed. Rows parsed before the failing element
                        // stay in List and are shown, but RAZLOC is not advanced.
                        try{
                            JSONArray mainarray=new JSONArray(V_r);
                            int listsize=mainarray.length();
                            // Element 0 of the response is never shown; data rows start at index
                            // 1. With only element 0, the list is left empty.
                            List = new ArrayList<String[]>();
                            if(listsize>1){
                                for(int i=1;i<listsize;i++){
                                    JSONArray sublist=mainarray.getJSONArray(i);
                                    // Each row must hold at least twelve entries; getString throws
                                    // for a missing index, which ends the loop through the catch
                                    // below.
                                    String col1=sublist.getString(0);
                                    String col2=sublist.getString(1);
                                    String col3=sublist.getString(2);
                                    String col4=sublist.getString(3);
                                    String col5=sublist.getString(4);
                                    String col6=sublist.getString(5);
                                    String col7=sublist.getString(6);
                                    String col8=sublist.getString(7);
                                    String col9=sublist.getString(8);
                                    String col10=sublist.getString(9);
                                    String col11=sublist.getString(10);
                                    String col12=sublist.getString(11);
                                    List.add(new String[] {col1,col2,col3,col4,col5,col6,col7,col8,col9,col10,col11,col12});
                                }
                            }
                            // Adds the whole array length, element 0 included, not just the number
                            // of rows added.
                            RAZLOC+=(listsize);
                        }catch(JSONException e){}
                        // Runs even after a parse failure, so whatever List holds at that point is
                        // shown.
                        transactionLedgerAdapter.notifyDataSetChanged();
                    }
                    else{
                        MessageBox("No response from server.");
                    }
                }
            });
        }

        /**
         * The string returned by the request is passed unchanged to onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Binds List to the ListView; each row shows the twelve columns and sets the status colours
     * and icon by status group.
     */
    class TransactionLedgerAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        public TransactionLedgerAdapter() {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Before any load List is null and the list shows no rows.
         */
        @Override
        public int getCount() {
            if(List!=null){
                return List.size();
            }
            return 0;
        }
        /**
         * getItem and getItemId return fixed values; row data is read straight from List by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class Holder {
            TextView poutid,status,utrno,mode,amount,datetime,accno,bankname,name,ifsc,openigbalance,closingbalance;
            ImageView operationicon;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so no listener or colour
         * carries over from another row. Columns map in fixed order: 0 poutid, 1 amount, 2 status,
         * 3 utrno, 4 mode, 5 datetime, 6 accno, 7 bankname, 8 name, 9 ifsc, 10 openigbalance, 11
         * closingbalance.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = null;
            if(getCount()>0){
                Holder hold;
                String[] sublist=List.get(position);
                vi = inflater.inflate(R.layout.transactionledgerview, null);
                hold = new InstantTransferLedger.TransactionLedgerAdapter.Holder();
                hold.operationicon=vi.findViewById(R.id.operationicon);
                hold.poutid=vi.findViewById(R.id.poutid);
                hold.amount=vi.findViewById(R.id.amount);
                hold.status=vi.findViewById(R.id.status);
                hold.utrno=vi.findViewById(R.id.utrno);
                hold.mode=vi.findViewById(R.id.mode);
                hold.accno=vi.findViewById(R.id.accno);
                hold.bankname=vi.findViewById(R.id.bankname);
                hold.ifsc=vi.findViewById(R.id.ifsc);
                hold.name=vi.findViewById(R.id.name);
                hold.openigbalance=vi.findViewById(R.id.openigbalance);
                hold.closingbalance=vi.findViewById(R.id.closingbalance);
                hold.datetime=vi.findViewById(R.id.datetime);

                hold.poutid.setText(sublist[0]);
                hold.amount.setText(sublist[1]);
                hold.status.setText(sublist[2]);
                hold.utrno.setText(sublist[3]);
                hold.mode.setText(sublist[4]);
                hold.datetime.setText(sublist[5]);
                hold.accno.setText(sublist[6]);
                hold.bankname.setText(sublist[7]);
                hold.name.setText(sublist[8]);
                hold.ifsc.setText(sublist[9]);
                hold.openigbalance.setText(sublist[10]);
                hold.closingbalance.setText(sublist[11]);
                String status=sublist[2];

                // Status matching ignores case; a status in none of the three groups keeps the
                // layout's default icon and colours and gets no tap handler.
                if(status.equalsIgnoreCase("updated")||status.equalsIgnoreCase("processed")){
                    hold.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                    hold.status.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    hold.status.setTextColor(getResources().getColor(R.color.white));
                }
                else if(status.equalsIgnoreCase("failed")||status.equalsIgnoreCase("reversed")||status.equalsIgnoreCase("rejeted")){
                    hold.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.failrecharge));
                    hold.status.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    hold.status.setTextColor(getResources().getColor(R.color.white));
                }
                else if(status.equalsIgnoreCase("processing")||status.equalsIgnoreCase("pending")||status.equalsIgnoreCase("created")||status.equalsIgnoreCase("initiated")||status.equalsIgnoreCase("queued")){
                    hold.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.failrecharge));
                    hold.status.setBackgroundColor(getResources().getColor(R.color.YtB));
                    hold.status.setTextColor(getResources().getColor(R.color.black));
                    // Pending payouts can be re-checked by tapping the icon
                    hold.operationicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row is looked up again at tap time by the captured position, so
                            // it reads whatever List holds then; columns 0 and 1 are the id and
                            // amount sent for the re-check.
                            String[] onlist=List.get(position);
                            String pout_id=onlist[0];
                            String amount=onlist[1];
                            new RefreshTransaction(pout_id,amount).execute();
                        }
                    });
                }
            }
            return vi;
        }
    }

    /**
     * Loads the next page for pull-to-refresh: sends the current RAZLOC and appends the parsed
     * rows to List instead of replacing it, with the swipe spinner as the only progress indicator.
     */
    class GetTransactionNext extends AsyncTask<String, String, String> {
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String[][] MetaData;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.SearchInstantTransactionNext);// Method
        private int RowLen = 5;
        public GetTransactionNext(String phrease,String datetime_from,String datetime_to){
            MetaData=new String[5][2];
            MetaData[0][0]="phrease"; MetaData[0][1]=phrease;
            MetaData[1][0]="uid"; MetaData[1][1]=uid;
            MetaData[2][0]="datetime_from"; MetaData[2][1]=datetime_from;
            MetaData[3][0]="datetime_to"; MetaData[3][1]=datetime_to;
            // RAZLOC is not reset here, so the request continues from the offset left by the last
            // load.
            MetaData[4][0]="RAZLOC"; MetaData[4][1]=String.valueOf(RAZLOC);
        }

        /**
         * No dialog is built; the SwipeRefreshLayout spinner shows progress while this runs.
         */
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(final String V_r) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pulltorefresh.setRefreshing(false);
                    if(!V_r.equalsIgnoreCase("")){
                        try{
                            JSONArray mainarray=new JSONArray(V_r);
                            int listsize=mainarray.length();
                            if(listsize>1){
                                // List is created only when no earlier load made one, so existing
                                // rows are kept and new ones go after them.
                                if(List==null){
                                    List = new ArrayList<String[]>();
                                }
                                for(int i=1;i<listsize;i++){
                                    JSONArray sublist=mainarray.getJSONArray(i);
                                    String col1=sublist.getString(0);
                                    String col2=sublist.getString(1);
                                    String col3=sublist.getString(2);
                                    String col4=sublist.getString(3);
                                    String col5=sublist.getString(4);
                                    String col6=sublist.getString(5);
                                    String col7=sublist.getString(6);
                                    String col8=sublist.getString(7);
                                    String col9=sublist.getString(8);
                                    String col10=sublist.getString(9);
                                    String col11=sublist.getString(10);
                                    String col12=sublist.getString(11);
                                    List.add(new String[] {col1,col2,col3,col4,col5,col6,col7,col8,col9,col10,col11,col12});
                                }
                            }
                            // The offset still grows when the reply holds only element 0: a
                            // one-element reply raises RAZLOC by 1 without adding rows.
                            RAZLOC+=(listsize);
                        }catch(JSONException e){}
                        transactionLedgerAdapter.notifyDataSetChanged();
                    }
                    else{
                        MessageBox("No response from server.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Re-checks a single payout by id and amount, then stores the returned balance and reloads the
     * first page.
     */
    class RefreshTransaction extends AsyncTask<String, String, String> {
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String[][] MetaData;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.refreshpout);// Method
        /**
         * RowLen is 2, the same as the number of MetaData rows.
         */
        private int RowLen = 2;
        public RefreshTransaction(String pout_id,String amount){
            MetaData=new String[2][2];
            MetaData[0][0]="pout_id"; MetaData[0][1]=pout_id;
            MetaData[1][0]="amount"; MetaData[1][1]=amount;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar p=new ProgressBar(context);
                p.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                p.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(p);
                dialog1=alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception e){}
        }
        /**
         * Unlike the page loads, the dialog is closed before the runnable; the reply must be a
         * JSON object with "status" and "balance".
         */
        @Override
        protected void onPostExecute(final String V_r) {
            dialog1.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!V_r.equalsIgnoreCase("")){
                        try{
                            JSONObject mainarray=new JSONObject(V_r);
                            // If either key is missing, getString throws and the catch below drops
                            // the reply: no message, no balance change, no reload.
                            String status=mainarray.getString("status"); //"balance","status"
                            String balance=mainarray.getString("balance"); //"balance","status"
                            // Kept so onBackPressed returns the fresh balance to the caller.
                            tradebalance=balance;
                            MessageBox("Transaction status :"+status);

                            Editable es=searchfield.getText();
                            Objects.requireNonNull(es);
                            String phrease=es.toString().trim();
                            String datetime_from=datefrom.getText().toString().trim();
                            String  datetime_to=dateto.getText().toString().trim();
                            // Reloads from offset 0 with the current search text and dates so the
                            // row shows its new status.
                            new GetTransaction(phrease,datetime_from,datetime_to).execute();
                        }catch(Exception e){}
                    }
                    else{
                        // An empty reply gives a short Toast here, rather than the dialog used by
                        // the page loads.
                        Toast.makeText(context,"No response from server",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * The network call runs on the background thread; its result string is passed to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

}

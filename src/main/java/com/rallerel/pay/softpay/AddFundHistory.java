/*
 * Shows a user's add-fund request history as a list that can be filtered by a date range and a
 * search phrase. On creation the screen loads the history with empty filters, and the search
 * button reloads it with the typed values. ShowAddFundRequests sends the user id and filters off
 * the UI thread, parses the JSON array it gets back into string rows in the shared List field, and
 * tells FundHistoryAdapter to redraw. The adapter reads List directly by position. The date fields
 * are filled only by showDatePicker, which writes dates as year-month-day text.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class AddFundHistory extends AppCompatActivity {

    /**
     * Text fields for the from date, the to date and the search phrase; the two date fields are
     * filled by the picker rather than typed.
     */
    private EditText datetimefrom,todate,phrease;
    private ListView listViewHistory;
    private Context context;
    private Intent intent;private String uid;
    private FundHistoryAdapter fundHistoryAdapter;
    /**
     * Rows for the list, each a 12-slot String array in response-key order; it stays null until
     * the first non-empty response arrives.
     */
    private ArrayList<String[]> List=null;
    private Button searchButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fund_history);
        datetimefrom=findViewById(R.id.datetimefrom);
        todate=findViewById(R.id.todate);
        phrease=findViewById(R.id.phrease);searchButton=findViewById(R.id.searchButton);
        listViewHistory=findViewById(R.id.listViewHistory);
        intent=getIntent();
        // The user id comes from the launching intent's "uid" extra and is sent with every request
        // as "userid".
        context=this;uid=intent.getStringExtra("uid");

        datetimefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(datetimefrom, context);
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {showDatePicker(todate, context);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are trimmed, so input made only of spaces counts as empty.
                String srch=phrease.getText().toString().trim();
                String datefrom=datetimefrom.getText().toString().trim();
                String dateto=todate.getText().toString().trim();

                // either both dates are given or neither
                if((!datefrom.equalsIgnoreCase("") && !dateto.equalsIgnoreCase(""))
                        ||(datefrom.equalsIgnoreCase("") && dateto.equalsIgnoreCase(""))){
                    // For example, from and to both set, or both blank, starts a request, while
                    // only a from date shows the toast and sends nothing.
                    new ShowAddFundRequests(datefrom,dateto,srch).execute();
                }else{
                    Toast.makeText(context,"Dates are not in correct format.Please enter Date from and Date to both.",Toast.LENGTH_LONG).show();
                }



            }
        });
        fundHistoryAdapter=new FundHistoryAdapter();
        listViewHistory.setAdapter(fundHistoryAdapter);
        // The first load uses empty dates and an empty phrase.
        new ShowAddFundRequests("","","").execute();

    }
    /**
     * Opens a date picker on today's date and writes the chosen date into the given field,
     * zero-padding month and day to two digits.
     */
    public void showDatePicker(final TextView selecteddate, final Context context1) {
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        DatePickerDialog datePickerDialog = new DatePickerDialog(context1,new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(year, monthOfYear, dayOfMonth);
                // DatePicker months are zero-based, so index 2 becomes 3; with day 5 this yields
                // "-03-05" after the year.
                monthOfYear=monthOfYear+1;
                String month=monthOfYear<10?"0"+monthOfYear:String.valueOf(monthOfYear);
                String day=dayOfMonth<10?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                selecteddate.setText(year+"-"+month+"-"+day);

            }


        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
    /**
     * Adapter with no list of its own; its count and rows always come from the activity's List
     * field.
     */
    class FundHistoryAdapter extends BaseAdapter{
        private LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @Override
        public int getCount() {
            // A null List, before any response, counts as zero rows.
            if(List!=null)
                return List.size();
            else
                return 0;
        }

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

        class Holder{
            TextView requeststatus,bankname,requestid,accno,amount,dateofrequst,transactionid,comment,purpose,paymentmethord;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(getCount()>0) {
                // A new row view is inflated on every call, and convertView is replaced rather
                // than reused.
                convertView = inflater.inflate(R.layout.addbalancehistory, null);
                Holder holder = new Holder();
                holder.requeststatus = convertView.findViewById(R.id.requeststatus);
                holder.bankname = convertView.findViewById(R.id.bankname);
                holder.requestid = convertView.findViewById(R.id.requestid);
                holder.accno = convertView.findViewById(R.id.accno);

                holder.amount = convertView.findViewById(R.id.amount);
                holder.dateofrequst = convertView.findViewById(R.id.dateofrequst);
                holder.transactionid = convertView.findViewById(R.id.transactionid);
                holder.comment = convertView.findViewById(R.id.comment);
                holder.purpose = convertView.findViewById(R.id.purpose);
                holder.paymentmethord = convertView.findViewById(R.id.paymentmethord);

               // Slot indices follow the parse order in onPostExecute: 0 request id, 1 amount, 2
               // transaction id, 3 method, 4 bank, 5 account, 6 requested date, 8 status, 9 user
               // remarks, 11 reject purpose.
               final String[] data = List.get(position);
                holder.requeststatus.setText(data[8]);
                holder.bankname.setText(data[4]);
                holder.requestid.setText("rqstId : "+data[0]);
                holder.accno.setText("Acc No. "+data[5]);

                // The amount is shown with the rupee sign prefixed.
                holder.amount.setText("\u20B9"+data[1]);
                // Only the text before the first space of the requested date is shown, so "A B"
                // shows as "A".
                holder.dateofrequst.setText(data[6].split(" ",-1)[0]);
                holder.transactionid.setText("txnId:"+data[2]);

                holder.comment.setText(data[9]);
                // An empty reject purpose is shown as "N/A".
                if(!data[11].equalsIgnoreCase(""))
                     holder.purpose.setText(data[11]);
                else
                    holder.purpose.setText("N/A");
                holder.paymentmethord.setText(data[3]);
                // Status is matched case-insensitively; only "accepted" and "rejected" change the
                // background, and any other status keeps the layout's own.
                if(data[8].equalsIgnoreCase("accepted")){
                    holder.requeststatus.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                }else if(data[8].equalsIgnoreCase("rejected")){
                holder.requeststatus.setBackgroundColor(   getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                }

            }else{
                return null;
            }
            return convertView;
        }

    }
    /**
     * Background task that fetches the history for one set of filters, showing a wait dialog while
     * it runs and filling List when it ends.
     */
    class ShowAddFundRequests extends AsyncTask<String,String,String>{
        private String URL= VoltStorage.getUrlretailer();
        private String FunctionName=getResources().getString(R.string.Showaddfundrequests);
        /**
         * RowLen matches the four name/value rows of MetaData.
         */
        private int RowLen=4;
        private String[][] MetaData=new String[4][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Each row is a parameter name and its value; blank dates or phrase are sent as empty
         * strings.
         */
        public  ShowAddFundRequests(String df,String dt,String searchT){
            MetaData[0][0]="userid";MetaData[0][1]=uid;
            MetaData[1][0]="df";MetaData[1][1]=df;
            MetaData[2][0]="dt";MetaData[2][1]=dt;
            MetaData[3][0]="searchT";MetaData[3][1]=searchT;
        }
        @Override
        protected void onPreExecute() {
            // Builds a non-cancelable dialog with a tinted spinner, the app logo and the app name;
            // any exception while building it is caught and ignored.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait. Adding your balance...");
                alert1.setCancelable(false);
                final ProgressBar mProgress = new ProgressBar(context);
                mProgress.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mProgress.setLayoutParams(params);
                alert1.setView(mProgress);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception e){

            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread; the returned string is handed to onPostExecute on the UI
            // thread.
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }

        @Override
        protected void onPostExecute(String s) {

            // Every response closes the wait dialog; only a non-empty one replaces the list, and on
            // an empty response the previous rows stay.
            dialog1.cancel();
            if(!s.equalsIgnoreCase("")){
                // The old list is replaced before parsing starts, so if parsing fails partway the
                // rows parsed before the failure are what the adapter shows.
                List = new ArrayList<>();
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    int len=jsonArray.length();
                    for(int i=0;i<len;i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        // The array is sized by the object's key count, and slots 0 to 11 are
                        // filled from fixed response keys.
                        String[] data=new String[jsonObject.length()];
                        data[0]=jsonObject.getString("REQUEST_ID");
                        data[1]=jsonObject.getString("AMOUNT");
                        data[2]=jsonObject.getString("TRANSACTION_ID");
                        data[3]=jsonObject.getString("METHORD_NAME");
                        data[4]=jsonObject.getString("BANK_NAME");
                        data[5]=jsonObject.getString("ACCNO");
                        data[6]=jsonObject.getString("REQUESTED_DATE");
                        data[7]=jsonObject.getString("FEEDBACK_DATE");
                        data[8]=jsonObject.getString("REQUEST_STATUS");
                        data[9]=jsonObject.getString("USER_REMARKS");
                        data[10]=jsonObject.getString("COMMENT_ADMIN");
                        data[11]=jsonObject.getString("REJECT_PURPOSE");
                        List.add(data);
                    }
                    // The adapter is notified after the whole array parses; on a JSONException the
                    // catch notifies it instead.
                    fundHistoryAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    fundHistoryAdapter.notifyDataSetChanged();
                    // A parse failure leaves the partly filled list visible and tells the user the
                    // history could not be loaded.
                    Toast.makeText(context,"Unable to load fund history.",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

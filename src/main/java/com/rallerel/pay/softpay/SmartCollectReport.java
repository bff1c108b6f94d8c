/*
 * Shows a list of payment records for a chosen date range, fetched from a server for the user id
 * passed in the launching intent. Tapping either date opens a picker that writes a yyyy-MM-dd date
 * back into it. A GetTransaction task runs once on start and again on each tap of the search icon.
 * It shows a blocking progress dialog, makes the request off the UI thread, then rebuilds the List
 * field from the JSON response and refreshes the adapter. TransactionLedgerAdapter reads that same
 * List field, so List is the only state shared between the task and the list view.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SmartCollectReport extends AppCompatActivity {

    private TextView datefrom;
    private TextView dateto;
    private ImageView searchicon;
    private Context context;
    private String uid;
    private Intent intent;
    private TransactionLedgerAdapter transactionLedgerAdapter;
    private ListView listViewx;
    /**
     * Null until the first non-empty response arrives, which leaves the list empty; each later
     * non-empty response replaces it with a new list.
     */
    private ArrayList<String[]> List = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_collect_report);

        datefrom = findViewById(R.id.datefrom);
        dateto = findViewById(R.id.dateto);
        listViewx = findViewById(R.id.listViewx);
        searchicon = findViewById(R.id.searchicon);

        // Both dates start as today in yyyy-MM-dd, the same form showDatePicker writes, so the
        // first request and later ones send dates in one format.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Calendar.getInstance().getTime());
        String currentdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        datefrom.setText(currentDate);
        dateto.setText(currentdate);

        context = this;
        intent = getIntent();
        // getStringExtra gives null when the extra is absent; the value is passed unchanged into
        // every request's metadata.
        uid = intent.getStringExtra("uid");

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
        searchicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dates are read from the views at tap time, so picked dates take effect. A
                // new task is built for each search because an AsyncTask instance can run only
                // once.
                new GetTransaction(datefrom.getText().toString().trim(),dateto.getText().toString().trim()).execute();
            }
        });

        transactionLedgerAdapter = new TransactionLedgerAdapter();
        listViewx.setAdapter(transactionLedgerAdapter);

        // Runs after the adapter is attached, so the refresh at the end of the task always has a
        // list view to update.
        new GetTransaction(datefrom.getText().toString().trim(),dateto.getText().toString().trim()).execute();

    }

    /**
     * Shows a modal dialog that can be closed only with its OK button. Any exception while
     * building or showing it is caught and dropped, so no message appears in that case.
     */
    private void MessageBox(String MSG){
        try {
            AlertDialog.Builder messageBox = new AlertDialog.Builder(context);
            messageBox.setMessage(MSG);
            messageBox.setCancelable(false);
            messageBox.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    return;
                }
            });

            AlertDialog alert11 = messageBox.create();
            alert11.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
            alert11.setTitle(getResources().getString(R.string.app_name));
            alert11.show();
            return;
        }
        catch (Exception v)
        {
        }
    }

    /**
     * The picker always opens on today's date, whatever the view currently shows, and writes the
     * chosen date back into the given view.
     */
    public void showDatePicker(final TextView selecteddate,final Context context) {
        Calendar currentDate = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
                date.set(yy, mm, dd);
                String month = "";
                String day = "";
                // DatePicker months start at 0, so one is added before zero padding. For example,
                // month index 2 and day 5 in year Y give the text Y-03-05.
                mm = mm + 1;
                if(mm<10){month = "0"+mm;}else{month = String.valueOf(mm);}
                if(dd<10){day = "0"+dd;}else{day = String.valueOf(dd);}
                selecteddate.setText(yy+"-"+month+"-"+day);
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DATE)).show();
    }

    /**
     * Rows are read straight from the outer List field by position; no item objects or ids are
     * exposed through getItem or getItemId.
     */
    class TransactionLedgerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TransactionLedgerAdapter() {
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports zero rows while List is still null, so no row views are asked for before the
            // first response.
            if(List != null){
                return List.size(); }
            else{ return 0;}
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row view is inflated on each call and the passed view is not reused. Array
            // slots 0 to 8 map to the nine text fields in the order they were filled in
            // onPostExecute.
            if (getCount() > 0) {
                String[] List_Data = List.get(position);
                view = inflater.inflate(R.layout.smartcollectionledgerview,null);
                class Holder{
                    TextView paymentid;
                    TextView customerid;
                    TextView amount;
                    TextView status;
                    TextView accountid;
                    TextView method ;
                    TextView contact ;
                    TextView bankrrn ;
                    TextView datetime;
                    ImageView operationicon;
                }
                final Holder holder = new Holder();

                holder.paymentid = view.findViewById(R.id.paymentid);
                holder.customerid = view.findViewById(R.id.customerid);
                holder.amount = view.findViewById(R.id.amount);
                holder.status = view.findViewById(R.id.status);
                holder.accountid = view.findViewById(R.id.accountid);
                holder.method = view.findViewById(R.id.method);
                holder.contact = view.findViewById(R.id.contact);
                holder.bankrrn = view.findViewById(R.id.bankrrn);
                holder.datetime = view.findViewById(R.id.datetime);
                holder.operationicon = view.findViewById(R.id.operationicon);

                holder.paymentid.setText(List_Data[0]);
                holder.customerid.setText(List_Data[1]);
                holder.amount.setText("₹"+List_Data[2]);
                holder.accountid.setText(List_Data[3]);
                holder.status.setText(List_Data[4]);
                holder.method.setText(List_Data[5]);
                holder.contact.setText(List_Data[6]);
                holder.bankrrn.setText(List_Data[7]);
                holder.datetime.setText(List_Data[8]);

                // The status check ignores case. Only "captured" colors the row LightGreen with
                // the tick icon; any other status uses YtB with the failrecharge icon.
                if(List_Data[4].equalsIgnoreCase("captured")){
                    holder.paymentid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.customerid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.amount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.accountid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.status.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.method.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.contact.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.bankrrn.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.datetime.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                }else{
                    holder.paymentid.setTextColor(getResources().getColor(R.color.YtB));
                    holder.customerid.setTextColor(getResources().getColor(R.color.YtB));
                    holder.amount.setTextColor(getResources().getColor(R.color.YtB));
                    holder.accountid.setTextColor(getResources().getColor(R.color.YtB));
                    holder.status.setTextColor(getResources().getColor(R.color.YtB));
                    holder.method.setTextColor(getResources().getColor(R.color.YtB));
                    holder.contact.setTextColor(getResources().getColor(R.color.YtB));
                    holder.bankrrn.setTextColor(getResources().getColor(R.color.YtB));
                    holder.datetime.setTextColor(getResources().getColor(R.color.YtB));
                    holder.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.failrecharge));
                }

                return view;
            }
            return null;
        }
    }

    /**
     * Each instance carries one request: its constructor fixes the dates and uid, onPreExecute
     * shows the wait dialog, doInBackground makes the call, and onPostExecute parses the result
     * and closes the dialog.
     */
    class GetTransaction extends AsyncTask<String,String,String> {
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        /**
         * The URL and function name are read when the task is constructed, not when it runs.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getSmartPaymentReport);
        /**
         * MetaData holds RowLen key/value pairs in the order datefrom, dateto, uid. RowLen is
         * passed to the request along with the array.
         */
        private int RowLen = 3;  private String[][] MetaData = new String[RowLen][2];
        public GetTransaction(String datetime_from,String datetime_to){
            MetaData[0][0] = "datefrom";
            MetaData[0][1] = datetime_from;
            MetaData[1][0] = "dateto";
            MetaData[1][1] = datetime_to;
            MetaData[2][0] = "uid";
            MetaData[2][1] = uid;
        }
        @Override
        protected void onPreExecute()
        {
            // The wait dialog cannot be dismissed by the user; only onPostExecute cancels it.
            // Failures while building it are ignored.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception v)
            {
            }
        }

        protected void onPostExecute(final String response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty response shows a message and leaves the current List and list view
                    // as they were.
                    if (!response.equalsIgnoreCase("")){
                        try {
                            JSONArray objJsonArray = new JSONArray(response);
                            int iTotalRows = objJsonArray.length();
                            // The list is replaced before parsing, so rows from the previous
                            // search are dropped even if this response holds no data rows.
                            List = new ArrayList<String[]>();
                            if (iTotalRows > 1) {
                                // Element 0 of the response array is skipped and data rows start
                                // at index 1. A response with zero or one element yields an empty
                                // list.
                                for (int i = 1; i < iTotalRows; i++) {
                                    // Each row needs at least nine values; a shorter row throws
                                    // JSONException, which is caught; rows already added stay
                                    // in the list, the list view is refreshed and a message shown.
                                    JSONArray rowArray = objJsonArray.getJSONArray(i);
                                    String paymentid = rowArray.getString(0);
                                    String customerid = rowArray.getString(1);
                                    String amount = rowArray.getString(2);
                                    String accountid = rowArray.getString(3);
                                    String status = rowArray.getString(4);
                                    String method = rowArray.getString(5);
                                    String contact = rowArray.getString(6);
                                    String bankrrn = rowArray.getString(7);
                                    String datetime = rowArray.getString(8);
                                    String[] Rowdata = {paymentid,customerid,amount,accountid,status,method,contact,bankrrn,datetime};
                                    List.add(Rowdata);
                                }
                            }
                            // Rows are added on the UI thread inside runOnUiThread, and the list
                            // view is refreshed only after all of them are in.
                            transactionLedgerAdapter.notifyDataSetChanged();
                        }
                        catch (JSONException v)
                        {
                            transactionLedgerAdapter.notifyDataSetChanged();
                            MessageBox("Invalid response from server.");
                        }
                    }
                    else{
                        MessageBox("No response from server.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // The string returned here is handed to onPostExecute as its response.
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }
}

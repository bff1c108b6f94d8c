/*
 * Shows a user's money-transfer records fetched from a server, filtered by an optional from-date,
 * to-date and search phrase, and lets the user retry rows that are still pending. Each load runs a
 * GetIMTReportdata task whose JSON rows are stored as string arrays in the shared List and drawn
 * by BebeficiaryAdapter. The shared location string acts as a running row offset: reloads from
 * scratch first reset it to "0" and clear List, while pull-to-refresh keeps both, so its rows are
 * added to what is already shown. Retry buttons start either a re-execute task, which opens a slip
 * screen, or a status-refresh task; both can update wallet_balance, which is handed back to the
 * caller when this screen closes.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImtReport extends AppCompatActivity {
    private Context context;
    /**
     * uid comes from the starting intent and is sent with every report and re-execute request;
     * location counts rows received so far and is sent as the report offset; wallet_balance is
     * returned to the caller as "w_balance" on exit.
     */
    private String uid = "", location = "0", wallet_balance = "";
    /**
     * Rows in server order reversed; each array holds name, account, IFSC, phone, bank, branch,
     * status, amount, bank reference, date-time, txnId and beneficiary id at indexes 0 to 11. Null
     * means nothing loaded, which the adapter treats as zero rows.
     */
    private ArrayList<String[]> List = null;
    private LinearLayout upperback, dateviewF, dateviewT;
    private TextView dateF, dateT;
    private BebeficiaryAdapter bebeficiaryAdapter;
    private TextInputEditText search_field;
    private ListView listVewbenificiary;
    private SwipeRefreshLayout pulltorefresh;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imt_report);

        upperback = findViewById(R.id.upperback);
        dateviewF = findViewById(R.id.dateviewF);
        dateviewT = findViewById(R.id.dateviewT);
        dateF = findViewById(R.id.dateF);
        dateT = findViewById(R.id.dateT);
        search_field = findViewById(R.id.search_field);
        listVewbenificiary = findViewById(R.id.listVewbenificiary);
        pulltorefresh = findViewById(R.id.pulltorefresh);
        context = ImtReport.this;
        intent = getIntent();
        // If the extra is absent uid is null, and that null is what the report and re-execute
        // requests then carry.
        uid = intent.getStringExtra("uid");
        wallet_balance = intent.getStringExtra("wallet_balance");

        bebeficiaryAdapter = new BebeficiaryAdapter();
        listVewbenificiary.setAdapter(bebeficiaryAdapter);


        dateviewF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen date into the text view, and later loads read it
                // back from there.
                showDatePicker(dateF, context);
            }
        });

        dateviewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateT, context);
            }
        });

        upperback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hands back the latest wallet_balance, which the refresh and re-execute
                // tasks may have replaced since the screen opened.
                Intent intent = new Intent();
                intent.putExtra("w_balance", wallet_balance);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        search_field.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    // Index 2 of getCompoundDrawables is the drawable on
                                                    // the right of the field, so a release whose x falls
                                                    // within that drawable's width from the right edge
                                                    // counts as a tap on the search icon; other touches
                                                    // return false and reach the field normally.
                                                    if (event.getX() >= (search_field.getWidth() - search_field.getCompoundDrawables()[2].getBounds().width())) {
                                                        // A new search starts over: the offset goes back to
                                                        // zero and the old rows are dropped so the response
                                                        // replaces them.
                                                        location = "0";
                                                        List = null;
                                                        String datex = dateF.getText().toString().trim();
                                                        String datey = dateT.getText().toString().trim();
                                                        String phrease = ((EditText) v).getText().toString().trim();
                                                        // The placeholder text, matched case-insensitively,
                                                        // means no date was chosen, and the server is sent
                                                        // an empty string instead.
                                                        if (datex.equalsIgnoreCase("yyyy-mm-dd")) {
                                                            datex = "";
                                                        }
                                                        if (datey.equalsIgnoreCase("yyyy-mm-dd")) {
                                                            datey = "";
                                                        }
                                                        new GetIMTReportdata(datex, datey, phrease).execute();
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            }
                                        }
        );


        // Unlike search, refresh leaves location and List as they are, so the server gets the
        // current offset and the new rows are put in front of those already shown.
        pulltorefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String datex = dateF.getText().toString().trim();
                String datey = dateT.getText().toString().trim();
                String phrease = search_field.getText().toString().trim();
                if (datex.equalsIgnoreCase("yyyy-mm-dd")) {
                    datex = "";
                }
                if (datey.equalsIgnoreCase("yyyy-mm-dd")) {
                    datey = "";
                }
                new GetIMTReportdata(datex, datey, phrease).execute();
            }
        });

        // First load, run once the listeners are set, with location still "0" and List null.
        String datex = dateF.getText().toString().trim();
        String datey = dateT.getText().toString().trim();
        String phrease = search_field.getText().toString().trim();
        if (datex.equalsIgnoreCase("yyyy-mm-dd")) {
            datex = "";
        }
        if (datey.equalsIgnoreCase("yyyy-mm-dd")) {
            datey = "";
        }
        new GetIMTReportdata(datex, datey, phrease).execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("w_balance", wallet_balance);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when the slip screen is opened after a re-execute; a
        // RESULT_OK return reloads the list from offset zero so the retried row shows its new
        // status.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                location = "0";
                List = null;
                String datex = dateF.getText().toString().trim();
                String datey = dateT.getText().toString().trim();
                String phrease = search_field.getText().toString().trim();
                if (datex.equalsIgnoreCase("yyyy-mm-dd")) {
                    datex = "";
                }
                if (datey.equalsIgnoreCase("yyyy-mm-dd")) {
                    datey = "";
                }
                new GetIMTReportdata(datex, datey, phrease).execute();
            }
        }
    }

    /**
     * Draws one row per entry in List; getItem and getItemId return fixed placeholders, so only
     * the position passed to getView identifies a row.
     */
    class BebeficiaryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BebeficiaryAdapter() {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (List != null) {
                return List.size();
            } else {
                return 0;
            }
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


        class Holder {
            TextView personname, accoutno, ifsc, mobNo, bankName, branchName, status, amount, bankrrn, datetime;
            ImageView retry;

        }

        /**
         * A fresh row view is inflated on every call and convertView is not reused; when List is
         * empty or null no view is built and null is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int count = getCount();
            View view = null;
            if (count > 0) {
                String[] details = List.get(position);
                view = inflater.inflate(R.layout.imttransactionlist, null);
                Holder holder = new Holder();

                holder.personname = view.findViewById(R.id.personname);
                holder.accoutno = view.findViewById(R.id.accoutno);
                holder.ifsc = view.findViewById(R.id.ifsc);
                holder.branchName = view.findViewById(R.id.branchName);
                holder.bankName = view.findViewById(R.id.bankName);
                holder.mobNo = view.findViewById(R.id.mobNo);
                holder.status = view.findViewById(R.id.status);
                holder.amount = view.findViewById(R.id.amount);
                holder.bankrrn = view.findViewById(R.id.bankrrn);
                holder.datetime = view.findViewById(R.id.datetime);
                holder.retry = view.findViewById(R.id.retry);


                holder.personname.setText(details[0]);
                // Labels are added here and the raw values stay in List, so retry handlers send
                // unlabeled values.
                holder.accoutno.setText("Acc No : " + details[1]);
                holder.ifsc.setText("IFSC : " + details[2]);
                holder.mobNo.setText("Mob No : " + details[3]);
                holder.bankName.setText(details[4]);
                holder.branchName.setText(details[5]);
                holder.status.setText(details[6]);
                // The amount is shown with a currency sign in front of the raw server string.
                holder.amount.setText("\u20b9" + details[7]);
                holder.bankrrn.setText("Bnk rrn : " + details[8]);
                holder.datetime.setText(details[9]);


                // Status is matched without regard to case; only the three listed values change
                // the row's look, and every other status keeps the layout's default colour and
                // retry visibility.
                if (details[6].equalsIgnoreCase("FAILED")) {
                    holder.status.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                } else if (details[6].equalsIgnoreCase("PENDING")) {
                    holder.status.setBackgroundColor(getResources().getColor(R.color.YtB));
                    holder.retry.setVisibility(View.VISIBLE);
                    // PENDING rows resend the whole transfer, so the handler pulls every field
                    // plus txnId and beneficiary id from the row.
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is looked up again when the click happens, so the handler
                            // acts on whatever entry sits at this position then.
                            String[] details = List.get(position);

                            String personname = details[0];
                            String accoutno = details[1];
                            String ifsc = details[2];
                            String phone = details[3];
                            String Bankname = details[4];
                            String BranchName = details[5];
                            String txnId = details[10];
                            String Amount = details[7];
                            String beneficiaryid=details[11];

                            new ReexecuteExecuteIMTtransation(personname, accoutno, ifsc, phone, Bankname,BranchName, Amount,beneficiaryid, txnId).execute();
                        }
                    });
                } else if (details[6].equalsIgnoreCase("PENDING_BANK")) {
                    holder.retry.setVisibility(View.VISIBLE);
                    holder.status.setBackgroundColor(getResources().getColor(R.color.YtB));
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] details = List.get(position);
                            String txnId = details[10];

                            new RefreshIMTTransacion(txnId).execute();
                        }
                    });
                }


            }
            return view;
        }
    }

    /**
     * Shows a cancelable dialog with the app logo and name; any exception while building or
     * showing it is dropped, so a failure shows nothing.
     */
    public void MessageBox(String Message) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(Message);
            alert.setCancelable(true);
            AlertDialog dialog = alert.create();
            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
        } catch (Exception e) {
        }

    }


    /**
     * Opens a date picker preset to today and, when a date is chosen, writes it into the given
     * view as year-month-day with two-digit month and day.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        Calendar c = Calendar.getInstance();
        final Calendar selectedDate = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // write the picked date as yyyy-MM-dd into the text view
                selectedDate.set(year, month, dayOfMonth);
                // DatePicker months are zero-based, so one is added; for example month 2 with day
                // 5 becomes "03" and "05" after padding.
                month = month + 1;
                String monthdate;
                if (month < 10) {
                    monthdate = "0" + month;
                } else {
                    monthdate = String.valueOf(month);
                }

                String day;
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = String.valueOf(dayOfMonth);
                }


                selecteddate.setText(year + "-"
                        + monthdate + "-" + day);

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Loads one batch of report rows. The request values are taken when the task is built, so
     * later edits to the fields or offset do not change a task that is already made.
     */
    class GetIMTReportdata extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getimtreport);
        private String[][] MetaData;
        /**
         * RowLen matches the five key/value pairs in MetaData and is passed with them to the
         * request.
         */
        private int RowLen = 5;

        public GetIMTReportdata(String datex, String datey, String phrease) {
            MetaData = new String[5][2];
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "location";
            // The offset is read as it stands at construction; callers that want a full reload
            // must reset location to "0" before building the task.
            MetaData[1][1] = location;
            MetaData[2][0] = "dateFrom";
            MetaData[2][1] = datex;
            MetaData[3][0] = "dateTo";
            MetaData[3][1] = datey;
            MetaData[4][0] = "phrease";
            MetaData[4][1] = phrease;
        }


        @Override
        protected void onPreExecute() {
            // Turns on the swipe spinner for every load, including the first one and searches that
            // did not start with a swipe.
            pulltorefresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(final String response) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pulltorefresh.setRefreshing(false);
                    // An empty response only stops the spinner; the list and offset stay as they
                    // were.
                    if (!response.equalsIgnoreCase("")) {
                        if (List == null) {
                            List = new ArrayList<>();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject;
                            int len = jsonArray.length();
                            // The offset grows by the array length before any row is parsed; for
                            // example "0" with 3 rows becomes "3", and a later refresh of 2 rows
                            // makes it "5". If parsing stops on a bad row, the offset has still
                            // grown by the full count while only the rows before it were added.
                            int c = Integer.parseInt(location);
                            c = c + len;
                            location = String.valueOf(c);
                            for (int i = 0; i < len; i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String personname = jsonObject.getString("personname");
                                String accountno = jsonObject.getString("accountno");
                                String ifsc = jsonObject.getString("ifsc");
                                String phonenumber = jsonObject.getString("phonenumber");
                                String bankame = jsonObject.getString("bankame");
                                String branchname = jsonObject.getString("branchname");
                                String status = jsonObject.getString("status");
                                String amout = jsonObject.getString("amout");
                                String transid = jsonObject.getString("transid");
                                String date_time = jsonObject.getString("date_time");
                                String txnId = jsonObject.getString("txnId");
                                String beneficiaryid = jsonObject.getString("beniId");


                                // Each row goes to the front, so a batch A, B, C shows as C, B, A,
                                // and a later batch D, E makes E, D, C, B, A.
                                List.add(0, new String[]{personname, accountno, ifsc, phonenumber, bankame, branchname, status, amout, transid, date_time, txnId,beneficiaryid});
                            }

                        } catch (Exception e) {

                        }
                        // The adapter is told to redraw even when parsing failed partway, so
                        // whatever rows were added before the error are shown.
                        bebeficiaryAdapter.notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            // Runs on the background thread; whatever string comes back is handed to
            // onPostExecute.
            String result = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }
    }


    /**
     * Asks the server for the current state of one transaction by its txnId, blocking the screen
     * with a wait dialog, and on success stores the returned balance and reloads the list from the
     * start.
     */
    public class RefreshIMTTransacion extends AsyncTask<String, String, String> {
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.refreshImtTransaction);
        private int RowLen = 1;
        /**
         * A single key/value pair, matching RowLen of 1.
         */
        private String[][] MetaData = new String[1][2];
        private AlertDialog.Builder alert1;
        private String txnId;

        RefreshIMTTransacion(String txnId) {
            MetaData[0][0] = "txnId";
            MetaData[0][1] = txnId;
        }

        /**
         * The wait dialog cannot be dismissed by the user; it stays up until onPostExecute cancels
         * it.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                final ProgressBar progress = new ProgressBar(context);

                progress.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));

                progress.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progress);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        // Both "resp" and "balance" must be present; if either is missing or the
                        // response is not a JSON object, the exception is dropped and nothing
                        // reloads.
                        JSONObject jsonObject = new JSONObject(response);
                        String resp = jsonObject.getString("resp");
                        String balance = jsonObject.getString("balance");
                        // Only a "success" reply, in any case, replaces the wallet balance and
                        // resets offset and rows; any other reply leaves the screen unchanged
                        // after the dialog closes.
                        if (resp.equalsIgnoreCase("success")) {
                            wallet_balance = balance;
                            location = "0";
                            List = null;
                            String datex = dateF.getText().toString().trim();
                            String datey = dateT.getText().toString().trim();
                            String phrease = search_field.getText().toString().trim();
                            if (datex.equalsIgnoreCase("yyyy-mm-dd")) {
                                datex = "";
                            }
                            if (datey.equalsIgnoreCase("yyyy-mm-dd")) {
                                datey = "";
                            }
                            new GetIMTReportdata(datex, datey, phrease).execute();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String result = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }
    }




    /**
     * Sends a pending transfer again with all its details and, on a normal reply, opens ImtSlip
     * with the result; four known error replies are shown in a dialog instead.
     */
    public class ReexecuteExecuteIMTtransation extends AsyncTask<String, String, String> {

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.reexecuteimttransaction);
        /**
         * Ten key/value pairs, matching RowLen of 10; uid is taken from the activity when the task
         * is built.
         */
        private String[][] MetaData = new String[10][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private int RowLen = 10;
        private String Bankname, BranchName, AccountNo, IFSC, Phone, Amount, name;

        ReexecuteExecuteIMTtransation(String personname, String accoutno, String ifsc, String phone, String bankname, String branchname, String Amount,String beneficieryperId, String txnId) {
            MetaData[0][0] = "beneficiaryname";
            MetaData[0][1] = personname;
            MetaData[1][0] = "beneficiaryacc";
            MetaData[1][1] = accoutno;
            MetaData[2][0] = "ifsccode";
            MetaData[2][1] = ifsc;
            MetaData[3][0] = "phone";
            MetaData[3][1] = phone;
            MetaData[4][0] = "bank_name";
            MetaData[4][1] = bankname;
            MetaData[5][0] = "branch_name";
            MetaData[5][1] = branchname;
            MetaData[6][0] = "amount";
            MetaData[6][1] = Amount;
            MetaData[7][0] = "uid";
            MetaData[7][1] = uid;
            MetaData[8][0] = "beneficiaryid";
            MetaData[8][1] = beneficieryperId;
            MetaData[9][0] = "txnId";
            MetaData[9][1] = txnId;


            // Kept so the slip screen can show the transfer details, since the reply only carries
            // ids, status and balance.
            this.Bankname = bankname;
            this.BranchName = branchname;
            this.AccountNo = accoutno;
            this.IFSC = ifsc;
            this.Phone = phone;
            this.Amount = Amount;
            this.name = personname;


        }


        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                final ProgressBar progress = new ProgressBar(context);

                progress.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));

                progress.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progress);

                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resp = jsonObject.getString("resp");
                        // The balance is stored before the reply is checked, so it is replaced
                        // even when resp is one of the error messages; if a later key is missing
                        // the JSONException is dropped and no dialog or slip follows.
                        wallet_balance = jsonObject.getString("balance");
                        String TxnId = jsonObject.getString("TxnId");
                        String status = jsonObject.getString("status");
                        String TransId = jsonObject.getString("TransId");
                        // These four replies, matched without regard to case, are shown as a
                        // message; any other resp is taken as a completed send.
                        if (resp.equalsIgnoreCase("Insufficient balance") || resp.equalsIgnoreCase("Wallet not found") || resp.equalsIgnoreCase("Amount should be greater than zero") || resp.equalsIgnoreCase("IMT not configured")) {
                            MessageBox(resp);
                        } else {
                            Intent intent = new Intent(context, ImtSlip.class);
                            intent.putExtra("TxnId", TxnId);
                            intent.putExtra("status", status);
                            intent.putExtra("name", name);
                            intent.putExtra("AccountNo", AccountNo);
                            intent.putExtra("IFSC", IFSC);
                            intent.putExtra("Bankname", Bankname);
                            intent.putExtra("BranchName", BranchName);
                            intent.putExtra("Phone", Phone);
                            intent.putExtra("Amount", Amount);
                            intent.putExtra("TransId", TransId);
                            // Request code 100 ties the slip's return to onActivityResult, which
                            // reloads the list when the slip ends with RESULT_OK.
                            startActivityForResult(intent, 100);
                            // The toast shows the server's resp text while the slip screen opens.
                            Toast.makeText(context, resp, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {

                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request();
            String result = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }
    }
}

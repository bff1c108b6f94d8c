/*
 * Shows a list of money-transfer records that a web service returns for the merchant key passed in
 * the launch Intent, with a search box that can be typed into or filled from a date picker. Each
 * search starts a GetReport task. The task sends the agent id and the search phrase, parses the
 * JSON array reply into six-string rows in the shared List field, and tells the adapter to redraw.
 * ReceipiantAdapter reads List directly to build one view per record. Each row's print button
 * starts CreatePrintingLink, which asks a second service for a key and opens a URL built from that
 * key and uid. Both tasks show a non-cancelable progress dialog from onPreExecute until
 * onPostExecute closes it.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDMTTransactions extends AppCompatActivity {
    /**
     * The date picker writes into this same box, so a picked date becomes the search phrase the
     * next time the search icon is tapped.
     */
    private EditText phreasetext;
    private ImageView searchicon;

    private String uid = "";
    private Intent intent;
    private String marchent_key = "";
    /**
     * Each row holds six strings, in order: name, account, transaction id, amount, date-time and
     * status. The field stays null until the first non-empty reply arrives. Each GetReport
     * replaces it with a new list rather than appending to it.
     */
    private ArrayList<String[]> List = null;
    private ReceipiantAdapter receipiantAdapter;
    private ListView ListViewi;
    private Context context;
    private ImageView calicon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dmttransactions);
        phreasetext = findViewById(R.id.phreasetext);
        searchicon = findViewById(R.id.searchicon);
        ListViewi = findViewById(R.id.ListViewi);
        calicon = findViewById(R.id.calicon);
        intent = getIntent();
        context = this;
        // getStringExtra returns null when an extra is absent, and that null then goes into the
        // request metadata as it is.
        uid = intent.getStringExtra("uid");
        marchent_key = intent.getStringExtra("marchent_key");

        // The adapter has to exist before any GetReport finishes, because onPostExecute calls
        // notifyDataSetChanged on it.
        receipiantAdapter = new ReceipiantAdapter();
        ListViewi.setAdapter(receipiantAdapter);
        // The first load sends an empty search phrase, which is the same request a blank search
        // box produces.
        new GetReport("").execute();

        calicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(phreasetext, context);
            }


        });


        searchicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchphrease = phreasetext.getText().toString().trim();
                new GetReport(searchphrease).execute();
            }
        });

    }

    /**
     * Opens a date dialog preset to today and writes the picked date into the given view as
     * year-month-day with two-digit month and day.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        final Calendar c = Calendar.getInstance();
        final Calendar dt = Calendar.getInstance();
        final DatePickerDialog datePickerDialog =
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dt.set(year, monthOfYear, dayOfMonth);
                        // DatePicker months are zero-based. For example, index 8 becomes 9 and is
                        // then padded to "09".
                        monthOfYear = monthOfYear + 1;
                        String monthofyear = "";
                        String dayofmonthy = "";
                        // Zero-padding gives the month and day a fixed two-digit width. A day of
                        // 12 stays "12", while a day of 4 becomes "04".
                        if (monthOfYear < 10) {
                            monthofyear = "0" + monthOfYear;
                        } else {
                            monthofyear = monthOfYear + "";
                        }
                        if (dayOfMonth < 10) {
                            dayofmonthy = "0" + dayOfMonth;
                        } else {
                            dayofmonthy = dayOfMonth + "";
                        }

                        selecteddate.setText(year + "-"
                                + monthofyear + "-" + dayofmonthy);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }


    /**
     * Sends the transaction id and uid to getrequestkeyfordmt. It uses the reply as the rm query
     * value of the print URL and opens that URL. An empty reply opens nothing.
     */
    class CreatePrintingLink extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlretailer();
        private String FunctionName = "getrequestkeyfordmt";
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];

        /**
         * Only the uid value at construction time goes into the request, because MetaData stores a
         * copy of the reference.
         */
        public CreatePrintingLink(String impstxnid) {
            MetaData[0][0] = "impstxnid";
            MetaData[0][1] = impstxnid;
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the
         * screen stays blocked until onPostExecute cancels it. Any exception while the dialog is
         * being built is caught and dropped.
         */
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                // -2 is the platform value for WRAP_CONTENT, applied here to both width and
                // height.
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog1.cancel();
                    if (!result.equalsIgnoreCase("")) {
                        String rm = result;
                        String xm = uid;
                        // The server reply goes into rm and the uid into xm, both appended as they
                        // are.
                        String reqUrl = VoltStorage.getUrlprintreportDmt() + "?rm=" + rm + "&xm=" + xm;
                        // ACTION_VIEW hands the URL to whichever installed activity handles
                        // viewing it.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(reqUrl);
                        i.setData(data);
                        startActivity(i);
                    }
                }

            });
        }


        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. RowLen tells the request how many name/value rows of
            // MetaData to send.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }


    /**
     * getItem and getItemId return fixed placeholders, so row data cannot be reached through them.
     * Row binding and click handling both index List by position directly.
     */
    class ReceipiantAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ReceipiantAdapter() {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int cnt = 0;
            // A null List counts as zero rows, so the ListView stays empty until the first reply
            // has been parsed.
            if (List != null) cnt = List.size();
            return cnt;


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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            // Each call inflates a new row and ignores convertView. The Holder is never stored as
            // a view tag, so it only groups the lookups within this call.
            if (getCount() > 0) {
                v = inflater.inflate(R.layout.viewdmttransaction, null);
                Holder holder = new Holder();
                String[] Value = List.get(position);
                holder.receipiantname = v.findViewById(R.id.receipiantname);
                holder.receipiantaccount = v.findViewById(R.id.receipiantaccount);
                holder.impstxnid = v.findViewById(R.id.impstxnid);
                holder.transactionamount = v.findViewById(R.id.transactionamount);
                holder.chargeableamount = v.findViewById(R.id.chargeableamount);
                holder.datetime = v.findViewById(R.id.datetime);
                holder.status = v.findViewById(R.id.status);
                holder.printreciet = v.findViewById(R.id.printreciet);
                holder.receipiantname.setText(Value[0]);
                holder.receipiantaccount.setText("Acc No : " + Value[1]);
                holder.impstxnid.setText("txn Id : " + Value[2]);
                holder.transactionamount.setText(Value[3]);
                // parseDouble throws NumberFormatException when the amount text is not numeric,
                // and the exception then leaves getView.
                double amt = Double.parseDouble(Value[3]);

                // chargeable amount is the transfer amount plus 1%
                double dropamt = 0.01 * amt;
                double finalamt = (amt + dropamt);
                // "##.##" keeps at most two decimal places and drops trailing zeros. For example,
                // an amount of 150 gives a 1.5 charge, 151.5 in total, shown as "151.5". An amount
                // of 1000 gives 1010, shown as "1010".
                DecimalFormat df = new DecimalFormat("##.##");
                String formate = df.format(finalamt);

                holder.chargeableamount.setText(formate);
                holder.datetime.setText(Value[4]);
                holder.status.setText(Value[5]);
                holder.printreciet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured when the row was bound indexes List at click time.
                        // Field 2 of that row, the transaction id, is what gets sent for the print
                        // key.
                        String[] Value = List.get(position);
                        new CreatePrintingLink(Value[2]).execute();
                    }
                });
                // The status comparison ignores case. Any status text other than success gives the
                // whole row the second colour.
                if (Value[5].equalsIgnoreCase("success")) {

                    holder.receipiantname.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.receipiantaccount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.impstxnid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.transactionamount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.chargeableamount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.datetime.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.status.setTextColor(getResources().getColor(R.color.LightGreen));
                } else {
                    holder.receipiantname.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.receipiantaccount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.impstxnid.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.transactionamount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.chargeableamount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.datetime.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.status.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));

                }
            }

            return v;
        }

        /**
         * Groups the row's views so that text and colours can be set on them together.
         */
        class Holder {
            TextView receipiantname;
            TextView receipiantaccount;
            TextView impstxnid;
            TextView transactionamount;
            TextView chargeableamount;
            TextView datetime;
            TextView status;
            Button printreciet;

        }
    }

    /**
     * Sends agentid, taken from marchent_key, and the search phrase to getdmtreport. It then
     * rebuilds List from the JSON array reply.
     */
    class GetReport extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "getdmtreport";
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];

        /**
         * A blank phrase is passed through as it is and not replaced before sending.
         */
        public GetReport(String serchphrease) {
            MetaData[0][0] = "agentid";
            MetaData[0][1] = marchent_key;
            MetaData[1][0] = "searchphrease";
            MetaData[1][1] = serchphrease;
        }

        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog1.cancel();
                    if (!result.equalsIgnoreCase("")) {
                        // The new list replaces the old one before parsing starts. Old rows
                        // therefore disappear even when parsing fails at the first element, and a
                        // reply that is not a JSON array leaves an empty list.
                        List = new ArrayList<String[]>();
                        try {

                            JSONArray jsonarray = new JSONArray(result);
                            for (int j = 0, size = jsonarray.length(); j < size; j++) {
                                JSONObject objectInArray = jsonarray.getJSONObject(j);
                                // getString throws if any of these keys is missing. Parsing then
                                // stops at that element, and the rows parsed so far are shown.
                                String recpname = objectInArray.getString("recpname");
                                String recpaccno = objectInArray.getString("recpaccno");
                                String impstxn = objectInArray.getString("impstxn");
                                String amount = objectInArray.getString("amount");
                                String datetime = objectInArray.getString("datetime");
                                String status = objectInArray.getString("status");
                                // These indices have to match the ones getView reads: 0 name, 1
                                // account, 2 transaction id, 3 amount, 4 date-time, 5 status.
                                String[] Value = new String[6];
                                Value[0] = recpname;
                                Value[1] = recpaccno;
                                Value[2] = impstxn;
                                Value[3] = amount;
                                Value[4] = datetime;
                                Value[5] = status;
                                List.add(Value);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The call comes after the catch, so rows parsed before an exception still
                        // appear. An empty reply skips this whole block, which keeps the previous
                        // rows on screen.
                        receipiantAdapter.notifyDataSetChanged();
                    }
                }

            });
        }


        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. The string it returns is what onPostExecute receives.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

}

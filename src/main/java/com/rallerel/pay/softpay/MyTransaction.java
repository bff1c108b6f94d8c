/*
 * Shows a user's passbook entries for a chosen date range and wallet type, with the wallet and
 * trade balances passed in by the launching intent. onCreate wires the views, fills both date
 * fields with today and starts a first "wallet" query. Later queries come from checking a radio
 * button or tapping the search icon. Each query is a Transaction task that shows a blocking
 * progress dialog, sends the user id, both dates and the wallet type in the background, then
 * parses the JSON reply into the shared List field that TransactionAdapter renders.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTransaction extends AppCompatActivity {


    private Intent intent;
    private String uid = "";
    private String W_ballance = "";
    private String T_Balance = "";
    private Context context;
    private TextView walletbalance, tradebalance, datefrom, dateto;
    private RadioButton radiowallet, radiotrade;
    private ImageView searchicon;
    private ListView listviewx;
    /**
     * Rows for the adapter, each {DEBIT, CREDIT, DATE, TBALANCE, PURPOSE} at indexes 0 to 4; stays
     * null until a reply parses, and getCount reads null as zero rows.
     */
    private ArrayList<String[]> List = null;
    private TransactionAdapter transactionAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transaction);

        walletbalance = findViewById(R.id.walletbalance);
        tradebalance = findViewById(R.id.tradebalance);
        radiowallet = findViewById(R.id.radiowallet);
        radiotrade = findViewById(R.id.radiotrade);
        listviewx = findViewById(R.id.listviewx);
        datefrom = findViewById(R.id.datefrom);
        dateto = findViewById(R.id.dateto);
        searchicon = findViewById(R.id.searchicon);

        intent = getIntent();
        context = this;
        // The user id goes into every query; the two balances are only displayed and are not
        // updated by any query in this class.
        uid = intent.getStringExtra("uid");
        W_ballance = intent.getStringExtra("W_ballance");
        T_Balance = intent.getStringExtra("T_Balance");

        walletbalance.setText("₹" + W_ballance);
        tradebalance.setText("₹" + T_Balance);

        // Both fields start at today, so the first load asks for a single day and passes the
        // placeholder checks.
        Date currentTime = Calendar.getInstance().getTime();
        String DateFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentTime);
        String DateTo = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());

        datefrom.setText(DateFrom);
        dateto.setText(DateTo);

        // Only the call with isChecked true sends a query, so the button that loses its check
        // sends nothing.
        radiowallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String datetimefrom = datefrom.getText().toString().trim();
                String datetimeto = dateto.getText().toString().trim();
                if (isChecked) {
                    // The literal "yyyy-mm-dd", compared ignoring case, counts as a date not yet
                    // picked; here the query is then skipped silently, while the search icon shows
                    // a message instead.
                    if (!datetimeto.equalsIgnoreCase("yyyy-mm-dd") && !datetimefrom.equalsIgnoreCase("yyyy-mm-dd")) {
                        new Transaction(datetimefrom, datetimeto, "wallet").execute();
                    }
                }
            }
        });

        radiotrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String datetimefrom = datefrom.getText().toString().trim();
                String datetimeto = dateto.getText().toString().trim();
                if (isChecked) {
                    if (!datetimeto.equalsIgnoreCase("yyyy-mm-dd") && !datetimefrom.equalsIgnoreCase("yyyy-mm-dd")) {
                        // "tread" is the wallet type value sent for the trade balance, the same
                        // value the search icon uses.
                        new Transaction(datetimefrom, datetimeto, "tread").execute();
                    }
                }
            }
        });

        // Each date field opens a picker that writes the chosen date back into that same field.
        datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(datefrom, context);
            }
        });

        dateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateto, context);
            }
        });

        searchicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trade is tested first, so it wins if both read as checked; an empty type means
                // neither is checked.
                String walletType = "";
                if (radiotrade.isChecked()) {
                    walletType = "tread";
                } else if (radiowallet.isChecked()) {
                    walletType = "wallet";
                }
                String datetimefrom = datefrom.getText().toString().trim();
                String datetimeto = dateto.getText().toString().trim();
                // The "to" date is tested before the "from" date, so with both unpicked only
                // "Please select datetime to." appears, and the wallet type is checked last.
                if (!datetimeto.equalsIgnoreCase("yyyy-mm-dd")) {
                    if (!datetimefrom.equalsIgnoreCase("yyyy-mm-dd")) {
                        if (!walletType.equalsIgnoreCase("")) {
                            new Transaction(datetimefrom, datetimeto, walletType).execute();
                        } else {
                            MessageBox("Please select wallet type.");
                        }
                    } else {
                        MessageBox("Please select datetime from.");
                    }
                } else {
                    MessageBox("Please select datetime to.");
                }
            }
        });

        // The adapter is attached before the first query so onPostExecute can notify it; this
        // first query always uses "wallet", whatever the radio buttons show.
        transactionAdapter = new TransactionAdapter();
        listviewx.setAdapter(transactionAdapter);
        String datetimefrom = datefrom.getText().toString().trim();
        String datetimeto = dateto.getText().toString().trim();
        new Transaction(datetimefrom, datetimeto, "wallet").execute();
    }

    /**
     * Shows MSG in a dialog that only its OK button closes; any exception while building or
     * showing it is swallowed, and then no dialog appears.
     */
    private void MessageBox(String MSG) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(MSG);
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

            AlertDialog dialog = alert.create();
            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();

        } catch (Exception e) {

        }
    }


    /**
     * Opens a picker that starts on today's date rather than on the field's current text, and
     * writes the result as zero-padded year-month-day.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        final Calendar today = Calendar.getInstance();
        final Calendar selected = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from zero, hence the +1; for example month 2 and day 5
                // become "03" and "05".
                selected.set(year, month, day);
                // y-m-d
                month = month + 1;

                String mon = "" + month;
                String dd = "" + day;
                if (month < 10)
                    mon = "0" + month;
                if (day < 10)
                    dd = "0" + day;

                selecteddate.setText(year + "-" + mon + "-" + dd);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.show();
    }

    /**
     * One query per instance: the constructor fills the parameters, onPreExecute shows the wait
     * dialog, doInBackground calls the server and onPostExecute closes the dialog and loads the
     * rows.
     */
    class Transaction extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        /**
         * Field initializers use the activity's resources, so an instance can only be made from a
         * live MyTransaction.
         */
        private String FunctionName = getResources().getString(R.string.getMypassbookFilteredByDate);
        /**
         * Four name/value pairs, with RowLen matching the number of pairs passed to the request.
         */
        private String[][] MetaData = new String[4][2];
        private int RowLen = 4;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * The parameter names, including "walletTyle", are sent as written, and uid comes from the
         * enclosing activity.
         */
        public Transaction(String DateTime_From, String DateTime_To, String walletTyle) {
            MetaData[0][0] = "userid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "DateTime_From";
            MetaData[1][1] = DateTime_From;
            MetaData[2][0] = "DateTime_To";
            MetaData[2][1] = DateTime_To;
            MetaData[3][0] = "walletTyle";
            MetaData[3][1] = walletTyle;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT

                );
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();


            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String s) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is closed first so every outcome, including the error
                    // messages below, leaves the screen usable.
                    dialog1.cancel();

                    if (!s.equalsIgnoreCase("")) {
                        // Rows are parsed into a new list, which replaces the shown list only when
                        // the whole response parses. A JSON error keeps the previous rows.
                        ArrayList<String[]> rows = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            for (int x = 0, l = jsonArray.length(); x < l; x++) {
                                // The reply must be a JSON array of objects; getString throws
                                // JSONException for a missing key, which sends the whole reply to
                                // the "Invalid response" branch.
                                JSONObject jsonObject = jsonArray.getJSONObject(x);
                                String DEBIT = jsonObject.getString("DEBIT");
                                String CREDIT = jsonObject.getString("CREDIT");
                                String DATE = jsonObject.getString("DATE");
                                String TBALANCE = jsonObject.getString("TBALANCE");
                                String PURPOSE = jsonObject.getString("PURPOSE");
                                rows.add(new String[]{DEBIT, CREDIT, DATE, TBALANCE, PURPOSE});
                            }
                            List = rows;
                            transactionAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            MessageBox("Invalid response from server.");
                        }

                    } else {
                        MessageBox("No response from server.");
                    }


                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the varargs are unused because execute is called with no
            // arguments, and all inputs come from the fields.
            return new Request().RequestToWebServer(this.URL, this.FunctionName, this.MetaData, this.RowLen);
        }
    }

    /**
     * Renders List rows; every getView call inflates a new row and does not use convertView.
     */
    class TransactionAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        class Holder {
            TextView purpose;
            TextView datetimeT;
            TextView amount;
            TextView tmaount;

        }

        @Override
        public int getCount() {
            if (List != null) {
                return List.size();
            }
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getCount() > 0) {
                // Each row shows purpose, date and running balance (index 3) with a rupee sign;
                // the amount text depends on the debit/credit pair below.
                String dt[] = List.get(position);
                View v = inflater.inflate(R.layout.transactionview, null);
                Holder holder = new Holder();
                holder.purpose = v.findViewById(R.id.purpose);
                holder.datetimeT = v.findViewById(R.id.datetimeT);
                holder.amount = v.findViewById(R.id.amount);
                holder.tmaount = v.findViewById(R.id.tmaount);
                holder.purpose.setText(dt[4]);
                holder.datetimeT.setText(dt[2]);
                holder.tmaount.setText("₹" + dt[3]);
                // Tapping the purpose opens its full text in MessageBox.
                holder.purpose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView purpose = (TextView) v;
                        MessageBox(purpose.getText().toString().trim());
                    }
                });
                // Compared as strings: DEBIT "0" with CREDIT "150" shows "+ ₹150" in green, DEBIT
                // "150" with CREDIT "0" shows "- ₹150" in red, and when both are "0" or both
                // non-zero the amount view keeps its layout text; "0.00" does not equal "0", so it
                // counts as non-zero.
                if (dt[0].equalsIgnoreCase("0") && !dt[1].equalsIgnoreCase("0")) {
                    holder.amount.setText("+ ₹" + dt[1]);
                    holder.amount.setTextColor(getResources().getColor(R.color.LightGreen));
                } else if (!dt[0].equalsIgnoreCase("0") && dt[1].equalsIgnoreCase("0")) {
                    holder.amount.setText("- ₹" + dt[0]);
                    holder.amount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                }

                return v;
            } else {
                return null;
            }
        }
    }

}

/*
 * Lets the user start a mobile recharge for a 10-digit number and browse, filter and act on a
 * report of past recharges fetched from a web service. Tapping the search icon beside the number
 * opens ReceiveAmount with the uid, phone, wallet balance and plan type, and its result updates
 * the balance shown here and reloads the report. The report rows live in the shared List field,
 * which GetRechargeReport replaces and the ViewRechargeReport adapter reads by position. A row's
 * icon starts one of two chains: GetDisputeData can open a prompt that leads to UpdateDisputeData,
 * and GetRecgargeStatus reloads the report when it finishes. Each background task shows a blocking
 * progress dialog in onPreExecute and closes it in onPostExecute.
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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveContact extends AppCompatActivity {

    private RadioButton prepaid, postpaid;
    private EditText phonenumber, searchdata;
    private ImageView searchIconOne, calanderImage, searchIcon;
    private TextView wallet_amount;
    private Intent intent;
    private ListView listView1;
    private TextView anotherbackpress;

    /**
     * Of these, only uid, wallet_balance and phone are assigned in this class, from the launching
     * intent; the rest keep their empty defaults.
     */
    private String uid = "", wallet_balance = "", contact_person = "", email = "", phone = "", address = "";
    private String usertype = "", adhar = "", pin = "", district = "", state = "", pan = "", profileimage = "";
    private String comission = "";


    /**
     * Each entry holds seven strings in the order status, number, amount, agent id, opid,
     * datetime, operator, as built in GetRechargeReport. It stays null until the first report
     * returns, and getCount treats that as zero rows.
     */
    private ArrayList<String[]> List = null;
    /**
     * Holds the spelling written by whichever branch last set it, and is passed unchanged to
     * ReceiveAmount. It stays empty if neither button is checked at start and neither is toggled.
     */
    private String selectedType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_contact);
        prepaid = findViewById(R.id.prepaid);
        postpaid = findViewById(R.id.postpaid);
        phonenumber = findViewById(R.id.phonenumber);
        searchdata = findViewById(R.id.searchdata);
        searchIconOne = findViewById(R.id.searchIconOne);
        calanderImage = findViewById(R.id.calanderImage);
        searchIcon = findViewById(R.id.searchIcon);
        wallet_amount = findViewById(R.id.wallet_amount);
        listView1 = findViewById(R.id.listView1);
        anotherbackpress = findViewById(R.id.anotherbackpress);


        intent = getIntent();
        // Must be set before the adapter is built below, because the ViewRechargeReport
        // constructor and the inner tasks read this field.
        context = this;

        uid = intent.getStringExtra("uid");
        wallet_balance = intent.getStringExtra("wallet_balance");
        phone = intent.getStringExtra("phone");

        // Takes the starting value from the layout's checked state, since the change listeners
        // attached below fire only on later changes.
        if (prepaid.isChecked()){
            selectedType = "Prepaid";
        }
        else if (postpaid.isChecked()){
            selectedType = "Postpaid";
        }

        // The rupee sign is prefixed to the balance string exactly as it was received.
        wallet_amount.setText("\u20B9 " + wallet_balance);

        // Does the same as onBackPressed: it hands back the current wallet_balance under
        // "w_balance" with RESULT_OK, so the caller sees any balance updated in onActivityResult.
        anotherbackpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("w_balance", wallet_balance);
                setResult(RESULT_OK, data);
                finish();
            }
        });


        prepaid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Only the checked transition is handled; when this button is unchecked, the other
                // button's listener stores its own value.
                if (isChecked){
                    selectedType = "Prepaid";
                }

            }
        });



        postpaid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                if (isChecked){
                    selectedType = "PostPaid";
                }


            }
        });


        searchIconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, not the characters. For example, "98765" has length
                // 5 and gets the 10-digit toast, while an empty field gets "Enter Number".
                String number = phonenumber.getText().toString().trim();
                if (!number.equalsIgnoreCase("")) {
                    if (number.length() == 10) {
                        Intent intent = new Intent(context, ReceiveAmount.class);
                        intent.putExtra("number", number);
                        intent.putExtra("walletbalance", wallet_balance);
                        intent.putExtra("uid", uid);
                        intent.putExtra("phone", phone);
                        intent.putExtra("selectedType",selectedType);
                        // Request code 100 is the one onActivityResult matches to read back the
                        // new balance.
                        startActivityForResult(intent, 100);
                    } else {
                        Toast.makeText(context, "Enter 10 digit phone number.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "Enter Number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        calanderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen day into searchdata, and the search icon then sends
                // it as the report's date filter.
                showDatePicker(searchdata, context);
            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String searchText = searchdata.getText().toString().trim();
                // An empty box sends the literal "blank" as date_phrase. The same word is used at
                // startup, after ReceiveAmount returns and when a status check has an empty box.
                if (!searchText.equalsIgnoreCase("")) {
                    new GetRechargeReport(searchText).execute();
                } else {
                    new GetRechargeReport("blank").execute();
                }
            }
        });

        // The first load runs unfiltered, with "blank", as soon as the adapter is attached.
        viewRechargeReport = new ViewRechargeReport();
        listView1.setAdapter(viewRechargeReport);
        new GetRechargeReport("blank").execute();



    }

    /**
     * Opens on today's date. On confirm, the picker's zero-based month is raised by one, and month
     * and day are padded to two digits, so month index 2 and day 7 become "03" and "07" in the
     * yyyy-MM-dd text.
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        date.set(year, monthOfYear, dayOfMonth);
                        String Month = "";
                        monthOfYear = monthOfYear + 1;
                        if (monthOfYear < 10) {
                            Month = "0" + monthOfYear;
                        } else {
                            Month = String.valueOf(monthOfYear);
                        }
                        String Day = "";
                        if (dayOfMonth < 10) {
                            Day = "0" + dayOfMonth;
                        } else {
                            Day = String.valueOf(dayOfMonth);
                        }
                        selecteddate.setText(year + "-" + Month + "-" + Day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();

    }

    /**
     * Shows server reply text in a cancelable dialog that carries the app icon and app name.
     */
    public void ShowMSG(String data) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(data);
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Sets the same result as the custom back view, so the hardware back button also returns the
     * latest balance.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("w_balance", wallet_balance);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Set once in onCreate and read by the adapter, the listeners and every inner task to build
     * dialogs and toasts.
     */
    private Context context;

    private ViewRechargeReport viewRechargeReport;

    /**
     * Reads List straight from the activity. getItem returns null and getItemId returns 0, so rows
     * are found only by position.
     */
    class ViewRechargeReport extends BaseAdapter {
        private LayoutInflater inflater;

        public ViewRechargeReport() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (List != null) {
                return List.size();
            }
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Only calls the base version; the adapter's getCount reads List again on the next
            // layout.
            super.notifyDataSetChanged();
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
        public View getView(final int position, View v, ViewGroup parent) {
            // Inflates a new row on every call and never reuses the recycled view v, so each row
            // gets fresh views and a fresh listener.
            if (getCount() > 0) {
                Holder holder = new Holder();
                v = inflater.inflate(R.layout.recharge_report, null);
                holder.recharge_status = v.findViewById(R.id.recharge_status);
                holder.number = v.findViewById(R.id.number);
                holder.amountdata = v.findViewById(R.id.amountdata);
                holder.agentid = v.findViewById(R.id.agentid);
                holder.datetime = v.findViewById(R.id.datetime);
                holder.syncronize = v.findViewById(R.id.syncronize);
                holder.opid = v.findViewById(R.id.opid);
                holder.operatorName = v.findViewById(R.id.operatorName);

                // Index order follows the array built in GetRechargeReport: 0 status, 1 number, 2
                // amount, 3 agent id, 4 opid, 5 datetime, 6 operator.
                final String[] data = List.get(position);

                holder.recharge_status.setText(data[0]);
                holder.number.setText("Number : " + data[1]);
                holder.amountdata.setText("Amount : \u20B9 " + data[2]);
                holder.agentid.setText("Agent Id : " + data[3]);
                holder.opid.setText("OPID : " + data[4]);
                holder.operatorName.setText("Operator : " + data[6]);

                // The datetime must have at least three space-separated pieces, and its first
                // piece must have three slash-separated parts; fewer throw
                // ArrayIndexOutOfBoundsException. For example, "A/B/C t m" is shown as "B/A/C t
                // m".
                String change[] = data[5].split(" ", -1);

                // Swap the first two parts of the date, keep the rest as it is
                String date[] = change[0].split("/", -1);
                String date_phrase = date[1] + "/" + date[0] + "/" + date[2] + " " + change[1] + " " + change[2];
                holder.datetime.setText("Date&Time : " + date_phrase);

                // Success turns green and shows the dispute icon, and Failed hides the icon.
                // "Request Accepted" is relabelled "Pending" and keeps the layout's own image. Any
                // other status keeps the layout defaults.
                if (data[0].equalsIgnoreCase("Success")) {
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    holder.syncronize.setVisibility(View.VISIBLE);
                    holder.syncronize.setImageDrawable(getResources().getDrawable(R.drawable.dispute));
                } else if (data[0].equalsIgnoreCase("Failed")) {
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.syncronize.setVisibility(View.INVISIBLE);
                } else if (data[0].equalsIgnoreCase("Request Accepted")) {
                    holder.recharge_status.setText("Pending");
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.YtB));
                    holder.syncronize.setVisibility(View.VISIBLE);
                }

                // The row is read again from List when clicked, so the action uses whatever list
                // is current at that moment. Success starts a dispute lookup, and "Request
                // Accepted" starts a status check; any other status does nothing.
                holder.syncronize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] data = List.get(position);
                        if (data[0].equalsIgnoreCase("Success")) {
                            new GetDisputeData(data).execute();
                        } else if (data[0].equalsIgnoreCase("Request Accepted")) {

                            String agent_id = data[3];
                            String status = data[0];
                            // The filter is captured now, so the reload after the status check
                            // repeats the search that is in the box at click time.
                            String date_phrase = searchdata.getText().toString().trim();
                            if (date_phrase.equalsIgnoreCase("")) {
                                date_phrase = "blank";
                            }

                            new GetRecgargeStatus(agent_id, status, date_phrase).execute();

                        }

                    }
                });
                return v;
            }
            return null;
        }

        class Holder {
            TextView recharge_status, number, amountdata, agentid, datetime, opid, operatorName;
            ImageView syncronize;
        }
    }

    /**
     * Sends the date filter and uid, then rebuilds List from the JSON array in the reply.
     */
    public class GetRechargeReport extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getRechargeReport);
        /**
         * RowLen equals the number of MetaData rows and is passed to RequestToWebServer with them;
         * the other tasks follow the same rule.
         */
        private int RowLen = 2;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        GetRechargeReport(String date_phrase) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "date_phrase";
            MetaData[0][1] = date_phrase;

            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                // Not cancelable, so the user cannot dismiss the wait dialog; it stays up until
                // onPostExecute cancels it.
                alert1.setCancelable(false);
                final ProgressBar progBar = new ProgressBar(context);
                progBar.setIndeterminateTintList(ColorStateList
                        .valueOf(getResources().getColor(R.color.FBlue)));

                progBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(String result) {
            dialog1.cancel();
            // A new list replaces the old one before parsing. An empty reply leaves it empty, and
            // a parse error that is caught keeps the rows added before the failing element.
            List = new ArrayList<>();
            if (!result.equalsIgnoreCase("")) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException if any of the seven keys is missing,
                        // which ends parsing at that element.
                        List.add(new String[]{
                                jsonObject.getString("status"),
                                jsonObject.getString("phno"),
                                jsonObject.getString("amount"),
                                jsonObject.getString("agentid"),
                                jsonObject.getString("opid"),
                                jsonObject.getString("datetime"),
                                jsonObject.getString("operator")});
                    }
                } catch (Exception e) {
                }
            }
            // Makes the ListView ask getCount and getView again for the new list.
            viewRechargeReport.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            Request r = new Request();
            return r.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends the row's agent id, the uid and the amount. An empty reply opens a prompt to enter a
     * dispute message, and any other reply is shown with ShowMSG.
     */
    class GetDisputeData extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getDisputeData);
        private int RowLen = 3;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private LayoutInflater inflater;
        private String[] strings;

        public GetDisputeData(String[] strings) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "agent_id";
            MetaData[0][1] = strings[3];
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
            MetaData[2][0] = "amount";
            MetaData[2][1] = strings[2];
            this.strings = strings;
            // Kept so the dispute prompt layout can be inflated later in onPostExecute.
            inflater = (LayoutInflater) ReceiveContact.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(ReceiveContact.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progBar = new ProgressBar(ReceiveContact.this.context);
                progBar.setIndeterminateTintList(ColorStateList
                        .valueOf(getResources().getColor(R.color.FBlue)));

                progBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(ReceiveContact.this.context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once.
            ReceiveContact.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (result.equalsIgnoreCase("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReceiveContact.this.context);
                        alertDialogBuilder.setCancelable(false);
                        View promptsView = inflater.inflate(R.layout.dispute, null);
                        final EditText disputetext = promptsView.findViewById(R.id.disputetext);
                        alertDialogBuilder.setView(promptsView);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String message = disputetext.getText().toString().trim();
                                // A blank message closes the dialog without sending anything.
                                if (!message.equalsIgnoreCase("")) {
                                    String agent_id = strings[3];
                                    String amount = strings[2];
                                    new UpdateDisputeData(agent_id, amount, message).execute();
                                }
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        ReceiveContact.this.ShowMSG(result);
                    }
                }
            });


        }

        @Override
        protected String doInBackground(String... params) {
            Request r = new Request();
            return r.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends a dispute with a fixed rechargetype of "PHONE" and shows the server's reply text when
     * done.
     */
    class UpdateDisputeData extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.updateDisputeData);
        private int RowLen = 5;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public UpdateDisputeData(String agent_id, String amount, String msg) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "agent_id";
            MetaData[0][1] = agent_id;
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
            MetaData[2][0] = "amount";
            MetaData[2][1] = amount;
            MetaData[3][0] = "rechargetype";
            MetaData[3][1] = "PHONE";
            MetaData[4][0] = "message";
            MetaData[4][1] = msg;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(ReceiveContact.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progBar = new ProgressBar(ReceiveContact.this.context);
                progBar.setIndeterminateTintList(ColorStateList
                        .valueOf(getResources().getColor(R.color.FBlue)));

                progBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(ReceiveContact.this.context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            ReceiveContact.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    ReceiveContact.this.ShowMSG(result);
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request r = new Request();
            return r.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }


    }

    /**
     * Only the agent id and status are sent. date_phrase is kept solely for the report reload
     * afterwards, and the function name is a literal rather than a string resource.
     */
    class GetRecgargeStatus extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "getRechargeStatus";
        private int RowLen = 2;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String date_phrase;

        public GetRecgargeStatus(String agent_id, String status, String date_phrase) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "agent_id";
            MetaData[0][1] = agent_id;
            MetaData[1][0] = "status";
            MetaData[1][1] = status;
            this.date_phrase = date_phrase;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(ReceiveContact.this.context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progBar = new ProgressBar(ReceiveContact.this.context);
                progBar.setIndeterminateTintList(ColorStateList
                        .valueOf(getResources().getColor(R.color.FBlue)));

                progBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(ReceiveContact.this.context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            ReceiveContact.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // The reply text is not shown; the report is fetched again with the filter
                    // captured at click time, so the row's updated status appears.
                    new GetRechargeReport(date_phrase).execute();
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            Request r = new Request();
            return r.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Only request code 100 from the number search is handled. On RESULT_OK the shown and stored
     * balance both take "w_balance", and the report reloads unfiltered; a cancel only shows a
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String w_balance = data.getStringExtra("w_balance");
                wallet_amount.setText("\u20B9 " + w_balance);
                wallet_balance = w_balance;
                new GetRechargeReport("blank").execute();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, "Operation Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

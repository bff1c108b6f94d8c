/*
 * Runs the DTH recharge screen: it shows the wallet balance passed in, opens operator selection
 * for an entered number, and lists a recharge report fetched from the web server. Each server call
 * is an inner AsyncTask that fills a key/value MetaData array, shows a non-cancellable wait
 * dialog, calls Request.RequestToWebServer in the background and then acts on the reply.
 * GetRechargeReport replaces the shared List field that the ViewRechargeReport adapter reads. The
 * buttons on each row chain into GetDisputeData and then UpdateDisputeData, or into
 * GetRecgargeStatus, which reloads the report. Leaving through the back arrow or the back key
 * returns the current balance as the "w_balance" result.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dth extends AppCompatActivity {

    private TextView anotherbackpress;
    private TextView wallet_amount;
    private EditText phonenumber;
    private EditText searchdata;
    private ImageView calanderImage;
    private ImageView searchIcon;
    private ListView listView1;
    private ImageView searchIconOne;
    private String uid;
    private ViewRechargeReport viewRechargeReport;
    /**
     * Report rows. The field is null until the first reply arrives. Each row holds seven strings
     * in this order: status, phno, amount, agentid, opid, datetime, operator.
     * GetRechargeReport.onPostExecute builds them, and the adapter reads them by index.
     */
    private ArrayList<String[]> List = null;
    private Intent intent;
    private Context context;
    /**
     * Kept as the received string, replaced by the result of ChooseDthOperator, and handed back to
     * the caller on exit.
     */
    private String wallet_balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);

        anotherbackpress = findViewById(R.id.anotherbackpress);
        wallet_amount = findViewById(R.id.wallet_amount);
        phonenumber = findViewById(R.id.phonenumber);
        searchdata = findViewById(R.id.searchdata);
        calanderImage = findViewById(R.id.calanderImage);
        searchIcon = findViewById(R.id.searchIcon);
        listView1 = findViewById(R.id.listView1);
        searchIconOne = findViewById(R.id.searchIconOne);

        intent = getIntent();
        context = this;
        uid = intent.getStringExtra("uid");
        wallet_balance = intent.getStringExtra("w_balance");
        wallet_amount.setText("₹ " + wallet_balance);

        // The on-screen back arrow does the same thing as onBackPressed, so the caller gets the
        // balance either way.
        anotherbackpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("w_balance", wallet_balance);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        calanderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(searchdata, context);
            }
        });


        // An empty search field sends the literal "blank" as date_phrase instead of an empty
        // string. The initial load and the reload after a recharge use the same value.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = searchdata.getText().toString().trim();
                if (!search.equalsIgnoreCase("")) {
                    new GetRechargeReport(search).execute();
                } else {
                   new GetRechargeReport("blank").execute();
                }

            }
        });

        // Request code 100 must match the check in onActivityResult, which picks up the new
        // balance when ChooseDthOperator returns.
        searchIconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = phonenumber.getText().toString().trim();
                if (!search.equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, ChooseDthOperator.class);
                    intent.putExtra("number", search);
                    intent.putExtra("walletbalance", wallet_balance);
                    intent.putExtra("uid", uid);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(context, "Enter Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The adapter is attached before the first fetch. While List is null, getCount returns 0
        // and the list stays empty.
        viewRechargeReport = new ViewRechargeReport();
        listView1.setAdapter(viewRechargeReport);

        new GetRechargeReport("blank").execute();
    }


    /**
     * Opens a date picker set to today and writes the chosen date into selecteddate as
     * year-month-day, with month and day padded to two digits. For example, picking 5 March 2024
     * arrives as month 2 and day 5, which gives mdate 3 and the text "2024-03-05".
     */
    public void showDatePicker(final TextView selecteddate, final Context context) {
        // Use the current date as the default date in the date picker
        Calendar calendar = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.set(year, month, day);
                String monthd = "", daym = "";
                // DatePicker reports months from zero, so 1 is added before padding.
                int mdate = month + 1;
                if (mdate < 10) {
                    monthd = "0" + mdate;
                } else {
                    monthd = String.valueOf(mdate);
                }
                if (day < 10) {
                    daym = "0" + day;
                } else {
                    daym = String.valueOf(day);
                }
                selecteddate.setText(year + "-" + monthd + "-" + daym);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        // Show the DatePickerDialog
        datePickerDialog.show();
    }


    /**
     * Shows a cancellable alert with the app name and logo. The tasks use it to show server
     * replies as-is.
     */
    public void ShowMSG(String message) {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
        alert1.setMessage(message);
        alert1.setCancelable(true);
        AlertDialog dialog1 = alert1.create();
        dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog1.setTitle(getResources().getString(R.string.app_name));
        dialog1.show();
    }


    /**
     * Reacts only to request 100 with a non-null result. It takes the new balance, then clears
     * both input fields. Because the search field is now empty, the report is reloaded with
     * "blank".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && data != null) {
            wallet_balance = data.getStringExtra("w_balance");
            wallet_amount.setText("₹ " + wallet_balance);
            phonenumber.setText("");
            searchdata.setText("");
            new GetRechargeReport("blank").execute();
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("w_balance", wallet_balance);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Sends a dispute message for one DTH recharge. The request carries five pairs: agent_id, uid,
     * amount, the fixed rechargetype "DTH" and the user's message. The server reply is shown
     * verbatim.
     */
    class UpdateDisputeData extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        private int RowLen;
        private String MetaData[][];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * Called from the OK button of the dispute dialog, which passes the row's agent id and
         * amount plus the typed message.
         */
        public UpdateDisputeData(String agent_id, String amount, String data) {

            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.updateDisputeData);
            RowLen = 5;
            MetaData = new String[RowLen][2];

            MetaData[0][0] = "agent_id";
            MetaData[0][1] = agent_id;
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
            MetaData[2][0] = "amount";
            MetaData[2][1] = amount;
            MetaData[3][0] = "rechargetype";
            MetaData[3][1] = "DTH";
            MetaData[4][0] = "message";
            MetaData[4][1] = data;


        }


        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar dialogue = new ProgressBar(context);
                dialogue.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams dialogueParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialogue.setLayoutParams(dialogueParam);
                alert1.setView(dialogue);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String webServerResponseStr) {
            // Closes the wait dialog before the reply is shown, so the reply does not appear
            // behind it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    ShowMSG(webServerResponseStr);
                }
            });


        }

        @Override
        protected String doInBackground(String... params) {
            String WebServerResponseStr = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return WebServerResponseStr;
        }
    }


    /**
     * Asks the server whether a successful recharge row may be disputed. It sends the row's agent
     * id (index 3), the uid and the amount (index 2).
     */
    class GetDisputeData extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        private int RowLen;
        private String MetaData[][];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private LayoutInflater inflater;
        private String strings[];


        public GetDisputeData(String[] strings) {

            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.getDisputeData);
            RowLen = 3;
            MetaData = new String[RowLen][2];

            MetaData[0][0] = "agent_id";
            MetaData[0][1] = strings[3];
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
            MetaData[2][0] = "amount";
            MetaData[2][1] = strings[2];

            // The row is kept so that the OK button can reuse the same agent id and amount for
            // UpdateDisputeData.
            this.strings=strings;

            inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar dialogue = new ProgressBar(context);
                dialogue.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams dialogueParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialogue.setLayoutParams(dialogueParam);
                alert1.setView(dialogue);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String webServerResponseStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply opens a dialog where the user can type a dispute. Any other
                    // reply is treated as the server's answer and shown as a message instead.
                    if (webServerResponseStr.equalsIgnoreCase("")) {


                        AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
                        alert1.setCancelable(false);
                        View view = inflater.inflate(R.layout.dispute, null);
                        EditText disputetext = view.findViewById(R.id.disputetext);
                        alert1.setView(view);


                        alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                String datamsg = disputetext.getText().toString().trim();
                                // If the typed text is blank, nothing is sent and the dialog just
                                // closes.
                                if (!datamsg.equalsIgnoreCase("")) {
                                    String agent_id = strings[3];
                                    String amount = strings[2];
                                    new UpdateDisputeData(agent_id, amount, datamsg).execute();
                                }

                                dialog.cancel();
                            }
                        });
                        alert1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = alert1.create();
                        alert.show();
                    } else {
                        ShowMSG(webServerResponseStr);
                    }
                }
            });


        }

        @Override
        protected String doInBackground(String... params) {
            String WebServerResponseStr = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return WebServerResponseStr;
        }
    }

    /**
     * Sends a pending row's agent id and its current status to the server. The reply is not read;
     * when it arrives, the report is reloaded so the row shows its new status.
     */
    class GetRecgargeStatus extends AsyncTask<String, String, String> {

        private String URL, FunctionName;
        private int RowLen;
        private String MetaData[][];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String date_phrase;
        /**
         * date_phrase is the search text captured when the row button was pressed, or "blank". The
         * reload therefore repeats that search rather than reading the field later.
         */
        public GetRecgargeStatus(String agent_id, String status,String date_phrase) {

            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.getRechargeStatusdth);
            RowLen = 2;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "agent_id";
            MetaData[0][1] = agent_id;
            MetaData[1][0] = "status";
            MetaData[1][1] = status;
            this.date_phrase=date_phrase;
        }


        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar dialogue = new ProgressBar(context);
                dialogue.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams dialogueParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialogue.setLayoutParams(dialogueParam);
                alert1.setView(dialogue);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String webServerResponseStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // A new GetRechargeReport is started only after this task's wait dialog
                    // closes, so the two wait dialogs follow one after the other.
                    new GetRechargeReport(date_phrase).execute();
                }
            });


        }

        @Override
        protected String doInBackground(String... params) {
            String WebServerResponseStr = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return WebServerResponseStr;
        }
    }



    /**
     * Adapter over the List field. getItem returns null and getItemId returns 0, so rows are
     * reached only through List by position. A fresh row view is inflated on every getView call,
     * and convertView is not used.
     */
    class ViewRechargeReport extends BaseAdapter {

        class Holder {
            TextView recharge_status;
            TextView number;
            TextView amountdata;
            TextView agentid;
            TextView datetime;
            ImageView syncronize;
            TextView opid;
            TextView operatorName;
        }

        private LayoutInflater inflater;

        public ViewRechargeReport() {
            super();
            inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (null != List) {
                count = List.size();
            }
            return count;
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
            // With no rows, getView returns null. The list does not ask for a view when getCount
            // is 0.
            if (getCount() > 0) {
                View vi = inflater.inflate(R.layout.recharge_report, null);
                final Holder holder = new Holder();
                holder.recharge_status = vi.findViewById(R.id.recharge_status);
                holder.number = vi.findViewById(R.id.number);
                holder.amountdata = vi.findViewById(R.id.amountdata);
                holder.agentid = vi.findViewById(R.id.agentid);
                holder.datetime = vi.findViewById(R.id.datetime);
                holder.syncronize = vi.findViewById(R.id.syncronize);
                holder.opid = vi.findViewById(R.id.opid);
                holder.operatorName = vi.findViewById(R.id.operatorName);

                // Reads the row by index, following the order GetRechargeReport uses. Index 6 is
                // the operator and index 5 is the date and time.
                String arr[] = List.get(position);
                holder.recharge_status.setText(arr[0]);
                holder.number.setText("Number : " + arr[1]);
                holder.amountdata.setText("Amount : ₹ " + arr[2]);
                holder.agentid.setText("Agent Id : " + arr[3]);
                holder.opid.setText("OPID : " + arr[4]);
                holder.operatorName.setText("Operator : " + arr[6]);

                // The datetime value must have at least three space-separated parts, and its first
                // part three slash-separated parts. The first two date parts are swapped: a value
                // such as "03/25/2024 10:15 AM" shows as "25/03/2024 10:15 AM".
                String data[] = arr[5].split(" ", -1);

                String[] splitDate = data[0].split("/", -1);
                String finaldate = splitDate[1] + "/" + splitDate[0] + "/" + splitDate[2];
                String dateTime = finaldate + " " + data[1] + " " + data[2];
                holder.datetime.setText("Date&Time : " + dateTime);


                // The status sets the badge colour and the action icon. "Success" shows the
                // dispute icon and "Failed" hides the icon. "Request Accepted" is relabelled
                // "Pending" and keeps the icon visible with its layout drawable. Any other status
                // keeps the layout defaults.
                if (arr[0].equalsIgnoreCase("Success")) {
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    holder.syncronize.setVisibility(View.VISIBLE);
                    holder.syncronize.setImageDrawable(getResources().getDrawable(R.drawable.dispute));
                } else if (arr[0].equalsIgnoreCase("Failed")) {
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.syncronize.setVisibility(View.INVISIBLE);
                } else if (arr[0].equalsIgnoreCase("Request Accepted")) {
                    holder.recharge_status.setText("Pending");
                    holder.recharge_status.setBackgroundColor(getResources().getColor(R.color.YtB));
                    holder.syncronize.setVisibility(View.VISIBLE);

                }

                // The click re-reads the row from List at this position when tapped, rather than
                // using the row captured when the view was built. Success rows start the dispute
                // check; pending rows start a status refresh. Other statuses do nothing.
                holder.syncronize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] list = List.get(position);
                        if (list[0].equalsIgnoreCase("Success")) {
                            new GetDisputeData(list).execute();
                        } else if (list[0].equalsIgnoreCase("Request Accepted")) {
                            String agent_id = list[3];
                            String status = list[0];
                            // The current search text is passed on, with empty replaced by
                            // "blank", so the reload after the status call shows the same filter.
                            String search=searchdata.getText().toString().trim();
                            if(search.equalsIgnoreCase("")){
                                search="blank";
                            }
                            new GetRecgargeStatus(agent_id, status,search).execute();
                        }

                    }
                });

                return vi;
            }
            return null;
        }
    }


    /**
     * Loads the DTH recharge report for a date phrase and the uid, then rebuilds List from the
     * reply.
     */
    public class GetRechargeReport extends AsyncTask<String, String, String> {


        private String URL, FunctionName;
        private int RowLen;
        private String MetaData[][];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * date_phrase is either a yyyy-MM-dd date from the picker or "blank".
         */
        GetRechargeReport(String date_phrase) {

            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.getRechargeReportdth);
            RowLen = 2;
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
                alert1.setCancelable(false);
                ProgressBar dialogue = new ProgressBar(context);
                dialogue.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams dialogueParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialogue.setLayoutParams(dialogueParam);
                alert1.setView(dialogue);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String webServerResponseStr) {
            // Closes the wait dialog before parsing, so a parse failure can show its message on
            // top.
            dialog1.cancel();
            // List is replaced with an empty list before parsing, so an empty reply clears the
            // view. A failed reply also clears it, apart from rows parsed before the failure.
            List = new ArrayList<String[]>();
            // The reply must be a JSON array of objects that each have all seven keys. If the
            // reply is not an array, or any key is missing, the JSONException branch shows the raw
            // reply as a message.
            if (!webServerResponseStr.equalsIgnoreCase("")) {
                try {
                    JSONArray transactionArray = new JSONArray(webServerResponseStr);
                    for (int i = 0, length = transactionArray.length(); i < length; i++) {
                        JSONObject jsonObject = transactionArray.getJSONObject(i);

                        List.add(new String[]{jsonObject.getString("status"), jsonObject.getString("phno"), jsonObject.getString("amount"), jsonObject.getString("agentid"), jsonObject.getString("opid"), jsonObject.getString("datetime"), jsonObject.getString("operator")});
                    }
                } catch (JSONException e) {
                    ShowMSG(webServerResponseStr);
                }
            }
            // Tells the list to redraw from the new List. getCount reads the field directly, so
            // this call is what makes the new rows appear.
            viewRechargeReport.notifyDataSetChanged();


        }

        @Override
        protected String doInBackground(String... params) {
            String WebServerResponseStr = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return WebServerResponseStr;
        }

    }

}

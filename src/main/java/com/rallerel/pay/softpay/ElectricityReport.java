/*
 * Shows a user's electricity bill transactions: the user picks Online or Offline, optionally types
 * a phrase or picks a date into the same field, and the search icon loads matching rows from the
 * server into a list. Three AsyncTask inner classes share the activity's uid, reportType, context
 * and List fields: GetBill rebuilds List, CreatePrintingLink asks for a print reference and opens
 * a report URL outside the app, and RefreshBillPaymentStatus rechecks one transaction and, on
 * success, reruns GetBill. ReceipiantAdapter draws List rows and wires each row's report and
 * refresh buttons to those tasks. Each task shows a non-cancelable progress dialog before its
 * request and cancels it when the response arrives.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ElectricityReport extends AppCompatActivity {
    private Intent intent;
    private RadioButton online,offline;
    private EditText phrasetext;
    private ImageView calander,search;
    /**
     * uid comes from the launching Intent's "uid" extra and is sent with every request. reportType
     * starts empty, and search and refresh both refuse to query until a radio button sets it to
     * "Online" or "Offline".
     */
    private String uid,reportType="";
    private ListView listViewx;
    /**
     * Rows from the last GetBill response, each a six-element String array. It is null until the
     * first response, which the adapter treats as zero rows.
     */
    private ArrayList<String[]> List;
    private ReceipiantAdapter receipiantAdapter;
    /**
     * The activity itself, kept so the inner tasks, adapter and listeners can build dialogs,
     * toasts and the inflater.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_report);
        online=findViewById(R.id.online);
        offline=findViewById(R.id.offline);
        phrasetext=findViewById(R.id.phrasetext);
        calander=findViewById(R.id.calander);
        search=findViewById(R.id.search);
        listViewx=findViewById(R.id.listViewx);
        context=this;


        intent=getIntent();
        uid=intent.getStringExtra("uid");
        // Both listeners act only when a button becomes checked, so reportType holds whichever was
        // checked last. Nothing here sets it back to empty once it is set.
        online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    reportType ="Online";
                }
            }
        });

        offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    reportType ="Offline";
                }
            }
        });
        calander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date overwrites whatever is in phrasetext, so the search field
                // carries either typed text or a date, never both.
                showDatePicker(phrasetext,context);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phrase is still sent; only an empty reportType blocks the request.
                String phrase=phrasetext.getText().toString().trim();
                if(!reportType.equalsIgnoreCase(""))
                {
                    new GetBill(phrase).execute();
                }
                else
                {
                    Toast.makeText(context,"Please select report type",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter is attached before any data exists; getCount returns 0 while List is null.
        receipiantAdapter=new ReceipiantAdapter();
        listViewx.setAdapter(receipiantAdapter);

    }
    /**
     * Opens a date dialog that starts on today's date and writes the chosen date into selecteddate
     * as year-month-day, with month and day padded to two digits. myCalendar supplies the start
     * date; myCalendar1 is only set.
     */
    public void showDatePicker(final EditText selecteddate, final Context context)
    {
        Calendar myCalendar = Calendar.getInstance(); //  get today date
        Calendar myCalendar1 = Calendar.getInstance(); //  get today date
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar1.set(year, monthOfYear, dayOfMonth);

                String monthString="";
                // DatePicker months start at 0, so 1 is added. Picking the third month, day 5,
                // gives monthOfYear 2, month 3, and text ending in "-03-05".
                int month=monthOfYear+1;
                if(month<10)
                    monthString="0"+month;
                else
                    monthString=String.valueOf(month);

                String dayString="";
                int day=dayOfMonth;
                if(day<10)
                    dayString="0"+day;
                else
                    dayString=String.valueOf(day);
                selecteddate.setText(year+"-"+monthString+"-"+dayString);
            }

        };

        new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }
    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller before finishing, whatever the user did here.
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Sends orderid and uid to the retailer URL's print-link function. The whole response string
     * is then used as the order reference in the report URL.
     */
    class CreatePrintingLink extends AsyncTask<String,String,String> {
        /**
         * Field initialisers run when the task is constructed, inside a row click on the UI
         * thread, so the URL and function name are read at that moment.
         */
        private String URL = VoltStorage.getUrlretailer();
        private String FunctionName = getResources().getString(R.string.generatePrintingLinkForElectricity);
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private int RowLen = 2;
        /**
         * Key/value pairs passed to RequestToWebServer together with RowLen, which must equal the
         * number of filled rows.
         */
        private String MetaData[][] = new String[RowLen][2];
        public CreatePrintingLink(String orderid) {
            MetaData[0][0] = "orderid";
            MetaData[0][1] = orderid;
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressDialog = new ProgressBar(context);
                progressDialog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressDialog);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {

            }
        }
        @Override
        protected String doInBackground(String... strings) {
            String response = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);

            return response;
        }
        @Override
        protected void onPostExecute( final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            ElectricityReport.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty response opens nothing. Otherwise the response becomes rm and uid
                    // becomes xm: response "A1" and uid "U9" give the report URL plus
                    // "?rm=A1&xm=U9".
                    if (!s.equalsIgnoreCase("")) {
                        String printcode2="";
                        String orderid="";
                        orderid=s;

                        printcode2=uid;
                        String url=VoltStorage.getUrlprintreportElectric()+"?rm="+orderid+"&xm="+printcode2;
                        // ACTION_VIEW hands the URL to whichever installed app handles it, usually
                        // a browser.
                        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(url) );
                        startActivity(browse);
                    }
                }
            });
        }
    }
    /**
     * Posts uid, the search phrase and reportType to the hybrid URL's report function and rebuilds
     * List from the JSON array it returns.
     */
    class GetBill extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getElectricityReport);
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private int RowLen = 3;
        private String MetaData[][] = new String[RowLen][2];
        /**
         * reportType is copied when the task is built, so changing the radio selection later does
         * not alter a request already running.
         */
        public GetBill(String phrase) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "phrase";
            MetaData[1][1] = phrase;
            MetaData[2][0] = "reportType";
            MetaData[2][1] = reportType;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressDialog = new ProgressBar(context);
                progressDialog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressDialog);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {

            }
        }
        @Override
        protected String doInBackground(String... strings) {
            String response= new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }
        @Override
        protected void onPostExecute( final String s) {
            ElectricityReport.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // List is replaced before parsing. The adapter is told that List changed
                    // whether or not every row parses.
                    List=new ArrayList<String[]>();
                    // An empty response leaves List as an empty list, so the list view is cleared.
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            // Every element must be an object with all six keys. getString throws
                            // on a missing key, the catch ends the loop, and rows parsed before
                            // the failure stay in List.
                            JSONArray jsonArray=new JSONArray(s);
                            int len=jsonArray.length();
                            for(int i=0;i<len;i++)
                            {
                                JSONObject object=jsonArray.getJSONObject(i);
                                String orderid=object.getString("orderid");
                                String consumernumber=object.getString("consumernumber");
                                String customername=object.getString("customername");
                                String amount=object.getString("amount");
                                String datetime=object.getString("datetime");
                                String status=object.getString("status");
                                // The array order fixes the indexes getView reads: 0 order id, 1
                                // consumer number, 2 customer name, 3 amount, 4 datetime, 5
                                // status.
                                List.add(new String[]{orderid,consumernumber,customername,amount,datetime,status});
                            }

                            receipiantAdapter.notifyDataSetChanged();
                        }catch (Exception e)
                        {

                        }
                    }
                    receipiantAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Adapter over the activity's List field. getItem and getItemId return fixed values, so rows
     * reach their data only through position.
     */
    class ReceipiantAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        public ReceipiantAdapter() {
            super();
            // The inflater comes from context, which onCreate sets before it builds the adapter.
            inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            if(List!=null)
            {
                return List.size();
            }
            else
            {
                return 0;
            }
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
        public View getView(final int position, View view, ViewGroup parent) {
            // A fresh row view is inflated on every call and the recycled view passed in is
            // discarded, so no colors or visibility carry over between rows.
            if(getCount()>0)
            {
                view=inflater.inflate(R.layout.electricreport,null);
                Holder holder=new Holder();
                String list[]=List.get(position);

                holder.orderid=view.findViewById(R.id.orderid);
                holder.ConsumerNumber=view.findViewById(R.id.ConsumerNumber);
                holder.ConsumerNAme=view.findViewById(R.id.ConsumerNAme);
                holder.Amount=view.findViewById(R.id.Amount);
                holder.DateTime=view.findViewById(R.id.DateTime);
                holder.Status=view.findViewById(R.id.Status);
                holder.report=view.findViewById(R.id.report);
                holder.refresh=view.findViewById(R.id.refresh);

                holder.orderid.setText("TxnId : "+list[0]);
                holder.ConsumerNumber.setText(list[1]);
                holder.ConsumerNAme.setText(list[2]);
                holder.Amount.setText("₹ "+list[3]);
                // swap the first two parts of the date, keep the time parts
                String[] datetime=list[4].split(" ");
                String[] date=datetime[0].split("/");
                String formattedDate=date[1]+"/"+date[0]+"/"+date[2]+" "+datetime[1]+" "+datetime[2];
                holder.DateTime.setText(formattedDate);
                // Status "requested" is shown as Pending; every other status is shown as received.
                if (list[5].equalsIgnoreCase("requested"))
                {
                    holder.Status.setText("Pending");
                }
                else
                {
                    holder.Status.setText(list[5]);
                }
                holder.report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads List again at this position, so it uses whatever List
                        // holds when tapped, not when the row was drawn.
                        String[] list=List.get(position);
                        new CreatePrintingLink(list[0]).execute();
                    }
                });
                holder.refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refresh checks the current radio selection, not the report type used for
                        // the search that produced this row.
                        if (reportType.equalsIgnoreCase("Online"))
                        {
                            String orderid=List.get(position)[0];
                            new RefreshBillPaymentStatus(orderid).execute();
                        }
                        else
                        {
                            Toast.makeText(context,"This refresh feature is available for Online payment only",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // success or Paid and failed or Rejected each get their own color and hide
                // refresh. Any other status keeps refresh visible and uses the third color set.
                // Matching ignores case.
                if(list[5].equalsIgnoreCase("success") || list[5].equalsIgnoreCase("Paid"))
                {
                    holder.orderid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.ConsumerNumber.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.ConsumerNAme.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.Amount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.DateTime.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.Status.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.refresh.setVisibility(View.INVISIBLE);
                }
                else if(list[5].equalsIgnoreCase("failed") || list[5].equalsIgnoreCase("Rejected"))
                {
                    holder.orderid.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.ConsumerNumber.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.ConsumerNAme.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.Amount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.DateTime.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.Status.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.refresh.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.orderid.setTextColor(getResources().getColor(R.color.YtB));
                    holder.ConsumerNumber.setTextColor(getResources().getColor(R.color.YtB));
                    holder.ConsumerNAme.setTextColor(getResources().getColor(R.color.YtB));
                    holder.Amount.setTextColor(getResources().getColor(R.color.YtB));
                    holder.DateTime.setTextColor(getResources().getColor(R.color.YtB));
                    holder.Status.setTextColor(getResources().getColor(R.color.YtB));
                }
            }
            else
            {
                view=null;
            }
            return view;
        }
        class Holder
        {
            private TextView orderid,ConsumerNumber,ConsumerNAme,Amount,DateTime,Status;
            private  LinearLayout report,refresh;
        }
    }

    /**
     * Asks the server to recheck one transaction by txnId. On sts "success" it reruns the current
     * search; otherwise it shows the server's resp text.
     */
    class RefreshBillPaymentStatus extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.checkStatusElectricityBill);
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private int RowLen = 1;
        private String MetaData[][] = new String[RowLen][2];

        RefreshBillPaymentStatus(String OrderId) {
            MetaData[0][0] = "txnId";
            MetaData[0][1] = OrderId;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressDialog = new ProgressBar(context);
                progressDialog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressDialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressDialog);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return response;
        }

        @Override
        protected void onPostExecute( final String s) {
            // The JSON must carry sts, and wallet_balance on success, or resp otherwise. A missing
            // key throws into the catch, which shows nothing.
            ElectricityReport.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (!s.equalsIgnoreCase("")) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(s);
                            String sts = obj.getString("sts");
                            if (sts.equalsIgnoreCase("success")) {
                                obj.getString("wallet_balance");
                                // The search is rebuilt from the field's current text and the
                                // current reportType, so the refreshed list follows any edits made
                                // since the last search.
                                String phrase=phrasetext.getText().toString().trim();
                                if(!reportType.equalsIgnoreCase(""))
                                {
                                    new GetBill(phrase).execute();
                                }
                                else
                                {
                                    Toast.makeText(context,"Please select report type",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String resp = obj.getString("resp");
                                Toast.makeText(context, resp, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // Only an empty response gets this toast; unparsable replies are caught
                        // without feedback.
                        Toast.makeText(context, "No Response From Server", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}

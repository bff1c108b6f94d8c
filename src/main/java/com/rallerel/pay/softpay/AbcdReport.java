/*
 * Shows a date-filtered report of transfer transactions and lets the user open a printable receipt
 * for finished ones. The activity collects a status, a search phrase and a from/to date range,
 * then runs GetTransaction to send them with the user id to the server. The JSON rows that come
 * back fill the shared List field, which TransactionABCDAdapter reads to build one coloured row
 * per transaction. Tapping the print icon on a row runs GetRequestKeyAbcd, which gets a key for
 * that transaction and opens the receipt URL in an outside viewer.
 */
package com.rallerel.pay.softpay;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity itself is the Context for every dialog, inflater and task. The inner tasks and the
 * adapter read its uid, context and List fields directly, so onCreate must set them before any of
 * those run.
 */
public class AbcdReport extends AppCompatActivity {
    private Intent intent;
    private Context context;
    /**
     * Taken from the launching intent's "uid" extra. It is sent with both server requests and
     * added to the receipt URL as the "xm" parameter.
     */
    private String uid;
    private TextView datefrom;
    private TextView dateto;
    private ImageView datefromicon;
    private ImageView datetoicon;
    private Spinner selectstateabcd;
    private String state;
    private EditText edittextphrease;
    private ImageView searchabcdtransaction;
    private ListView listView1;
    private TransactionABCDAdapter abcdAdapter;
    /**
     * Parsed report rows shared by the fetch task and the adapter. Each entry is a 17-element
     * array in server column order. It stays null until the first response parses, and getCount
     * treats null as an empty list.
     */
    private ArrayList<String[]> List = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abcd_report);
        datefrom = findViewById(R.id.datefrom);
        dateto = findViewById(R.id.dateto);
        datefromicon = findViewById(R.id.datefromicon);
        datetoicon = findViewById(R.id.datetoicon);
        selectstateabcd = findViewById(R.id.selectstateabcd);
        edittextphrease = findViewById(R.id.edittextphrease);
        listView1 = findViewById(R.id.listView1);
        searchabcdtransaction = findViewById(R.id.searchabcdtransaction);
        intent = getIntent();
        context = this;
        // If the launching intent has no "uid" extra this is null, and that null is sent as the
        // uid value in both requests.
        uid = intent.getStringExtra("uid");
        datefromicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(datefrom, context);
            }
        });

        // Both date fields start at today in yyyy-MM-dd form, the same shape that showDatePicker
        // writes. So a search with no picked dates covers just the current day.
        DateFormat obj = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat objdateto = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date res = Calendar.getInstance().getTime();
        String strDate = obj.format(res);
        String strDateTo = objdateto.format(Calendar.getInstance().getTime());
        datefrom.setText(strDate);
        dateto.setText(strDateTo);

        datetoicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateto, context);
            }
        });
        abcdAdapter = new TransactionABCDAdapter();
        listView1.setAdapter(abcdAdapter);

        // Each tap reads the current filter values and starts a new fetch task. Nothing stops a
        // second tap from running another fetch while one is still in progress.
        searchabcdtransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read from the selectstatus string array by the spinner's selected
                // position. The array order must match the spinner's entries, or the wrong status
                // is sent.
                String status =getResources().getStringArray(R.array.selectstatus)[selectstateabcd.getSelectedItemPosition()].trim();
                String searchText = edittextphrease.getText().toString().trim();
                String dateFrom = datefrom.getText().toString().trim();
                String dateTo = dateto.getText().toString().trim();
                // The filters go in through the constructor rather than execute's varargs, because
                // doInBackground ignores its params.
                new GetTransaction(status,searchText,dateFrom,dateTo).execute();
            }
        });

    }
    /**
     * Opens a date dialog that starts on today's date, whatever the TextView currently shows, and
     * writes the chosen date back into the given TextView as yyyy-MM-dd. The dialog does not check
     * that the from date comes before the to date.
     */
    public void showDatePicker(final TextView selecteddate , final Context context)
    {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        date.set(year, monthOfYear, dayOfMonth);
                        // DatePicker months count from zero, so one is added before formatting.
                        // For example, month index 2 becomes 3 and is padded to "03"; a day of 5
                        // becomes "05", while 12 stays "12".
                        monthOfYear= monthOfYear+1;
                        String monthOfYearStr = monthOfYear<10?"0"+monthOfYear:String.valueOf(monthOfYear);
                        String dayOfMonthStr = dayOfMonth<10?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                        selecteddate.setText(year + "-"
                                + monthOfYearStr + "-" + dayOfMonthStr);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
    /**
     * Shows a modal message with a single OK button and the app logo and name as its title. Any
     * exception while building or showing the dialog is caught and dropped, so the message is just
     * not shown.
     */
    private void MessageBox(String MSG) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(MSG);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            alertDialog.setTitle(getResources().getString(R.string.app_name));
            alertDialog.show();
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * Background fetch of the report. onPreExecute shows a spinner dialog, doInBackground makes
     * the blocking server call, and onPostExecute parses the reply into List and refreshes the
     * adapter. A new instance is needed for every search, because an AsyncTask can run only once.
     */
    class GetTransaction extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        /**
         * Field initializers run when the task is built on the main thread, so the URL and
         * function name are fixed before execute is called.
         */
        private String FunctionName = getResources().getString(R.string.getABCDReport);
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String[][] MetaData;
        private int RowLen=5;
        public GetTransaction(String status,String searchText,String dateFrom,String dateTo) {
            // Request parameters as name/value pairs, one pair per row. RowLen is the number of
            // pairs and is passed along with the array, so adding a parameter means raising RowLen
            // and filling the new row.
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "status";
            MetaData[1][1] = status;
            MetaData[2][0] = "searchText";
            MetaData[2][1] = searchText;
            MetaData[3][0] = "dateFrom";
            MetaData[3][1] = dateFrom;
            MetaData[4][0] = "dateTo";
            MetaData[4][1] = dateTo;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar pr = new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams vv = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(vv);
                alert1.setView(pr);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog1.cancel();
                    // An empty reply is treated as no response and gets a message box. Any
                    // non-empty reply is parsed as a JSON array of arrays.
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            // The array is parsed before List is replaced. If the reply is not
                            // valid JSON, the exception is thrown here, List keeps the previous
                            // search's rows, and the list is redrawn unchanged.
                            JSONArray ja = new JSONArray(s);
                            int ljoData = ja.length();
                            // From here a fresh list replaces the old one, so rows from an earlier
                            // search are dropped. If a later row fails to parse, only the rows
                            // read before it are shown.
                            List = new ArrayList<String[]>();
                            if (ljoData > 1) {
                                // Element 0 of the reply is skipped, and data rows start at index
                                // 1. For example, a reply of length 4 gives 3 rows, and a reply of
                                // length 1 gives an empty list.
                                for (int i = 1; i < ljoData; i++) {
                                    JSONArray ja_temp = ja.getJSONArray(i);
                                    String transacionid = ja_temp.getString(0);
                                    String amount = ja_temp.getString(1);
                                    String transfermode = ja_temp.getString(2);
                                    String accountnumber = ja_temp.getString(3);
                                    String ifscode = ja_temp.getString(4);
                                    String bnkname = ja_temp.getString(5);
                                    String branchname = ja_temp.getString(6);
                                    String beneficiaryname = ja_temp.getString(7);
                                    String status = ja_temp.getString(8);
                                    String datetime = ja_temp.getString(9);
                                    String SenderPhone = ja_temp.getString(10);
                                    String panno = ja_temp.getString(11);
                                    String bankrrn = ja_temp.getString(12);
                                    String charge = ja_temp.getString(13);
                                    String igst = ja_temp.getString(14);
                                    String sgst = ja_temp.getString(15);
                                    String cgst = ja_temp.getString(16);
                                    // Each inner array must have at least 17 entries, indices 0 to
                                    // 16. The order kept here is the order the adapter uses: index
                                    // 8 is the status that sets the row colour, and index 0 is the
                                    // id sent when printing.
                                    List.add(new String[]{transacionid, amount, transfermode, accountnumber, ifscode, bnkname,branchname,beneficiaryname,status,datetime,SenderPhone,panno,bankrrn,charge,igst,sgst,cgst});
                                }
                            }

                        } catch (JSONException e) {
                        }
                        // The adapter is refreshed even when parsing fails partway, so the list
                        // always shows whatever List now holds.
                        abcdAdapter.notifyDataSetChanged();
                    } else {
                        MessageBox("No response from server");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Blocking network call on the worker thread. The execute arguments are unused, and
            // all input comes from MetaData built in the constructor.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
    /**
     * Shows each array in List as one row. The row's colours depend on the status at index 8, and
     * only finished transactions get a working print icon.
     */
    class    TransactionABCDAdapter extends BaseAdapter {

        /**
         * Holds the row's views for the current getView call only. It is never attached to the
         * view as a tag.
         */
        class Holder {
            TextView transacionid;
            TextView amount;
            TextView status;
            TextView transfermode ;
            TextView accountnumber ;
            TextView ifscode ;
            TextView bnkname ;
            TextView bankrrn ;
            TextView beneficiaryname;
            TextView branchname;
            TextView datetime;
            TextView SenderPhone;
            TextView panno;
            TextView charge;
            TextView igst;
            TextView sgst;
            TextView cgst;
            ImageView operationicon;
        }
        private LayoutInflater inflater;
        public TransactionABCDAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Zero rows until the first successful parse sets List.
            if (List != null) {
                return List.size();
            } else {
                return 0;
            }
        }
        /**
         * Rows are not reached through getItem or getItemId; getView and the print click read List
         * by position instead.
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated every time; convertView is not reused
            View view = null;
            // Rows are built only when the list has entries. ListView asks for a position only
            // when getCount is above zero, so the null path is not normally reached.
            if (getCount() > 0) {
                String strings[] = List.get(position);
                view = inflater.inflate(R.layout.abcdledgerview, null);
                Holder holder = new Holder();
                holder.transacionid = view.findViewById(R.id.transacionid);
                holder.amount = view.findViewById(R.id.amount);
                holder.status = view.findViewById(R.id.status);
                holder.transfermode = view.findViewById(R.id.transfermode);
                holder.accountnumber = view.findViewById(R.id.accountnumber);
                holder.ifscode = view.findViewById(R.id.ifscode);
                holder.bnkname = view.findViewById(R.id.bnkname);
                holder.bankrrn = view.findViewById(R.id.bankrrn);
                holder.beneficiaryname = view.findViewById(R.id.beneficiaryname);
                holder.branchname = view.findViewById(R.id.branchname);
                holder.datetime = view.findViewById(R.id.datetime);
                holder.SenderPhone = view.findViewById(R.id.SenderPhone);
                holder.panno = view.findViewById(R.id.panno);
                holder.charge = view.findViewById(R.id.charge);
                holder.igst = view.findViewById(R.id.igst);
                holder.sgst = view.findViewById(R.id.sgst);
                holder.cgst = view.findViewById(R.id.cgst);
                holder.operationicon = view.findViewById(R.id.operationicon);
                holder.transacionid.setText(strings[0]);
                // The amount and the four charge and tax fields get a rupee sign in front; the
                // other fields are shown as received.
                holder.amount.setText("₹ " + strings[1]);
                holder.transfermode.setText(strings[2]);
                holder.accountnumber.setText(strings[3]);
                holder.ifscode.setText(strings[4]);
                holder.bnkname.setText(strings[5]);
                holder.branchname.setText(strings[6]);
                holder.beneficiaryname.setText(strings[7]);
                holder.status.setText(strings[8]);
                holder.datetime.setText(strings[9]);
                holder.SenderPhone.setText(strings[10]);
                holder.panno.setText(strings[11]);
                holder.bankrrn.setText(strings[12]);
                holder.charge.setText("₹ " + strings[13]);
                holder.igst.setText("₹ " + strings[14]);
                holder.sgst.setText("₹ " + strings[15]);
                holder.cgst.setText("₹ " + strings[16]);
                // Status matching ignores case. "updated" and "processed" count as finished: the
                // text turns LightGreen and the print action is wired up. Any status not in the
                // three groups keeps the layout's default colours and gets no click handler.
                if (strings[8].equalsIgnoreCase("updated")||strings[8].equalsIgnoreCase("processed")) {
                    holder.transacionid.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.amount.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.transfermode.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.accountnumber.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.ifscode.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.bnkname.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.branchname.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.beneficiaryname.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.status.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.datetime.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.SenderPhone.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.panno.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.bankrrn.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.charge.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.igst.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.sgst.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.cgst.setTextColor(getResources().getColor(R.color.LightGreen));

                    // Only finished rows set the print icon and listener. Other rows show whatever
                    // icon the abcdledgerview layout sets.
                    holder.operationicon.setImageDrawable(getResources().getDrawable(R.drawable.printiconabcd));
                    holder.operationicon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The row is read again from List when the icon is tapped, using the
                            // position at that moment, and its transaction id (index 0) is sent to
                            // get the receipt key.
                            String[] strings = List.get(position);
                            new GetRequestKeyAbcd(strings[0]).execute();
                        }
                    });
                } else if (strings[8].equalsIgnoreCase("processing")||strings[8].equalsIgnoreCase("pending")||
                        strings[8].equalsIgnoreCase("created")||strings[8].equalsIgnoreCase("initiated")||strings[8].equalsIgnoreCase("queued")) {
                    holder.transacionid.setTextColor(getResources().getColor(R.color.YtB));
                    holder.amount.setTextColor(getResources().getColor(R.color.YtB));
                    holder.transfermode.setTextColor(getResources().getColor(R.color.YtB));
                    holder.accountnumber.setTextColor(getResources().getColor(R.color.YtB));
                    holder.ifscode.setTextColor(getResources().getColor(R.color.YtB));
                    holder.bnkname.setTextColor(getResources().getColor(R.color.YtB));
                    holder.branchname.setTextColor(getResources().getColor(R.color.YtB));
                    holder.beneficiaryname.setTextColor(getResources().getColor(R.color.YtB));
                    holder.status.setTextColor(getResources().getColor(R.color.YtB));
                    holder.datetime.setTextColor(getResources().getColor(R.color.YtB));
                    holder.SenderPhone.setTextColor(getResources().getColor(R.color.YtB));
                    holder.panno.setTextColor(getResources().getColor(R.color.YtB));
                    holder.bankrrn.setTextColor(getResources().getColor(R.color.YtB));
                    holder.charge.setTextColor(getResources().getColor(R.color.YtB));
                    holder.igst.setTextColor(getResources().getColor(R.color.YtB));
                    holder.sgst.setTextColor(getResources().getColor(R.color.YtB));
                    holder.cgst.setTextColor(getResources().getColor(R.color.YtB));
                } else if (strings[8].equalsIgnoreCase("failed")||strings[8].equalsIgnoreCase("reversed")||strings[8].equalsIgnoreCase("rejected")) {
                    holder.transacionid.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.amount.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.transfermode.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.accountnumber.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.ifscode.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.bnkname.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.branchname.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.beneficiaryname.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.status.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.datetime.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.SenderPhone.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.panno.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.bankrrn.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.charge.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.igst.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.sgst.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.cgst.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                }
            }
            // A newly inflated row every time, or null when there are no rows.
            return view;
        }

    }
    /**
     * Fetches a key for one transaction and then opens the receipt page. It shows the same wait
     * dialog as the report fetch and sends the transaction id and uid as its two parameters.
     */
    class GetRequestKeyAbcd extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getrequestkeyAbcd);
        private AlertDialog dialog1;
        private AlertDialog.Builder alert1;
        private String[][] MetaData;
        /**
         * Two name/value pairs, TxnId and uid, in that order.
         */
        private int RowLen=2;
        public GetRequestKeyAbcd(String TxnId) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "TxnId";
            MetaData[0][1] = TxnId;
            MetaData[1][0] = "uid";
            MetaData[1][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar pr = new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams vv = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(vv);
                alert1.setView(pr);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final String rm) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog1.cancel();
                    if (!rm.equalsIgnoreCase("")) {
                        // The returned key is added to the receipt URL unchanged as "rm", with the
                        // uid as "xm". ACTION_VIEW gives the URL to whichever app handles it,
                        // usually a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(VoltStorage.getUrlprintreportAbcd()+"?rm="+rm+"&xm="+uid));
                        startActivity(intent);
                    } else {
                        // An empty key means nothing can be opened, so only the message box is
                        // shown.
                        MessageBox("No response from server");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Same blocking call as the report fetch, made with this task's two parameters.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

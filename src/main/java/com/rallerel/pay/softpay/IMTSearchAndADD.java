/*
 * Lets a user find saved bank beneficiaries by search phrase or page through them, add, edit or
 * delete one, and open a fund-transfer or report screen. Three AsyncTask subclasses call the
 * server, and each writes into the shared List field, whose nine-string rows BebeficiaryAdapter
 * draws; a row whose first entry is "nodatafound" is drawn as an add-beneficiary tile instead. The
 * location field is the paging offset for the general list, and a search or a tap on the list
 * header resets it to "0" and clears List before loading. The wallet balance arrives as an extra,
 * is replaced from each child screen's result, and is handed back as "w_balance" when this screen
 * closes.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class IMTSearchAndADD extends AppCompatActivity
{
    /**
     * Holds the activity itself so the adapter, the tasks and the anonymous listeners can build
     * views, dialogs and intents from it.
     */
    private Context context;
    private Intent intent;
    /**
     * Request codes that onActivityResult uses to tell the child screens apart; the Edit choice
     * also uses CreateBeneficiary, so an edit's result is handled exactly like a create's.
     */
    private static int CreateBeneficiary = 100;
    private static int SendBeneficiary = 101;
    private static int ImtReport = 102;
    /**
     * Identity values copied from the launching intent and passed unchanged to the add and edit
     * screens.
     */
    private String uid="",phone="",business_name="",contact_person="";
    /**
     * Kept as a string, replaced by the "w_balance" extra of each child's OK result and returned
     * under the same key when this screen is left.
     */
    private String wallet_balance="";
    private TextInputEditText search_field;
    private BebeficiaryAdapter bebeficiaryAdapter;
    private LinearLayout benificiarylist, backarrow,transaction;
    private Vibrator vibrator;
    private ListView listVewbenificiary;
    /**
     * Shared row store read by the adapter. Each entry is a nine-element array: name, account
     * number, IFSC, phone, bank, branch, verified flag, email, beneficiary id. A null value makes
     * getCount return 0.
     */
    private ArrayList<String[]>List=null;
    /**
     * Paging offset for the general list, held as a string because it is sent as a request value;
     * it is parsed with Integer.parseInt when advanced.
     */
    private String location="0";
    /**
     * Its spinner shows while a general-list load runs and is turned off when the reply arrives.
     */
    private  SwipeRefreshLayout pulltorefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_m_t_search_and_a_d_d);
        search_field =findViewById(R.id.search_field);
        listVewbenificiary =findViewById(R.id.listVewbenificiary);
        benificiarylist = findViewById(R.id.benificiarylist);
        pulltorefresh = findViewById(R.id.pulltorefresh);
        transaction= findViewById(R.id.transaction);
        backarrow = findViewById(R.id.backarrow);
        context = this;
        // Extras are read here, before any listener or task can use them; a missing extra leaves
        // the field null.
        intent = getIntent();
        uid= intent.getStringExtra("uid");
        phone= intent.getStringExtra("phone");
        contact_person= intent.getStringExtra("contact_person");
        business_name= intent.getStringExtra("business_name");
        wallet_balance=intent.getStringExtra("wallet_balance");
        // The adapter constructor reads context, so it has to be built after context is set above.
        bebeficiaryAdapter = new BebeficiaryAdapter();
        listVewbenificiary.setAdapter(bebeficiaryAdapter);
        vibrator= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Pulling loads the next page without resetting location or List, so the new rows are
        // added on top of what is already shown.
        pulltorefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                new FetchBeneficiaryGen().execute();
            }
        });

        transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The report screen gets uid and balance; its OK result replaces wallet_balance
                // under the ImtReport request code.
                Intent intent = new Intent(context,ImtReport.class);
                intent.putExtra("uid",uid);
                intent.putExtra("wallet_balance",wallet_balance);
                startActivityForResult(intent,ImtReport);
            }
        });

        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sends back the same result as the system back button, so the caller receives the
                // latest balance either way.
                Intent intent = new Intent();
                intent.putExtra("w_balance",wallet_balance);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Tapping the right-hand drawable of the search field starts a search
        search_field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A tap counts only when it lands on the icon's width at the right edge: with
                    // a 600 px field and a 48 px icon, x from 552 upward triggers the search.
                    if(event.getX() >= (search_field.getWidth() - search_field.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        // VibrationEffect exists from API 26 (O); older devices use the plain
                        // duration call, both for 200 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        else {
                            vibrator.vibrate(200);
                        }
                        // Clears paging and old rows so the search result is not mixed with an
                        // earlier general list.
                        location ="0";
                        List = null;
                        String searchphrease = ((EditText) v).getText().toString().trim();
                        // An empty phrase makes the task skip the server and show the
                        // add-beneficiary tile.
                        new FetchBeneficiary(searchphrease).execute();
                        // Returning true consumes the tap on the icon; touches elsewhere return
                        // false so normal text editing still works.
                        return true;
                    }
                }
                return false;
            }
        });

        benificiarylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the general list from offset 0 with an empty store, unlike
                // pull-to-refresh, which keeps both.
                location ="0";
                List = null;
                new FetchBeneficiaryGen().execute();
            }
        });

        // First load uses an empty phrase, so no request is sent; after the wait dialog closes the
        // list holds just the add-beneficiary tile.
        new FetchBeneficiary("").execute();
    }

    @Override
    public void onBackPressed() {
        // Same result as the back arrow: the current balance under "w_balance" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("w_balance",wallet_balance);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless they are RESULT_OK with data.
        if(requestCode == CreateBeneficiary)
        {
            if(resultCode == RESULT_OK && data!=null)
            {
                // The add or edit screen reports the new balance and the account number to show
                // next.
                wallet_balance=data.getStringExtra("w_balance");
                String transfarable_accno=data.getStringExtra("transfarable_accno");
                // A non-empty account number is put in the search field and searched for, so the
                // saved beneficiary appears right away.
                if(!transfarable_accno.equalsIgnoreCase(""))
                {
                    search_field.setText(transfarable_accno);
                    new FetchBeneficiary(transfarable_accno).execute();
                }
            }
        }
        else if(requestCode==SendBeneficiary)
        {
            if(resultCode == RESULT_OK && data!=null)
            {
                // A transfer only changes the balance; the list is left as it is.
                wallet_balance=data.getStringExtra("w_balance");
            }
        }
        else if(requestCode==ImtReport)
        {
            if(resultCode == RESULT_OK && data!=null)
            {
                wallet_balance=data.getStringExtra("w_balance");
            }
        }
    }

    /**
     * Reads List directly through the enclosing activity; getItem and getItemId return null and 0
     * because no caller here needs them.
     */
    class BebeficiaryAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public BebeficiaryAdapter()
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // A null store counts as empty, so the list draws no rows before the first load
            // finishes.
            if(List!=null)
            {
                return List.size();
            }
            else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            Holder holder;

            // ListView asks only for positions below getCount, so the null return is reached only
            // when the store is empty.
            if(getCount()>0)
            {
                // The row is taken by position from the shared store as it stands when the view is
                // drawn.
                String[] STag = List.get(position);
                // A placeholder row fills every slot with "nodatafound"; only the first slot is
                // tested here.
                if(STag[0].equalsIgnoreCase("nodatafound"))
                {
                    // Placeholder tile: a tap opens AddBeneficiary with purpose "create", and the
                    // result comes back under CreateBeneficiary.
                    view = inflater.inflate(R.layout.addnewben,null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context,AddBeneficiary.class);
                            intent.putExtra("uid",uid);
                            intent.putExtra("contact_person",contact_person);
                            intent.putExtra("business_name",business_name);
                            intent.putExtra("phone",phone);
                            intent.putExtra("wallet_balance",wallet_balance);
                            intent.putExtra("purpose","create");
                            startActivityForResult(intent,CreateBeneficiary);
                        }
                    });
                    return view;
                }
                else
                    {
                    // A new view is inflated on every call; the recycled view passed in is not
                    // reused and the holder is not attached to it.
                    view = inflater.inflate(R.layout.beneficiarylist, null);
                    holder = new Holder();
                    holder.personname = view.findViewById(R.id.personname);
                    holder.accoutno = view.findViewById(R.id.accoutno);
                    holder.ifsc = view.findViewById(R.id.ifsc);
                    holder.branchName = view.findViewById(R.id.branchName);
                    holder.bankName = view.findViewById(R.id.bankName);
                    holder.mobNo = view.findViewById(R.id.mobNo);
                    holder.isvarified = view.findViewById(R.id.isvarified);
                    holder.personname.setText(STag[0]);
                    // Field order follows the nine-element row layout described on the List field.
                    holder.accoutno.setText("Acc No : " + STag[1]);
                    holder.ifsc.setText("IFSC : " + STag[2]);
                    holder.mobNo.setText(STag[3]);
                    holder.bankName.setText(STag[4]);
                    holder.branchName.setText(STag[5]);
                    // Any value other than "yes", in any letter case, gets the red "Not verified"
                    // style; "yes" keeps whatever the layout defines.
                    if (!STag[6].equalsIgnoreCase("yes"))
                    {
                        holder.isvarified.setBackgroundColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                        holder.isvarified.setText("Not verified");
                        holder.isvarified.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.drawableimagenotvarified), null, null, null);
                    }

                    // A tap opens a three-choice dialog: Fund Transfer, Edit or Delete.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any exception while building or showing the dialog is caught and the
                            // tap does nothing.
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Select Your Operation")
                                        .setCancelable(true)
                                        .setPositiveButton("Fund Transfer", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // The row is read again at click time, so it
                                                // reflects List as it is when the button is pressed,
                                                // not when the view was drawn.
                                                String[] STag = List.get(position);
                                                String accno = STag[1];
                                                String ifsc = STag[2];
                                                String mobile = STag[3];
                                                String bnk_name = STag[4];
                                                String brnch_name = STag[5];
                                                String name = STag[0];
                                                // Slot 8 holds the server's beneficiary id, which
                                                // the transfer screen receives with the account
                                                // details.
                                                String beneficiaryid = STag[8];

                                                // The transfer screen's OK result updates only
                                                // wallet_balance, under SendBeneficiary.
                                                Intent intent = new Intent(context, ImtSendMoney.class);
                                                intent.putExtra("uid", uid);
                                                intent.putExtra("accno", accno);
                                                intent.putExtra("ifsc", ifsc);
                                                intent.putExtra("mobile", mobile);
                                                intent.putExtra("name", name);
                                                intent.putExtra("bnk_name",bnk_name);
                                                intent.putExtra("brnch_name",brnch_name);
                                                intent.putExtra("wallet_balance",wallet_balance);
                                                intent.putExtra("beneficiaryid",beneficiaryid);
                                                startActivityForResult(intent, SendBeneficiary);
                                            }
                                        })
                                        .setNegativeButton("Edit", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                                String[] STag = List.get(position);
                                                String accno = STag[1];
                                                String ifsc = STag[2];
                                                String mobile = STag[3];
                                                String bnk_name = STag[4];
                                                String brnch_name = STag[5];
                                                String name = STag[0];
                                                String isverified = STag[6];
                                                String email = STag[7];

                                                // Edit opens the same screen as create with purpose
                                                // "update" and prefilled values; the extra keys here
                                                // (brn_name, mobile_no, email_id, name_rece) differ
                                                // from the names used elsewhere in this file.
                                                Intent intent = new Intent(context, AddBeneficiary.class);
                                                intent.putExtra("uid", uid);
                                                intent.putExtra("contact_person", contact_person);
                                                intent.putExtra("business_name", business_name);
                                                intent.putExtra("phone", phone);
                                                intent.putExtra("wallet_balance", wallet_balance);
                                                intent.putExtra("purpose", "update");
                                                intent.putExtra("accno", accno);
                                                intent.putExtra("ifsc", ifsc);
                                                intent.putExtra("bnk_name", bnk_name);
                                                intent.putExtra("brn_name", brnch_name);
                                                intent.putExtra("mobile_no", mobile);
                                                intent.putExtra("email_id", email);
                                                intent.putExtra("name_rece", name);
                                                intent.putExtra("isverified", isverified);
                                                startActivityForResult(intent, CreateBeneficiary);
                                            }
                                        })
                                        .setNeutralButton("Delete", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                                // Delete asks for confirmation in a second dialog
                                                // before anything is sent.
                                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                                alert.setMessage("Are you sure to delete?");
                                                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        // The id is looked up again when Yes is pressed, by
                                                        // the position captured when the row view was built.
                                                        String[] STag_new = List.get(position);
                                                        String beneficiaryid_new = STag_new[8];
                                                        // The task refreshes the list itself when the server
                                                        // answers "success".
                                                        new DeleteBenificiary(beneficiaryid_new).execute();
                                                    }
                                                });

                                                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alert.setCancelable(true);
                                                alert.create().show();

                                            }
                                        });
                                builder.create().show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    return view;
                }
            }
            else
            {
                return null;
            }
        }
        class Holder
        {
            TextView  personname, accoutno, ifsc, mobNo, bankName, branchName ,isvarified;
        }
    }

    /**
     * Searches one user's beneficiaries by phrase and replaces List with the result, or with a
     * single placeholder row when nothing usable comes back.
     */
    class FetchBeneficiary extends AsyncTask<String, String, String>
    {
        /**
         * These initialisers run when the task is constructed on the UI thread, so getResources is
         * called there, not in the background.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getbeneficiary);
        /**
         * Name/value pairs sent with the request; RowLen is how many pairs are filled in.
         */
        private String[][] MetaData = new String[2][2];
        private int RowLen = 2;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String searchphrease="";

        /**
         * Stores the phrase both in the request pairs and in a field that doInBackground checks to
         * decide whether to call the server.
         */
        public FetchBeneficiary(String searchphrease)
        {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "searchphrease";
            MetaData[1][1] = searchphrease;
            this.searchphrease=searchphrease;
        }
        @Override
        protected void onPreExecute()
        {
            try
            {
                // Shows a non-cancelable wait dialog with a tinted spinner until onPostExecute
                // cancels it.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e)
            {

            }

        }

        @Override
        protected void onPostExecute(final String s)
        {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
            // once.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog1.cancel();
                    // Three outcomes: an empty reply or "nodatafound" each give a single
                    // placeholder row; anything else is parsed as a JSON array.
                    if (!s.equalsIgnoreCase(""))
                    {
                        if(!s.equalsIgnoreCase("nodatafound"))
                        {
                            // A fresh list replaces the old one, so a search never appends to
                            // earlier results.
                            List = new ArrayList<>();
                            JSONArray JArray1;
                            JSONObject JOBJ;
                            try
                            {
                                JArray1 = new JSONArray(s);
                                int len = JArray1.length();
                                for (int k = 0; k < len; k++)
                                {
                                    JOBJ = JArray1.getJSONObject(k);
                                    String personname = JOBJ.getString("personname");
                                    String accountno = JOBJ.getString("accountno");
                                    String ifsc = JOBJ.getString("ifsc");
                                    String phonenumber = JOBJ.getString("phonenumber");
                                    String bankname = JOBJ.getString("bankame");
                                    String branchname = JOBJ.getString("branchname");
                                    String isvarified = JOBJ.getString("isvarified");
                                    String email = JOBJ.getString("email");
                                    String beneficiaryid = JOBJ.getString("beneficiaryid");
                                    // Slot order here must match the indexes used by the adapter
                                    // and by the dialog handlers.
                                    String[] STag = {personname, accountno, ifsc, phonenumber, bankname, branchname, isvarified,email,beneficiaryid};
                                    List.add(STag);
                                    // The adapter is notified once per parsed row rather than once
                                    // after the loop.
                                    bebeficiaryAdapter.notifyDataSetChanged();
                                }
                            }
                            catch (Exception e)
                            {
                                // On a parse or key error, rows parsed before the failure stay;
                                // the placeholder is added only when none were parsed, and a toast
                                // reports the failure either way.
                                if (List.isEmpty())
                                {
                                    String[] STag = {"nodatafound","nodatafound","nodatafound","nodatafound","nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" };
                                    List.add(STag);
                                }
                                bebeficiaryAdapter.notifyDataSetChanged();
                                Toast.makeText(context,"Unable to load beneficiaries",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            {
                                // Server said nothing matched: the list shows just the
                                // add-beneficiary tile.
                                dialog1.cancel();
                                List = new ArrayList<>();
                                String[] STag = {"nodatafound","nodatafound","nodatafound","nodatafound","nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" };
                                List.add(STag);
                                bebeficiaryAdapter.notifyDataSetChanged();
                            }
                    }
                    else
                        {
                            // An empty reply, including the one doInBackground returns for an
                            // empty phrase, also ends with the add-beneficiary tile.
                            dialog1.cancel();
                            List = new ArrayList<>();
                            String[] STag = {"nodatafound","nodatafound","nodatafound","nodatafound","nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" ,"nodatafound" };
                            List.add(STag);
                            bebeficiaryAdapter.notifyDataSetChanged();
                        }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // An empty phrase returns "" without calling the server, which onPostExecute treats as
            // no data.
            if(searchphrease.equalsIgnoreCase(""))
            {
                return searchphrease;
            }
            else
                {
                    Request request = new Request();
                    // The reply string is handed unchanged to onPostExecute.
                    String respmsg = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
                    return respmsg;
                }
        }
    }

    /**
     * Loads a page of the general beneficiary list starting at the location offset and adds its
     * rows to the top of List without clearing it.
     */
    class FetchBeneficiaryGen extends AsyncTask<String, String, String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getbeneficiarygen);
        private String[][] MetaData = new String[2][2];
        private int RowLen = 2;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * Copies location when the task is built, so the offset sent is the value at that moment,
         * even if location changes before the request runs.
         */
        public FetchBeneficiaryGen()
        {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "location";
            MetaData[1][1] = location;
        }
        @Override
        protected void onPreExecute()
        {
            // Turns the spinner on for a start from the header tap as well as from a pull.
            pulltorefresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(final String s)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    pulltorefresh.setRefreshing(false);
                    // An empty reply only stops the spinner; List and location stay unchanged.
                    if (!s.equalsIgnoreCase(""))
                    {
                        // A null store, as after a search or header tap, is replaced by an empty
                        // list so rows can be inserted.
                        if (List == null)
                        {
                            List = new ArrayList<>();
                        }

                        JSONArray JArray1;
                        JSONObject JOBJ;
                        try
                        {
                            JArray1 = new JSONArray(s);
                            int len = JArray1.length();
                            // location is a running row offset sent to the server. Each reply that
                            // parses in full advances it by the number of rows received: starting at
                            // "0", a reply of 10 rows makes it "10", and the next pull-to-refresh
                            // asks from 10.
                            ArrayList<String[]> rows = new ArrayList<>();
                            for (int k = 0; k < len; k++)
                            {
                                JOBJ = JArray1.getJSONObject(k);
                                String personname = JOBJ.getString("personname");
                                String accountno = JOBJ.getString("accountno");
                                String ifsc = JOBJ.getString("ifsc");
                                String phonenumber = JOBJ.getString("phonenumber");
                                String bankname = JOBJ.getString("bankame");
                                String branchname = JOBJ.getString("branchname");
                                String isvarified = JOBJ.getString("isvarified");
                                String email = JOBJ.getString("email");
                                String beneficiaryid = JOBJ.getString("beneficiaryid");
                                String[] STag = {personname, accountno, ifsc, phonenumber, bankname, branchname, isvarified,email,beneficiaryid};
                                rows.add(STag);
                            }
                            // The offset is advanced only after every row has parsed; a failure in
                            // the loop skips this and leaves location as it was.
                            int new_len = Integer.parseInt(location)+len;
                            location= String.valueOf(new_len);
                            // Each row is inserted at index 0, which reverses the page: rows A, B,
                            // C arrive and show as C, B, A above the rows already listed.
                            for (String[] STag : rows)
                            {
                                List.add(0, STag);
                            }
                            bebeficiaryAdapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            // On failure only a toast is shown; rows already in List stay, and
                            // nothing from this reply is added.
                            Toast.makeText(context,"Unable to load beneficiaries",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Unlike the search task, this one always sends a request, even at offset 0.
            Request request = new Request();
            String respmsg = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return respmsg;
        }
    }

    /**
     * Deletes one beneficiary by its id and, when the server answers "success", reruns the current
     * search.
     */
    class DeleteBenificiary extends AsyncTask<String, String, String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.deletebenificiary);
        /**
         * A single name/value pair, the beneficiary id, so RowLen is 1.
         */
        private String[][] MetaData = new String[1][2];
        private int RowLen = 1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public DeleteBenificiary(String beneficiaryid)
        {
            MetaData[0][0] = "beneficiaryid";
            MetaData[0][1] =beneficiaryid;
        }
        @Override
        protected void onPreExecute()
        {
            try
            {
                // Same non-cancelable wait dialog as the search task, closed in onPostExecute.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e)
            {

            }

        }

        @Override
        protected void onPostExecute(final String s)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog1.cancel();
                    if (!s.equalsIgnoreCase(""))
                    {
                        // Only the exact reply "success", in any letter case, counts; any other
                        // reply closes the dialog and leaves the list as it is.
                        if (s.equalsIgnoreCase("success"))
                        {
                            Toast.makeText(context,"Beneficiary account deleted",Toast.LENGTH_SHORT).show();
                            // Reuses the text now in the search field; if it is empty, the search
                            // task sends no request and the list falls back to the add-beneficiary
                            // tile.
                            String searchphrease = search_field.getText().toString().trim();
                            new FetchBeneficiary(searchphrease).execute();
                        }
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // The reply is returned as is for onPostExecute to compare against "success".
            Request request = new Request();
            String respmsg = request.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return respmsg;
        }
    }
}

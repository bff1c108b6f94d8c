/*
 * Runs a recharge screen for one subscriber number and operator handed in by the calling screen.
 * It loads that operator's plans from the server into a tabbed pager and submits a recharge for
 * the typed amount. Extras from the launching intent fill the shared fields number, uid, operator
 * and walletbalance. The two AsyncTask inner classes read these fields and write back planeData
 * and walletbalance. GetRechargeData runs once from onCreate, and the pager gets an adapter only
 * after a non-empty reply is stored. RechargeNumber starts from the proceed button, parses a
 * tilde-separated reply, then opens a follow-up screen under request code 1021 or shows a dialog.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

public class DthReceiveAmount extends AppCompatActivity {
    private TextView phoneNumber, numberdata, changeoperator;
    private EditText amount;
    private TabLayout tabLayout;
    /**
     * These tab items are looked up in onCreate, but the pager and adapter only use the tab
     * layout's count of tabs.
     */
    private TabItem monthlypack, threemonthpack, sixmonthpack, annualpack;
    private ViewPager viewPager;
    /**
     * Stays null until GetRechargeData receives a non-empty plan reply, so the pager has no pages
     * before then.
     */
    private ViewFragmentAdapter adapter;
    private Intent intent;
    /**
     * The empty defaults are overwritten in onCreate by the launching intent's "number",
     * "walletbalance", "uid" and "operator" extras.
     */
    private String number = "";
    /**
     * Holds the balance that is handed back to the caller under "w_balance". It is replaced by the
     * server's balance field after a report or processing screen is opened.
     */
    private String walletbalance = "";
    private String uid = "";
    /**
     * The operator key picks the label and logo, is sent in both server requests and is passed on
     * to the follow-up screens.
     */
    private String operator = "";
    private Context context;
    private Button procedetorecharge;
    /**
     * Raw plan reply shared by every pager fragment; each fragment gets the same string and
     * receives it only when the adapter creates it.
     */
    private String planeData = "";
    private ImageView operatorimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_receive_amount);
        phoneNumber = findViewById(R.id.phoneNumber);
        numberdata = findViewById(R.id.numberdata);
        operatorimage = findViewById(R.id.operatorimage);
        amount = findViewById(R.id.amount);
        tabLayout = findViewById(R.id.tabLayout);
        monthlypack = findViewById(R.id.monthlypack);
        threemonthpack = findViewById(R.id.threemonthpack);
        sixmonthpack = findViewById(R.id.sixmonthpack);
        annualpack = findViewById(R.id.annualpack);
        viewPager = findViewById(R.id.viewPager);
        changeoperator = findViewById(R.id.changeoperator);
        procedetorecharge = findViewById(R.id.procedetorecharge);
        // Activity alias used by dialogs, toasts and intents inside the anonymous listeners and
        // inner tasks, where this would point at the inner object.
        context = DthReceiveAmount.this;
        intent = getIntent();
        // Intent extras replace the field defaults here, so every later check such as the
        // empty-number test works on the caller's values.
        number = intent.getStringExtra("number");
        walletbalance = intent.getStringExtra("walletbalance");
        uid = intent.getStringExtra("uid");
        operator = intent.getStringExtra("operator");
        // Keys are compared ignoring case; a key matching none of the five branches leaves the
        // label and image as the layout defines them.
        if (operator.equalsIgnoreCase("airtel")) {
            numberdata.setText("Airtel Digital Tv");
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtel));
        } else if (operator.equalsIgnoreCase("distv")) {
            numberdata.setText("Dish TV");
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dishtv));
        } else if (operator.equalsIgnoreCase("sundirect")) {
            numberdata.setText("Sun Direct");
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.sun));
        } else if (operator.equalsIgnoreCase("tatasky")) {
            numberdata.setText("Tata Sky");
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.tatasky));
        } else if (operator.equalsIgnoreCase("dtoh")) {
            numberdata.setText("D2H");
            operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dtoh));
        }
        // Returning result code 0 with no data lets the caller tell this exit apart from the
        // RESULT_OK exits, which carry a "w_balance" extra.
        changeoperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(0);
                finish();
            }
        });

        phoneNumber.setText(number);
        // Tab taps move the pager; the listener added further down moves the tab when the user
        // swipes, so the two stay in step both ways.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Checks run in order: number, then empty amount, then an amount of "0". Only input that
        // passes all three starts a request.
        procedetorecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!number.equalsIgnoreCase("")) {
                    // Trimming means an entry of " 250 " is sent as "250", and an entry of only
                    // spaces counts as empty.
                    final String amt = amount.getText().toString().trim();
                    if (!amt.equalsIgnoreCase("")) {
                        // Only the exact text "0" is rejected here, and it shows the same toast as
                        // an empty field.
                        if (!amt.equalsIgnoreCase("0")) {
                            // One operator key needs a recharge type chosen first. The dialog
                            // cannot be dismissed, so the user must press one of the two buttons.
                            if(operator.equalsIgnoreCase("tatasky")){
                                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                builder.setMessage("Please select TataSky Recharge Type");
                                builder.setCancelable(false);
                                builder.setNegativeButton("B 2 B", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each button starts the request with its own operator
                                        // code in place of the stored key. The operator field
                                        // itself keeps the original key, which later goes to the
                                        // report screen.
                                        new RechargeNumber(number, "tataskyb2b", amt).execute();
                                    }
                                });
                                builder.setPositiveButton("B 2 C", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new RechargeNumber(number, "tataskyb2c", amt).execute();
                                    }
                                });
                                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            }else{
                                // Every other operator sends its key unchanged.
                                new RechargeNumber(number, operator, amt).execute();
                            }
                        } else {
                            Toast.makeText(context, "Please enter amount", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please enter amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please enter number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mirrors page swipes back onto the tab layout, completing the two-way link set up by the
        // tab listener above.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The plan fetch is started last, once every listener is attached; its reply later
        // installs the adapter on the already-wired pager.
        new GetRechargeData().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 only redraws the label and logo from the current operator field, using
        // the same mapping as onCreate.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (operator.equalsIgnoreCase("airtel")) {
                    numberdata.setText("Airtel Digital Tv");
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtel));
                } else if (operator.equalsIgnoreCase("distv")) {
                    numberdata.setText("Dish TV");
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dishtv));
                } else if (operator.equalsIgnoreCase("sundirect")) {
                    numberdata.setText("Sun Direct");
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.sun));
                } else if (operator.equalsIgnoreCase("tatasky")) {
                    numberdata.setText("Tata Sky");
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.tatasky));
                } else if (operator.equalsIgnoreCase("dtoh")) {
                    numberdata.setText("D2H");
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.dtoh));
                }
            }
        } else if (requestCode == 1021) {
            // Both follow-up screens are started with request code 1021. When one returns
            // RESULT_OK, this screen passes the latest balance back to its own caller and closes.
            if (resultCode == RESULT_OK) {
                // This local intent hides the field of the same name, so the launching intent is
                // left untouched.
                Intent intent = new Intent();
                intent.putExtra("w_balance", walletbalance);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds one fragment per tab position, each holding the shared plan string and the activity
     * context.
     */
    class ViewFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Set from the tab layout's tab count when the adapter is created, and returned by
         * getCount.
         */
        private int totalPages = 0;

        public ViewFragmentAdapter(FragmentManager fm, int behavior, int totalpages) {
            super(fm, behavior);
            this.totalPages = totalpages;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to five plan fragments in tab order. The pager only asks for
            // positions below getCount, which is the tab count.
            switch (position) {
                case 0:
                    return new MonthlyPack(planeData, context);
                case 1:
                    return new ThreeMonthPack(planeData, context);
                case 2:
                    return new SixMonthPack(planeData, context);
                case 3:
                    return new AnnualPack(planeData, context);
                case 4:
                    return new Others(planeData, context);
            }
            // Reached only for a position above 4.
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return totalPages;
        }

        /**
         * The inherited method returns no title, so tab captions come from the tab layout itself.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
    }

    /**
     * Fetches the plan list for the current operator and installs the pager adapter when a
     * non-empty reply arrives.
     */
    class GetRechargeData extends AsyncTask<String, String, String> {
        /**
         * Field initializers run before the constructor body, so the server address and function
         * name are fixed when the task object is created.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.dthrechargeplane);
        /**
         * One row to send, matching the single name/value pair built in the constructor.
         */
        private int RowLen = 1;
        private String[][] MetaData;
        private androidx.appcompat.app.AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public GetRechargeData() {
            // Row 0 pairs the key "operatorx" with the operator read from the intent. The
            // constructor runs after onCreate has set that field.
            MetaData = new String[1][2];
            MetaData[0][0] = "operatorx";
            MetaData[0][1] = operator;
        }

        @Override
        protected void onPreExecute() {
            // Any exception while building the wait dialog is swallowed, so the request still runs
            // even if no dialog appears.
            try {
                alert1 = new androidx.appcompat.app.AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                // The dialog cannot be dismissed by the user; it is closed only in onPostExecute.
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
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
            // onPostExecute already runs on the UI thread, and runOnUiThread then runs the block
            // at once rather than queueing it.
            DthReceiveAmount.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply leaves planeData and the pager untouched, so the tabs show no
                    // pages.
                    if (!s.equalsIgnoreCase("")) {
                        // planeData must be set before the adapter is created, because getItem
                        // reads the field each time it builds a fragment.
                        planeData = s;
                        // Passing the tab count keeps the number of pages equal to the number of
                        // tabs. The legacy behavior flag makes the pager report visibility to
                        // fragments through setUserVisibleHint.
                        adapter = new ViewFragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, tabLayout.getTabCount());
                        viewPager.setAdapter(adapter);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs the blocking server call off the UI thread; its string result is handed to
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends one recharge and routes the user by the status in the reply: to a report screen, to a
     * processing screen, or to a dialog.
     */
    class RechargeNumber extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.rechargeNumberdth);
        private int RowLen = 4;
        private String[][] MetaData;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * These fields hide the activity's EditText amount and String number. Inside this task,
         * amount and number therefore mean the strings passed to the constructor.
         */
        private String amount;
        private String number;

        /**
         * The operator parameter is used only in the request rows. Code in onPostExecute that
         * reads operator sees the activity field, not this parameter.
         */
        RechargeNumber(String number, String operator, String amount) {
            // Rows 0 to 3 carry number, operator code, amount and the user id taken from the
            // activity.
            MetaData = new String[5][2];
            MetaData[0][0] = "number";
            MetaData[0][1] = number;
            MetaData[1][0] = "operatorN";
            MetaData[1][1] = operator;
            MetaData[2][0] = "amount";
            MetaData[2][1] = amount;
            MetaData[3][0] = "uid";
            // The user id comes from the launching intent, not from a constructor argument.
            MetaData[3][1] = uid;
            this.amount = amount;
            this.number = number;
        }

        @Override
        protected void onPreExecute() {
            try {
                // This builds the same non-dismissable wait dialog as the plan task, and it is
                // closed first thing in onPostExecute.
                alert1 = new androidx.appcompat.app.AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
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
            DthReceiveAmount.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is closed before the reply is parsed, so it is dismissed
                    // whatever the outcome.
                    dialog1.cancel();
                    // Response: "key:status~balance~agentId~opId~message"
                    String[] mobileData = s.split("~", -1);
                    // Splitting with limit -1 keeps empty trailing fields. For example
                    // "status:Success~120.50~A1~OP9~done" gives five parts, and
                    // "status:Failed~~A1~OP9~" still gives five. A reply with any other count gets
                    // no further handling after the dialog closes.
                    if (mobileData.length == 5) {
                        // For the example above, status becomes ["status", "Success"], so
                        // status[1] holds the outcome word that chooses the branch.
                        String[] status = mobileData[0].split(":", -1);
                        String balance = mobileData[1];
                        String agentId = mobileData[2];
                        String OpId = mobileData[3];
                        String message = mobileData[4];
                        // Status words are compared ignoring case, so "SUCCESS" and "success" take
                        // the same branch.
                        if (status[1].equalsIgnoreCase("Success")) {
                            // A balance field reading "server error" means the recharge went
                            // through but no balance came back. The stored balance is then kept
                            // and the agent id is shown instead.
                            if (!mobileData[1].equalsIgnoreCase("server error")) {
                                // The new balance is stored before the report screen opens, so a
                                // later RESULT_OK from it returns this value to the caller.
                                walletbalance = balance;
                                Intent intent = new Intent(context, RechargeReport.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("amount", amount);
                                intent.putExtra("opid", OpId);
                                intent.putExtra("agent_id", agentId);
                                intent.putExtra("status", status[1]);
                                intent.putExtra("wallet_balance", walletbalance);
                                intent.putExtra("number", number);
                                intent.putExtra("msg", message);
                                intent.putExtra("operator", operator);
                                intent.putExtra("circle", "N/A");
                                // Request code 1021 routes the report screen's result to the
                                // branch in onActivityResult that closes this screen with the
                                // balance.
                                startActivityForResult(intent, 1021);
                            } else {
                                // This branch keeps the user on this screen. The dialog names the
                                // agent id (the third field) for contacting the admin, and it does
                                // not call finish.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                builder.setMessage("Recharge Successful but server error occurred.Communicate with admin using " + mobileData[2] + " Agent Id");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(getResources().getDrawable(R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            }
                        } else {
                            // The next four statuses each show a dialog and, on OK, close this
                            // screen with RESULT_OK. None of them updates walletbalance, so the
                            // caller gets back the balance this screen was opened with.
                            if (status[1].equalsIgnoreCase("server error and recharge failure")) {
                                // The balance is read into the result intent when the dialog is
                                // built, before the user presses OK.
                                final Intent intentc = new Intent();
                                intentc.putExtra("w_balance", walletbalance);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                builder.setMessage("Operation Failed! Please try again after sometime");
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        setResult(RESULT_OK, intentc);
                                        finish();
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            } else if (status[1].equalsIgnoreCase("insufficient fund")) {
                                final Intent intentc = new Intent();
                                intentc.putExtra("w_balance", walletbalance);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                // For these statuses the server's status word itself is shown as
                                // the dialog text.
                                builder.setMessage(status[1]);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        setResult(RESULT_OK, intentc);
                                        finish();
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            } else if (status[1].equalsIgnoreCase("wallet not found")) {
                                final Intent intentc = new Intent();
                                intentc.putExtra("w_balance", walletbalance);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                builder.setMessage(status[1]);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        setResult(RESULT_OK, intentc);
                                        finish();
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            } else if (status[1].equalsIgnoreCase("No commission found")) {
                                final Intent intentc = new Intent();
                                intentc.putExtra("w_balance", walletbalance);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                builder.setMessage(status[1]);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        setResult(RESULT_OK, intentc);
                                        finish();
                                    }
                                });
                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                alertDialog.setTitle(getResources().getString(R.string.app_name));
                                alertDialog.show();
                            } else if (status[1].equalsIgnoreCase("Failed")) {
                                final Intent intentc = new Intent();
                                intentc.putExtra("w_balance", walletbalance);
                                if (!mobileData[1].equalsIgnoreCase("server error")) {
                                    walletbalance = balance;
                                    Intent intent = new Intent(context, RechargeReport.class);
                                    intent.putExtra("uid", uid);
                                    intent.putExtra("amount", amount);
                                    intent.putExtra("opid", OpId);
                                    intent.putExtra("agent_id", agentId);
                                    intent.putExtra("status", status[1]);
                                    intent.putExtra("wallet_balance", walletbalance);
                                    intent.putExtra("number", number);
                                    intent.putExtra("msg", message);
                                    intent.putExtra("operator", operator);
                                    intent.putExtra("circle", "N/A");
                                    startActivityForResult(intent, 1021);
                                } else {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                    builder.setMessage(status[1]);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            setResult(RESULT_OK, intentc);
                                            finish();
                                        }
                                    });
                                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                    alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                    alertDialog.setTitle(getResources().getString(R.string.app_name));
                                    alertDialog.show();
                                }
                            } else if (status[1].equalsIgnoreCase("Request Accepted")) {
                                // An accepted but unfinished request stores the new balance and
                                // opens the processing screen under the same request code 1021, so
                                // its RESULT_OK also closes this screen.
                                walletbalance = balance;
                                Intent intent = new Intent(context, ProcessingRecgarge.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("amount", amount);
                                intent.putExtra("opid", OpId);
                                intent.putExtra("agent_id", agentId);
                                intent.putExtra("status", status[1]);
                                intent.putExtra("wallet_balance", walletbalance);
                                intent.putExtra("number", number);
                                intent.putExtra("msg", message);
                                intent.putExtra("operator", operator);
                                intent.putExtra("circle", "N/A");
                                startActivityForResult(intent, 1021);
                            }

                        }
                    }
                }
            });
        }

        /**
         * Same background call as the plan task, with four rows naming the recharge details.
         */
        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Replaces the default back action with a confirmation, so back closes this screen only after
     * "Yes".
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to cancel?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Yes" returns RESULT_OK with the current balance, which may already reflect an
                // earlier recharge response on this screen.
                dialog.cancel();
                Intent intent = new Intent();
                intent.putExtra("w_balance", walletbalance);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // "No" only closes the dialog and leaves the screen and any entered amount as they were.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setIcon(getResources().getDrawable(R.drawable.logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }
}

/*
 * Runs a phone-recharge screen. It reads the user id, wallet balance, number and plan type from
 * the launching intent, asks the server for the number's operator and circle, and then loads
 * special offers for that pair. The user can change the operator, circle or prepaid/postpaid type,
 * take an amount from the offer list or a plans screen, and submit a recharge that is checked
 * against the balance. Three AsyncTask classes call Request.RequestToWebServer with name/value
 * rows. They share the activity fields Operator_received, CirCle_Name, number, uid and
 * walletbalance, so those fields must be set before a task is built. Child screens report back
 * through onActivityResult by request code: 100 for operator or circle, 111 for a plan amount and
 * 1021 for the recharge result; the last wallet balance returns to the caller as the w_balance
 * extra.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields of the activity. The inner tasks and the adapter are non-static inner
 * classes that read and write those fields directly rather than receiving copies through
 * parameters, except where a constructor copies them into request rows.
 */
public class ReceiveAmount extends AppCompatActivity {
    private Context context;
    private Intent intent;
    /**
     * uid, walletbalance and selectedType come from the launching intent. walletbalance is later
     * overwritten by the balance field of a recharge reply and handed back to the caller as
     * w_balance.
     */
    private String uid = "", selectedType = "", walletbalance = "";
    /**
     * Operator_received and CirCle_Name stay empty until the operator lookup or a picker result
     * sets them. RechargeType stays empty until one of the two radio buttons is checked, so a
     * recharge sent before that carries an empty isspeacial value.
     */
    private String number = "", phone = "", Operator_received = "", CirCle_Name = "", RechargeType = "";
    private TextView phoneNumber, numberdata;
    private TextView changeoperator;
    private TextView changetype;
    private TextView changecircle;
    private TextView rstextView;
    private ImageView operatorimage;
    private EditText amount;
    private LinearLayout brouseplane;
    private ListView listview2;
    private TextView spacialoffersloading;
    /**
     * Offer rows stored as {price, description}. The field is null until the first non-empty
     * offers reply, and OfferViewer counts that as zero rows, so the list starts out blank.
     */
    private ArrayList<String[]> List = null;
    private OfferViewer offerViewer;
    private Button procedetorecharge;
    private LinearLayout listViewParrent;
    private RadioGroup radioGroup1;
    private RadioButton topUp, specialRechage;

    /**
     * Reads the extras, binds every view, installs the listeners and then starts the operator
     * lookup. The binding has to come first because both the listeners and the lookup reply write
     * into these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_amount);
        context = this;
        intent = getIntent();
        uid = intent.getStringExtra("uid");
        walletbalance = intent.getStringExtra("walletbalance");
        // Removes the rupee sign so the balance can be parsed as a number when the recharge button
        // is pressed, e.g. "₹250.50" becomes "250.50".
        walletbalance=walletbalance.replace("₹", "");
        number = intent.getStringExtra("number");
        phone = intent.getStringExtra("phone");
        selectedType = intent.getStringExtra("selectedType");
        phoneNumber = findViewById(R.id.phoneNumber);
        numberdata = findViewById(R.id.numberdata);
        changeoperator = findViewById(R.id.changeoperator);
        changetype = findViewById(R.id.changetype);
        changecircle = findViewById(R.id.changecircle);
        rstextView = findViewById(R.id.rstextView);
        operatorimage = findViewById(R.id.operatorimage);
        amount = findViewById(R.id.amount);
        brouseplane = findViewById(R.id.brouseplane);
        listview2 = findViewById(R.id.listview2);
        procedetorecharge = findViewById(R.id.procedetorecharge);
        listViewParrent = findViewById(R.id.listViewParrent);

        radioGroup1 = findViewById(R.id.radioGroup1);
        spacialoffersloading = findViewById(R.id.spacialoffersloading);
        topUp = findViewById(R.id.topUp);
        specialRechage = findViewById(R.id.specialRechage);
        // Only the raw number is shown at this point; numberdata is filled in once the operator
        // lookup returns.
        phoneNumber.setText(number);
        // Each of the two radio buttons sets RechargeType only when it becomes checked, and an
        // unchecked event changes nothing, so the button checked last decides the value
        // RechargeNumber sends.
        specialRechage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    RechargeType = "Special";

            }
        });
        topUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    RechargeType = "topup";

            }
        });
        // The operator picker gets the current operator and circle, and its reply comes back under
        // request code 100. The circle picker uses the same code, so onActivityResult handles both
        // the same way.
        changeoperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChooSeOperator.class);
                intent.putExtra("Operator_received", Operator_received);
                intent.putExtra("CirCle_Name", CirCle_Name);
                startActivityForResult(intent, 100);
            }
        });
        // Opens a small dialog with prepaid and postpaid choices. Checking either one sets
        // selectedType, rewrites the type part of numberdata and closes the dialog.
        changetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View vw = inflater.inflate(R.layout.viewtype, null);
                RadioButton prepaid;
                RadioButton postpaid;
                prepaid = vw.findViewById(R.id.prepaid);
                postpaid = vw.findViewById(R.id.postpaid);
                builder.setView(vw);
                final AlertDialog dialogx = builder.create();
                dialogx.setIcon(getResources().getDrawable(R.drawable.logo));
                dialogx.setTitle(getResources().getString(R.string.app_name));
                prepaid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            selectedType = "Prepaid";
                            // numberdata holds "type,operator circle". The text after the comma is
                            // kept and only the type in front of it is replaced, e.g. "Prepaid,Op
                            // Circle" becomes "PostPaid,Op Circle".
                            String x = numberdata.getText().toString().trim();
                            String ptr[] = x.split(",");
                            numberdata.setText(selectedType + "," + ptr[1]);
                            dialogx.cancel();
                        }
                    }
                });
                postpaid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            selectedType = "PostPaid";
                            String x = numberdata.getText().toString().trim();
                            String ptr[] = x.split(",");
                            numberdata.setText(selectedType + "," + ptr[1]);
                            dialogx.cancel();
                        }
                    }
                });
                // Copies the dialog window's current attributes, then overrides the height and the
                // vertical offset before the dialog is shown.
                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(dialogx.getWindow().getAttributes());
                wmlp.height = 100;
                wmlp.y = -80;
                dialogx.getWindow().setAttributes(wmlp);
                dialogx.show();
            }
        });
        // The circle picker receives the current operator as the Operator extra. Its result uses
        // request code 100, just as the operator picker does.
        changecircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChooseCircle.class);
                intent.putExtra("Operator", Operator_received);
                startActivityForResult(intent, 100);
            }
        });
        procedetorecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both the balance and the typed amount are parsed as doubles. An empty or
                    // non-numeric amount throws NumberFormatException, and the catch below shows
                    // that message in a long toast.
                    double w_bal = Double.parseDouble(walletbalance);
                    String amt = amount.getText().toString().trim();
                    double aft = Double.parseDouble(amt);
                    // An amount equal to the balance may go ahead: with balance 500, an amount of
                    // 500 is sent and an amount of 600 gets the Insufficient Balance toast. The
                    // server reply still decides the outcome.
                    if (aft <= w_bal) {
                        String tt = phoneNumber.getText().toString().trim();
                        // The number, operator, amount and RechargeType are passed in here; uid
                        // and CirCle_Name are read from fields inside the RechargeNumber
                        // constructor.
                        new RechargeNumber(tt, Operator_received, amt, RechargeType).execute();
                    } else
                        Toast.makeText(context, "Insufficient Balance", Toast.LENGTH_SHORT).show();

                }catch (Exception e) {
                    Toast.makeText(context,e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        brouseplane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plans screen gets the operator and circle, and its chosen amount comes back
                // under request code 111.
                Intent intent = new Intent(context, AllPlanes.class);
                intent.putExtra("Operator_received", Operator_received);
                intent.putExtra("CirCle_Name", CirCle_Name);
                startActivityForResult(intent, 111);
            }
        });
        // The adapter reads the List field directly. Offers reach the screen when that field is
        // replaced and notifyDataSetChanged is called.
        offerViewer = new OfferViewer();
        listview2.setAdapter(offerViewer);
        // Starts the chain of requests: the lookup reply sets Operator_received and CirCle_Name
        // and then starts GetSpecialOffer, or it opens the operator picker if the name is not
        // recognised.
        new GetOperatorDetails(number).execute();

    }

    /**
     * Shows s as the message of a dialog that can be dismissed, with the app logo and name as icon
     * and title.
     */
    public void ShowMSG(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(s);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }

    /**
     * Dispatches on request code: 100 for the operator or circle pickers, 111 for the plans screen
     * and 1021 for the report or processing screens opened after a recharge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                String Operator = data.getStringExtra("Operator");
                String circle = data.getStringExtra("circle");
                // The new operator and circle are always displayed, even for a name that matches
                // no branch below. In that case Operator_received and CirCle_Name keep their old
                // values and no offers are loaded.
                numberdata.setText(selectedType + "," + Operator + " " + circle);
                // Each recognised name shows its logo and stores the operator and circle before
                // GetSpecialOffer is created. That order matters because the task copies those
                // fields into its request rows in its constructor.
                if (Operator.equalsIgnoreCase("Vodafone")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafonecolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                } else if (Operator.equalsIgnoreCase("Airtel")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelcolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                } else if (Operator.equalsIgnoreCase("Bsnl")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlcolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    // For a name containing bsnl or mtnl the top-up/special radio group is made
                    // visible; no code here hides it again.
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                } else if (Operator.equalsIgnoreCase("Idea")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.ideacolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                } else if (Operator.equalsIgnoreCase("Mtnl")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlcolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                } else if (Operator.equalsIgnoreCase("JIO") || Operator.equalsIgnoreCase("Reliance JIO")) {
                    operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.jiocolor));
                    Operator_received = Operator;
                    CirCle_Name = circle;
                    if (Operator.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                        radioGroup1.setVisibility(View.VISIBLE);
                    new GetSpecialOffer().execute();
                }

            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK && data != null) {
                // The plans screen's amount replaces whatever the user typed, without the rupee
                // sign, so the recharge button can parse it.
                String amt = data.getStringExtra("amount");
                amount.setText(amt);

            }

        } else if (requestCode == 1021) {
            // When the report or processing screen returns OK, the walletbalance stored from the
            // recharge reply goes back to this screen's caller and the screen closes. Any other
            // result leaves the user here.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("w_balance", walletbalance);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. The dialog cannot be dismissed except by its buttons: Yes
        // finishes with RESULT_CANCELED and sends no balance, and No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to cancel?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setIcon(getResources().getDrawable(R.drawable.logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }

    /**
     * Looks up the operator and circle for a number. It shows a blocking progress dialog while the
     * request runs and then updates the display and the shared operator fields.
     */
    class GetOperatorDetails extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getoperatordetails);
        private int RowLen = 1;
        /**
         * MetaData holds RowLen rows of {name, value}; this request has one row, named number.
         */
        private String[][] MetaData = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        GetOperatorDetails(String number) {
            MetaData[0][0] = "number";
            MetaData[0][1] = number;
        }

        @Override
        protected void onPreExecute() {
            // Builds and shows a progress dialog that cannot be dismissed. Any exception while
            // building it is swallowed and the request still runs.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the reply string is passed unchanged to onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this
            // runnable at once.
            ReceiveAmount.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // The reply is a ~-separated record with the operator at index 1 and the
                    // circle at index 4. The -1 limit keeps trailing empty fields, so "a~Op~b~c~"
                    // still yields five fields, with an empty alp[4].
                    String alp[] = s.split("~", -1);
                    // The type part comes from the intent's selectedType, giving text such as
                    // "Prepaid,Op Circle".
                    numberdata.setText(selectedType + "," + alp[1] + " " + alp[4]);
                    // The branches mirror onActivityResult: set the logo, store the operator and
                    // circle, show the radio group for names containing bsnl or mtnl, and only
                    // then create GetSpecialOffer.
                    if (alp[1].equalsIgnoreCase("Vodafone")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.vodafonecolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else if (alp[1].equalsIgnoreCase("Airtel")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.airtelcolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else if (alp[1].equalsIgnoreCase("Bsnl")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.bsnlcolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else if (alp[1].equalsIgnoreCase("Idea")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.ideacolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else if (alp[1].equalsIgnoreCase("Mtnl")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.mtnlcolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else if (alp[1].equalsIgnoreCase("JIO") || alp[1].equalsIgnoreCase("Reliance JIO")) {
                        operatorimage.setImageDrawable(getResources().getDrawable(R.drawable.jiocolor));
                        Operator_received = alp[1];
                        CirCle_Name = alp[4];
                        if (Operator_received.toLowerCase().contains("bsnl") || Operator_received.toLowerCase().contains("mtnl"))
                            radioGroup1.setVisibility(View.VISIBLE);
                        new GetSpecialOffer().execute();
                    } else {
                        // An unrecognised operator opens the picker with empty extras. The user's
                        // choice returns under request code 100, where offers are loaded.
                        Intent intent = new Intent(context, ChooSeOperator.class);
                        intent.putExtra("Operator_received", "");
                        intent.putExtra("CirCle_Name", "");
                        startActivityForResult(intent, 100);
                    }

                }
            });

        }
    }

    /**
     * Fetches special offers for the current number, operator and circle, and fills the list or
     * shows a no-plans message.
     */
    class GetSpecialOffer extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getspecialOffer);
        private int RowLen = 3;
        private String[][] MetaData = new String[RowLen][2];

        /**
         * The three rows are copied from the fields when the task is created, so changes made to
         * those fields while it runs do not affect this request.
         */
        public GetSpecialOffer() {
            MetaData[0][0] = "number";
            MetaData[0][1] = number;
            MetaData[1][0] = "operatorN";
            MetaData[1][1] = Operator_received;
            MetaData[2][0] = "circle";
            MetaData[2][1] = CirCle_Name;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            ReceiveAmount.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty reply means there are no offers; anything else is treated as JSON.
                    if (!s.equalsIgnoreCase("")) {
                        // The list takes back the place a "no plans" message may hold.
                        listViewParrent.removeAllViews();
                        listViewParrent.addView(listview2);
                        // A new list replaces the old one, so offers for an earlier operator or
                        // circle are not mixed with the new ones.
                        List = new ArrayList<>();
                        spacialoffersloading.setText("Your special offers.");
                        try {
                            // The reply is a JSON object whose RDATA array holds objects with
                            // price and ofrtext strings.
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("RDATA");
                            int len = jsonArray.length();
                            for (int t = 0; t < len; t++) {
                                JSONObject jsj = jsonArray.getJSONObject(t);
                                String amt = jsj.getString("price");
                                String desc = jsj.getString("ofrtext");
                                List.add(new String[]{amt, desc});
                            }
                            // Sorts by numeric price in ascending order, e.g. "199", "49", "99"
                            // become 49, 99, 199. A malformed entry or price ends in the empty
                            // catch, and the rows added before it are still shown.
                            Collections.sort(List, new Comparator<String[]>() {
                                @Override
                                public int compare(String[] lhs, String[] rhs) {
                                    return (Double.parseDouble(lhs[0]) < Double.parseDouble(rhs[0]) ? -1 : (Double.parseDouble(lhs[0]) == Double.parseDouble(rhs[0]) ? 0 : 1));
                                }
                            });
                        } catch (Exception e) {

                        }
                        // Runs even after a parse failure, so the list shows whatever rows were
                        // collected.
                        offerViewer.notifyDataSetChanged();
                    } else {
                        // Replaces the first child of listViewParrent (the list or an earlier
                        // message) with a centred message.
                        listViewParrent.removeViewAt(0);
                        TextView textView = new TextView(context);
                        // A weight of 1 with MATCH_PARENT lets the message fill the space the list
                        // had.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        textView.setPadding(0, 200, 0, 0);
                        textView.setText("Sorry,plans not available");
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setTextSize(20);
                        listViewParrent.addView(textView);
                    }
                }
            });
        }
    }

    /**
     * Adapter over the List field. Each row shows the price with a rupee sign, its description,
     * and a button that copies the price into the amount field.
     */
    class OfferViewer extends BaseAdapter {
        private LayoutInflater inflater;

        public OfferViewer() {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero while List is null, before any offers have arrived.
            if (List != null)
                return List.size();
            else
                return 0;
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

        /**
         * Groups the three views of one offer row while it is filled.
         */
        class Holder {
            TextView tviewRechargeAmt;
            TextView tviewrechargedesc;
            TextView useitbutton;
        }

        @Override
        public View getView(final int position, View row, ViewGroup viewGroup) {
            // Each call inflates a new row from offerviewer and fills it from the List entry at
            // position.
            if (getCount() > 0) {
                row = inflater.inflate(R.layout.offerviewer, null);
                Holder mholder = new Holder();
                mholder.tviewRechargeAmt = row.findViewById(R.id.tviewRechargeAmt);
                mholder.useitbutton = row.findViewById(R.id.useitbutton);
                mholder.tviewrechargedesc = row.findViewById(R.id.tviewrechargedesc);
                String ptr[] = List.get(position);
                mholder.tviewRechargeAmt.setText("₹" + ptr[0]);
                mholder.tviewrechargedesc.setText(ptr[1]);
                // The click reads List again at that moment, using the position captured when the
                // row was built. The price goes in without the rupee sign, so the recharge button
                // can parse it.
                mholder.useitbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ft[] = List.get(position);
                        String amt = ft[0];
                        amount.setText(amt);
                    }
                });
                return row;
            } else
                return null;

        }
    }

    /**
     * Submits the recharge. It then routes the reply's status to the report screen, the processing
     * screen or a dialog, and updates walletbalance where the reply carries a balance.
     */
    class RechargeNumber extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.rechargeNumber);
        private int RowLen = 6;
        private String[][] MetaData = new String[RowLen][2];
        private String amount, number;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        /**
         * special is RechargeType, sent as isspeacial; uid and circle come from the activity
         * fields at construction. The six rows are number, operatorN, amount, uid, isspeacial and
         * circle.
         */
        RechargeNumber(String number, String operator, String amount, String special) {
            MetaData[0][0] = "number";
            MetaData[0][1] = number;
            MetaData[1][0] = "operatorN";
            MetaData[1][1] = operator;
            MetaData[2][0] = "amount";
            MetaData[2][1] = amount;
            MetaData[3][0] = "uid";
            MetaData[3][1] = uid;
            MetaData[4][0] = "isspeacial";
            MetaData[4][1] = special;
            MetaData[5][0] = "circle";
            MetaData[5][1] = CirCle_Name;
            // The amount and number fields are kept to pass on to the result screens. Inside this
            // class they hide the activity's amount view and number field.
            this.amount = amount;
            this.number = number;
        }

        @Override
        protected void onPreExecute() {
            // Builds the same progress dialog as GetOperatorDetails, with failures swallowed.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            ReceiveAmount.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // A reply that can be used has exactly five ~-separated fields: a
                    // prefix:status pair, the balance, agent_id, opid and msg. Any other count
                    // only closes the progress dialog and leaves the screen as it was.
                    String arr[] = s.split("~", -1);
                    if (arr.length == 5) {
                        // pqr[1] is the text after the first colon, e.g.
                        // "x:Success~240.00~A1~R9~ok" gives status "Success" and balance "240.00".
                        String pqr[] = arr[0].split(":", -1); //success or failure
                        String w_balance = arr[1];
                        String agent_id = arr[2];
                        String opid = arr[3];
                        String msg = arr[4];
                        // Status matching ignores case. On Success with a real balance, the new
                        // balance is stored and RechargeReport opens under code 1021; when that
                        // screen returns OK, the balance goes back to this screen's caller.
                        if (pqr[1].equalsIgnoreCase("Success")) {
                            // A balance field of "server error" leads to a dialog that reports
                            // success with a server error and shows the agent id from arr[2]. The
                            // screen stays open.
                            if (!arr[1].equalsIgnoreCase("server error")) {
                                walletbalance = w_balance;
                                Intent intent = new Intent(context, RechargeReport.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("amount", amount);
                                intent.putExtra("opid", opid);
                                intent.putExtra("agent_id", agent_id);
                                intent.putExtra("status", pqr[1]);
                                intent.putExtra("wallet_balance", walletbalance);
                                intent.putExtra("number", number);
                                intent.putExtra("msg", msg);
                                intent.putExtra("operator", Operator_received);
                                intent.putExtra("circle", CirCle_Name);
                                startActivityForResult(intent, 1021);
                            } else {
                                walletbalance = w_balance;
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setMessage("Recharge Successful but server error occurred.Communicate with admin using " + arr[2] + " Agent Id");
                                builder1.setCancelable(false);
                                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog dialog = builder1.create();
                                dialog.setIcon(getResources().getDrawable(R.drawable.logo));
                                dialog.setTitle(getResources().getString(R.string.app_name));
                                dialog.show();
                            }
                        } else if (pqr[1].equalsIgnoreCase("server error and recharge failure")) {
                            // For this status the balance from before the request is returned,
                            // because the reply's balance field is not used. Pressing OK finishes
                            // the screen with RESULT_OK.
                            final Intent intentc = new Intent();
                            intentc.putExtra("w_balance", walletbalance);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setMessage("Operation Failed! Please try again after sometime");
                            builder1.setCancelable(false);
                            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.cancel();
                                    setResult(RESULT_OK, intentc);
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder1.create();
                            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            dialog.setTitle(getResources().getString(R.string.app_name));
                            dialog.show();
                        } else if (pqr[1].equalsIgnoreCase("insufficient fund")) {
                            // As with the previous status, the old balance is returned and the
                            // dialog shows the status text itself.
                            final Intent intentc = new Intent();
                            intentc.putExtra("w_balance", walletbalance);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setMessage(pqr[1]);
                            builder1.setCancelable(false);
                            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.cancel();
                                    setResult(RESULT_OK, intentc);
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder1.create();
                            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            dialog.setTitle(getResources().getString(R.string.app_name));
                            dialog.show();
                        } else if (pqr[1].equalsIgnoreCase("wallet not found")) {
                            // Same handling again: the status text is shown, the old balance is
                            // returned, and OK closes the screen.
                            final Intent intentc = new Intent();
                            intentc.putExtra("w_balance", walletbalance);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setMessage(pqr[1]);
                            builder1.setCancelable(false);
                            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.cancel();
                                    setResult(RESULT_OK, intentc);
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder1.create();
                            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            dialog.setTitle(getResources().getString(R.string.app_name));
                            dialog.show();
                        } else if (pqr[1].equalsIgnoreCase("Failed")) {
                            // Failed follows the Success path. With a real balance it opens
                            // RechargeReport with status Failed; with "server error" it shows the
                            // status and returns the old balance.
                            final Intent intentc = new Intent();
                            intentc.putExtra("w_balance", walletbalance);
                            if (!arr[1].equalsIgnoreCase("server error")) {
                                walletbalance = w_balance;
                                Intent intent = new Intent(context, RechargeReport.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("amount", amount);
                                intent.putExtra("opid", opid);
                                intent.putExtra("agent_id", agent_id);
                                intent.putExtra("status", pqr[1]);
                                intent.putExtra("wallet_balance", walletbalance);
                                intent.putExtra("number", number);
                                intent.putExtra("msg", msg);
                                intent.putExtra("operator", Operator_received);
                                intent.putExtra("circle", CirCle_Name);
                                startActivityForResult(intent, 1021);
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setMessage(pqr[1]);
                                builder1.setCancelable(false);
                                builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        dialogInterface.cancel();
                                        setResult(RESULT_OK, intentc);
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder1.create();
                                dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                dialog.setTitle(getResources().getString(R.string.app_name));
                                dialog.show();
                            }
                        } else if (pqr[1].equalsIgnoreCase("Request Accepted")) {
                            // Request Accepted stores the new balance and opens ProcessingRecgarge
                            // instead of the report, under the same code 1021. Any status not
                            // matched here leaves the screen open with no message.
                            walletbalance = w_balance;
                            Intent intent = new Intent(context, ProcessingRecgarge.class);
                            intent.putExtra("uid", uid);
                            intent.putExtra("amount", amount);
                            intent.putExtra("opid", opid);
                            intent.putExtra("agent_id", agent_id);
                            intent.putExtra("status", pqr[1]);
                            intent.putExtra("wallet_balance", walletbalance);
                            intent.putExtra("number", number);
                            intent.putExtra("msg", msg);
                            intent.putExtra("operator", Operator_received);
                            intent.putExtra("circle", CirCle_Name);
                            startActivityForResult(intent, 1021);
                        }

                    }

                }
            });

        }
    }
}

/*
 * Lets a signed-in user add money to a wallet in one of two ways. The first is filing a manual
 * payment request against one of the deposit methods the server lists; the second is paying online
 * through the Paytm SDK and then crediting the wallet. On start it loads four method lists in one
 * request, and the spinner choice decides which list is copied into the shared List field and
 * which of four adapters draws it into the horizontal strip. Tapping a card copies its values into
 * the bank name and account fields that the upload button checks and sends. The online path chains
 * three tasks (order id, checksum, then the gateway), and a successful gateway response triggers
 * the balance credit, whose result is handed back to the caller when the user presses back.
 */
package com.rallerel.pay.softpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.devsmart.android.ui.HorizontalListView;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends AppCompatActivity {
    private ImageView upload, paywithpaytm;
    private EditText transactionid, amountnumber, dateofrequest, remarks;
    private Spinner paymentMethod;
    private TextView paymentmethod, bankname, accno, history;
    private ImageView historyicon;

    /**
     * Horizontal strip showing the cards of the selected method; elaborate swaps its adapter each
     * time the spinner changes.
     */
    private HorizontalListView ListViewMethords;
    private MethordListbank methordListbank;
    private MethordListThirdparty methordListThirdparty;
    private MethordListUPI methordListUPI;
    private MethordListQR methordListQR;

    private Intent intent;
    private Context context;
    /**
     * Values read from the launching Intent. uid is sent with every server request in this
     * activity, and w_balance is replaced after a successful online top-up and returned from
     * onBackPressed.
     */
    private String uid = "", email = "", phone = "", w_balance = "";

    /**
     * Rows for whichever method is selected, shared by all four adapters. Each String[] has the
     * shape its adapter expects: 5 strings for bank, 3 for third party, 2 for UPI and QR. An
     * adapter must therefore only be attached right after elaborate has rebuilt this list for it.
     * Null means nothing is selected and makes every adapter report zero items.
     */
    private ArrayList<String[]> List = null;

    /**
     * Local directory string from DIR.createDirectory; QR images are fetched into it, and the
     * enlarged-view file name is appended to it directly.
     */
    private String Path = "";

    /**
     * Filled from the single response in GetAllMethordList, in the order bank, third party, UPI,
     * QR. They stay null until that response parses, and elaborate treats null as empty.
     */
    private JSONArray bankArray = null, thirdPartyArray = null, upiArray = null, qrArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        upload = findViewById(R.id.upload);
        paywithpaytm = findViewById(R.id.paywithpaytm);
        transactionid = findViewById(R.id.transactionid);
        amountnumber = findViewById(R.id.amountnumber);
        paymentMethod = findViewById(R.id.paymentMethod);
        ListViewMethords = findViewById(R.id.ListViewMethords);
        dateofrequest = findViewById(R.id.dateofrequest);
        remarks = findViewById(R.id.remarks);
        paymentmethod = findViewById(R.id.paymentmethod);
        bankname = findViewById(R.id.bankname);
        historyicon = findViewById(R.id.historyicon);
        accno = findViewById(R.id.accno);
        history = findViewById(R.id.history);
        Path = new DIR(this).createDirectory();

        intent = getIntent();
        context = this;
        // getStringExtra gives null for any extra the caller did not put, and that null is then
        // what the request pairs carry as uid.
        uid = intent.getStringExtra("uid");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        w_balance = intent.getStringExtra("w_balance");

        // Built only after context is assigned, because each adapter's constructor reads that
        // field to get its LayoutInflater.
        methordListbank = new MethordListbank();
        methordListThirdparty = new MethordListThirdparty();
        methordListUPI = new MethordListUPI();
        methordListQR = new MethordListQR();

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String transactionId = transactionid.getText().toString().trim();
                String amountRequested = amountnumber.getText().toString().trim();
                String methordName = paymentmethod.getText().toString().trim();
                String bankN = bankname.getText().toString().trim();
                String accnoNo = accno.getText().toString().trim();
                String requesteddate = dateofrequest.getText().toString().trim();
                String remar = remarks.getText().toString().trim();

                // Fields are checked in a fixed order and only the first empty one is reported by
                // a toast; remarks are the one optional value and may be sent empty. Method, bank
                // name and account are TextViews filled by the spinner and by tapping a card, so
                // their messages ask the user to select rather than type.
                if (!transactionId.equalsIgnoreCase("")) {
                    if (!amountRequested.equalsIgnoreCase("")) {
                        if (!methordName.equalsIgnoreCase("")) {
                            if (!bankN.equalsIgnoreCase("")) {
                                if (!accnoNo.equalsIgnoreCase("")) {
                                    if (!requesteddate.equalsIgnoreCase("")) {
                                        // The argument order follows the constructor, not the
                                        // screen: account number is fourth and bank name sixth.
                                        new RequestForBalance(transactionId,
                                                amountRequested,
                                                methordName,
                                                accnoNo,
                                                requesteddate, bankN, remar).execute();
                                    } else {
                                        Toast.makeText(context, "Please enter date", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "Please select account number", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "Please select bank name", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Please select payment method", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Amount Can't Be Null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Transaction Id Can't Be Null", Toast.LENGTH_SHORT).show();
                }
            }
        });

        paywithpaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = amountnumber.getText().toString().trim();
                // Only emptiness is checked here; the text is parsed as a double and surcharged in
                // GenerateOrderId's constructor.
                if(!s.equalsIgnoreCase("")){
                    new GenerateOrderId(s).execute();
                }
                else{
                    Toast.makeText(context,"Please Enter Amount",Toast.LENGTH_SHORT).show();
                }
            }
        });

        paymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // elaborate runs first so the card strip for the new method appears at once. Every
                // branch then clears the entered values, so nothing picked under the previous
                // method is kept, and sets paymentmethod to the label that upload sends as
                // methordName. Position 0 leaves that label empty, so upload stops at "Please
                // select payment method".
                elaborate(position);

                if (position == 0) {
                    transactionid.setText("");
                    amountnumber.setText("");
                    paymentmethod.setText("");
                    bankname.setText("");
                    accno.setText("");
                    dateofrequest.setText("");
                    remarks.setText("");
                } else if (position == 1) {
                    transactionid.setText("");
                    amountnumber.setText("");
                    paymentmethod.setText("Bank");
                    bankname.setText("");
                    accno.setText("");
                    dateofrequest.setText("");
                    remarks.setText("");
                } else if (position == 2) {
                    transactionid.setText("");
                    amountnumber.setText("");
                    paymentmethod.setText("3rd Party Application");
                    bankname.setText("");
                    accno.setText("");
                    dateofrequest.setText("");
                    remarks.setText("");
                } else if (position == 3) {
                    transactionid.setText("");
                    amountnumber.setText("");
                    paymentmethod.setText("UPI");
                    bankname.setText("");
                    accno.setText("");
                    dateofrequest.setText("");
                    remarks.setText("");
                } else if (position == 4) {
                    transactionid.setText("");
                    amountnumber.setText("");
                    paymentmethod.setText("QR");
                    bankname.setText("");
                    accno.setText("");
                    dateofrequest.setText("");
                    remarks.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dateofrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is attached to an EditText; the picker
                // writes its formatted date straight into that view.
                showDatePicker((EditText) v, context);
            }
        });

        // The history text and the history icon both open AddFundHistory with the same uid extra.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AddFundHistory.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });

        historyicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AddFundHistory.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });

        // Started last, so every listener and adapter exists when its result arrives. Its
        // onPostExecute selects position 1, which runs the spinner listener above against the
        // freshly loaded arrays.
        new GetAllMethordList().execute();
    }

    /**
     * Rebuilds List from the JSON array for the chosen spinner position and attaches the matching
     * adapter. Each row is read inside its own try, and the row is added only after all its keys
     * are read. An entry lacking any key therefore makes getString throw JSONException and is
     * skipped, while the other entries still show. For example, three bank entries where the
     * second lacks "ifsc" give a two-card strip.
     */
    private void elaborate(int position) {

        if (position == 1) {
            // A null array (lists not loaded yet, or their response failed to parse) gives length
            // 0 and an empty, non-null List.
            int length = bankArray == null ? 0 : bankArray.length();
            List = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String[] MetaData = new String[5];
                try {
                    JSONObject jsonObject = bankArray.getJSONObject(i);
                    MetaData[0] = jsonObject.getString("bankName");
                    MetaData[1] = jsonObject.getString("accno");
                    MetaData[2] = jsonObject.getString("ifsc");
                    MetaData[3] = jsonObject.getString("accountHolderName");
                    MetaData[4] = jsonObject.getString("branch_name");
                    List.add(MetaData);
                } catch (Exception E) {
                }
            }
            // The adapter reads List lazily through getCount and getView, so List must already
            // hold the new rows when it is attached and notified.
            ListViewMethords.setAdapter(methordListbank);
            methordListbank.notifyDataSetChanged();
        } else if (position == 2) {
            int length = thirdPartyArray == null ? 0 : thirdPartyArray.length();
            List = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String[] MetaData = new String[3];
                try {
                    JSONObject jsonObject = thirdPartyArray.getJSONObject(i);
                    MetaData[0] = jsonObject.getString("application_name");
                    MetaData[1] = jsonObject.getString("mob_number");
                    MetaData[2] = jsonObject.getString("account_holder_name");
                    List.add(MetaData);
                } catch (Exception E) {

                }
            }
            ListViewMethords.setAdapter(methordListThirdparty);
            methordListThirdparty.notifyDataSetChanged();
        } else if (position == 3) {
            int length = upiArray == null ? 0 : upiArray.length();
            List = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String[] MetaData = new String[2];
                try {
                    JSONObject jsonObject = upiArray.getJSONObject(i);
                    MetaData[0] = jsonObject.getString("upi_id");
                    MetaData[1] = jsonObject.getString("account_name");
                    List.add(MetaData);
                } catch (Exception E) {

                }
            }
            ListViewMethords.setAdapter(methordListUPI);
            methordListUPI.notifyDataSetChanged();
        } else if (position == 4) {
            int length = qrArray == null ? 0 : qrArray.length();
            List = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String[] MetaData = new String[2];
                try {
                    JSONObject jsonObject = qrArray.getJSONObject(i);
                    MetaData[0] = jsonObject.getString("account_holder_name");
                    MetaData[1] = jsonObject.getString("file_name");
                    List.add(MetaData);
                } catch (Exception E) {

                }
            }
            ListViewMethords.setAdapter(methordListQR);
            methordListQR.notifyDataSetChanged();
        } else {
            // With List null, the attached QR adapter reports zero items, so the strip is emptied
            // for position 0.
            List = null;
            ListViewMethords.setAdapter(methordListQR);
            methordListQR.notifyDataSetChanged();
        }
    }

    /**
     * Shows the message in a cancelable dialog titled with the app name and logo; Ok just cancels
     * it. Server results and gateway callbacks report through this, while form validation uses
     * toasts.
     */
    void MessageBox(String message) {
        AlertDialog.Builder Alert = new AlertDialog.Builder(context);
        Alert.setMessage(message);
        Alert.setCancelable(true);
        Alert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = Alert.create();
        alert.setIcon(getResources().getDrawable(R.drawable.logo));
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }


    /**
     * Card adapter for bank entries, over five-string rows in the order bank name, account number,
     * IFSC, holder name, branch.
     */
    class MethordListbank extends BaseAdapter {
        private LayoutInflater inflater;

        public MethordListbank() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the shared List at call time, so the count follows whatever elaborate last
            // stored, even when this adapter is not the attached one.
            if (List != null) {
                return List.size();
            } else {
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

        /**
         * A new card is inflated on every call and convertView is never reused, so each bind looks
         * up its views afresh; Holder is only a local bundle and is not stored on the view. With
         * an empty or null List no card is built.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getCount() > 0) {
                convertView = inflater.inflate(R.layout.bankview, null);
                Holder holder = new Holder();
                holder.bankn = convertView.findViewById(R.id.bankn);
                holder.accn = convertView.findViewById(R.id.accn);
                holder.IFSC = convertView.findViewById(R.id.IFSC);
                holder.holdername = convertView.findViewById(R.id.holdername);
                holder.brnname = convertView.findViewById(R.id.brnname);

                String[] MetaData = List.get(position);
                holder.bankn.setText(MetaData[0]);
                holder.accn.setText(MetaData[1]);
                holder.IFSC.setText(MetaData[2]);
                holder.holdername.setText(MetaData[3]);
                holder.brnname.setText(MetaData[4]);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured as final, and List is read again at tap time. Bank
                        // name and account number go into the two fields that upload requires.
                        String[] s = List.get(position);
                        bankname.setText(s[0]);
                        accno.setText(s[1]);
                    }
                });
                return convertView;
            } else {
                return null;
            }
        }

        class Holder {
            TextView bankn, accn, IFSC, holdername, brnname;
        }
    }

    /**
     * Third-party app adapter over three-string rows: application name, mobile number, account
     * holder name.
     */
    class MethordListThirdparty extends BaseAdapter {
        private LayoutInflater inflater;

        public MethordListThirdparty() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                convertView = inflater.inflate(R.layout.thirdpartyapplication, null);
                Holder holder = new Holder();
                holder.appname = convertView.findViewById(R.id.appname);
                holder.phoneno = convertView.findViewById(R.id.phoneno);
                holder.personname = convertView.findViewById(R.id.personname);

                String[] MetaData = List.get(position);
                holder.appname.setText(MetaData[0]);
                holder.phoneno.setText(MetaData[1]);
                holder.personname.setText(MetaData[2]);


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping puts the application name into bankname and the mobile number
                        // into accno, so upload sends them as bankN and accnoNo.
                        String[] s = List.get(position);
                        bankname.setText(s[0]);
                        accno.setText(s[1]);
                    }
                });

                return convertView;
            } else {
                return null;
            }
        }

        class Holder {
            TextView appname, phoneno, personname;
        }
    }

    /**
     * UPI adapter over two-string rows: UPI id, then account name.
     */
    class MethordListUPI extends BaseAdapter {
        private LayoutInflater inflater;

        public MethordListUPI() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                convertView = inflater.inflate(R.layout.upi, null);
                Holder holder = new Holder();
                holder.upiid = convertView.findViewById(R.id.upiid);
                holder.upiname = convertView.findViewById(R.id.upiname);

                String[] MetaData = List.get(position);
                holder.upiid.setText(MetaData[0]);
                holder.upiname.setText(MetaData[1]);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields receive the UPI id at index 0, so upload's bank name and
                        // account checks both pass with that one value.
                        String[] s = List.get(position);
                        bankname.setText(s[0]);
                        accno.setText(s[0]);
                    }
                });

                return convertView;
            } else {
                return null;
            }
        }

        class Holder {
            TextView upiid, upiname;
        }
    }

    /**
     * QR adapter over two-string rows: account holder name and image file name. The name is shown
     * as text, and the file name is fetched as an image on each bind.
     */
    class MethordListQR extends BaseAdapter {
        private LayoutInflater inflater;

        public MethordListQR() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                convertView = inflater.inflate(R.layout.qrviewlayout, null);
                Holder holder = new Holder();
                holder.qrname = convertView.findViewById(R.id.qrname);
                holder.imagename = convertView.findViewById(R.id.imagename);

                holder.imagename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // Nothing happens until the view holds a BitmapDrawable, for example
                            // while ShowQrImage has not finished.
                            if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)) return;
                            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setMessage("Please Wait While Re-Scaling the Image...");
                            alert.setCancelable(false);
                            ProgressBar progressBar = new ProgressBar(context);
                            progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            alert.setView(progressBar);
                            final AlertDialog dialog = alert.create();
                            dialog.setIcon(getResources().getDrawable(R.drawable.logo));
                            dialog.setTitle(getResources().getString(R.string.app_name));
                            dialog.show();
                            // PNG encoding and the file write run off the main thread while the
                            // non-cancelable dialog blocks input. Both outcomes post back through
                            // runOnUiThread, because dialogs and startActivity belong on the main
                            // thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable())
                                            .getBitmap();
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the encoder ignores the quality argument
                                    // 100 and writes the whole bitmap.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    FetchImage fetchImage = new FetchImage();
                                    // Every enlargement reuses the name "overridable.png" in Path,
                                    // and the viewer gets Path with that name appended and no
                                    // separator added. If setBitMap returns false the dialog just
                                    // closes and no viewer opens.
                                    if (fetchImage.setBitMap(byteArray, "overridable.png", Path)) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                dialog.cancel();
                                                Intent intent = new Intent(context, NewDisPlayImage.class);
                                                intent.putExtra("imagepath", Path + "overridable.png");
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                dialog.cancel();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } catch (Exception E) {
                        }
                    }
                });

                // Index 0, the holder name, is shown as text; index 1, the file name, goes only to
                // ShowQrImage.
                String[] MetaData = List.get(position);
                holder.qrname.setText(MetaData[0]);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the UPI card, one value (here the holder name) fills both
                        // bankname and accno.
                        String[] s = List.get(position);
                        bankname.setText(s[0]);
                        accno.setText(s[0]);
                    }
                });

                // A fresh ShowQrImage task starts each time a QR card is bound, so the image is
                // fetched again whenever the strip re-binds this position.
                new ShowQrImage(MetaData[1], holder.imagename).execute();

                return convertView;
            } else {
                return null;
            }
        }

        class Holder {
            TextView qrname;
            ImageView imagename;
        }
    }

    /**
     * Returns the latest wallet balance to the caller with RESULT_OK. w_balance is either the
     * value passed in or the response stored by AddBalance.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("w_balance", w_balance);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Loads all four method lists in one call, sending uid under "useridmy". It shows a blocking
     * progress dialog, sends the request in the background, then fills the four arrays and selects
     * the Bank position.
     */
    class GetAllMethordList extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlretailer();
        private String FunctionName = getResources().getString(R.string.getAllBanksAndThirdPartyAppNames);
        /**
         * RowLen is passed together with MetaData and equals its row count; every task in this
         * activity keeps that pairing.
         */
        private int RowLen = 1;
        private String MetaData[][] = new String[1][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public GetAllMethordList() {
            MetaData[0][0] = "useridmy";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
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
            } catch (Exception E) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the AsyncTask worker thread; the returned string is handed unchanged to
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();

                    try {
                        // The response must be a JSON array whose first four elements are arrays,
                        // in order bank, third party, UPI, QR. If parsing fails, the stack trace
                        // is printed, the arrays keep their earlier values and the spinner is not
                        // moved.
                        JSONArray jsonArray = new JSONArray(s);

                        bankArray = jsonArray.getJSONArray(0);
                        thirdPartyArray = jsonArray.getJSONArray(1);
                        upiArray = jsonArray.getJSONArray(2);
                        qrArray = jsonArray.getJSONArray(3);

                        // When this changes the selection, the spinner listener runs elaborate(1)
                        // and clears the form with "Bank" as the method label.
                        paymentMethod.setSelection(1, true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Files a manual payment request built from the form values plus uid; the form is cleared only
     * on a "success" response.
     */
    class RequestForBalance extends AsyncTask<String, String, String>
    {
        private String URL=VoltStorage.getUrlretailer();
        private String FunctionName=getResources().getString(R.string.makePaymentRequestNew);
        /**
         * Eight rows: the seven constructor values plus the activity's uid at index 5.
         */
        private int RowLen=8;
        private String MetaData[][] = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        public RequestForBalance(String transactionid, String amount, String paymentmethod, String acc, String dateofrequest,String bankname, String remar)
        {
            this.MetaData[0][0] = "transactionId";
            this.MetaData[0][1] = transactionid;
            this.MetaData[1][0] = "amountRequested";
            this.MetaData[1][1] = amount;
            this.MetaData[2][0] = "methordName";
            this.MetaData[2][1] = paymentmethod;
            this.MetaData[3][0] = "accnoNo";
            this.MetaData[3][1] = acc;
            this.MetaData[4][0] = "requesteddate";
            this.MetaData[4][1] = dateofrequest;
            this.MetaData[5][0] = "uid";
            this.MetaData[5][1] = uid;
            this.MetaData[6][0] = "bankN";
            this.MetaData[6][1] = bankname;
            this.MetaData[7][0] = "remar";
            this.MetaData[7][1] = remar;
        }

        @Override
        protected void onPreExecute() {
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
            }catch(Exception E)
            {}
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }

        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only a response equal to "success", ignoring case, counts; any other text
                    // shows "Operation Failed". paymentmethod is not cleared, so the chosen method
                    // label stays for another request.
                    if(result.equalsIgnoreCase("success"))
                    {
                        transactionid.setText("");
                        amountnumber.setText("");
                        bankname.setText("");
                        accno.setText("");
                        dateofrequest.setText("");
                        remarks.setText("");
                        MessageBox("Request placed successfully");
                    }
                    else
                    {
                        MessageBox("Operation Failed");
                    }
                }
            });
        }
    }

    /**
     * Opens a picker preset to today and writes the chosen date into selecteddate as
     * year-month-day, with month and day padded to two digits. The context parameter shadows the
     * field of the same name.
     */
    public void showDatePicker(final TextView selecteddate, Context context) {
        Calendar calendar = Calendar.getInstance();
        final Calendar date = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(year, monthOfYear, dayOfMonth);
                // DatePicker reports months from 0, so one is added before formatting. A pick of
                // the third month arrives as 2 and is written "03"; day 7 is written "07".
                monthOfYear += 1;
                String m, d;
                m = "";
                d = "";
                if (monthOfYear < 10) {
                    m = "0" + monthOfYear;
                } else {
                    m = String.valueOf(monthOfYear);
                }
                if (dayOfMonth < 10) {
                    d = "0" + dayOfMonth;
                } else {
                    d = String.valueOf(dayOfMonth);
                }

                String sele = year + "-" + m + "-" + d;
                selecteddate.setText(sele);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Fetches one QR image by file name into Path through FetchImage and sets it on the ImageView
     * this instance was created with.
     */
    class ShowQrImage extends AsyncTask<String, Bitmap, Bitmap> {
        private String Imagename;
        private ImageView imageView;

        public ShowQrImage(String ImageName, ImageView imageview) {
            this.Imagename = ImageName;
            this.imageView = imageview;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            FetchImage fetchImage = new FetchImage();
            // getImage gets the file name, the local directory and the image base URL from
            // VoltStorage; its Bitmap goes to onPostExecute.
            Bitmap bitmap = fetchImage.getImage(Imagename, Path, VoltStorage.getUrlimages());
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * First step of the online top-up: asks the server for an order id for this uid, then starts
     * GenerateCheckSum with that id and the surcharged amount.
     */
    class GenerateOrderId extends AsyncTask<String, String, String>
    {
        private String amount;
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName="generateorderid";
        private int RowLen=1;
        private String MetaData[][] = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String Amount;
        public GenerateOrderId(String Amount)
        {
            this.MetaData[0][0] = "uid";
            this.MetaData[0][1] = uid;
            // amount charged includes a 2.5% surcharge
            double a=Double.parseDouble(Amount);
            // Worked numbers: a typed "100" gives per 2.5 and a total of 102.5, formatted as
            // "102.50". A typed "99.99" gives 102.48975, rounded to "102.49".
            double per=2.5*a/100;
            String amount=a+per+"";
            // Locale.US keeps "." as the decimal point on any device locale; this string later
            // becomes TXN_AMOUNT.
            amount=String.format(Locale.US, "%.2f", Double.parseDouble(amount));
            this.amount=amount;
            // Amount keeps the text as typed, without surcharge, and travels through
            // GenerateCheckSum to AddBalance. So the gateway charges the surcharged figure while
            // the wallet is credited the entered one.
            this.Amount=Amount;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait. generating order id...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception E)
            {}
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // The raw response s is used as the order id with no check: it becomes
                    // ORDER_ID and is appended to the callback URL query. "DEFAULT", "Retail" and
                    // "WAP" fill website, industry type and channel.
                    new GenerateCheckSum("YOUR_PAYTM_MID", "DEFAULT", "Retail", "WAP", s, uid, phone, email, amount, "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + s,Amount).execute();
                }
            });
        }
    }

    /**
     * Second step: sends the order values to the server for a checksum, then opens the Paytm
     * payment flow with the same values and that checksum, and handles each gateway callback.
     */
    class GenerateCheckSum extends AsyncTask<String, String, String>
    {
        private String URL;
        private String FunctionName;
        private int RowLen;
        private String MetaData[][];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Kept for the gateway map built in onPostExecute. deduvtable_amount is the surcharged
         * amount charged, and AminAmount is the entered amount later credited.
         */
        String MID, WEBSITE, INDUSTRY_TYPE_ID, CHANNEL_ID, orderid, CUST_ID, MOBILE_NO, EMAIL, deduvtable_amount, CALLBACK_URL, AminAmount;

        public GenerateCheckSum(String MID, String WEBSITE, String INDUSTRY_TYPE_ID, String CHANNEL_ID, String orderid, String CUST_ID, String MOBILE_NO, String EMAIL, String deduvtable_amount, String CALLBACK_URL,String Amount)
        {
            this.MID=MID;
            this.WEBSITE=WEBSITE;
            this.INDUSTRY_TYPE_ID=INDUSTRY_TYPE_ID;
            this.CHANNEL_ID=CHANNEL_ID;
            this.orderid=orderid;
            this.CUST_ID=CUST_ID;
            this.MOBILE_NO=MOBILE_NO;
            this.EMAIL=EMAIL;
            this.deduvtable_amount=deduvtable_amount;
            this.CALLBACK_URL=CALLBACK_URL;
            this.URL= VoltStorage.getUrlHybrid();
            this.FunctionName="GenerateCheckSum";
            this.RowLen=10;
            // Ten rows, one per order value; AminAmount is not part of the checksum request.
            this.MetaData=new String[RowLen][2];
            this.MetaData[0][0]="MID";
            this.MetaData[0][1]=MID;
            this.MetaData[1][0]="WEBSITE";
            this.MetaData[1][1]=WEBSITE;
            this.MetaData[2][0]="INDUSTRY_TYPE_ID";
            this.MetaData[2][1]=INDUSTRY_TYPE_ID;
            this.MetaData[3][0]="CHANNEL_ID";
            this.MetaData[3][1]=CHANNEL_ID;
            this.MetaData[4][0]="orderid";
            this.MetaData[4][1]=orderid;
            this.MetaData[5][0]="CUST_ID";
            this.MetaData[5][1]=CUST_ID;
            this.MetaData[6][0]="MOBILE_NO";
            this.MetaData[6][1]=MOBILE_NO;
            this.MetaData[7][0]="EMAIL";
            this.MetaData[7][1]=EMAIL;
            this.MetaData[8][0]="deduvtable_amount";
            this.MetaData[8][1]=deduvtable_amount;
            this.MetaData[9][0]="CALLBACK_URL";
            this.MetaData[9][1]=CALLBACK_URL;
            this.AminAmount=Amount;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait.generating checksum...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception E)
            {}
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }

        @Override
        protected void onPostExecute(final String checksum) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    PaytmPGService Service=PaytmPGService.getStagingService("https://securegw.paytm.in/order/process");
                    String checksumHash = checksum;
                    // Carries the same values as the checksum request under the gateway's key
                    // names: orderid becomes ORDER_ID and deduvtable_amount becomes TXN_AMOUNT.
                    // The server response is added as CHECKSUMHASH.
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("MID", MID);
                    paramMap.put("ORDER_ID", orderid);
                    paramMap.put("CUST_ID", CUST_ID);
                    paramMap.put("MOBILE_NO", MOBILE_NO);
                    paramMap.put("EMAIL", EMAIL);
                    paramMap.put("CHANNEL_ID", CHANNEL_ID);
                    paramMap.put("TXN_AMOUNT", deduvtable_amount);
                    paramMap.put("WEBSITE", WEBSITE);
                    paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
                    paramMap.put("CALLBACK_URL", CALLBACK_URL);
                    paramMap.put("CHECKSUMHASH", checksumHash);
                    // PaytmOrder wraps the map, and initialize binds it to the service before
                    // startPaymentTransaction opens the gateway screen from context.
                    PaytmOrder Order = new PaytmOrder(paramMap);
                    Service.initialize(Order, null);
                    Service.startPaymentTransaction(context, true, true, new PaytmPaymentTransactionCallback(){
                        @Override
                        public void someUIErrorOccurred(String inErrorMessage) {
                            MessageBox(inErrorMessage);
                        }

                        @Override
                        public void onTransactionResponse(Bundle inResponse) {
                            // After Payment
                            String status=inResponse.getString("STATUS");
                            // Several getString results are read and discarded. Only status, order
                            // id, txn id, response code, payment mode, bank txn id and gateway
                            // name are used.
                            inResponse.getString("CHECKSUMHASH");
                            String orderid=inResponse.getString("ORDERID");
                            inResponse.getString("TXNAMOUNT");
                            inResponse.getString("TXNDATE");
                            inResponse.getString("MID");
                            String txnid=inResponse.getString("TXNID");
                            String respcode=inResponse.getString("RESPCODE");
                            String paymentmode=inResponse.getString("PAYMENTMODE");
                            String bank=inResponse.getString("BANKTXNID");
                            inResponse.getString("CURRENCY");
                            String gatewayname=inResponse.getString("GATEWAYNAME");
                            inResponse.getString("RESPMSG");
                            // Both RESPCODE "01" and STATUS "TXN_SUCCESS" are required before
                            // crediting; otherwise only the STATUS text is shown.
                            if(respcode.equalsIgnoreCase("01") && status.equalsIgnoreCase("TXN_SUCCESS"))
                            {
                                // AddBalance gets AminAmount, the pre-surcharge amount, along with
                                // the gateway's order and txn ids; GATEWAYNAME is passed as
                                // BANKNAME.
                                new AddBalance(AminAmount,orderid,txnid, bank, gatewayname,paymentmode).execute();
                            }
                            else
                            {
                                MessageBox(status);
                            }
                        }

                        @Override
                        public void networkNotAvailable() {
                            MessageBox("Network Not Available");
                        }

                        @Override
                        public void clientAuthenticationFailed(String inErrorMessage) {
                            MessageBox(inErrorMessage);
                        }

                        @Override
                        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                            MessageBox(inErrorMessage);
                        }

                        @Override
                        public void onBackPressedCancelTransaction() {
                            // A back press inside the gateway ends here with a fixed message; no
                            // server call follows, so the wallet is not credited.
                            MessageBox("You have cancelled the transaction");
                        }

                        @Override
                        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                            MessageBox(inErrorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Final step: reports the completed payment to the server with seven rows (uid, credited
     * amount and the gateway identifiers) and shows the new balance.
     */
    class AddBalance extends AsyncTask<String, String, String>
    {
        private String amount;
        private String URL= VoltStorage.getUrlHybrid();
        private String FunctionName="addbalance";
        private int RowLen=7;
        private String MetaData[][]=new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        public AddBalance(String amount,String ORDERID,String TXNID, String BANKTXNID, String BANKNAME,String PAYMENTMODE)
        {
            this.MetaData[0][0]="uid";
            this.MetaData[0][1]=uid;
            this.MetaData[1][0]="amount";
            this.MetaData[1][1]=amount;
            this.MetaData[2][0]="ORDERID";
            this.MetaData[2][1]=ORDERID;
            this.MetaData[3][0]="TXNID";
            this.MetaData[3][1]=TXNID;
            this.MetaData[4][0]="BANKTXNID";
            this.MetaData[4][1]=BANKTXNID;
            this.MetaData[5][0]="BANKNAME";
            this.MetaData[5][1]=BANKNAME;
            this.MetaData[6][0]="PAYMENTMODE";
            this.MetaData[6][1]=PAYMENTMODE;
            this.amount=amount;
        }
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait. Adding your balance...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch(Exception E)
            {}
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }

        @Override
        protected void onPostExecute(final String balance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // The whole response string is stored as the balance and later returned by
                    // onBackPressed, with no parsing applied.
                    w_balance=balance;
                    MessageBox("Balance Added \u20b9"+amount+" and Current Wallet Balance : \u20b9"+w_balance);
                }
            });
        }
    }
}

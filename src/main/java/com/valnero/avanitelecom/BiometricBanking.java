/*
 * Runs an Aadhaar-enabled banking screen. The operator enters an Aadhaar number or virtual ID,
 * picks a bank, and starts a balance enquiry, cash withdrawal or mini statement with a fingerprint
 * captured by an RD service app. onCreate wires the inputs and asks the RD service for device
 * info, and onActivityResult routes each returned intent by request code. A button stores its
 * request in requredD before capture. parsePidData copies the capture into static PidData fields,
 * which are checked and passed to one of three AsyncTasks that post to the server. Back navigation
 * hands the trade balance to the caller.
 */
package com.valnero.avanitelecom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every flow shares state through instance fields: a button fills requredD and launches capture,
 * and the matching result branch reads requredD plus the bank fields later, so each button press
 * overwrites the previous pending request and only the latest one is sent when a capture result
 * arrives.
 */
public class BiometricBanking extends AppCompatActivity {


    /**
     * Launching intent, kept so onCreate can read the location, sub-merchant id and starting trade
     * balance extras once.
     */
    private Intent intent;
    /**
     * Request code 2 marks a result coming back from QrScan; onActivityResult compares request
     * codes with == and takes the first matching branch.
     */
    private static int GetDataFromQrscanner = 2;
    /**
     * Request code 3 marks the bank picker result, which fills bankId, activeFlag, bankName,
     * details, remarks and iinno.
     */
    private static int BankList = 3;
    private static int QUERY_ALL_PACKAGES = 16;
    private static int printSlipRequest = 15;
    private Context context;
    private LinearLayout morpho, mantra, startek;

    private ImageView morphoimage, mantraimage, startekimage;
    private TextInputEditText aadharno, bankname, mobno, amount;
    private Button balanceenq, ministatement, withdrawal;
    private RadioButton radiobuttonaadhaar, radiobuttonvirtualid;

    private TextInputLayout textInputaadhaar, textInputbankname, textInputmobile, textInputamount;
    /**
     * True only while the ID field holds exactly 12 characters in Aadhaar mode or 16 in virtual ID
     * mode and ValidateAadhaar accepts it; only the text watcher sets it, and all three operation
     * buttons refuse to proceed while it is false.
     */
    private boolean isaadhaarValid = false;
    /**
     * Either "aadhaarno" or "virtualid", set by the two radio listeners; it picks the required
     * length in the text watcher, the id type sent to the server and the wording of every prompt,
     * and is always compared case-insensitively.
     */
    private String selectedID = "aadhaarno";
    /**
     * Bank fields start empty and are filled only from the bank picker result; bankName, bankId,
     * activeFlag and iinno must all be non-empty before any operation starts, and iinno is later
     * sent as nationalBankIdentificationNumber.
     */
    private String bankName = "", bankId = "", activeFlag = "", details = "", remarks = "", iinno = "";
    /**
     * Shows the customer balance; it is reset to the ₹00.00 placeholder whenever a new ID, scan,
     * bank or enquiry begins, and filled by a successful balance enquiry or by the mini statement
     * screen's result.
     */
    private TextView  currentbalancecustomer;

    /**
     * Request code 14 tags a fingerprint capture started by the balance enquiry button, so its
     * result goes to the BalanceInquery path.
     */
    private static int requestCodeforbalanceCheck = 14;
    /**
     * Request code 13 tags a fingerprint capture started by the withdrawal button, so its result
     * goes to the SendAEPSdataToServer path.
     */
    private static int requestCodepidDataXML = 13;

    /**
     * Request code 1 tags the RD service INFO request made by startDetection, including each
     * retry.
     */
    private static int requestCodeDeviceIfo = 1;
    /**
     * Built from the first DeviceInfo element of an INFO reply and then kept, so later replies do
     * not replace it until clearDevicedata sets it back to null; its values choose which device
     * panel is highlighted.
     */
    private DeviceInfo deviceInfo = null;
    /**
     * Container for Param entries of the INFO reply; a fresh one replaces it each time an
     * additional_info start tag is seen, so Params from an earlier reply are not carried into the
     * new container.
     */
    private DeviceInfo.aditional_info aditional_info = null;
    private DeviceInfo.aditional_info.Param param = null;

    /**
     * Request code 16 tags the MStatement screen started after a mini statement reply; that screen
     * returns a balanceAmount extra shown in currentbalancecustomer.
     */
    private static int MiniStatemanetResult = 16;

    private Intent intentInfo = null;
    /**
     * Request code 15 tags a fingerprint capture started by the mini statement button, so its
     * result goes to the MiniStatement task.
     */
    private static int MiniStatement_2 = 15;


    /**
     * Snapshot of one request, built by a button just before capture: [id type, id, mobile, "BE"
     * or "MS"] for enquiry and mini statement, [id type, id, mobile, amount text, "CW"] for
     * withdrawal; the result branches read it back by index.
     */
    private String[] requredD = null;

    private PidData pidData;
    private PidData.Resp resp;
    private PidData.Data data;
    private PidData.Skey skey;
    private PidData.DeviceInfo deviceInfox;
    private PidData.DeviceInfo.aditional_info aditionalinfo;
    private PidData.DeviceInfo.aditional_info.Param params;
    /**
     * Copied from the launching intent in onCreate without defaults, so a missing extra stays
     * null; all three request tasks copy these into their last request rows.
     */
    private String latitude = "", longitude = "", subMerchantId = "";
    /**
     * Starts as the caller's trade balance, is replaced by the server's "balance" value when a
     * transaction reply has dboperation true, and is handed back under "tradeAmount" in
     * onBackPressed.
     */
    private String tadeBalance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up once here, so every later handler assumes the layout contains
        // each of these ids.
        setContentView(R.layout.activity_biometric_banking);

        morpho = findViewById(R.id.morpho);
        mantra = findViewById(R.id.mantra);
        startek = findViewById(R.id.startek);

        radiobuttonaadhaar = findViewById(R.id.radiobuttonaadhaar);
        radiobuttonvirtualid = findViewById(R.id.radiobuttonvirtualid);

        textInputaadhaar = findViewById(R.id.textInputaadhaar);
        textInputbankname = findViewById(R.id.textInputbankname);
        textInputmobile = findViewById(R.id.textInputmobile);
        textInputamount = findViewById(R.id.textInputamount);

        aadharno = findViewById(R.id.aadharno);
        bankname = findViewById(R.id.bankname);
        mobno = findViewById(R.id.mobno);
        amount = findViewById(R.id.amount);

        currentbalancecustomer = findViewById(R.id.currentbalancecustomer);
        balanceenq = findViewById(R.id.balanceenq);
        ministatement = findViewById(R.id.ministatement);
        withdrawal = findViewById(R.id.withdrawal);

        morphoimage = findViewById(R.id.morphoimage);
        mantraimage = findViewById(R.id.mantraimage);
        startekimage = findViewById(R.id.startekimage);
        // context is used for every dialog, toast and launched intent, including from the inner
        // AsyncTasks; ContectStore.context is shared static state that other classes can read.
        context = BiometricBanking.this;
        ContectStore.context = BiometricBanking.this;

        intent = getIntent();
        // getStringExtra returns null for an absent extra, and no fallback is applied to any of
        // these four values.
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        subMerchantId = intent.getStringExtra("subMerchantId");
        tadeBalance = intent.getStringExtra("tadeBalance");
        // Records in shared static state which screen is active, for code outside this class to
        // read; the values are set here and not read in this class.
        VoltStorage.currentArchitecture = 0;
        VoltStorage.activityName = "biobanking";

        // Switching to Aadhaar mode changes the hint, sets the 12-digit rule and puts the scan
        // drawable at the end of the ID field, which the touch listener treats as the scan button.
        radiobuttonaadhaar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textInputaadhaar.setHint("Enter Aadhaar Number");
                selectedID = "aadhaarno";
                aadharno.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.scanaadhaar, null), null);
            }
        });

        // Switching to virtual ID mode sets the 16-digit rule and swaps in a different end
        // drawable.
        radiobuttonvirtualid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textInputaadhaar.setHint("Enter Virtual Id");
                selectedID = "virtualid";
                aadharno.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.scanaadhaarblank, null), null);
                // Setting the same text fires the TextWatcher again, so validity is recomputed
                // under the new rule; for example a valid 12-digit Aadhaar number now has length
                // 12, below 16, and falls into the branch that sets isaadhaarValid to false.
                aadharno.setText(aadharno.getText().toString());
            }
        });

        // Both the outer layout and the inner text field open BankListActivity, so a tap on either
        // starts the picker; the choice arrives in onActivityResult under BankList.
        textInputbankname.setOnClickListener(view -> {

            Intent intentXx = new Intent(context, BankListActivity.class);
            startActivityForResult(intentXx, BankList);

        });

        bankname.setOnClickListener(view -> {
            Intent intentXx = new Intent(context, BankListActivity.class);
            startActivityForResult(intentXx, BankList);
        });

        // Returning false for anything but the qualifying release lets the EditText handle the
        // touch normally, so typing still works.
        aadharno.setOnTouchListener((view, motionEvent) -> {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                // A release whose x lies within the end-drawable width of bankname's right
                // edge starts the QR scanner and consumes the event. Any other touch falls through
                // to normal editing.
                if (motionEvent.getX() >= (bankname.getWidth() - bankname.getCompoundDrawables()[2].getBounds().width())) {
                    try {
                        // The balance placeholder is cleared before scanning so an old balance is
                        // not shown against the ID that the scan is about to fill in; any failure
                        // to start QrScan is swallowed with no message.
                        currentbalancecustomer.setText("₹00.00");
                        Intent intentXx = new Intent(context, QrScan.class);
                        startActivityForResult(intentXx, GetDataFromQrscanner);
                    } catch (Exception e) {
                    }

                    return true;
                }
            }
            return false;
        });

        // Validation happens in onTextChanged on every edit, so isaadhaarValid always reflects the
        // current text and mode.
        aadharno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Aadhaar mode: at exactly 12 characters the number is checked, above 12 it is cut
                // back, and below 12 it is marked invalid without showing an error.
                if (selectedID.equalsIgnoreCase("aadhaarno")) {
                    String szAadharNo = s.toString();
                    int lengthAadharNo = szAadharNo.length();
                    if (lengthAadharNo == 12) {
                        // Reaching full length resets the displayed balance, because the ID now
                        // names a different customer.
                        currentbalancecustomer.setText("₹00.00");

                        // This one twelve-digit value is rejected outright, before ValidateAadhaar
                        // is called.
                        if (!szAadharNo.equalsIgnoreCase("123412341234")) {
                            // ValidateAadhaar decides validity; success clears the field error so
                            // the layout no longer shows a message.
                            if (ValidateAadhaar(szAadharNo)) {
                                isaadhaarValid = true;
                                textInputaadhaar.setError(null);
                            } else {
                                isaadhaarValid = false;
                                textInputaadhaar.setError("Invalid Aadhaar Number");
                            }
                        } else {
                            isaadhaarValid = false;
                            textInputaadhaar.setError("Invalid Aadhaar Number");
                        }

                    } else if (lengthAadharNo > 12) {
                        isaadhaarValid = false;
                        // Cutting the text back re-enters this watcher: pasting 13 characters
                        // calls setText with the first 12, onTextChanged runs again with length
                        // 12, and that call does the validation.
                        aadharno.setText(szAadharNo.substring(0, 12));
                    } else {
                        // Partial input shows no error yet still blocks the buttons, because
                        // isaadhaarValid stays false until the full length is reached.
                        isaadhaarValid = false;
                        textInputaadhaar.setError(null);
                    }
                } else if (selectedID.equalsIgnoreCase("virtualid")) {
                    String szAadharNo = s.toString();
                    int lengthAadharNo = szAadharNo.length();
                    if (lengthAadharNo == 16) {
                        currentbalancecustomer.setText("₹00.00");
                        if (ValidateAadhaar(szAadharNo)) {
                            isaadhaarValid = true;
                            textInputaadhaar.setError(null);
                        } else {
                            isaadhaarValid = false;
                            textInputaadhaar.setError("Invalid Aadhaar Number");
                        }
                    } else if (lengthAadharNo > 16) {
                        isaadhaarValid = false;
                        // Truncating to 16 re-enters the watcher exactly as in Aadhaar mode, so
                        // the 16-character result is validated on that second call.
                        aadharno.setText(szAadharNo.substring(0, 16));
                    } else {
                        isaadhaarValid = false;
                        textInputaadhaar.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // The checks run in a fixed order, and the first one that fails shows its message and
        // stops: valid ID, non-empty ID text, bank chosen, mobile number empty or ten characters,
        // then capture.
        balanceenq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous balance is cleared at the start of every enquiry attempt, even one
                // that fails validation.
                currentbalancecustomer.setText("₹00.00");
                if (isaadhaarValid) {
                    String datatype = "";
                    // datatype mirrors selectedID and becomes the idtype row sent to the server.
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        datatype = "virtualid";
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        datatype = "aadhaarno";
                    }
                    String adhaar = "";
                    // The try only guards getText; an empty field leaves adhaar as "" and leads to
                    // the mode-specific prompt below.
                    try {
                        adhaar = aadharno.getText().toString().trim();
                    } catch (Exception e) {
                    }
                    if (!adhaar.equalsIgnoreCase("")) {
                        // All four bank values must be set, and only the bank picker result sets
                        // them, so until a bank is picked this check fails.
                        if ((!(bankName.equalsIgnoreCase("")))
                                && !(bankId.equalsIgnoreCase("")) && !(activeFlag.equalsIgnoreCase(""))
                                && !(iinno.equalsIgnoreCase(""))
                        ) {
                            String balMobileNo = "";
                            try {
                                balMobileNo = mobno.getText().toString().trim();
                            } catch (Exception e) {
                            }
                            // The mobile number is optional; only its length is checked, so an
                            // empty field or exactly ten characters passes and, for example, nine
                            // characters shows the message.
                            if (balMobileNo.equalsIgnoreCase("") || balMobileNo.length() == 10) {
                                // Four entries: index 3 holds "BE", which the balance result
                                // branch sends as the operation row.
                                requredD = new String[4];
                                requredD[0] = datatype;
                                requredD[1] = adhaar;
                                requredD[2] = balMobileNo;
                                requredD[3] = "BE";

                                @SuppressLint("QueryPermissionsNeeded") PackageManager pm = BiometricBanking.this.getPackageManager();
                                // Fingerprint capture goes through the RD service CAPTURE action;
                                // whatever app handles it returns PID_DATA XML in the result.
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                try {
                                    boolean isIntentSafe = false;
                                    // Before Android 11 the code checks that some activity can
                                    // handle the action; from Android 11, package visibility rules
                                    // can hide other apps from this query, so a handler is assumed
                                    // and a missing one surfaces as an exception caught below.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        isIntentSafe = activities.size() > 0;
                                    } else {
                                        isIntentSafe = true;
                                    }
                                    if (isIntentSafe) {
                                        // PID options ask for one finger (fCount 1) with a timeout
                                        // of 30000, and the other attributes are sent exactly as
                                        // written; the same string is used by all three buttons.
                                        @SuppressLint("DefaultLocale") String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                        intent.putExtra("PID_OPTIONS", pidOptions);
                                        // Request code 14 makes onActivityResult route the capture
                                        // to BalanceInquery rather than to withdrawal or mini
                                        // statement.
                                        startActivityForResult(intent, requestCodeforbalanceCheck);
                                    } else {
                                        Toast.makeText(context, "Your Bio-Metric Device is not supported to capture finger", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                MessageBox("Please enter correct mobile number.");
                            }
                        } else {
                            MessageBox("Please select your bank");
                        }
                    } else {
                        if (selectedID.equalsIgnoreCase("virtualid")) {
                            MessageBox("Please enter virtual id");
                        } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                            MessageBox("Please enter aadhaar number");
                        }
                    }
                } else {
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        MessageBox("Please enter valid virtual id");
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        MessageBox("Please enter valid aadhaar number");
                    }
                }
            }
        });

        // Withdrawal follows the balance enquiry checks and adds an amount range check before
        // capture; unlike the other two buttons it does not reset the displayed balance.
        withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isaadhaarValid) {
                    String datatype = "";
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        datatype = "virtualid";
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        datatype = "aadhaarno";
                    }
                    String adhaar = "";
                    try {
                        adhaar = aadharno.getText().toString().trim();
                    } catch (Exception e) {
                    }
                    if (!adhaar.equalsIgnoreCase("")) {
                        if ((!(bankName.equalsIgnoreCase("")))
                                && (!(bankId.equalsIgnoreCase("")))
                                && (!(activeFlag.equalsIgnoreCase("")))
                                && (!(iinno.equalsIgnoreCase("")))
                        ) {
                            String balMobileNo = "";
                            try {
                                balMobileNo = mobno.getText().toString().trim();
                            } catch (Exception e) {
                            }
                            if (balMobileNo.equalsIgnoreCase("") || balMobileNo.length() == 10) {
                                // withdAmount stays null if reading the field fails;
                                // parseDouble(null) then throws and the amount is treated as 0.
                                String withdAmount = null;
                                try {
                                    withdAmount = amount.getText().toString().trim();
                                } catch (Exception e) {
                                }
                                double withdAmounti = 0;
                                try {
                                    // Non-numeric text such as "abc" or an empty field makes
                                    // parseDouble throw, leaving 0, which fails the minimum check
                                    // below.
                                    withdAmounti = Double.parseDouble(withdAmount);
                                } catch (Exception e) {
                                }
                                // The accepted range is 49 to 10000, both inclusive: "48.99" shows
                                // the minimum message, "10000" passes, and "10000.5" shows the
                                // maximum message.
                                if (withdAmounti >= 49) {
                                    if (withdAmounti <= 10000) {

                                        // Five entries: index 3 keeps the amount text as typed,
                                        // not the parsed number, so "500.50" is sent as "500.50",
                                        // and index 4 holds "CW".
                                        requredD = new String[5];
                                        requredD[0] = datatype;
                                        requredD[1] = adhaar;
                                        requredD[2] = balMobileNo;
                                        requredD[3] = withdAmount;
                                        requredD[4] = "CW";

                                        @SuppressLint("QueryPermissionsNeeded") PackageManager pm = BiometricBanking.this.getPackageManager();
                                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");

                                        try {
                                            boolean isIntentSafe = false;
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                                List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                                isIntentSafe = activities.size() > 0;
                                            } else {
                                                isIntentSafe = true;
                                            }
                                            if (isIntentSafe) {
                                                @SuppressLint("DefaultLocale") String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                                intent.putExtra("PID_OPTIONS", pidOptions);
                                                // Request code 13 routes this capture to the
                                                // withdrawal branch, which builds a
                                                // SendAEPSdataToServer task.
                                                startActivityForResult(intent, requestCodepidDataXML);
                                            } else {
                                                Toast.makeText(context, "Your Bio-Matric Device is not supported to capture finger", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        MessageBox("Amount should be less than ₹10,000");
                                    }
                                } else {
                                    MessageBox("Minimum amount should be ₹49");
                                }
                            } else {
                                MessageBox("Please enter correct mobile number.");
                            }
                        } else {
                            MessageBox("Please select your bank");
                        }
                    } else {
                        if (selectedID.equalsIgnoreCase("virtualid")) {
                            MessageBox("Please enter virtual id");
                        } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                            MessageBox("Please enter aadhaar number");
                        }
                    }
                } else {
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        MessageBox("Please enter valid virtual id");
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        MessageBox("Please enter valid aadhaar number");
                    }
                }
            }
        });

        // The mini statement button repeats the balance enquiry checks; only the operation code
        // "MS" and the request code for the capture differ.
        ministatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentbalancecustomer.setText("₹00.00");
                if (isaadhaarValid) {
                    String datatype = "";
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        datatype = "virtualid";
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        datatype = "aadhaarno";
                    }
                    String adhaar = "";
                    try {
                        adhaar = aadharno.getText().toString().trim();
                    } catch (Exception e) {
                    }
                    if (!adhaar.equalsIgnoreCase("")) {
                        if ((!(bankName.equalsIgnoreCase("")))
                                && !(bankId.equalsIgnoreCase(""))
                                && !(activeFlag.equalsIgnoreCase("")) && !(iinno.equalsIgnoreCase(""))
                        ) {
                            String balMobileNo = "";
                            try {
                                balMobileNo = mobno.getText().toString().trim();
                            } catch (Exception e) {
                            }
                            if (balMobileNo.equalsIgnoreCase("") || balMobileNo.length() == 10) {
                                // Same four-entry layout as the balance enquiry, with "MS" at
                                // index 3.
                                requredD = new String[4];
                                requredD[0] = datatype;
                                requredD[1] = adhaar;
                                requredD[2] = balMobileNo;
                                requredD[3] = "MS";

                                @SuppressLint("QueryPermissionsNeeded") PackageManager pm = BiometricBanking.this.getPackageManager();
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                try {
                                    boolean isIntentSafe = false;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        isIntentSafe = activities.size() > 0;
                                    } else {
                                        isIntentSafe = true;
                                    }


                                    if (isIntentSafe) {
                                        @SuppressLint("DefaultLocale") String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                        intent.putExtra("PID_OPTIONS", pidOptions);
                                        // Request code 15 routes the capture to the mini statement
                                        // branch, which runs the MiniStatement task.
                                        startActivityForResult(intent, MiniStatement_2);
                                    } else {
                                        Toast.makeText(context, "Your Bio-Metric Device is not supported to capture finger", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                MessageBox("Please enter correct mobile number");
                            }
                        } else {
                            MessageBox("Please select your bank");
                        }
                    } else {
                        if (selectedID.equalsIgnoreCase("virtualid")) {
                            MessageBox("Please enter virtual id");
                        } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                            MessageBox("Please enter aadhaar number");
                        }
                    }
                } else {
                    if (selectedID.equalsIgnoreCase("virtualid")) {
                        MessageBox("Please enter valid virtual id");
                    } else if (selectedID.equalsIgnoreCase("aadhaarno")) {
                        MessageBox("Please enter valid aadhaar number");
                    }
                }
            }
        });

        // Device detection starts only after every listener is attached; its reply arrives in
        // onActivityResult under requestCodeDeviceIfo.
        startDetection();

    }


    /**
     * Sends the RD service INFO action. Before Android 11 it does so only when some activity can
     * handle it and otherwise does nothing silently; from Android 11 it always tries, and a
     * missing handler lands in the catch with a toast. The retry logic in onActivityResult calls
     * it again.
     */
    public void startDetection() {
        try {
            intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
            boolean isIntentSafe = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                @SuppressLint("QueryPermissionsNeeded") PackageManager pm = BiometricBanking.this.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY);
                isIntentSafe = activities.size() > 0;
            } else {
                isIntentSafe = true;
            }
            if (isIntentSafe) {
                startActivityForResult(intentInfo, requestCodeDeviceIfo);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the PID_DATA XML of a fingerprint capture into the static fields of PidData:
     * attributes at start tags, text at end tags. The result branches then read those fields, so
     * this must run before they do.
     */
    private void parsePidData(String PidDataXml) {
        try {
            String dataType = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // With namespace processing off, tag names are matched as written in the XML, compared
            // case-insensitively below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // The string is turned into bytes in the platform default charset, and a null encoding
            // lets the parser work out the encoding from the input.
            parser.setInput(new ByteArrayInputStream(PidDataXml.getBytes()), null);
            int innerText;
            String Stag;
            // The loop reads the current event, handles it, then calls next() at the bottom; it
            // starts on START_DOCUMENT, which matches no case and is simply skipped.
            while ((innerText = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but Stag is only read in the start-tag and
                // end-tag cases.
                Stag = parser.getName();
                switch (innerText) {
                    case XmlPullParser.START_TAG:
                        if (Stag.equalsIgnoreCase("Resp")) {
                            // getAttributeValue returns null for an absent attribute, so a missing
                            // qScore or similar leaves a null field; the callers turn nulls into
                            // empty strings.
                            PidData.Resp.qScore = (parser.getAttributeValue(null, "qScore"));
                            PidData.Resp.nmPoints = (parser.getAttributeValue(null, "nmPoints"));
                            PidData.Resp.fType = (parser.getAttributeValue(null, "fType"));
                            PidData.Resp.fCount = (parser.getAttributeValue(null, "fCount"));
                            PidData.Resp.errCode = (parser.getAttributeValue(null, "errCode"));
                            PidData.Resp.errInfo = (parser.getAttributeValue(null, "errInfo"));
                        } else if (Stag.equalsIgnoreCase("Data")) {
                            PidData.Data.type = (parser.getAttributeValue(null, "type"));
                        } else if (Stag.equalsIgnoreCase("Skey")) {
                            PidData.Skey.ci = (parser.getAttributeValue(null, "ci"));
                        } else if (Stag.equalsIgnoreCase("DeviceInfo")) {
                            PidData.DeviceInfo.mc = (parser.getAttributeValue(null, "mc"));
                            PidData.DeviceInfo.mi = (parser.getAttributeValue(null, "mi"));
                            PidData.DeviceInfo.dc = (parser.getAttributeValue(null, "dc"));
                            PidData.DeviceInfo.rdsVer = (parser.getAttributeValue(null, "rdsVer"));
                            PidData.DeviceInfo.rdsId = (parser.getAttributeValue(null, "rdsId"));
                            PidData.DeviceInfo.dpId = (parser.getAttributeValue(null, "dpId"));
                        } else if (Stag.equalsIgnoreCase("Param")) {
                            // Each Param element appends a new entry to the static Params list on
                            // PidData.DeviceInfo.aditional_info.
                            String value = parser.getAttributeValue(null, "value");
                            String name = parser.getAttributeValue(null, "name");
                            PidData.DeviceInfo.aditional_info.Param param = new PidData.DeviceInfo.aditional_info.Param();
                            param.value = value;
                            param.name = name;
                            PidData.DeviceInfo.aditional_info.Params.add(param);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // dataType keeps the most recent text seen, so an end tag takes whatever
                        // text came last before it; an element with no text of its own would pick
                        // up earlier text.
                        dataType = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Worked case: for <Skey ci="X">abc</Skey> the start tag sets Skey.ci to
                        // "X", the text event sets dataType to "abc", and this end tag sets
                        // Skey.innerText to "abc".
                        if (Stag.equalsIgnoreCase("Data")) {
                            PidData.Data.innerText = dataType;
                        } else if (Stag.equalsIgnoreCase("Skey")) {
                            PidData.Skey.innerText = dataType;
                        } else if (Stag.equalsIgnoreCase("Hmac")) {
                            PidData.Hmac.innerText = dataType;
                        }
                        break;
                }
                parser.next();
            }
        } catch (Exception e) {
            // On any parse failure the fields keep whatever was set before the error, and the
            // caller's emptiness checks then decide whether to send.
            e.printStackTrace();
        }
    }

    /**
     * Forgets the detected device so the next INFO reply can set deviceInfo again, dims all three
     * device panels to 0.2 alpha and restores their default images.
     */
    public void clearDevicedata() {
        deviceInfo = null;
        morpho.setAlpha(0.2f);
        mantra.setAlpha(0.2f);
        startek.setAlpha(0.2f);

        morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
        mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
        startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));

    }

    public void startIrisDetection() {
    }

    /**
     * Shows a cancelable alert with the app logo; any exception while building or showing it is
     * swallowed, so the message is then silently lost.
     */
    public void MessageBox(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            @SuppressLint("UseCompatLoadingForDrawables") Drawable icon = ContextCompat.getDrawable(context, R.drawable.logo);
            alert.setIcon(icon);
            alert.show();
        } catch (Exception e) {
        }
    }


    /**
     * Each returned intent is routed by request code; because each branch compares with ==, a code
     * shared by two constants would always reach the first matching branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BankList) {
            // The balance display is cleared whenever the bank picker returns, including when it
            // is cancelled.
            currentbalancecustomer.setText("₹00.00");
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The bankdata array is read as [bankId, activeFlag, bankName, details,
                    // remarks, iinno], so it must hold at least six entries.
                    String[] BankData = data.getStringArrayExtra("bankdata");
                    if (BankData != null) {
                        bankId = BankData[0];
                        activeFlag = BankData[1];
                        bankName = BankData[2];
                        details = BankData[3];
                        remarks = BankData[4];
                        iinno = BankData[5];
                        bankname.setText(bankName);
                        // The chosen name is shown read-only (TYPE_NULL blocks the keyboard) but
                        // still selectable; picking another bank means tapping again, which
                        // reopens the picker.
                        bankname.setTextIsSelectable(true);
                        bankname.setInputType(InputType.TYPE_NULL);
                    }
                }
            }
        } else if (requestCode == GetDataFromQrscanner) {

            // QR scan result: each extra is read in its own try, and an absent one leaves null in
            // its variable.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String name = "";
                    String dob = "", gender = "", uid = "", dist = "", po = "", pc = "", state = "", subdist = "", vtc = "", street = "", house = "", gname = "";
                    String yob = "";
                    try {
                        dob = data.getStringExtra("dob");
                    } catch (Exception e) {
                    }
                    try {
                        pc = data.getStringExtra("pc");
                    } catch (Exception e) {
                    }
                    try {
                        state = data.getStringExtra("state");
                    } catch (Exception e) {
                    }
                    try {
                        subdist = data.getStringExtra("subdist");
                    } catch (Exception e) {
                    }
                    try {
                        dist = data.getStringExtra("dist");
                    } catch (Exception e) {
                    }
                    try {
                        po = data.getStringExtra("po");
                    } catch (Exception e) {
                    }
                    try {
                        vtc = data.getStringExtra("vtc");
                    } catch (Exception e) {
                    }
                    try {
                        street = data.getStringExtra("street");
                    } catch (Exception e) {
                    }
                    try {
                        house = data.getStringExtra("house");
                    } catch (Exception e) {
                    }
                    try {
                        gname = data.getStringExtra("gname");
                    } catch (Exception e) {
                    }
                    try {
                        yob = data.getStringExtra("yob");
                    } catch (Exception e) {
                    }

                    try {
                        gender = data.getStringExtra("gender");
                    } catch (Exception e) {
                    }

                    try {
                        name = data.getStringExtra("nameUser");
                    } catch (Exception e) {
                    }

                    try {
                        uid = data.getStringExtra("uid");
                    } catch (Exception e) {
                    }

                    // Writing uid into the ID field fires the TextWatcher, so the scanned number
                    // is length-checked and validated exactly as if it had been typed.
                    aadharno.setText(uid);
                }
            }

        } else if (requestCode == requestCodeDeviceIfo) {

            // INFO reply from the RD service: its status text decides whether to retry or to parse
            // the DEVICE_INFO XML.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The status is read from the RDService extra first, and from RD_SERVICE_INFO
                    // when that is missing or contains NOTREADY.
                    String respFromMorpho = data.getStringExtra("RDService");

                    if (respFromMorpho == null || respFromMorpho.contains("NOTREADY")) {
                        respFromMorpho = data.getStringExtra("RD_SERVICE_INFO");
                        if ((respFromMorpho == null) || (respFromMorpho.contains("NOTREADY"))) {
                            Toast.makeText(context, "WAITING FOR BIOMETRIC DEVICE", Toast.LENGTH_SHORT).show();
                            // The retry count lives in shared static state: starting from 0 it
                            // rises to 5 across retries, so at most five new INFO requests are
                            // made before only the waiting toast remains.
                            if (ContectStore.connectionattempt < 5) {
                                ContectStore.connectionattempt = ContectStore.connectionattempt + 1;
                                try {
                                    // busy-wait one second before retrying detection
                                    long waitUntil = System.currentTimeMillis() + 1000;
                                    while (System.currentTimeMillis() < waitUntil) {
                                    }
                                } catch (Exception e) {

                                }
                                // Each retry sends a new INFO request, whose reply comes back
                                // through this same branch.
                                startDetection();
                            }
                        }
                    }

                    // Parsing runs only when the status value that was finally kept is present and
                    // not NOTREADY; if the fallback was also not ready, nothing below runs.
                    if (respFromMorpho != null && !respFromMorpho.contains("NOTREADY")) {
                        // DEVICE_INFO carries the device description XML; a missing or empty value
                        // skips both parsing and the panel update.
                        String DEVICE_INFO = data.getStringExtra("DEVICE_INFO");
                        if (DEVICE_INFO != null && !DEVICE_INFO.equalsIgnoreCase("")) {
                            try {
                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = factory.newPullParser();

                                parser.setInput(new ByteArrayInputStream(DEVICE_INFO.getBytes()), null);
                                String tag;
                                int eventType = parser.getEventType();
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    tag = parser.getName();

                                    switch (eventType) {
                                        // Only start tags are handled; text and end tags pass
                                        // straight to next().
                                        case XmlPullParser.START_TAG:
                                            parser.getText();
                                            if (tag.equalsIgnoreCase("DeviceInfo")) {
                                                String deviceCode = parser.getAttributeValue(null, "mc");
                                                String motherBoardNo = parser.getAttributeValue(null, "mi");
                                                String serialNo = parser.getAttributeValue(null, "dc");
                                                String rdsVer = parser.getAttributeValue(null, "rdsVer");
                                                String rdsId = parser.getAttributeValue(null, "rdsId");
                                                String dpId = parser.getAttributeValue(null, "dpId");
                                                // Only the first DeviceInfo element is kept until
                                                // the device is detached (clearDevicedata).
                                                if (deviceInfo == null) {
                                                    deviceInfo = new DeviceInfo(deviceCode, motherBoardNo, serialNo, rdsVer, rdsId, dpId);
                                                }
                                            } else if (tag.equalsIgnoreCase("additional_info")) {
                                                aditional_info = new DeviceInfo.aditional_info();
                                            } else if (tag.equalsIgnoreCase("Param")) {
                                                String value = parser.getAttributeValue(null, "value");
                                                String namex = parser.getAttributeValue(null, "name");
                                                // A Param is kept only after both a DeviceInfo and
                                                // an additional_info element have been seen; Param
                                                // tags before them are dropped.
                                                if (deviceInfo != null && aditional_info != null) {
                                                    param = new DeviceInfo.aditional_info.Param(value, namex);
                                                    aditional_info.Params.add(param);
                                                }
                                            }
                                            break;
                                    }
                                    eventType = parser.next();
                                }
                            } catch (XmlPullParserException | IOException e) {
                                // Parse errors are only shown as a toast; a deviceInfo built
                                // before the error is still used for the panel update below.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            if ((deviceInfo != null)) {
                                // The panel choice rests on attrVal[5], named dpId, lower-cased
                                // and searched for the three keywords in the branches below.
                                String[] attrVal = deviceInfo.getAttributeValue();
                                String deviceCode = attrVal[0];
                                String motherBoardNo = attrVal[1];
                                String serialNo = attrVal[2];
                                String rdsVer = attrVal[3];
                                String rdsId = attrVal[4];
                                String dpId = attrVal[5];
                                // Branches are tried in order and the first keyword found wins; a
                                // value that contains none of the three leaves the panels as they
                                // were.
                                if ((dpId.toLowerCase()).contains("startek")) {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startektwo));
                                    morpho.setAlpha(0.2f);
                                    mantra.setAlpha(0.2f);
                                    // The matching panel gets full alpha and its alternate image,
                                    // while the other two are dimmed to 0.2 with their default
                                    // images.
                                    startek.setAlpha(1.0f);
                                    Toast.makeText(context, "STARTEK biometric device plugged in", Toast.LENGTH_SHORT).show();
                                } else if ((dpId.toLowerCase()).contains("morpho")) {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morphotwo));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));
                                    morpho.setAlpha(1.0f);
                                    mantra.setAlpha(0.2f);
                                    startek.setAlpha(0.2f);
                                    Toast.makeText(context, "MORPHO biometric device plugged in", Toast.LENGTH_SHORT).show();
                                } else if ((dpId.toLowerCase()).contains("mantra")) {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantratwo));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));
                                    morpho.setAlpha(0.2f);
                                    mantra.setAlpha(1.0f);
                                    startek.setAlpha(0.2f);
                                    Toast.makeText(context, "MANTRA biometric device plugged in", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    MessageBox("No data received from RD Device");
                }
            }
        } else if (requestCode == requestCodepidDataXML) {
            // Withdrawal capture result: the PID_DATA XML is parsed and its fields are checked
            // before a SendAEPSdataToServer task is started.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        Iterator<String> iterate = keys.iterator();
                        String key;
                        while (iterate.hasNext()) {
                            key = iterate.next();
                        }
                        String PID_DATA = data.getStringExtra("PID_DATA");

                        // A missing or empty PID_DATA extra ends the branch with no message.
                        if (PID_DATA != null && !PID_DATA.equalsIgnoreCase("")) {

                            // parsePidData fills the static PidData fields that every statement
                            // below reads, so it must run first.
                            parsePidData(PID_DATA);

                            // The local names below do not match their sources; by the code, the
                            // values come from Resp (qScore, nmPoints, fType, fCount, errCode,
                            // errInfo), Data (type, inner text), Hmac and Skey inner text, Skey.ci
                            // and DeviceInfo (mc, mi, dc, rdsVer, rdsId, dpId).
                            String _composit_biometric_finger_qlTy = "";
                            try {
                                _composit_biometric_finger_qlTy = PidData.Resp.qScore;
                            } catch (Exception e) {
                            }

                            String _composit_biometric_finger_quality = "";
                            try {
                                _composit_biometric_finger_quality = PidData.Resp.nmPoints;
                            } catch (Exception e) {
                            }


                            String fdConx5 = "";
                            try {
                                fdConx5 = PidData.Resp.fType;
                            } catch (Exception e) {
                            }

                            String _composit_biometric_finger_realoid_lifeness = "";
                            try {
                                _composit_biometric_finger_realoid_lifeness = PidData.Resp.fCount;
                            } catch (Exception e) {
                            }

                            // Only finger capture is requested, so the iCount value passed to the
                            // task is fixed at "0".
                            final String faceDetectCount = "0";
                            String fdConx6 = "";
                            try {
                                fdConx6 = PidData.Resp.errCode;
                            } catch (Exception e) {
                            }

                            String fdConx7 = "";
                            try {
                                fdConx7 = PidData.Resp.errInfo;
                            } catch (Exception e) {
                            }

                            String extraIrisData = "";
                            try {
                                extraIrisData = PidData.Data.type;
                            } catch (Exception e) {
                            }

                            String serverIdX = "";
                            try {
                                serverIdX = PidData.Hmac.innerText;
                            } catch (Exception e) {
                            }

                            String responceFromAadharServer = "";
                            try {
                                responceFromAadharServer = PidData.Data.innerText;
                            } catch (Exception e) {
                            }

                            String combainData = "";
                            try {
                                combainData = PidData.Skey.innerText;
                            } catch (Exception e) {

                            }

                            String base64CopressImage = "";
                            try {
                                base64CopressImage = PidData.Skey.ci;
                            } catch (Exception e) {

                            }

                            String certificate = "";
                            try {
                                certificate = PidData.DeviceInfo.mc;
                            } catch (Exception x) {
                            }

                            String macid = "";
                            try {
                                macid = PidData.DeviceInfo.mi;
                            } catch (Exception x) {
                            }

                            String simid = "";
                            try {
                                simid = PidData.DeviceInfo.dc;
                            } catch (Exception x) {
                            }

                            String ipv4Address = "";
                            try {
                                ipv4Address = PidData.DeviceInfo.rdsVer;
                            } catch (Exception x) {
                            }

                            String ipv6Address = "";
                            try {
                                ipv6Address = PidData.DeviceInfo.rdsId;
                            } catch (Exception x) {
                            }

                            String networkOparatorName = "";
                            try {
                                networkOparatorName = PidData.DeviceInfo.dpId;
                            } catch (Exception x) {
                            }

                            // requredD came from the withdrawal button: index 0 is the id type, 1
                            // the ID, 2 the mobile number, 3 the amount text and 4 the "CW" code,
                            // whatever the local names suggest.
                            String partnerName = requredD[0];
                            String partnerUserId = requredD[1];
                            String ipAddress = requredD[2];
                            String requestTransactionTime = requredD[3];
                            String transcationId = requredD[4];
                            String bankIdentifierCode = iinno;

                            // Nulls from missing attributes or fields become empty strings, so the
                            // request rows never carry null and the equalsIgnoreCase checks below
                            // cannot throw.
                            if (partnerName == null) {
                                partnerName = "";
                            }

                            if (partnerUserId == null) {
                                partnerUserId = "";
                            }

                            if (ipAddress == null) {
                                ipAddress = "";
                            }

                            if (requestTransactionTime == null) {
                                requestTransactionTime = "";
                            }

                            if (transcationId == null) {
                                transcationId = "";
                            }

                            if (bankIdentifierCode == null) {
                                bankIdentifierCode = "";
                            }

                            if (_composit_biometric_finger_qlTy == null) {
                                _composit_biometric_finger_qlTy = "";
                            }

                            if (_composit_biometric_finger_quality == null) {
                                _composit_biometric_finger_quality = "";
                            }

                            if (fdConx5 == null) {
                                fdConx5 = "";
                            }

                            if (_composit_biometric_finger_realoid_lifeness == null) {
                                _composit_biometric_finger_realoid_lifeness = "";
                            }

                            if (fdConx6 == null) {
                                fdConx6 = "";
                            }

                            if (fdConx7 == null) {
                                fdConx7 = "";
                            }

                            if (extraIrisData == null) {
                                extraIrisData = "";
                            }

                            if (serverIdX == null) {
                                serverIdX = "";
                            }

                            if (responceFromAadharServer == null) {
                                responceFromAadharServer = "";
                            }

                            if (combainData == null) {
                                combainData = "";
                            }

                            if (base64CopressImage == null) {
                                base64CopressImage = "";
                            }

                            if (certificate == null) {
                                certificate = "";
                            }

                            if (macid == null) {
                                macid = "";
                            }

                            if (simid == null) {
                                simid = "";
                            }

                            if (ipv4Address == null) {
                                ipv4Address = "";
                            }

                            if (ipv6Address == null) {
                                ipv6Address = "";
                            }

                            if (networkOparatorName == null) {
                                networkOparatorName = "";
                            }

                            // Six parts must be non-empty, tested in order: Data text, Skey text,
                            // Skey ci, mc, mi and dc; the first empty one stops the send, and each
                            // check shows the same message.
                            if (responceFromAadharServer.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (combainData.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (base64CopressImage.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (certificate.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (macid.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (simid.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else {

                                // The constructor takes positional arguments, so this order must
                                // match its parameter list: id type, ID, mobile, amount,
                                // operation, bank code, then the capture values.
                                SendAEPSdataToServer balanceInquery = new SendAEPSdataToServer(partnerName, partnerUserId, ipAddress, requestTransactionTime, transcationId, bankIdentifierCode,
                                        _composit_biometric_finger_qlTy,
                                        _composit_biometric_finger_quality,
                                        fdConx5,
                                        _composit_biometric_finger_realoid_lifeness,
                                        faceDetectCount,
                                        fdConx6,
                                        fdConx7,
                                        extraIrisData,
                                        serverIdX,
                                        responceFromAadharServer,
                                        combainData,
                                        base64CopressImage,
                                        certificate,
                                        macid,
                                        simid,
                                        ipv4Address,
                                        ipv6Address,
                                        networkOparatorName
                                );
                                // execute runs onPreExecute on the UI thread, then doInBackground
                                // off it, then onPostExecute back on the UI thread.
                                balanceInquery.execute();
                            }
                        }
                    }
                } else {
                    MessageBox("No data received from RD Device");
                }
            }
        } else if (requestCode == requestCodeforbalanceCheck) {
            // Balance enquiry capture result: the same parsing and checks as withdrawal, but it
            // builds a BalanceInquery task with no amount row.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        Iterator<String> iterate = keys.iterator();
                        String key;
                        while (iterate.hasNext()) {
                            key = iterate.next();
                        }
                        String PID_DATA = data.getStringExtra("PID_DATA");

                        if (PID_DATA != null && !PID_DATA.equalsIgnoreCase("")) {

                            parsePidData(PID_DATA);

                            String _composit_biometric_finger_qlTy = "";
                            try {
                                _composit_biometric_finger_qlTy = PidData.Resp.qScore;
                            } catch (Exception e) {
                            }

                            String _composit_biometric_finger_quality = "";
                            try {
                                _composit_biometric_finger_quality = PidData.Resp.nmPoints;
                            } catch (Exception e) {
                            }


                            String fdConx5 = "";
                            try {
                                fdConx5 = PidData.Resp.fType;
                            } catch (Exception e) {
                            }

                            String _composit_biometric_finger_realoid_lifeness = "";
                            try {
                                _composit_biometric_finger_realoid_lifeness = PidData.Resp.fCount;
                            } catch (Exception e) {
                            }

                            final String faceDetectCount = "0";
                            String fdConx6 = "";
                            try {
                                fdConx6 = PidData.Resp.errCode;
                            } catch (Exception e) {
                            }

                            String fdConx7 = "";
                            try {
                                fdConx7 = PidData.Resp.errInfo;
                            } catch (Exception e) {
                            }

                            String extraIrisData = "";
                            try {
                                extraIrisData = PidData.Data.type;
                            } catch (Exception e) {
                            }

                            String serverIdX = "";
                            try {
                                serverIdX = PidData.Hmac.innerText;
                            } catch (Exception e) {
                            }

                            String responceFromAadharServer = "";
                            try {
                                responceFromAadharServer = PidData.Data.innerText;
                            } catch (Exception e) {
                            }

                            String combainData = "";
                            try {
                                combainData = PidData.Skey.innerText;
                            } catch (Exception e) {

                            }

                            String base64CopressImage = "";
                            try {
                                base64CopressImage = PidData.Skey.ci;
                            } catch (Exception e) {

                            }

                            String certificate = "";
                            try {
                                certificate = PidData.DeviceInfo.mc;
                            } catch (Exception x) {
                            }

                            String macid = "";
                            try {
                                macid = PidData.DeviceInfo.mi;
                            } catch (Exception x) {
                            }

                            String simid = "";
                            try {
                                simid = PidData.DeviceInfo.dc;
                            } catch (Exception x) {
                            }

                            String ipv4Address = "";
                            try {
                                ipv4Address = PidData.DeviceInfo.rdsVer;
                            } catch (Exception x) {
                            }

                            String ipv6Address = "";
                            try {
                                ipv6Address = PidData.DeviceInfo.rdsId;
                            } catch (Exception x) {
                            }

                            String networkOparatorName = "";
                            try {
                                networkOparatorName = PidData.DeviceInfo.dpId;
                            } catch (Exception x) {
                            }

                            // Here requredD has four entries, id type, ID, mobile and "BE", and
                            // index 3 becomes the operation argument of BalanceInquery.
                            String partnerName = requredD[0];
                            String partnerUserId = requredD[1];
                            String ipAddress = requredD[2];
                            String requestTransactionTime = requredD[3];
                            String bankIdentifierCode = iinno;

                            if (partnerName == null) {
                                partnerName = "";
                            }

                            if (partnerUserId == null) {
                                partnerUserId = "";
                            }

                            if (ipAddress == null) {
                                ipAddress = "";
                            }

                            if (requestTransactionTime == null) {
                                requestTransactionTime = "";
                            }

                            if (bankIdentifierCode == null) {
                                bankIdentifierCode = "";
                            }

                            if (_composit_biometric_finger_qlTy == null) {
                                _composit_biometric_finger_qlTy = "";
                            }

                            if (_composit_biometric_finger_quality == null) {
                                _composit_biometric_finger_quality = "";
                            }

                            if (fdConx5 == null) {
                                fdConx5 = "";
                            }

                            if (_composit_biometric_finger_realoid_lifeness == null) {
                                _composit_biometric_finger_realoid_lifeness = "";
                            }

                            if (fdConx6 == null) {
                                fdConx6 = "";
                            }

                            if (fdConx7 == null) {
                                fdConx7 = "";
                            }

                            if (extraIrisData == null) {
                                extraIrisData = "";
                            }

                            if (serverIdX == null) {
                                serverIdX = "";
                            }

                            if (responceFromAadharServer == null) {
                                responceFromAadharServer = "";
                            }

                            if (combainData == null) {
                                combainData = "";
                            }

                            if (base64CopressImage == null) {
                                base64CopressImage = "";
                            }

                            if (certificate == null) {
                                certificate = "";
                            }

                            if (macid == null) {
                                macid = "";
                            }

                            if (simid == null) {
                                simid = "";
                            }

                            if (ipv4Address == null) {
                                ipv4Address = "";
                            }

                            if (ipv6Address == null) {
                                ipv6Address = "";
                            }

                            if (networkOparatorName == null) {
                                networkOparatorName = "";
                            }


                            // The same six required parts as the withdrawal path are checked, in
                            // the same order, before anything is sent.
                            if (responceFromAadharServer.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (combainData.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (base64CopressImage.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (certificate.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (macid.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else if (simid.equalsIgnoreCase("")) {
                                MessageBox("Bio metric data can't be null");
                            } else {

                                // Positional arguments: id type, ID, mobile, operation, bank code,
                                // then the capture values in the order the BalanceInquery
                                // constructor expects.
                                BalanceInquery balanceInquery = new BalanceInquery(partnerName, partnerUserId, ipAddress, requestTransactionTime, bankIdentifierCode,
                                        _composit_biometric_finger_qlTy,
                                        _composit_biometric_finger_quality,
                                        fdConx5,
                                        _composit_biometric_finger_realoid_lifeness,
                                        faceDetectCount,
                                        fdConx6,
                                        fdConx7,
                                        extraIrisData,
                                        serverIdX,
                                        responceFromAadharServer,
                                        combainData,
                                        base64CopressImage,
                                        certificate,
                                        macid,
                                        simid,
                                        ipv4Address,
                                        ipv6Address,
                                        networkOparatorName
                                );
                                balanceInquery.execute();
                            }
                        }
                    }
                } else {
                    MessageBox("No data received from RD Device");
                }
            }
        } else if (requestCode == MiniStatement_2) {
            // Mini statement capture result: here the extras null check wraps only the key loop,
            // so PID_DATA is read even when the bundle is null, in which case getStringExtra
            // yields null and the branch ends.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        Iterator<String> iterate = keys.iterator();
                        String key;
                        while (iterate.hasNext()) {
                            key = iterate.next();
                        }
                    }
                    String PID_DATA = data.getStringExtra("PID_DATA");

                    if (PID_DATA != null && !PID_DATA.equalsIgnoreCase("")) {

                        parsePidData(PID_DATA);

                        String _composit_biometric_finger_qlTy = "";
                        try {
                            _composit_biometric_finger_qlTy = PidData.Resp.qScore;
                        } catch (Exception e) {
                        }

                        String _composit_biometric_finger_quality = "";
                        try {
                            _composit_biometric_finger_quality = PidData.Resp.nmPoints;
                        } catch (Exception e) {
                        }


                        String fdConx5 = "";
                        try {
                            fdConx5 = PidData.Resp.fType;
                        } catch (Exception e) {
                        }

                        String _composit_biometric_finger_realoid_lifeness = "";
                        try {
                            _composit_biometric_finger_realoid_lifeness = PidData.Resp.fCount;
                        } catch (Exception e) {
                        }

                        final String faceDetectCount = "0";
                        String fdConx6 = "";
                        try {
                            fdConx6 = PidData.Resp.errCode;
                        } catch (Exception e) {
                        }

                        String fdConx7 = "";
                        try {
                            fdConx7 = PidData.Resp.errInfo;
                        } catch (Exception e) {
                        }

                        String extraIrisData = "";
                        try {
                            extraIrisData = PidData.Data.type;
                        } catch (Exception e) {
                        }

                        String serverIdX = "";
                        try {
                            serverIdX = PidData.Hmac.innerText;
                        } catch (Exception e) {
                        }

                        String responceFromAadharServer = "";
                        try {
                            responceFromAadharServer = PidData.Data.innerText;
                        } catch (Exception e) {
                        }

                        String combainData = "";
                        try {
                            combainData = PidData.Skey.innerText;
                        } catch (Exception e) {

                        }

                        String base64CopressImage = "";
                        try {
                            base64CopressImage = PidData.Skey.ci;
                        } catch (Exception e) {

                        }

                        String certificate = "";
                        try {
                            certificate = PidData.DeviceInfo.mc;
                        } catch (Exception x) {
                        }

                        String macid = "";
                        try {
                            macid = PidData.DeviceInfo.mi;
                        } catch (Exception x) {
                        }

                        String simid = "";
                        try {
                            simid = PidData.DeviceInfo.dc;
                        } catch (Exception x) {
                        }

                        String ipv4Address = "";
                        try {
                            ipv4Address = PidData.DeviceInfo.rdsVer;
                        } catch (Exception x) {
                        }

                        String ipv6Address = "";
                        try {
                            ipv6Address = PidData.DeviceInfo.rdsId;
                        } catch (Exception x) {
                        }

                        String networkOparatorName = "";
                        try {
                            networkOparatorName = PidData.DeviceInfo.dpId;
                        } catch (Exception x) {
                        }

                        // requredD holds id type, ID, mobile and "MS", set by the mini statement
                        // button.
                        String partnerName = requredD[0];
                        String partnerUserId = requredD[1];
                        String ipAddress = requredD[2];
                        String requestTransactionTime = requredD[3];
                        String bankIdentifierCode = iinno;

                        if (partnerName == null) {
                            partnerName = "";
                        }

                        if (partnerUserId == null) {
                            partnerUserId = "";
                        }

                        if (ipAddress == null) {
                            ipAddress = "";
                        }

                        if (requestTransactionTime == null) {
                            requestTransactionTime = "";
                        }

                        if (bankIdentifierCode == null) {
                            bankIdentifierCode = "";
                        }

                        if (_composit_biometric_finger_qlTy == null) {
                            _composit_biometric_finger_qlTy = "";
                        }

                        if (_composit_biometric_finger_quality == null) {
                            _composit_biometric_finger_quality = "";
                        }

                        if (fdConx5 == null) {
                            fdConx5 = "";
                        }

                        if (_composit_biometric_finger_realoid_lifeness == null) {
                            _composit_biometric_finger_realoid_lifeness = "";
                        }

                        if (fdConx6 == null) {
                            fdConx6 = "";
                        }

                        if (fdConx7 == null) {
                            fdConx7 = "";
                        }

                        if (extraIrisData == null) {
                            extraIrisData = "";
                        }

                        if (serverIdX == null) {
                            serverIdX = "";
                        }

                        if (responceFromAadharServer == null) {
                            responceFromAadharServer = "";
                        }

                        if (combainData == null) {
                            combainData = "";
                        }

                        if (base64CopressImage == null) {
                            base64CopressImage = "";
                        }

                        if (certificate == null) {
                            certificate = "";
                        }

                        if (macid == null) {
                            macid = "";
                        }

                        if (simid == null) {
                            simid = "";
                        }

                        if (ipv4Address == null) {
                            ipv4Address = "";
                        }

                        if (ipv6Address == null) {
                            ipv6Address = "";
                        }

                        if (networkOparatorName == null) {
                            networkOparatorName = "";
                        }

                        if (responceFromAadharServer.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else if (combainData.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else if (base64CopressImage.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else if (certificate.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else if (macid.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else if (simid.equalsIgnoreCase("")) {
                            MessageBox("Bio metric data can't be null");
                        } else {

                            // MiniStatement takes the same argument order as BalanceInquery; its
                            // reply opens the MStatement screen rather than updating the balance
                            // here.
                            MiniStatement balanceInquery = new MiniStatement(partnerName, partnerUserId, ipAddress, requestTransactionTime, bankIdentifierCode,
                                    _composit_biometric_finger_qlTy,
                                    _composit_biometric_finger_quality,
                                    fdConx5,
                                    _composit_biometric_finger_realoid_lifeness,
                                    faceDetectCount,
                                    fdConx6,
                                    fdConx7,
                                    extraIrisData,
                                    serverIdX,
                                    responceFromAadharServer,
                                    combainData,
                                    base64CopressImage,
                                    certificate,
                                    macid,
                                    simid,
                                    ipv4Address,
                                    ipv6Address,
                                    networkOparatorName
                            );
                            balanceInquery.execute();
                        }
                    }
                } else {
                    MessageBox("No data received from RD Device");
                }
            }

        } else if (requestCode == MiniStatemanetResult) {
            // MStatement returns the balance under balanceAmount, which is shown with a rupee
            // prefix.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String responde = data.getStringExtra("balanceAmount");
                    currentbalancecustomer.setText("₹" + responde);

                }
            }
        }
    }


    /**
     * Serves both the 12-character Aadhaar rule and the 16-character virtual ID rule; the result
     * of Verhoeff.validateVerhoeff alone sets isaadhaarValid, and a new Verhoeff is made for each
     * call.
     */
    private boolean ValidateAadhaar(String aadhaarno) {
        Verhoeff verhoeff = new Verhoeff();
        return verhoeff.validateVerhoeff(aadhaarno);
    }


    /**
     * Sends a cash withdrawal as name/value rows. The server reply then opens the AepsSlip receipt
     * screen for both success and failure.
     */
    class SendAEPSdataToServer extends AsyncTask<String, String, String> {
        /**
         * URL and function name are resolved when the task is constructed, on the UI thread,
         * before execute is called.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = BiometricBanking.this.getResources().getString(R.string.executeAepsTransaction);
        /**
         * RowLen must equal the number of rows filled, 0 through 27; the same count goes to
         * Request, so adding a row means raising it.
         */
        private int RowLen = 28;
        private String[][] MetaData = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;


        SendAEPSdataToServer(
                String idtype,
                String govtid,
                String mobnum,
                String amount,
                String operation,
                String nationalBankIdentificationNo,
                String qScore,
                String nmPoints,
                String fType,
                String fCount,
                String iCount,
                String errCode,
                String errInfo,
                String type,
                String Hmac,
                String SessionData,
                String SKey,
                String ci,
                String mc,
                String mi,
                String dc,
                String rdsVer,
                String rdsId,
                String dpId
        ) {


            // Rows 0 to 4 carry the request snapshot (id type, ID, mobile, amount, operation),
            // rows 5 to 22 the capture values and row 23 the bank code.
            MetaData[0][0] = "idtype";
            MetaData[0][1] = idtype;

            MetaData[1][0] = "govtid";
            MetaData[1][1] = govtid;

            MetaData[2][0] = "mobnum";
            MetaData[2][1] = mobnum;

            MetaData[3][0] = "amount";
            MetaData[3][1] = amount;

            MetaData[4][0] = "operation";
            MetaData[4][1] = operation;

            MetaData[5][0] = "qScore";
            MetaData[5][1] = qScore;

            MetaData[6][0] = "nmPoints";
            MetaData[6][1] = nmPoints;

            MetaData[7][0] = "fType";
            MetaData[7][1] = fType;

            MetaData[8][0] = "fCount";
            MetaData[8][1] = fCount;

            MetaData[9][0] = "iCount";
            MetaData[9][1] = iCount;

            MetaData[10][0] = "errCode";
            MetaData[10][1] = errCode;

            MetaData[11][0] = "errInfo";
            MetaData[11][1] = errInfo;

            MetaData[12][0] = "type";
            MetaData[12][1] = type;

            MetaData[13][0] = "Hmac";
            MetaData[13][1] = Hmac;

            MetaData[14][0] = "SessionData";
            MetaData[14][1] = SessionData;

            MetaData[15][0] = "SKey";
            MetaData[15][1] = SKey;

            MetaData[16][0] = "ci";
            MetaData[16][1] = ci;

            MetaData[17][0] = "mc";
            MetaData[17][1] = mc;

            MetaData[18][0] = "mi";
            MetaData[18][1] = mi;

            MetaData[19][0] = "dc";
            MetaData[19][1] = dc;

            MetaData[20][0] = "rdsVer";
            MetaData[20][1] = rdsVer;

            MetaData[21][0] = "rdsId";
            MetaData[21][1] = rdsId;

            MetaData[22][0] = "dpId";
            MetaData[22][1] = dpId;

            MetaData[23][0] = "nationalBankIdentificationNumber";
            MetaData[23][1] = nationalBankIdentificationNo;

            MetaData[24][0] = "bankName";
            // Rows 24 to 27 read activity fields when the task is built; later changes to those
            // fields do not affect this request.
            MetaData[24][1] = BiometricBanking.this.bankName;

            MetaData[25][0] = "latitude";
            MetaData[25][1] = BiometricBanking.this.latitude;

            MetaData[26][0] = "longitude";
            MetaData[26][1] = BiometricBanking.this.longitude;

            MetaData[27][0] = "subMerchantId";
            MetaData[27][1] = BiometricBanking.this.subMerchantId;

        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();

                dialog1.setTitle("Cash Withdraw");
                dialog1.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                public void run() {
                    dialog1.cancel();

                    // Clearing the static PidData fields means the next capture's checks cannot
                    // pass on values left from this one.
                    PidData.Resp.qScore = "";
                    PidData.Resp.nmPoints = "";
                    PidData.Resp.fType = "";
                    PidData.Resp.fCount = "";
                    PidData.Resp.errCode = "";
                    PidData.Resp.errInfo = "";
                    PidData.Data.type = "";
                    PidData.Hmac.innerText = "";
                    PidData.Data.innerText = "";
                    PidData.Skey.innerText = "";
                    PidData.Skey.ci = "";

                    PidData.DeviceInfo.mc = "";
                    PidData.DeviceInfo.mi = "";
                    PidData.DeviceInfo.dc = "";
                    PidData.DeviceInfo.rdsVer = "";
                    PidData.DeviceInfo.rdsId = "";
                    PidData.DeviceInfo.dpId = "";

                    try {
                        // The reply nests JSON inside a string: the outer object's "Result" value
                        // is parsed again into j, so {"Result":"{\"status\":true,...}"} gives j
                        // with status true.
                        JSONObject j, json = new JSONObject(response);
                        String respx = json.getString("Result");
                        j = new JSONObject(respx);
                        // The success path needs every key it reads; one missing key throws a
                        // JSONException, and the catch below then shows the raw response.
                        boolean resdd = j.getBoolean("status");
                        if (resdd) {
                            String message = j.getString("message");
                            String responceXX = "";
                            // With dboperation true the server's balance replaces tadeBalance for
                            // onBackPressed; otherwise the "responce" text is passed on to the
                            // slip.
                            boolean isDboperation = j.getBoolean("dboperation");
                            if (isDboperation) {
                                BiometricBanking.this.tadeBalance = j.getString("balance");
                            } else {
                                responceXX = j.getString("responce");
                            }

                            String txnStsx = j.getString("txnSts");
                            String requestTransactionTime = j.getString("requestTransactionTime");
                            String bankRRNx = j.getString("bankRRN");
                            String transactionAmountx = j.getString("transactionAmount");
                            String balanceAmountx = j.getString("balanceAmount");
                            String bankNamex = j.getString("bankName");
                            String govtidx = j.getString("govtid");
                            String idtypex = j.getString("idtype");
                            String merchantTxnIdx = j.getString("merchantTxnId");
                            String fpTransactionIdx = j.getString("fpTransactionId");
                            // The receipt screen gets every reply value plus subMerchantId from
                            // this activity.
                            Intent intent = new Intent(context, AepsSlip.class);
                            intent.putExtra("txnSts", txnStsx);
                            intent.putExtra("requestTransactionTime", requestTransactionTime);
                            intent.putExtra("bankRRN", bankRRNx);
                            intent.putExtra("transactionAmount", transactionAmountx);
                            intent.putExtra("balanceAmount", balanceAmountx);
                            intent.putExtra("bankName", bankNamex);
                            intent.putExtra("govtid", govtidx);
                            intent.putExtra("idtype", idtypex);
                            intent.putExtra("merchantTxnId", merchantTxnIdx);
                            intent.putExtra("fpTransactionId", fpTransactionIdx);
                            intent.putExtra("message", message);
                            intent.putExtra("responce", responceXX);
                            intent.putExtra("subMerchantId", subMerchantId);
                            startActivity(intent);
                        } else {
                            String message = j.getString("message");
                            String txnStsx = j.getString("txnSts");
                            String requestTransactionTime = j.getString("requestTransactionTime");
                            String transactionAmountx = j.getString("transactionAmount");
                            String bankNamex = j.getString("bankName");
                            String responceXX = "";
                            boolean isDboperation = j.getBoolean("dboperation");
                            if (isDboperation) {
                                BiometricBanking.this.tadeBalance = j.getString("balance");
                            } else {
                                responceXX = j.getString("responce");
                            }
                            String govtidx = j.getString("govtid");
                            String idtypex = j.getString("idtype");
                            String bankRRNx = "";
                            try {
                                bankRRNx = j.getString("bankRRN");
                            } catch (Exception e) {
                            }
                            String merchantTxnIdx = "";
                            try {
                                merchantTxnIdx = j.getString("merchantTxnId");
                            } catch (Exception e) {
                            }
                            String fpTransactionIdx = "";
                            try {
                                fpTransactionIdx = j.getString("fpTransactionId");
                            } catch (Exception e) {
                            }

                            Intent intent = new Intent(context, AepsSlip.class);
                            intent.putExtra("txnSts", txnStsx);
                            intent.putExtra("requestTransactionTime", requestTransactionTime);
                            intent.putExtra("bankRRN", bankRRNx);
                            intent.putExtra("transactionAmount", transactionAmountx);
                            intent.putExtra("balanceAmount", "0.0");
                            intent.putExtra("bankName", bankNamex);
                            intent.putExtra("govtid", govtidx);
                            intent.putExtra("merchantTxnId", merchantTxnIdx);
                            intent.putExtra("fpTransactionId", fpTransactionIdx);
                            intent.putExtra("idtype", idtypex);
                            intent.putExtra("message", message);
                            intent.putExtra("responce", responceXX);
                            intent.putExtra("subMerchantId", subMerchantId);
                            startActivity(intent);
                        }
                    } catch (Exception n) {
                        // Any parse failure, including a missing key, shows the raw server
                        // response text in a dialog.
                        MessageBox(response);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // The response string returned by Request.RequestToWebServer becomes the argument of
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Sends a balance enquiry and shows the returned balance in place, with no screen change.
     */
    class BalanceInquery extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = BiometricBanking.this.getResources().getString(R.string.BalanceInquary);
        /**
         * 26 rows: the withdrawal layout without the amount and bankName rows, so every later
         * index shifts down.
         */
        private int RowLen = 26;
        private String[][] MetaData = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;


        BalanceInquery(
                String idtype,
                String govtid,
                String mobnum,
                String operation,
                String nationalBankIdentificationNo,
                String qScore,
                String nmPoints,
                String fType,
                String fCount,
                String iCount,
                String errCode,
                String errInfo,
                String type,
                String Hmac,
                String SessionData,
                String SKey,
                String ci,
                String mc,
                String mi,
                String dc,
                String rdsVer,
                String rdsId,
                String dpId
        ) {
            // Rows 0 to 3 are id type, ID, mobile and operation; the capture values follow from
            // row 4 and the bank code is at row 22.
            MetaData[0][0] = "idtype";
            MetaData[0][1] = idtype;

            MetaData[1][0] = "govtid";
            MetaData[1][1] = govtid;

            MetaData[2][0] = "mobnum";
            MetaData[2][1] = mobnum;

            MetaData[3][0] = "operation";
            MetaData[3][1] = operation;

            MetaData[4][0] = "qScore";
            MetaData[4][1] = qScore;

            MetaData[5][0] = "nmPoints";
            MetaData[5][1] = nmPoints;

            MetaData[6][0] = "fType";
            MetaData[6][1] = fType;

            MetaData[7][0] = "fCount";
            MetaData[7][1] = fCount;

            MetaData[8][0] = "iCount";
            MetaData[8][1] = iCount;

            MetaData[9][0] = "errCode";
            MetaData[9][1] = errCode;

            MetaData[10][0] = "errInfo";
            MetaData[10][1] = errInfo;

            MetaData[11][0] = "type";
            MetaData[11][1] = type;

            MetaData[12][0] = "Hmac";
            MetaData[12][1] = Hmac;

            MetaData[13][0] = "SessionData";
            MetaData[13][1] = SessionData;

            MetaData[14][0] = "SKey";
            MetaData[14][1] = SKey;

            MetaData[15][0] = "ci";
            MetaData[15][1] = ci;

            MetaData[16][0] = "mc";
            MetaData[16][1] = mc;

            MetaData[17][0] = "mi";
            MetaData[17][1] = mi;

            MetaData[18][0] = "dc";
            MetaData[18][1] = dc;

            MetaData[19][0] = "rdsVer";
            MetaData[19][1] = rdsVer;

            MetaData[20][0] = "rdsId";
            MetaData[20][1] = rdsId;

            MetaData[21][0] = "dpId";
            MetaData[21][1] = dpId;

            MetaData[22][0] = "nationalBankIdentificationNumber";
            MetaData[22][1] = nationalBankIdentificationNo;

            MetaData[23][0] = "latitude";
            MetaData[23][1] = BiometricBanking.this.latitude;

            MetaData[24][0] = "longitude";
            MetaData[24][1] = BiometricBanking.this.longitude;

            MetaData[25][0] = "subMerchantId";
            MetaData[25][1] = BiometricBanking.this.subMerchantId;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();

                // The dialog title marks this as a balance enquiry while the request runs.
                dialog1.setTitle("Balance Inquiry");
                dialog1.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {

            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                public void run() {
                    dialog1.cancel();

                    // The static capture fields are cleared before the reply is read, as in the
                    // withdrawal task.
                    PidData.Resp.qScore = "";
                    PidData.Resp.nmPoints = "";
                    PidData.Resp.fType = "";
                    PidData.Resp.fCount = "";
                    PidData.Resp.errCode = "";
                    PidData.Resp.errInfo = "";
                    PidData.Data.type = "";
                    PidData.Hmac.innerText = "";
                    PidData.Data.innerText = "";
                    PidData.Skey.innerText = "";
                    PidData.Skey.ci = "";

                    PidData.DeviceInfo.mc = "";
                    PidData.DeviceInfo.mi = "";
                    PidData.DeviceInfo.dc = "";
                    PidData.DeviceInfo.rdsVer = "";
                    PidData.DeviceInfo.rdsId = "";
                    PidData.DeviceInfo.dpId = "";
                    try {
                        JSONObject j, json = new JSONObject(response);
                        String respx = json.getString("Result");
                        j = new JSONObject(respx);
                        boolean resdd = j.getBoolean("status");
                        // On success only balanceAmount is shown, with a rupee prefix; a false
                        // status shows the server message instead.
                        if (resdd) {

                            String balance = j.getString("balanceAmount");
                            String reponceCode = j.getString("responseCode");
                            currentbalancecustomer.setText("₹" + balance);
                        } else {
                            String message = j.getString("message");
                            MessageBox(message);
                        }
                    } catch (Exception n) {
                        // A malformed reply shows the exception message rather than the raw
                        // response.
                        MessageBox(n.getMessage());
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }


    /**
     * Sends a mini statement request with the same 26-row layout as the balance enquiry, and
     * passes the raw reply on to MStatement.
     */
    class MiniStatement extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = BiometricBanking.this.getResources().getString(R.string.MiniStatement);
        private int RowLen = 26;
        private String[][] MetaData = new String[RowLen][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;


        MiniStatement(
                String idtype,
                String govtid,
                String mobnum,
                String operation,
                String nationalBankIdentificationNo,
                String qScore,
                String nmPoints,
                String fType,
                String fCount,
                String iCount,
                String errCode,
                String errInfo,
                String type,
                String Hmac,
                String SessionData,
                String SKey,
                String ci,
                String mc,
                String mi,
                String dc,
                String rdsVer,
                String rdsId,
                String dpId
        ) {


            MetaData[0][0] = "idtype";
            MetaData[0][1] = idtype;

            MetaData[1][0] = "govtid";
            MetaData[1][1] = govtid;

            MetaData[2][0] = "mobnum";
            MetaData[2][1] = mobnum;

            MetaData[3][0] = "operation";
            MetaData[3][1] = operation;


            MetaData[4][0] = "qScore";
            MetaData[4][1] = qScore;

            MetaData[5][0] = "nmPoints";
            MetaData[5][1] = nmPoints;

            MetaData[6][0] = "fType";
            MetaData[6][1] = fType;

            MetaData[7][0] = "fCount";
            MetaData[7][1] = fCount;

            MetaData[8][0] = "iCount";
            MetaData[8][1] = iCount;

            MetaData[9][0] = "errCode";
            MetaData[9][1] = errCode;

            MetaData[10][0] = "errInfo";
            MetaData[10][1] = errInfo;

            MetaData[11][0] = "type";
            MetaData[11][1] = type;

            MetaData[12][0] = "Hmac";
            MetaData[12][1] = Hmac;

            MetaData[13][0] = "SessionData";
            MetaData[13][1] = SessionData;

            MetaData[14][0] = "SKey";
            MetaData[14][1] = SKey;

            MetaData[15][0] = "ci";
            MetaData[15][1] = ci;

            MetaData[16][0] = "mc";
            MetaData[16][1] = mc;

            MetaData[17][0] = "mi";
            MetaData[17][1] = mi;

            MetaData[18][0] = "dc";
            MetaData[18][1] = dc;

            MetaData[19][0] = "rdsVer";
            MetaData[19][1] = rdsVer;

            MetaData[20][0] = "rdsId";
            MetaData[20][1] = rdsId;

            MetaData[21][0] = "dpId";
            MetaData[21][1] = dpId;

            MetaData[22][0] = "nationalBankIdentificationNumber";
            MetaData[22][1] = nationalBankIdentificationNo;

            MetaData[23][0] = "latitude";
            MetaData[23][1] = BiometricBanking.this.latitude;

            MetaData[24][0] = "longitude";
            MetaData[24][1] = BiometricBanking.this.longitude;

            MetaData[25][0] = "subMerchantId";
            MetaData[25][1] = BiometricBanking.this.subMerchantId;

        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                // This task uses the same dialog title as the balance enquiry.
                dialog1.setTitle("Balance Inquiry");
                dialog1.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(final String response) {

            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                public void run() {
                    dialog1.cancel();

                    // The static capture fields are cleared before the reply is handled.
                    PidData.Resp.qScore = "";
                    PidData.Resp.nmPoints = "";
                    PidData.Resp.fType = "";
                    PidData.Resp.fCount = "";
                    PidData.Resp.errCode = "";
                    PidData.Resp.errInfo = "";
                    PidData.Data.type = "";
                    PidData.Hmac.innerText = "";
                    PidData.Data.innerText = "";
                    PidData.Skey.innerText = "";
                    PidData.Skey.ci = "";

                    PidData.DeviceInfo.mc = "";
                    PidData.DeviceInfo.mi = "";
                    PidData.DeviceInfo.dc = "";
                    PidData.DeviceInfo.rdsVer = "";
                    PidData.DeviceInfo.rdsId = "";
                    PidData.DeviceInfo.dpId = "";

                    // Only an empty reply is rejected, with a toast; any other text is passed to
                    // MStatement unparsed.
                    if (!response.equalsIgnoreCase("")) {
                        try {
                            // The bank name comes from the static StoreLastUsedBank.LastUsedBank
                            // at index 2, not from this activity's bankName; if reading it throws,
                            // the exception message is shown.
                            String bankName = StoreLastUsedBank.LastUsedBank[2];
                            Intent ministatement = new Intent(context, MStatement.class);
                            ministatement.putExtra("responce", response);
                            ministatement.putExtra("bank_name", bankName);
                            // MStatement's result comes back under MiniStatemanetResult, where its
                            // balanceAmount updates the balance display.
                            startActivityForResult(ministatement, MiniStatemanetResult);
                        } catch (Exception nk) {
                            MessageBox(nk.getMessage());
                        }
                    } else {
                        Toast.makeText(context, "No response", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Same call as the other tasks; only the function name and the rows differ.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("tradeAmount", tadeBalance);
        setResult(RESULT_OK, intent);
        finish();
    }
}

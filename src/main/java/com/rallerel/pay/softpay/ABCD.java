/*
 * Runs a bank fund-transfer screen that sends each transfer only after a beneficiary lookup and
 * two OTP confirmations. The launching Intent supplies the wallet and trade balances. Tapping the
 * phone field's right-hand icon sends an OTP, and confirming it reveals the account panel and
 * stores the no-PAN limit that the amount watcher and the submit handler both read. Typing an
 * 11-character IFSC looks up the beneficiary, fills name, bank and branch, and stores the fund
 * account id that submit requires. Submit validates the form and adds a charge; if the wallet is
 * short, it offers to move the gap from the trade balance before requesting the retailer OTP whose
 * verification sends the transfer. The inner AsyncTasks share the activity's fields, so limit_x,
 * fundaccount_id, ispreq and both balances carry state from one step to the next.
 */
package com.rallerel.pay.softpay;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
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

import org.json.JSONObject;

/**
 * Activity whose UI thread owns all form state; every server call in this class goes through one
 * of the inner AsyncTask classes, which read and write the activity's fields from their UI-thread
 * callbacks.
 */
public class ABCD extends AppCompatActivity {
    /**
     * Form inputs; the account, retype and IFSC fields are locked after a successful beneficiary
     * lookup, the phone field after its OTP is confirmed, and Panno is opened or locked as the PAN
     * requirement changes; resetEverything reopens all but Panno.
     */
    private TextInputEditText PhoneNo, AccountText, retype_account, ifsc_code, beniname, Bankname, Branchname, AmountText, Panno;
    private Context context;
    /**
     * Balances arrive as strings from the launching Intent and stay strings; submit parses them
     * with Double.parseDouble, and server replies replace them after a trade-to-wallet move or a
     * completed transfer.
     */
    private String uid, tadeBalance, walletbalance;
    private TextView wbalan, tbalan, abcdReport, abcdReset, limittext, ispanrequired, submitbutton;
    private RadioButton modeimps, modeneft, modertgs;
    private LinearLayout accountpanel;
    private Vibrator abcdvibrator;
    /**
     * Both start empty, and empty means the step has not happened yet: limit_x is filled by a
     * confirmed phone OTP, fundaccount_id by a successful beneficiary lookup, and resetEverything
     * empties both again.
     */
    private String limit_x = "", fundaccount_id = "";
    /**
     * True when the amount reaches the no-PAN limit or the limit is zero; while it holds, submit
     * and the shortage dialog refuse to continue without a PAN.
     */
    private Boolean ispreq = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_b_c_d);
        abcdReport = findViewById(R.id.abcdReport);
        abcdReset = findViewById(R.id.abcdReset);
        limittext = findViewById(R.id.limittext);
        ispanrequired = findViewById(R.id.ispanrequired);
        submitbutton = findViewById(R.id.submitbutton);
        PhoneNo = findViewById(R.id.PhoneNo);
        AccountText = findViewById(R.id.AccountText);
        retype_account = findViewById(R.id.retype_account);
        ifsc_code = findViewById(R.id.ifsc_code);
        beniname = findViewById(R.id.beniname);
        Bankname = findViewById(R.id.Bankname);
        Branchname = findViewById(R.id.Branchname);
        AmountText = findViewById(R.id.AmountText);
        Panno = findViewById(R.id.Panno);
        modeimps = findViewById(R.id.modeimps);
        modeneft = findViewById(R.id.modeneft);
        modertgs = findViewById(R.id.modertgs);
        accountpanel = findViewById(R.id.accountpanel);
        // Used only for the short buzz when the send-OTP icon on the phone field is tapped.
        abcdvibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        context = ABCD.this;
        // The uid extra is sent with the retailer OTP, verification and trade-to-wallet requests;
        // the two balance extras are shown at once and later parsed during submit.
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        tadeBalance = intent.getStringExtra("tadeBalance");
        walletbalance = intent.getStringExtra("walletbalance");
        wbalan = findViewById(R.id.wbalan);
        tbalan = findViewById(R.id.tbalan);
        // These labels are rewritten whenever a task receives new balances, so they always show
        // the current string values of the two fields.
        wbalan.setText("WB:₹" + walletbalance);
        tbalan.setText("TB:₹" + tadeBalance);
        // Opens the report screen for the same uid; the form here is left as it is.
        abcdReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AbcdReport.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        // Turns the phone field's right compound drawable into a send-OTP button, because the
        // layout gives no separate button for this step.
        PhoneNo.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                // Only the finger-up event counts, and only if its x lies within the right
                // drawable's width from the field's right edge. For a 600-px field with a 48-px
                // icon, x of 552 or more qualifies. Such taps return true to consume the event;
                // all others return false and reach the field's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (PhoneNo.getWidth() - PhoneNo.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // VibrationEffect is available from API 26 on; older devices fall back to
                        // the duration-only vibrate call, and both paths buzz for 200 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            abcdvibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            abcdvibrator.vibrate(200);
                        }
                        String phone = PhoneNo.getText().toString().trim();
                        if (!phone.equalsIgnoreCase("")) {
                            // Accepts only 10 or 13 characters after trimming; any other length,
                            // such as 11, shows an error and sends nothing.
                            if (phone.length() == 10 || phone.length() == 13) {
                                new SendOtp(phone).execute();
                            } else {
                                MessageBox("Please enter valid phone number");
                            }
                        } else {
                            MessageBox("Enter phone number");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Both account watchers run the same comparison, so the retype field's icon updates
        // whichever of the two fields is edited.
        AccountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = AccountText.getText().toString().trim();
                String reteypeaccount = retype_account.getText().toString().trim();
                // The comparison ignores case and surrounding spaces; two empty fields count as
                // matching and show the matched icon.
                if (reteypeaccount.equalsIgnoreCase(account)) {
                    retype_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawableaccountmatched, 0);
                } else {
                    retype_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawableaccountmissmatched, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the account-field watcher, run when the retype field changes, so the icon is
        // correct whichever field is edited last.
        retype_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = AccountText.getText().toString().trim();
                String reteypeaccount = retype_account.getText().toString().trim();
                if (reteypeaccount.equalsIgnoreCase(account)) {
                    retype_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawableaccountmatched, 0);
                } else {
                    retype_account.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawableaccountmissmatched, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts the beneficiary lookup automatically as soon as the IFSC reaches full length;
        // there is no separate lookup button.
        ifsc_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ifscc = s.toString().trim();
                if (!ifscc.equalsIgnoreCase("")) {
                    // Only an exact length of 11 starts the lookup, and only if both account
                    // fields are filled and equal; shorter text does nothing yet.
                    if (ifscc.length() == 11) {
                        String accountno = AccountText.getText().toString().trim();
                        String repeataccoutnno = retype_account.getText().toString().trim();
                        // Rereads the field, which at this point holds the same trimmed text as s.
                        String ifsc = ifsc_code.getText().toString().trim();
                        if (accountno.equalsIgnoreCase(repeataccoutnno)) {
                            if (!accountno.equalsIgnoreCase("")) {
                                if (!ifsc.equalsIgnoreCase("")) {
                                    new FetchDetails(accountno, ifsc).execute();
                                } else {
                                    MessageBox("Please enter IFSC.");
                                }
                            } else {
                                MessageBox("Please enter account number.");
                            }
                        } else {
                            MessageBox("Both account number does't match");
                        }
                    } else if (ifscc.length() > 11) {
                        try {
                            ifsc_code.setText(ifscc.substring(0, 11));
                        } catch (Exception exception) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Recomputes whether a PAN is needed on every amount change, comparing against the limit
        // stored by the phone OTP step.
        AmountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString().trim();
                if (!value.equalsIgnoreCase("")) {
                    try {
                        double amount = Double.parseDouble(value);
                        // If limit_x is still empty because the phone has not been verified,
                        // parsing throws and the catch leaves the PAN state unchanged; a
                        // non-numeric amount is ignored the same way.
                        double limit = Double.parseDouble(limit_x);
                        // Reaching the limit is enough. With a limit of 50000, an amount of 50000
                        // requires a PAN and 49999 does not; the lower branch also clears any PAN
                        // already typed.
                        if (amount >= limit) {
                            // Opens Panno for input in capital letters and sets ispreq, which
                            // submit checks before any OTP is requested.
                            Panno.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            Panno.setFocusable(true);
                            Panno.setClickable(true);
                            Panno.setCursorVisible(true);
                            ispanrequired.setText("PAN No. required and please verify customer's PAN no. with PAN card.");
                            ispreq = true;
                        } else {
                            Panno.setInputType(InputType.TYPE_NULL);
                            Panno.setFocusable(false);
                            Panno.setClickable(false);
                            Panno.setCursorVisible(false);
                            Panno.setText("");
                            ispanrequired.setText("PAN No. is not required.");
                            ispreq = false;
                        }
                    } catch (Exception exception) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Submit runs a chain of checks in a fixed order, and each failure shows its own message;
        // a request is sent only once every check passes.
        submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accno = AccountText.getText().toString().trim();
                String cacno = retype_account.getText().toString().trim();
                String ifsc = ifsc_code.getText().toString().trim();
                // The radio buttons are read in the order IMPS, NEFT, RTGS; if none is checked,
                // mode stays empty and is rejected below.
                String mode;
                if (modeimps.isChecked()) {
                    mode = "IMPS";
                } else if (modeneft.isChecked()) {
                    mode = "NEFT";
                } else if (modertgs.isChecked()) {
                    mode = "RTGS";
                } else {
                    mode = "";
                }
                String beni_name = beniname.getText().toString().trim();
                String bank_name = Bankname.getText().toString().trim();
                String branch_name = Branchname.getText().toString().trim();
                String pan_no = Panno.getText().toString().trim();
                String amount = AmountText.getText().toString().trim();
                String phone_no = PhoneNo.getText().toString().trim();
                if (!accno.equalsIgnoreCase("")) {
                    if (!cacno.equalsIgnoreCase("")) {
                        if (!ifsc.equalsIgnoreCase("")) {
                            if (!mode.equalsIgnoreCase("")) {
                                // An empty fundaccount_id means no beneficiary lookup has
                                // succeeded; that case and missing branch, bank or beneficiary
                                // name all share the same account message.
                                if (!fundaccount_id.equalsIgnoreCase("")) {
                                    if (!branch_name.equalsIgnoreCase("")) {
                                        if (!bank_name.equalsIgnoreCase("")) {
                                            if (!beni_name.equalsIgnoreCase("")) {
                                                if (!amount.equalsIgnoreCase("")) {
                                                    if (!phone_no.equalsIgnoreCase("")) {
                                                        // The final match check repeats the watchers'
                                                        // comparison, because the retype icon only warns and
                                                        // does not block submit.
                                                        if (accno.equalsIgnoreCase(cacno)) {
                                                            // Any parse failure in this block, such as an empty
                                                            // limit_x before the phone is verified or a
                                                            // non-numeric balance, reaches the catch below and
                                                            // is shown as the exception message.
                                                            try {
                                                                double money = Double.parseDouble(amount);
                                                                double lmt = Double.parseDouble(limit_x);
                                                                // This only ever sets the flag; a flag already set
                                                                // by the amount watcher or by a zero limit stays
                                                                // set.
                                                                if (money >= lmt) {
                                                                    ispreq = true;
                                                                }
                                                                // Accepts amounts from 1 to 500000 inclusive; 0.5 or
                                                                // 500001 gets the range message.
                                                                if (money >= 1 && money <= 500000) {
                                                                    double wb = Double.parseDouble(walletbalance);
                                                                    double tb = Double.parseDouble(tadeBalance);
                                                                    double required_amt;
                                                                    double outstand;
                                                                    // Charge: flat 10 below 1000, otherwise 1% of the amount
                                                                    if (money < 1000) {
                                                                        outstand = 10;
                                                                    } else {
                                                                        outstand = money / 100;
                                                                    }
                                                                    // The total to cover is the amount plus the charge.
                                                                    // 500 becomes 510, 2000 becomes 2020, and exactly
                                                                    // 1000 takes the percentage branch, giving 1010.
                                                                    required_amt = money + outstand;
                                                                    // With enough wallet balance, the retailer OTP is
                                                                    // requested at once, as long as a PAN is present
                                                                    // whenever one is required.
                                                                    if (wb >= required_amt) {
                                                                        if (ispreq) {
                                                                            if (!pan_no.equalsIgnoreCase("")) {
                                                                                SendRetailarConfOtp otp = new SendRetailarConfOtp(accno, fundaccount_id, mode, bank_name, branch_name, beni_name, ifsc, amount, phone_no, pan_no);
                                                                                otp.execute();
                                                                            } else {
                                                                                MessageBox("Please enter pan no.");
                                                                            }
                                                                        } else {
                                                                            // When no PAN is required, the PAN text is still
                                                                            // passed along; the amount watcher normally leaves
                                                                            // it empty in this case.
                                                                            SendRetailarConfOtp otp = new SendRetailarConfOtp(accno, fundaccount_id, mode, bank_name, branch_name, beni_name, ifsc, amount, phone_no, pan_no);
                                                                            otp.execute();
                                                                        }
                                                                    } else {
                                                                        // Here required_amt becomes the shortage. A wallet
                                                                        // of 1500 against a 2000 transfer needs 2020,
                                                                        // leaving 520 to take from the trade balance; if the
                                                                        // trade balance is below 520, the
                                                                        // insufficient-balance message is shown instead.
                                                                        required_amt = required_amt - wb;
                                                                        if (required_amt <= tb) {
                                                                            try {
                                                                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                                                                // The shortage is written in double form, so 520
                                                                                // appears as ₹520.0 in the prompt.
                                                                                alert.setMessage("You have ₹" + required_amt + " shortage in wallet balance.Do you want to acquire this amount from your trade balance?");
                                                                                alert.setCancelable(false);
                                                                                // Copies for the dialog callback; fundaccount_id and
                                                                                // ispreq are not copied and are read from the
                                                                                // activity's fields when YES is tapped.
                                                                                final double finalRequired_amt = required_amt;
                                                                                final String finalMode = mode;
                                                                                final String finalPan_no = pan_no;
                                                                                final String finalBank_name = bank_name;
                                                                                final String finalBranch_name = branch_name;
                                                                                final String finalBeni_name = beni_name;
                                                                                final String finalAccno = accno;
                                                                                final String finalIfsc = ifsc;
                                                                                final String finalAmount = amount;
                                                                                final String finalPhone_no = phone_no;
                                                                                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        dialog.cancel();
                                                                                        // The PAN rule is checked again at tap time, so the
                                                                                        // trade-to-wallet move starts only if a PAN exists
                                                                                        // whenever ispreq holds.
                                                                                        if (ispreq) {
                                                                                            if (!finalPan_no.equalsIgnoreCase("")) {
                                                                                                // String.valueOf turns the shortage into text such
                                                                                                // as "520.0"; once the move succeeds, that task
                                                                                                // requests the retailer OTP itself.
                                                                                                new TransferFundFromTreadToWallet(String.valueOf(finalRequired_amt), finalAccno, fundaccount_id, finalMode, finalBank_name, finalBranch_name, finalBeni_name, finalIfsc, finalAmount, finalPhone_no, finalPan_no).execute();
                                                                                            } else {
                                                                                                MessageBox("Please enter pan no.");
                                                                                            }
                                                                                        } else {
                                                                                            new TransferFundFromTreadToWallet(String.valueOf(finalRequired_amt), finalAccno, fundaccount_id, finalMode, finalBank_name, finalBranch_name, finalBeni_name, finalIfsc, finalAmount, finalPhone_no, finalPan_no).execute();
                                                                                        }
                                                                                    }
                                                                                });
                                                                                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        // Declining only shows an acknowledgement; nothing
                                                                                        // is sent and the form keeps its values.
                                                                                        dialog.cancel();
                                                                                        MessageBox("OK");
                                                                                    }
                                                                                });
                                                                                // The icon and title are set on the built dialog,
                                                                                // matching the style of MessageBox.
                                                                                AlertDialog dialog = alert.create();
                                                                                dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                                                                                dialog.setTitle(getResources().getString(R.string.app_name));
                                                                                dialog.show();
                                                                            } catch (Exception exception) {
                                                                            }
                                                                        } else {
                                                                            MessageBox("Insufficient wallet and trade balance.");
                                                                        }
                                                                    }
                                                                } else {
                                                                    MessageBox("Amount should be greater than equal to ₹1 and less than and equal to ₹5L");
                                                                }
                                                            } catch (Exception exception) {
                                                                MessageBox(exception.getMessage());
                                                            }
                                                        } else {
                                                            MessageBox("Both account numbers are not identical.");
                                                        }
                                                    } else {
                                                        MessageBox("Please enter phone number.");
                                                    }
                                                } else {
                                                    MessageBox("Please enter amount");
                                                }
                                            } else {
                                                MessageBox("Please use a account to transfer");
                                            }
                                        } else {
                                            MessageBox("Please use a account to transfer");
                                        }
                                    } else {
                                        MessageBox("Please use a account to transfer");
                                    }
                                } else {
                                    MessageBox("Please use a account to transfer");
                                }
                            } else {
                                MessageBox("Please select a mode");
                            }
                        } else {
                            MessageBox("Please enter IFSC.");
                        }
                    } else {
                        MessageBox("Please re-enter account number.");
                    }
                } else {
                    MessageBox("Please enter account number.");
                }
            }
        });
        abcdReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also clears the stored fund account id and limit, so the whole lookup and phone
                // verification flow must run again.
                resetEverything();
            }
        });
    }

    /**
     * Returns the form to its starting state: it clears inputs and mode, reopens the account, IFSC
     * and phone fields, and locks the PAN field. The phone text itself is kept. In this class,
     * only a confirmed phone OTP makes the account panel visible again once this hides it.
     */
    public void resetEverything() {
        AccountText.setText("");
        retype_account.setText("");
        ifsc_code.setText("");
        beniname.setText("");
        Bankname.setText("");
        Branchname.setText("");
        modeimps.setChecked(false);
        modeneft.setChecked(false);
        modertgs.setChecked(false);
        AmountText.setText("");
        Panno.setText("");

        AccountText.setFocusable(true);
        AccountText.setCursorVisible(true);
        AccountText.setInputType(16);
        AccountText.setClickable(true);

        retype_account.setFocusable(true);
        retype_account.setCursorVisible(true);
        retype_account.setInputType(InputType.TYPE_CLASS_NUMBER);
        retype_account.setClickable(true);

        ifsc_code.setFocusable(true);
        ifsc_code.setCursorVisible(true);
        ifsc_code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        ifsc_code.setClickable(true);

        Panno.setFocusable(false);
        Panno.setCursorVisible(false);
        Panno.setInputType(InputType.TYPE_NULL);
        Panno.setClickable(false);

        PhoneNo.setFocusable(true);
        PhoneNo.setCursorVisible(true);
        PhoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
        PhoneNo.setClickable(true);

        // With these cleared, submit fails its account check, and amount parsing fails, until a
        // new lookup and phone verification fill them again.
        ispreq = false;
        fundaccount_id = "";
        limit_x = "";
        ispanrequired.setText("PAN No. not required.");
        limittext.setText("");
        accountpanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows MSG in a modal dialog that only its OK button closes; any exception thrown while
     * building or showing it is swallowed.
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
                    }
            );
            AlertDialog dialog = alert.create();
            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Back hands the current balance strings to the caller as the result, so changes from
     * trade-to-wallet moves or completed transfers are passed back, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("t_balance", tadeBalance);
        intent.putExtra("w_balance", walletbalance);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Confirms the phone OTP by sending the phone and code. On a JSON success reply it opens the
     * account panel, stores the server's no-PAN limit and locks the phone field, so the verified
     * number cannot change during the transfer.
     */
    class ConfOtp extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.VerifyABCDVerificationCode);
        /**
         * RowLen matches the number of key/value rows in MetaData, and each task keeps the two in
         * step when building its request.
         */
        private int RowLen = 2;
        private String[][] MetaData = new String[2][2];

        ConfOtp(String phoneno, String vericode) {
            MetaData[0][0] = "phone";
            MetaData[0][1] = phoneno;
            MetaData[1][0] = "vericode";
            MetaData[1][1] = vericode;
        }

        /**
         * Shows a spinner dialog that the user cannot dismiss; onPostExecute cancels it. All six
         * tasks here follow this same pattern.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so this Runnable runs right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply is treated as a wrong OTP; a non-empty reply that is not
                    // valid JSON, or lacks a key, is silently dropped.
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The key is read as spelled, "responce", together with the limit used
                            // by the amount watcher and submit.
                            String response = jsonObject.getString("responce");
                            String limit = jsonObject.getString("limit");
                            if (response.equalsIgnoreCase("success")) {
                                accountpanel.setVisibility(View.VISIBLE);
                                limittext.setText("Your without pan deposit limit is ₹" + limit);
                                limit_x = limit;
                                // A limit of zero makes a PAN required for every amount, before
                                // the amount watcher has run even once.
                                if (Double.parseDouble(limit_x) == 0) {
                                    Panno.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                    Panno.setFocusable(true);
                                    Panno.setClickable(true);
                                    Panno.setCursorVisible(true);
                                    ispanrequired.setText("PAN No. required and please verify customer's PAN no. with PAN card.");
                                    ispreq = true;
                                } else {
                                    Panno.setInputType(InputType.TYPE_NULL);
                                    Panno.setFocusable(true);
                                    Panno.setClickable(false);
                                    Panno.setCursorVisible(false);
                                    Panno.setText("");
                                    ispanrequired.setText("PAN No is not required.");
                                    ispreq = false;
                                }
                                // Locks the verified phone number; resetEverything reopens it.
                                PhoneNo.setInputType(InputType.TYPE_NULL);
                                PhoneNo.setFocusable(false);
                                PhoneNo.setClickable(false);
                                PhoneNo.setCursorVisible(false);
                            } else {
                                MessageBox(response);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        MessageBox("OTP does't match");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Requests a phone OTP. On a reply of "success", ignoring case, it shows a full-screen OTP
     * entry dialog whose OK button passes the code to ConfOtp; any other reply is shown as a
     * message.
     */
    class SendOtp extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendAbcdVerificationCode);
        private int RowLen = 1;
        private String[][] MetaData = new String[1][2];
        /**
         * Kept so that ConfOtp and a resend use the same number that received the OTP.
         */
        private String phone;

        public SendOtp(String p) {
            MetaData[0][0] = "phone";
            MetaData[0][1] = p;
            phone = p;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (s.equalsIgnoreCase("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.otplayoutabcd, null);
                        EditText responce = dialogView.findViewById(R.id.responce);
                        TextView okbutton = dialogView.findViewById(R.id.okbutton);
                        TextView cancelbutton = dialogView.findViewById(R.id.cancelbutton);
                        TextView resendbutton = dialogView.findViewById(R.id.resendbutton);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        // Copies the window's current attributes, widens them to fill the parent
                        // in both directions, and makes the background transparent, so the
                        // inflated layout alone sets what is visible.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.height = LayoutParams.MATCH_PARENT;
                        lp.width = LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                        okbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String otps = responce.getText().toString().trim();
                                // An empty code shows a toast and keeps the dialog open; a filled
                                // one closes it before starting confirmation.
                                if (!otps.equalsIgnoreCase("")) {
                                    dialog.cancel();
                                    new ConfOtp(phone, otps).execute();
                                } else {
                                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        resendbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resend closes this dialog; the new task opens a fresh one if its
                                // reply is a success.
                                dialog.cancel();
                                new SendOtp(phone).execute();
                            }
                        });
                        cancelbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        MessageBox(s);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Looks up the beneficiary for an account number and IFSC. On success it stores
     * fundaccount_id, fills name, bank and branch, and locks the account and IFSC fields so the
     * checked account cannot change before submit. On failure it shows the server's reason.
     */
    class FetchDetails extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.VerifyBeniDetails);
        private int RowLen = 2;
        private String[][] MetaData = new String[2][2];

        FetchDetails(String accno, String ifsc) {
            MetaData[0][0] = "accno";
            MetaData[0][1] = accno;
            MetaData[1][0] = "ifsc";
            MetaData[1][1] = ifsc;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply shows a no-response message; malformed JSON or a missing key
                    // is swallowed with no message.
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // A non-empty fundaccount_id is what lets submit pass its account
                                // check.
                                fundaccount_id = jsonObject.getString("fundaccount_id");
                                String bnm = jsonObject.getString("name");
                                String bn = jsonObject.getString("bank");
                                String bc = jsonObject.getString("branch");
                                beniname.setText(bnm);
                                Bankname.setText(bn);
                                Branchname.setText(bc);
                                AccountText.setFocusable(false);
                                AccountText.setCursorVisible(false);
                                AccountText.setInputType(InputType.TYPE_NULL);
                                AccountText.setClickable(false);
                                retype_account.setFocusable(false);
                                retype_account.setCursorVisible(false);
                                retype_account.setInputType(InputType.TYPE_NULL);
                                retype_account.setClickable(false);
                                ifsc_code.setFocusable(false);
                                ifsc_code.setCursorVisible(false);
                                ifsc_code.setInputType(InputType.TYPE_NULL);
                                ifsc_code.setClickable(false);
                            } else {
                                String reason = jsonObject.getString("reason");
                                MessageBox("Operation failed because " + reason);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        MessageBox("No response from server");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Final step of a transfer: sends the uid, the retailer OTP and all transfer details as 12
     * key/value rows, and on success updates the wallet balance from the reply and resets the
     * form.
     */
    class VerifyRetailarConfOtp extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.confotpforabcd);
        private int RowLen = 12;
        private String[][] MetaData = new String[12][2];
        private String account_no, fund_account_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan;

        public VerifyRetailarConfOtp(String otp, String account_no, String fund_account_id, String modex, String bankname, String branchname, String beniname, String ifsc, String amount, String senderphone, String pan) {
            // uid comes from the activity's field, not from a constructor argument.
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "otp";
            MetaData[1][1] = otp;
            MetaData[2][0] = "account_no";
            MetaData[2][1] = account_no;
            MetaData[3][0] = "fund_account_id";
            MetaData[3][1] = fund_account_id;
            MetaData[4][0] = "modex";
            MetaData[4][1] = modex;
            MetaData[5][0] = "bankname";
            MetaData[5][1] = bankname;
            MetaData[6][0] = "branchname";
            MetaData[6][1] = branchname;
            MetaData[7][0] = "beniname";
            MetaData[7][1] = beniname;
            MetaData[8][0] = "ifsc";
            MetaData[8][1] = ifsc;
            MetaData[9][0] = "amount";
            MetaData[9][1] = amount;
            MetaData[10][0] = "senderphone";
            MetaData[10][1] = senderphone;
            MetaData[11][0] = "pan";
            MetaData[11][1] = pan;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        // Unlike the other JSON handlers here, a parse error or missing key is
                        // shown to the user as the exception message.
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.getString("status");
                        String response = jsonObject.getString("responce");
                        if (status.equalsIgnoreCase("success")) {
                            String presentbalance = jsonObject.getString("presentbalance");
                            MessageBox("Fund transfer successful.Response : " + response + ".Present balance : ₹" + presentbalance);
                            // Only the wallet balance is refreshed from this reply; the trade
                            // balance shown stays as it was.
                            walletbalance = presentbalance;
                            wbalan.setText("WB:₹" + walletbalance);
                            // resetEverything runs after the dialog is shown, so the form is
                            // cleared behind the success message.
                            resetEverything();
                        } else {
                            // On failure the form is kept as entered, so the user can request a
                            // new OTP and try again.
                            MessageBox("Fund transfer failed.Response : " + response);
                        }
                    } catch (Exception exception) {
                        MessageBox(exception.getMessage());
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Requests the retailer's OTP by sending only the uid; the transfer details are held in fields
     * so the OTP dialog can pass them on to VerifyRetailarConfOtp. A reply of "ok", ignoring case,
     * opens the dialog, and anything else is shown as a message.
     */
    class SendRetailarConfOtp extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendotptoverifyretailer);
        private int RowLen = 1;
        private String[][] MetaData = new String[1][2];
        private String account_no, fund_account_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan;

        public SendRetailarConfOtp(String account_no, String fund_account_id, String modex, String bankname, String branchname, String beniname, String ifsc, String amount, String senderphone, String pan) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            this.account_no = account_no;
            this.fund_account_id = fund_account_id;
            this.modex = modex;
            this.bankname = bankname;
            this.branchname = branchname;
            this.beniname = beniname;
            this.ifsc = ifsc;
            this.amount = amount;
            this.senderphone = senderphone;
            this.pan = pan;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (s.equalsIgnoreCase("ok")) {
                        dialog1.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.otplayoutconfabcdretailer, null);
                        EditText responce = dialogView.findViewById(R.id.responce);
                        TextView okbutton = dialogView.findViewById(R.id.okbutton);
                        TextView cancelbutton = dialogView.findViewById(R.id.cancelbutton);
                        TextView resendbutton = dialogView.findViewById(R.id.resendbutton);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.height = LayoutParams.MATCH_PARENT;
                        lp.width = LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                        okbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String otpss = responce.getText().toString().trim();
                                if (!otpss.equalsIgnoreCase("")) {
                                    dialog.cancel();
                                    // The entered code plus the held details form the final
                                    // transfer request.
                                    new VerifyRetailarConfOtp(otpss, account_no, fund_account_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan).execute();
                                } else {
                                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        resendbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                // Resend closes this dialog and starts a new request carrying the
                                // transfer details, which opens its own dialog on an "ok" reply.
                                new SendRetailarConfOtp(account_no, fundaccount_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan).execute();
                            }
                        });
                        cancelbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        MessageBox(s);
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Moves the wallet shortage from the trade balance by sending the uid and amount. When the
     * reply carries both new balances, it updates both displays and then requests the retailer OTP
     * with the held details, without checking the wallet again.
     */
    class TransferFundFromTreadToWallet extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.TransferTradeToWallet);
        private int RowLen = 2;
        private String[][] MetaData = new String[2][2];
        private String account_no, fund_account_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan;

        public TransferFundFromTreadToWallet(String Transferamount, String account_no, String fund_account_id, String modex, String bankname, String branchname, String beniname, String ifsc, String amount, String senderphone, String pan) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "amount";
            MetaData[1][1] = Transferamount;
            this.account_no = account_no;
            this.fund_account_id = fund_account_id;
            this.modex = modex;
            this.bankname = bankname;
            this.branchname = branchname;
            this.beniname = beniname;
            this.ifsc = ifsc;
            this.amount = amount;
            this.senderphone = senderphone;
            this.pan = pan;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception exception) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Response format: tradeBalance~walletBalance
                    String[] response = s.split("~");
                    // A reply of "480~2020" splits into two parts, setting the trade balance to
                    // "480" and the wallet to "2020"; any parts after the second are ignored. A
                    // reply without "~" gives a single part, shown as a toast, and the transfer
                    // stops there.
                    if (response.length > 1) {
                        tadeBalance = response[0];
                        walletbalance = response[1];
                        wbalan.setText("WB:₹" + walletbalance);
                        tbalan.setText("TB:₹" + tadeBalance);
                        new SendRetailarConfOtp(account_no, fund_account_id, modex, bankname, branchname, beniname, ifsc, amount, senderphone, pan).execute();
                    } else {
                        Toast.makeText(context, response[0], Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            Request service = new Request();
            return service.RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }
}

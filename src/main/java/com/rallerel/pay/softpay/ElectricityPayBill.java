/*
 * Shows a bill whose details arrive as extras on the launching Intent, and pays it from the user's
 * wallet, either the full due amount or up to three entered monthly amounts. Each payment path
 * chains two AsyncTasks: a first request carrying only uid must reply "ok" before a second request
 * sends the payment fields. A full payment's reply is parsed as JSON, and on success opens
 * ProcessingElectricityBillPay with request code 101; when that returns RESULT_OK, this screen
 * also finishes with RESULT_OK. An installment payment's reply is read as the new wallet balance.
 * The bill fields loaded in onCreate are shared state that each task constructor copies into its
 * name/value MetaData rows.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class ElectricityPayBill extends AppCompatActivity {
    private TextView personname, amount, operator, wallet_amount, anotherbackpress;
    private EditText firstmonth, secondmonth, thirdmonth, customerPhone;
    private Button payonline, payinstallment;
    private Context context;
    private Intent intent;
    /**
     * Filled from Intent extras in onCreate and read by the task constructors. Any of them is null
     * if its extra is absent, in which case Double.parseDouble in the click handlers throws, and
     * the catch shows the exception message as a toast. wallet_balance is later overwritten by
     * payment replies.
     */
    private String operatorN, status, message, dueAmount, dueDate, customerName, billNumber, billDate, billPeriod, refId, wallet_balance, uid, ConsumerNo;
    /**
     * Set only when the full-payment button is clicked, and forwarded as an extra to
     * ProcessingElectricityBillPay after a successful online payment.
     */
    private String CustomerPhone;
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_electricity_pay_bill);
    personname = findViewById(R.id.personname);
    amount = findViewById(R.id.amount);
    operator = findViewById(R.id.operator);
    wallet_amount = findViewById(R.id.wallet_amount);
    anotherbackpress = findViewById(R.id.anotherbackpress);
    firstmonth = findViewById(R.id.firstmonth);
    secondmonth = findViewById(R.id.secondmonth);
    thirdmonth = findViewById(R.id.thirdmonth);
    payonline = findViewById(R.id.payonline);
    payinstallment = findViewById(R.id.payinstallment);
    customerPhone = findViewById(R.id.customerPhone);

    intent = getIntent();
    context = this;
    operatorN = intent.getStringExtra("operator");
    status = intent.getStringExtra("status");
    message = intent.getStringExtra("message");
    dueAmount = intent.getStringExtra("dueAmount");
    dueDate = intent.getStringExtra("dueDate");
    customerName = intent.getStringExtra("customerName");
    billNumber = intent.getStringExtra("billNumber");
    billDate = intent.getStringExtra("billDate");
    billPeriod = intent.getStringExtra("billPeriod");
    refId = intent.getStringExtra("refId");
    wallet_balance = intent.getStringExtra("wallet_balance");
    uid = intent.getStringExtra("uid");
    ConsumerNo = intent.getStringExtra("ConsumerNo");

    personname.setText(customerName);
    // Values are shown exactly as received, with a rupee sign in front; no number formatting is
    // applied.
    amount.setText("₹" + dueAmount);
    operator.setText(operatorN);
    wallet_amount.setText("₹" + wallet_balance);

    // Closes the screen with RESULT_OK, matching onBackPressed, so the caller gets the same result
    // code whether or not anything was paid.
    anotherbackpress.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });

    payonline.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          // Both values are parsed on each click from the stored strings; a missing or non-numeric
          // value throws and is reported through the catch below. Example: wallet "500", due "450"
          // gives 450 <= 500, so the commission check starts.
          double walletBalance = Double.parseDouble(wallet_balance);
          double mDueAmonut = Double.parseDouble(dueAmount);
          CustomerPhone = customerPhone.getText().toString().trim();
          if (mDueAmonut <= walletBalance) {
            // The due amount string is passed on unchanged, so this path always pays the whole due
            // amount, never a part.
            new DetectElectricricityBillPayCommission(dueAmount).execute();
          } else {
            Toast.makeText(context, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
          }
        } catch (Exception ex) {
          Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });

    payinstallment.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String mfirstmonth = firstmonth.getText().toString().trim();
        String msecondmonth = secondmonth.getText().toString().trim();
        String mthirdmonth = thirdmonth.getText().toString().trim();
        String mcustomerPhone = customerPhone.getText().toString().trim();
        try {
          // Blank fields become "0" so that parsing succeeds and they add nothing to the total.
          // The original blank or filled state is still tested on the raw field text further down.
          mfirstmonth = (!mfirstmonth.equalsIgnoreCase("")) ? mfirstmonth : "0";
          msecondmonth = (!msecondmonth.equalsIgnoreCase("")) ? msecondmonth : "0";
          mthirdmonth = (!mthirdmonth.equalsIgnoreCase("")) ? mthirdmonth : "0";
          double mValueOne = Double.parseDouble(mfirstmonth);
          double mValueTwo = Double.parseDouble(msecondmonth);
          double mValueThree = Double.parseDouble(mthirdmonth);
          double walletBalance = Double.parseDouble(wallet_balance);
          double dueAmount_ = Double.parseDouble(dueAmount);
          // Example: first "200", second and third blank gives 200.0 + 0 + 0 = 200.0; with wallet
          // "500" and due "450" both checks below pass.
          double mTotalAmount = mValueOne + mValueTwo + mValueThree;
          if (mTotalAmount <= walletBalance) {
            if (mTotalAmount <= dueAmount_) {
              // The accepted patterns are only a prefix of filled fields: first alone, first and
              // second, or all three. A gap, such as second filled with first blank, falls through
              // to the "sequentially" toast. A field holding "0" counts as filled here. All three
              // accepted branches make the same call.
              if (!firstmonth.getText().toString().trim().equalsIgnoreCase("") && secondmonth.getText().toString().trim().equalsIgnoreCase("") && thirdmonth.getText().toString().trim().equalsIgnoreCase("")) {
                // String.valueOf on a double yields text such as "200.0", so the server receives
                // the parsed amounts in that form rather than as typed.
                new DetectElectricricityBillPayCommissionManual(mcustomerPhone, String.valueOf(mValueOne), String.valueOf(mValueTwo), String.valueOf(mValueThree), String.valueOf(mTotalAmount)).execute();
              } else if (!firstmonth.getText().toString().trim().equalsIgnoreCase("") && !secondmonth.getText().toString().trim().equalsIgnoreCase("") && thirdmonth.getText().toString().trim().equalsIgnoreCase("")) {
                new DetectElectricricityBillPayCommissionManual(mcustomerPhone, String.valueOf(mValueOne), String.valueOf(mValueTwo), String.valueOf(mValueThree), String.valueOf(mTotalAmount)).execute();
              } else if (!firstmonth.getText().toString().trim().equalsIgnoreCase("") && !secondmonth.getText().toString().trim().equalsIgnoreCase("") && !thirdmonth.getText().toString().trim().equalsIgnoreCase("")) {
                new DetectElectricricityBillPayCommissionManual(mcustomerPhone, String.valueOf(mValueOne), String.valueOf(mValueTwo), String.valueOf(mValueThree), String.valueOf(mTotalAmount)).execute();
              } else {
                Toast.makeText(context, "Please pay in sequentially", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(context, "Payment amount can't be greater than Due Amount.", Toast.LENGTH_SHORT).show();

            }
          } else {
            Toast.makeText(context, "Insufficient wallet balance", Toast.LENGTH_SHORT).show();
          }
        } catch (Exception ex) {
          Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Sends only uid and, when the reply is "ok", starts PayBillOnLine with the amount it was given;
   * any other reply stops the flow with a toast.
   */
  class DetectElectricricityBillPayCommission extends AsyncTask<String, String, String> {
    private AlertDialog.Builder alert1;
    private AlertDialog dialog1;
    /**
     * Field initializers run when the task is constructed, on the UI thread from the click
     * handler, using the enclosing activity's resources.
     */
    private String URL = VoltStorage.getUrlHybrid(), FunctionName = getResources().getString(R.string.detectElectricityBillPayComission);
    private int RowLen = 1;
    /**
     * MetaData holds RowLen rows of {name, value}; RowLen is passed alongside it to
     * RequestToWebServer.
     */
    private String MetaData[][] = new String[RowLen][2], amount;

    public DetectElectricricityBillPayCommission(String amount) {
      this.amount = amount;
      MetaData[0][0] = "uid";
      MetaData[0][1] = uid;
    }

    /**
     * Shows a non-cancelable progress dialog for the duration of the request. Any exception while
     * building it is ignored, and the request still runs.
     */
    @Override protected void onPreExecute() {
      try {
        alert1 = new AlertDialog.Builder(context);
        alert1.setMessage("Please Wait...");
        alert1.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        alert1.setView(progressBar);
        dialog1 = alert1.create();
        dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog1.setTitle(getResources().getString(R.string.app_name));
        dialog1.show();
      } catch (Exception exp) {
      }
    }

    @Override protected void onPostExecute(final String result) {
      // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at once.
      runOnUiThread(new Runnable() { @Override public void run() { dialog1.cancel();
        // Only a reply equal to "ok", ignoring case, continues to the payment request.
        if (!result.equalsIgnoreCase("") && result.equalsIgnoreCase("ok")) {
          new PayBillOnLine(amount).execute();
        } else {
          Toast.makeText(context, "Your admin has not set up your commission.", Toast.LENGTH_SHORT).show();
        }
      } });
    }

    /**
     * The varargs are not used; the request runs off the UI thread and its returned string goes to
     * onPostExecute.
     */
    @Override protected String doInBackground(String... urls) {
      return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
    }
  }

  /**
   * Sends the full-payment request with four rows: uid, the operator as "board", the consumer
   * number as "custoId", and the amount.
   */
  class PayBillOnLine extends AsyncTask<String, String, String> {
    private AlertDialog.Builder alert1;
    private AlertDialog dialog1;
    private String URL = VoltStorage.getUrlHybrid(), FunctionName = getResources().getString(R.string.payBillOnLine);
    private int RowLen = 4;
    private String MetaData[][] = new String[RowLen][2], amount;

    PayBillOnLine(String amount) {
      this.amount = amount;
      MetaData[0][0] = "uid";
      MetaData[0][1] = uid;
      MetaData[1][0] = "board";
      MetaData[1][1] = operatorN;
      MetaData[2][0] = "custoId";
      MetaData[2][1] = ConsumerNo;
      MetaData[3][0] = "amount";
      MetaData[3][1] = amount;
    }

    @Override protected void onPreExecute() {
      try {
        alert1 = new AlertDialog.Builder(context);
        alert1.setMessage("Please Wait...");
        alert1.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        alert1.setView(progressBar);
        dialog1 = alert1.create();
        dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog1.setTitle(getResources().getString(R.string.app_name));
        dialog1.show();
      } catch (Exception exp) {
      }
    }

    @Override protected void onPostExecute(final String result) {
      runOnUiThread(new Runnable() { @Override public void run() { dialog1.cancel();
        // Replies are checked in order: empty, then "Failed", then parsed as JSON. Every outcome
        // except the successful panel operation shows a message and finishes this screen with
        // RESULT_OK.
        if (!result.equalsIgnoreCase("")) {
          if (!result.equalsIgnoreCase("Failed")) {
            try {
              JSONObject jsonObject = new JSONObject(result);
              // After "operation" is "Successful", each of the twelve keys is read with getString,
              // which throws if one is absent. That lands in the catch below with the "could not
              // be confirmed" message.
              if (jsonObject.getString("operation").equalsIgnoreCase("Successful")) {
                String paneloperation = jsonObject.getString("paneloperation");
                String orderId = jsonObject.getString("orderId");
                String status = jsonObject.getString("status");
                String mobile = jsonObject.getString("mobile");
                String Amount = jsonObject.getString("Amount");
                String TransId = jsonObject.getString("TransId");
                String service = jsonObject.getString("service");
                String resText = jsonObject.getString("resText");
                String creditUsed = jsonObject.getString("creditUsed");
                String board = jsonObject.getString("board");
                String billAmount = jsonObject.getString("billAmount");
                String walletBalance = jsonObject.getString("walletBalance");

                // When the operation succeeded but the panel operation did not, the screen closes
                // with its own message instead of opening the processing screen.
                if (paneloperation.equalsIgnoreCase("Successful")) {
                  // Updates the stored balance from the reply.
                  wallet_balance = walletBalance;
                  try {
                    Intent intent = new Intent(context, ProcessingElectricityBillPay.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("status", status);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("Amount", Amount);
                    intent.putExtra("TransId", TransId);
                    intent.putExtra("service", service);
                    intent.putExtra("resText", resText);
                    intent.putExtra("creditUsed", creditUsed);
                    intent.putExtra("board", board);
                    intent.putExtra("billAmount", billAmount);
                    intent.putExtra("walletBalance", walletBalance);
                    intent.putExtra("CustomerPhone", CustomerPhone);
                    intent.putExtra("uid", uid);
                    // Request code 101 is the one onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(intent, 101);
                  } catch (Exception ex) {
                  }
                } else {
                  //panel operation failure
                  ShowMSG("Bill paid but panel operation failed.");
                  setResult(RESULT_OK);
                  finish();
                }
              } else {
                ShowMSG("Operation Failed.");
                setResult(RESULT_OK);
                finish();
              }
            } catch (Exception exp) {
              ShowMSG("Payment status could not be confirmed. Please check your transactions before paying again.");
              setResult(RESULT_OK);
              finish();
            }
          } else {
            ShowMSG("Your request is not processed.Please try again");
            setResult(RESULT_OK);
            finish();
          }
        } else {
          ShowMSG("No Response");
          setResult(RESULT_OK);
          finish();
        }
      }});
    }

    @Override protected String doInBackground(String... urls) {
      return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
    }
  }

  /**
   * Same uid-only check as DetectElectricricityBillPayCommission but with its own function name.
   * It keeps the phone and installment values and passes them to PayManualBill only when the reply
   * is "ok".
   */
  class DetectElectricricityBillPayCommissionManual extends AsyncTask<String, String, String> {
    private AlertDialog.Builder alert1;
    private AlertDialog dialog1;
    private String URL = VoltStorage.getUrlHybrid(), FunctionName = getResources().getString(R.string.detectElectricityBillPayComissionManual);
    private int RowLen = 1;
    /**
     * These values are held unchanged between construction and the reply so that the second task
     * receives exactly what the click handler computed.
     */
    private String MetaData[][] = new String[RowLen][2], cuatomerPhone, cycleOne, cycleTwo, cycleThree, tAmount;

    public DetectElectricricityBillPayCommissionManual(String mcustomerPhone, String cycleOne_, String cycleTwo_, String cycleThree_, String tAmount_) {
      MetaData[0][0] = "uid";
      MetaData[0][1] = uid;
      cuatomerPhone = mcustomerPhone;
      cycleOne = cycleOne_;
      cycleTwo = cycleTwo_;
      cycleThree = cycleThree_;
      tAmount = tAmount_;
    }

    @Override protected void onPreExecute() {
      try {
        alert1 = new AlertDialog.Builder(context);
        alert1.setMessage("Please Wait...");
        alert1.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        alert1.setView(progressBar);
        dialog1 = alert1.create();
        dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog1.setTitle(getResources().getString(R.string.app_name));
        dialog1.show();
      } catch (Exception exp) {
      }
    }

    @Override protected void onPostExecute(final String result) {
      runOnUiThread(new Runnable() { @Override public void run() { dialog1.cancel();
        if (!result.equalsIgnoreCase("") && result.equalsIgnoreCase("ok")) {
          new PayManualBill(cuatomerPhone, cycleOne, cycleTwo, cycleThree, tAmount).execute();
        } else {
          Toast.makeText(context, "Your admin has not set up your commission.", Toast.LENGTH_SHORT).show();
        }
      } });
    }

    @Override protected String doInBackground(String... urls) {
      return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
    }
  }

  /**
   * Sends the installment request with fourteen rows: the bill context read in onCreate, the phone
   * typed at click time, the three cycle amounts, their total, and the original due amount and due
   * date.
   */
  class PayManualBill extends AsyncTask<String, String, String> {
    private AlertDialog.Builder alert1;
    private AlertDialog dialog1;
    private String URL = VoltStorage.getUrlHybrid(), FunctionName = getResources().getString(R.string.payBillManual);
    private int RowLen = 14;
    private String MetaData[][] = new String[RowLen][2];

    /**
     * Row order and names are fixed here; RowLen must stay equal to the number of rows filled, or
     * the array index goes out of range.
     */
    PayManualBill(String mcuatomerPhone, String cycleOne_, String cycleTwo_, String cycleThree_, String tAmount_) {
      MetaData[0][0] = "uid";
      MetaData[0][1] = uid;
      MetaData[1][0] = "operatorN";
      MetaData[1][1] = operatorN;
      MetaData[2][0] = "status";
      MetaData[2][1] = status;
      MetaData[3][0] = "consumerP";
      MetaData[3][1] = mcuatomerPhone;
      MetaData[4][0] = "consumerNo";
      MetaData[4][1] = ConsumerNo;
      MetaData[5][0] = "customername";
      MetaData[5][1] = customerName;
      MetaData[6][0] = "billN";
      MetaData[6][1] = billNumber;
      MetaData[7][0] = "refid";
      MetaData[7][1] = refId;
      MetaData[8][0] = "cycleone";
      MetaData[8][1] = cycleOne_;
      MetaData[9][0] = "cycletwo";
      MetaData[9][1] = cycleTwo_;
      MetaData[10][0] = "cyclethree";
      MetaData[10][1] = cycleThree_;
      MetaData[11][0] = "totalamount";
      MetaData[11][1] = tAmount_;
      MetaData[12][0] = "dueAmount";
      MetaData[12][1] = dueAmount;
      MetaData[13][0] = "duedate";
      MetaData[13][1] = dueDate;
    }

    @Override protected void onPreExecute() {
      try {
        alert1 = new AlertDialog.Builder(context);
        alert1.setMessage("Please Wait...");
        alert1.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        alert1.setView(progressBar);
        dialog1 = alert1.create();
        dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
        dialog1.setTitle(getResources().getString(R.string.app_name));
        dialog1.show();
      } catch (Exception exp) {
      }
    }

    @Override protected void onPostExecute(final String result) {
      runOnUiThread(new Runnable() {
                      @Override public void run() { dialog1.cancel();
                        // Empty and "failed" replies, ignoring case, show a toast and leave the
                        // screen open with the entered values, so the user can try again.
                        if (!result.equalsIgnoreCase("")) {
                          if (!result.equalsIgnoreCase("failed")) {
                            // Any other reply is taken as the new wallet balance text and shown
                            // directly. Example: a reply of "300" shows "₹300" before the fields
                            // are cleared and the screen closes with RESULT_OK.
                            wallet_balance = result;
                            wallet_amount.setText("₹" + wallet_balance);
                            Toast.makeText(context, "Request Placed Successfully", Toast.LENGTH_SHORT).show();
                            firstmonth.setText("");
                            secondmonth.setText("");
                            thirdmonth.setText("");
                            customerPhone.setText("");
                            setResult(RESULT_OK);
                            finish();
                          } else {
                            Toast.makeText(context, "Operation Failed", Toast.LENGTH_SHORT).show();
                          }
                        } else {
                          Toast.makeText(context, "No Response", Toast.LENGTH_SHORT).show();
                        }
                      }
                    }
      );
    }

    @Override protected String doInBackground(String... urls) {
      return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
    }
  }

  /**
   * Builds and shows a cancelable dialog with the app icon and name. It returns at once without
   * waiting for the user, so callers that finish right afterwards do not wait for the dialog to be
   * read.
   */
  public void ShowMSG(String data) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setMessage(data);
    alertDialogBuilder.setCancelable(true);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
    alertDialog.setTitle(getResources().getString(R.string.app_name));
    alertDialog.show();
  }

  /**
   * Always reports RESULT_OK, so the caller cannot tell from the result code whether a payment was
   * made.
   */
  @Override public void onBackPressed() {
    setResult(RESULT_OK);
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK from the processing screen opened with code 101 closes this one; any other
    // result leaves it open.
    if (requestCode == 101 && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }
}

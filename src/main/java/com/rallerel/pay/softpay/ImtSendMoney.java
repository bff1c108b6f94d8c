/*
 * Takes a transfer amount for one beneficiary, whose details arrive as Intent extras, and checks
 * it against the wallet balance and a ceiling. It then runs three server calls in a fixed chain:
 * an OTP request, the OTP check and the transfer itself. Each step is an AsyncTask inner class
 * that starts the next one from its onPostExecute, so a transfer only runs after the server
 * answers "ok" to the OTP request and "success" to the entered OTP. The tasks read the beneficiary
 * fields and uid straight from the activity. The transfer task writes the new balance back into
 * wallet_balance, which is returned to the caller as "w_balance" when the screen closes.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ImtSendMoney extends AppCompatActivity {
    /**
     * Labels are filled once in onCreate; walletbalance is rewritten again after each transfer
     * reply.
     */
    private Intent intent;private TextView walletbalance,recepname,recepaccno,recepifsc,recepmob,proceedlevel;
    private EditText amounttext;private LinearLayout upperback;
    /**
     * Beneficiary and user values come from the launching Intent, and the inner tasks read them
     * directly when they build their request rows. wallet_balance is a decimal string that the
     * amount check parses and that the transfer reply replaces.
     */
    private Context context;private String uid="",name="",accno="",ifsc="",mob="",wallet_balance="",
            bank_name="",branch_name="";private String beneficiaryid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imt_send_money);
        amounttext=findViewById(R.id.amounttext);
        recepname=findViewById(R.id.recepname);
        recepaccno=findViewById(R.id.recepaccno);
        recepifsc=findViewById(R.id.recepifsc);
        recepmob=findViewById(R.id.recepmob);
        walletbalance=findViewById(R.id.walletbalance);
        proceedlevel=findViewById(R.id.proceedlevel);
        upperback=findViewById(R.id.upperback);
        // getStringExtra has no default here, so a key the caller did not put leaves its field
        // null, and the label then shows "null".
        intent=getIntent();
        context=this;
        uid=intent.getStringExtra("uid");
        accno=intent.getStringExtra("accno");
        ifsc=intent.getStringExtra("ifsc");
        mob=intent.getStringExtra("mobile");
        name=intent.getStringExtra("name");
        bank_name=intent.getStringExtra("bnk_name");
        branch_name=intent.getStringExtra("brnch_name");
        wallet_balance=intent.getStringExtra("wallet_balance");
        beneficiaryid=intent.getStringExtra("beneficiaryid");

        recepname.setText("Name : "+name);
        recepaccno.setText("Acc No : "+accno);
        recepifsc.setText("IFSC : "+ifsc);
        recepmob.setText("Mob : "+mob);
        walletbalance.setText("Wallet balance : ₹"+wallet_balance);
        // This validates the amount and starts the OTP step; the transfer request is never sent
        // from this handler directly.
        proceedlevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount=amounttext.getText().toString().trim();
                double amt;
                try{
                    // Trimmed text such as "abc", or an empty field, throws here and only shows a
                    // message.
                    amt=Double.parseDouble(amount);
                }catch(NumberFormatException e){
                    MessageBox("Please enter a valid amount.");
                    return;
                }
                // The balance string is parsed on each click, so it reflects the latest value
                // written by a completed transfer.
                double wal=Double.parseDouble(wallet_balance);
                // The limit is strict: 199999.99 passes and 200000 is rejected. Example with a
                // balance of 1000: an amount of 1500 passes the limit but fails the balance check,
                // while 800 starts OTPVerification.
                if(amt<200000){
                    if(amt<=wal){
                        // The trimmed text, not the parsed double, is carried through the whole
                        // chain and sent as the amount.
                        new OTPVerification(amount).execute();
                    }else{
                        MessageBox("You don't have sufficient wallet balance.");
                    }
                }else{
                    MessageBox("Maximum IMT limit is 2L Rs/-");
                }
            }
        });
        // Both the header back area and the system back key hand back the current balance, so the
        // calling screen sees a balance updated by any transfer done here.
        upperback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("w_balance", wallet_balance);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * Shows a cancellable dialog with the app icon and title. Any exception while building it is
     * swallowed, so a failed dialog never interrupts the caller.
     */
    public void MessageBox(String strMsg){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(strMsg);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
        } catch(Exception e){}
    }
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("w_balance", wallet_balance);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Final step of the chain, started only by ConfOtp after the OTP is confirmed. It sends nine
     * name/value rows to the transfer function and turns the JSON reply into either an error
     * dialog or the slip screen.
     */
    public class ExecuteIMTtransation extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.executeimttransaction);
        /**
         * RowLen must equal the number of rows filled in the constructor; it is passed along with
         * MetaData to the request helper.
         */
        private int RowLen = 9;private String[][] MetaData;
        ExecuteIMTtransation(String amount) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "beneficiaryname";MetaData[0][1] = name;
            MetaData[1][0] = "beneficiaryacc";MetaData[1][1] = accno;
            MetaData[2][0] = "ifsccode";MetaData[2][1] = ifsc;
            MetaData[3][0] = "phone";MetaData[3][1] = mob;
            MetaData[4][0] = "bank_name";MetaData[4][1] = bank_name;
            MetaData[5][0] = "branch_name";MetaData[5][1] = branch_name;
            MetaData[6][0] = "amount";MetaData[6][1] = amount;
            MetaData[7][0] = "uid";MetaData[7][1] = uid;
            MetaData[8][0] = "beneficiaryid";MetaData[8][1] = beneficiaryid;
            // These copies are taken at construction time and go to the slip, so the slip shows
            // the details this request was sent with.
            Bankname=bank_name;
            BranchName=branch_name;
            AccountNo=accno;
            IFSC=ifsc;
            Phone=mob;
            Amount=amount;
            nameB=name;
        }
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String Bankname,BranchName,AccountNo,IFSC,Phone,Amount,nameB;
        @Override
        protected void onPreExecute() {
            // The spinner dialog cannot be cancelled, so the user cannot act on the screen while
            // the request runs. Errors while building it are swallowed.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar pb = new ProgressBar(context);
                pb.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                ViewGroup.LayoutParams layout =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                pb.setLayoutParams(layout);
                alert1.setView(pb);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception e){}
        }
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is closed before the reply is handled, in every branch.
                    dialog1.cancel();
                    try {
                        // The amount field is cleared whatever the reply, so a retry needs the
                        // amount typed again.
                        amounttext.setText("");
                        // All five keys must be present. A missing key throws JSONException: the
                        // slip is not opened, the balance label keeps its old value and a message
                        // is shown.
                        JSONObject jsonObject=new JSONObject(result);
                        String resp=jsonObject.getString("resp");
                        wallet_balance=jsonObject.getString("balance");
                        String txnID=jsonObject.getString("TxnId");
                        String status=jsonObject.getString("status");
                        String TransId=jsonObject.getString("TransId");
                        walletbalance.setText("Wallet balance : ₹"+wallet_balance);
                        // These four replies are treated as refusals and shown in a dialog. Any
                        // other resp, including texts not listed here, opens the slip with the
                        // server's status and ids and shows resp as a toast. The balance label is
                        // updated in both cases.
                        if(resp.equalsIgnoreCase("Insufficient balance") || resp.equalsIgnoreCase("Wallet not found")
                                || resp.equalsIgnoreCase("Amount should be greater than zero") || resp.equalsIgnoreCase("IMT not configured")){
                           MessageBox(resp);
                        }else{
                            Intent intent1=new Intent(context,ImtSlip.class);
                            intent1.putExtra("TxnId",txnID);
                            intent1.putExtra("status",status);
                            intent1.putExtra("name",nameB);
                            intent1.putExtra("AccountNo",AccountNo);
                            intent1.putExtra("IFSC",IFSC);
                            intent1.putExtra("Bankname",Bankname);
                            intent1.putExtra("BranchName",BranchName);
                            intent1.putExtra("Phone",Phone);
                            intent1.putExtra("Amount",Amount);
                            intent1.putExtra("TransId",TransId);
                            startActivity(intent1);
                            Toast.makeText(context,resp,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        MessageBox("Unable to read the transfer result. Please check your transaction history before trying again.");
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the raw response string is handed to onPostExecute
            // unchanged.
            String response = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return response;
        }
    }

    /**
     * Middle step of the chain: it sends the uid and the typed OTP to the confirmation function
     * and keeps the amount only to pass on to the transfer task.
     */
    class ConfOtp extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.confotpforimt);
        private int RowLen = 2;private String[][] MetaData;
        private String amount;
        ConfOtp(String otp, String amount) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "uid";MetaData[0][1] = uid;
            MetaData[1][0] = "otp";MetaData[1][1] = otp;
            this.amount=amount;
        }
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar pb = new ProgressBar(context);
                pb.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                ViewGroup.LayoutParams layout =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                pb.setLayoutParams(layout);
                alert1.setView(pb);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception e){}
        }
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // Only a reply equal to "success", ignoring case, continues the chain.
                    // Anything else shows the mismatch message and ends it.
                    if(result.equalsIgnoreCase("success")){
                        new ExecuteIMTtransation(amount).execute();
                    }else{
                        MessageBox("OTP does't match");
                    }
                }
            });
        }
        @Override
        protected String doInBackground(String... strings) {
            String response = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return response;
        }
    }

    /**
     * First step of the chain: it asks the server to send an OTP for this uid. The resend button
     * also starts it again with the same amount.
     */
    class OTPVerification extends AsyncTask<String,String,String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendotptoverifyretailer);
        private int RowLen = 1;private String[][] MetaData;
        private String amount;
        OTPVerification( String amount) {
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "uid";MetaData[0][1] = uid;
            this.amount=amount;
        }
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait.. You will receive a OTP for login conformation.");
                alert1.setCancelable(false);
                final ProgressBar pb = new ProgressBar(context);
                pb.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                ViewGroup.LayoutParams layout =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                pb.setLayoutParams(layout);
                alert1.setView(pb);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception e){}
        }
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // A reply other than "ok" only closes the wait dialog and shows no message.
                    if(result.equalsIgnoreCase("ok")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The OTP dialog cannot be cancelled, so it closes only through its own
                        // three buttons.
                        builder.setCancelable(false);
                        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View dialogView = layoutInflater.inflate(R.layout.otplayoutimt, null);
                        final EditText otpInput=dialogView.findViewById(R.id.responce);
                        final TextView okButton=dialogView.findViewById(R.id.okbutton);
                        final TextView cancelButton=dialogView.findViewById(R.id.cancelbutton);
                        final TextView resendButton=dialogView.findViewById(R.id.resendbutton);
                        builder.setView(dialogView);
                        final AlertDialog otpDialog = builder.create();

                        // Full-screen dialog over a transparent background
                        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                        wmlp.copyFrom(otpDialog.getWindow().getAttributes());
                        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        otpDialog.getWindow().setAttributes(wmlp);
                        otpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        otpDialog.show();

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String otptext=otpInput.getText().toString().trim();
                                // An empty entry keeps the dialog open and shows a toast. A
                                // non-empty entry closes the dialog before the confirmation
                                // request starts.
                                if(!otptext.equalsIgnoreCase("")){
                                    otpDialog.cancel();
                                    new ConfOtp(otptext,amount).execute();
                                }else{
                                    Toast.makeText(context,"Please enter OTP",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        resendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                otpDialog.cancel();
                                // Resend starts a fresh OTPVerification, which shows a new wait
                                // dialog and, on "ok", a new OTP dialog.
                                new OTPVerification(amount).execute();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel ends the chain; nothing has been sent to the transfer
                                // function at this point.
                                otpDialog.cancel();
                            }
                        });
                    }
                }
            });
        }
        @Override
        protected String doInBackground(String... strings) {
            String response = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return response;
        }
    }
}

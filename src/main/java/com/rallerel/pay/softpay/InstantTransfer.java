/*
 * Moves a user's trade balance either to one of up to three saved payout accounts or into their
 * wallet, and keeps the balance label in step with server replies. Each network call is an inner
 * AsyncTask that fills a MetaData key/value table, posts it through Request().RequestToWebServer
 * on a worker thread and handles the reply on the UI thread. onCreate reads the session values
 * from the launching intent, wires the buttons, cards and amount watcher, and ends by loading the
 * saved accounts. Tapping a card fills the shared sent* fields, and Movetobank later sends those
 * fields. Both transfer buttons first ask the server whether verification is needed, and the reply
 * "requ" turns the flow into the OTP and Ekyc steps instead of a transfer.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valnero.avanitelecom.Ekyc;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantTransfer extends AppCompatActivity {

    /**
     * Request codes handed to startActivityForResult. onActivityResult tells the three child
     * screens apart by these values alone, so they must stay distinct.
     */
    private static int ADD_BANK=1;
    private static int VIEW_LEDGER=2;
    private static int EKYC_RQST_CODE=3;
    /**
     * Taps on these views start, in turn, the add-bank screen, the ledger screen, the move-to-bank
     * check and the move-to-wallet check.
     */
    private TextView addbankbutton,ledgerbutton,movetobankbutton,movetowalletbutton;
    private EditText amountText;
    private Spinner modeofpaymentspinner;
    /**
     * The One/Two/Three views mirror the three CardViews in order. hiddenone..hiddenthree hold
     * each account's payoutid, which the card listeners read as the fifth text child. A card
     * counts as empty when its account number or that hidden id is blank.
     */
    private TextView bankNameOne,bankNameTwo,bankNameThree,
            personNameOne,personNameTwo,personNameThree,
            accountNoOne,accountNoTwo,accountNoThree,
            ifscOne,ifscTwo,ifscThree,wallet_amt,hiddenone,hiddentwo,hiddenthree;
    /**
     * Only one card is highlighted at a time. Selecting one resets the other two to White, and
     * tapping the highlighted card again resets it.
     */
    private CardView cardview1,cardview2,cardview3;
    /**
     * tradebalance is kept as text. It is shown after the rupee sign, parsed as a double for the
     * balance checks, replaced by every balance a reply returns, and handed back to the caller on
     * back.
     */
    private String tradebalance,walletbalance;
    private String BTN_PRESSED="";
    private String marchent_key,uid;
    private Intent intent;
    private Context context;
    /**
     * These defaults are overwritten in onCreate by the launcher's extras. SendOtpFromFingPay
     * sends the values as latitude and longitude.
     */
    private String Latitude="0";
    private String Longitude="0";

    /**
     * The chosen account. All five set together means a card is selected, and all five empty means
     * none is. The card listeners always write or clear them as a group. The move-to-bank check
     * requires sentPayOut, sentBankName and sentAccno, and Movetobank copies all five into its
     * request. An empty sentIFSC marks an account that must be paid with the "UPI" mode.
     */
    private String sentBankName="" ,sentName="" ,sentAccno="" ,sentIFSC="" ,sentPayOut="";

    /*Begin onCreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_transfer);

        /*Initializing Data Members*/
        addbankbutton=findViewById(R.id.addbankbutton);
        ledgerbutton=findViewById(R.id.ledgerbutton);
        movetobankbutton=findViewById(R.id.movetobankbutton);
        movetowalletbutton=findViewById(R.id.movetowalletbutton);

        amountText=findViewById(R.id.amountText);
        modeofpaymentspinner=findViewById(R.id.modeofpaymentspinner);

        bankNameOne=findViewById(R.id.bankNameOne);
        bankNameTwo=findViewById(R.id.bankNameTwo);
        bankNameThree=findViewById(R.id.bankNameThree);

        personNameOne=findViewById(R.id.personNameOne);
        personNameTwo=findViewById(R.id.personNameTwo);
        personNameThree=findViewById(R.id.personNameThree);

        accountNoOne=findViewById(R.id.accountNoOne);
        accountNoTwo=findViewById(R.id.accountNoTwo);
        accountNoThree=findViewById(R.id.accountNoThree);

        ifscOne=findViewById(R.id.ifscOne);
        ifscTwo=findViewById(R.id.ifscTwo);
        ifscThree=findViewById(R.id.ifscThree);

        cardview1=findViewById(R.id.cardviewone);
        cardview2=findViewById(R.id.cardviewtwo);
        cardview3=findViewById(R.id.cardviewthree);

        hiddenone=findViewById(R.id.hiddenone);
        hiddentwo=findViewById(R.id.hiddentwo);
        hiddenthree=findViewById(R.id.hiddenthree);

        /*Current Balance view*/
        wallet_amt=findViewById(R.id.wallet_amt);

        /*Store Intent data in a local variable*/
        intent=getIntent();

        /*Getting Context Reference*/
        context=this;

        /*Reading data passed by the caller*/
        marchent_key=intent.getStringExtra("marchent_key");
        // uid is also the key of every server request in this screen. The validation in
        // IsFinfPayKycRequired treats an empty uid as an expired session.
        uid=intent.getStringExtra("uid");
        // Both balances arrive as strings and are never converted in place. Each check below
        // parses them again.
        tradebalance=intent.getStringExtra("tradebalance");
        walletbalance=intent.getStringExtra("walletbalance");
        Latitude=intent.getStringExtra("Latitude");
        Longitude=intent.getStringExtra("Longitude");

        // The label shows the trade balance, not walletbalance. Every later update writes the same
        // label.
        wallet_amt.setText("₹"+tradebalance);

        /*Adding Click Listeners*/
        /*Add Bank Button*/
        addbankbutton.setOnClickListener(new View.OnClickListener() {
            // Opens AddBankForInstantTransfer with the session values. Its result, handled under
            // ADD_BANK, updates the balance and may reload the three cards.
            @Override
            public void onClick(View v) {
                    /*Instantiating the Intent for Starting Add Bank Activity*/
                Intent gotoaddbank=new Intent(context,AddBankForInstantTransfer.class);
                    /*Putting extra data into the Intent*/
                gotoaddbank.putExtra("uid",uid);
                // tradebalance goes to the child as the value current at this tap, not as a live
                // link.
                gotoaddbank.putExtra("marchent_key",marchent_key);
                gotoaddbank.putExtra("tradebalance",tradebalance);
                    /*Now Starting the Activity*/
                startActivityForResult(gotoaddbank,ADD_BANK);
            }
        });

        /*View Ledger Button*/
        ledgerbutton.setOnClickListener(new View.OnClickListener() {
            // Opens InstantTransferLedger. Under VIEW_LEDGER its result only refreshes the
            // balance.
            @Override
            public void onClick(View v) {
                    /*Instantiating the Intent for Starting Ledger Activity*/
                Intent gotoledger=new Intent(context,InstantTransferLedger.class);
                    /*Putting extra data into the Intent*/
                gotoledger.putExtra("uid",uid);
                gotoledger.putExtra("tradebalance",tradebalance);
                    /*Now Starting the Activity*/
                startActivityForResult(gotoledger,VIEW_LEDGER);
            }
        });

        /*Move to Bank Button*/
        movetobankbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is validated before this request. The amount, account and mode checks
                // run only after the server replies, inside IsFinfPayKycRequired.onPostExecute.
                BTN_PRESSED="MTB";
                /*Initiate Request*/
                new IsFinfPayKycRequired().execute();
            }
        });

        /*Move to Wallet Button*/
        movetowalletbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with move-to-bank, the amount is checked only after the verification reply,
                // inside IsFinfPayKycRequired_MTW.
                BTN_PRESSED="MTW";
                 /*Initiate Request*/
                new IsFinfPayKycRequired_MTW().execute();
            }
        });

        /*Bank One Card View Action*/
        cardview1.setOnClickListener(new View.OnClickListener() {
            // Tapping toggles this card as the chosen account. If its five texts equal the sent*
            // fields, the selection is cleared. Otherwise the card becomes the selection and the
            // spinner is preset from its IFSC and the typed amount.
            @Override
            public void onClick(View v) {
                // This relies on the card layout: the card's first child is a ViewGroup whose
                // first five children are TextViews in this order: bank name, beneficiary, account
                // number, IFSC and payout id. Reordering the layout breaks these casts.
                CardView cardView=(CardView)v;
                /*getting cardview's Layout*/
                ViewGroup relative=(ViewGroup)cardView.getChildAt(0);
                TextView t1=(TextView)relative.getChildAt(0);
                TextView t2=(TextView)relative.getChildAt(1);
                TextView t3=(TextView)relative.getChildAt(2);
                TextView t4=(TextView)relative.getChildAt(3);
                TextView t5=(TextView)relative.getChildAt(4);

                /*getting texts*/
                String bankname=t1.getText().toString().trim();
                String beneficiary=t2.getText().toString().trim();
                String accountno=t3.getText().toString().trim();
                String ifsc=t4.getText().toString().trim();
                String payoutid=t5.getText().toString().trim();
                // A card that CheckBankAccounts left blank has no account number or payout id, so
                // it cannot be chosen.
                if(accountno.equalsIgnoreCase("")||payoutid.equalsIgnoreCase("")){
                    Toast.makeText(context,"Nothing to select",Toast.LENGTH_SHORT).show();
                }else{
                    // All five texts are compared without regard to case. Example: card one is
                    // selected and tapped again, every field matches, and the selection clears. If
                    // card two is selected and card one is tapped, the account numbers differ and
                    // card one takes over.
                    if(sentBankName.equalsIgnoreCase(bankname)&&sentName.equalsIgnoreCase(beneficiary)&&sentAccno.equalsIgnoreCase(accountno)&&sentIFSC.equalsIgnoreCase(ifsc)&&sentPayOut.equalsIgnoreCase(payoutid)){
                        /*Clear all*/
                        sentBankName="";
                        sentName="";
                        sentAccno="";
                        sentIFSC="";
                        sentPayOut="";
                        // Only this card is reset. The other two were already set to White when
                        // this one was chosen.
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.White));
                    }else{
                        // The same trimmed texts as the locals above, now stored so that
                        // Movetobank can send them later.
                        sentBankName=t1.getText().toString().trim();
                        sentName=t2.getText().toString().trim();
                        sentAccno=t3.getText().toString().trim();
                        sentIFSC=t4.getText().toString().trim();
                        sentPayOut=t5.getText().toString().trim();
                        // Highlights the chosen card and resets the other two, which keeps exactly
                        // one card marked.
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.Relative_Fade_ASS));
                        cardview2.setCardBackgroundColor(getResources().getColor(R.color.White));
                        cardview3.setCardBackgroundColor(getResources().getColor(R.color.White));
                        // An empty IFSC presets spinner position 3 no matter what amount is typed.
                        if(ifsc.equalsIgnoreCase("")){
                            modeofpaymentspinner.setSelection(3);
                        }else{
                            // With an IFSC present, the preset depends on the amount already
                            // typed.
                            String amount=amountText.getText().toString().trim();
                            if(!amount.equalsIgnoreCase("")){
                                // Amounts of 80000 and above switch to position 1 (NEFT), which
                                // the move-to-bank check demands for them. A blank amount leaves
                                // position 0.
                                if(Integer.parseInt(amount)>=80000){
                                    // Example: "90000" gives position 1 and "5000" gives position
                                    // 0. Non-numeric text would make parseInt throw here, but the
                                    // amount watcher clears such text as soon as it is typed.
                                    modeofpaymentspinner.setSelection(1);
                                }else{
                                    modeofpaymentspinner.setSelection(0);
                                }
                            }else{
                                modeofpaymentspinner.setSelection(0);
                            }
                        }
                    }
                }

            }
        });

        /*Bank Two Card View Action*/
        cardview2.setOnClickListener(new View.OnClickListener() {
            // Same toggle as card one. On selection, cards one and three are reset to White.
            @Override
            public void onClick(View v) {
                CardView cardView=(CardView)v;
                /*getting cardview's Layout*/
                ViewGroup relative=(ViewGroup)cardView.getChildAt(0);
                TextView t1=(TextView)relative.getChildAt(0);
                TextView t2=(TextView)relative.getChildAt(1);
                TextView t3=(TextView)relative.getChildAt(2);
                TextView t4=(TextView)relative.getChildAt(3);
                TextView t5=(TextView)relative.getChildAt(4);
            /*getting texts*/
                    String bankname=t1.getText().toString().trim();
                    String beneficiary=t2.getText().toString().trim();
                    String accountno=t3.getText().toString().trim();
                    String ifsc=t4.getText().toString().trim();
                    String payoutid=t5.getText().toString().trim();
                if(accountno.equalsIgnoreCase("")||payoutid.equalsIgnoreCase("")){
                    Toast.makeText(context,"Nothing to select",Toast.LENGTH_SHORT).show();
                }else{
                    // Selecting card two replaces any selection from another card, because all
                    // five sent* fields are overwritten together.
                    if(sentBankName.equalsIgnoreCase(bankname)&&sentName.equalsIgnoreCase(beneficiary)&&sentAccno.equalsIgnoreCase(accountno)&&sentIFSC.equalsIgnoreCase(ifsc)&&sentPayOut.equalsIgnoreCase(payoutid)){
                        /*Clear all*/
                        sentBankName="";
                        sentName="";
                        sentAccno="";
                        sentIFSC="";
                        sentPayOut="";
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.White));
                    }else{
                        sentBankName=t1.getText().toString().trim();
                        sentName=t2.getText().toString().trim();
                        sentAccno=t3.getText().toString().trim();
                        sentIFSC=t4.getText().toString().trim();
                        sentPayOut=t5.getText().toString().trim();
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.Relative_Fade_ASS));
                        // Keeps a single highlighted card by resetting the two cards not tapped.
                        cardview1.setCardBackgroundColor(getResources().getColor(R.color.White));
                        cardview3.setCardBackgroundColor(getResources().getColor(R.color.White));
                        if(ifsc.equalsIgnoreCase("")){
                            modeofpaymentspinner.setSelection(3);
                        }else{
                            String amount=amountText.getText().toString().trim();
                            if(!amount.equalsIgnoreCase("")){
                                // Same amount threshold as card one: 80000 or more presets
                                // position 1, and anything lower presets position 0.
                                if(Integer.parseInt(amount)>=80000){
                                    modeofpaymentspinner.setSelection(1);
                                }else{
                                    modeofpaymentspinner.setSelection(0);
                                }
                            }else{
                                modeofpaymentspinner.setSelection(0);
                            }
                        }
                    }
                }
            }
        });

        /*Bank Three Card View Action*/
        cardview3.setOnClickListener(new View.OnClickListener() {
            // Same toggle as card one. On selection, cards one and two are reset to White.
            @Override
            public void onClick(View v) {
                CardView cardView=(CardView)v;
                /*getting cardview's Layout*/
                ViewGroup relative=(ViewGroup)cardView.getChildAt(0);
                TextView t1=(TextView)relative.getChildAt(0);
                TextView t2=(TextView)relative.getChildAt(1);
                TextView t3=(TextView)relative.getChildAt(2);
                TextView t4=(TextView)relative.getChildAt(3);
                TextView t5=(TextView)relative.getChildAt(4);

                /*getting texts*/
                String bankname=t1.getText().toString().trim();
                String beneficiary=t2.getText().toString().trim();
                String accountno=t3.getText().toString().trim();
                String ifsc=t4.getText().toString().trim();
                String payoutid=t5.getText().toString().trim();
                if(accountno.equalsIgnoreCase("")||payoutid.equalsIgnoreCase("")){
                    Toast.makeText(context,"Nothing to select",Toast.LENGTH_SHORT).show();
                }else{
                    // Equality with the stored fields means this card is the current selection, so
                    // this tap clears it.
                    if(sentBankName.equalsIgnoreCase(bankname)&&sentName.equalsIgnoreCase(beneficiary)&&sentAccno.equalsIgnoreCase(accountno)&&sentIFSC.equalsIgnoreCase(ifsc)&&sentPayOut.equalsIgnoreCase(payoutid)){
                        /*Clear all*/
                        sentBankName="";
                        sentName="";
                        sentAccno="";
                        sentIFSC="";
                        sentPayOut="";
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.White));
                    }else{
                        sentBankName=t1.getText().toString().trim();
                        sentName=t2.getText().toString().trim();
                        sentAccno=t3.getText().toString().trim();
                        sentIFSC=t4.getText().toString().trim();
                        sentPayOut=t5.getText().toString().trim();
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.Relative_Fade_ASS));
                        // Resets cards two and one so that only card three stays highlighted.
                        cardview2.setCardBackgroundColor(getResources().getColor(R.color.White));
                        cardview1.setCardBackgroundColor(getResources().getColor(R.color.White));
                        if(ifsc.equalsIgnoreCase("")){
                            modeofpaymentspinner.setSelection(3);
                        }else{
                            String amount=amountText.getText().toString().trim();
                            if(!amount.equalsIgnoreCase("")){
                                // Example: "80000" sits on the threshold and gives position 1.
                                // "79999" gives position 0.
                                if(Integer.parseInt(amount)>=80000){
                                    modeofpaymentspinner.setSelection(1);
                                }else{
                                    modeofpaymentspinner.setSelection(0);
                                }
                            }else{
                                modeofpaymentspinner.setSelection(0);
                            }
                        }
                    }
                }
            }
        });


        // Checks the amount on each edit, against the mode the spinner shows at that moment.
        amountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting amountText from inside this callback fires the watcher again with the
                // new text, so the shortened value is checked again.
                String amount=s.toString();
                if(!amount.equalsIgnoreCase("")){
                    /*Mode of payment*/
                    String modeOfpayment=getResources().getStringArray(R.array.modeOfpayment)[modeofpaymentspinner.getSelectedItemPosition()];
                    try{
                        // Text that is not a plain int fails here, such as "-", "12.5" or digits
                        // beyond int range, and the catch clears the field.
                        int amountCapture=Integer.parseInt(amount);
                        /*is any negative*/
                        if(amountCapture<0){
                            amountText.setText("");
                            Toast.makeText(context,"Amount can't be negative",Toast.LENGTH_SHORT).show();
                        }else if(amountCapture>100000){
                            /*Amount more than 1 Lakh*/
                            amountText.setText(amount.substring(0,amount.length()-1));
                            // The branch above drops only the last character. Example: "10000"
                            // followed by a typed "1" gives "100001", which is over 100000 and is
                            // cut back to "10000".
                            Toast.makeText(context,"Transfer more than ₹1L is not permitted",Toast.LENGTH_SHORT).show();
                        }else if(modeOfpayment.equalsIgnoreCase("UPI")&&amountCapture>25000){
                                    /*UPI more than 25k*/
                            amountText.setText(amount.substring(0,amount.length()-1));
                            // With mode "UPI", the limit is 25000. Example: "2600" followed by "0"
                            // gives "26000", which is cut back to "2600" with this toast.
                            Toast.makeText(context,"For upi mode amount must be equal to or less than ₹25000",Toast.LENGTH_SHORT).show();
                        }else if(!modeOfpayment.equalsIgnoreCase("NEFT")&&amountCapture>25000){
                            modeofpaymentspinner.setSelection(1);
                        }
                    }catch (Exception e){
                        // The toast and the clearing run for any parse failure. The cleared text
                        // then reaches the watcher again as an empty string, which is skipped.
                        Toast.makeText(context,"Please enter valid number",Toast.LENGTH_SHORT).show();
                        amountText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*Call Checking Accounts*/
        new CheckBankAccounts().execute();
    }
    /*End onCreate*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*call super*/
        super.onActivityResult(requestCode, resultCode, data);
        /*Check if data received and operation success*/
        if(resultCode== Activity.RESULT_OK){
            /*check request code*/
            if(requestCode==ADD_BANK){
                // A result other than RESULT_OK falls through the outer check, so a cancelled
                // child leaves the balance unchanged.
                if(data!=null){
                    /*Receive data*/
                    String tbalance=data.getStringExtra("T_balance");
                    /*check if bank created*/
                    String isbankcreated=data.getStringExtra("isbankcreated");
                    /*Set the value of tradebalance and show it*/
                    tradebalance=tbalance;
                    wallet_amt.setText("₹"+tbalance);
                    // The cards are reloaded only when the child reports "true" under
                    // isbankcreated. The balance is taken over in either case.
                    if(isbankcreated.equalsIgnoreCase("true")){
                        /*Get Account*/
                        new CheckBankAccounts().execute();
                    }
                }
            }else if(requestCode==VIEW_LEDGER){
                // The ledger child returns a trade balance under T_balance, which replaces the one
                // held here.
                if(data!=null){
                    /*Receive data*/
                    String tbalance=data.getStringExtra("T_balance");
                    /*Set the value of tradebalance and show it*/
                    tradebalance=tbalance;
                    wallet_amt.setText("₹"+tbalance);
                }
            }else if(requestCode==EKYC_RQST_CODE){
                // Reached from VerifyFingPayOtp. The result only reports the outcome. Nothing here
                // restarts the transfer, so the user presses the button again.
                if(data!=null){
                /*Receive Data*/
                    String operationRslt=data.getStringExtra("operationRslt");
                    // operationRslt is matched without regard to case. Any value other than
                    // "success" is reported as failed.
                    if(operationRslt.equalsIgnoreCase("success")){
                        MessageBox("Your E-Kyc registration is successful");
                    }else{
                        MessageBox("Your E-Kyc registration failed");
                    }
                }
            }
        }
    }


    /**
     * Shows a cancelable dialog that has only a message. An exception while building or showing it
     * is swallowed, so a failing dialog does not propagate to the caller.
     */
    public void MessageBox(String Message){
        try{
            AlertDialog.Builder alert=new AlertDialog.Builder(context);
            alert.setMessage(Message);
            alert.setCancelable(true);
            alert.create().show();
        }catch(Exception e){

        }
    }
    /*When press back key*/
    @Override
    public void onBackPressed() {
        // Both balances are trimmed before they go back, so both must hold values when back is
        // pressed.
        String tbalance=tradebalance.trim();
        String wbalance=walletbalance.trim();

         /*Sending the Intent back with Balance*/
        Intent backtoservice=new Intent();
        /*Putting the data in the Intent*/
        backtoservice.putExtra("t_balance",tbalance);
        // The keys going out are t_balance and w_balance. Results from children arrive under
        // T_balance. setResult followed by finish takes the place of the default back behaviour,
        // so the caller always gets RESULT_OK with both balances.
        backtoservice.putExtra("w_balance",wbalance);
        /*Now Setting the Activity Result*/
        setResult(Activity.RESULT_OK,backtoservice);
        /*Now Finishing the Activity*/
        finish();
    }

    /*Async Class to Check Accounts*/
    class CheckBankAccounts extends AsyncTask<String,String,String>{
    /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog. onPreExecute creates it and the reply handler cancels it.
         */
        private AlertDialog dialog1,dialog2;
    /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * Field initialisers run when the task is constructed on the UI thread, reading the
         * endpoint name from string resources through the outer activity.
         */
        private String FunctionName=getResources().getString(R.string.searchAccount);
        /**
         * RowLen is the number of key/value rows in MetaData and is passed to RequestToWebServer
         * with the table, so it must equal the rows the constructor fills.
         */
        private int RowLen=1;
        private String MetaData[][]=new String[RowLen][2];

    /*Constructor*/
        public CheckBankAccounts(){
            // uid is copied when the task is created, so a later change to the field does not
            // affect a request already built.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            // Builds a wait dialog that cannot be cancelled, with an indeterminate ProgressBar
            // tinted FBlue as its view, and shows it before the worker thread starts.
            try{
            /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
            /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
            /*Creating Dialog Instance*/
                dialog1=alert1.create();
            /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
            /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // Runs on the worker thread. The string returned here is what onPostExecute receives
            // as s.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
            // once. The cast relies on the outer instance being this activity.
            final Context localcontext=InstantTransfer.this;
            ((InstantTransfer)localcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
        /*Hideing the Dialog*/
                    dialog1.cancel();
                    // An empty reply leaves all three cards as they were and shows nothing.
                    if(!s.equalsIgnoreCase("")){
                    /*lets process response*/
                        try{
                            /*lets get json array*/
                            JSONArray jsonArray=new JSONArray(s);
                            int len=jsonArray.length();
                            // Three entries fill every card. Two clear card three, and one clears
                            // cards two and three. Zero entries, or more than three, fall to the
                            // last branch, which blanks all cards.
                            if(len==3){
                                // Every getString in a branch runs before any setText. A missing
                                // key therefore throws into the empty catch and leaves the cards
                                // unchanged rather than half filled.
                                JSONObject json1=jsonArray.getJSONObject(0);
                                JSONObject json2=jsonArray.getJSONObject(1);
                                JSONObject json3=jsonArray.getJSONObject(2);
                                String bankname1=json1.getString("bankame");
                                String benificiaryname1=json1.getString("name");
                                String accountno1=json1.getString("accno");
                                String ifsc1=json1.getString("ifsc");
                                String payoutid1=json1.getString("payoutid");

                                String bankname2=json2.getString("bankame");
                                String benificiaryname2=json2.getString("name");
                                String accountno2=json2.getString("accno");
                                String ifsc2=json2.getString("ifsc");
                                String payoutid2=json2.getString("payoutid");

                                String bankname3=json3.getString("bankame");
                                String benificiaryname3=json3.getString("name");
                                String accountno3=json3.getString("accno");
                                String ifsc3=json3.getString("ifsc");
                                String payoutid3=json3.getString("payoutid");

                                /*Assigning Data*/
                                bankNameOne.setText(bankname1);
                                personNameOne.setText(benificiaryname1);
                                accountNoOne.setText(accountno1);
                                ifscOne.setText(ifsc1);
                                // The payout id goes into the hidden view. The card listener reads
                                // it as the fifth child, and Movetobank sends it as
                                // fund_account_id.
                                hiddenone.setText(payoutid1);

                                bankNameTwo.setText(bankname2);
                                personNameTwo.setText(benificiaryname2);
                                accountNoTwo.setText(accountno2);
                                ifscTwo.setText(ifsc2);
                                hiddentwo.setText(payoutid2);

                                bankNameThree.setText(bankname3);
                                personNameThree.setText(benificiaryname3);
                                accountNoThree.setText(accountno3);
                                ifscThree.setText(ifsc3);
                                hiddenthree.setText(payoutid3);

                            }else if(len==2){
                                // Same mapping as the three-account branch, for the first two
                                // cards only.
                                JSONObject json1=jsonArray.getJSONObject(0);
                                JSONObject json2=jsonArray.getJSONObject(1);
                                String bankname1=json1.getString("bankame");
                                String benificiaryname1=json1.getString("name");
                                String accountno1=json1.getString("accno");
                                String ifsc1=json1.getString("ifsc");
                                String payoutid1=json1.getString("payoutid");

                                String bankname2=json2.getString("bankame");
                                String benificiaryname2=json2.getString("name");
                                String accountno2=json2.getString("accno");
                                String ifsc2=json2.getString("ifsc");
                                String payoutid2=json2.getString("payoutid");

                                /*Assigning Data*/
                                bankNameOne.setText(bankname1);
                                personNameOne.setText(benificiaryname1);
                                accountNoOne.setText(accountno1);
                                ifscOne.setText(ifsc1);
                                hiddenone.setText(payoutid1);

                                bankNameTwo.setText(bankname2);
                                personNameTwo.setText(benificiaryname2);
                                accountNoTwo.setText(accountno2);
                                ifscTwo.setText(ifsc2);
                                hiddentwo.setText(payoutid2);

                                /*clear Three*/
                                bankNameThree.setText("");
                                personNameThree.setText("");
                                accountNoThree.setText("");
                                ifscThree.setText("");
                                hiddenthree.setText("");
                            }else if(len==1){
                                // A single account fills card one. The two blocks below blank the
                                // other cards.
                                JSONObject json1=jsonArray.getJSONObject(0);
                                String bankname1=json1.getString("bankame");
                                String benificiaryname1=json1.getString("name");
                                String accountno1=json1.getString("accno");
                                String ifsc1=json1.getString("ifsc");
                                String payoutid1=json1.getString("payoutid");
                               /*Assigning Data*/
                                bankNameOne.setText(bankname1);
                                personNameOne.setText(benificiaryname1);
                                accountNoOne.setText(accountno1);
                                ifscOne.setText(ifsc1);
                                hiddenone.setText(payoutid1);


                                 /*clear two*/
                                bankNameTwo.setText("");
                                personNameTwo.setText("");
                                accountNoTwo.setText("");
                                ifscTwo.setText("");
                                hiddentwo.setText("");

                                /*clear Three*/
                                bankNameThree.setText("");
                                personNameThree.setText("");
                                accountNoThree.setText("");
                                ifscThree.setText("");
                                hiddenthree.setText("");
                            }else{
                                // All cards are blanked, so every card tap now reports "Nothing to
                                // select".
                                bankNameOne.setText("");
                                personNameOne.setText("");
                                accountNoOne.setText("");
                                ifscOne.setText("");
                                hiddenone.setText("");

                                /*clear two*/
                                bankNameTwo.setText("");
                                personNameTwo.setText("");
                                accountNoTwo.setText("");
                                ifscTwo.setText("");
                                hiddentwo.setText("");

                                /*clear Three*/
                                bankNameThree.setText("");
                                personNameThree.setText("");
                                accountNoThree.setText("");
                                ifscThree.setText("");
                                hiddenthree.setText("");
                            }
                        }catch(Exception e){
                        }
                    }
                }
            });
        }
    }

    /*Async Class to Check KYC for move to bank*/
    class IsFinfPayKycRequired extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog for the verification request. It is closed before the reply
         * is acted on.
         */
        private AlertDialog dialog1,dialog2;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * Both transfer buttons use this same endpoint. The reply alone decides between the OTP
         * flow and the transfer checks.
         */
        private String FunctionName=getResources().getString(R.string.isverificationrequired);
        private int RowLen=1;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public IsFinfPayKycRequired(){
            // The only request field is uid.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The reply is used as plain text, not JSON. The handler below compares it with
            // "requ".
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        /*Ask the user to confirm before moving fund to bank*/
        private void confirmTransfer(int amountCapture,final String amount,final String mode){
            // Asks for confirmation in a dialog that cannot be dismissed by tapping outside it.
            // YES starts Movetobank with the raw amount text and the mode name. Because the sent*
            // fields are read in Movetobank's constructor, the account sent is whichever is
            // selected at the moment YES is pressed. NO only shows a toast.
            AlertDialog.Builder confirm=new AlertDialog.Builder(context);
            confirm.setMessage("Are you sure to transfer ₹"+amountCapture+" to your account?");
            confirm.setCancelable(false);
            confirm.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    // amount is passed as typed, not as the parsed int, so the server receives the
                    // same text the checks parsed.
                    new Movetobank(amount,mode).execute();
                }
            });
            confirm.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Declining leaves the amount, mode and selection in place for another try.
                    dialogInterface.cancel();
                    Toast.makeText(context,"OK",Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog dialog=confirm.create();
            // The icon and title are set on the created dialog before show, matching the wait
            // dialogs.
            dialog.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.show();
        }

        @Override
        protected void onPostExecute(final String s) {
            // Runs once the verification answer is in. Every branch below first cancels the wait
            // dialog.
            final Context localcontext=InstantTransfer.this;
            ((InstantTransfer)localcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     /*Hideing the Dialog*/
                    dialog1.cancel();
                    // An empty reply skips all checks and only reports that nothing came back.
                    if (!s.equalsIgnoreCase("")) {
                        /*lets process acknowledgement*/
                        if(s.equalsIgnoreCase("requ")){
                            /*Fing pay kyc required*/
                            /*Call verify by FING PAY*/
                            new SendOtpFromFingPay().execute();
                        }else{
                            /*Lets validate and move fund to bank*/
                            String amount=amountText.getText().toString().trim();
                            // The mode is read from the spinner now, not when the button was
                            // tapped.
                            String mode=getResources().getStringArray(R.array.modeOfpayment)[modeofpaymentspinner.getSelectedItemPosition()];
                            // The checks run in order (session, amount, selected account), and the
                            // first failure shows its toast and stops.
                            if(uid.equalsIgnoreCase("")){
                                Toast.makeText(context,"Your session expired.Please login again",Toast.LENGTH_SHORT).show();
                            }else if(amount.equalsIgnoreCase("")){
                                Toast.makeText(context,"Please enter amount",Toast.LENGTH_SHORT).show();
                            }else if(sentPayOut.equalsIgnoreCase("")||sentBankName.equalsIgnoreCase("")||sentAccno.equalsIgnoreCase("")){
                                Toast.makeText(context,"Please select a account",Toast.LENGTH_SHORT).show();
                            }else{
                                // Declared outside the try so that the balance check below can use
                                // the parsed value.
                                int amountCapture;
                                try{
                                    // Example: "abc" fails here and shows the numeric-form toast,
                                    // while "500" goes on to the range checks.
                                    amountCapture=Integer.parseInt(amount);
                                    // The allowed range is 6 to 100000 inclusive. "5" is refused
                                    // as too small and "100001" as too large.
                                    if(amountCapture<6){
                                        Toast.makeText(context,"Minimum transferable amount is ₹6",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if(amountCapture>100000){
                                        Toast.makeText(context,"Maximum transferable amount is ₹1L",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // An empty balance string is refused before parsing. Any other
                                    // text that is not a number fails in the next try and shows
                                    // "Improper trade balance".
                                    if(tradebalance.equalsIgnoreCase("")){
                                        Toast.makeText(context,"Insufficient balance",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }catch(Exception e){
                                    Toast.makeText(context,"Please enter amount in numeric form",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try{
                                    // The balance is compared as a double against the int amount.
                                    // Example: balance "500.50" and amount 500 pass, while amount
                                    // 501 shows "Insufficient balance".
                                    if(Double.parseDouble(tradebalance)>=amountCapture){
                                        /*UPI id needs UPI mode, bank account needs a non UPI mode*/
                                        if((sentIFSC.equalsIgnoreCase("")&&mode.equalsIgnoreCase("UPI"))||(!sentIFSC.equalsIgnoreCase("")&&!mode.equalsIgnoreCase("UPI"))){
                                            // Reached only when the account and mode pair up: an
                                            // empty IFSC with "UPI", or an IFSC with any other
                                            // mode. Amounts of 80000 or more then also need
                                            // "NEFT".
                                            if(amountCapture>=80000){
                                                if(mode.equalsIgnoreCase("NEFT")){
                                                    confirmTransfer(amountCapture,amount,mode);
                                                }else{
                                                    Toast.makeText(context,"For the amount ₹80,000 or above please select NEFT mode",Toast.LENGTH_SHORT).show();
                                                }
                                            }else if(amountCapture<=25000){
                                                // Amounts up to 25000 accept any mode that pairs
                                                // with the account, so "UPI" is allowed here for a
                                                // UPI-id account.
                                                if(!((sentIFSC.equalsIgnoreCase("")&&!mode.equalsIgnoreCase("UPI"))||(!sentIFSC.equalsIgnoreCase("")&&mode.equalsIgnoreCase("UPI")))){
                                                    confirmTransfer(amountCapture,amount,mode);
                                                }else{
                                                    Toast.makeText(context,"Mode and bank combination is not correct.",Toast.LENGTH_SHORT).show();
                                                }
                                            }else if(!mode.equalsIgnoreCase("UPI")){
                                                if(!sentIFSC.equalsIgnoreCase("")){
                                                    confirmTransfer(amountCapture,amount,mode);
                                                }else{
                                                    Toast.makeText(context,"Please select a bank.",Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                // The leftover case is an amount between 25000 and
                                                // 80000 with mode "UPI", which is refused.
                                                Toast.makeText(context,"UPI mode is not allowed.",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            // Shown when the account and mode do not pair up, for
                                            // example an account without IFSC while a mode other
                                            // than "UPI" is selected.
                                            Toast.makeText(context,"Please select UPI mode if you are transferring fund to UPI id.Otherwise if you are transferring fund to bank account plese select any other mode rather than UPI.",Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Toast.makeText(context,"Insufficient balance",Toast.LENGTH_SHORT).show();
                                    }
                                }catch(Exception e){
                                    Toast.makeText(context,"Improper trade balance",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else{
                        MessageBox("No response receive.");
                    }
                }
            });
        }
    }
    /*Async Class to Check KYC for move to wallet*/
    class IsFinfPayKycRequired_MTW extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog for the move-to-wallet verification request.
         */
        private AlertDialog dialog1,dialog2;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * Same endpoint and request as the move-to-bank check. Only the follow-up differs.
         */
        private String FunctionName=getResources().getString(R.string.isverificationrequired);
        private int RowLen=1;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public IsFinfPayKycRequired_MTW(){
            // The only request field is uid.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The plain-text reply is passed to onPostExecute and compared with "requ" there.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Runs on the UI thread once the verification answer is in, and cancels the wait
            // dialog first.
            final Context localcontext=InstantTransfer.this;
            ((InstantTransfer)localcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*Hideing the Dialog*/
                    dialog1.cancel();
                    // An empty reply shows a message box, and no transfer is tried.
                    if (!s.equalsIgnoreCase("")) {
                        /*lets process acknowledgement*/
                        if(s.equalsIgnoreCase("requ")){
                            /*Fing pay kyc required*/
                            /*Call verify by FING PAY*/
                            new SendOtpFromFingPay().execute();
                        }else{
                            /*Lets move fund from trade to wallet*/
                            String amount=amountText.getText().toString().trim();
                            // A blank amount ends the flow with no message.
                            if(!amount.equalsIgnoreCase("")) {
                                  /*Check Balance*/
                                  double amt=Double.parseDouble(amount);
                                  // Only the balance parse is guarded here. A bad balance shows
                                  // "Improper trade balance" and returns before any transfer.
                                  double cbalance;
                                  try{
                                      // tradebalance is parsed afresh each time, so a value set by
                                      // an earlier reply is used.
                                      cbalance=Double.parseDouble(tradebalance);
                                  }catch(Exception e){
                                      MessageBox("Improper trade balance");
                                      return;
                                  }
                                  // The wallet path checks only that the amount is above zero and
                                  // at most the balance, without the 6 to 100000 limits of the
                                  // bank path. Example: balance "100" allows amounts up to 100,
                                  // including 100.
                                  if(amt>0){
                                      /*Not Zero*/
                                      if(amt<=cbalance){
                                          /*Enough balance available*/
                                          new TransferFundFromTreadToWallet(amount).execute();
                                      }else{
                                          MessageBox("You don't have sufficient balance in trade wallet.");
                                      }
                                  }else{
                                      /*Zero*/
                                      MessageBox("You can't transfer 0 amount.");
                                  }
                            }
                        }
                    }else{
                        MessageBox("No response received.");
                    }
                }
            });
        }
    }
    /*Async Class to Send OTP From Fing Pay*/
    class SendOtpFromFingPay extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog shown while the OTP request runs.
         */
        private AlertDialog dialog1,dialog2;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * The endpoint that sends an OTP. Its reply decides whether the OTP entry dialog appears.
         */
        private String FunctionName=getResources().getString(R.string.sendFingPayOtp);
        /**
         * Three rows: uid plus the location captured from the launching intent.
         */
        private int RowLen=3;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public SendOtpFromFingPay(){
            // The location values are copied at construction, so a resend uses the same values.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="latitude";
            MetaData[1][1]=Latitude;
            MetaData[2][0]="longitude";
            MetaData[2][1]=Longitude;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The reply is expected as JSON and is parsed in onPostExecute.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Handles the OTP request reply on the UI thread after closing the wait dialog.
            final Context localcontext=InstantTransfer.this;
            ((InstantTransfer)localcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*Hideing the Dialog*/
                    dialog1.cancel();
                    /*lets process response*/
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            // The reply wraps its answer: the top-level object holds "Result",
                            // which is read as text and parsed again to get status and message.
                            JSONObject json = new JSONObject(s);
                            String result = json.getString("Result");
                            JSONObject resultjson = new JSONObject(result);
                            boolean status = resultjson.getBoolean("status");
                            String message = resultjson.getString("message");
                            // status true means the OTP entry dialog opens. Otherwise the server's
                            // message is shown.
                            if (status) {
                                /*OTP sent, ask the user for it*/
                                /*Initiating Alert Box*/
                                AlertDialog.Builder alert=new AlertDialog.Builder(context);
                                // Cannot be cancelled by tapping outside, so it closes only
                                // through its own three buttons.
                                alert.setCancelable(false);
                                /*Building the view From otplayoutfing.xml*/
                                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null parent because the dialog window becomes
                                // its container when set as the view.
                                View view = inflater.inflate(R.layout.otplayoutfing, null);
                                /*Getting the UI By their Id*/
                                final EditText responce = view.findViewById(R.id.responce);
                                final TextView okbutton = view.findViewById(R.id.okbutton);
                                final TextView cancelbutton = view.findViewById(R.id.cancelbutton);
                                final TextView resendbutton = view.findViewById(R.id.resendbutton);
                                /*Setting The View*/
                                alert.setView(view);
                                /*Creating The AlertDialog*/
                                final AlertDialog dialog = alert.create();
                                /*Working on Layout*/
                                WindowManager.LayoutParams lw = new WindowManager.LayoutParams();
                                // The window attributes are copied, widened to MATCH_PARENT in
                                // both directions, and applied before show, so the dialog fills
                                // the screen over a transparent background.
                                lw.copyFrom(dialog.getWindow().getAttributes());
                                lw.height = WindowManager.LayoutParams.MATCH_PARENT;
                                lw.width = WindowManager.LayoutParams.MATCH_PARENT;
                                dialog.getWindow().setAttributes(lw);

                                /*Transparent Background*/
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                /*Showing the Dialog*/
                                dialog.show();

                                /*Now Adding Click Listeners*/
                                okbutton.setOnClickListener(new View.OnClickListener() {
                                    // A non-empty OTP closes this dialog and starts
                                    // VerifyFingPayOtp with it. An empty one keeps the dialog open
                                    // with a toast.
                                    @Override
                                    public void onClick(View v) {
                                        /*Receiving OTP from user*/
                                        String otp = responce.getText().toString().trim();
                                        // The OTP is trimmed first, so text made only of spaces
                                        // counts as empty.
                                        if (!otp.equalsIgnoreCase("")) {
                                            /*Closing the Dialog*/
                                            dialog.cancel();
                                            /*Now lets verify the OTP*/
                                            new VerifyFingPayOtp(otp).execute();
                                        } else {
                                            Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                /*Resend Button*/
                                resendbutton.setOnClickListener(new View.OnClickListener() {
                                    // Resend closes this dialog and starts a fresh
                                    // SendOtpFromFingPay, which opens a new entry dialog if the
                                    // server accepts.
                                    @Override
                                    public void onClick(View v) {
                                        /*Closing the dialog*/
                                        dialog.cancel();
                                        /*Again Call for OTP*/
                                        new SendOtpFromFingPay().execute();
                                    }
                                });
                                /*Cancel Button*/
                                cancelbutton.setOnClickListener(new View.OnClickListener() {
                                    // Cancel only closes the dialog. The pending transfer is not
                                    // resumed, and the user must press the button again.
                                    @Override
                                    public void onClick(View v) {
                                        /*Closing the Dialog*/
                                        dialog.cancel();
                                    }
                                });
                            } else {
                                // Shown when status is false, with the server's own message.
                                MessageBox(message);
                            }
                        } catch (Exception e) {
                            /*Showing Error*/
                            MessageBox(e.getMessage());
                        }
                    }else{
                        // An empty reply gets this message and no OTP dialog.
                        MessageBox("No response found");
                    }
                }
            });
        }
    }
    /*Async Class to Verify OTP From Fing Pay*/
    class VerifyFingPayOtp extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog while the OTP is verified.
         */
        private AlertDialog dialog1,dialog2;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * The endpoint that checks the OTP. A status of true moves the flow on to the Ekyc screen.
         */
        private String FunctionName=getResources().getString(R.string.VerifyFingPayOtp);
        /**
         * Two rows, uid and the OTP typed by the user.
         */
        private int RowLen=2;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public VerifyFingPayOtp(String otp){
            // The OTP comes from the entry dialog's ok listener and is already trimmed and
            // non-empty.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="otp";
            MetaData[1][1]=otp;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The reply comes back as text and is parsed in onPostExecute.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Handles the verification reply on the UI thread after closing the wait dialog.
            Context lcontext=InstantTransfer.this;
            ((InstantTransfer)lcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply gets a message, and the Ekyc screen is not opened.
                    if(!s.equalsIgnoreCase("")){
                        try {
                            // Same wrapping as the OTP request: "Result" is read as text and
                            // parsed again for status and message.
                            JSONObject json = new JSONObject(s);
                            String result=json.getString("Result");
                            JSONObject jsonObject=new JSONObject(result);
                            boolean status=jsonObject.getBoolean("status");
                            String message=jsonObject.getString("message");
                            // A passed OTP opens Ekyc with uid and marchent_key, the latter under
                            // subMerchantId. Its result arrives under EKYC_RQST_CODE in
                            // onActivityResult.
                            if(status){
                                /*Lets Start the E-Kyc*/
                                Intent startfingpay=new Intent(context,Ekyc.class);
                                 startfingpay.putExtra("uid",uid);
                                 startfingpay.putExtra("subMerchantId",marchent_key);
                                 startActivityForResult(startfingpay,EKYC_RQST_CODE);
                            }else{
                                // A false status shows the server's message, and the flow stops
                                // there.
                                MessageBox(message);
                            }
                        }catch(Exception e){
                            MessageBox(e.getMessage());
                        }
                    }else{
                        MessageBox("No response received");
                    }
                }
            });
        }
    }
    /*Async Class to Move to Bank*/
    class Movetobank extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * dialog1 is the wait dialog for the transfer itself.
         */
        private AlertDialog dialog1,dialog2;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * The endpoint that performs the move to bank.
         */
        private String FunctionName=getResources().getString(R.string.TransferTradeFund);
        /**
         * Eight rows: the five account fields, the amount, the mode and uid.
         */
        private int RowLen=8;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public Movetobank(String amount,String modeOfpayment){
            // The account fields are copied from the shared selection at construction. A card
            // tapped while the request runs does not change what is sent.
            MetaData[0][0]="fund_account_id";
            MetaData[0][1]=sentPayOut;
            MetaData[1][0]="bankname";
            MetaData[1][1]=sentBankName;
            MetaData[2][0]="beniname";
            MetaData[2][1]=sentName;
            MetaData[3][0]="accountno";
            MetaData[3][1]=sentAccno;
            MetaData[4][0]="ifsc";
            MetaData[4][1]=sentIFSC;
            MetaData[5][0]="amount";
            // The amount is sent as the text the user typed, which the checks before confirmation
            // parsed as an int.
            MetaData[5][1]=amount;
            MetaData[6][0]="mode";
            MetaData[6][1]=modeOfpayment;
            MetaData[7][0]="uid";
            MetaData[7][1]=uid;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The JSON reply is parsed on the UI thread in onPostExecute.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Runs on the UI thread. The wait dialog is cancelled before the reply is read.
            final Context lcontext=InstantTransfer.this;
            ((InstantTransfer)lcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // An empty reply only closes the wait dialog. The balance and form stay as
                    // they were.
                    if(!s.equalsIgnoreCase("")){
                        try{
                            JSONObject json=new JSONObject(s);
                           // The reply is JSON with status and balance. The balance is shown
                           // whatever the status is. Only "updated" or "processed" count as
                           // success, which clears the amount and puts the spinner back to
                           // position 0. tradebalance, which later checks use and the back key
                           // returns, takes the new balance too.
                           String jstatus=json.getString("status");
                            // Both getString calls run before tradebalance is assigned. A reply
                            // missing either key goes to the catch with the old balance kept.
                            String balance=json.getString("balance");
                           tradebalance=balance;
                           wallet_amt.setText("₹"+balance);
                           if(!jstatus.equalsIgnoreCase("updated")&&!jstatus.equalsIgnoreCase("processed")){
                               MessageBox("Transaction Status : "+jstatus);
                           }else{
                               MessageBox("Transaction Status : SUCCESS");
                               /*Lets Clear amount and modeofpayment*/
                               amountText.setText("");
                               modeofpaymentspinner.setSelection(0);
                           }
                        }catch(Exception e){
                            // Shows the JSON exception's message, for example when the reply is
                            // not valid JSON.
                            MessageBox(e.getMessage());
                        }
                    }
                }
            });
        }
    }
    /*Async Class to Send Transfer Fund From Trade to wallet*/
    class TransferFundFromTreadToWallet extends AsyncTask<String,String,String>{
        /*Initializing AlertDialog*/
        private AlertDialog.Builder alert1;
        /**
         * The only dialog field this task uses, the wait dialog.
         */
        private AlertDialog dialog1;
        /*Initializing URL and Function Name*/
        private String URL=VoltStorage.getUrlHybrid();
        /**
         * The endpoint that moves trade balance into the wallet.
         */
        private String FunctionName=getResources().getString(R.string.TransferTradeToWallet);
        /**
         * Two rows, uid and the amount text.
         */
        private int RowLen=2;
        private String MetaData[][]=new String[RowLen][2];

        /*Constructor*/
        public TransferFundFromTreadToWallet(String amount){
            // The amount is the trimmed text that the move-to-wallet check found positive and
            // within the balance.
            MetaData[0][0]="uid";
            MetaData[0][1]=uid;
            MetaData[1][0]="amount";
            MetaData[1][1]=amount;
        }

        @Override
        protected void onPreExecute() {
            try{
                /*Initializing Dialog By building the alert*/
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                /*SetView*/
                ProgressBar pr=new ProgressBar(context);
                pr.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lo=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                pr.setLayoutParams(lo);
                alert1.setView(pr);
                /*Creating Dialog Instance*/
                dialog1=alert1.create();
                /*setting Icon,Label and message*/
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                /*Showing the Dialog*/
                dialog1.show();
            }catch(Exception e){
            }
        }

        @Override
        protected String doInBackground(String... parameter) {
            // The reply is plain text and is split on "~" in onPostExecute.
            String response=new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // Runs on the UI thread after the worker returns. It first closes the wait dialog.
            Context lcontext=InstantTransfer.this;
            ((InstantTransfer)lcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    /*Response is tradebalance~walletbalance on success*/
                    String[] str=s.split("~");
                    if(str.length>1){
                        tradebalance=str[0];
                        // walletbalance is not shown in this screen. onBackPressed returns it to
                        // the caller as w_balance.
                        walletbalance=str[1];
                        wallet_amt.setText("₹ "+tradebalance);
                        // The amount is cleared only on success, so a failed transfer keeps the
                        // amount for another try.
                        amountText.setText("");
                        MessageBox("Transfer Successful");
                    }else{
                        // Any reply without the separator, including an empty one, is shown to the
                        // user as the error text.
                        Toast.makeText(context,str[0],Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}

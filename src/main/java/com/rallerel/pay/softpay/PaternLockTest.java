/*
 * Collects a phone number, a password typed twice and one unlock pattern drawn three times, then
 * registers them with a server and keeps them locally. onCreate wires the widgets and makes the
 * activity the pattern view's listener, so each finished draw arrives in onComplete. onComplete
 * checks the text fields, appends the pattern string to PaternList and steps the PanernTaken
 * counter. After the third draw, if all three strings agree, the inner StoreLockCode task posts
 * the credentials and device id, writes the local row on a success reply, and finishes the
 * activity with RESULT_OK or RESULT_CANCELED. Any failed check clears PaternList, and the next
 * draw reads the empty list as a restart.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.ArrayList;
import java.util.List;

public class PaternLockTest extends AppCompatActivity implements PatternLockViewListener {

    private PatternLockView paternview1;
    private Context context;
    private EditText phonenumber,password,retypepassword;
    /**
     * Read from the launching intent's "name" extra and written into the local table by
     * StoreLockCode; getStringExtra gives null when the extra is absent.
     */
    private String name;
    /**
     * Pattern strings accepted so far, in draw order; StoreLockCode compares entries 0 to 2 and
     * stores entry 0.
     */
    private ArrayList<String> PaternList;
    private Intent intent;
    /**
     * Count of accepted draws: 0 and 1 select the two recording branches, 2 or more the final
     * check. It goes back to 0 only through the empty-list check in onComplete.
     */
    private int PanernTaken=0;
    private String m_androidId;
    /**
     * One card is made visible for each accepted draw, as a progress mark; every failure path
     * hides all three.
     */
    private CardView cardView1,cardView2,cardView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patern_lock_test);
        paternview1=findViewById(R.id.paternview1);
        phonenumber=findViewById(R.id.phonenumber);
        password=findViewById(R.id.password);
        retypepassword=findViewById(R.id.retypepassword);
        context=PaternLockTest.this;
        intent=getIntent();
        name=intent.getStringExtra("name");

        paternview1.addPatternLockListener(this);
        PaternList=new ArrayList<>();
        cardView1=findViewById(R.id.cardView1);
        cardView2=findViewById(R.id.cardView2);
        cardView3=findViewById(R.id.cardView3);
        // Device id from the secure settings; StoreLockCode reads the same setting again when it
        // builds its request.
        m_androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onStarted() {
        // Runs at the start of every draw and restores the green and pink state colors that the
        // previous completed draw replaced with white.
        paternview1.setCorrectStateColor(getResources().getColor(R.color.LightGreen));
        paternview1.setWrongStateColor(getResources().getColor(R.color.HotPink));
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {

    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        // The dots become a string here; every later comparison and the stored lock code use this
        // string, not the dot list.
        String patternString = PatternLockUtils.patternToString(paternview1, pattern);

        String phonestr,passstr,retypepassstr;

        // A cleared list means the entry was reset, so start counting patterns again
        if (PaternList.isEmpty()) PanernTaken=0;

        // The first two draws only record the pattern, and the third checks it. Trace with valid
        // fields: first draw gives list size 1, counter 1, card1 shown; second gives size 2,
        // counter 2, card2 shown; third takes the else branch, gives size 3, shows card3 and
        // compares.
        if (PanernTaken<2){
            if (PanernTaken==0){
                // The fields are read again on every draw, so an edit between draws is caught at
                // the next draw. Each field must be non-empty after trimming, and the two
                // passwords must match exactly, because equals is case-sensitive.
                phonestr=phonenumber.getText().toString().trim();
                passstr=password.getText().toString().trim();
                retypepassstr=retypepassword.getText().toString().trim();
                if (!phonestr.equalsIgnoreCase("")){
                    if (!passstr.equalsIgnoreCase("")){
                        if (!retypepassstr.equalsIgnoreCase("")){
                            if (retypepassstr.equals(passstr)){
                                cardView1.setVisibility(View.VISIBLE);
                                PaternList.add(patternString);
                                PanernTaken++;
                                // Empties the dot list the view passed in; the string form was
                                // saved just above.
                                pattern.clear();
                                // The finished pattern stays white until onStarted restores the
                                // colors for the next draw.
                                paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                                paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                                Toast.makeText(context,"Please conform again",Toast.LENGTH_SHORT).show();
                            }else {
                                cardView1.setVisibility(View.INVISIBLE);;
                                cardView2.setVisibility(View.INVISIBLE);
                                cardView3.setVisibility(View.INVISIBLE);
                                // Clearing the list is enough to restart: the next onComplete sees
                                // it empty and sets PanernTaken back to 0, even when the counter
                                // was already 1.
                                PaternList.clear();
                                pattern.clear();
                                paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                                paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                                Toast.makeText(context,"Both password does not match",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            cardView1.setVisibility(View.INVISIBLE);;
                            cardView2.setVisibility(View.INVISIBLE);
                            cardView3.setVisibility(View.INVISIBLE);
                            PaternList.clear();
                            pattern.clear();
                            paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                            paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                            Toast.makeText(context,"Please re-type password",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        cardView1.setVisibility(View.INVISIBLE);;
                        cardView2.setVisibility(View.INVISIBLE);
                        cardView3.setVisibility(View.INVISIBLE);
                        PaternList.clear();
                        pattern.clear();
                        paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                        paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                        Toast.makeText(context,"Please type password",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    cardView1.setVisibility(View.INVISIBLE);;
                    cardView2.setVisibility(View.INVISIBLE);
                    cardView3.setVisibility(View.INVISIBLE);
                    PaternList.clear();
                    pattern.clear();
                    paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                    paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                    Toast.makeText(context,"Please enter phone",Toast.LENGTH_SHORT).show();
                }

            }else if (PanernTaken==1){
                // Same checks as the first draw; success here shows the second card and moves the
                // counter to 2, so the next draw reaches the final branch.
                phonestr=phonenumber.getText().toString().trim();
                passstr=password.getText().toString().trim();
                retypepassstr=retypepassword.getText().toString().trim();
                if (!phonestr.equalsIgnoreCase("")){
                    if (!passstr.equalsIgnoreCase("")){
                        if (!retypepassstr.equalsIgnoreCase("")){
                            if (retypepassstr.equals(passstr)){
                                cardView2.setVisibility(View.VISIBLE);
                                PaternList.add(patternString);
                                PanernTaken++;
                                pattern.clear();
                                paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                                paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                                Toast.makeText(context,"Please conform again",Toast.LENGTH_SHORT).show();
                            }else {
                                cardView1.setVisibility(View.INVISIBLE);;
                                cardView2.setVisibility(View.INVISIBLE);
                                cardView3.setVisibility(View.INVISIBLE);
                                PaternList.clear();
                                pattern.clear();
                                paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                                paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                                Toast.makeText(context,"Both password does not match",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            cardView1.setVisibility(View.INVISIBLE);;
                            cardView2.setVisibility(View.INVISIBLE);
                            cardView3.setVisibility(View.INVISIBLE);
                            PaternList.clear();
                            pattern.clear();
                            paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                            paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                            Toast.makeText(context,"Please re-type password",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        cardView1.setVisibility(View.INVISIBLE);;
                        cardView2.setVisibility(View.INVISIBLE);
                        cardView3.setVisibility(View.INVISIBLE);
                        PaternList.clear();
                        pattern.clear();
                        paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                        paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                        Toast.makeText(context,"Please type password",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    cardView1.setVisibility(View.INVISIBLE);;
                    cardView2.setVisibility(View.INVISIBLE);
                    cardView3.setVisibility(View.INVISIBLE);
                    PaternList.clear();
                    pattern.clear();
                    paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                    paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                    Toast.makeText(context,"Please enter phone",Toast.LENGTH_SHORT).show();
                }

            }
        }else {
            // The third pattern is appended before the fields are checked, so a field failure
            // below discards it along with the earlier two when the list is cleared.
            PaternList.add(patternString);
            pattern.clear();
            cardView3.setVisibility(View.VISIBLE);
            phonestr=phonenumber.getText().toString().trim();
            passstr=password.getText().toString().trim();
            retypepassstr=retypepassword.getText().toString().trim();
            if (!phonestr.equalsIgnoreCase("")){
                if (!passstr.equalsIgnoreCase("")){
                    if (!retypepassstr.equalsIgnoreCase("")){
                        if (retypepassstr.equals(passstr)){
                            // Entries 0 to 2 are the three accepted draws. They are compared
                            // ignoring case, and all three must agree.
                            String match1=PaternList.get(0);
                            String match2=PaternList.get(1);
                            String match3=PaternList.get(2);
                            if (match1.equalsIgnoreCase(match2)&&match2.equalsIgnoreCase(match3)){
                                // The server task starts only when every check passes, and it gets
                                // the trimmed phone and password.
                                new StoreLockCode(phonestr,passstr).execute();
                            }else {
                                // A pattern mismatch clears the list but leaves the cards visible
                                // and the colors as they are; the next draw restarts at counter 0.
                                PaternList.clear();
                                Toast.makeText(context,"Patterns not matched",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            cardView1.setVisibility(View.INVISIBLE);;
                            cardView2.setVisibility(View.INVISIBLE);
                            cardView3.setVisibility(View.INVISIBLE);
                            PaternList.clear();
                            pattern.clear();
                            paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                            paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                            Toast.makeText(context,"Both password does not match",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        cardView1.setVisibility(View.INVISIBLE);;
                        cardView2.setVisibility(View.INVISIBLE);
                        cardView3.setVisibility(View.INVISIBLE);
                        PaternList.clear();
                        pattern.clear();
                        paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                        paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                        Toast.makeText(context,"Please re-type password",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    cardView1.setVisibility(View.INVISIBLE);;
                    cardView2.setVisibility(View.INVISIBLE);
                    cardView3.setVisibility(View.INVISIBLE);
                    PaternList.clear();
                    pattern.clear();
                    paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                    paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                    Toast.makeText(context,"Please type password",Toast.LENGTH_SHORT).show();
                }
            }else {
                cardView1.setVisibility(View.INVISIBLE);;
                cardView2.setVisibility(View.INVISIBLE);
                cardView3.setVisibility(View.INVISIBLE);
                PaternList.clear();
                pattern.clear();
                paternview1.setCorrectStateColor(getResources().getColor(R.color.white));
                paternview1.setWrongStateColor(getResources().getColor(R.color.white));
                Toast.makeText(context,"Please enter phone",Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onCleared() {

    }

    /**
     * Background job that registers the phone, password and device id with the server and, on a
     * success reply, replaces the locally stored credentials and pattern. Its String result drives
     * onPostExecute, where only "Pattern created" leads to RESULT_OK.
     */
    class StoreLockCode extends AsyncTask<String,String,String>{

        private String FunctionName;
        /**
         * Key/value rows sent with the request: column 0 holds the parameter name and column 1 its
         * value, and RowLen is passed alongside as the row count.
         */
        private String[][] MetaData;
        private String URL;
        private int RowLen;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        String phone,pass;

        public StoreLockCode(String phone,String pass) {
            String m_androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The endpoint comes from VoltStorage and the function name from the LoginPhone string
            // resource; both are fixed when the task is built.
            URL= VoltStorage.getUrlHybrid();
            FunctionName=getResources().getString(R.string.LoginPhone);
            // Three rows make a 3x2 array, one row each for phone, pass and m_androidId.
            RowLen=3;
            MetaData=new String[RowLen][2];
            MetaData[0][0]="phone";
            MetaData[0][1]=phone;
            MetaData[1][0]="pass";
            MetaData[1][1]=pass;
            MetaData[2][0]="m_androidId";
            MetaData[2][1]=m_androidId;
            this.phone=phone;
            this.pass=pass;

        }

        /**
         * Shows a wait dialog with a tinted spinner on the main thread before the request starts,
         * and back cannot dismiss it. Exceptions while building it are ignored, so the task still
         * runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                alert1=new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception ex){
            }
        }

        /**
         * Closes the wait dialog and always finishes the activity. The text "Pattern created", in
         * any case, gives RESULT_OK. Every other message hides the cards, clears the list and
         * gives RESULT_CANCELED, and the message is shown as a toast in both cases.
         */
        @Override
        protected void onPostExecute(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (result.equalsIgnoreCase("Pattern created")){
                        Toast.makeText(context,result,Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        cardView1.setVisibility(View.INVISIBLE);;
                        cardView2.setVisibility(View.INVISIBLE);
                        cardView3.setVisibility(View.INVISIBLE);
                        PaternList.clear();
                        Toast.makeText(context,result,Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });

        }

        /**
         * Runs the network call and the database write off the main thread and turns each outcome
         * into the message that onPostExecute shows.
         */
        @Override
        protected String doInBackground(String... strings) {
            Request request=new Request();
            // Sends the function name and the MetaData pairs to the URL and gets the reply as one
            // string.
            String response=request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            String result="";

            // An empty reply becomes "No response from server.". Otherwise the reply is split on
            // '~' and only its first field is checked for "success", in any case. For example,
            // "success~x" goes on to the pattern check, and "error~x" gives the password message.
            if (!response.equalsIgnoreCase("")){
                String res[]=response.split("~");
                if (res[0].equalsIgnoreCase("success")){
                    String match1=PaternList.get(0);
                    String match2=PaternList.get(1);
                    String match3=PaternList.get(2);
                    // The three patterns are checked again here before anything is written.
                    if (match1.equalsIgnoreCase(match2)&&match2.equalsIgnoreCase(match3)){

                        // Keeps a single row in table mypincode: existing rows are deleted first,
                        // then phone, password, name and the first pattern string are inserted, so
                        // the unlock screen always reads one current record.
                        SqLite sqLite=new SqLite(context,"ecyberpoint");
                        long row;
                        ArrayList<ArrayList<String>> list=(ArrayList)sqLite.getElement("mypincode");
                        if (list.size()==0){
                            row=sqLite.insertIntoTable("mypincode",new String[]{"phone","password","name","lockcode"},
                                    new String[]{phone,pass,name,match1});
                        }else {
                            sqLite.deleteElement("mypincode");
                            row=sqLite.insertIntoTable("mypincode",new String[]{"phone","password","name","lockcode"},
                                    new String[]{phone,pass,name,match1});
                        }

                        // A row id above 0 from the insert counts as saved; 0 or a negative value
                        // becomes the failure message.
                        if (row>0){
                           result="Pattern created" ;
                        }else {
                            result="Pattern creation failed.";
                        }
                    }else {
                        result="Patterns not matched.";
                    }

                }else {
                    result="Password does't match.";
                }
            }else {
                result="No response from server.";
            }
            return result;
        }
    }
}

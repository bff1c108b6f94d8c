/*
 * Unlock screen that checks a drawn pattern against the one stored locally and, on a match,
 * returns the stored phone and password to the caller. onCreate shows the saved name. Each
 * completed draw starts a GetDataFromSqlite task, which reads the first row of table mypincode off
 * the main thread, and its onPostExecute compares the drawn pattern string with the stored one. A
 * match finishes with RESULT_OK and the "phone" and "pass" extras, and a back press finishes with
 * RESULT_CANCELED.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.ArrayList;
import java.util.List;

public class PatternLock extends AppCompatActivity implements PatternLockViewListener {

    private PatternLockView paternview1;
    private Context context;
    private TextView personname,appname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        paternview1=findViewById(R.id.paternview1);
        personname=findViewById(R.id.personname);
        appname=findViewById(R.id.appname);

        paternview1.addPatternLockListener(this);
        context=PatternLock.this;
        appname.setText(getResources().getString(R.string.app_name));

        // Any exception while reading the table is ignored, and the name view keeps its layout
        // text.
        try {
            SqLite sqLite=new SqLite(context,"ecyberpoint");
            ArrayList<ArrayList<String>> myCreds=(ArrayList)sqLite.getElement("mypincode");
            if(myCreds.size()>0){
                // Entry 3 of the first row is the name, in the column order the setup screen
                // inserts.
                String name=myCreds.get(0).get(3);
                personname.setText(name);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {

    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        // A new task runs for every completed draw and keeps the dot list for the comparison after
        // the read.
        new GetDataFromSqlite(pattern).execute();
    }

    class GetDataFromSqlite extends AsyncTask<String,String[],String[]>{

        List<PatternLockView.Dot> pattern;

        GetDataFromSqlite(List<PatternLockView.Dot> pattern) {
            this.pattern=pattern;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result!=null){
                        String patternString = PatternLockUtils.patternToString(paternview1, pattern);
                        // Only now are the dots turned into a string, which is compared, ignoring
                        // case, with the stored lock code in result[3].
                        if (patternString.equalsIgnoreCase(result[3])){
                            paternview1.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                            Intent intent=new Intent();
                            intent.putExtra("phone",result[0]);
                            intent.putExtra("pass",result[1]);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            // On a mismatch the view shows the wrong state and the screen stays
                            // open for another try.
                            paternview1.setViewMode(PatternLockView.PatternViewMode.WRONG);
                            Toast.makeText(context,"Pattern not match",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String[] persondetails=null;

            SqLite sqLite=new SqLite(context,"ecyberpoint");
            ArrayList<ArrayList<String>> myCreds=(ArrayList)sqLite.getElement("mypincode");
            if(myCreds.size()>0){
                // Entries 1 to 4 of the first row become phone, password, name and lock code. With
                // no rows the result stays null, and onPostExecute then does nothing, so no
                // feedback is shown.
                persondetails=new String[]{myCreds.get(0).get(1), myCreds.get(0).get(2),
                        myCreds.get(0).get(3), myCreds.get(0).get(4)};
            }
            return persondetails;
        }
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}

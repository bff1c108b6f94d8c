/*
 * Runs a spin-the-wheel game against a wallet balance passed in by the launching intent. A button
 * tap starts a timer task that advances the wheel's rotation every 10 ms, and the next tap stops
 * it, maps the final angle to a prize with getWinningPoint and sends that prize through
 * StoreReportsToServer. That task posts the uid and prize, stores a local gamerecord row when the
 * response is empty, then updates the wallet display and opens a win or loss screen. The result of
 * that screen resets the wheel. The fields degree, phase, switch_ and pauseTimmer are shared by
 * the click handler, back handling, the timer task and the result callback, and all of these touch
 * them on the UI thread.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnGame extends AppCompatActivity {

    private ImageView rotateimage;
    private Button spinbutton;
    /**
     * Current rotation in degrees; it grows without bound while spinning and is reduced with % 360
     * only when a prize is computed.
     */
    private float degree = 0;
    /**
     * Rotation the wheel counts as zero. It is taken from the image at creation, set to 0.9 after
     * a popup returns, and subtracted from the reduced angle before the sector lookup.
     */
    private float phase = 0;
    /**
     * Degrees added per 10 ms tick; getRandomdeltaDegree yields 40, so the wheel turns 4000
     * degrees a second.
     */
    private float ddegree;
    private TextView wbalance,amountused,viewpoint;
    private MediaPlayer player_spin;
    private Vibrator vibrator;
    private Timer timer;
    private Intent intent;
    private String uid,wallet_balance;
    /**
     * True while the wheel is spinning; it decides whether a tap or back press starts or stops the
     * wheel.
     */
    private boolean switch_ = false;
    /**
     * winningAmount holds the last prize, with -1 meaning none; used counts the rupees spent, 2
     * per reported spin.
     */
    private int winningAmount=-1,used=0;
    /**
     * Request codes for the win and loss popups; onActivityResult resets the wheel only for these
     * two.
     */
    private static int WINN = 1002;
    private static int LOSS = 1003;
    /**
     * Set on stop so the still-scheduled timer task stops moving the wheel without being
     * cancelled.
     */
    private boolean pauseTimmer = false;
    private Context context;
    /**
     * The task last scheduled by seartSpin, kept so that a new start cancels it before adding
     * another.
     */
    private TimerTask spinTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinn_game);

        rotateimage = findViewById(R.id.rotateimage);
        spinbutton = findViewById(R.id.spinbutton);
        wbalance = findViewById(R.id.wbalance);
        amountused = findViewById(R.id.amountused);
        viewpoint = findViewById(R.id.viewpoint);
        // Both start at the image's layout rotation, so the first stop measures angles from where
        // the wheel was drawn.
        phase = degree = rotateimage.getRotation();
        ddegree = getRandomdeltaDegree();
        intent = getIntent();
        context = this;

        uid = intent.getStringExtra("uid");
        wallet_balance = intent.getStringExtra("W_ballance");
        wbalance.setText("Wallet \n \u20B9"+wallet_balance);
        player_spin = MediaPlayer.create(context,R.raw.spinsound);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        player_spin.setLooping(true);
        timer = new Timer();

        spinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, so offline taps neither start nor stop the wheel.
                if(isNetworkConnected()) {
                    // API 26 and up take a VibrationEffect: from 29 a fixed amplitude of 5 out of
                    // 255 is used, otherwise the device default, and older versions use the plain
                    // millisecond call.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, 5));
                        } else {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        vibrator.vibrate(500);
                    }

                    if (!switch_) {
                        // Parsing assumes the wallet extra is numeric text; 2 is the minimum
                        // because each reported spin deducts 2 from the balance.
                        if(Double.parseDouble(wallet_balance)>=2) {
                            switch_ = true;
                            // Snaps the count back to phase so a new spin starts from the zero
                            // position; the first tick then draws phase plus 40.
                            degree = phase;
                            v.setBackground(getResources().getDrawable(R.drawable.stopbutton));
                            player_spin.start();
                            pauseTimmer = false;
                            seartSpin();
                        } else {
                            Toast.makeText(context,"You don't have sufficient wallet.You need minimum \u20B92 in wallet to play the game.",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        switch_ = false;
                        pauseTimmer = true;
                        // Reduces to one turn and shifts by phase. For example, with phase 0.9 and
                        // degree 400.9, 400.9 % 360 is 40.9, and minus 0.9 gives 40, which falls
                        // in the 36 to 54 sector and pays 0.
                        float mod_degree = degree % 360;
                        mod_degree = mod_degree - phase;
                        ddegree = getRandomdeltaDegree();
                        winningAmount = getWinningPoint(mod_degree);
                        v.setBackground(getResources().getDrawable(R.drawable.startbutton));
                        player_spin.pause();
                        // A result of -1 means the angle fell outside 0 to 360, so no report is
                        // sent and the wallet stays as it was.
                        if (winningAmount >= 0)
                            new StoreReportsToServer(uid, String.valueOf(winningAmount)).execute();
                    }
                } else {
                    Toast.makeText(context,"Please connect with internet to start / stop the game.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
      // While spinning, back acts like the stop tap and stays on this screen; ddegree is not
      // refreshed on this path.
      if(switch_) {
          switch_ = false;
          pauseTimmer = true;
          float mod_degree = degree % 360 - phase;
          winningAmount = getWinningPoint(mod_degree);
          spinbutton.setBackground(getResources().getDrawable(R.drawable.startbutton));
          player_spin.pause();
          if (winningAmount >= 0)
              new StoreReportsToServer(uid, String.valueOf(winningAmount)).execute();
      } else {
          // When idle, back returns the latest wallet balance under "w_balance" only if a network
          // is present; without one the whole task is closed.
          if(isNetworkConnected()) {
              player_spin.stop();
              timer.cancel();
              Intent intent = new Intent();
              intent.putExtra("w_balance",wallet_balance);
              setResult(RESULT_OK,intent);
              finish();
          } else {
              Toast.makeText(context,"Application is shutting down due to no network connection",Toast.LENGTH_SHORT).show();
              finish();
              finishAffinity();
          }
      }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer ends the spin task so it no longer posts view updates, and the
        // media player is released after that.
        timer.cancel();
        player_spin.release();
        super.onDestroy();
    }

    /**
     * Schedules a task on the shared timer with a 10 ms fixed-delay period, starting at once. Each
     * run posts to the UI thread because only that thread may change the view's rotation. The task
     * keeps firing after a stop and just skips while pauseTimmer is set. Scheduling errors, such
     * as those on a cancelled timer, are ignored.
     */
    public void seartSpin(){
        try {
            if (spinTask != null) spinTask.cancel();
            timer.schedule(spinTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!pauseTimmer){
                                    degree = degree + ddegree;
                                    rotateimage.setRotation(degree);
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }, 0, 10);
        }catch (Exception ignored){}
    }

    private boolean isNetworkConnected() {
        // Treats the device as connected whenever any active network is reported; it only asks
        // whether such a network exists.
        ConnectivityManager cm =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the win or loss popup resets the wheel; it goes back to 0.9
        // degrees, which also becomes the new zero.
        if(requestCode == WINN || requestCode == LOSS) {
            if(resultCode == RESULT_OK) {
                winningAmount=-1;
                degree = phase = (float) 0.9;
                ddegree = getRandomdeltaDegree();
                rotateimage.setRotation(degree);
            }
        }
    }

    private float getRandomdeltaDegree(){
        // Returns a fixed step of 40 degrees. Because 360 is nine steps and each start sets degree
        // to phase, the stop angle after reduction is near 0, 40, ..., 320, up to float rounding.
        float ddgree = 40;
        return ddgree;
    }

    // The wheel is split into 20 sectors of 18 degrees each
    private int getWinningPoint(float mod_degree) {
        // Boundaries are half-open, so 18 belongs to the second sector, and every even-indexed
        // sector pays 0. With the 40-degree step, the reachable angles 0, 40, 80, 120, 160, 200,
        // 240, 280 and 320 pay 0, 0, 0, 0, 0, 2, 2, 1 and 5.
        if(mod_degree>= 0 && mod_degree<18){
            return 0;
        } else if(mod_degree>=18 && mod_degree<36){
            return 1;
        } else if(mod_degree>=36 && mod_degree<54){
            return 0;
        } else if(mod_degree>=54 && mod_degree<72){
            return 3;
        } else if(mod_degree>=72 && mod_degree<90){
            return 0;
        } else if(mod_degree>= 90 && mod_degree<108){
            return 1;
        } else if(mod_degree>=108 && mod_degree<126){
            return 0;
        } else if(mod_degree>=126 && mod_degree<144){
            return 2;
        } else if(mod_degree>=144 && mod_degree<162){
            return 0;
        } else if(mod_degree>=162 && mod_degree<180){
            return 1;
        } else if(mod_degree>=180 && mod_degree<198){
            return 0;
        } else if(mod_degree>=198 && mod_degree<216){
            return 2;
        } else if(mod_degree>=216 && mod_degree<234){
            return 0;
        } else if(mod_degree>=234 && mod_degree<252){
            return 2;
        } else if(mod_degree>=252 && mod_degree<270){
            return 0;
        } else if(mod_degree>=270 && mod_degree<288){
            return 1;
        } else if(mod_degree>=288 && mod_degree<306){
            return 0;
        } else if(mod_degree>=306 && mod_degree<324){
            return 5;
        } else if(mod_degree>=324 && mod_degree<342){
            return 0;
        } else if(mod_degree>=342 && mod_degree<360){
            return 2;
        } else {
            // Angles below 0, or at 360 and above, give -1, and both callers then skip the report.
            return -1;
        }
    }

    /**
     * Sends one spin result and applies the returned balance. It is created on the UI thread with
     * the uid and prize as text and run once through execute. Its field initialisers read the
     * activity's resources and the URL from VoltStorage.getUrlHybrid, so it has to be built while
     * the activity is alive.
     */
    class StoreReportsToServer extends AsyncTask<String, String, String> {

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.storegamereporttoserver);
        /**
         * Number of name-value rows in MetaData, passed along with it to the request call.
         */
        private int RowLen = 2;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String Point = "";


        /**
         * Each row is a name and a value, "uid" and then "Point", filled by the constructor.
         */
        private String[][] MetaData = new String[RowLen][2];

        public StoreReportsToServer(String uid,String Point){

            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "Point";
            MetaData[1][1] = Point;
            // Kept on its own because doInBackground and onPostExecute need the prize text
            // directly.
            this.Point = Point;
        }

        @Override
        protected void onPreExecute() {
            // Builds a non-cancelable dialog with a spinning progress bar that covers the screen
            // while the report is pending. Any failure here is swallowed, and no dialog is shown.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar pd = new ProgressBar(context);
                pd.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                pd.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                alert1.setView(pd);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            // No server response: keep the record locally and build the result here
            if(response.isEmpty()) {
                // The local record lives in the "ecyberpoint" database, and the table is created
                // here if the helper's onCreate did not add it.
                SqLite sql = new SqLite(context, "ecyberpoint");
                if(!sql.isTablePresent("gamerecord")) {
                    String crerte = "create table gamerecord(" +
                            "row_id integer primary key autoincrement," +
                            "uid text," +
                            "point text" +
                            ")";
                    sql.createTable(crerte);
                }
                String TableNames[] = new String[]{"uid", "point"};
                String ColumnVal[] = new String[]{uid,Point};
                long rowId = sql.insertIntoTable("gamerecord",TableNames,ColumnVal);
                // insert gives -1 on failure and insertIntoTable gives 0 on a length mismatch, so
                // only a real row id leads to the built reply; otherwise the empty response is
                // returned.
                if(rowId>0) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status","success");
                        // Built in the same shape as a server reply: the 2 spent is subtracted and
                        // the prize added. For example, a balance of 10 and a prize of 3 give
                        // "11.0".
                        object.put("walletbalance",String.valueOf(Double.parseDouble(wallet_balance)-2+Double.parseDouble(Point)));
                        response = object.toString();
                    } catch (JSONException e) {}
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so the runnable runs at once, and the
            // dialog is closed before the reply is parsed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try{
                        // An empty reply, one that fails to parse, or a status other than success
                        // leaves the balance and counters unchanged.
                        if(!s.equalsIgnoreCase("")){
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            String walletbalance = object.getString("walletbalance");
                            if(status.equalsIgnoreCase("success")){
                                wallet_balance = walletbalance;
                                wbalance.setText("Wallet \n \u20B9"+wallet_balance);
                                used = used + 2;
                                amountused.setText("Used \n\u20B9"+used);
                                // Prize text "0" opens the loss screen and any other value opens
                                // the win screen; both return through onActivityResult with WINN
                                // or LOSS.
                                if(!Point.equalsIgnoreCase("0")){
                                    Intent intent = new Intent(context,WinPopUp.class);
                                    intent.putExtra("amount",Point);
                                    startActivityForResult(intent,WINN);
                                }
                                else{
                                    Intent intent = new Intent(context,LossPopUp.class);
                                    intent.putExtra("amount",Point);
                                    startActivityForResult(intent,LOSS);
                                }
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }
    }
}

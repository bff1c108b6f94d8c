/*
 * Lets a user pick a state and an electricity board, enter a customer id, and fetch that bill
 * before handing it to the pay screen. The state is first guessed by reverse geocoding the
 * Latitude and Longitude extras, and can be detected again on demand from a fresh location fix,
 * which may first ask the user to turn on location settings. Each server call runs in its own
 * AsyncTask: it shows a blocking progress dialog, sends a fixed set of name/value rows, and on the
 * UI thread updates shared activity fields, namely the board names in strings and the wallet
 * balance. The balance is refreshed whenever the pay or report screen returns RESULT_OK, and it
 * goes back to the caller as w_balance when the user leaves by the back button or back press.
 */
package com.rallerel.pay.softpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElectricitySelectStateBoard extends AppCompatActivity {

    /**
     * Request code for the pay screen. It is never assigned, so it keeps the int default 0. That
     * value differs from 101 and from REQUEST_CHECK_SETTINGS, so onActivityResult can tell the
     * three results apart.
     */
    private static int StartPayBill;
    /**
     * Kept as fields so the same listener can be removed from the same manager in DetectLocation,
     * onLocationChanged and onDestroy; both stay null until location detection runs.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private AutoCompleteTextView spinner,spinnerboiard;
    private Button buttonProceed;
    private ListView listViewOffers;
    private Context context;
    private ImageView backbutton;
    private Intent intent;
    private String Path = "";
    /**
     * Decimal coordinates held as text. They are seeded from the launching intent and overwritten
     * by each location fix.
     */
    private String Latitude = "";
    private String Longitude = "";
    /**
     * Raw balance text. It starts as the caller's extra, is replaced by each non-empty balance
     * reply, and is returned as w_balance.
     */
    private String wallet_balance = "";
    private String uid = "";
    private String phone = "";
    private EditText customerid;
    /**
     * Board names from the last GetBoards reply. It is null until a reply parses and is set back
     * to null when parsing fails, and Proceed refuses to continue while it is null.
     */
    String[] strings=null;
    private SecretKey secretKey = null;
    private TextView textViewSelectBoard,customerIdTextView,currentlocation;
    private LinearLayout reportPanel;

    /**
     * Request code for the location-settings dialog; the user's answer comes back through
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 214;
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_select_state_board);

        currentlocation=findViewById(R.id.currentlocation);
        backbutton = findViewById(R.id.backbutton);
        spinner = findViewById(R.id.spinner);
        spinnerboiard = findViewById(R.id.spinnerboiard);
        buttonProceed=findViewById(R.id.buttonProceed);
        listViewOffers=findViewById(R.id.listViewOffers);
        customerid=findViewById(R.id.customerid);
        textViewSelectBoard=findViewById(R.id.textViewSelectBoard);
        customerIdTextView=findViewById(R.id.customerIdTextView);
        reportPanel=findViewById(R.id.reportPanel);

        context = ElectricitySelectStateBoard.this;
        intent = getIntent();
        // uid is later sent by the report, bill and balance calls, and wallet_balance is forwarded
        // to the pay screen.
        wallet_balance = intent.getStringExtra("wallet_balance");
        uid = intent.getStringExtra("uid");
        phone = intent.getStringExtra("phone");
        Latitude = intent.getStringExtra("Latitude");
        Longitude = intent.getStringExtra("Longitude");

        // Opens the report screen with request code 101; a RESULT_OK from it triggers a balance
        // refresh in onActivityResult.
        reportPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,ElectricityReport.class);
                intent.putExtra("uid",uid);
                startActivityForResult(intent,101);
            }
        });

        // The label above each input takes StartColor while the input has focus and Fade_ASS
        // otherwise.
        spinnerboiard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){
                    textViewSelectBoard.setTextColor(getResources().getColor(R.color.StartColor));
                }else{
                    textViewSelectBoard.setTextColor(getResources().getColor(R.color.Fade_ASS));
                }
            }
        });

        customerid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){
                    customerIdTextView.setTextColor(getResources().getColor(R.color.StartColor));
                }else{
                    customerIdTextView.setTextColor(getResources().getColor(R.color.Fade_ASS));
                }
            }
        });

        // Asks for a new location fix, which, once it arrives, reselects the state and reloads its
        // boards.
        currentlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualyDetectLocation();
            }
        });

        // Latitude and Longitude must hold numeric text here, because parseDouble throws on null
        // or non-numeric input. The geocoded admin area, or an empty string, becomes the state to
        // match.
        String state = getState(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
        String[] stringsloc=getResources().getStringArray(R.array.states);
        ArrayAdapter<String> adaptersp= new ArrayAdapter<String>(context,android.R.layout.simple_expandable_list_item_1,stringsloc);
        spinner.setAdapter(adaptersp);

        // pos always equals the index of s, so stringsloc[pos] is s itself. The match ignores
        // case: a geocoded "kerala" against a list entry "Kerala" sets the field to "Kerala" and
        // loads its boards. With no match, including an empty area, the field stays blank and no
        // boards are fetched.
        int pos=0;
        for(String s: stringsloc){
            if(state.equalsIgnoreCase(s)){
                spinner.setText(stringsloc[pos]);
                new GetBoards(stringsloc[pos]).execute();
                break;
            }
            pos++;
        }

        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The field text is read after the selection, trimmed, and used to fetch that
                // state's boards.
                String s=spinner.getText().toString().trim();
                if(!s.equalsIgnoreCase("")) {
                    new GetBoards(s).execute();
                }else{
                    Toast.makeText(context, "Please select state", Toast.LENGTH_SHORT).show();
                }
            }
        });

        spinnerboiard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a board enables the customer id input and moves focus to it, which also
                // highlights its label through the focus listener.
                customerid.setEnabled(true);
                customerid.requestFocus();
            }
        });

        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a loaded board list, then a non-empty board, then a
                // non-empty customer id. Only when all three pass is the bill requested, using the
                // trimmed texts.
                if(strings!=null) {
                    String state =spinner.getText().toString().trim();
                    String board=spinnerboiard.getText().toString().trim();
                    if(!board.equalsIgnoreCase("")) {
                        String custok=customerid.getText().toString().trim();
                        if(!custok.equalsIgnoreCase("")) {
                            new GetElectricityBill(state,board,custok).execute();
                        }else{
                            Toast.makeText(context, "Please enter customer Id", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context, "Please select board", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "Please select electricity board", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current balance back to the caller as w_balance with RESULT_OK, the
                // same as onBackPressed.
                Intent intent = new Intent();
                intent.putExtra("w_balance", wallet_balance);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Starts a one-off location fix. When the GPS provider is off, it first has the settings
     * client check, and possibly enable, high-accuracy settings. Any exception thrown while
     * setting this up is caught and dropped, so the tap then does nothing.
     */
    private void manualyDetectLocation() {
        try{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // This request, high accuracy with a 1000 ms interval, only describes the settings
                // that are needed. No updates are requested with it.
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(1000);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(mLocationRequest);
                // setAlwaysShow asks for the enable dialog to be shown, and setNeedBle adds
                // Bluetooth low energy to the needed settings.
                builder.setAlwaysShow(true);
                builder.setNeedBle(true);
                mLocationSettingsRequest = builder.build();

                mSettingsClient = LocationServices.getSettingsClient(context);
                Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
                task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        LocationSettingsStates state = locationSettingsResponse.getLocationSettingsStates();
                        // Updates start only when the check succeeds and GPS is both present and
                        // usable.
                        if (state.isGpsPresent()) {
                            if (state.isGpsUsable()) {
                                DetectLocation();
                            }
                        }
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast takes the failure as an ApiException. Status codes other than
                        // the two handled below fall through with no action.
                        ApiException exception = (ApiException) e;
                        int i1 = exception.getStatusCode();
                        switch (i1) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    // The system dialog's answer returns to onActivityResult with
                                    // REQUEST_CHECK_SETTINGS, which calls DetectLocation on
                                    // RESULT_OK.
                                    resolvable.startResolutionForResult(ElectricitySelectStateBoard.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sendException) {
                                    Toast.makeText(context, "Without location service you can't use the app", Toast.LENGTH_LONG).show();
                                    // finish closes this screen, and finishAffinity also closes
                                    // the activities below it in the task that share its affinity.
                                    finish();
                                    finishAffinity();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Toast.makeText(context, "Settings Change Unavailable", Toast.LENGTH_LONG).show();
                                finish();
                                finishAffinity();
                                break;
                        }
                    }
                });
                task.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Toast.makeText(context, "Without location service you can't use the app", Toast.LENGTH_LONG).show();
                        finish();
                        finishAffinity();
                    }
                });
            }else{
                DetectLocation();
            }
        }catch(Exception e){}
    }

    /**
     * Any earlier listener is removed first, so repeated taps never leave two listeners
     * registered.
     */
    private  void  DetectLocation(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new EcyberpointLocationListener();
        // Updates are requested only when both fine and coarse permissions are already granted.
        // Otherwise nothing happens, and no permission is asked for here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // The provider is chosen for low power and fine accuracy. Because enabledOnly is
            // false, the chosen provider may be disabled; if the request then throws, the
            // exception is caught and ignored.
            String updateMode = locationManager.getBestProvider(criteria, false);
            try {
                // Minimum time is 1000 ms and minimum distance is 0 m, so movement never holds
                // back a fix.
                locationManager.requestLocationUpdates(updateMode, 1000, 0, locationListener);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Receives the fix requested in DetectLocation. onLocationChanged updates the coordinates and
     * the state. Of the other callbacks, only onConnectionFailed acts, showing the error text in a
     * dialog.
     */
    class EcyberpointLocationListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

        public EcyberpointLocationListener() {

        }

        @Override
        public void onConnected(Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            MessageBox(connectionResult.getErrorMessage(), context);
        }

        @Override
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double longi = location.getLongitude();
            // The coordinates overwrite the values that came with the launching intent.
            Latitude = String.valueOf(lat);
            Longitude = String.valueOf(longi);

            String state = getState(lat, longi);
            String[] stringsloc=getResources().getStringArray(R.array.states);
            int pos=0;
            for(String s: stringsloc){
                if(state.equalsIgnoreCase(s)){
                    // The state text is updated, the board text is cleared, and the board list
                    // is fetched for the new state, as in onCreate.
                    spinner.setText(stringsloc[pos]);
                    spinnerboiard.setText("");
                    new GetBoards(stringsloc[pos]).execute();
                    break;
                }
                pos++;
            }
            // a single fix is enough
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Shows a cancelable dialog with the app logo and name as its title, and an Ok button that
     * dismisses it.
     */
    void MessageBox(String MGG, Context cont) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setMessage(MGG);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setIcon(getResources().getDrawable(R.drawable.logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }

    public String getAddress(double lat, double lng) {
        String myaddress = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address obj = addresses.get(0);
            myaddress = obj.getAddressLine(0);
            myaddress += " " + obj.getCountryName();
            myaddress += " " + obj.getCountryCode();
            myaddress += " " + obj.getAdminArea();
            myaddress += " " + obj.getPostalCode();
            myaddress += " " + obj.getSubAdminArea();
            myaddress += " " + obj.getLocality();
        } catch (Exception exx) {
            Toast.makeText(this, exx.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return myaddress;
    }

    /**
     * Returns the admin area of the first geocoder result. It returns an empty string when the
     * lookup throws, when the result list is empty (get(0) throws and the exception is caught), or
     * when the area is null. Each caught failure also toasts the exception message.
     */
    public String getState(double lat, double lng) {
        String state="";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address obj = addresses.get(0);
            if (obj.getAdminArea() != null) {
                state=obj.getAdminArea();
            }
        } catch (Exception exx) {
            Toast.makeText(this, exx.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return state;
    }

    /**
     * Fetches the board names for one state. MetaData is a single row, {"state", name}, passed to
     * Request's RequestToWebServer with the URL from VoltStorage and the function name from
     * R.string.getBoards.
     */
    class GetBoards extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getBoards);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public GetBoards(String state) {
            MetaData[0][0] = "state";
            MetaData[0][1] = state;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the UI thread; the reply text is passed on to onPostExecute.
            String Result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return Result;
        }

        @Override
        protected void onPostExecute(final String d) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the Runnable
            // at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog1.cancel();
                        // The reply must be a JSON array of objects, each with a boardname. For
                        // example, [{"boardname":"A"},{"boardname":"B"}] gives strings {"A","B"},
                        // and the board dropdown then offers A and B.
                        JSONArray jsonArray = new JSONArray(d);
                        int i = 0;
                        int l = jsonArray.length();

                        // strings is replaced before the loop. If one element fails to parse, it
                        // is reset to null in the catch below, and the adapter is not updated.
                        strings = new String[l];
                        for (i = 0; i < l; i++) {
                            JSONObject objec = jsonArray.getJSONObject(i);
                            strings[i] = objec.getString("boardname");
                        }

                        ArrayAdapter<String> adaptersp= new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,strings);
                        spinnerboiard.setAdapter(adaptersp);
                    } catch (Exception ex) {
                        strings = null;
                    }
                }
            });
        }
    }

    /**
     * Fetches one bill. MetaData has three rows, for example
     * {{"state","S"},{"board","B"},{"custoId","123"}}, in that order, sent the same way as in
     * GetBoards with R.string.getBill.
     */
    class GetElectricityBill extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getBill);
        private int RowLen = 3;
        private String[][] MetaData = new String[RowLen][2];
        /**
         * The customer id is kept apart from MetaData so it can be forwarded to the pay screen.
         */
        private String ConsumerNo="";

        public GetElectricityBill(String state,String board,String custoId) {
            MetaData[0][0] = "state";
            MetaData[0][1] = state;
            MetaData[1][0] = "board";
            MetaData[1][1] = board;
            MetaData[2][0] = "custoId";
            MetaData[2][1] = custoId;
            ConsumerNo=custoId;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String Result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return Result;
        }

        @Override
        protected void onPostExecute(final String d) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog1.cancel();
                        // An empty reply shows "No Data Found". A reply missing any of the ten
                        // keys throws JSONException, which is caught, so nothing opens and an
                        // error message is shown.
                        if(!d.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(d);
                            String operator = jsonObject.getString("operator");
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            String dueAmount = jsonObject.getString("dueAmount");
                            String dueDate = jsonObject.getString("dueDate");
                            String customerName = jsonObject.getString("customerName");
                            String billNumber = jsonObject.getString("billNumber");
                            String billDate = jsonObject.getString("billDate");
                            String billPeriod = jsonObject.getString("billPeriod");
                            String refId = jsonObject.getString("refId");

                            // The ten reply values go to the pay screen under the same key names,
                            // along with the balance, uid and customer id.
                            Intent intent = new Intent(context, ElectricityPayBill.class);
                            intent.putExtra("operator", operator);
                            intent.putExtra("status", status);
                            intent.putExtra("message", message);
                            intent.putExtra("dueAmount", dueAmount);
                            intent.putExtra("dueDate", dueDate);
                            intent.putExtra("customerName", customerName);
                            intent.putExtra("billNumber", billNumber);
                            intent.putExtra("billDate", billDate);
                            intent.putExtra("billPeriod", billPeriod);
                            intent.putExtra("refId", refId);

                            intent.putExtra("wallet_balance", wallet_balance);
                            intent.putExtra("uid", uid);
                            intent.putExtra("ConsumerNo", ConsumerNo);

                            // Uses StartPayBill as the request code, so a RESULT_OK from the pay
                            // screen refreshes the balance.
                            startActivityForResult(intent,StartPayBill);
                        }else{
                            MessageBox("No Data Found",context);
                        }
                    } catch (Exception ex) {
                        MessageBox("Unable to fetch bill details",context);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==StartPayBill) {
            if (resultCode == Activity.RESULT_OK) {
                new WalletBalance_Check().execute();
            }
        }else if(requestCode==101){
            if(resultCode==Activity.RESULT_OK){
                new WalletBalance_Check().execute();
            }
        }else if(requestCode==REQUEST_CHECK_SETTINGS){
            if(resultCode==Activity.RESULT_OK){
                DetectLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("w_balance", wallet_balance);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Asks the server for the balance of uid. MetaData is the single row {"uid", uid}, read when
     * the task is constructed.
     */
    class WalletBalance_Check extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.balanceCheck);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        WalletBalance_Check() {
            MetaData[0][0] = "uid";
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
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String Result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return Result;
        }

        @Override
        protected void onPostExecute(final String d) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog1.cancel();
                        // The whole non-empty reply text becomes the balance as it is; an empty
                        // reply keeps the previous value.
                        if (!d.equalsIgnoreCase("")) {
                            wallet_balance = d;
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }
}

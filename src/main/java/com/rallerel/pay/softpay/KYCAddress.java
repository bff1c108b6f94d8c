/*
 * Collects the address step of a multi-screen KYC form: it receives earlier answers as intent
 * extras, lets the user fill in address, pin, city, district, state and post office, and forwards
 * everything to KYCBank. On start it restores the carried values; if either address line is blank,
 * it shows a blocking dialog and asks for one location fix, which is reverse-geocoded into the
 * blank lines. Typing a six-character pin starts GetDetailsFromPin, whose JSON reply fills in
 * state and district and rebuilds pOffice, the array behind the spinner. Next reads the fields
 * back, checks them in a fixed order and moves on only when all pass.
 */
package com.rallerel.pay.softpay;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class KYCAddress extends AppCompatActivity
{
    private TextInputEditText AddressLine1,AddressLine2,PinCode,DistrictName,SateName,CityVillage;
    private Spinner postoffice;
    private TextView backpress,nextpress;
    private Intent intent;
    private Context context;
    /**
     * Values carried between screens. Each is overwritten in onCreate by getStringExtra, which
     * returns null for an absent extra, so the empty initialisers do not survive. The
     * address-related ones are re-read from the fields on Next; the rest are passed on to KYCBank
     * unchanged.
     */
    private String uid="",contact_person="",middle_name="",last_name="",phone="",email="",pan="",adhar="",dob="",shop_name="",address="",address_two="",pin="",district="",state="",city_village="",post_office="",bank_account_number="",
    ifsc="",bank_name="",branch_name="",pan_card_photo_copy_dataurl="",profile_image_dataurl="",adhar_card_image_dataurl="",adhar_card_back_image_dataurl="",passbook_image_dataurl="",
    shop_image_dataurl="";
    private PostOfficeAdapter postOfficeAdapter;
    private List<String> list;

    /**
     * Image names received from the previous screen and forwarded as they are; this screen never
     * reads or changes them.
     */
    private String Path="",PanImageName="",ProfileImageName="",AadhaarFontImageName="",AadhaarBackImageName="",PassbookImageName="",ShopImageName="";
    private LocationManager locationManager=null;
    private LocationListener locationListener=null;
    private AlertDialog dialog2;
    private AlertDialog.Builder alert2;
    private Vibrator vibrator;
    private boolean shouldTriggerTextChange=false;
    /**
     * Stays null until a pin lookup succeeds. Afterwards index 0 holds a placeholder and indexes
     * 1..n hold the returned post offices. Spinner positions map directly to these indexes because
     * list is built from this array.
     */
    private String[] pOffice=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k_y_c_address);
        //Getting All Elements
        AddressLine1=findViewById(R.id.AddressLine1);
        AddressLine2=findViewById(R.id.AddressLine2);
        PinCode=findViewById(R.id.PinCode);
        DistrictName=findViewById(R.id.DistrictName);
        SateName=findViewById(R.id.SateName);
        CityVillage=findViewById(R.id.CityVillage);
        postoffice=findViewById(R.id.postoffice);
        backpress=findViewById(R.id.backpress);
        nextpress=findViewById(R.id.nextpress);

        intent=getIntent();
        context=this;
        uid=intent.getStringExtra("uid");
        contact_person=intent.getStringExtra("contact_person");
        middle_name=intent.getStringExtra("middle_name");
        last_name=intent.getStringExtra("last_name");
        phone=intent.getStringExtra("phone");
        email=intent.getStringExtra("email");
        pan=intent.getStringExtra("pan");
        adhar=intent.getStringExtra("adhar");
        dob=intent.getStringExtra("dob");
        shop_name=intent.getStringExtra("shop_name");
        address=intent.getStringExtra("address");
        address_two=intent.getStringExtra("address_two");
        pin=intent.getStringExtra("pin");
        district=intent.getStringExtra("district");
        state=intent.getStringExtra("state");
        city_village=intent.getStringExtra("city_village");
        post_office=intent.getStringExtra("post_office");
        bank_account_number=intent.getStringExtra("bank_account_number");
        ifsc=intent.getStringExtra("ifsc");
        bank_name=intent.getStringExtra("bank_name");
        branch_name=intent.getStringExtra("branch_name");

        PanImageName=intent.getStringExtra("PanImageName");
        ProfileImageName=intent.getStringExtra("ProfileImageName");
        AadhaarFontImageName=intent.getStringExtra("AadhaarFontImageName");
        AadhaarBackImageName=intent.getStringExtra("AadhaarBackImageName");
        PassbookImageName=intent.getStringExtra("PassbookImageName");
        ShopImageName=intent.getStringExtra("ShopImageName");

        // Starts the spinner with a single placeholder entry, so it shows something before any pin
        // lookup has filled pOffice.
        list= Arrays.asList("Select Post Office");
        postOfficeAdapter=new PostOfficeAdapter();
        postoffice.setAdapter(postOfficeAdapter);
        vibrator=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        backpress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else
                {
                    vibrator.vibrate(200);
                }
                // Goes back without passing anything on, so any edits made on this screen are
                // dropped.
                finish();
            }
        });

        nextpress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else
                    {
                        vibrator.vibrate(200);
                    }
                    // The fields are read again at click time, so the forwarded extras reflect the
                    // user's edits and not the values first received.
                    address=AddressLine1.getText().toString().trim();
                    address_two=AddressLine2.getText().toString().trim();
                    pin=PinCode.getText().toString().trim();
                    city_village=CityVillage.getText().toString().trim();
                    district=DistrictName.getText().toString().trim();
                    state=SateName.getText().toString().trim();
                    // The selected spinner position is used as an index into pOffice. While
                    // pOffice is still null, post_office becomes empty and the check below reports
                    // it.
                    int sel=postoffice.getSelectedItemPosition();
                    if(pOffice!=null)
                    {
                        post_office=pOffice[sel];
                    }
                    else
                    {
                        post_office="";
                    }
                    // The checks run in screen order and stop at the first failure. For example,
                    // with both address lines filled and the pin empty, only "Please Enter Pin" is
                    // shown.
                    if(!address.equalsIgnoreCase(""))
                    {
                        if(!address_two.equalsIgnoreCase(""))
                        {
                            if(!pin.equalsIgnoreCase(""))
                            {
                                if(!city_village.equalsIgnoreCase(""))
                                {
                                    if(!district.equalsIgnoreCase(""))
                                    {
                                        if(!state.equalsIgnoreCase(""))
                                        {
                                            if(!post_office.equalsIgnoreCase(""))
                                            {
                                                // Position 0 is the placeholder, so a filled
                                                // post_office at index 0 still counts as nothing
                                                // selected.
                                                if(sel!=0)
                                                {
                                                    // Forwards all 21 text values and the 6 image names
                                                    // under the same keys they arrived with. This
                                                    // activity is not finished, so Back on the next
                                                    // screen returns here.
                                                    Intent k = new Intent(context, KYCBank.class);
                                                    k.putExtra("uid", uid);
                                                    k.putExtra("contact_person", contact_person);
                                                    k.putExtra("middle_name", middle_name);
                                                    k.putExtra("last_name", last_name);
                                                    k.putExtra("phone", phone);
                                                    k.putExtra("email", email);
                                                    k.putExtra("pan", pan);
                                                    k.putExtra("adhar", adhar);
                                                    k.putExtra("dob", dob);
                                                    k.putExtra("shop_name", shop_name);
                                                    k.putExtra("address", address);
                                                    k.putExtra("address_two", address_two);
                                                    k.putExtra("pin", pin);
                                                    k.putExtra("district", district);
                                                    k.putExtra("state", state);
                                                    k.putExtra("city_village", city_village);
                                                    k.putExtra("post_office", post_office);
                                                    k.putExtra("bank_account_number", bank_account_number);
                                                    k.putExtra("ifsc", ifsc);
                                                    k.putExtra("bank_name", bank_name);
                                                    k.putExtra("branch_name", branch_name);

                                                    k.putExtra("PanImageName",PanImageName);
                                                    k.putExtra("ProfileImageName",ProfileImageName);
                                                    k.putExtra("AadhaarFontImageName",AadhaarFontImageName);
                                                    k.putExtra("AadhaarBackImageName",AadhaarBackImageName);
                                                    k.putExtra("PassbookImageName",PassbookImageName);
                                                    k.putExtra("ShopImageName",ShopImageName);
                                                    startActivity(k);
                                                }
                                                else
                                                {
                                                    MessageBox("Please select post office");
                                                }
                                            }
                                            else
                                            {
                                                MessageBox("Please Select Post Office");
                                            }
                                        }
                                        else
                                        {
                                            MessageBox("Please Enter State");
                                        }
                                    }
                                    else
                                    {
                                        MessageBox("Please Enter District");
                                    }
                                }
                                else
                                {
                                    MessageBox("Please Enter City or Village");
                                }
                            }
                            else
                            {
                                MessageBox("Please Enter Pin");
                            }
                        }
                        else
                        {
                            MessageBox("Please Enter Address Part Two");
                        }
                    }
                    else
                    {
                        MessageBox("Please Enter Address");
                    }
                }
                catch (Exception e)
                {}
            }
        });

        PinCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String p=String.valueOf(s);
                // The lookup fires every time the text becomes exactly six characters long, and
                // never otherwise. Going from "11000" to a sixth digit starts a request; deleting
                // back to five does nothing. The restore on the PinCode setText line below also
                // triggers it when a six-character pin was carried in.
                if(p.length()==6)
                {
                    GetDetailsFromPin gdp= new GetDetailsFromPin(p);
                    gdp.execute();
                }
            }
            @Override
            public void afterTextChanged(Editable s)
            {}
        });
        //Restore previously entered values
        AddressLine1.setText(address);
        AddressLine2.setText(address_two);
        // Runs after the watcher is attached, so a carried six-character pin starts a lookup at
        // once. That lookup also repopulates the spinner and preselects the carried post office.
        PinCode.setText(pin);
        CityVillage.setText(city_village);
        DistrictName.setText(district);
        SateName.setText(state);
        // Location is detected only when either address line is still blank after restoring. The
        // waiting dialog cannot be cancelled by the user; it is closed by the first location fix,
        // or at once when no location can be asked for.
        if(AddressLine1.getText().toString().trim().equalsIgnoreCase("") || AddressLine2.getText().toString().trim().equalsIgnoreCase(""))
        {
            try
            {
                alert2 = new AlertDialog.Builder(context);
                alert2.setMessage("Please Wait While We Are Detecting Your Current Location");
                alert2.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                // Resources.getColor(int) without a theme is deprecated on newer API levels but
                // still returns the colour.
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.FBlue));
                progressBar.setIndeterminateTintList(colorStateList);
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert2.setView(progressBar);
                dialog2 = alert2.create();
                dialog2.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog2.setTitle(getResources().getString(R.string.app_name));
                dialog2.show();
            }
            catch (Exception e)
            {}
            // Called even if building the dialog failed. DetectLocation and the listener then
            // cancel dialog2 through the same field.
            DetectLocation();
        }
    }
    /**
     * Shows a non-cancellable dialog that only its OK button closes. Any failure while building
     * it, for example after the activity has gone, is swallowed and nothing is shown.
     */
    private void MessageBox(String MSG)
    {
        try
        {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setMessage(MSG);
            b.setCancelable(false);
            b.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    arg0.cancel();
                }
            });
            AlertDialog a = b.create();
            a.setIcon(ContextCompat.getDrawable(context,R.drawable.logo));
            a.setTitle(getResources().getString(R.string.app_name));
            a.show();
        }
        catch (Exception e)
        {}
    }
    @Override
    protected void onDestroy()
    {
        // Stops location delivery so the listener, which touches this activity's views, is not
        // called after the activity is destroyed.
        if(locationManager!=null && locationListener!=null)
        {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
    private void DetectLocation()
    {
        // Any earlier listener is unregistered before a new one replaces it, so repeated calls do
        // not stack up several listeners.
        locationManager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        if(locationListener!=null)
        {
            locationManager.removeUpdates(locationListener);
        }
        locationListener=new EcyberpointLocationListener();
        String provider="";
        // Updates are requested only when both fine and coarse permission are already granted. No
        // permission prompt is shown here; without them, or with no enabled provider, the waiting
        // dialog closes so the address can be typed.
        if(ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)
        {
            Criteria criteria=new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // Passing true limits the choice to enabled providers. When none qualifies, the
            // provider is null, the request below throws, and the catch closes the dialog.
            provider=locationManager.getBestProvider(criteria,true);
            try
            {
                // Asks for fixes at most every 1000 ms with no minimum distance. The listener
                // unregisters itself after the first fix, so in practice only one is used.
                locationManager.requestLocationUpdates(provider,1000,0,locationListener);
            }
            catch (Exception e)
            {dialog2.cancel();}
        }
        else
        {
            dialog2.cancel();
        }
    }
    public String[] getSplittedAddress(double latitude,double longitude)
    {
        String[] a=new String[3];
        Geocoder geocoder=new Geocoder(context, Locale.getDefault());
        try
        {
            List<Address> addresses=geocoder.getFromLocation(latitude,longitude,1);
            Address obj=addresses.get(0);
            a[0]=obj.getAddressLine(0);
            a[1]=obj.getSubAdminArea();
            a[2]=obj.getLocality();
        }
        catch (Exception e)
        {a=null;}
        return a;
    }
    /**
     * Returns the carried pin if one is set. Otherwise it returns the postal code of the first
     * geocoder match for the coordinates. On failure it toasts the exception message and returns
     * an empty string.
     */
    public String getPinCode(double latitude,double longitude)
    {
        String a="";
        if(pin.equalsIgnoreCase(""))
        {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try
            {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Address obj = addresses.get(0);
                a = obj.getPostalCode();
            } catch (Exception e)
            {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            a=pin;
        }
        return a;
    }
    public String getAddress(double latitude,double longitude)
    {
        String p="";
        Geocoder geocoder=new Geocoder(context, Locale.getDefault());
        try
        {
            List<Address> addresses=geocoder.getFromLocation(latitude,longitude,1);
            Address obj=addresses.get(0);
            p=obj.getAddressLine(0);
            p=p+" "+obj.getCountryName();
            p=p+" "+obj.getCountryCode();
            p=p+" "+obj.getAdminArea();
            p=p+" "+obj.getPostalCode();
            p=p+" "+obj.getSubAdminArea();
            p=p+" "+obj.getLocality();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return p;
    }
    /**
     * Registered with LocationManager only as a LocationListener; the GoogleApiClient callbacks
     * and the provider and status callbacks have empty bodies. All the work happens in
     * onLocationChanged.
     */
    class EcyberpointLocationListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
    {
        @Override
        public void onConnected(@Nullable Bundle bundle)
        {}

        @Override
        public void onConnectionSuspended(int i)
        {}

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
        {}
        @Override
        public void onLocationChanged(Location location)
        {
            double lat=location.getLatitude();
            double lon=location.getLongitude();
            // Reverse geocoding happens before the dialog closes, so the waiting message stays up
            // while the geocoder lookup runs.
            String p[]=getSplittedAddress(lat,lon);
            dialog2.cancel();
            // Geocoding may fail (e.g. offline), leaving no address to fill in
            if(p!=null)
            {
                // Only blank lines are filled, so text the user already typed, or text restored
                // from extras, is kept. AddressLine2 gets sub-admin area and locality joined by "
                // , ".
                if(AddressLine1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AddressLine1.setText(p[0]);
                }
                if(AddressLine2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    AddressLine2.setText(p[1] + " , " + p[2]);
                }
            }
            // Unregistering after the first fix means later fixes never overwrite the address
            // lines again.
            locationManager.removeUpdates(locationListener);
        }
        @Override
        public void onProviderDisabled(String provider)
        {}

        @Override
        public void onProviderEnabled(String provider)
        {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {}
    }
    /**
     * Supplies spinner rows from the shared list field, so swapping list and calling
     * notifyDataSetChanged refreshes the choices. getItem and getItemId return fixed values; the
     * selection is read by position instead.
     */
    class PostOfficeAdapter extends BaseAdapter
    {
        private LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        public PostOfficeAdapter()
        {}
        @Override
        public int getCount()
        {
            // list is set in onCreate and later replaced, but it is never cleared; the zero branch
            // only covers the time before onCreate assigns it.
            if(list!=null)
            {
                return list.size();
            }
            else
            {
                return 0;
            }
        }

        @Nullable
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View group = null;
            // A new row is inflated from postofficeview on every call and convertView is not
            // reused. Its poffice text is set to the entry at the same position.
            if (getCount() > 0)
            {
                String l = list.get(position);
                group = inflater.inflate(R.layout.postofficeview, null);
                Holder holder = new Holder();
                holder.text1 = group.findViewById(R.id.poffice);
                holder.text1.setText(l);
            }
            return group;
        }
        class Holder
        {
            TextView text1;
        }
    }
    /**
     * Each instance performs one pin lookup: a blocking dialog on the UI thread, a request in the
     * background, then parsing the reply on the UI thread. A new instance is created for every
     * six-character pin, since an AsyncTask can run only once.
     */
    class GetDetailsFromPin extends AsyncTask<String, String, String>
    {
        /**
         * Both the endpoint and the function name are resolved when the task is constructed, that
         * is, on the UI thread inside the text watcher.
         */
        private String URL=VoltStorage.getUrlHybrid();
        private String FunctionName=getResources().getString(R.string.getDetailsFromPin);
        /**
         * One row of name/value pairs, with RowLen giving the row count. The constructor puts the
         * single parameter "pin" with the typed value.
         */
        private String[][] MetaData=new String[1][2];
        private int RowLen=1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Remembers which pin this request was for, so a successful reply writes back that value
         * rather than whatever the field holds when the reply arrives.
         */
        private String pin_received_geolocation;
        public GetDetailsFromPin(String pin)
        {
            MetaData[0][0]="pin";
            MetaData[0][1]=pin;
            pin_received_geolocation=pin;
        }
        /**
         * Shows a non-cancellable progress dialog before the background request starts; it stays
         * up until onPostExecute cancels it.
         */
        protected void onPreExecute()
        {
            try
            {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.FBlue));
                progressBar.setIndeterminateTintList(colorStateList);
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            }
            catch (Exception e)
            {}
        }
        protected void onPostExecute(final String s)
        {
            (KYCAddress.this).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The dialog is closed before anything is checked, so it goes away even for an
                    // empty reply or one that fails to parse.
                    dialog1.cancel();
                    // An empty reply leaves state, district and the spinner untouched. A reply is
                    // expected as a JSON object with a "postoffice" array and "state" and
                    // "district" strings; if any part is missing, the exception ends the update
                    // partway.
                    if (!s.equalsIgnoreCase(""))
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(s);
                            //Postoffice spinner
                            JSONArray jsonArray = jsonObject.getJSONArray("postoffice");
                            String state1=jsonObject.getString("state");
                            String district1=jsonObject.getString("district");
                            pin=pin_received_geolocation;
                            // Setting the same text again would re-trigger the pin lookup
                            if(!pin.equals(String.valueOf(PinCode.getText())))
                            {
                                PinCode.setText(pin);
                            }
                            state=state1;
                            SateName.setText(state);
                            district=district1;
                            DistrictName.setText(district);
                            int len = jsonArray.length();
                            // One extra slot holds the placeholder. For example, a reply listing 3
                            // post offices gives an array of length 4, with the offices at indexes
                            // 1 to 3.
                            pOffice = new String[len + 1];
                            int k = 0;
                            int i = 0;
                            pOffice[i] = "Select Post office";
                            k++;
                            for (i = 0; i < len; i++)
                            {
                                pOffice[k] = jsonArray.getString(i);
                                k++;
                            }
                            // Arrays.asList returns a list backed by pOffice, so adapter positions
                            // and pOffice indexes always stay the same.
                            list = Arrays.asList(pOffice);
                            postOfficeAdapter.notifyDataSetChanged();
                            // Reselects the post office carried in the extras, or the one read on
                            // an earlier Next, if the new list contains it, ignoring case.
                            if(!post_office.equalsIgnoreCase(""))
                            {
                                int q=0;
                                for(q=0;q<len + 1;q++)
                                {
                                    if(pOffice[q].equalsIgnoreCase(post_office))
                                    {
                                        break;
                                    }
                                }
                                // The loop ends with q equal to len + 1 only when nothing matched.
                                // In that case the placeholder is selected, so Next asks for a
                                // post office.
                                if(q==len + 1)
                                {
                                    postoffice.setSelection(0,true);
                                }
                                else
                                {
                                    postoffice.setSelection(q,true);
                                }
                            }
                        }
                        catch (Exception e)
                        {}

                    }
                }
            });
        }
        @Override
        protected String doInBackground(String... String)
        {
            Request request=new Request();
            // The string returned here is handed to onPostExecute; an empty result leaves the
            // screen unchanged.
            String Response=request.RequestToWebServer(URL,FunctionName,MetaData,RowLen);
            return Response;
        }
    }
}

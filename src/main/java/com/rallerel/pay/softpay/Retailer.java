/*
 * Serves as the home screen for a logged-in retailer. It takes the profile from the launching
 * intent, shows wallet and trade balances, a rotating banner strip and the current address, and
 * sends each tile tap to a child activity, sometimes after a server check. Each network call is an
 * AsyncTask inner class: it packs key/value rows for Request, usually shows a blocking progress
 * dialog, and acts on the reply on the UI thread. Location is mandatory: startup checks or
 * requests the GPS setting through Play services, and only then loads balances and the profile
 * picture and records a cached or fresh fix. Child activities report new balances through
 * onActivityResult, which writes them back with a one-character ₹ prefix that the click handlers
 * later strip with substring(1).
 */
package com.rallerel.pay.softpay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valnero.avanitelecom.BiometricBanking;
import com.valnero.avanitelecom.Ekyc;
import com.valnero.avanitelecom.IrisBanking;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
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

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Retailer extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. That method also
     * matches the bare literals 2, 102, 1012 and 1013, so a new code must avoid those as well.
     * Prelonch and ABCD are also activity class names: in an expression the bare name resolves to
     * this int, while Prelonch.class and ABCD.class still name the classes.
     */
    private static int Request_Code = 1, PURCHASE_PAN = 144, StartGame = 145, DthActivity = 147, Prelonch = 148,
            IMT = 149, REGISTER_AEPS = 150, INSTANT_TRANSFER = 151, SMART_COLLECT = 152, ABCD = 153,
            EKYC_RQST_CODE =
            154, MiniStatement = 146, CREATE_RECP_CALL = 10001, DMT_CUSTM_CALL = 10002;
    /**
     * Dashboard tiles and side-panel entries. onCreate attaches a click listener to most of them,
     * and most listeners first collapse sliderpanel before acting.
     */
    private LinearLayout mobilerechargepanel, electricitybill, transactionhistory,
            aepspanel, dthpanelNew, spinngame, hambargarpanel, sliderpanel, linearLayout, kycupdate,
            panCoupon, securityLayout, insurance, poslayout, instantmoneytranfer, moneytransfer,
            aepstransactionhistory, raiscomplaint, aboutLayout, aepsiris;
    /**
     * Wraps AddContainer; autoScroll moves it one banner width at a time and then jumps back to
     * the start.
     */
    private HorizontalScrollView horizontalScrollView;
    /**
     * Holds one CardView per banner bitmap, in the order the server listed them. autoScroll reads
     * child widths by index, so the order and count must match ScrollImageCount.
     */
    private LinearLayout AddContainer;
    /**
     * addbal starts the smart-collect path and addbaltrade the transfer path. refwalbal and
     * reftradebal each refresh one balance, and detectlocation asks for a new fix.
     */
    private ImageView closeicon, addbal, addbaltrade, profimg, detectlocation, refwalbal, reftradebal;
    private Context context;
    private WebView webviewone;
    private Intent intent;
    /**
     * WalletBalance and TradeBalance show a balance as ₹ followed by the amount. Many handlers
     * read them back and drop the first character, so anything written here must keep exactly that
     * one-character prefix.
     */
    private TextView showaddress, TradeBalance, WalletBalance, retailername;
    /**
     * Profile values from the launching intent, plus state shared by the handlers. Latitude and
     * Longitude are "" at first, "0" while a fix is awaited, and decimal text once known. An empty
     * marchent_key sends AEPS-related taps to RegisterAEPS. A comission of "notset" blocks those
     * services. Path is the directory that image files are read from and written to.
     */
    private String uid = "", business_name = "", contact_person = "", email = "", phone =
            "", address = "", usertype = "", marchent_key = "", adhar = "", pin = "", district =
            "", state = "", pan = "", profileimage = "", comission = "", dmtcomission =
            "", iskycrequired = "", count = "", Path = "", Latitude = "", Longitude = "";
    /**
     * The listener DetectLocation registered most recently, kept so DetectLocation, the banking
     * launches, onBackPressed and onDestroy can unregister it. Both stay null until DetectLocation
     * first runs.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * Opened in turnGPSOn or in the settings result. The location listener writes its fix through
     * this field, so it has to be assigned before a fix arrives.
     */
    private SqLite sqLite = null;
    /**
     * Rebuilt on each settings check in turnGPSOn and manualyDetectLocation; no other code reads
     * them.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;
    /**
     * Request code for the system dialog that asks the user to turn location on. Its answer is
     * handled in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 214;
    /**
     * Banner image views added by ShowSliderImage. Entries are appended on each load and never
     * removed.
     */
    private ArrayList<ImageView> imageViews = null;
    /**
     * Number of banners currently in AddContainer. autoScroll scrolls forward until counter
     * reaches ScrollImageCount - 1.
     */
    private int ScrollImageCount = 0;
    private Bitmap[] bitmaps_global = null;
    /**
     * One timer shared by autoScroll and stopScroll. A java.util.Timer cannot take new tasks after
     * cancel, and autoScroll swallows the resulting exception.
     */
    private Timer t;
    private String merchantTxnId = "";
    /**
     * Set to "fingerprint" or "irish" just before IsFinfPayKycRequired runs. Read again after that
     * task and after the e-KYC result to pick the banking screen.
     */
    private String biomatricBankingtype = "";
    /**
     * Index of the banner the strip has scrolled to; autoScroll advances it and resets it to 0.
     */
    private int counter = 0;
    /**
     * Reads the profile extras, binds views and wires every tile, then starts the location check,
     * the banner load and the re-KYC check. getStringExtra returns null for a missing extra, so
     * any absent key replaces the "" default with null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer);
        intent = getIntent();
        context = this;
        uid = intent.getStringExtra("uid");
        business_name = intent.getStringExtra("business_name");
        contact_person = intent.getStringExtra("contact_person");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        address = intent.getStringExtra("address");
        usertype = intent.getStringExtra("usertype");
        adhar = intent.getStringExtra("adhar");
        pin = intent.getStringExtra("pin");
        district = intent.getStringExtra("district");
        state = intent.getStringExtra("state");
        pan = intent.getStringExtra("pan");
        profileimage = intent.getStringExtra("profileimage");
        comission = intent.getStringExtra("comission");
        dmtcomission = intent.getStringExtra("dmt_comission");
        iskycrequired = intent.getStringExtra("iskycrequired");
        count = intent.getStringExtra("count");
        aepsiris = findViewById(R.id.aepsiris);
        linearLayout = findViewById(R.id.linearLayout);
        moneytransfer = findViewById(R.id.moneytransfer);
        AddContainer = findViewById(R.id.AddContainer);
        dthpanelNew = findViewById(R.id.dthpanelNew);
        hambargarpanel = findViewById(R.id.hambargarpanel);
        sliderpanel = findViewById(R.id.sliderpanel);
        closeicon = findViewById(R.id.closeicon);
        profimg = findViewById(R.id.profimg);
        TradeBalance = findViewById(R.id.TradeBalance);
        WalletBalance = findViewById(R.id.WalletBalance);
        retailername = findViewById(R.id.retailername);
        addbal = findViewById(R.id.addbal);
        addbaltrade = findViewById(R.id.addbaltrade);
        aepspanel = findViewById(R.id.aepspanel);
        detectlocation = findViewById(R.id.detectlocation);
        showaddress = findViewById(R.id.showaddress);
        spinngame = findViewById(R.id.spinngame);
        mobilerechargepanel = findViewById(R.id.mobilerechargepanel);
        aepstransactionhistory = findViewById(R.id.aepstransactionhistory);
        transactionhistory = findViewById(R.id.transactionhistory);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        electricitybill = findViewById(R.id.electricitybill);
        kycupdate = findViewById(R.id.kycupdate);
        panCoupon = findViewById(R.id.panCoupon);
        securityLayout = findViewById(R.id.securityLayout);
        webviewone = findViewById(R.id.webviewone);
        insurance = findViewById(R.id.insurance);
        poslayout = findViewById(R.id.poslayout);
        instantmoneytranfer = findViewById(R.id.instantmoneytranfer);
        refwalbal = findViewById(R.id.refwalbal);
        reftradebal = findViewById(R.id.reftradebal);
        addbaltrade = findViewById(R.id.addbaltrade);
        aboutLayout = findViewById(R.id.aboutLayout);
        raiscomplaint = findViewById(R.id.raiscomplaint);
        retailername.setText(contact_person);
        showaddress.setMovementMethod(new ScrollingMovementMethod());
        // Path is set before FetchAndShowImage and ShowSliderImage run, because both build file
        // locations from it.
        Path = new DIR(Retailer.this).createDirectory();
        imageViews = new ArrayList<>();
        // Loads a page bundled in the app's assets into the web view.
        webviewone.loadUrl("file:///android_asset/winner.html");
        // The timer must exist before ShowSliderImage finishes, because its result calls
        // autoScroll, which schedules on t.
        t = new Timer();
        // Complaint entry: collapses the panel and shows a full-screen dialog with a text box. The
        // variable okbutton is bound to the view closebutto and only closes the dialog. The
        // variable cancelbutton is bound to the view okbutton and submits the text.
        raiscomplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This pattern repeats in most handlers. It hides the panel and sets its width to
                // 0 so it takes no layout space; hambargarpanel restores the width.
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                AlertDialog.Builder alert2 = new AlertDialog.Builder(context);
                alert2.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.emaillayout, null);
                final AlertDialog dialogx;
                final EditText responce = dialogView.findViewById(R.id.responce);
                ImageView okbutton = dialogView.findViewById(R.id.closebutto);
                ImageView cancelbutton = dialogView.findViewById(R.id.okbutton);
                alert2.setView(dialogView);
                dialogx = alert2.create();
                // Copies the dialog's current window attributes and widens both sizes to
                // MATCH_PARENT so the dialog fills the screen. The transparent background lets the
                // inflated layout draw its own frame.
                WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
                wm.copyFrom(dialogx.getWindow().getAttributes());
                wm.height = WindowManager.LayoutParams.MATCH_PARENT;
                wm.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogx.getWindow().setAttributes(wm);
                dialogx.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogx.show();
                okbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogx.cancel();
                    }
                });
                cancelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogx.cancel();
                        // The text is trimmed first, so input made only of spaces sends nothing.
                        // Any other text starts SendComplain, whose reply is shown in a message
                        // box.
                        String getresponce = responce.getText().toString().trim();
                        if (!getresponce.equalsIgnoreCase("")) {
                            new SendComplain(getresponce).execute();
                        }
                    }
                });
            }
        });
        // Shows the device's Build fields together with fixed app version text typed into the
        // string.
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                String model = android.os.Build.MODEL;
                String board = Build.BOARD;
                String brand = Build.BRAND;
                String device = Build.DEVICE;
                String display = Build.DISPLAY;
                String manufacturer = Build.MANUFACTURER;
                int sdkInt = Build.VERSION.SDK_INT;
                String release = Build.VERSION.RELEASE;
                MessageBox("Model : " + model + "\nBoard : " + board + "\nBrand : " + brand + "" +
                        "\nDevice : " + device + "\nDisplay : " + display + "\nManufacturer : " +
                        manufacturer + "\nProduct : " + Build.PRODUCT + "\nVersion Code : 52\n" +
                        "Version Name : 18.3.5\nSDK INT : " + sdkInt + "\nVersion Release : " +
                        release, context);
            }
        });
        // Each icon refreshes only its own balance; RefreshBalance passes the type to the server
        // and picks the label to update.
        refwalbal.setOnClickListener(view -> new RefreshBalance("wallet").execute());
        reftradebal.setOnClickListener(view -> new RefreshBalance("trade").execute());
        transactionhistory.setOnClickListener(view -> {
            // substring(1) removes the ₹ prefix, so "₹250.00" becomes "250.00". Both values are
            // read before the panel is collapsed and sent as plain amounts.
            String walbal = WalletBalance.getText().toString().trim().substring(1);
            String tradebal = TradeBalance.getText().toString().trim().substring(1);
            if (sliderpanel.getVisibility() == View.VISIBLE) {
                sliderpanel.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                params.width = 0;
                sliderpanel.setLayoutParams(params);
            }
            try {
                Intent it = new Intent(context, MyTransaction.class);
                it.putExtra("uid", uid);
                it.putExtra("W_ballance", walbal);
                it.putExtra("T_Balance", tradebal);
                startActivity(it);
            } catch (Exception c) {
            }
        });
        // The point-of-sale tile gets the wallet amount without the ₹. It leaves the side panel as
        // it is, and its result arrives under the Prelonch request code.
        poslayout.setOnClickListener(view -> {
            Intent prelonch = new Intent(context, Prelonch.class).putExtra("uid", uid);
            prelonch.putExtra("W_ballance", WalletBalance.getText().toString().trim().substring(1));
            startActivityForResult(prelonch, Prelonch);
        });
        // Opens the insurance screen with only the uid. It does not collapse the side panel.
        insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, Insurance.class);
                in.putExtra("uid", uid);
                startActivity(in);
            }
        });
        // Iris banking entry. The same three checks run in order: a registered merchant key, a
        // commission that is set, then a known location. For example, with marchent_key "" the
        // user is sent to RegisterAEPS, and with Latitude "0" a wait message is shown.
        aepsiris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                if (!marchent_key.equalsIgnoreCase("")) {
                    if (!comission.equalsIgnoreCase("notset")) {
                        if (!Latitude.equalsIgnoreCase("0") && !Longitude.equalsIgnoreCase("0")) {
                            // The type is stored before the task starts, because the task's result
                            // and a later e-KYC result both branch on it.
                            biomatricBankingtype = "irish";
                            new IsFinfPayKycRequired().execute();
                        } else {
                            MessageBox("GPS has not detected your location. Please wait",
                                    context);
                        }

                    } else {
                        MessageBox("Your Master White Level has not set retailer commission.",
                                context);
                    }
                } else {
                    // Registration screen for a retailer without a merchant key. Its result under
                    // REGISTER_AEPS supplies the key and commission.
                    Intent in = new Intent(context, RegisterAEPS.class);
                    in.putExtra("uid", uid);
                    in.putExtra("contact_person", contact_person);
                    in.putExtra("business_name", business_name);
                    in.putExtra("phone", phone);
                    in.putExtra("phone", phone);
                    in.putExtra("Latitude", Latitude);
                    in.putExtra("Longitude", Longitude);
                    startActivityForResult(in, REGISTER_AEPS);
                }
            }
        });
        dthpanelNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // DTH needs a positive wallet balance. "₹0.00" gives "0.00", parses to 0.0 and
                // shows the insufficient-balance toast; "₹15" opens Dth.
                String walBal = WalletBalance.getText().toString().trim().substring(1);
                try {
                    double d = Double.parseDouble(walBal);
                    if (d > 0) {
                        Intent intent = new Intent(context, Dth.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("w_balance", walBal);
                        startActivityForResult(intent, DthActivity);
                    } else {
                        Toast.makeText(context, "You don't have sufficient balance to perform " +
                                "DTH" +
                                " operation.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception p) {
                    // If the label text is not a number after its first character, parseDouble
                    // throws and the exception message is shown instead.
                    Toast.makeText(context, p.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        spinngame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check runs before the panel is collapsed, so when offline the panel
                // stays as it was and only a toast appears.
                if (!isNetworkConnected()) {
                    Toast.makeText(context, "Without network connection you can't move to" +
                            " game.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                String walBal = WalletBalance.getText().toString().trim().substring(1);
                Intent intent = new Intent(context, SpinnGame.class);
                intent.putExtra("uid", uid);
                intent.putExtra("W_ballance", walBal);
                startActivityForResult(intent, StartGame);
            }
        });
        // Security settings get the uid, phone and contact name; no result is expected.
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                Intent intent = new Intent(context, SucurityActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("phone", phone);
                intent.putExtra("name", contact_person);
                startActivity(intent);
            }
        });
        panCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // PAN coupon purchase gets the wallet amount, and the returned balance arrives
                // under PURCHASE_PAN.
                String getCurrency = WalletBalance.getText().toString().trim().substring(1);
                Intent intent = new Intent(context, PurchasePanCoupon.class);
                intent.putExtra("wallet_balance", getCurrency);
                intent.putExtra("uid", uid);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, PURCHASE_PAN);
            }
        });
        electricitybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Electricity bill flow, including the current coordinates, which may still be
                // "0". Its result comes back under the literal code 1013.
                String getCurrency = WalletBalance.getText().toString().trim().substring(1);
                Intent intent = new Intent(context, ElectricitySelectStateBoard.class);
                intent.putExtra("wallet_balance", getCurrency);
                intent.putExtra("uid", uid);
                intent.putExtra("phone", phone);
                intent.putExtra("Latitude", Latitude);
                intent.putExtra("Longitude", Longitude);
                startActivityForResult(intent, 1013);
            }
        });
        kycupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Opens KYC with iabackpermitted true, unlike the re-KYC path in
                // CheckIsRekycRequired, which opens CoverForKyc.
                Intent intent = new Intent(context, KYC.class);
                intent.putExtra("uid", uid);
                intent.putExtra("iabackpermitted", true);
                startActivity(intent);
            }
        });
        mobilerechargepanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Mobile recharge gets the wallet amount; the new balance comes back under the
                // literal code 1012.
                String getCurrency = WalletBalance.getText().toString().trim().substring(1);
                Intent intent = new Intent(context, ReceiveContact.class);
                intent.putExtra("wallet_balance", getCurrency);
                intent.putExtra("uid", uid);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, 1012);
            }
        });
        aepstransactionhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler collapses the panel without first checking visibility. AEPS history
                // needs registration and a set commission but no location.
                sliderpanel.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                params.width = 0;
                sliderpanel.setLayoutParams(params);
                if (!marchent_key.equalsIgnoreCase("")) {
                    if (!comission.equalsIgnoreCase("notset")) {
                        Intent intent = new Intent(context, AepsbalanceSheet.class);
                        intent.putExtra("marchent_key", marchent_key);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    } else {
                        MessageBox("Your upper level has not set retailer commission.", context);
                    }
                } else {
                    Intent in = new Intent(context, RegisterAEPS.class);
                    in.putExtra("uid", uid);
                    in.putExtra("contact_person", contact_person);
                    in.putExtra("business_name", business_name);
                    in.putExtra("phone", phone);
                    in.putExtra("Latitude", Latitude);
                    in.putExtra("Longitude", Longitude);
                    startActivityForResult(in, REGISTER_AEPS);
                }
            }
        });
        hambargarpanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the side panel at 240 dp converted to pixels. With density 2.0 the width
                // becomes 480 px; with density 3.0 it becomes 720 px.
                sliderpanel.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams myParams = sliderpanel.getLayoutParams();
                myParams.width = (int) (240 * getResources().getDisplayMetrics().density);
                sliderpanel.setLayoutParams(myParams);
            }
        });
        closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel the same way the other handlers do: invisible with zero width.
                sliderpanel.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams myParams = sliderpanel.getLayoutParams();
                myParams.width = 0;
                sliderpanel.setLayoutParams(myParams);
            }
        });
        addbal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Adding wallet balance first asks the server whether smart collect is permitted,
                // and that answer decides which screen opens.
                new IsPermittedForSmartCollect().execute();
            }
        });
        addbaltrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Adding trade balance first asks the server about instant transfer, and that
                // answer decides between InstantTransfer and TransfarBalance.
                new IspermittedForInstantTransfer().execute();
            }
        });
        // Fingerprint banking entry, with the same checks as the iris entry but storing
        // "fingerprint" as the type.
        aepspanel.setOnClickListener(view -> {
            if (sliderpanel.getVisibility() == View.VISIBLE) {
                sliderpanel.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                params.width = 0;
                sliderpanel.setLayoutParams(params);
            }
            if (!marchent_key.equalsIgnoreCase("")) {
                if (!comission.equalsIgnoreCase("notset")) {
                    if (!Latitude.equalsIgnoreCase("0") && !Longitude.equalsIgnoreCase("0")) {
                        biomatricBankingtype = "fingerprint";
                        new IsFinfPayKycRequired().execute();
                    } else {
                        MessageBox("GPS has not detected your location. Please wait", context);
                    }
                } else {
                    MessageBox("Your Master White Level has not set retailer " +
                            "commission.", context);
                }
            } else {
                Intent in = new Intent(context, RegisterAEPS.class);
                in.putExtra("uid", uid);
                in.putExtra("contact_person", contact_person);
                in.putExtra("business_name", business_name);
                in.putExtra("phone", phone);
                in.putExtra("Latitude", Latitude);
                in.putExtra("Longitude", Longitude);
                startActivityForResult(in, REGISTER_AEPS);
            }
        });
        moneytransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // Here the ₹ is dropped before trimming. Since the labels are written as "₹" plus
                // the value with no space, the result matches the other handlers.
                final String TradeBal = TradeBalance.getText().toString().substring(1).trim();
                final String WalletBal = WalletBalance.getText().toString().substring(1).trim();

                Intent intent = new Intent(context, ABCD.class);
                intent.putExtra("uid", uid);
                intent.putExtra("tadeBalance", TradeBal);
                intent.putExtra("walletbalance", WalletBal);
                // The result under ABCD carries both new balances.
                startActivityForResult(intent, ABCD);
            }
        });
        detectlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // A manual location request runs the same GPS settings check as startup, but on
                // success it only asks for a fresh fix.
                manualyDetectLocation();
            }
        });
        instantmoneytranfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sliderpanel.getVisibility() == View.VISIBLE) {
                    sliderpanel.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = sliderpanel.getLayoutParams();
                    params.width = 0;
                    sliderpanel.setLayoutParams(params);
                }
                // This tile starts nothing and only shows a notice pointing to another service.
                MessageBox("IMT service is temporary suspended.Please use ABCD", context);
            }
        });
        // Placeholder text until a cached or fresh fix is geocoded into an address.
        showaddress.setText("Please wait your location is being detected.");
        // These three start independently. turnGPSOn may finish later through the settings dialog,
        // while the banner load and re-KYC check run in the background at the same time.
        turnGPSOn();
        new ShowSliderImage().execute();
        new CheckIsRekycRequired().execute();
    }

    /**
     * Sends the complaint text with the uid and shows whatever the server replies, including an
     * empty reply, in a message box.
     */
    class SendComplain extends AsyncTask<String, String, String> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.SendComplain);
        private int RowLen = 2;
        /**
         * Each MetaData row is a key/value pair, and RowLen tells Request how many rows to send.
         * The other tasks here use the same layout.
         */
        private String[][] MetaData = new String[RowLen][2];

        public SendComplain(String Text) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "complain";
            MetaData[1][1] = Text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this action
            // immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox(s, context);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Confirms that the GPS provider is enabled, asking the user through Play services if it is
     * not, and then requests a single fresh fix.
     */
    private void manualyDetectLocation() {
        LocationManager Isgps = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        boolean isgpsenabled = Isgps.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isgpsenabled) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            // This request is used only to check and change the device settings. Actual readings
            // come from LocationManager in DetectLocation.
            LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest
                    .PRIORITY_HIGH_ACCURACY).setInterval(1000);
            builder.addLocationRequest(locationRequest);
            // setAlwaysShow marks location as needed for the app to continue. setNeedBle also asks
            // for Bluetooth LE scanning to be usable.
            builder.setAlwaysShow(true);
            builder.setNeedBle(true);
            mLocationSettingsRequest = builder.build();
            mSettingsClient = LocationServices.getSettingsClient(context);
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener
                    (new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    LocationSettingsStates getStates = locationSettingsResponse
                            .getLocationSettingsStates();
                    // A successful check with GPS absent or unusable does nothing, and no fix is
                    // requested.
                    if (getStates.isGpsPresent() && getStates.isGpsUsable()) {
                        DetectLocation();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Settings-check failures carry a status code. RESOLUTION_REQUIRED shows the
                    // system dialog, whose answer arrives in onActivityResult under
                    // REQUEST_CHECK_SETTINGS. Other codes than the two listed are ignored.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes
                                .RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(Retailer.this , REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException siee) {
                                Toast.makeText(context, "Without location service " +
                                                "you can't use the app",
                                        Toast.LENGTH_LONG).show();
                                // finish closes this screen, and finishAffinity also closes the
                                // activities below it in the task that share its affinity, which
                                // ends the app's visible stack.
                                finish();
                                finishAffinity();
                            }
                            break;
                        case LocationSettingsStatusCodes
                                .SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(context, "Settings Change Unavailable",
                                    Toast.LENGTH_LONG).show();
                            finish();
                            finishAffinity();
                            break;
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    // A cancelled settings check is treated the same as a refusal: the app closes.
                    Toast.makeText(context, "Without location service you can't use the app",
                            Toast.LENGTH_LONG).show();
                    finish();
                    finishAffinity();
                }
            });
        } else {
            DetectLocation();
        }
    }

    /**
     * Startup gate: balances, the profile image and the location are loaded only once GPS is on,
     * either at once or after the settings dialog returns to onActivityResult.
     */
    private void turnGPSOn() {
        LocationManager Isgps = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        boolean isgpsenabled = Isgps.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isgpsenabled) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest
                    .PRIORITY_HIGH_ACCURACY).setInterval(1000);
            builder.addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            builder.setNeedBle(true);
            mLocationSettingsRequest = builder.build();
            mSettingsClient = LocationServices.getSettingsClient(context);
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener
                    (new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    LocationSettingsStates getStates = locationSettingsResponse
                            .getLocationSettingsStates();
                    if (getStates.isGpsPresent() && getStates.isGpsUsable()) {
                        // Balances and the profile picture load only on this path, so a device
                        // whose GPS stays unusable never shows them.
                        new GetBalances(uid).execute();
                        new FetchAndShowImage(profimg, profileimage).execute();
                        sqLite = new SqLite(context, "ecyberpoint");
                        ArrayList<ArrayList> loc_ation = sqLite.getElement("loc_ation");
                        // With no cached row a fix is requested, and "0" marks the position as
                        // unknown. The fix is delivered on this same main thread, so the "0" is
                        // written before the listener can overwrite it.
                        if (loc_ation.size() == 0) {
                            DetectLocation();
                            Latitude = "0";
                            Longitude = "0";
                        } else {
                            // Column 1 is latitude and column 2 is longitude, as stored by the
                            // listener. Column 0 is row_id. The cached text is parsed back to
                            // double for geocoding.
                            Latitude = String.valueOf(loc_ation.get(0).get(1));
                            Longitude = String.valueOf(loc_ation.get(0).get(2));
                            String dd = getAddress(Double.parseDouble(Latitude), Double
                                    .parseDouble(Longitude));
                            showaddress.setText(dd);
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes
                                .RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(Retailer.this , REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException siee) {
                                Toast.makeText(context, "Without location service " +
                                                "you can't use the app",
                                        Toast.LENGTH_LONG).show();
                                finish();
                                finishAffinity();
                            }
                            break;
                        case LocationSettingsStatusCodes
                                .SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(context, "Settings Change Unavailable",
                                    Toast.LENGTH_LONG).show();
                            finish();
                            finishAffinity();
                            break;
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Toast.makeText(context, "Without location service you can't use the app",
                            Toast.LENGTH_LONG).show();
                    finish();
                    finishAffinity();
                }
            });
        } else {
            // Same startup load as the success listener above, for a device whose GPS provider is
            // already on.
            new GetBalances(uid).execute();
            new FetchAndShowImage(profimg, profileimage).execute();
            sqLite = new SqLite(context, "ecyberpoint");
            ArrayList<ArrayList> loc_ation = sqLite.getElement("loc_ation");
            if (loc_ation.size() == 0) {
                DetectLocation();
                Latitude = "0";
                Longitude = "0";
            } else {
                Latitude = String.valueOf(loc_ation.get(0).get(1));
                Longitude = String.valueOf(loc_ation.get(0).get(2));
                String dd = getAddress(Double.parseDouble(Latitude), Double.parseDouble
                        (Longitude));
                showaddress.setText(dd);
            }
        }
    }

    /**
     * Registers a new one-shot listener, first removing any earlier one so only one listener is
     * active. Errors from the removal are ignored.
     */
    private void DetectLocation() {
        if (locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception r) {
            }
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new EcyberpointLocationListener();
        // Both location permissions must already be granted. Otherwise no updates are requested
        // and the position keeps its current value, which may be "0".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Criteria c = new Criteria();
            c.setPowerRequirement(Criteria.POWER_LOW);
            c.setAccuracy(Criteria.ACCURACY_FINE);
            // The criteria ask for low power and fine accuracy. Passing false lets getBestProvider
            // return a provider even if it is currently disabled.
            String provider = locationManager.getBestProvider(c, false);
            try {
                // Minimum interval 1000 ms and minimum distance 0. The listener unregisters itself
                // on the first reading, so each call yields at most one fix.
                locationManager.requestLocationUpdates(provider, 1000, 0f, locationListener);
            } catch (Exception r) {
            }
        }
    }

    /**
     * A minimal message dialog with no buttons. The user dismisses it with back or by tapping
     * outside, and any failure while building or showing it is swallowed.
     */
    public void MessageBox(String Message) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage(Message);
            builder1.setCancelable(true);
            builder1.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Two calls in sequence. The first looks up an id for marchent_key. The second asks for a key
     * for the given merchantTxnId and that id. The two replies are combined into a report link
     * that is shared as plain text.
     */
    class GetUrl extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getuid);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];
        private String merchantTxnId;

        public GetUrl(String merchantTxnId) {
            MetaData[0][0] = "marchent_key";
            MetaData[0][1] = marchent_key;
            this.merchantTxnId = merchantTxnId;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<String> s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog closes in every case. A null result from doInBackground,
                    // meaning the first reply was empty, shows nothing further.
                    dialog1.cancel();
                    if (s != null) {
                        // Element 0 is the first reply and element 1 the second, so replies "U7"
                        // and "K9" produce "...?rm=K9&xm=U7".
                        String msg = VoltStorage.getUrlprintreport() + "?rm=" + s.get(1) + "&xm=" +
                                "" + s.get(0);
                        Intent sendIntent = new Intent();
                        sendIntent.setType("text/plain");
                        sendIntent.setAction("android.intent.action.SEND");
                        // The send intent is limited to one fixed package. If no activity can take
                        // it, the exception message is shown as a toast.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra("android.intent.extra.TEXT", msg);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(sendIntent, "Transaction Slip URL"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> ArList = new ArrayList<>();
            String res = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            if (!res.equalsIgnoreCase("")) {
                ArList.add(res);
                // The fields are overwritten for the second call. An AsyncTask instance runs only
                // once, so this cannot affect a later run.
                URL = VoltStorage.getUrlHybrid();
                FunctionName = "getrequestkey";
                RowLen = 2;
                MetaData = new String[RowLen][2];
                MetaData[0][0] = "merchantTxnId";
                MetaData[0][1] = merchantTxnId;
                MetaData[1][0] = "uid";
                MetaData[1][1] = res;
                String res1 = new Request().RequestToWebServer(URL, FunctionName, MetaData,
                        RowLen);
                ArList.add(res1);
                return ArList;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true when any network is active. It does not check whether the server can actually
     * be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Sends the uid and the current coordinates so the server can send an OTP. A status of true
     * opens the OTP entry dialog.
     */
    class SendOtpFromFingPay extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.sendFingPayOtp);
        private int RowLen = 3;
        private String[][] MetaData = new String[RowLen][2];

        public SendOtpFromFingPay() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "latitude";
            MetaData[1][1] = Latitude;
            MetaData[2][0] = "longitude";
            MetaData[2][1] = Longitude;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(() -> {
                dialog1.cancel();
                if (!s.equalsIgnoreCase("")) {
                    try {
                        // The reply wraps a "Result" value that holds status and message, for
                        // example {"Result":{"status":true,"message":"sent"}}. getString returns a
                        // nested object as JSON text, so the second parse works whether Result is
                        // an object or a string holding JSON.
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("Result");
                        jsonObject = new JSONObject(result);
                        boolean sts = jsonObject.getBoolean("status");
                        String msg = jsonObject.getString("message");
                        if (sts) {
                            final AlertDialog.Builder alert2 = new AlertDialog.Builder(context);
                            alert2.setCancelable(false);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.otplayoutfing, null);
                            final AlertDialog dialogx;
                            final EditText responce = dialogView.findViewById(R.id.responce);
                            TextView okbutton = dialogView.findViewById(R.id.okbutton);
                            TextView cancelbutton =
                                    dialogView.findViewById(R.id.cancelbutton);
                            TextView resendbutton =
                                    dialogView.findViewById(R.id.resendbutton);
                            alert2.setView(dialogView);
                            dialogx = alert2.create();
                            WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
                            wm.copyFrom(dialogx.getWindow().getAttributes());
                            wm.height = WindowManager.LayoutParams.MATCH_PARENT;
                            wm.width = WindowManager.LayoutParams.MATCH_PARENT;
                            dialogx.getWindow().setAttributes(wm);
                            dialogx.getWindow().setBackgroundDrawableResource(android.R.color
                                    .transparent);
                            dialogx.show();
                            // An empty OTP keeps the dialog open with a toast. Otherwise the
                            // dialog closes and VerifyFingPayOtp checks the code.
                            okbutton.setOnClickListener(view -> {
                                String otnum = responce.getText().toString().trim();
                                if (!otnum.equalsIgnoreCase("")) {
                                    dialogx.cancel();
                                    new VerifyFingPayOtp(otnum).execute();
                                } else {
                                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                                }
                            });
                            resendbutton.setOnClickListener(view -> {
                                dialogx.cancel();
                                // Resending creates a new task, because an AsyncTask instance
                                // cannot be executed twice.
                                new SendOtpFromFingPay().execute();
                            });
                            cancelbutton.setOnClickListener(view -> dialogx.cancel());
                        } else {
                            // A false status shows the server's message; parse errors show the
                            // exception message instead.
                            MessageBox(msg);
                        }
                    } catch (Exception n) {
                        MessageBox(n.getMessage());
                    }
                } else {
                    MessageBox("No response found");
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Asks whether the merchant must complete verification before biometric banking. A reply of
     * "requ" starts the OTP and e-KYC chain. Any other non-empty reply goes straight to the
     * banking screen chosen by biomatricBankingtype.
     */
    class IsFinfPayKycRequired extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string
                .isverificationrequired);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public IsFinfPayKycRequired() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (!s.equalsIgnoreCase("")) {
                        if (s.equalsIgnoreCase("requ")) {
                            new SendOtpFromFingPay().execute();
                        } else {
                            // A type other than "fingerprint" or "irish" launches nothing.
                            if (biomatricBankingtype.equalsIgnoreCase("fingerprint")) {
                                Intent intent = new Intent(Retailer.this, BiometricBanking.class);
                                intent.putExtra("latitude", Latitude);
                                intent.putExtra("longitude", Longitude);
                                intent.putExtra("subMerchantId", marchent_key);
                                final String TradeBal =
                                        TradeBalance.getText().toString().substring(1).trim();
                                intent.putExtra("tadeBalance", TradeBal);
                                // Location updates stop before leaving, since the coordinates are
                                // passed as fixed extras. A null manager makes this throw, and the
                                // exception is swallowed.
                                try {
                                    locationManager.removeUpdates(locationListener);
                                } catch (Exception e) {
                                }
                                // Request_Code is 1, and its result carries tradeAmount for the
                                // trade label.
                                startActivityForResult(intent, Request_Code);
                            } else if (biomatricBankingtype.equalsIgnoreCase("irish")) {
                                Intent intent = new Intent(Retailer.this, IrisBanking.class);
                                intent.putExtra("latitude", Latitude);
                                intent.putExtra("longitude", Longitude);
                                intent.putExtra("subMerchantId", marchent_key);
                                final String TradeBal =
                                        TradeBalance.getText().toString().substring(1).trim();
                                intent.putExtra("tadeBalance", TradeBal);
                                try {
                                    locationManager.removeUpdates(locationListener);
                                } catch (Exception e) {
                                }
                                startActivityForResult(intent, Request_Code);
                            }
                        }
                    } else {
                        MessageBox("No response receive.");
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
     * Checks the OTP entered for the uid. A true status opens Ekyc for the merchant, and its
     * outcome returns under EKYC_RQST_CODE.
     */
    class VerifyFingPayOtp extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.VerifyFingPayOtp);
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];

        public VerifyFingPayOtp(String otp) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "otp";
            MetaData[1][1] = otp;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(() -> {
                dialog1.cancel();
                if (!s.equalsIgnoreCase("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String Result = jsonObject.getString("Result");
                        jsonObject = new JSONObject(Result);
                        boolean status = jsonObject.getBoolean("status");
                        String message = jsonObject.getString("message");
                        if (status) {
                            // After a successful e-KYC, onActivityResult continues to the banking
                            // screen using the type stored before the chain began.
                            Intent intent = new Intent(context, Ekyc.class);
                            intent.putExtra("uid", uid);
                            intent.putExtra("subMerchantId", marchent_key);
                            startActivityForResult(intent, EKYC_RQST_CODE);
                        } else {
                            MessageBox(message);
                        }
                    } catch (Exception e) {
                        MessageBox(e.getMessage());
                    }
                } else {
                    MessageBox("No response received");
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }
    }

    /**
     * Fetches both balances and the merchant key in one call, sending any locally stored game
     * points along with it. The reply is three "~"-separated parts.
     */
    class GetBalances extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        /**
         * Unlike the other tasks, this one uses the retailer endpoint rather than the hybrid one.
         */
        private String URL = VoltStorage.getUrlretailer();
        private String FunctionName = getResources().getString(R.string
                .GetBalance_AEPSBalance);
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];

        /**
         * Only row 0 is filled here; row 1 is filled in doInBackground, because it needs a
         * database read that should stay off the UI thread.
         */
        public GetBalances(String user_id) {
            MetaData[0][0] = "user_id";
            MetaData[0][1] = user_id;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        // The parts are wallet, trade and merchant key: "120.50~300~MK1" shows
                        // ₹120.50 and ₹300 and stores MK1. A reply "120~300" still updates both
                        // labels, then data[2] throws and the key is left unchanged.
                        String[] data = s.split("~");
                        WalletBalance.setText("\u20B9" + data[0]);
                        TradeBalance.setText("\u20B9" + data[1]);
                        marchent_key = data[2];
                    } catch (Exception x) {
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Locally stored game points are sent along with the balance request and cleared once the server answered
            MetaData[1][0] = "pointrecord";
            SqLite sqLite = new SqLite(context, "ecyberpoint");
            // The table is created on first use so the read below always has a table to query.
            if (!sqLite.isTablePresent("gamerecord")) {
                String s = "create table gamerecord(" +
                        "row_id integer primary key autoincrement," +
                        "uid text," +
                        "point text" +
                        ")";
                sqLite.createTable(s);
            }
            ArrayList<ArrayList> ar = sqLite.getElement("gamerecord");
            int cnt = ar.size();
            String pointrecord = "";
            if (cnt > 0) {
                // Column 2 is the point value, since columns are row_id, uid and point. Rows
                // holding "5" and "10" give "5~10" after the trailing "~" is cut; no rows give
                // "notfound".
                for (int i = 0; i < cnt; i++) {
                    pointrecord += ar.get(i).get(2).toString() + "~";
                }
                pointrecord = pointrecord.substring(0, pointrecord.length() - 1);
            } else {
                pointrecord = "notfound";
            }
            MetaData[1][1] = pointrecord;
            String s = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            // Rows are cleared only if some were sent and the server replied. An empty reply keeps
            // them for the next refresh.
            if (cnt > 0 && !s.equals("")) {
                sqLite.deleteElement("gamerecord");
            }
            return s;
        }
    }

    /**
     * Looks up a money-transfer customer by phone. It sends a checksum with the merchant id, a key
     * from resources and the agent id (the merchant key). The reply status decides whether an OTP
     * was sent, an existing customer is opened, or the lookup failed.
     */
    class GetDMTData extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL, FunctionName;
        private int RowLen;
        private String[][] MetaData;
        private AlertDialog dialog2;

        public GetDMTData(String phone, AlertDialog dialog) {
            String marchentid = getResources().getString(R.string.marchentid);
            String dmtkey = getResources().getString(R.string.dmtkey);
            String saultkey = getResources().getString(R.string.saultkey);
            String agentid = marchent_key;
            // The checksum input is the plain concatenation merchant id + dmt key + agent id +
            // phone, so the order here must match what the server recomputes.
            String checkSum = generateChecksumDmt(marchentid + dmtkey + agentid + phone,
                    saultkey);
            URL = VoltStorage.getUrlHybrid();
            FunctionName = getResources().getString(R.string.getRegisteredDmtUser);
            RowLen = 6;
            MetaData = new String[RowLen][2];
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "phone";
            MetaData[1][1] = phone;
            MetaData[2][0] = "checkSum";
            MetaData[2][1] = checkSum;
            MetaData[3][0] = "agentid";
            MetaData[3][1] = agentid;
            MetaData[4][0] = "marchentid";
            MetaData[4][1] = marchentid;
            MetaData[5][0] = "dmtkey";
            MetaData[5][1] = dmtkey;
            // The caller's dialog is kept so it can be closed when a customer is found or sending
            // fails. It stays open after "OTP sent".
            dialog2 = dialog;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        // Status "true" only shows a toast. "selfData" carries customer details
                        // passed on to CreateReceipiant. Any other status closes the caller's
                        // dialog with a failure toast, and unparsable JSON is ignored.
                        JSONObject jsonObject = new JSONObject(s);
                        String sts = jsonObject.getString("sts");
                        if (sts.equalsIgnoreCase("true")) {
                            Toast.makeText(context, "OTP sent", Toast.LENGTH_SHORT).show();
                        } else if (sts.equalsIgnoreCase("selfData")) {
                            dialog2.cancel();
                            String customerId = jsonObject.getString("customer_id");
                            String custName = jsonObject.getString("custName");
                            String custAddrs = jsonObject.getString("custAddrs");
                            String dob = jsonObject.getString("dob");
                            String customer_mobile = jsonObject.getString("mobile");
                            String walletBal = WalletBalance.getText().toString().trim()
                                    .substring(1);
                            Intent intent = new Intent(context, CreateReceipiant.class);
                            intent.putExtra("customerId", customerId);
                            intent.putExtra("uid", uid);
                            intent.putExtra("user_type", usertype);
                            intent.putExtra("w_balance", walletBal);
                            intent.putExtra("RetailerName", contact_person);
                            intent.putExtra("Retailerphone", phone);
                            intent.putExtra("custName", custName);
                            intent.putExtra("custAddrs", custAddrs);
                            intent.putExtra("dob", dob);
                            intent.putExtra("marchent_key", marchent_key);
                            intent.putExtra("customer_mobile", customer_mobile);
                            startActivityForResult(intent, CREATE_RECP_CALL);
                        } else {
                            dialog2.cancel();
                            Toast.makeText(context, "OTP sending failed", Toast
                                    .LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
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
     * Loads the profile picture in the background, then on the UI thread shows it and makes it
     * tappable. A tap saves the shown image to a file and opens a full-screen viewer on it.
     */
    class FetchAndShowImage extends AsyncTask {
        private ImageView imageView;
        private String imgname;

        public FetchAndShowImage(ImageView imageView, String ImageName) {
            this.imageView = imageView;
            this.imgname = ImageName;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The bitmap is read on the worker thread, and view changes are posted to the UI
            // thread. A null bitmap leaves the current image in place, but the tap handler is
            // still installed.
            final Bitmap bmp = new FetchImage().getDiaryImage(imgname, Path);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        }
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder
                                            (context);
                                    builder.setMessage("Please Wait While Re-Scaling the Image...");
                                    builder.setCancelable(false);
                                    final ProgressBar progressBar = new ProgressBar(context);
                                    progressBar.setIndeterminateTintList(ColorStateList
                                            .valueOf(getResources().getColor(R.color
                                                    .FBlue)));
                                    RelativeLayout.LayoutParams params = new RelativeLayout
                                            .LayoutParams
                                            (ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    progressBar.setLayoutParams(params);
                                    builder.setView(progressBar);
                                    final AlertDialog dialog = builder.create();
                                    dialog.setIcon(getResources().getDrawable(R.drawable
                                            .logo));
                                    dialog.setTitle(getResources().getString(R.string.app_name));
                                    dialog.show();
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The image is taken from whatever drawable the tapped
                                            // view holds at that moment, not from the bitmap first
                                            // downloaded.
                                            Bitmap imgbmp = ((BitmapDrawable) ((ImageView) v)
                                                    .getDrawable()).getBitmap();
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // PNG is lossless, so the quality value 100 has no
                                            // effect on the output.
                                            imgbmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                            byte[] imageInByte = baos.toByteArray();
                                            boolean Isdone = new FetchImage().setBitMap
                                                    (imageInByte, "overridable.png", Path);
                                            // Only after a successful write does the progress
                                            // dialog close and the viewer open.
                                            if (Isdone) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.cancel();
                                                        Intent intent = new Intent(context,
                                                                NewDisPlayImage.class);
                                                        // The path is built by plain concatenation, so Path
                                                        // must already end with a separator for this to
                                                        // point inside the directory.
                                                        intent.putExtra("imagepath", Path + "overridable.png");
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    thread.start();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            return null;
        }
    }

    /**
     * Asks whether the upper level allows instant transfer, then routes the trade-balance top-up
     * to InstantTransfer or to TransfarBalance.
     */
    class IspermittedForInstantTransfer extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.iswhitelevelpermitted);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public IspermittedForInstantTransfer() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // "active" opens InstantTransfer under INSTANT_TRANSFER. Any other reply,
                    // including an empty one, opens TransfarBalance under the literal code 2. Both
                    // branches require a merchant key and a set commission.
                    if (s.equalsIgnoreCase("active")) {
                        if (!marchent_key.equalsIgnoreCase("")) {
                            if (!comission.equalsIgnoreCase("notset")) {
                                String WalletBal = WalletBalance.getText().toString().trim();
                                String TrdBalance = TradeBalance.getText().toString().trim();
                                String finWalbal = WalletBal.substring(1);
                                String trdbal = TrdBalance.substring(1);
                                Intent intent = new Intent(context, InstantTransfer.class);
                                intent.putExtra("marchent_key", marchent_key);
                                intent.putExtra("uid", uid);
                                intent.putExtra("tradebalance", trdbal);
                                intent.putExtra("walletbalance", finWalbal);
                                intent.putExtra("Latitude", Latitude);
                                intent.putExtra("Longitude", Longitude);
                                startActivityForResult(intent, INSTANT_TRANSFER);
                            } else {
                                MessageBox("Your upper level has not set retailer commission.", context);
                            }
                        } else {
                            Intent in = new Intent(context, RegisterAEPS.class);
                            in.putExtra("uid", uid);
                            in.putExtra("contact_person", contact_person);
                            in.putExtra("business_name", business_name);
                            in.putExtra("phone", phone);
                            in.putExtra("Latitude", Latitude);
                            in.putExtra("Longitude", Longitude);
                            startActivityForResult(in, REGISTER_AEPS);
                        }
                    } else {
                        if (!marchent_key.equalsIgnoreCase("")) {
                            if (!comission.equalsIgnoreCase("notset")) {
                                String WalletBal = WalletBalance.getText().toString().trim();
                                String TrdBalance = TradeBalance.getText().toString().trim();
                                String finWalbal = WalletBal.substring(1);
                                String trdbal = TrdBalance.substring(1);
                                Intent intent = new Intent(context, TransfarBalance.class);
                                intent.putExtra("marchent_key", marchent_key);
                                intent.putExtra("uid", uid);
                                intent.putExtra("tradebalance", trdbal);
                                intent.putExtra("walletbalance", finWalbal);
                                startActivityForResult(intent, 2);
                            } else {
                                MessageBox("Your upper level has not set retailer commission.", context);
                            }
                        } else {
                            Intent in = new Intent(context, RegisterAEPS.class);
                            in.putExtra("uid", uid);
                            in.putExtra("contact_person", contact_person);
                            in.putExtra("business_name", business_name);
                            in.putExtra("phone", phone);
                            in.putExtra("Latitude", Latitude);
                            in.putExtra("Longitude", Longitude);
                            startActivityForResult(in, REGISTER_AEPS);
                        }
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
     * Refreshes one balance. The type, "wallet" or "trade", is sent to the server and also picks
     * the label to update.
     */
    class RefreshBalance extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.refreshwallet);
        private int RowLen = 2;
        private String[][] MetaData = new String[RowLen][2];
        private String type;

        public RefreshBalance(String type) {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
            MetaData[1][0] = "type";
            MetaData[1][1] = type;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    try {
                        if (type.equalsIgnoreCase("wallet")) {
                            // A reply like {"status":"success","balance":"80"} sets the label to
                            // ₹80. Any other status toasts the "response" text. Unparsable replies
                            // are ignored, and so are types other than the two handled.
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                String balance = jsonObject.getString("balance");
                                WalletBalance.setText("\u20B9" + balance);
                            } else {
                                String response = jsonObject.getString("response");
                                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                            }
                        } else if (type.equalsIgnoreCase("trade")) {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                String balance = jsonObject.getString("balance");
                                TradeBalance.setText("\u20B9" + balance);
                            } else {
                                String response = jsonObject.getString("response");
                                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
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
     * Loads the retailer's smart-collect account details and opens SmartCollect as an existing
     * user when they are complete, or as a new user otherwise.
     */
    class FetchVirtualAccounts extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string
                .getAllRetailersSmarCollectDetails);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public FetchVirtualAccounts() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (!s.equalsIgnoreCase("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String name = jsonObject.getString("name");
                            // These locals hide the phone and address fields, so the phone extra
                            // below carries the server's value. email still comes from the
                            // retailer's profile.
                            String phone = jsonObject.getString("phone");
                            String virtual_account_id =
                                    jsonObject.getString("virtual_account_id");
                            String accno = jsonObject.getString("accno");
                            String ifsc = jsonObject.getString("ifsc");
                            String bankname = jsonObject.getString("bankname");
                            String accholderName = jsonObject.getString("accholderName");
                            String vpa_id = jsonObject.getString("vpa_id");
                            String user_name = jsonObject.getString("user_name");
                            String handel = jsonObject.getString("handel");
                            String address = jsonObject.getString("address");
                            // Eight fields must be non-empty for the existing-user path; name,
                            // phone and accholderName are read but not checked. A missing key
                            // makes getString throw, and its message is shown.
                            if (!virtual_account_id.equalsIgnoreCase("") && !accno
                                    .equalsIgnoreCase("")
                                    && !ifsc.equalsIgnoreCase("") && !bankname
                                    .equalsIgnoreCase("") && !vpa_id.equalsIgnoreCase("")
                                    && !user_name.equalsIgnoreCase("") && !handel
                                    .equalsIgnoreCase("") && !address
                                    .equalsIgnoreCase("")) {
                                String walletBal = WalletBalance.getText().toString()
                                        .trim().substring(1);
                                Intent intent = new Intent(context, SmartCollect.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("phone", phone);
                                intent.putExtra("email", email);
                                intent.putExtra("w_balance", walletBal);
                                intent.putExtra("isnewuser", "no");
                                intent.putExtra("accno", accno);
                                intent.putExtra("ifsc", ifsc);
                                intent.putExtra("bankname", bankname);
                                intent.putExtra("user_name", user_name);
                                intent.putExtra("handel", handel);
                                intent.putExtra("address", address);
                                startActivityForResult(intent, SMART_COLLECT);
                            } else {
                                String walletBal = WalletBalance.getText().toString()
                                        .trim().substring(1);
                                Intent intent = new Intent(context, SmartCollect.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("phone", phone);
                                intent.putExtra("email", email);
                                intent.putExtra("w_balance", walletBal);
                                intent.putExtra("isnewuser", "yes");
                                startActivityForResult(intent, SMART_COLLECT);
                            }
                        } catch (JSONException e) {
                            MessageBox(e.getMessage());
                        }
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
     * Asks whether the retailer may use a virtual account. "yes" starts FetchVirtualAccounts; any
     * other reply opens MyAccount under the literal code 102.
     */
    class IsPermittedForSmartCollect extends AsyncTask<String, String, String> {
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private AlertDialog dialog2;
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string
                .ispermittedforvirtualaccount);
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public IsPermittedForSmartCollect() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources()
                        .getColor(R.color
                                .FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable
                        .logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if (s.equalsIgnoreCase("yes")) {
                        new FetchVirtualAccounts().execute();
                    } else {
                        String walletBal = WalletBalance.getText().toString().trim().substring(1);
                        Intent intent = new Intent(context, MyAccount.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("phone", phone);
                        intent.putExtra("email", email);
                        intent.putExtra("w_balance", walletBal);
                        startActivityForResult(intent, 102);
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
     * Opens the re-KYC cover screen when the login intent said KYC is required. The check runs in
     * the background but starts the activity on the UI thread. A null iskycrequired throws, and
     * the exception is swallowed.
     */
    class CheckIsRekycRequired extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                if (iskycrequired.equalsIgnoreCase("yes")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, CoverForKyc.class);
                            intent.putExtra("count", count);
                            intent.putExtra("uid", uid);
                            startActivity(intent);
                        }
                    });
                }
            } catch (Exception c) {
            }
            return "";
        }
    }

    /**
     * Downloads the banner images listed by the server and fills AddContainer with one card per
     * image, then starts the auto scroll.
     */
    class ShowSliderImage extends AsyncTask<String, Bitmap[], Bitmap[]> {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "getImagesForScroll";
        private int RowLen = 1;
        private String[][] MetaData = new String[RowLen][2];

        public ShowSliderImage() {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Bitmap[] bitmaps) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmaps != null) {
                        bitmaps_global = bitmaps;
                        // Old cards are removed first, so a repeated load replaces the banners
                        // rather than adding to them.
                        while (AddContainer.getChildCount() > 0) {
                            AddContainer.removeViewAt(0);
                        }
                        ScrollImageCount = 0;
                        for (Bitmap b : bitmaps) {
                            // Each card is as wide as the screen, so one banner fills the visible
                            // strip and each autoScroll step moves exactly one card.
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int screenHeight = dm.heightPixels;
                            int screenWidth = dm.widthPixels;
                            CardView cv = new CardView(context);
                            cv.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup
                                    .LayoutParams.MATCH_PARENT));
                            cv.setCardBackgroundColor(getResources().getColor(R.color.White));
                            cv.setRadius(5f);
                            cv.setElevation(10f);
                            cv.setUseCompatPadding(true);
                            ImageView iv = new ImageView(context);
                            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            iv.setAdjustViewBounds(true);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setImageBitmap(b);
                            cv.addView(iv);
                            AddContainer.addView(cv);
                            imageViews.add(iv);
                            ScrollImageCount++;
                        }
                        // Every successful load calls this, and each call schedules another
                        // repeating task on t.
                        autoScroll();
                    }
                }
            });
        }

        @Override
        protected Bitmap[] doInBackground(String... strings) {
            String res = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            if (!res.equalsIgnoreCase("")) {
                // The limit -1 keeps trailing empty names: "a.png~b.png~" yields three entries,
                // the last one empty. Each name is fetched with Path and the image base URL.
                String[] a = res.split("~", -1);
                int len = a.length;
                Bitmap[] bitmaps = new Bitmap[len];
                for (int i = 0; i < len; i++) {
                    bitmaps[i] = new FetchImage().getImage(a[i], Path, VoltStorage.getUrlimages());
                }
                return bitmaps;
            } else {
                return null;
            }
        }
    }

    /**
     * Only onLocationChanged and onConnectionFailed do any work; the other callbacks are empty.
     */
    class EcyberpointLocationListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            MessageBox(connectionResult.getErrorMessage(), context);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stores the fix as decimal text in the shared fields and shows the geocoded address.
            double lat = location.getLatitude();
            double lang = location.getLongitude();
            Latitude = String.valueOf(lat);
            Longitude = String.valueOf(lang);
            String dd = getAddress(lat, lang);
            showaddress.setText(dd);
            // The cache holds a single row with row_id 1: it is inserted the first time and
            // updated after that.
            if (sqLite.getElement("loc_ation").size() == 0) {
                sqLite.insertIntoTable("loc_ation", new String[]{"row_id", "latitude", "longitude"},
                        new String[]{"1", Latitude, Longitude});
            } else {
                sqLite.upDateTable("loc_ation", "row_id='1'", new String[]{"latitude",
                        "longitude"}, new String[]{Latitude, Longitude});
            }
            // The listener removes itself after the first fix, so each DetectLocation call gives
            // one reading.
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Reverse-geocodes one address and joins its parts with spaces. On failure it shows the
     * exception as a toast and returns the text built so far.
     */
    public String getAddress(double LATITUDE, double LONGITUDE) {
        String result = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            // An empty result list makes get(0) throw before result is assigned, so the method
            // returns "".
            Address fetchedAddress = addresses.get(0);
            result = fetchedAddress.getAddressLine(0);
            // The parts are concatenated in a fixed order. A part the geocoder lacks appears as
            // the text null, for example "... IN null Kolkata".
            result += " " + fetchedAddress.getCountryName();
            result += " " + fetchedAddress.getCountryCode();
            result += " " + fetchedAddress.getAdminArea();
            result += " " + fetchedAddress.getPostalCode();
            result += " " + fetchedAddress.getSubAdminArea();
            result += " " + fetchedAddress.getLocality();
        } catch (Exception e) {
            Toast.makeText(Retailer.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The biometric and iris screens return only the trade amount, under the key tradeAmount.
        if (requestCode == Request_Code) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("tradeAmount");
                    TradeBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String walletbal = data.getStringExtra("w_balance");
                    String tradeba = data.getStringExtra("t_balance");
                    WalletBalance.setText("\u20B9" + walletbal);
                    TradeBalance.setText("\u20B9" + tradeba);
                }
            }
        } else if (requestCode == SMART_COLLECT) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String walletbal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + walletbal);
                }
            }
        } else if (requestCode == INSTANT_TRANSFER) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String walletbal = data.getStringExtra("w_balance");
                    String tradeba = data.getStringExtra("t_balance");
                    WalletBalance.setText("\u20B9" + walletbal);
                    TradeBalance.setText("\u20B9" + tradeba);
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String waltballa = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + waltballa);
                }
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // The answer to the location-settings dialog. Accepting repeats the startup load that
            // turnGPSOn does. Refusing closes the app, whether the dialog was opened at startup or
            // by a manual location request.
            if (resultCode == RESULT_OK) {
                new GetBalances(uid).execute();
                new FetchAndShowImage(profimg, profileimage).execute();
                sqLite = new SqLite(Retailer.this, "ecyberpoint");
                ArrayList<ArrayList> loc_ation = sqLite.getElement("loc_ation");
                if (loc_ation.size() == 0) {
                    DetectLocation();
                    Latitude = "0";
                    Longitude = "0";
                } else {
                    Latitude = String.valueOf(loc_ation.get(0).get(1));
                    Longitude = String.valueOf(loc_ation.get(0).get(2));
                    String dd = getAddress(Double.parseDouble(Latitude), Double.parseDouble
                            (Longitude));
                    showaddress.setText(dd);
                }
            } else {
                Toast.makeText(this, "Without location service you can't use the app",
                        Toast.LENGTH_LONG).show();
                finish();
                finishAffinity();
            }
        } else if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == 1013) {
            if (resultCode == RESULT_OK) {
                // The electricity flow under 1013 writes only the wallet label.
                String walletbal = data.getStringExtra("w_balance");
                WalletBalance.setText("\u20B9" + walletbal);
            }
        } else if (requestCode == CREATE_RECP_CALL) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == DMT_CUSTM_CALL) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == PURCHASE_PAN) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == StartGame) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == DthActivity) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == Prelonch) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == IMT) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String tradebal = data.getStringExtra("w_balance");
                    WalletBalance.setText("\u20B9" + tradebal);
                }
            }
        } else if (requestCode == REGISTER_AEPS) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // A fresh registration supplies the commission and merchant key. GetBalances
                    // then reloads the balances, and its reply sets the key again from the server.
                    comission = data.getStringExtra("comission");
                    marchent_key = data.getStringExtra("marchent_key");
                    new GetBalances(uid).execute();
                }
            }
        } else if (requestCode == ABCD) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String walletbal = data.getStringExtra("w_balance");
                    String tradeba = data.getStringExtra("t_balance");
                    WalletBalance.setText("\u20B9" + walletbal);
                    TradeBalance.setText("\u20B9" + tradeba);
                }
            }
        } else if (requestCode == EKYC_RQST_CODE) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // On "success" the flow continues to the banking screen chosen before the
                    // e-KYC chain began. Any other value shows a failure message.
                    String operationRslt = data.getStringExtra("operationRslt");
                    if (operationRslt.equalsIgnoreCase("success")) {
                        if (biomatricBankingtype.equalsIgnoreCase("fingerprint")) {
                            Intent intent = new Intent(Retailer.this, BiometricBanking.class);
                            intent.putExtra("latitude", Latitude);
                            intent.putExtra("longitude", Longitude);
                            intent.putExtra("subMerchantId", marchent_key);
                            final String TradeBal =
                                    TradeBalance.getText().toString().substring(1).trim();
                            intent.putExtra("tadeBalance", TradeBal);
                            try {
                                locationManager.removeUpdates(locationListener);
                            } catch (Exception e) {
                            }
                            startActivityForResult(intent, Request_Code);
                        } else if (biomatricBankingtype.equalsIgnoreCase("irish")) {
                            Intent intent = new Intent(Retailer.this, IrisBanking.class);
                            intent.putExtra("latitude", Latitude);
                            intent.putExtra("longitude", Longitude);
                            intent.putExtra("subMerchantId", marchent_key);
                            final String TradeBal =
                                    TradeBalance.getText().toString().substring(1).trim();
                            intent.putExtra("tadeBalance", TradeBal);
                            try {
                                locationManager.removeUpdates(locationListener);
                            } catch (Exception e) {
                            }
                            startActivityForResult(intent, Request_Code);
                        }
                    } else {
                        MessageBox("Your E-Kyc registration failed");
                    }
                }
            }
        }
    }


    /**
     * Message dialog with an Ok button, the app icon and the app name as title. Unlike the
     * one-argument overload, it does not swallow exceptions.
     */
    void MessageBox(String MGG, Context cont) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(cont);
        builder1.setMessage(MGG);
        builder1.setCancelable(true);
        builder1.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder1.create();
        dialog.setIcon(getResources().getDrawable(R.drawable
                .logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }

    /**
     * HMAC-SHA256 of data, keyed with the key string's bytes in the platform default charset. The
     * result is Base64.DEFAULT text, which includes a trailing newline.
     */
    public String generateChecksum(String data, String secretKey) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            return Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Exception hashing payload", e);
        }
    }

    /**
     * Same HMAC as generateChecksum, with line breaks removed. A 32-byte MAC encodes to 44 Base64
     * characters plus "\n", and this returns just the 44 characters.
     */
    public String generateChecksumDmt(String data, String secretKey) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            String temp = Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.DEFAULT);
            String replace = temp.replaceAll("[\\r\\n]+", "");
            return replace;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Exception hashing payload", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first stops the banner task from posting to a destroyed screen.
        stopScroll();
        // Updates are removed only when both permissions are still granted, the same condition
        // DetectLocation needed to register them.
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationManager.removeUpdates(locationListener);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    /**
     * Back asks for logout confirmation instead of calling super. Only "Yes" stops location
     * updates and finishes the screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert2 = new AlertDialog.Builder(context);
        alert2.setMessage("Are you sure to logout?");
        alert2.setCancelable(false);
        alert2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (Exception c) {
                }
                finish();
            }
        });
        alert2.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alert2.create();
        dialog.setIcon(getResources().getDrawable(R.drawable
                .logo));
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();
    }

    /**
     * Scrolls the banner strip every 10 seconds, starting 10 seconds after the call.
     */
    public void autoScroll() {
        try {

            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With three banners, counter goes 0 to 1 and then 1 to 2, scrolling
                            // by one card width each time. When counter is 2, the condition 2 < 2
                            // fails, so counter resets to 0 and the strip jumps back to the start.
                            if (counter < ScrollImageCount - 1) {
                                int  childWidth = AddContainer.getChildAt(counter++).getWidth();
                                horizontalScrollView.smoothScrollBy(childWidth, 0);
                            } else {
                                counter = 0;
                                horizontalScrollView.scrollTo(0, 0);
                            }
                        }
                    });
                }
            }, 10000, 10000);
        } catch (Exception c) {
        }
    }

    /**
     * Cancels t and every task scheduled on it. Later autoScroll calls then fail silently inside
     * their try block.
     */
    public void stopScroll() {
        t.cancel();
    }
}

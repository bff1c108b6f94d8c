/*
 * Runs a fingerprint-based e-KYC step for an agent. It loads the agent's profile for the incoming
 * uid, finds an attached reader through the RD service INFO action, captures one fingerprint
 * through the CAPTURE action, and posts the captured PID fields with the Aadhaar number, uid and
 * subMerchantId to a web service. onCreate starts detection and the profile fetch.
 * onActivityResult routes on request code: DEVICE_INFO XML goes into this.deviceInfo to highlight
 * a reader panel, and PID_DATA XML goes into static PidData fields that are then passed to
 * BiometricKyc. requredD must be set by the start button before a capture result arrives, so it is
 * saved and restored with the instance state.
 */
package com.valnero.avanitelecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Ekyc extends AppCompatActivity
{
    /**
     * Built from the first DeviceInfo element of an INFO result. Once set, it is never replaced in
     * this class, so later INFO results reuse it for the reader highlight.
     */
    private DeviceInfo deviceInfo = null;
    /**
     * Recreated on each additional_info start tag; Param entries are appended to whichever holder
     * is current at that point.
     */
    private DeviceInfo.aditional_info aditional_info = null;
    private DeviceInfo.aditional_info.Param param = null;
    private Context context;
    /**
     * Read from the launching intent. The start button refuses to capture while either is empty,
     * and both are sent with the KYC request.
     */
    private String uid = "";
    private String subMerchantId = "";
    /**
     * Single-element array holding the Aadhaar number entered when capture started.
     * onActivityResult reads index 0 and sends it as govtid.
     */
    private String[] requredD = null;
    /**
     * Returned to the caller under the extra operationRslt; it stays failed unless the KYC
     * response reports status true.
     */
    private String operationRslt = "failed";

    private PidData pidData;
    private PidData.Resp resp;
    private PidData.DeviceInfo deviceInfox;
    private PidData.DeviceInfo.aditional_info aditionalinfo;
    private PidData.DeviceInfo.aditional_info.Param params;
    private PidData.Skey skey;
    private PidData.Data data;

    /**
     * Three reader panels. The panel matching the detected device is shown at alpha 1.0 with its
     * alternate image, and the others at 0.2.
     */
    private LinearLayout morpho,mantra,startek;
    private ImageView morphoimage,mantraimage,startekimage;
    private TextView name,mkey,pan,aadhaar,bname;
    private Button cancelbutton,startbutton;

    private Intent intent, intentInfo;


    /**
     * Request codes that route onActivityResult: 1 for the INFO result and 13 for the CAPTURE
     * result.
     */
    private static int requestCodeDeviceIfo = 1;
    private static int requestCodepidDataXML = 13;
    private static int requestCodeforbalanceCheck = 14;
    private static int MiniStatement = 15;
    private static int MiniStatemanetResult = 16;

    /**
     * Binds views, reads uid and subMerchantId, records this activity in shared static holders,
     * then triggers reader detection and the background profile fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);
        if (savedInstanceState != null) {
            requredD = savedInstanceState.getStringArray("requredD");
        }

        morpho = findViewById(R.id.morpho);
        mantra = findViewById(R.id.mantra);
        startek = findViewById(R.id.startek);

        morphoimage = findViewById(R.id.morphoimage);
        mantraimage = findViewById(R.id.mantraimage);
        startekimage = findViewById(R.id.startekimage);

        name = findViewById(R.id.name);
        mkey = findViewById(R.id.mkey);
        pan = findViewById(R.id.pan);
        aadhaar = findViewById(R.id.aadhaar);
        bname = findViewById(R.id.bname);

        cancelbutton = findViewById(R.id.cancelbutton);
        startbutton = findViewById(R.id.startbutton);

        intent = getIntent();
        context = this;
        uid = intent.getStringExtra("uid");
        subMerchantId = intent.getStringExtra("subMerchantId");
        // Shared static state is set before any RD request is sent; ContectStore.connectionattempt
        // is later read by the retry logic.
        ContectStore.context = context;
        VoltStorage.currentArchitecture = 0;
        VoltStorage.activityName = "ekyc";

        // Launches the INFO request only when some activity answers that action.
        intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
        boolean isIntentSafe = getPackageManager().queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        if (isIntentSafe) {
            startActivityForResult(intentInfo, requestCodeDeviceIfo);
        }

        // On tap, uid and subMerchantId must be non-empty and the Aadhaar field must pass
        // ValidateAadhaar before a CAPTURE request is sent. Each failed check shows its own
        // message instead.
        startbutton.setOnClickListener(view ->
        {
            String aadhar = aadhaar.getText().toString().trim();
            if(!uid.equalsIgnoreCase(""))
            {
                if(!subMerchantId.equalsIgnoreCase(""))
                {
                    if (ValidateAadhaar(aadhar)) {
                        // Stored before launching capture, because the result arrives later in
                        // onActivityResult and is paired with this value.
                        requredD = new String[1];
                        requredD[0] = aadhar;

                        PackageManager packageManager = getPackageManager();
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        try {
                            // From API 30 the CAPTURE intent is launched directly. If nothing
                            // handles it, the exception is caught and shown as a missing driver.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                // The PidOptions ask for one finger (fCount 1), fType 0, format 0,
                                // pidVer 2.0 and a 30000 ms timeout. Both branches send the same
                                // options.
                                intent.putExtra(
                                        "PID_OPTIONS",
                                        "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>"
                                );
                                startActivityForResult(intent, requestCodepidDataXML);
                            } else {
                                intent.putExtra(
                                        "PID_OPTIONS",
                                        "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>"
                                );
                                // Below API 30, launching capture requires an activity that
                                // answers the INFO action; otherwise a toast is shown and nothing
                                // is launched.
                                boolean isIntentSafe1 = packageManager.queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                                if (isIntentSafe1) {
                                    startActivityForResult(intent, requestCodepidDataXML);
                                } else {
                                    Toast.makeText(context, "Your Bio-Matric Device is not supported to capture finger", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        MessageBox("Invalid Aadhaar Number");
                    }
                }
                else
                {
                    MessageBox("Merchant Id not found");
                }
            }
            else
            {
                MessageBox("User Id not found");
            }
        });
        // Detection is launched first, then the profile for uid is fetched in the background.
        startDetection();
        new GetDetailsFromPin().execute();
    }

    /**
     * Delegates to Verhoeff.validateVerhoeff and returns its result unchanged. The start button
     * sends a capture only when this is true.
     */
    private boolean ValidateAadhaar(String aadhar)
    {
        Verhoeff verhoeff = new Verhoeff();
        return verhoeff.validateVerhoeff(aadhar);
    }

    /**
     * Sends the INFO request with requestCodeDeviceIfo. onActivityResult calls this again while
     * the reader reports not ready, up to the ContectStore.connectionattempt limit. Below API 30
     * it first checks that an activity handles the action, and any failure shows a toast.
     */
    public void startDetection()
    {
        try
        {
            intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    startActivityForResult(intentInfo, requestCodeDeviceIfo);
                }
                else
                {
                    boolean isIntentSafe1 = getPackageManager().queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                    if (isIntentSafe1) {
                        startActivityForResult(intentInfo, requestCodeDeviceIfo);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, "Bio-Metric Driver Not Found", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e){}
    }

    /**
     * Returns all three reader panels to the dimmed, default-image look that the detection
     * branches give to non-matching panels.
     */
    public void clearDevicedata()
    {
        morpho.setAlpha(0.2f);
        mantra.setAlpha(0.2f);
        startek.setAlpha(0.2f);

        morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
        mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
        startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));
    }

    /**
     * Shows a cancelable alert with the logo icon. Any failure while building or showing it is
     * ignored, so callers need no guard of their own.
     */
    public void MessageBox(String Msg)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Msg);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
            dialog.show();
        }
        catch(Exception e){}
    }

    /**
     * Routes by request code: INFO results update reader detection, and CAPTURE results are parsed
     * and sent to the server. Results other than RESULT_OK are ignored for both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCodeDeviceIfo)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null)
                {
                    // Reads the RDService extra first and falls back to RD_SERVICE_INFO when that
                    // is missing or contains NOTREADY. The reader counts as not ready only if both
                    // fail.
                    String RDServiceInfo = data.getStringExtra("RDService");
                    if(RDServiceInfo == null || RDServiceInfo.contains("NOTREADY"))
                    {
                        RDServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                        if (RDServiceInfo == null || RDServiceInfo.contains("NOTREADY"))
                        {
                            Toast.makeText(context, "WAITING FOR BIOMETRIC DEVICE", Toast.LENGTH_SHORT).show();

                            // Retries while the counter is below 5. Starting from 0, that gives
                            // five retries (0 to 1, up to 4 to 5); after that the check fails and
                            // no further INFO request is sent.
                            if (ContectStore.connectionattempt < 5) {
                                ContectStore.connectionattempt = ContectStore.connectionattempt + 1;
                                try {
                                    // Spins until about 1000 ms have passed before sending the
                                    // next INFO request.
                                    long currentTime = System.currentTimeMillis();
                                    long delayTime = currentTime + 1000;
                                    while (System.currentTimeMillis() < delayTime) {
                                        // Do nothing
                                    }
                                } catch (Exception e1) {
                                }
                                startDetection();
                            }
                        }
                    }
                    // Reached with a ready status from either extra. A not-ready result that
                    // triggered a retry skips the parsing below.
                    if(RDServiceInfo != null && !RDServiceInfo.contains("NOTREADY"))
                    {
                        String deviceInfo = data.getStringExtra("DEVICE_INFO");
                        if(deviceInfo != null && !deviceInfo.equalsIgnoreCase(""))
                        {
                            try
                            {
                                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = pullParserFactory.newPullParser();
                                // Passing null as the encoding lets the pull parser choose the
                                // input encoding itself.
                                InputStream in_s = new ByteArrayInputStream(deviceInfo.getBytes());
                                parser.setInput(in_s, null);
                                int eventType = parser.getEventType();
                                while (eventType != XmlPullParser.END_DOCUMENT)
                                {
                                    String tagname = parser.getName();
                                    if(eventType == XmlPullParser.START_TAG)
                                    {
                                        parser.getText();
                                        // Tag names are matched case-insensitively. Only the first
                                        // DeviceInfo element seen fills this.deviceInfo, because
                                        // of the null check.
                                        if(tagname.equalsIgnoreCase("DeviceInfo"))
                                        {
                                            String dc = parser.getAttributeValue(null, "dc");
                                            String mc = parser.getAttributeValue(null, "mc");
                                            String mi = parser.getAttributeValue(null, "mi");
                                            String rdsId = parser.getAttributeValue(null, "rdsId");
                                            String rdsVer = parser.getAttributeValue(null, "rdsVer");
                                            String dpId = parser.getAttributeValue(null, "dpId");
                                            if(this.deviceInfo == null) {
                                                this.deviceInfo = new DeviceInfo(mc, mi, dc, rdsVer, rdsId, dpId);
                                            }
                                        }
                                        else if(tagname.equalsIgnoreCase("additional_info"))
                                        {
                                            this.aditional_info = new DeviceInfo.aditional_info();
                                        }
                                        else if(tagname.equalsIgnoreCase("Param"))
                                        {
                                            // A Param is kept only after both a DeviceInfo and an
                                            // additional_info start tag have been seen; Params
                                            // that come earlier are dropped.
                                            String value = parser.getAttributeValue(null,"value");
                                            String name = parser.getAttributeValue(null,"name");
                                            if(this.deviceInfo != null && this.aditional_info != null) {
                                                param = new DeviceInfo.aditional_info.Param(value, name);
                                                this.aditional_info.Params.add(param);
                                            }
                                        }
                                    }
                                    eventType = parser.next();
                                }
                            }
                            catch(XmlPullParserException | IOException e)
                            {
                                // Malformed XML stops parsing and shows the parser message.
                                // Anything already built is still used below.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Skipped when no DeviceInfo element was parsed, which leaves the
                            // panels unchanged.
                            if(this.deviceInfo != null)
                            {
                                // getAttributeValue returns values in constructor order, so index
                                // 5 is dpId; only dpId is used to choose a panel.
                                String[] deviceInfo1 = this.deviceInfo.getAttributeValue();
                                String mc1 = deviceInfo1[0];
                                String mi1 = deviceInfo1[1];
                                String dc1 = deviceInfo1[2];
                                String rdsVer1 = deviceInfo1[3];
                                String rdsId1 = deviceInfo1[4];
                                String dpId1 = deviceInfo1[5];
                                // The lower-cased dpId is tested against three substrings in this
                                // order, and the first match wins. With no match, the panels stay
                                // as they were.
                                if(dpId1.toLowerCase().contains("startek"))
                                {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startektwo));

                                    morpho.setAlpha(0.2f);
                                    mantra.setAlpha(0.2f);
                                    startek.setAlpha(1.0f);

                                    Toast.makeText(context, "STARTEK biometric device plugged in", Toast.LENGTH_SHORT).show();

                                }
                                else if(dpId1.toLowerCase().contains("morpho"))
                                {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morphotwo));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantra));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));

                                    morpho.setAlpha(1.0f);
                                    mantra.setAlpha(0.2f);
                                    startek.setAlpha(0.2f);

                                    Toast.makeText(context, "MORPHO biometric device plugged in", Toast.LENGTH_SHORT).show();
                                }
                                else if(dpId1.toLowerCase().contains("mantra"))
                                {
                                    morphoimage.setImageDrawable(getResources().getDrawable(R.drawable.morpho));
                                    mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantratwo));
                                    startekimage.setImageDrawable(getResources().getDrawable(R.drawable.startek));

                                    morpho.setAlpha(0.2f);
                                    mantra.setAlpha(1.0f);
                                    startek.setAlpha(0.2f);

                                    Toast.makeText(context, "MANTRA biometric device plugged in", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                else
                {
                    // RESULT_OK with a null Intent shows a message and sends no retry.
                    MessageBox("No data received from RD Device");
                }
            }
        }
        else if(requestCode == requestCodepidDataXML)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null)
                {
                    Bundle b = data.getExtras();
                    if(b != null)
                    {
                        ArrayList<String> keysList = new ArrayList<>(b.keySet());
                        // PID_DATA holds the capture XML. parsePidData stores its parts in static
                        // PidData fields, which are read back just below.
                        String pidDataXML = data.getStringExtra("PID_DATA");
                        if(pidDataXML != null && !pidDataXML.equalsIgnoreCase(""))
                        {
                            parsePidData(pidDataXML);

                            // Each static field is read inside its own try, so one failure leaves
                            // only that value empty.
                            String qScore = "";
                            try{qScore = PidData.Resp.qScore;}catch(Exception e){}
                            String nmPoints = "";
                            try{nmPoints = PidData.Resp.nmPoints;}catch(Exception e){}
                            String fType = "";
                            try{fType = PidData.Resp.fType;}catch(Exception e){}
                            String fCount = "";
                            try{fCount = PidData.Resp.fCount;}catch(Exception e){}
                            String errCode = "";
                            try{errCode = PidData.Resp.errCode;}catch(Exception e){}
                            String errInfo = "";
                            try{errInfo = PidData.Resp.errInfo;}catch(Exception e){}

                            String type = "";
                            try{type = PidData.Data.type;}catch(Exception e){}
                            String HMac = "";
                            try{HMac = PidData.Hmac.innerText;}catch(Exception e){}
                            String SessionData = "";
                            try{SessionData = PidData.Data.innerText;}catch(Exception e){}

                            String SKey = "";
                            try{SKey = PidData.Skey.innerText;}catch(Exception e){}
                            String ci = "";
                            try{ci = PidData.Skey.ci;}catch(Exception e){}
                            String mc = "";
                            try{mc = PidData.DeviceInfo.mc;}catch(Exception e){}
                            String mi = "";
                            try{mi = PidData.DeviceInfo.mi;}catch(Exception e){}
                            String dc = "";
                            try{dc = PidData.DeviceInfo.dc;}catch(Exception e){}
                            String rdsVer = "";
                            try{rdsVer = PidData.DeviceInfo.rdsVer;}catch(Exception e){}
                            String rdsId = "";
                            try{rdsId = PidData.DeviceInfo.rdsId;}catch(Exception e){}
                            String dpId = "";
                            try{dpId = PidData.DeviceInfo.dpId;}catch(Exception e){}

                            // govtid comes from requredD, which was set when capture started or
                            // restored from saved state.
                            String govtId = requredD[0];
                            // Nulls from missing XML attributes become empty strings, so the
                            // checks below and the request rows never hold null.
                            if(govtId == null){govtId = "";}
                            if(qScore == null){qScore = "";}
                            if(nmPoints == null){nmPoints = "";}
                            if(fType == null){fType = "";}
                            if(fCount == null){fCount = "";}
                            if(errCode == null){errCode = "";}
                            if(errInfo == null){errInfo = "";}
                            if(type == null){type = "";}
                            if(HMac == null){HMac = "";}
                            if(SessionData == null){SessionData = "";}
                            if(SKey == null){SKey = "";}
                            if(ci == null){ci = "";}
                            if(mc == null){mc = "";}
                            if(mi == null){mi = "";}
                            if(dc == null){dc = "";}
                            if(rdsVer == null){rdsVer = "";}
                            if(rdsId == null){rdsId = "";}
                            if(dpId == null){dpId = "";}

                            // Sends only when session data, the Skey text, ci, mc, mi and dc are
                            // all present; score and error fields may be empty. iCount is always
                            // sent as 0.
                            if(!SessionData.equalsIgnoreCase("") && !SKey.equalsIgnoreCase("") && !ci.equalsIgnoreCase("") && !mc.equalsIgnoreCase("") && !mi.equalsIgnoreCase("") && !dc.equalsIgnoreCase(""))
                            {
                                new BiometricKyc(govtId, qScore, nmPoints, fType, fCount, "0", errCode, errInfo, type, HMac, SessionData, SKey, ci, mc, mi, dc, rdsVer, rdsId, dpId).execute();
                            }
                            else
                            {
                                MessageBox("Bio metric data can't be null");
                            }
                        }
                    }
                }
                else
                {
                    MessageBox("No data received from RD Device");
                }
            }
        }
    }

    /**
     * Walks PidDataXml event by event. Start tags copy attributes into static PidData fields, text
     * events remember the latest text, and end tags of Data, Skey and Hmac take that text as their
     * content. Any exception stops the walk and is printed, leaving the fields set so far in
     * place.
     */
    private void parsePidData(String PidDataXml)
    {
        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser;
        try
        {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();
            // With namespace processing off, getName returns the tag as written, including any
            // prefix, and the case-insensitive names below are matched against that.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            InputStream in_s = new ByteArrayInputStream(PidDataXml.getBytes());
            parser.setInput(in_s, null);
            // Holds the text of the most recent TEXT event anywhere in the document. It is not
            // reset when an element starts.
            String innerText = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagname = parser.getName();
                if(eventType == XmlPullParser.START_TAG)
                {
                    if(tagname.equalsIgnoreCase("Resp"))
                    {
                        PidData.Resp.qScore = parser.getAttributeValue(null,"qScore");
                        PidData.Resp.nmPoints = parser.getAttributeValue(null,"nmPoints");
                        PidData.Resp.fType = parser.getAttributeValue(null,"fType");
                        PidData.Resp.fCount = parser.getAttributeValue(null,"fCount");
                        PidData.Resp.errCode = parser.getAttributeValue(null,"errCode");
                        PidData.Resp.errInfo = parser.getAttributeValue(null,"errInfo");
                    }
                    else if(tagname.equalsIgnoreCase("Data"))
                    {
                        PidData.Data.type = parser.getAttributeValue(null,"type");
                    }
                    else if(tagname.equalsIgnoreCase("Skey"))
                    {
                        PidData.Skey.ci = parser.getAttributeValue(null,"ci");
                    }
                    else if(tagname.equalsIgnoreCase("DeviceInfo"))
                    {
                        PidData.DeviceInfo.mc = parser.getAttributeValue(null,"mc");
                        PidData.DeviceInfo.mi = parser.getAttributeValue(null,"mi");
                        PidData.DeviceInfo.dc = parser.getAttributeValue(null,"dc");
                        PidData.DeviceInfo.rdsVer = parser.getAttributeValue(null,"rdsVer");
                        PidData.DeviceInfo.rdsId = parser.getAttributeValue(null,"rdsId");
                        PidData.DeviceInfo.dpId = parser.getAttributeValue(null,"dpId");
                    }
                    else if(tagname.equalsIgnoreCase("Param"))
                    {
                        String value = parser.getAttributeValue(null,"value");
                        String name = parser.getAttributeValue(null,"name");
                        PidData.DeviceInfo.aditional_info.Param p = new PidData.DeviceInfo.aditional_info.Param();
                        p.value = value;
                        p.name = name;
                        // Each Param tag adds one entry to the static Params list.
                        PidData.DeviceInfo.aditional_info.Params.add(p);
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    // For example, with <Skey ci="X">abc</Skey>, ci is stored at the start tag,
                    // the TEXT event sets innerText to abc, and this end tag stores abc in
                    // PidData.Skey.innerText.
                    if(tagname.equalsIgnoreCase("Data"))
                    {
                        PidData.Data.innerText = innerText;
                    }
                    else if(tagname.equalsIgnoreCase("Skey"))
                    {
                        PidData.Skey.innerText = innerText;
                    }
                    else if(tagname.equalsIgnoreCase("Hmac"))
                    {
                        PidData.Hmac.innerText = innerText;
                    }
                }
                else if(eventType == XmlPullParser.TEXT)
                {
                    innerText = parser.getText();
                }
                eventType = parser.next();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the Aadhaar number across recreation, so a CAPTURE result delivered to a new instance
     * can still read requredD[0].
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArray("requredD", requredD);
    }

    /**
     * Back returns RESULT_OK with the current operationRslt, so the caller sees failed unless a
     * KYC call has already succeeded.
     */
    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("operationRslt", operationRslt);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Fetches the agent profile for uid and fills the five text views. The Aadhaar view it fills
     * is the one the start button reads, so the returned number is what gets validated unless the
     * user edits it.
     */
    class GetDetailsFromPin extends AsyncTask<String, String, String>
    {
        /**
         * Field initializers run when the task is constructed, so the URL and function name are
         * fixed at that point.
         */
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.getDetailsFromUid); //Get Required String from xml file
        private int RowLen = 1;
        /**
         * One request row, named uid, whose value is the activity's uid at construction time.
         */
        private String[][] MetaData = new String[RowLen][2];

        public GetDetailsFromPin()
        {
            MetaData[0][0] = "uid";
            MetaData[0][1] = uid;
        }

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        @Override
        protected void onPreExecute()
        {
            try
            {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                final ProgressBar mProgressDialog = new ProgressBar(context);
                mProgressDialog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mProgressDialog.setLayoutParams(params);
                alert1.setView(mProgressDialog);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle("E-KYC");
                dialog1.show();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Runs off the main thread. onPostExecute treats an empty string as no data.
            String result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            // onPostExecute already runs on the main thread, so this block runs at once.
            runOnUiThread(() ->
            {
                dialog1.cancel();
                // An empty reply leaves the views unchanged and shows nothing. All five keys are
                // read before any view is set, so a missing key shows the profile error and fills
                // no view.
                if (!result.equalsIgnoreCase(""))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        String contact_person = jsonObject.getString("contact_person");
                        String agentId = jsonObject.getString("agentId");
                        String pan = jsonObject.getString("pan");
                        String adhar = jsonObject.getString("adhar");
                        String business_name = jsonObject.getString("business_name");

                        name.setText(contact_person);
                        mkey.setText(agentId);
                        Ekyc.this.pan.setText(pan);
                        aadhaar.setText(adhar);
                        bname.setText(business_name);

                    }
                    catch(Exception e)
                    {
                        MessageBox("Unable to read profile details");
                    }
                }
            });
        }
    }

    /**
     * Posts the captured PID fields with govtid, subMerchantId and uid to the biometric KYC
     * function, then shows the outcome and finishes the activity.
     */
    class BiometricKyc extends AsyncTask<String, String, String>
    {
        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = getResources().getString(R.string.biometricEkycRequest); //Get Required String from xml file
        /**
         * 21 rows: the 19 constructor values at indexes 0 to 18, then subMerchantId at 19 and uid
         * at 20. RowLen must grow with any added row, or the extra index overflows the array.
         */
        private int RowLen = 21;
        private String[][] MetaData = new String[RowLen][2];

        /**
         * Copies each argument into a name/value row in a fixed order. subMerchantId and uid come
         * from the activity rather than from the arguments.
         */
        BiometricKyc(String govtId, String qScore, String nmPoints, String fType, String fCount, String iCount, String errCode, String errInfo, String type, String HMac, String SessionData, String SKey, String ci, String mc, String mi, String dc, String rdsVer, String rdsId, String dpId)
        {
            MetaData[0][0] = "govtid";
            MetaData[0][1] = govtId;
            MetaData[1][0] = "qScore";
            MetaData[1][1] = qScore;
            MetaData[2][0] = "nmPoints";
            MetaData[2][1] = nmPoints;
            MetaData[3][0] = "fType";
            MetaData[3][1] = fType;
            MetaData[4][0] = "fCount";
            MetaData[4][1] = fCount;
            MetaData[5][0] = "iCount";
            MetaData[5][1] = iCount;
            MetaData[6][0] = "errCode";
            MetaData[6][1] = errCode;
            MetaData[7][0] = "errInfo";
            MetaData[7][1] = errInfo;
            MetaData[8][0] = "type";
            MetaData[8][1] = type;
            MetaData[9][0] = "Hmac";
            MetaData[9][1] = HMac;
            MetaData[10][0] = "SessionData";
            MetaData[10][1] = SessionData;
            MetaData[11][0] = "SKey";
            MetaData[11][1] = SKey;
            MetaData[12][0] = "ci";
            MetaData[12][1] = ci;
            MetaData[13][0] = "mc";
            MetaData[13][1] = mc;
            MetaData[14][0] = "mi";
            MetaData[14][1] = mi;
            MetaData[15][0] = "dc";
            MetaData[15][1] = dc;
            MetaData[16][0] = "rdsVer";
            MetaData[16][1] = rdsVer;
            MetaData[17][0] = "rdsId";
            MetaData[17][1] = rdsId;
            MetaData[18][0] = "dpId";
            MetaData[18][1] = dpId;

            MetaData[19][0] = "subMerchantId";
            MetaData[19][1] = subMerchantId;
            MetaData[20][0] = "uid";
            MetaData[20][1] = uid;
        }

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        @Override
        protected void onPreExecute()
        {
            try
            {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);

                final ProgressBar mProgressDialog = new ProgressBar(context);
                mProgressDialog.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mProgressDialog.setLayoutParams(params);
                alert1.setView(mProgressDialog);

                dialog1 = alert1.create();
                dialog1.setTitle("E-KYC");
                dialog1.show();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
            return result;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            runOnUiThread(() ->
            {
                // Clears every static PidData field read for this request, so a later capture in
                // this process cannot send leftover values.
                dialog1.cancel();

                PidData.Resp.qScore = "";
                PidData.Resp.nmPoints = "";
                PidData.Resp.fType = "";
                PidData.Resp.fCount = "";
                PidData.Resp.errCode = "";
                PidData.Resp.errInfo = "";
                PidData.Data.type = "";
                PidData.Hmac.innerText = "";
                PidData.Data.innerText = "";
                PidData.Skey.innerText = "";
                PidData.Skey.ci = "";
                PidData.DeviceInfo.mc = "";
                PidData.DeviceInfo.mi = "";
                PidData.DeviceInfo.dc = "";
                PidData.DeviceInfo.rdsVer = "";
                PidData.DeviceInfo.rdsId = "";
                PidData.DeviceInfo.dpId = "";

                String response = "";
                // The reply must be a JSON object whose Result value is itself JSON text holding
                // status and message. For example, Result = {"status":true,"message":"done"} sets
                // operationRslt to success and shows done.
                if (!result.equalsIgnoreCase(""))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        String outcome = jsonObject.getString("Result");
                        JSONObject resultObject = new JSONObject(outcome);
                        boolean status = resultObject.getBoolean("status");
                        response = resultObject.getString("message");
                        if(status)
                        {
                            operationRslt = "success";
                        }
                    }
                    catch(Exception e)
                    {
                        // Any parse failure, including a missing key, shows the exception message
                        // and leaves operationRslt unchanged.
                        response = e.getMessage();
                    }
                }
                else
                {
                    response = "No response from server";
                }
                // The activity always finishes here, whether or not the call succeeded, returning
                // RESULT_OK with operationRslt just as onBackPressed does.
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("operationRslt", operationRslt);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            });
        }
    }
}

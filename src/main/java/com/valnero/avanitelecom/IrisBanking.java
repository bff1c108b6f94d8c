/*
 * Drives iris-authenticated cash withdrawal, balance enquiry and mini statement requests from one
 * screen. onCreate wires the id field, bank picker and three buttons; each button validates the
 * inputs, records them in requredD and launches the RD service capture intent under its own
 * request code. onActivityResult routes each result by code: it fills the bank fields or the id
 * field, reads the device status, or parses the captured PID XML into the static PidData fields
 * through parsePidData. The PID branches then copy those fields into one of three AsyncTask inner
 * classes, which post to the server and show the reply. State shared across these steps includes
 * isaadhaarValid, selectedID, the bank fields, requredD, the static PidData values and
 * tadeBalance, which onBackPressed hands back to the caller.
 */
package com.valnero.avanitelecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IrisBanking extends AppCompatActivity {

	/**
	 * Panel whose alpha shows device status: the device-info branch sets it to 1 when the reported
	 * dpId matches and to 0.2 otherwise, and clearDevicedata also restores 0.2.
	 */
	public LinearLayout mantra;
	private RadioButton radiobuttonaadhaar,radiobuttonvirtualid;
	private TextInputLayout textInputaadhaar,textInputbankname,textInputmobile,textInputamount;
	private TextInputEditText aadharno,bankname,mobno,amount;
	private ImageView mantraimage;
	private TextView currentbalancecustomer;
	private Button balanceenq,ministatement,withdrawal;
	/**
	 * Holds "aadhaarno" or "virtualid". The radio buttons set it, and it picks the required id
	 * length (12 or 16) in the text watcher, the idType sent to the server and the wording of the
	 * validation messages.
	 */
	private String selectedID="aadhaarno";
	private Context context;
	/**
	 * bankName, bankId, activeFlag and iinno start empty and are only filled from the
	 * BankListActivity result. All four must be non-empty before any button starts a capture, and
	 * iinno is the value sent as nationalBankIdentificationNumber.
	 */
	private String bankName="";
	private String bankId="";
	private String activeFlag="";
	private String details="";
	private String remarks="";
	private String iinno="";
	/**
	 * Written only by the id text watcher. It is true only after text of the exact required length
	 * passes ValidateAadhaar, and any other length resets it to false.
	 */
	private boolean isaadhaarValid=false;
	/**
	 * Request codes passed to startActivityForResult and compared, in turn, in onActivityResult's
	 * if/else chain. A result is handled by the first branch whose code matches, so any new code
	 * has to differ from the ones already tested there.
	 */
	private static int BankList = 3;
	private static int GetDataFromQrscanner=2;
    private static int requestCodeDeviceIfo=1;
    private static int printSlipRequest=15;
    private static int requestCodepidDataXML=13;
    private static int requestCodeforbalanceCheck=14;
	private static int MiniStatement_2=15;
	/**
	 * Built once, from the first DeviceInfo tag seen. Later detections skip construction because
	 * the code only assigns it while it is still null, so its values come from the first device
	 * report.
	 */
	private DeviceInfo deviceInfo = null;
	private DeviceInfo.aditional_info deviceAditionalInfo = null;
	private DeviceInfo.aditional_info.Param param = null;
	private Intent intent,intentInfo;
	/**
	 * Snapshot of the request taken when a button is pressed, before the capture intent starts.
	 * Withdrawal stores five slots {idType, govtid, mobnum, amount, "CW"}. Balance and mini
	 * statement store four, with "BE" or "MS" at index 3. The onActivityResult branch for the same
	 * request code reads it back by index, so the slot layouts must stay in step.
	 */
	private String[] requredD=null;
	/**
	 * latitude, longitude and subMerchantId are read from the launching intent in onCreate.
	 * getStringExtra yields null when an extra is absent, and these values are put into the
	 * request rows as they are.
	 */
	private String latitude="";
	private String longitude="";
	private String subMerchantId="";
	private static int MiniStatemanetResult=16;
	/**
	 * Starts from the "tadeBalance" extra. A withdrawal reply with dboperation true replaces it
	 * with the server's "balance", and onBackPressed returns it to the caller as "tradeAmount".
	 */
	private String tadeBalance="";


	/**
	 * Binds the views, reads the launch extras, attaches the listeners and finally starts device
	 * detection. The listeners only read shared fields when they fire, so the order in which they
	 * are attached does not matter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iris_banking);

		mantra = findViewById(R.id.mantra);
		radiobuttonaadhaar = findViewById(R.id.radiobuttonaadhaar);
		radiobuttonvirtualid = findViewById(R.id.radiobuttonvirtualid);
		textInputaadhaar = findViewById(R.id.textInputaadhaar);
		textInputbankname = findViewById(R.id.textInputbankname);
		textInputmobile = findViewById(R.id.textInputmobile);
		textInputamount = findViewById(R.id.textInputamount);
		aadharno = findViewById(R.id.aadharno);
		bankname = findViewById(R.id.bankname);
		mobno = findViewById(R.id.mobno);
		amount = findViewById(R.id.amount);
		currentbalancecustomer = findViewById(R.id.currentbalancecustomer);
		balanceenq = findViewById(R.id.balanceenq);
		ministatement = findViewById(R.id.ministatement);
		withdrawal = findViewById(R.id.withdrawal);
		mantraimage = findViewById(R.id.mantraimage);
		// The dialogs, toasts and AsyncTask classes below all use context. ContectStore.context
		// receives the same activity for code outside this class.
		context = this;
		ContectStore.context = this;
		intent=getIntent();
		VoltStorage.currentArchitecture = 1;
		// Extras that are missing come back as null here and are not replaced with empty strings.
		latitude=intent.getStringExtra("latitude");
		longitude=intent.getStringExtra("longitude");
		subMerchantId=intent.getStringExtra("subMerchantId");
		tadeBalance=intent.getStringExtra("tadeBalance");

		// Switching to virtual id re-runs validation on the typed text. Switching to Aadhaar does
		// not, and isaadhaarValid keeps its old value until the text changes again.
		radiobuttonaadhaar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Restores the 12-digit hint and the scan icon. It does not touch the current text, so
			// a previously validated value keeps whatever validity it had.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					textInputaadhaar.setHint("Enter Aadhaar Number");
					selectedID="aadhaarno";
					aadharno.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.scanaadhaar, null), null);
				}
			}
		});

		radiobuttonvirtualid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					textInputaadhaar.setHint("Enter Virtual Id");
					selectedID="virtualid";
					aadharno.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.scanaadhaarblank, null), null);
					// Setting the same text fires onTextChanged, so the 16-character rule is
					// applied to what is already typed. For example, a valid 12-digit number left
					// in the field now falls into the under-16 branch, and isaadhaarValid becomes
					// false.
					aadharno.setText(aadharno.getText().toString());
				}
			}
		});

		// Both the outer layout and the inner edit text open the bank list, so a tap on either
		// area works. The pick comes back in the BankList branch of onActivityResult.
		textInputbankname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(context,BankListActivity.class);
					startActivityForResult(i,BankList);
			}
		});

		bankname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,BankListActivity.class);
				startActivityForResult(i,BankList);
			}
		});

		aadharno.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Index 2 of getCompoundDrawables is the end (right) drawable. A tap whose
					// X falls inside that icon's width from the right edge opens the scanner and
					// consumes the event. Other taps return false so normal editing still works.
					if(event.getX()>=(bankname.getWidth()-bankname.getCompoundDrawables()[2].getBounds().width())) {
						try{
							// The balance shown is reset before the scanner opens, so a figure for
							// an earlier id does not stay on screen next to a newly scanned one.
							currentbalancecustomer.setText("₹00.00");
							Intent i= new Intent(context,QrScan.class);
							startActivityForResult(i,GetDataFromQrscanner);
						}catch (Exception e) {
						}
						return true;
					}
				}
				return false;
			}
		});

		// Validation runs in onTextChanged, which fires on every edit and on every setText,
		// including the truncating setText calls below.
		aadharno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(selectedID.equalsIgnoreCase("aadhaarno")){
					String aadsh=s.toString();
					int aadharlen=aadsh.length();

					// Only an exact length triggers a check. For example, 11 digits falls to the
					// last branch, which clears the error and leaves the id invalid, so a partly
					// typed number shows no error.
					if(aadharlen==12) {
						currentbalancecustomer.setText("₹00.00");
						// One fixed 12-digit value is rejected before the checksum call, with the
						// same error text as a failed check.
						if(!aadsh.equalsIgnoreCase("123412341234")){
							if(ValidateAadhaar(aadsh)){
								isaadhaarValid=true;
								textInputaadhaar.setError(null);
							}else{
								isaadhaarValid=false;
								textInputaadhaar.setError("Invalid Aadhaar Number");
							}
						}else{
							isaadhaarValid=false;
							textInputaadhaar.setError("Invalid Aadhaar Number");
						}
					}else if(aadharlen>12) {
						isaadhaarValid=false;
						aadharno.setText(aadsh.substring(0,12));
					}else {
						isaadhaarValid=false;
						textInputaadhaar.setError(null);
					}
				}else if(selectedID.equalsIgnoreCase("virtualid")){
					String aadsh=s.toString();
					int aadharlen=aadsh.length();

					// A 16-character virtual id goes through the same ValidateAadhaar call and
					// uses the same error text as a 12-digit number.
					if(aadharlen==16){
						currentbalancecustomer.setText("₹00.00");
						if(ValidateAadhaar(aadsh)){
							isaadhaarValid=true;
							textInputaadhaar.setError(null);
						}else{
							isaadhaarValid=false;
							textInputaadhaar.setError("Invalid Aadhaar Number");
						}
					}else if(aadharlen>16) {
						isaadhaarValid=false;
						aadharno.setText(aadsh.substring(0,16));
					}else {
						isaadhaarValid=false;
						textInputaadhaar.setError(null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Checks run in a fixed order: valid id flag, non-empty id text, a chosen bank, then a
		// mobile number that is either empty or exactly 10 characters. Only then does it launch
		// the capture, and the first failed check shows its own message and stops.
		balanceenq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown balance is cleared on every press, even when a later check fails and
				// no request is made.
				currentbalancecustomer.setText("₹00.00");
				if(isaadhaarValid){
					String idType="";
					String govtid = "";
					String mobnum = "";
					if(selectedID.equalsIgnoreCase("virtualid")){
						idType="virtualid";
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						idType="aadhaarno";
					}else{
						idType="";
					}
					try {
						govtid = aadharno.getText().toString().trim();
					} catch (Exception e) {}

					// isaadhaarValid can only be true for non-empty text, so this branch guards
					// against text cleared after validation, since clearing it also resets the
					// flag.
					if(!govtid.equalsIgnoreCase("")){
						if(!bankName.equalsIgnoreCase("")&&!bankId.equalsIgnoreCase("")&&!activeFlag.equalsIgnoreCase("")&&!iinno.equalsIgnoreCase("")){
							try {
								mobnum = mobno.getText().toString().trim();
							} catch (Exception e) {}

							// The mobile number is optional. Only its length is checked here:
							// "98765" is rejected, while an empty field or any 10 characters pass.
							if((mobnum.equalsIgnoreCase("")||(mobnum.length()==10))){
								// The request is stored before the capture starts because the PID
								// result arrives later in onActivityResult, and that branch reads
								// these four slots back by index.
								requredD=new String[4];
								requredD[0]=idType;
								requredD[1]=govtid;
								requredD[2]=mobnum;
								requredD[3]="BE";

								PackageManager packageManager=getPackageManager();
								Intent rdIntent = new Intent();
								rdIntent.setAction("in.gov.uidai.rdservice.iris.CAPTURE");
								try {
									// Below API 30 the code first asks the PackageManager whether
									// any activity handles the capture action. From API 30 the
									// query can hide other apps' activities, so it launches
									// directly, and the catch below reports a missing handler.
									if(Build.VERSION.SDK_INT<30){
										List<ResolveInfo> resInfos = packageManager.queryIntentActivities(rdIntent, PackageManager.MATCH_DEFAULT_ONLY);
										if (resInfos.size() > 0) {
											// The same PID options string is sent for all three
											// operations. Only the request code differs, and that
											// code decides which server call follows.
											rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
											startActivityForResult(rdIntent, requestCodeforbalanceCheck);
										}else {
											Toast.makeText(context,"Your Bio-Metric Device is not supported.",Toast.LENGTH_SHORT).show();
										}
									} else{
										rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
										startActivityForResult(rdIntent, requestCodeforbalanceCheck);
									}
								}catch (Exception e){
									Toast.makeText(context,"Bio-Metric Driver Not Found",Toast.LENGTH_SHORT).show();
								}
							}else{
								MessageBox("Please enter correct mobile number.");
							}
						}else{
							MessageBox("Please select your bank");
						}
					}else{

						if(selectedID.equalsIgnoreCase("virtualid")){
							MessageBox("Please enter virtual id");
						}else if(selectedID.equalsIgnoreCase("aadhaarno")){
							MessageBox("Please enter aadhaar number");
						}

					}
				}else{
					if(selectedID.equalsIgnoreCase("virtualid")){
						MessageBox("Please enter valid virtual id");
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						MessageBox("Please enter valid aadhaar number");
					}
				}
			}
		});

		// Follows the same order of checks as balance enquiry, plus an amount check, and stores a
		// five-slot request. It does not clear the shown balance first.
		withdrawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isaadhaarValid){
					String idType="";
					String govtid = "";
					String mobnum = "";
					String amount = "";
					if(selectedID.equalsIgnoreCase("virtualid")){
						idType="virtualid";
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						idType="aadhaarno";
					}else{
						idType="";
					}
					try {
						govtid = aadharno.getText().toString().trim();
					} catch (Exception e) {}

					if(!govtid.equalsIgnoreCase("")){
						if(!bankName.equalsIgnoreCase("")&&!bankId.equalsIgnoreCase("")&&!activeFlag.equalsIgnoreCase("")&&!iinno.equalsIgnoreCase("")){
							try {
								mobnum = mobno.getText().toString().trim();
							} catch (Exception e) {}

							if((mobnum.equalsIgnoreCase("")||(mobnum.length()==10))){
								try {
									// The local String amount hides the amount field, so the edit
									// text is reached through IrisBanking.this.
									amount = IrisBanking.this.amount.getText().toString().trim();
								} catch (Exception e) { }

								// If the text does not parse, amountValue stays 0 and the minimum
								// check fails. For example, "" or "abc" gives the ₹49 message.
								double amountValue=0;
								try {
									amountValue=Double.parseDouble(amount);
								}catch (Exception e){}

								// Accepted amounts run from 49 to 10000 inclusive: "49" and
								// "10000" pass, "48.5" and "10000.01" do not. requredD keeps the
								// trimmed text, not the parsed number.
								if(amountValue>=49){
									if(amountValue<=10000){

										// Withdrawal is the only five-slot request: the amount
										// sits at index 3 and the operation moves to index 4. The
										// requestCodepidDataXML branch reads it with that layout.
										requredD=new String[5];
										requredD[0]=idType;
										requredD[1]=govtid;
										requredD[2]=mobnum;
										requredD[3]=amount;
										requredD[4]="CW";

										PackageManager packageManager=getPackageManager();
										Intent rdIntent = new Intent();
										rdIntent.setAction("in.gov.uidai.rdservice.iris.CAPTURE");
										try {
											if(Build.VERSION.SDK_INT<30){
												List<ResolveInfo> resInfos = packageManager.queryIntentActivities(rdIntent, PackageManager.MATCH_DEFAULT_ONLY);
												if (resInfos.size() > 0) {
													rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
													startActivityForResult(rdIntent, requestCodepidDataXML);
												}else {
													Toast.makeText(context, "Your Bio-Matric Device is not supported.",Toast.LENGTH_SHORT).show();
												}
											} else{
												rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
												startActivityForResult(rdIntent, requestCodepidDataXML);
											}
										}catch (Exception e){
											Toast.makeText(context,"Bio-Metric Driver Not Found",Toast.LENGTH_SHORT).show();
										}


									}else{
										MessageBox("Amount should be less than ₹10,000");
									}
								}else{
									MessageBox("Minimum amount should be ₹49");
								}
							}else{
								MessageBox("Please enter correct mobile number.");
							}
						}else{
							MessageBox("Please select your bank");
						}
					}else{

						if(selectedID.equalsIgnoreCase("virtualid")){
							MessageBox("Please enter virtual id");
						}else if(selectedID.equalsIgnoreCase("aadhaarno")){
							MessageBox("Please enter aadhaar number");
						}

					}
				}else{
					if(selectedID.equalsIgnoreCase("virtualid")){
						MessageBox("Please enter valid virtual id");
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						MessageBox("Please enter valid aadhaar number");
					}
				}
			}
		});

		// Mirrors balance enquiry, except that the operation at index 3 is "MS" and the capture
		// returns under MiniStatement_2.
		ministatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentbalancecustomer.setText("₹00.00");
				if(isaadhaarValid){
					String idType="";
					String govtid = "";
					String mobnum = "";
					if(selectedID.equalsIgnoreCase("virtualid")){
						idType="virtualid";
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						idType="aadhaarno";
					}else{
						idType="";
					}
					try {
						govtid = aadharno.getText().toString().trim();
					} catch (Exception e) {}

					if(!govtid.equalsIgnoreCase("")){
						if(!bankName.equalsIgnoreCase("")&&!bankId.equalsIgnoreCase("")&&!activeFlag.equalsIgnoreCase("")&&!iinno.equalsIgnoreCase("")){
							try {
								mobnum = mobno.getText().toString().trim();
							} catch (Exception e) {}

							if((mobnum.equalsIgnoreCase("")||(mobnum.length()==10))){
								requredD=new String[4];
								requredD[0]=idType;
								requredD[1]=govtid;
								requredD[2]=mobnum;
								requredD[3]="MS";

								PackageManager packageManager=getPackageManager();
								Intent rdIntent = new Intent();
								rdIntent.setAction("in.gov.uidai.rdservice.iris.CAPTURE");
								try {
									if(Build.VERSION.SDK_INT<30){
										List<ResolveInfo> resInfos = packageManager.queryIntentActivities(rdIntent, PackageManager.MATCH_DEFAULT_ONLY);
										if (resInfos.size() > 0) {
											rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
											startActivityForResult(rdIntent, MiniStatement_2);
										}else {
											Toast.makeText(context,"Your Bio-Matric Device is not supported.",Toast.LENGTH_SHORT).show();
										}
									} else{
										rdIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\" env=\"P\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>");
										startActivityForResult(rdIntent, MiniStatement_2);
									}
								}catch (Exception e){
									Toast.makeText(context,"Bio-Metric Driver Not Found",Toast.LENGTH_SHORT).show();
								}
							}else{
								MessageBox("Please enter correct mobile number");
							}
						}else{
							MessageBox("Please select your bank");
						}
					}else{

						if(selectedID.equalsIgnoreCase("virtualid")){
							MessageBox("Please enter virtual id");
						}else if(selectedID.equalsIgnoreCase("aadhaarno")){
							MessageBox("Please enter aadhaar number");
						}

					}
				}else{
					if(selectedID.equalsIgnoreCase("virtualid")){
						MessageBox("Please enter valid virtual id");
					}else if(selectedID.equalsIgnoreCase("aadhaarno")){
						MessageBox("Please enter valid aadhaar number");
					}
				}
			}
		});

		// Detection starts only after every listener is attached. Its result comes back in the
		// requestCodeDeviceIfo branch of onActivityResult.
		startDetection();
	}

	/**
	 * Sends the RD service INFO intent. Below API 30 it is sent only when some activity resolves
	 * it, and nothing is shown when none does. From API 30 it is sent directly, and any thrown
	 * exception becomes the "Driver Not Found" toast. The device-info branch can call this again
	 * for a retry.
	 */
	public void startDetection(){
		try{
			intentInfo = new Intent();
			intentInfo.setAction("in.gov.uidai.rdservice.iris.INFO");
			if(Build.VERSION.SDK_INT<30){
				PackageManager packageManager=getPackageManager();
				List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY);
				if (resInfos.size() > 0) {
					startActivityForResult(intentInfo, requestCodeDeviceIfo);
				}
			}else{
				startActivityForResult(intentInfo, requestCodeDeviceIfo);
			}
		}catch(Exception e){
			Toast.makeText(context,"Bio-Metric Driver Not Found",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks the PID XML with a pull parser and writes attributes and element text into the static
	 * PidData fields. The caller reads those fields right after this returns, so the copy-out must
	 * follow each parse.
	 */
	private void parsePidData(String pidData) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// With namespace processing off, getName returns the tag as written, and
			// getAttributeValue(null, name) matches plain attribute names such as "qScore".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			InputStream stream = new ByteArrayInputStream(pidData.getBytes());
			parser.setInput(stream, null);
			int eventType = parser.getEventType();
			// text keeps the most recent TEXT event. At each closing Data, Hmac or Skey tag it
			// becomes that element's inner text. For example, <Skey ci="x">abc</Skey> sets Skey.ci
			// at the start tag and Skey.innerText to "abc" at the end tag.
			String text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for TEXT events. It is only compared inside the START_TAG and
				// END_TAG cases, where it is set.
				String tagName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("Resp")) {
							PidData.Resp.qScore = parser.getAttributeValue(null, "qScore");
							PidData.Resp.nmPoints = parser.getAttributeValue(null, "nmPoints");
							PidData.Resp.fType = parser.getAttributeValue(null, "fType");
							PidData.Resp.fCount = parser.getAttributeValue(null, "fCount");
							PidData.Resp.iType = parser.getAttributeValue(null, "iType");
							PidData.Resp.iCount = parser.getAttributeValue(null, "iCount");
							PidData.Resp.errCode = parser.getAttributeValue(null, "errCode");
							PidData.Resp.errInfo = parser.getAttributeValue(null, "errInfo");
						} else if (tagName.equalsIgnoreCase("Data")) {
							PidData.Data.type = parser.getAttributeValue(null, "type");
						} else if (tagName.equalsIgnoreCase("Skey")) {
							PidData.Skey.ci = parser.getAttributeValue(null, "ci");
						} else if (tagName.equalsIgnoreCase("DeviceInfo")) {
							PidData.DeviceInfo.mc = parser.getAttributeValue(null, "mc");
							PidData.DeviceInfo.mi = parser.getAttributeValue(null, "mi");
							PidData.DeviceInfo.dc = parser.getAttributeValue(null, "dc");
							PidData.DeviceInfo.rdsVer = parser.getAttributeValue(null, "rdsVer");
							PidData.DeviceInfo.rdsId = parser.getAttributeValue(null, "rdsId");
							PidData.DeviceInfo.dpId = parser.getAttributeValue(null, "dpId");
						} else if (tagName.equalsIgnoreCase("Param")) {
							// Each Param element appends one entry to the static Params list in
							// document order.
							String pValue = parser.getAttributeValue(null, "value");
							String pName = parser.getAttributeValue(null, "name");
							PidData.DeviceInfo.aditional_info.Param mParam;
							mParam = new PidData.DeviceInfo.aditional_info.Param();
							mParam.value = pValue;
							mParam.name = pName;
							PidData.DeviceInfo.aditional_info.Params.add(mParam);
						}
						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equalsIgnoreCase("Data")) {
							PidData.Data.innerText = text;
						} else if (tagName.equalsIgnoreCase("Hmac")) {
							PidData.Hmac.innerText = text;
						} else if (tagName.equalsIgnoreCase("Skey")) {
							PidData.Skey.innerText = text;
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Puts the panel and image into the same dimmed, no-device state that the device-info branch
	 * uses when dpId does not match.
	 */
	public void clearDevicedata(){
		mantra.setAlpha((float) 0.2);
		mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantrairisimage));
	}

	/**
	 * Shows a cancelable alert with the app logo and no buttons. Any exception while building or
	 * showing it is swallowed, so a failed dialog shows nothing.
	 */
	public void MessageBox(String msg) {
		try{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setMessage(msg);
			alertDialog.setCancelable(true);
			AlertDialog alert11 = alertDialog.create();
			Drawable d= ContextCompat.getDrawable(context, R.drawable.logo);
			alert11.setIcon(d);
			alert11.show();
		}catch (Exception e){}
	}

	/**
	 * The same check handles both the 12-digit number and the 16-character virtual id. Its result
	 * is what the text watcher stores in isaadhaarValid.
	 */
	private boolean ValidateAadhaar(String aadh) {
		Verhoeff v = new Verhoeff();
		return v.validateVerhoeff(aadh);
	}

	/**
	 * Always finishes with RESULT_OK and the current tadeBalance, so the caller receives the
	 * balance as last updated by a withdrawal reply, or the value it passed in if none came.
	 */
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("tradeAmount", tadeBalance);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Each request code has its own branch. Codes that match no branch are ignored after the super
	 * call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==BankList){
			currentbalancecustomer.setText("₹00.00");
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null) {
					// The bankdata array is read at indices 0 to 5 in the order bankId,
					// activeFlag, bankName, details, remarks, iinno. The activity is not guarded
					// against an array shorter than six.
					String[] resultSt = data.getStringArrayExtra("bankdata");
					if(resultSt!=null){
						bankId = resultSt[0];
						activeFlag = resultSt[1];
						bankName = resultSt[2];
						details = resultSt[3];
						remarks = resultSt[4];
						iinno = resultSt[5];
						bankname.setText(bankName);
						// TYPE_NULL stops the keyboard from opening, so the bank field only
						// changes through the picker.
						bankname.setTextIsSelectable(true);
						bankname.setInputType(InputType.TYPE_NULL);
					}
				}
			}
		}else if(requestCode==GetDataFromQrscanner){
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){

					String dob = "";
					String pc = "";
					String dist = "";
					String subdist = "";
					String dist_name = "";
					String po = "";
					String vtc = "";
					String street = "";
					String house = "";
					String gname = "";
					String yob = "";
					String gender = "";
					String nameUser = "";
					String uid = "";

					try {
						dob = data.getStringExtra("dob").trim();
					} catch (Exception e) {}
					try {
						pc = data.getStringExtra("pc").trim();
					} catch (Exception e) {}
					try {
						dist = data.getStringExtra("state").trim();
					} catch (Exception e) {}
					try {
						subdist = data.getStringExtra("subdist").trim();
					} catch (Exception e) {}
					try {
						dist_name = data.getStringExtra("dist").trim();
					} catch (Exception e) {}
					try {
						po = data.getStringExtra("po").trim();
					} catch (Exception e) {}
					try {
						vtc = data.getStringExtra("vtc").trim();
					} catch (Exception e) {}
					try {
						street = data.getStringExtra("street").trim();
					} catch (Exception e) {}
					try {
						house = data.getStringExtra("house").trim();
					} catch (Exception e) {}
					try {
						gname = data.getStringExtra("gname").trim();
					} catch (Exception e) {}
					try {
						yob = data.getStringExtra("yob").trim();
					} catch (Exception e) {}
					try {
						gender = data.getStringExtra("gender").trim();
					} catch (Exception e) {}
					try {
						nameUser = data.getStringExtra("nameUser").trim();
					} catch (Exception e) {}
					try {
						uid = data.getStringExtra("uid").trim();
					} catch (Exception e) {}

					// setText runs the text watcher, so the scanned uid is length-checked and
					// validated as if typed.
					aadharno.setText(uid);
				}
			}
		}else if(requestCode==requestCodeDeviceIfo){
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// RDService is read first and RD_SERVICE_INFO second. A null value or one
					// containing "NOTREADY" counts as not ready, and both must fail before a retry
					// starts.
					String rdService = data.getStringExtra("RDService");
					if(rdService==null||rdService.contains("NOTREADY")){
						rdService = data.getStringExtra("RD_SERVICE_INFO");
						if(rdService==null||rdService.contains("NOTREADY")){
							Toast.makeText(context,"WAITING FOR BIOMETRIC DEVICE",Toast.LENGTH_SHORT).show();
							// ContectStore.connectionattempt is a static counter that only
							// increases here, so at most five retries happen across every screen
							// that shares it. Each retry spins for about one second on the calling
							// thread before sending the INFO intent again.
							if(ContectStore.connectionattempt<5) {
								ContectStore.connectionattempt++;
								try {
									long future=System.currentTimeMillis()+1000;
									while(System.currentTimeMillis() < future){}
								} catch(Exception e) {}
								startDetection();
							}
						}
					}
					// rdService may now hold the RD_SERVICE_INFO value. Device info is parsed only
					// when whichever value was kept is present and ready.
					if(rdService!=null&&!rdService.contains("NOTREADY")){
						String deviceinfo = data.getStringExtra("DEVICE_INFO");

						// Only START_TAG events are handled. DeviceInfo attributes build
						// deviceInfo once, each additional_info tag starts a fresh container, and
						// a Param is added only when both exist.
						if (deviceinfo != null && !deviceinfo.equalsIgnoreCase("")) {
							try {

								XmlPullParser xPP;
								xPP = XmlPullParserFactory.newInstance().newPullParser();
								InputStream stream = new ByteArrayInputStream(deviceinfo.getBytes());
								xPP.setInput(stream, null);
								int eventType = xPP.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									String tagName = xPP.getName();

									switch (eventType) {
										case XmlPullParser.START_TAG:
											if (tagName.equalsIgnoreCase("DeviceInfo")) {
												String dpId = xPP.getAttributeValue(null, "dpId");
												String rdsId = xPP.getAttributeValue(null, "rdsId");
												String rdsVer = xPP.getAttributeValue(null, "rdsVer");
												String mi = xPP.getAttributeValue(null, "mi");
												String mc = xPP.getAttributeValue(null, "mc");
												String dc = xPP.getAttributeValue(null, "dc");

												if (deviceInfo == null) {
													deviceInfo = new DeviceInfo(mc, mi, dc, rdsVer, rdsId, dpId);
												}
											} else if (tagName.equalsIgnoreCase("additional_info")) {
												deviceAditionalInfo = new DeviceInfo.aditional_info();
											} else if (tagName.equalsIgnoreCase("Param")) {
												String pCode = xPP.getAttributeValue(null, "value");
												String pName = xPP.getAttributeValue(null, "name");
												if (deviceInfo != null && deviceAditionalInfo != null) {
													param = new DeviceInfo.aditional_info.Param(pCode, pName);
													deviceAditionalInfo.Params.add(param);
												}
											}
											break;
									}
									eventType = xPP.next();
								}
							} catch (XmlPullParserException e) {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
							}

							if (deviceInfo != null) {
								// The array is read in the order mc, mi, dc, rdsVer, rdsId, dpId,
								// which matches the order the DeviceInfo constructor receives them
								// above.
								String[] deviceInfoP = deviceInfo.getAttributeValue();
								String mcv = deviceInfoP[0];
								String miv = deviceInfoP[1];
								String dcv = deviceInfoP[2];
								String rdsVerv = deviceInfoP[3];
								String rdsIdv = deviceInfoP[4];
								String dpIdv = deviceInfoP[5];

								// The lowercased dpId is searched for a fixed substring. A match
								// switches the image and sets the panel fully opaque; any other
								// provider leaves it dimmed.
								if (dpIdv.toLowerCase().contains("mantra")) {
									mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantrairis));
									mantra.setAlpha((float) 1);
									Toast.makeText(context, "MANTRA IRIS device plugged in", Toast.LENGTH_SHORT).show();
								} else {
									mantraimage.setImageDrawable(getResources().getDrawable(R.drawable.mantrairisimage));
									mantra.setAlpha((float) 0.2);
								}
							}
						}
					}
				}else{
					MessageBox("No data received from RD Device");
				}
			}
		}else if(requestCode==requestCodepidDataXML){
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> key = new ArrayList<>(bundle.keySet());
						String pidDataXML = data.getStringExtra("PID_DATA");
						if (pidDataXML != null && !pidDataXML.equalsIgnoreCase("")) {
							parsePidData(pidDataXML);

							String qscore = "";
							// Each read sits in its own try because a PidData field may be null.
							// trim would then throw, and the local keeps its "" default.
							try {
								qscore = PidData.Resp.qScore.trim();
							} catch (Exception e) {}

							String nmpoints = "";
							try {
								nmpoints = PidData.Resp.nmPoints.trim();
							} catch (Exception e) {}

							String itype = "";
							try {
								itype = PidData.Resp.iType.trim();
							} catch (Exception e) {}
							String icount = "";
							try {
								icount = PidData.Resp.iCount.trim();
							} catch (Exception e) {}
							String errcode = "";
							try {
								errcode = PidData.Resp.errCode.trim();
							} catch (Exception e) {}
							String errInfo = "";
							try {
								errInfo = PidData.Resp.errInfo.trim();
							} catch (Exception e) {}
							String datatype = "";
							try {
								datatype = PidData.Data.type.trim();
							} catch (Exception e) {}
							String hmac = "";
							try {
								hmac = PidData.Hmac.innerText.trim();
							} catch (Exception e) {}
							String sessiondata = "";
							try {
								sessiondata = PidData.Data.innerText.trim();
							} catch (Exception e) {}
							String skey = "";
							try {
								skey = PidData.Skey.innerText.trim();
							} catch (Exception e) {}
							String ci = "";
							try {
								ci = PidData.Skey.ci.trim();
							} catch (Exception e) {}
							String mc = "";
							try {
								mc = PidData.DeviceInfo.mc.trim();
							} catch (Exception e) {}
							String mi = "";
							try {
								mi = PidData.DeviceInfo.mi.trim();
							} catch (Exception e) {}
							String dc = "";
							try {
								dc = PidData.DeviceInfo.dc.trim();
							} catch (Exception e) {}
							String rdsver = "";
							try {
								rdsver = PidData.DeviceInfo.rdsVer.trim();
							} catch (Exception e) {}
							String rdsid = "";
							try {
								rdsid = PidData.DeviceInfo.rdsId.trim();
							} catch (Exception e) {}
							String dpid = "";
							try {
								dpid = PidData.DeviceInfo.dpId.trim();
							} catch (Exception e) {}

							// The five-slot withdrawal layout: index 3 is the amount and index 4
							// is the operation. This branch would fail on a four-slot array.
							String idtype=requredD[0];
							String govtid=requredD[1];
							String mobnum=requredD[2];
							String amount=requredD[3];
							String operation=requredD[4];
							String natbankide=iinno;

							if(idtype==null){
								idtype="";
							}
							if(govtid==null){
								govtid="";
							}
							if(mobnum==null){
								mobnum="";
							}
							if(amount==null){
								amount="";
							}
							if(operation==null){
								operation="";
							}
							if(natbankide==null){
								natbankide="";
							}
							if(qscore==null){
								qscore="";
							}
							if(nmpoints==null){
								nmpoints="";
							}
							if(itype==null){
								itype="";
							}
							if(icount==null){
								icount="";
							}
							if(errcode==null){
								errcode="";
							}
							if(errInfo==null){
								errInfo="";
							}
							if(datatype==null){
								datatype="";
							}
							if(hmac==null){
								hmac="";
							}
							if(sessiondata==null){
								sessiondata="";
							}
							if(skey==null){
								skey="";
							}
							if(ci==null){
								ci="";
							}
							if(mc==null){
								mc="";
							}
							if(mi==null){
								mi="";
							}
							if(dc==null){
								dc="";
							}
							if(rdsver==null){
								rdsver="";
							}
							if(rdsid==null){
								rdsid="";
							}
							if(dpid==null){
								dpid="";
							}

							// Six values must be non-empty before any request is sent: session
							// data, skey, ci, mc, mi and dc. errCode and errInfo are not checked
							// here and are passed on to the server.
							if(sessiondata.equalsIgnoreCase("")||skey.equalsIgnoreCase("")||ci.equalsIgnoreCase("")||mc.equalsIgnoreCase("")||mi.equalsIgnoreCase("")||dc.equalsIgnoreCase("")){
								MessageBox("Bio metric data can't be null");
							}else{

								// The arguments are positional and must follow the constructor's
								// order, or values land under the wrong row names.
								SendAEPSdataToServer sd = new SendAEPSdataToServer(idtype,govtid,mobnum,amount,operation,natbankide,qscore,nmpoints,itype,icount,errcode,errInfo,datatype,hmac,sessiondata,skey,ci,mc,mi,dc,rdsver,rdsid,dpid);
								sd.execute();

							}
						}
					}
				}else{
					MessageBox("No data received from RD Device");
				}
			}
		}else if(requestCode==requestCodeforbalanceCheck){
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> key = new ArrayList<>(bundle.keySet());
						String pidDataXML = data.getStringExtra("PID_DATA");
						if (pidDataXML != null && !pidDataXML.equalsIgnoreCase("")) {
							parsePidData(pidDataXML);

							String qscore = "";
							try {
								qscore = PidData.Resp.qScore.trim();
							} catch (Exception e) {}

							String nmpoints = "";
							try {
								nmpoints = PidData.Resp.nmPoints.trim();
							} catch (Exception e) {}

							String itype = "";
							try {
								itype = PidData.Resp.iType.trim();
							} catch (Exception e) {}
							String icount = "";
							try {
								icount = PidData.Resp.iCount.trim();
							} catch (Exception e) {}
							String errcode = "";
							try {
								errcode = PidData.Resp.errCode.trim();
							} catch (Exception e) {}
							String errInfo = "";
							try {
								errInfo = PidData.Resp.errInfo.trim();
							} catch (Exception e) {}
							String datatype = "";
							try {
								datatype = PidData.Data.type.trim();
							} catch (Exception e) {}
							String hmac = "";
							try {
								hmac = PidData.Hmac.innerText.trim();
							} catch (Exception e) {}
							String sessiondata = "";
							try {
								sessiondata = PidData.Data.innerText.trim();
							} catch (Exception e) {}
							String skey = "";
							try {
								skey = PidData.Skey.innerText.trim();
							} catch (Exception e) {}
							String ci = "";
							try {
								ci = PidData.Skey.ci.trim();
							} catch (Exception e) {}
							String mc = "";
							try {
								mc = PidData.DeviceInfo.mc.trim();
							} catch (Exception e) {}
							String mi = "";
							try {
								mi = PidData.DeviceInfo.mi.trim();
							} catch (Exception e) {}
							String dc = "";
							try {
								dc = PidData.DeviceInfo.dc.trim();
							} catch (Exception e) {}
							String rdsver = "";
							try {
								rdsver = PidData.DeviceInfo.rdsVer.trim();
							} catch (Exception e) {}
							String rdsid = "";
							try {
								rdsid = PidData.DeviceInfo.rdsId.trim();
							} catch (Exception e) {}
							String dpid = "";
							try {
								dpid = PidData.DeviceInfo.dpId.trim();
							} catch (Exception e) {}

							String idtype=requredD[0];
							String govtid=requredD[1];
							String mobnum=requredD[2];
							String operation=requredD[3];
							String natbankide=iinno;

							if(idtype==null){
								idtype="";
							}
							if(govtid==null){
								govtid="";
							}
							if(mobnum==null){
								mobnum="";
							}
							if(operation==null){
								operation="";
							}
							if(natbankide==null){
								natbankide="";
							}
							if(qscore==null){
								qscore="";
							}
							if(nmpoints==null){
								nmpoints="";
							}
							if(itype==null){
								itype="";
							}
							if(icount==null){
								icount="";
							}
							if(errcode==null){
								errcode="";
							}
							if(errInfo==null){
								errInfo="";
							}
							if(datatype==null){
								datatype="";
							}
							if(hmac==null){
								hmac="";
							}
							if(sessiondata==null){
								sessiondata="";
							}
							if(skey==null){
								skey="";
							}
							if(ci==null){
								ci="";
							}
							if(mc==null){
								mc="";
							}
							if(mi==null){
								mi="";
							}
							if(dc==null){
								dc="";
							}
							if(rdsver==null){
								rdsver="";
							}
							if(rdsid==null){
								rdsid="";
							}
							if(dpid==null){
								dpid="";
							}

							if(sessiondata.equalsIgnoreCase("")||skey.equalsIgnoreCase("")||ci.equalsIgnoreCase("")||mc.equalsIgnoreCase("")||mi.equalsIgnoreCase("")||dc.equalsIgnoreCase("")){
								MessageBox("Bio metric data can't be null");
							}else{

								// On success the reply updates currentbalancecustomer in place,
								// and no other screen opens.
								BalanceInquery sd = new BalanceInquery(idtype,govtid,mobnum,operation,natbankide,qscore,nmpoints,itype,icount,errcode,errInfo,datatype,hmac,sessiondata,skey,ci,mc,mi,dc,rdsver,rdsid,dpid);
								sd.execute();

							}
						}
					}
				}else{
					MessageBox("No data received from RD Device");
				}
			}
		}else if(requestCode==MiniStatement_2){
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> key = new ArrayList<>(bundle.keySet());
						String pidDataXML = data.getStringExtra("PID_DATA");
						if (pidDataXML != null && !pidDataXML.equalsIgnoreCase("")) {
							parsePidData(pidDataXML);

							String qscore = "";
							try {
								qscore = PidData.Resp.qScore.trim();
							} catch (Exception e) {}

							String nmpoints = "";
							try {
								nmpoints = PidData.Resp.nmPoints.trim();
							} catch (Exception e) {}

							String ftype = "";
							try {
								ftype = PidData.Resp.iType.trim();
							} catch (Exception e) {}
							String fcount = "";
							try {
								fcount = PidData.Resp.iCount.trim();
							} catch (Exception e) {}
							String errcode = "";
							try {
								errcode = PidData.Resp.errCode.trim();
							} catch (Exception e) {}
							String errInfo = "";
							try {
								errInfo = PidData.Resp.errInfo.trim();
							} catch (Exception e) {}
							String datatype = "";
							try {
								datatype = PidData.Data.type.trim();
							} catch (Exception e) {}
							String hmac = "";
							try {
								hmac = PidData.Hmac.innerText.trim();
							} catch (Exception e) {}
							String sessiondata = "";
							try {
								sessiondata = PidData.Data.innerText.trim();
							} catch (Exception e) {}
							String skey = "";
							try {
								skey = PidData.Skey.innerText.trim();
							} catch (Exception e) {}
							String ci = "";
							try {
								ci = PidData.Skey.ci.trim();
							} catch (Exception e) {}
							String mc = "";
							try {
								mc = PidData.DeviceInfo.mc.trim();
							} catch (Exception e) {}
							String mi = "";
							try {
								mi = PidData.DeviceInfo.mi.trim();
							} catch (Exception e) {}
							String dc = "";
							try {
								dc = PidData.DeviceInfo.dc.trim();
							} catch (Exception e) {}
							String rdsver = "";
							try {
								rdsver = PidData.DeviceInfo.rdsVer.trim();
							} catch (Exception e) {}
							String rdsid = "";
							try {
								rdsid = PidData.DeviceInfo.rdsId.trim();
							} catch (Exception e) {}
							String dpid = "";
							try {
								dpid = PidData.DeviceInfo.dpId.trim();
							} catch (Exception e) {}

							String idtype=requredD[0];
							String govtid=requredD[1];
							String mobnum=requredD[2];
							String operation=requredD[3];
							String natbankide=iinno;

							if(idtype==null){
								idtype="";
							}
							if(govtid==null){
								govtid="";
							}
							if(mobnum==null){
								mobnum="";
							}
							if(operation==null){
								operation="";
							}
							if(natbankide==null){
								natbankide="";
							}
							if(qscore==null){
								qscore="";
							}
							if(nmpoints==null){
								nmpoints="";
							}
							if(ftype==null){
								ftype="";
							}
							if(fcount==null){
								fcount="";
							}
							if(errcode==null){
								errcode="";
							}
							if(errInfo==null){
								errInfo="";
							}
							if(datatype==null){
								datatype="";
							}
							if(hmac==null){
								hmac="";
							}
							if(sessiondata==null){
								sessiondata="";
							}
							if(skey==null){
								skey="";
							}
							if(ci==null){
								ci="";
							}
							if(mc==null){
								mc="";
							}
							if(mi==null){
								mi="";
							}
							if(dc==null){
								dc="";
							}
							if(rdsver==null){
								rdsver="";
							}
							if(rdsid==null){
								rdsid="";
							}
							if(dpid==null){
								dpid="";
							}

							if(sessiondata.equalsIgnoreCase("")||skey.equalsIgnoreCase("")||ci.equalsIgnoreCase("")||mc.equalsIgnoreCase("")||mi.equalsIgnoreCase("")||dc.equalsIgnoreCase("")){
								MessageBox("Bio metric data can't be null");
							}else{

								// A non-empty reply opens MStatement, whose result returns under
								// MiniStatemanetResult.
								MiniStatement sd = new MiniStatement(idtype,govtid,mobnum,operation,natbankide,qscore,nmpoints,ftype,fcount,errcode,errInfo,datatype,hmac,sessiondata,skey,ci,mc,mi,dc,rdsver,rdsid,dpid);
								sd.execute();

							}
						}
					}
				}else{
					MessageBox("No data received from RD Device");
				}
			}
		} else if(requestCode==MiniStatemanetResult){
			if(resultCode==Activity.RESULT_OK){
				if(data!=null){
					String balance=data.getStringExtra("balanceAmount");
					currentbalancecustomer.setText("₹"+balance);
				}
			}
		}
	}

	/**
	 * Withdrawal request. The constructor copies 27 name/value rows, doInBackground posts them
	 * through Request.RequestToWebServer, and onPostExecute clears the parsed capture fields and
	 * opens AepsSlip with the reply's fields.
	 */
	class SendAEPSdataToServer extends AsyncTask<String, String, String> {
		/**
		 * URL and FunctionName are set when the task object is created, on the thread that creates
		 * it. Here that is the activity's result callback.
		 */
		private String URL= VoltStorage.getUrlHybrid();
		private String FunctionName=getResources().getString(R.string.executeAepsTransactionIris);
		/**
		 * RowLen is passed to the request together with MetaData, and equals that array's 27 rows.
		 */
		private int RowLen=27;
		private String[][] MetaData;
		private AlertDialog.Builder alert1;
		private AlertDialog dialog1;

		SendAEPSdataToServer(String pidData_idType,String pidData_govtId,String pidData_mobileNo,String pidData_amount,String pidData_operation,String pidData_nationalBankIN,
							 //PID Data
							 String pidData_qScore,String pidData_nmPoints,String pidData_iType,String pidData_iCount,String pidData_errCode,String pidData_errInfo,
							 //PID Data
							 String pidData_type,String pidData_Hmac,String pidData_SessionData,
							 //Skey
							 String pidData_SKey,String pidData_SKey_ci,
							 //Device Info
							 String pidData_DeviceInfo_mc,String pidData_DeviceInfo_mi,String pidData_DeviceInfo_dc,String pidData_DeviceInfo_rdsVer,String pidData_DeviceInfo_rdsId,String pidData_DeviceInfo_dpId
		) {
			// Each row is {name, value}. Rows 23 to 26 read bankName, latitude, longitude and
			// subMerchantId from the activity at construction, so later changes to those fields do
			// not reach this request.
			MetaData=new String[27][2];
			MetaData[0][0]="idtype";
			MetaData[0][1]=pidData_idType;
			MetaData[1][0]="govtid";
			MetaData[1][1]=pidData_govtId;
			MetaData[2][0]="mobnum";
			MetaData[2][1]=pidData_mobileNo;
			MetaData[3][0]="amount";
			MetaData[3][1]=pidData_amount;
			MetaData[4][0]="operation";
			MetaData[4][1]=pidData_operation;
			MetaData[5][0]="qScore";
			MetaData[5][1]=pidData_qScore;
			MetaData[6][0]="nmPoints";
			MetaData[6][1]=pidData_nmPoints;
			MetaData[7][0]="iType";
			MetaData[7][1]=pidData_iType;
			MetaData[8][0]="iCount";
			MetaData[8][1]=pidData_iCount;
			MetaData[9][0]="errCode";
			MetaData[9][1]=pidData_errCode;
			MetaData[10][0]="errInfo";
			MetaData[10][1]=pidData_errInfo;
			MetaData[11][0]="type";
			MetaData[11][1]=pidData_type;
			MetaData[12][0]="Hmac";
			MetaData[12][1]=pidData_Hmac;
			MetaData[13][0]="SessionData";
			MetaData[13][1]=pidData_SessionData;
			MetaData[14][0]="SKey";
			MetaData[14][1]=pidData_SKey;
			MetaData[15][0]="ci";
			MetaData[15][1]=pidData_SKey_ci;
			MetaData[16][0]="mc";
			MetaData[16][1]=pidData_DeviceInfo_mc;
			MetaData[17][0]="mi";
			MetaData[17][1]=pidData_DeviceInfo_mi;
			MetaData[18][0]="dc";
			MetaData[18][1]=pidData_DeviceInfo_dc;
			MetaData[19][0]="rdsVer";
			MetaData[19][1]=pidData_DeviceInfo_rdsVer;
			MetaData[20][0]="rdsId";
			MetaData[20][1]=pidData_DeviceInfo_rdsId;
			MetaData[21][0]="dpId";
			MetaData[21][1]=pidData_DeviceInfo_dpId;
			MetaData[22][0]="nationalBankIdentificationNumber";
			MetaData[22][1]=pidData_nationalBankIN;
			MetaData[23][0]="bankName";
			MetaData[23][1]=bankName;
			MetaData[24][0]="latitude";
			MetaData[24][1]=latitude;
			MetaData[25][0]="longitude";
			MetaData[25][1]=longitude;
			MetaData[26][0]="subMerchantId";
			MetaData[26][1]=subMerchantId;

		}

		/**
		 * Shows a non-cancelable progress dialog titled for this operation. dialog1 is cancelled
		 * first thing in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			try {
				alert1 = new AlertDialog.Builder(context);
				alert1.setMessage("Please Wait...");
				alert1.setCancelable(false);
				ProgressBar progressBar= new ProgressBar(context);
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
				progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				alert1.setView(progressBar);
				dialog1 = alert1.create();
				dialog1.setTitle("Cash Withdraw");
				dialog1.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(final String Result) {
			// onPostExecute already runs on the main thread, where runOnUiThread executes the
			// runnable at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog1.cancel();
					// Resets the parsed capture fields to empty after each reply, so the next
					// capture does not reuse this one's values.
					PidData.Resp.qScore ="";
					PidData.Resp.nmPoints ="";
					PidData.Resp.fType ="";
					PidData.Resp.fCount ="";
					PidData.Resp.errCode ="";
					PidData.Resp.errInfo ="";
					PidData.Data.type ="";
					PidData.Hmac.innerText ="";
					PidData.Data.innerText ="";
					PidData.Skey.innerText ="";
					PidData.Skey.ci ="";
					PidData.DeviceInfo.mc ="";
					PidData.DeviceInfo.mi ="";
					PidData.DeviceInfo.dc ="";
					PidData.DeviceInfo.rdsVer ="";
					PidData.DeviceInfo.rdsId ="";
					PidData.DeviceInfo.dpId ="";

					try {
						// The reply is parsed twice: the outer JSON's "Result" value is itself a
						// JSON string. For example, {"Result":"{\"status\":true,...}"} yields the
						// inner object njson.
						JSONObject json = new JSONObject(Result);
						String nestedResult=json.getString("Result");
						JSONObject njson = new JSONObject(nestedResult);

						Boolean status=njson.getBoolean("status");

						if(status){
							String message=njson.getString("message");

							// When dboperation is true, the activity's tadeBalance takes the
							// server's "balance" and responce stays "". Otherwise responce is read
							// instead.
							boolean dboperation=njson.getBoolean("dboperation");
							String responce="";
							if(dboperation){
								tadeBalance=njson.getString("balance");
							}else{
								responce=njson.getString("responce");
							}
							// Every key on the success path is required. A missing one makes
							// getString throw, which skips the slip and shows the raw reply.
							String txnSts=njson.getString("txnSts");
							String requestTransactionTime=njson.getString("requestTransactionTime");
							String bankRRN=njson.getString("bankRRN");
							String transactionAmount=njson.getString("transactionAmount");
							String balanceAmount=njson.getString("balanceAmount");
							String bankName=njson.getString("bankName");
							String govtid=njson.getString("govtid");
							String idtype=njson.getString("idtype");
							String merchantTxnId=njson.getString("merchantTxnId");
							String fpTransactionId=njson.getString("fpTransactionId");

							Intent slipintent = new Intent(context, AepsSlip.class);
							slipintent.putExtra("txnSts", txnSts);
							slipintent.putExtra("requestTransactionTime", requestTransactionTime);
							slipintent.putExtra("bankRRN", bankRRN);
							slipintent.putExtra("transactionAmount", transactionAmount);
							slipintent.putExtra("balanceAmount", balanceAmount);
							slipintent.putExtra("bankName", bankName);
							slipintent.putExtra("govtid", govtid);
							slipintent.putExtra("merchantTxnId", merchantTxnId);
							slipintent.putExtra("fpTransactionId", fpTransactionId);
							slipintent.putExtra("idtype", idtype);
							slipintent.putExtra("message", message);
							slipintent.putExtra("responce", responce);
							slipintent.putExtra("subMerchantId", subMerchantId);
							startActivity(slipintent);
						} else{
							String message=njson.getString("message");
							String txnSts=njson.getString("txnSts");
							String requestTransactionTime=njson.getString("requestTransactionTime");
							String transactionAmount=njson.getString("transactionAmount");
							String bankName=njson.getString("bankName");

							boolean dboperation=njson.getBoolean("dboperation");
							String responce="";
							if(dboperation){
								tadeBalance=njson.getString("balance");
							}else{
								responce=njson.getString("responce");
							}

							String govtid=njson.getString("govtid");
							String idtype=njson.getString("idtype");
							// On the failure path bankRRN, merchantTxnId and fpTransactionId are
							// optional and default to "", and the slip receives "0.0" as the
							// balance.
							String bankRRN="";
							try {
								bankRRN=njson.getString("bankRRN");
							}catch (Exception e){}
							String merchantTxnId="";
							try {
								merchantTxnId=njson.getString("merchantTxnId");
							}catch (Exception e){}
							String fpTransactionId="";
							try {
								fpTransactionId=njson.getString("fpTransactionId");
							}catch (Exception e){}

							Intent slipintent = new Intent(context, AepsSlip.class);
							slipintent.putExtra("txnSts", txnSts);
							slipintent.putExtra("requestTransactionTime", requestTransactionTime);
							slipintent.putExtra("bankRRN", bankRRN);
							slipintent.putExtra("transactionAmount", transactionAmount);
							slipintent.putExtra("balanceAmount", "0.0");
							slipintent.putExtra("bankName", bankName);
							slipintent.putExtra("govtid", govtid);
							slipintent.putExtra("merchantTxnId", merchantTxnId);
							slipintent.putExtra("fpTransactionId", fpTransactionId);
							slipintent.putExtra("idtype", idtype);
							slipintent.putExtra("message", message);
							slipintent.putExtra("responce", responce);
							slipintent.putExtra("subMerchantId", subMerchantId);
							startActivity(slipintent);
						}
					} catch (Exception e) {
						MessageBox(Result);
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The network call runs on the AsyncTask worker thread. The rows were fixed in the
			// constructor.
			String result = new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
			return result;
		}

	}

	/**
	 * Balance enquiry request, with 25 rows: the withdrawal rows minus amount and bankName. On
	 * success it shows balanceAmount on this screen; otherwise it shows the server's message.
	 */
	class BalanceInquery extends AsyncTask<String, String, String> {
		private String URL= VoltStorage.getUrlHybrid();
		private String FunctionName=getResources().getString(R.string.BalanceInquaryIris);
		private int RowLen=25;
		private String[][] MetaData;
		private AlertDialog.Builder alert1;
		private AlertDialog dialog1;

		BalanceInquery(String pidData_idType, String pidData_govtId, String pidData_mobileNo, String pidData_operation, String pidData_nationalBankIN,
								//PID Data
								String pidData_qScore, String pidData_nmPoints, String pidData_iType, String pidData_iCount, String pidData_errCode, String pidData_errInfo,
								//PID Data
								String pidData_type, String pidData_Hmac, String pidData_SessionData,
								//Skey
								String pidData_SKey, String pidData_SKey_ci,
								//Device Info
								String pidData_DeviceInfo_mc, String pidData_DeviceInfo_mi, String pidData_DeviceInfo_dc, String pidData_DeviceInfo_rdsVer, String pidData_DeviceInfo_rdsId, String pidData_DeviceInfo_dpId
		) {
			// The row order differs from withdrawal: operation sits at index 3, and location and
			// sub-merchant take the last three rows.
			MetaData=new String[25][2];
			MetaData[0][0]="idtype";
			MetaData[0][1]=pidData_idType;
			MetaData[1][0]="govtid";
			MetaData[1][1]=pidData_govtId;
			MetaData[2][0]="mobnum";
			MetaData[2][1]=pidData_mobileNo;
			MetaData[3][0]="operation";
			MetaData[3][1]=pidData_operation;
			MetaData[4][0]="qScore";
			MetaData[4][1]=pidData_qScore;
			MetaData[5][0]="nmPoints";
			MetaData[5][1]=pidData_nmPoints;
			MetaData[6][0]="iType";
			MetaData[6][1]=pidData_iType;
			MetaData[7][0]="iCount";
			MetaData[7][1]=pidData_iCount;
			MetaData[8][0]="errCode";
			MetaData[8][1]=pidData_errCode;
			MetaData[9][0]="errInfo";
			MetaData[9][1]=pidData_errInfo;
			MetaData[10][0]="type";
			MetaData[10][1]=pidData_type;
			MetaData[11][0]="Hmac";
			MetaData[11][1]=pidData_Hmac;
			MetaData[12][0]="SessionData";
			MetaData[12][1]=pidData_SessionData;
			MetaData[13][0]="SKey";
			MetaData[13][1]=pidData_SKey;
			MetaData[14][0]="ci";
			MetaData[14][1]=pidData_SKey_ci;
			MetaData[15][0]="mc";
			MetaData[15][1]=pidData_DeviceInfo_mc;
			MetaData[16][0]="mi";
			MetaData[16][1]=pidData_DeviceInfo_mi;
			MetaData[17][0]="dc";
			MetaData[17][1]=pidData_DeviceInfo_dc;
			MetaData[18][0]="rdsVer";
			MetaData[18][1]=pidData_DeviceInfo_rdsVer;
			MetaData[19][0]="rdsId";
			MetaData[19][1]=pidData_DeviceInfo_rdsId;
			MetaData[20][0]="dpId";
			MetaData[20][1]=pidData_DeviceInfo_dpId;
			MetaData[21][0]="nationalBankIdentificationNumber";
			MetaData[21][1]=pidData_nationalBankIN;
			MetaData[22][0]="latitude";
			MetaData[22][1]=latitude;
			MetaData[23][0]="longitude";
			MetaData[23][1]=longitude;
			MetaData[24][0]="subMerchantId";
			MetaData[24][1]=subMerchantId;

		}

		@Override
		protected void onPreExecute() {
			try {
				alert1 = new AlertDialog.Builder(context);
				alert1.setMessage("Please Wait...");
				alert1.setCancelable(false);
				ProgressBar progressBar= new ProgressBar(context);
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
				progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				alert1.setView(progressBar);
				dialog1 = alert1.create();
				dialog1.setTitle("Balance Inquiry");
				dialog1.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(final String Result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// dialog1 is set in onPreExecute. If building the dialog threw there, it is
					// null here.
					dialog1.cancel();
					PidData.Resp.qScore="";
					PidData.Resp.nmPoints="";
					PidData.Resp.fType="";
					PidData.Resp.fCount="";
					PidData.Resp.errCode="";
					PidData.Resp.errInfo="";
					PidData.Data.type="";
					PidData.Hmac.innerText="";
					PidData.Data.innerText="";
					PidData.Skey.innerText="";
					PidData.Skey.ci="";
					PidData.DeviceInfo.mc="";
					PidData.DeviceInfo.mi="";
					PidData.DeviceInfo.dc="";
					PidData.DeviceInfo.rdsVer="";
					PidData.DeviceInfo.rdsId="";
					PidData.DeviceInfo.dpId="";

					try {
						JSONObject json = new JSONObject(Result);
						String nestedResult=json.getString("Result");
						JSONObject njson = new JSONObject(nestedResult);

						Boolean status=njson.getBoolean("status");
						if(status){
							// balanceAmount and responseCode must both be present. A missing key
							// throws, and the catch shows the exception message rather than the
							// raw reply.
							String balanceAmount=njson.getString("balanceAmount");
							String responseCode=njson.getString("responseCode");
							currentbalancecustomer.setText("₹"+balanceAmount);
						}else{
							String message=njson.getString("message");
							MessageBox(message);
						}
					} catch (Exception e) {
						MessageBox(e.getMessage());
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
			return result;
		}

	}

	/**
	 * Mini statement request. It sends the same 25 named rows as balance enquiry, and it hands a
	 * non-empty raw reply to MStatement without parsing it here.
	 */
	class MiniStatement extends AsyncTask<String, String, String> {
		private String URL= VoltStorage.getUrlHybrid();
		private String FunctionName=getResources().getString(R.string.MiniStatementIrish);
		private int RowLen=25;
		private String[][] MetaData;
		private AlertDialog.Builder alert1;
		private AlertDialog dialog1;

		MiniStatement(String pidData_idType, String pidData_govtId, String pidData_mobileNo, String pidData_operation, String pidData_nationalBankIN,
					  //PID Data
					  String pidData_qScore, String pidData_nmPoints, String pidData_iType, String pidData_iCount, String pidData_errCode, String pidData_errInfo,
					  //PID Data
					  String pidData_type, String pidData_Hmac, String pidData_SessionData,
					  //Skey
					  String pidData_SKey, String pidData_SKey_ci,
					  //Device Info
					  String pidData_DeviceInfo_mc, String pidData_DeviceInfo_mi, String pidData_DeviceInfo_dc, String pidData_DeviceInfo_rdsVer, String pidData_DeviceInfo_rdsId, String pidData_DeviceInfo_dpId
		) {
			MetaData=new String[26][2];
			MetaData[0][0]="idtype";
			MetaData[0][1]=pidData_idType;
			MetaData[1][0]="govtid";
			MetaData[1][1]=pidData_govtId;
			MetaData[2][0]="mobnum";
			MetaData[2][1]=pidData_mobileNo;
			MetaData[3][0]="operation";
			MetaData[3][1]=pidData_operation;
			MetaData[4][0]="qScore";
			MetaData[4][1]=pidData_qScore;
			MetaData[5][0]="nmPoints";
			MetaData[5][1]=pidData_nmPoints;
			MetaData[6][0]="iType";
			MetaData[6][1]=pidData_iType;
			MetaData[7][0]="iCount";
			MetaData[7][1]=pidData_iCount;
			MetaData[8][0]="errCode";
			MetaData[8][1]=pidData_errCode;
			MetaData[9][0]="errInfo";
			MetaData[9][1]=pidData_errInfo;
			MetaData[10][0]="type";
			MetaData[10][1]=pidData_type;
			MetaData[11][0]="Hmac";
			MetaData[11][1]=pidData_Hmac;
			MetaData[12][0]="SessionData";
			MetaData[12][1]=pidData_SessionData;
			MetaData[13][0]="SKey";
			MetaData[13][1]=pidData_SKey;
			MetaData[14][0]="ci";
			MetaData[14][1]=pidData_SKey_ci;
			MetaData[15][0]="mc";
			MetaData[15][1]=pidData_DeviceInfo_mc;
			MetaData[16][0]="mi";
			MetaData[16][1]=pidData_DeviceInfo_mi;
			MetaData[17][0]="dc";
			MetaData[17][1]=pidData_DeviceInfo_dc;
			MetaData[18][0]="rdsVer";
			MetaData[18][1]=pidData_DeviceInfo_rdsVer;
			MetaData[19][0]="rdsId";
			MetaData[19][1]=pidData_DeviceInfo_rdsId;
			MetaData[20][0]="dpId";
			MetaData[20][1]=pidData_DeviceInfo_dpId;
			MetaData[21][0]="nationalBankIdentificationNumber";
			MetaData[21][1]=pidData_nationalBankIN;
			MetaData[22][0]="latitude";
			MetaData[22][1]=latitude;
			MetaData[23][0]="longitude";
			MetaData[23][1]=longitude;
			MetaData[24][0]="subMerchantId";
			MetaData[24][1]=subMerchantId;

		}

		@Override
		protected void onPreExecute() {
			try {
				alert1 = new AlertDialog.Builder(context);
				alert1.setMessage("Please Wait...");
				alert1.setCancelable(false);
				ProgressBar progressBar= new ProgressBar(context);
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
				progressBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				alert1.setView(progressBar);
				dialog1 = alert1.create();
				dialog1.setTitle("Mini Statement");
				dialog1.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(final String Result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog1.cancel();
					PidData.Resp.qScore="";
					PidData.Resp.nmPoints="";
					PidData.Resp.fType="";
					PidData.Resp.fCount="";
					PidData.Resp.errCode="";
					PidData.Resp.errInfo="";
					PidData.Data.type="";
					PidData.Hmac.innerText="";
					PidData.Data.innerText="";
					PidData.Skey.innerText="";
					PidData.Skey.ci="";
					PidData.DeviceInfo.mc="";
					PidData.DeviceInfo.mi="";
					PidData.DeviceInfo.dc="";
					PidData.DeviceInfo.rdsVer="";
					PidData.DeviceInfo.rdsId="";
					PidData.DeviceInfo.dpId="";

					// An empty reply shows a "No response" toast. Any other text, JSON or not,
					// goes to MStatement unchanged.
					if(Result.equalsIgnoreCase("")){
						Toast.makeText(context,"No response",Toast.LENGTH_SHORT).show();
					}else{
						try {
							// The bank name comes from StoreLastUsedBank.LastUsedBank[2], not from
							// this activity's bankName. If reading it throws, the exception
							// message is shown and MStatement is not opened.
							String bankname=StoreLastUsedBank.LastUsedBank[2];
							Intent mstatement=new Intent(context,MStatement.class);
							mstatement.putExtra("responce",Result);
							mstatement.putExtra("bank_name",bankname);
							startActivityForResult(mstatement,MiniStatemanetResult);
						} catch (Exception e) {
							MessageBox(e.getMessage());
						}
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The network call runs off the main thread, and its result string goes straight to
			// onPostExecute.
			String result = new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
			return result;
		}

	}
}

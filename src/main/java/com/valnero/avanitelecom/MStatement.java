/*
 * Shows a mini statement parsed from a JSON string in the launching Intent and lets the user share
 * a screenshot of it. onCreate parses nested JSON into List, whose four-string rows
 * MiniStatementAdapter reads by index to build one row view each. A false status toasts the server
 * message and closes the screen. The share button either takes the screenshot at once or requests
 * storage permission with code 5, and onRequestPermissionsResult then takes it if granted. Leaving
 * by the back arrow or the back key returns balanceAmount to the caller as a RESULT_OK extra.
 */
package com.valnero.avanitelecom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MStatement extends AppCompatActivity {
    private Intent intent;
    private Context context;
    private ImageView backarrow;
    private TextView bankname, balanceAmt, shareit;
    /**
     * balanceAmount starts at "0.0", so leaving before the balance is parsed returns "0.0" to the
     * caller.
     */
    private String responce ="", bank_name ="", balanceAmount ="0.0";
    MiniStatementAdapter miniStatementAdapter;
    private ListView listView1;
    /**
     * Each entry is {date, txnType, amount, narration}; getView reads them by these positions.
     */
    private ArrayList<String[]> List = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_statement);

        bankname = findViewById(R.id.bankname);
        balanceAmt = findViewById(R.id.balanceAmt);
        shareit = findViewById(R.id.shareit);
        listView1 = findViewById(R.id.listView1);
        backarrow = findViewById(R.id.backarrow);
        intent = getIntent();
        context = this;
        responce = intent.getStringExtra("responce");
        bank_name = intent.getStringExtra("bank_name");

        // The adapter is attached before parsing, so rows added below appear only after
        // notifyDataSetChanged.
        miniStatementAdapter = new MiniStatementAdapter();
        listView1.setAdapter(miniStatementAdapter);

        try {
            // Expected shape: a top-level object whose "Result" holds status, message and data,
            // with data holding balanceAmount, bankRRN and the miniStatementStructureModel array.
            // getString returns a nested object as its JSON text, so each level works whether it
            // arrives as a string or an object.
            JSONObject oneObject = new JSONObject(responce);
            String mystr = oneObject.getString("Result");
            JSONObject jsonObjectreport = new JSONObject(mystr);
            // A missing key or wrong type throws JSONException, which is shown in a dialog while
            // the screen stays open with whatever was filled before the failure.
            boolean staus = jsonObjectreport.getBoolean("status");
            String message = jsonObjectreport.getString("message");

            if (staus) {
                String mystr2 = jsonObjectreport.getString("data");
                JSONObject jsonObjectreport2 = new JSONObject(mystr2);
                String balanceAmount1 = jsonObjectreport2.getString("balanceAmount");
                balanceAmount = balanceAmount1;
                jsonObjectreport2.getString("bankRRN");
                JSONArray data = jsonObjectreport2.getJSONArray("miniStatementStructureModel");
                int len = data.length();
                // Example: a two-entry array adds two String arrays to List, and the adapter is
                // notified after each add.
                for (int j = 0; j < len; j++) {
                    JSONObject jobj = data.getJSONObject(j);
                    String[] temp = {jobj.getString("date"), jobj.getString("txnType"), jobj.getString("amount"), jobj.getString("narration")};
                    List.add(temp);
                    miniStatementAdapter.notifyDataSetChanged();
                }
                bankname.setText(bank_name);
                balanceAmt.setText("₹" + balanceAmount);
                shareit.setEnabled(true);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // This path finishes without calling setResult, so the caller receives the default
                // canceled result and no balance extra.
                finish();
            }
        } catch (JSONException e) {
            MessageBox(e.getMessage());
        }
        shareit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 5 links this request to the case handled in
                // onRequestPermissionsResult.
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    else
                        takeScreenshot("Mini Statement Report", "Mini Statement Report", bank_name);
                } else {
                    takeScreenshot("Mini Statement Report", "Mini Statement Report", bank_name);
                }
            }
        });
        // Does the same as onBackPressed: the balance goes back in an extra named balanceAmount
        // with RESULT_OK.
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("balanceAmount", balanceAmount);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 5 is handled; a denied or empty grant result does nothing. The granted path
        // passes "Please download it" as the share text, not the text used by the direct path.
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot("Please download it", "Mini Statement Report", bank_name);
                }
                return;
            }
        }
    }

    /**
     * Captures the window's root view through its drawing cache, writes it as a quality-100 JPEG
     * named after the bank at the root of external storage, and offers it in a share chooser.
     * Example: bank_name "B1" writes "B1.jpg", and a later share for the same bank overwrites it.
     */
    private void takeScreenshot(String ExtraText, String ExtraSub, String bank_name) {
        try {
            String imgName = bank_name + ".jpg";
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + imgName;
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The bitmap is copied before the cache is disabled, because disabling the drawing
            // cache discards the cached bitmap.
            Bitmap bmp = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File imageFile = new File(filePath);
            FileOutputStream fileObject = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileObject);
            fileObject.flush();
            fileObject.close();
            Uri imageURI = Uri.fromFile(imageFile);
            if (imageURI != null) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ExtraSub);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, ExtraText);
                intent.putExtra(android.content.Intent.EXTRA_STREAM, imageURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using"));
            } else
                MessageBox("Uri could't created");
        } catch (Throwable e) {
            // Any Throwable, including an out-of-memory error while building the bitmap, ends up
            // here and is shown as a dialog with its message.
            MessageBox(e.getMessage());
        }
    }

    /**
     * Shows the message in a cancelable dialog with the logo as its icon; any exception while
     * building or showing it is ignored.
     */
    public void MessageBox(String message) {
        try {
            AlertDialog.Builder aa = new AlertDialog.Builder(context);
            aa.setMessage(message);
            aa.setCancelable(true);
            AlertDialog alert = aa.create();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.logo);
            alert.setIcon(drawable);
            alert.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("balanceAmount", balanceAmount);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Builds rows straight from List, inflating a new minilayout view on every call instead of
     * reusing the passed view; getItem returns null and getItemId returns 0.
     */
    class MiniStatementAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        class Holder {
            TextView datetimeT, Narration, amountT, Ttype;
        }

        /**
         * List is set when the activity is created, so in practice this returns List.size().
         */
        public int getCount() {
            if (List != null)
                return List.size();
            else
                return 0;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Type and amount turn red for "Dr" and green for "Cr", ignoring case, and any other type
         * keeps the layout's colours. Example: {"d1", "Dr", "100", "n1"} shows "₹100" in red.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (getCount() > 0) {
                String[] data = List.get(i);
                View vi = inflater.inflate(R.layout.minilayout, null);
                Holder holder = new Holder();
                holder.datetimeT = vi.findViewById(R.id.datetimeT);
                holder.Narration = vi.findViewById(R.id.Narration);
                holder.amountT = vi.findViewById(R.id.amountT);
                holder.Ttype = vi.findViewById(R.id.Ttype);

                holder.datetimeT.setText(data[0]);
                holder.Narration.setText(data[3]);
                holder.amountT.setText("₹" + data[2]);
                holder.Ttype.setText(data[1]);
                if (data[1].equalsIgnoreCase("Dr")) {
                    holder.Ttype.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                    holder.amountT.setTextColor(getResources().getColor(R.color.AkashvanitelecommunicationRedDark));
                } else if (data[1].equalsIgnoreCase("Cr")) {
                    holder.Ttype.setTextColor(getResources().getColor(R.color.LightGreen));
                    holder.amountT.setTextColor(getResources().getColor(R.color.LightGreen));
                }
                return vi;
            } else
                return null;
        }
    }
}

/*
 * Lets the user pick a recharge plan for the operator and circle passed in the Intent, then
 * returns the plan's amount to the caller. Choosing any spinner entry after the first starts a
 * GetSpecialOffer task that asks the web service for plans of that type. The JSON reply is parsed
 * into the shared List of string arrays and sorted by amount, and the OfferViewer adapter renders
 * it. Tapping a row's use button, or confirming its detail dialog, finishes with RESULT_OK and the
 * amount in the "amount" extra, while back finishes with result code 0.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPlanes extends AppCompatActivity {
    private TextView numberdata;
    private LinearLayout listViewParrent;
    private Intent intent;
    private ListView planesList;
    private Spinner spinner1;
    /**
     * Each row is [amount, validity, talktime, detail]. It stays null until the first non-empty
     * reply, and the adapter counts null as zero rows.
     */
    private ArrayList<String[]> List=null;
    private ArrayList<String[]> MainList=null;
    private OfferViewer offerViewer=null;
    private Context context;
    private String Operator_received="";
    private String CirCle_Name="";
    /**
     * Holds the amount of the plan last chosen and is sent back in the result Intent.
     */
    private String SelectedAmount="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_planes);
        intent=getIntent();
        context=this;
        Operator_received=intent.getStringExtra("Operator_received");
        CirCle_Name=intent.getStringExtra("CirCle_Name");
        planesList= findViewById(R.id.planesList);
        spinner1= findViewById(R.id.spinner1);
        numberdata= findViewById(R.id.numberdata);
        listViewParrent=findViewById(R.id.listViewParrent);
        numberdata.setText("For "+Operator_received+" "+CirCle_Name);
        offerViewer=new OfferViewer();
        planesList.setAdapter(offerViewer);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner also reports its first selection on its own; skipping position 0
                // keeps that from sending a request and makes the first entry a prompt.
                if(i>0)
                {
                    // The type sent is the trimmed text before the first "-" of the entry in the
                    // rechargetypes array, so an entry "A - b" sends "A". Index i must therefore
                    // line up with the spinner's own entries.
                    String selectedoffer=getResources().getStringArray(R.array.rechargetypes)[i].split("-",-1)[0].trim();
                    new GetSpecialOffer(selectedoffer).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * One task per spinner choice. It posts the operator, circle and type to the getAllOffer
     * function and fills List from the JSON reply.
     */
    class GetSpecialOffer extends AsyncTask<String, String, String>
    {

        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        private String URL =VoltStorage.getUrlHybrid();
        private String FunctionName="getAllOffer";
        private String[][] MetaData;
        private int RowLen=3;

        /**
         * Fills the three rows that RowLen declares, with the operator and circle taken from the
         * activity's fields when the task is built.
         */
        public GetSpecialOffer(String offerType) {
            MetaData=new String[RowLen][2];
            MetaData[0][0]="operatorN";
            MetaData[0][1]=Operator_received;
            MetaData[1][0]="circle";
            MetaData[1][1]=CirCle_Name;
            MetaData[2][0]="type";
            MetaData[2][1]=offerType;
        }
        @Override
        protected void onPreExecute() {

            try
            {
                // Non-cancelable progress dialog that stays up until onPostExecute cancels it.
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar mProgressBar1 = new ProgressBar(context);
                mProgressBar1.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mProgressBar1.setLayoutParams(layoutParams);
                alert1.setView(mProgressBar1);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();

            }catch (Exception e){}

        }
        @Override
        protected void onPostExecute(final String s) {
            AllPlanes.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    if(!s.equalsIgnoreCase(""))
                    {
                        // The list takes back the place a "no plans" message may hold.
                        listViewParrent.removeAllViews();
                        listViewParrent.addView(planesList);
                        // A new list replaces the old one, so rows from an earlier type never mix
                        // in; if parsing throws part way, the rows read so far stay in the list
                        // but are not sorted.
                        List=new ArrayList<>();
                        try
                        {
                            JSONArray jsonArray=new JSONArray(s);
                            int len=jsonArray.length();
                            for (int i=0;i<len;i++)
                            {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                // getString throws when any of the four keys is missing, which
                                // ends parsing at that object.
                                String[] data=new String[]{jsonObject.getString("amount"),jsonObject.getString("validity"),jsonObject.getString("talktime"),jsonObject.getString("detail")};
                                List.add(data);

                            }
                            // Amounts are compared as numbers, not text, so "149", "19" and "99"
                            // end up as 19, 99, 149. A non-numeric amount throws out of the sort
                            // and is caught below.
                            Collections.sort(List, new Comparator<String[]>() {
                                @Override
                                public int compare(String[] o1, String[] o2) {
                                    if(Double.parseDouble(o1[0])<Double.parseDouble(o2[0]))
                                    {
                                        return -1;
                                    }
                                    else if(Double.parseDouble(o1[0])==Double.parseDouble(o2[0]))
                                    {
                                        return 0;
                                    }
                                    else
                                    {
                                        return  1;
                                    }
                                }
                            });
                        }catch (Exception e){e.printStackTrace();}
                        // The adapter is told to refresh whether or not parsing succeeded, so it
                        // re-reads the current List.
                        offerViewer.notifyDataSetChanged();
                    }
                    else
                    {
                        // The parent's first child, the list or an earlier message, is replaced by
                        // a message that fills the parent. The List from an earlier reply is kept
                        // but no longer shown.
                        listViewParrent.removeViewAt(0);
                        TextView textView=new TextView(context);
                        textView.setLayoutParams( new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                                1f));
                        // The top padding is given in pixels, so the gap above the message varies
                        // with screen density.
                        textView.setPadding(0,200,0,0);
                        textView.setText("Sorry,planes not available");
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setTextSize(20);
                        listViewParrent.addView(textView);

                    }
                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            return new Request().RequestToWebServer(URL,FunctionName,MetaData,RowLen);
        }
    }
    @Override
    public void onBackPressed() {
        // Code 0 equals Activity.RESULT_CANCELED, so the caller receives no amount.
        setResult(0);
        finish();
    }
    /**
     * Reads the activity's List field directly on every call, so it picks up a replaced list after
     * notifyDataSetChanged.
     */
    class OfferViewer extends BaseAdapter
    {
        private LayoutInflater inflater=null;
        public OfferViewer() {
            // Relies on context having been set in onCreate before this adapter is constructed.
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int dataCount=0;
            if(List!=null)
            {
                dataCount=List.size();
            }
            return dataCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view passed in is not reused.
            if (getCount() > 0)
            {
                View rowView=inflater.inflate(R.layout.genaralofferviewer,null);
                Holder holder=new Holder();
                holder.tviewRechargeAmt=rowView.findViewById(R.id.tviewRechargeAmt);
                holder.useitbutton=rowView.findViewById(R.id.useitbutton);
                holder.rechargevalidity=rowView.findViewById(R.id.rechargevalidity);
                holder.rechargebenifit=rowView.findViewById(R.id.rechargebenifit);
                String[] data=List.get(position);
                holder.tviewRechargeAmt.setText("₹"+data[0]);
                holder.rechargevalidity.setText("Validity : "+data[1]+"     "+"Talk Time : "+data[2]);
                holder.rechargebenifit.setText(data[3]);
               holder.useitbutton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // The amount is sent as the raw string from the reply, such as "149",
                       // without the rupee sign shown in the row.
                       SelectedAmount=List.get(position)[0];
                       Intent intent = new Intent();
                       intent.putExtra("amount", SelectedAmount);
                       setResult(Activity.RESULT_OK, intent);
                       finish();
                   }
               });
                holder.rechargebenifit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // The dialog shows the amount, the validity and the tapped detail text,
                        // each separated by a blank line.
                        alert.setMessage("₹" + List.get(position)[0]+"\n\n"+List.get(position)[1]+"\n\n"+((TextView)view).getText().toString().trim());
                        alert.setCancelable(true);
                        alert.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                SelectedAmount=List.get(position)[0];
                                Intent intent = new Intent();
                                intent.putExtra("amount", SelectedAmount);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                        dialog.setTitle(getResources().getString(R.string.app_name));
                        dialog.show();
                    }
                });
                return rowView;
            }
            return null;
        }
        class Holder
        {
           TextView tviewRechargeAmt,useitbutton,rechargebenifit,rechargevalidity;
        }
    }
}

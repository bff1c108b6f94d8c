/*
 * Fragment that lists only the plans whose validity mentions 12 months, and when a row is tapped
 * writes that plan's amount into the host activity's amount field. The two-argument constructor
 * parses and filters the JSON array into List and also keeps the raw JSON in the fragment's
 * arguments. If the system recreates the fragment through the no-argument constructor,
 * onCreateView rebuilds List from those arguments and takes the host activity as context. The
 * ViewRechargeReport adapter then renders List.
 */
package com.rallerel.pay.softpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnualPack extends Fragment {

    private String data;
    /**
     * Each row is [amount, validity, plan name and description joined by newlines].
     */
    private ArrayList<String[]> List;
    private Context context;
    public AnnualPack() {
        // The system uses this constructor when it recreates the fragment, so it starts with an
        // empty array and no context, and onCreateView fills in both.
        this("[]", null);
    }

    AnnualPack(String data, Context context) {
        this.data=data;
        this.context=context;
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        setArguments(arguments);
        List=new ArrayList<>();
        try
        {
            // Any parse error, such as a missing key, ends the loop, and rows added before it are
            // kept.
            JSONArray JsonArray = new JSONArray(data);
            int lenArray = JsonArray.length();
            for (int i = 0; i < lenArray; i++) {
                JSONObject jsonObject = JsonArray.getJSONObject(i);
                String Amount = jsonObject.getString("Amount");
                String validity = jsonObject.getString("Validity");
                String PlanName = jsonObject.getString("PlanName");
                String Description = jsonObject.getString("Description");
                // The match is a case-insensitive substring test, so a validity of "12 MONTHS" or
                // "Validity 12 months" is kept and "1 Month" is dropped.
                if( validity.toLowerCase().contains( "12 Months".toLowerCase() ) ){
                    // The trailing blank line adds space below each plan's description in the row.
                    List.add(new String[]{Amount,validity,PlanName+"\n"+Description+"\n\n"});
                }
            }
        }
        catch (Exception e){}


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.fragment_annual_pack, container, false);
        // The context must be set before the adapter below is built, because the adapter's
        // constructor takes its inflater from it.
        if (context == null) {
            context = getActivity();
        }
        // Made again by the system after the screen was recreated: the plans come back from the arguments.
        if (getArguments() != null && !getArguments().getString("data").equals(data)) {
            // Going through the constructor applies the same 12-month filter again; only its data
            // and List are kept.
            AnnualPack restored = new AnnualPack(getArguments().getString("data"), context);
            data = restored.data;
            List = restored.List;
        }
        ((ListView)view.findViewById(R.id.ListViewTwo)).setAdapter(new ViewRechargeReport());
        return view;
    }
    /**
     * Renders List with one dthplaneviewer row per plan.
     */
    class ViewRechargeReport extends BaseAdapter
    {


        LayoutInflater inflater=null;

        public ViewRechargeReport()
        {
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int dataCount=0;
            if(List!=null)
                dataCount=List.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            // Every call inflates a new row and ignores the recycled view passed in.
            if (getCount() > 0) {
                Holder holder = null;

                    View rowView = inflater.inflate(R.layout.dthplaneviewer,null);
                    holder = new Holder();
                    holder.cost = rowView.findViewById(R.id.cost);
                    holder.validity = rowView.findViewById(R.id.validity);
                    holder.packdetail = rowView.findViewById(R.id.packdetail);
                    String[] data = List.get(position);
                    holder.cost.setText("₹"+data[0]);
                    holder.validity.setText(data[1]);
                    holder.packdetail.setText(data[2]);
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The host activity must contain an EditText with id amount. A tap
                                // overwrites that field with the plan amount, for example "1499",
                                // and the fragment stays open.
                                String selectedamount=List.get(position)[0];
                                ((EditText)((Activity)context).findViewById(R.id.amount)).setText(selectedamount);
                        }
                    });
                    return rowView;

            }
            return null;
        }
        class Holder
        {
            TextView cost,validity,packdetail;
        }
    }
}

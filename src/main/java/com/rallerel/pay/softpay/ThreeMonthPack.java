/*
 * Shows, in a list, the plans from a JSON array whose validity mentions "3 Months", and copies the
 * amount of a tapped plan into the host activity's amount field. The constructor parses the JSON
 * into rows of amount, validity and plan text, and keeps the raw string in the fragment arguments.
 * onCreateView reparses from those arguments when they differ from the held string, then attaches
 * the inner adapter, which reads the shared List and context.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class ThreeMonthPack extends Fragment {

    private ArrayList<String[]> List;
    private String data;
    private Context context;

    /**
     * The no-argument form the framework uses to recreate the fragment; it starts with an empty
     * array and no context, and onCreateView fills both in.
     */
    public ThreeMonthPack() {
        this("[]", null);
    }

    /**
     * Parsing stops at the first JSON error and keeps the rows added so far; a plan missing any of
     * the four keys drops itself and every plan after it.
     */
    ThreeMonthPack(String data,Context context){
        this.data=data;
        this.context=context;
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        setArguments(arguments);
        List=new ArrayList<>();
        try{
            JSONArray jsonArray=new JSONArray(data);
            int n=jsonArray.length();
            for (int i=0;i<n;i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String Amount=jsonObject.getString("Amount");
                String Validity=jsonObject.getString("Validity");
                String PlanName=jsonObject.getString("PlanName");
                String Description=jsonObject.getString("Description");
                //keep only the three month plans
                if (Validity.toLowerCase().contains("3 Months".toLowerCase())){
                    // The third cell joins the plan name and description with newlines and ends
                    // with a blank line.
                    List.add(new String[]{Amount,Validity,PlanName+"\n"+Description+"\n\n"});
                }
            }
        }catch (Exception ignored){}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_three_month_pack, container, false);
        if (context == null) {
            context = getActivity();
        }
        // Made again by the system after the screen was recreated: the plans come back from the arguments.
        if (getArguments() != null && !getArguments().getString("data").equals(data)) {
            ThreeMonthPack restored = new ThreeMonthPack(getArguments().getString("data"), context);
            data = restored.data;
            List = restored.List;
        }

        //attach the array data to View
        ListView listView=view.findViewById(R.id.ListViewFour);
        ThreeMonthPack.ViewRechargeReport viewRechargeReport=new ThreeMonthPack.ViewRechargeReport();
        listView.setAdapter(viewRechargeReport);

        return view;
    }

    class ViewRechargeReport extends BaseAdapter {

        /**
         * Initialised when the adapter is built, so context must already be set, which
         * onCreateView ensures.
         */
        private LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public ViewRechargeReport(){
        }

        @Override
        public int getCount() {
            if (List!=null) return List.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ThreeMonthPack.ViewRechargeReport.Holder holder;
            // Each call inflates a new row; convertView and Holder are not reused.
            if (getCount()>0){
                view=inflater.inflate(R.layout.dthplaneviewer, null);
                holder=new ThreeMonthPack.ViewRechargeReport.Holder();
                holder.cost=view.findViewById(R.id.cost);
                holder.validity=view.findViewById(R.id.validity);
                holder.packdetail=view.findViewById(R.id.packdetail);


                String []data=List.get(position);
                holder.cost.setText("₹"+data[0]);
                holder.validity.setText(data[1]);
                holder.packdetail.setText(data[2]);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String []data=List.get(position);
                        String cost=data[0];

                        // Re-reads the row when tapped. The host must be an Activity whose layout
                        // has an EditText with id amount.
                        EditText amount=((Activity)context).findViewById(R.id.amount);
                        amount.setText(cost);

                    }
                });

                return view;
            }
            return null;
        }

        class Holder{
            private TextView cost,validity,packdetail;
        }
    }
}

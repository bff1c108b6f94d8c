/*
 * Lists six-month plans from a JSON array of plan objects and copies a tapped plan's amount into
 * the host activity's amount field. The constructor parses the array once, keeps only plans whose
 * Validity mentions six months, and stores the raw JSON in the fragment arguments. When the system
 * rebuilds the fragment through the no-argument constructor, onCreateView sees arguments that
 * differ from the current data and parses them again. The inner adapter reads the shared List and
 * context fields to build each row.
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

public class SixMonthPack extends Fragment {

    private String data;
    private Context context;
    /**
     * Each entry holds the amount, the validity, and the plan name and description joined by a
     * newline and followed by two newlines.
     */
    private ArrayList<String[]> List;

    /**
     * Starts with an empty array and no context; the saved arguments and the host activity supply
     * both later.
     */
    public SixMonthPack() {
        this("[]", null);
    }

    SixMonthPack(String data, Context context) {
        this.data = data;
        this.context = context;
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        setArguments(arguments);
        List = new ArrayList<>();

        // A string that is not an array, or a plan missing any of the four keys, stops parsing at
        // that point; plans added before it are kept and the rest are dropped.
        try {
            JSONArray jsonArray = new JSONArray(data);
            String Amount,Validity,Description,PlanName;
            for(int i=0,j=jsonArray.length();i<j;i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Amount = jsonObject.getString("Amount");
                Validity = jsonObject.getString("Validity");
                PlanName = jsonObject.getString("PlanName");
                Description = jsonObject.getString("Description");
                // The match is a case-insensitive substring test, so "6 Months" and "6 MONTHS"
                // pass while "180 Days" and "6 Month" do not.
                if(Validity.toLowerCase().contains("6 Months".toLowerCase())){
                    List.add(new String[]{Amount,Validity,PlanName+"\n"+Description+"\n\n"});
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_six_month_pack, container, false);
        // The no-argument path leaves context null, so the host activity is used instead.
        if (context == null) {
            context = getActivity();
        }
        // Made again by the system after the screen was recreated: the plans come back from the arguments.
        if (getArguments() != null && !getArguments().getString("data").equals(data)) {
            SixMonthPack restored = new SixMonthPack(getArguments().getString("data"), context);
            data = restored.data;
            List = restored.List;
        }
        ListView ListViewThree = v.findViewById(R.id.ListViewThree);
        ListViewThree.setAdapter(new ViewRechargeReport());
        return v;
    }

    class ViewRechargeReport extends BaseAdapter {
        /**
         * Taken from context when the adapter is built, which is why onCreateView sets context
         * first.
         */
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        public ViewRechargeReport() {

        }

        @Override
        public int getCount() {
            if(List!=null){
                return List.size();
            }else{
                return 0;
            }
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

            Holder holder;
            if(getCount()>0) {
                view = inflater.inflate(R.layout.dthplaneviewer, null);
                holder = new Holder();
                holder.cost = view.findViewById(R.id.cost);
                holder.validity = view.findViewById(R.id.validity);
                holder.packdetail = view.findViewById(R.id.packdetail);
                String[] plan = List.get(position);
                // Shows the amount after the rupee sign U+20B9.
                holder.cost.setText("\u20B9" + plan[0]);
                holder.validity.setText(plan[1]);
                holder.packdetail.setText(plan[2]);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The amount is looked up by the captured position at click time. The host
                        // must be an Activity holding an EditText with id amount, or the cast
                        // fails.
                        String amount = List.get(position)[0];
                        ((EditText) ((Activity)context).findViewById(R.id.amount)).setText(amount);
                    }
                });

                return view;
            }else{
                return null;
            }
        }

        class Holder{
            TextView cost;
            TextView validity;
            TextView packdetail;
        }
    }
}

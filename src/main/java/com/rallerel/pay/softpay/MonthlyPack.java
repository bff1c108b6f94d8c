/*
 * A fragment that lists the recharge plans whose validity reads as one month, taken from a JSON
 * array string. The two-argument constructor parses and filters the plans into List as {Amount,
 * Validity, PlanName plus Description}, and also stores the raw string in the fragment arguments.
 * onCreateView rebuilds List from those arguments when they differ from the data field, then
 * attaches the adapter. Tapping a row copies its amount into the host activity's view with id
 * amount.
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

public class MonthlyPack extends Fragment {
private String data;
private Context context;

private ArrayList<String[]> List;
    /**
     * The no-argument form is used when the system recreates the fragment; it leaves data and
     * context null, and onCreateView fills them in.
     */
    public MonthlyPack() {
        List=new ArrayList<>();
    }

    MonthlyPack(String data,Context context) {
        this.data=data;
this.context=context;
        // Arguments survive recreation, unlike the fields, so the raw JSON is kept here for
        // onCreateView to parse again.
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        setArguments(arguments);
List=new ArrayList<>();
try{
    JSONArray jsonArray=new JSONArray(data);
    int size= jsonArray.length();
    for(int i=0;i<size;i++){
        JSONObject jsonObject= jsonArray.getJSONObject(i);
        String Amount= jsonObject.getString("Amount");
        String Validity= jsonObject.getString("Validity");
        String PlanName= jsonObject.getString("PlanName");
        String Description= jsonObject.getString("Description");
        // Plans are kept only on a one-month match; for example "1 Month" is kept while "28 Days"
        // is dropped.
        if(isMonthly(Validity)){
            // The third cell joins name and description on separate lines and adds a trailing
            // blank line as spacing in the row.
            List.add(new String[]{Amount,Validity,PlanName+"\n"+Description+"\n\n"});

        }
            }

}
catch(Exception ex){

}
    }
    /**
     * Case-insensitive match of "1 month" not preceded by a digit, so "11 Months" is excluded.
     * Others leaves out the plans that match here.
     */
    static boolean isMonthly(String validity) {
        // (?s) lets both the prefix and the suffix span line breaks, and the optional prefix must
        // end in a non-digit, so "Validity 1 month" matches while "21 month" does not.
        return validity.toLowerCase().matches("(?s)(.*\\D)?1 month.*");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(context==null){
            context=getActivity();
        }
        // Made again by the system after the screen was recreated: the plans come back from the arguments.
        if (getArguments() != null && !getArguments().getString("data").equals(data)) {
            // A temporary instance is built only to reuse the constructor's parsing and filtering;
            // its data and List are then adopted here.
            MonthlyPack restored = new MonthlyPack(getArguments().getString("data"), context);
            data = restored.data;
            List = restored.List;
        }
        View view= inflater.inflate(R.layout.fragment_monthly_pack, container, false);
        ListView ListViewOne=view.findViewById(R.id.ListViewOne);
        ViewRechargeReport viewRechargeReport=new ViewRechargeReport();
        ListViewOne.setAdapter(viewRechargeReport);
          return view;
    }
    class ViewRechargeReport extends BaseAdapter {
        private LayoutInflater inflater;
        public ViewRechargeReport(){
            // This depends on context being set, which onCreateView ensures before building the
            // adapter.
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            if(List!=null){
                return List.size();
            } else{
                return 0;
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            if(getCount()>0){
                // A new row is inflated on every call and the recycled view v is ignored.
                View rowView=inflater.inflate(R.layout.dthplaneviewer, null);
                final Holder holder=new Holder();

                holder.cost=rowView.findViewById(R.id.cost);
                holder.validity=rowView.findViewById(R.id.validity);

                holder.packdetail=rowView.findViewById(R.id.packdetail);
                final String[] data=List.get(position);
                holder.cost.setText("₹"+data[0]);
                holder.validity.setText(data[1]);


                holder.packdetail.setText(data[2]);

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is read again at click time by the captured position.
                        String amount=List.get(position)[0];
                        // This needs context to be an Activity whose layout holds R.id.amount; the
                        // amount goes in as the raw string, without the rupee sign.
                        EditText amt=((Activity) context).findViewById(R.id.amount);
                        amt.setText(amount);
                    }
                });
                return rowView;
            } else{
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

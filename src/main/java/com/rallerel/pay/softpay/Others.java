/*
 * Lists recharge plans taken from a JSON string, leaving out plans whose validity is monthly or
 * mentions 3, 6 or 12 months, and tapping a plan copies its amount into the host activity's amount
 * field. The constructor parses the string once into List and saves it in the fragment arguments.
 * onCreateView uses those arguments to parse again when the system has rebuilt the fragment
 * through the no-argument constructor.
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

public class Others extends Fragment {

    private Context context;
    /**
     * Rows as {Amount, Validity, PlanName, newline, Description and two newlines}, read by the
     * adapter and by each row's click handler.
     */
    private ArrayList<String[]> List;
    /**
     * The JSON text List was built from; onCreateView compares it with the arguments to tell
     * whether List is stale.
     */
    private String data = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fragment rebuilt by the system has no context yet, so the host activity is used; the
        // adapter's inflater and the click handler both rely on it.
        if (context == null) {
            context = getActivity();
        }
        // Made again by the system after the screen was recreated: the plans come back from the arguments.
        if (getArguments() != null && !getArguments().getString("data").equals(data)) {
            // Parsing through a temporary instance reuses the constructor's filtering; only its
            // data and List are kept, and this fragment's own arguments stay as they are.
            Others restored = new Others(getArguments().getString("data"), context);
            data = restored.data;
            List = restored.List;
        }
        View transactionMergeFragment = inflater.inflate(R.layout.fragment_others, container, false);
        ListView ListViewFive = transactionMergeFragment.findViewById(R.id.ListViewFive);
        ViewRechargeReport viewRechargeReport = new ViewRechargeReport();
        ListViewFive.setAdapter(viewRechargeReport);

        return transactionMergeFragment;

    }

    /**
     * The system calls this when recreating the fragment; the empty array gives an empty list
     * until onCreateView reads the real arguments.
     */
    public Others() {
        this("[]", null);
    }

    /**
     * Stores the string in the arguments before parsing, so it survives recreation even if parsing
     * fails.
     */
    Others(String string, Context context) {
        data = string;
        this.context = context;
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        setArguments(arguments);
        List = new ArrayList<String[]>();
        // A parse error or missing key stops the loop and is ignored, so rows added before it
        // remain and the rest are dropped.
        try {
            JSONArray jsonArray = new JSONArray(data);
            int l = jsonArray.length();
            for (int i = 0; i < l; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String Amount = jsonObject.getString("Amount");
                String Validity = jsonObject.getString("Validity");
                String PlanName = jsonObject.getString("PlanName");
                String Description = jsonObject.getString("Description");
                // A case-insensitive test. "12 Months" matches "12 Month", while "11 Month" does
                // not match "1 Month", so such plans are listed here.
                if (!MonthlyPack.isMonthly(Validity) && !Validity.toLowerCase().contains("3 Months".toLowerCase()) && !Validity.toLowerCase().contains("6 Months".toLowerCase()) && !Validity.toLowerCase().contains("12 Month".toLowerCase())) {
                    List.add(new String[]{Amount, Validity, PlanName + "\n" + Description + "\n\n"});
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each getView call inflates a new plan row showing cost with a rupee sign, validity and the
     * combined name and description.
     */
    class ViewRechargeReport extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        class Holder {
            TextView cost;
            TextView validity;
            TextView packdetail;
        }

        @Override
        public int getCount() {
            if (List != null) {

                return List.size();
            }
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
            if (getCount() > 0) {

                View tensionReport = inflater.inflate(R.layout.dthplaneviewer, null);

                Holder holder = new Holder();
                holder.cost = tensionReport.findViewById(R.id.cost);
                holder.validity = tensionReport.findViewById(R.id.validity);
                holder.packdetail = tensionReport.findViewById(R.id.packdetail);


                String detail[] = List.get(position);

                holder.cost.setText("₹" + detail[0]);
                holder.validity.setText(detail[1]);
                holder.packdetail.setText(detail[2]);

                // A click looks up the amount field in the host activity's views, not in this
                // fragment, and writes the plain amount there without the rupee sign.
                tensionReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String dat[] = List.get(position);
                        String dat1 = dat[0];
                        EditText amount = ((Activity) context).findViewById(R.id.amount);
                        amount.setText(dat1);


                    }
                });

                return tensionReport;
            } else {
                return null;
            }
        }
    }
}

/*
 * Fetches the list of circles from the web service and shows them as tappable rows, returning the
 * tapped circle together with the operator it was opened with. onCreate attaches an empty adapter
 * and starts GetCircleList, which shows a blocking "Please Wait..." dialog, makes the request off
 * the main thread, then splits the reply on '~' into the shared Circles array and refreshes the
 * list. Tapping a row or pressing back both finish with RESULT_OK.
 */
package com.rallerel.pay.softpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ChooseCircle extends AppCompatActivity {

    private CircleAdapter circleAdapter;
    private ListView circleList;
    private Context context;
    private Intent intent;

    private String Operator = "";
    private String Circle = "";

    /**
     * Null until the first non-empty reply arrives; getCount treats null as zero rows, so the list
     * starts empty.
     */
    private String Circles[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_circle);

        circleList = findViewById(R.id.circleList);
        intent = getIntent();
        context = this;
        // Never used to filter the fetch; it is only echoed back in the result.
        Operator = intent.getStringExtra("Operator");

        // The adapter is created after context is set on the line above, because its inflater
        // field is resolved from context at construction.
        circleAdapter = new CircleAdapter();
        circleList.setAdapter(circleAdapter);

        new GetCircleList().execute();
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        in.putExtra("Operator", Operator);
        // Circle is assigned only in a row tap, which finishes the screen at once, so a back press
        // always returns Circle's initial value.
        in.putExtra("circle", Circle);
        setResult(RESULT_OK, in);
        finish();
    }

    class CircleAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CircleAdapter() {
        }

        @Override
        public int getCount() {
            if (Circles != null) {
                return Circles.length;
            } else {
                return 0;
            }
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

        class Holder {
            TextView circle;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getCount() > 0) {
                // A new row is inflated on every call and convertView is never reused.
                convertView = inflater.inflate(R.layout.circleview, null);
                Holder holder = new Holder();
                holder.circle = convertView.findViewById(R.id.circle);
                String c = Circles[position];
                holder.circle.setText(c);
                holder.circle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The final position parameter lets this listener read the circle for its
                        // own row when it is tapped.
                        Circle = Circles[position];
                        Intent in = new Intent();
                        in.putExtra("Operator", Operator);
                        in.putExtra("circle", Circle);
                        setResult(RESULT_OK, in);
                        finish();
                    }
                });
                return convertView;
            } else {
                return null;
            }
        }
    }

    class GetCircleList extends AsyncTask<String, String, String> {

        private String URL = VoltStorage.getUrlHybrid();
        private String FunctionName = "getCirclelist";
        /**
         * RowLen matches the single row of MetaData, which carries a "number" key paired with an
         * empty value.
         */
        private int RowLen = 1;
        private String MetaData[][] = new String[1][2];
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;

        public GetCircleList() {
            MetaData[0][0] = "number";
            MetaData[0][1] = "";
        }

        @Override
        protected void onPreExecute() {
            // Any exception while building the dialog is caught and ignored, so the request still
            // proceeds.
            try {
                alert1 = new AlertDialog.Builder(context);
                alert1.setMessage("Please Wait...");
                alert1.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.FBlue)));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lp);
                alert1.setView(progressBar);
                dialog1 = alert1.create();
                dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                dialog1.setTitle(getResources().getString(R.string.app_name));
                dialog1.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the raw string reply becomes the argument to
            // onPostExecute.
            return new Request().RequestToWebServer(URL, FunctionName, MetaData, RowLen);
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this body
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog1.cancel();
                    // circle names come back separated by '~'
                    if (!result.equalsIgnoreCase("")) {
                        // The limit of -1 keeps trailing empty entries: a reply "A~B~" gives three
                        // circles, the last an empty string shown as a blank row. An empty reply
                        // leaves Circles as it was.
                        Circles = result.split("~", -1);
                    }
                    circleAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}

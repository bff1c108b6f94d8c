/*
 * Reads the bundled bank list once in onCreate and shows the bank names. Each bank is kept as a
 * six-field row in banks, with its name at the same index in names. A tap uses the list position
 * to pick the row from banks, so the two lists must stay in step.
 */
package com.valnero.avanitelecom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the AEPS banks shipped in assets/aepsbanks.json. A pick is kept in
 * StoreLastUsedBank.LastUsedBank and returned as the String[] extra "bankdata":
 * [id, active flag, name, details, remarks, IIN].
 */
public class BankListActivity extends AppCompatActivity {
    private Context context;
    private ListView banklist;
    private ArrayList<String[]> banks = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        context = this;
        banklist = findViewById(R.id.banklist);

        ArrayList<String> names = new ArrayList<String>();
        // Any read or JSON error ends parsing with a toast, including a bank object that lacks one
        // of the six keys. Rows added before the error stay listed; if there are none, the list is
        // empty.
        try {
            InputStream inputStream = getAssets().open("aepsbanks.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // The field order here fixes the row layout that readers of bankdata rely on:
                // index 2 is the name shown and index 5 is the IIN.
                String[] row = {bank.getString("id"), bank.getString("active"), bank.getString("name"),
                        bank.getString("details"), bank.getString("remarks"), bank.getString("iin")};
                banks.add(row);
                // banks and names are appended together, so a failure part-way never leaves them
                // at different lengths.
                names.add(row[2]);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Bank list not available", Toast.LENGTH_SHORT).show();
        }

        banklist.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] bank = banks.get(position);
                // The pick is stored in the static before the result is set, so it stays readable
                // after this screen closes.
                StoreLastUsedBank.LastUsedBank = bank;
                Intent result = new Intent();
                result.putExtra("bankdata", bank);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}

/*
 * Builds a plain list from a fixed table of string-resource names and dial codes. Each row shows
 * the localized name, two spaces, then the code. Tapping a row returns that row's name and code as
 * an OK result and closes the screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

/** Choosing the country of a phone number; ends with "countryName" and "areacode". */
public class CountryCodeH5Activity extends BaseActivity {
    /**
     * Each entry is {string resource name, dial code}. The names and rows arrays are filled in
     * this order, so a list position indexes the same entry here and in names.
     */
    private static final String[][] COUNTRIES = {{"string_country_code", "+86"}, {"string_country_code_us", "+1"}};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] names = new String[COUNTRIES.length];
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = getString(ResourceHelper.getResourceId(this, "string", COUNTRIES[i][0]));
            rows[i] = names[i] + "  " + COUNTRIES[i][1];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("countryName", names[position])
                        .putExtra("areacode", COUNTRIES[position][1]));
                finish();
            }
        });
        setContentView(list);
    }
}

// Stand-in for the country-picker library's CountryPicker: a dialog listing countries (name and dial code) with a
// search box; picking one calls the listener. getUserCountryInfo answers the country of the device's SIM or network,
// else of its locale; a country outside the list comes back with an empty dial code.
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String[][] COUNTRIES = {
            {"AE", "United Arab Emirates", "+971"},
            {"AU", "Australia", "+61"},
            {"BD", "Bangladesh", "+880"},
            {"CA", "Canada", "+1"},
            {"DE", "Germany", "+49"},
            {"FR", "France", "+33"},
            {"GB", "United Kingdom", "+44"},
            {"ID", "Indonesia", "+62"},
            {"IN", "India", "+91"},
            {"LK", "Sri Lanka", "+94"},
            {"MY", "Malaysia", "+60"},
            {"NP", "Nepal", "+977"},
            {"NZ", "New Zealand", "+64"},
            {"PH", "Philippines", "+63"},
            {"QA", "Qatar", "+974"},
            {"SA", "Saudi Arabia", "+966"},
            {"SG", "Singapore", "+65"},
            {"US", "United States", "+1"},
            {"ZA", "South Africa", "+27"},
    };

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    private static Country find(String code) {
        for (String[] row : COUNTRIES) {
            if (row[0].equalsIgnoreCase(code)) {
                return new Country(row[0], row[1], row[2], 0);
            }
        }
        return null;
    }

    public Country getUserCountryInfo(Context context) {
        String code = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            code = telephony.getSimCountryIso();
            if (code == null || code.isEmpty()) {
                code = telephony.getNetworkCountryIso();
            }
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        Country country = find(code);
        if (country != null) {
            return country;
        }
        String upper = code.toUpperCase(Locale.US);
        return new Country(upper, new Locale("", upper).getDisplayCountry(), "", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        Context context = inflater.getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);
        final EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final List<Country> shown = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels);
        final Runnable filter = new Runnable() {
            @Override
            public void run() {
                String query = search.getText().toString().trim().toLowerCase(Locale.getDefault());
                shown.clear();
                labels.clear();
                for (String[] row : COUNTRIES) {
                    if (query.isEmpty() || row[1].toLowerCase(Locale.getDefault()).contains(query) || row[2].contains(query)) {
                        shown.add(new Country(row[0], row[1], row[2], 0));
                        labels.add(row[1] + " (" + row[2] + ")");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        filter.run();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter.run();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}

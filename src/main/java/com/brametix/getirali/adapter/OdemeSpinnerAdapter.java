/*
 * Backs a spinner whose entries are strings. Entry 0 is hint text shown in cell_bankalar_hint, and
 * each later entry is a JSON object of bank account fields shown in cell_bankalar. getView
 * inflates a new row on every call and does not reuse the recycled view it is given. getItem and
 * getItemId return null and 0 for every position, so callers must use the index to reach the items
 * array.
 */
package com.brametix.getirali.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametix.getirali.R;
import com.brametix.getirali.tools.RobotoTextRegular;

import org.json.JSONException;
import org.json.JSONObject;

public class OdemeSpinnerAdapter extends BaseAdapter {
    Context context;
    String[] items;


    public OdemeSpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count includes the hint at index 0, so three strings give one hint plus two
        // accounts.
        return items.length;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;
        // Position 0 is always treated as the hint, whatever its text.
        if (position == 0) {
            row = LayoutInflater.from(context).inflate(R.layout.cell_bankalar_hint, viewGroup, false);
            TextView textView = row.findViewById(R.id.text_hint);
            textView.setText(items[position]);
        } else {
            row = LayoutInflater.from(context).inflate(R.layout.cell_bankalar, viewGroup, false);
            RobotoTextRegular baslik = row.findViewById(R.id.baslik);
            RobotoTextRegular banka = row.findViewById(R.id.banka);
            RobotoTextRegular sube = row.findViewById(R.id.sube);
            RobotoTextRegular hesap = row.findViewById(R.id.hesap_no);
            RobotoTextRegular iban = row.findViewById(R.id.iban_no);
            RobotoTextRegular alici = row.findViewById(R.id.alici);

            try {
                // Reads the keys "banka", "sube", "hesap_no", "iban" and "alici", and "banka"
                // fills both baslik and banka. A missing key throws, so the fields set before it
                // keep their text and the rest keep the layout text. For example, {"banka":"X"}
                // fills two fields and stops at "sube".
                JSONObject jsonObject = new JSONObject(items[position]);
                baslik.setText(jsonObject.getString("banka"));
                banka.setText(jsonObject.getString("banka"));
                sube.setText(jsonObject.getString("sube"));
                hesap.setText(jsonObject.getString("hesap_no"));
                iban.setText(jsonObject.getString("iban"));
                alici.setText(jsonObject.getString("alici"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return row;
    }
}

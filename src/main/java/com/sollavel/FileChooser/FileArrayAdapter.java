/*
 * Adapts a list of Option entries to rows of a list view, inflating the given row layout and
 * filling its two text views with each option's name and data. The list given to the constructor
 * is kept in a field, and getItem and getView read it directly.
 */
package com.sollavel.FileChooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {

    private Context c;
    /**
     * Row layout resource id, inflated whenever the list supplies no row to reuse.
     */
    private int id;
    private List<Option>items;

    public FileArrayAdapter(Context context, int textViewResourceId, List<Option> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public Option getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows handed back by the list are reused as they are. A row is inflated only when none is
        // supplied, and it is inflated without a parent.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(id, null);
        }

        final Option option = items.get(position);
        // Each text view is filled only when the inflated layout has that id, so a layout missing
        // one of them still renders.
        if (option != null) {
            ImageView image = (ImageView)v.findViewById(R.id.img1);
            TextView name = (TextView)v.findViewById(R.id.TextView01);
            TextView data = (TextView)v.findViewById(R.id.TextView02);

            if (name != null)
                name.setText(option.getName());

            if (data != null)
                data.setText(option.getData());
        }

        return v;
    }
}

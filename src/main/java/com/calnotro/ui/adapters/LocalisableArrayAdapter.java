package com.calnotro.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * ArrayAdapter that shows each item by its localised string resource instead of its toString.
 * The item layout must be a single TextView, as for a plain ArrayAdapter.
 */
public class LocalisableArrayAdapter<T extends LocalisableArrayAdapter.Localisable> extends ArrayAdapter<T> {

    /**
     * An item that names itself by a string resource id.
     */
    public interface Localisable {
        int getName();
    }

    public LocalisableArrayAdapter(final Context context, final int resource, final T[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}

/*
 * Shows a list of strings in a spinner and applies a bundled font to both the closed spinner view
 * and each drop-down row. ArrayAdapter builds and recycles the rows from the given layout
 * resource, and each override only sets the typeface on the TextView that ArrayAdapter returns.
 */
package com.evnerio.fablif_app_12oct.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over plain strings, shown in the app's font. The row layout's root must be a
 * TextView.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

    private Typeface face;

    public MySpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        // Loaded once here and reused for every row rather than once per getView call.
        face = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_book.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(face);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(face);
        return view;
    }
}

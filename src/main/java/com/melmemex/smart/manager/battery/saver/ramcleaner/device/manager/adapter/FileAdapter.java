/*
 * Binds a list of AppDetails that the caller owns to list rows, and reuses a recycled row whenever
 * the ListView offers one. The adapter keeps a reference to the list, not a copy, so changes to it
 * show up after notifyDataSetChanged.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppDetails;
import com.smartmanagerforandroid.notroot.required.R;

import java.util.ArrayList;

/**
 * DetailActivity's list of videos, audio, documents or apps: each row shows the item's name and
 * size, and a check box that mirrors its selected flag.
 */
public final class FileAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppDetails> items;

    public FileAdapter(Context context, ArrayList<AppDetails> items, String category) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself; a recycled row keeps its
        // old values until the lines below overwrite every field.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.file_row, parent, false);
        AppDetails item = items.get(position);
        ((TextView) view.findViewById(R.id.txtfilename)).setText(item.name);
        ((TextView) view.findViewById(R.id.txtfilesize)).setText(item.versionName);
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(item.selected);
        return view;
    }
}

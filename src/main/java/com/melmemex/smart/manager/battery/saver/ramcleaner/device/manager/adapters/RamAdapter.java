/*
 * Reads its rows straight from RamActivity's runningApps list, so the adapter holds no data of its
 * own and getItemCount always gives that list's current size. Any other change to the list must be
 * followed by a notify call, or the RecyclerView shows stale rows.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities.DetailActivity;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities.RamActivity;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppItem;
import com.smartmanagerforandroid.notroot.required.R;

/**
 * One row per running app of RamActivity: its icon, label and memory.
 */
public final class RamAdapter extends RecyclerView.Adapter<RamAdapter.ViewHolder> {
    private final RamActivity activity;

    public RamAdapter(RamActivity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.level2_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppItem app = activity.runningApps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.label.setText(app.label);
        // versionName holds the process's total PSS in kB.
        holder.memory.setText(DetailActivity.formatSize(Long.parseLong(app.versionName) * 1024));
    }

    @Override
    public int getItemCount() {
        return activity.runningApps.size();
    }

    /**
     * Removes the entry from the shared list first and then notifies, so the removal animation
     * runs against the new size; a position outside the list throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        activity.runningApps.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up the three views once per inflated row, so binding a row does no view lookups.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView memory;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.appicon);
            label = view.findViewById(R.id.junk_type);
            memory = view.findViewById(R.id.junk_size);
        }
    }
}

/*
 * Header view that inflates the RAM header layout and publishes its arc progress and four text
 * views through static fields.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.smartmanagerforandroid.notroot.required.R;

public final class RamHeaderView extends RelativeLayout {

    /**
     * Static, so each new RamHeaderView replaces these references, and code reading them always
     * reaches the most recently built header.
     */
    public static ArcProgress ramProgress;
    public static TextView freeRamText, sysAppsText,totalRamText,totalAppsText;
    private Context context;

    public RamHeaderView(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.ram_header, parent, false);
        this.addView(view);
        // Lookups go through the inflated view directly, so they do not depend on addView having
        // run first.
        sysAppsText = view.findViewById(R.id.txtsysapps);
        freeRamText = view.findViewById(R.id.txtfreeram);
        totalRamText = view.findViewById(R.id.txttotalram);
        totalAppsText = view.findViewById(R.id.totalapps);
        ramProgress = view.findViewById(R.id.ram_progress);
    }
}

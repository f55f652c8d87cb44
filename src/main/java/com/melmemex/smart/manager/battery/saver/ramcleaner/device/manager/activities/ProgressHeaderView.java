/*
 * Header view that inflates the list header layout into itself and exposes its loading indicator,
 * progress message and total-size text as public fields for callers to update.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smartmanagerforandroid.notroot.required.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ProgressHeaderView extends RelativeLayout {

    public AVLoadingIndicatorView loadingIndicator;
    public TextView progressMessage, totalSize;
    private Context context;

    public ProgressHeaderView(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        // Passing parent supplies layout params, while attachToRoot is false because the view is
        // added to this layout below.
        View view = LayoutInflater.from(context).inflate(
                R.layout.list_header_view, parent, false);
        this.addView(view);
        // These lookups search this view's children, so they must come after addView or they
        // return null.
        loadingIndicator = findViewById(R.id.avloadingIndicatorView);
        progressMessage = findViewById(R.id.progress_msg);
        totalSize = findViewById(R.id.total_size);
    }
}

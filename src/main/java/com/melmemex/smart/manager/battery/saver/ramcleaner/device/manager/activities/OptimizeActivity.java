/*
 * Lists the processes handed in by the launching intent and lets the user stop each one. onCreate
 * sends the start intent through onNewIntent, which swaps in the serialized "apps" list and binds
 * it to AppListAdapter. Each row's button stops that app in one of three ways: directly on older
 * systems, through the system app-details screen while ForceStopAccessibilityService runs, or, if
 * that service is off, by first sending the user to accessibility settings. The adapter holds the
 * same list object as the activity, and on back press that list, minus any removed rows, goes to
 * BatteryActivity.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.SystemUtils;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.AccessibilityGuideService;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.ForceStopAccessibilityService;
import com.smartmanagerforandroid.notroot.required.R;

import java.util.ArrayList;

public class OptimizeActivity extends AppCompatActivity {
    /**
     * The preferences and editor are fetched again on each button click. They point at the
     * "SmartManager" file, where "ServiceRunning" is set.
     */
    SharedPreferences.Editor editor;
    /**
     * Replaced whenever an intent carries extras. The same object goes to the adapter, so rows
     * removed there are also missing from what onBackPressed sends.
     */
    ArrayList<ProcessInfo> apps = new ArrayList<>();
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.optimize_layout);
        AppContext.appContext = getApplicationContext();
        // The launch intent is handled the same way as a later one, so the list is bound in one
        // place only.
        onNewIntent(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras, the current list and adapter stay as they are.
        if (extras != null) {
            // Empties the list the current adapter shows before the reference is replaced.
            apps.clear();
            apps = (ArrayList<ProcessInfo>) extras.getSerializable("apps");
            ListView optimizeList = (ListView) findViewById(R.id.mOptimize);
            // A fresh adapter is bound to each new list.
            optimizeList.setAdapter(new AppListAdapter(getApplicationContext(), apps));
        }
    }

    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // Sends back the list as it now stands, so stopped apps are not listed again.
        bundle.putSerializable("apps",apps);
        Intent intent = new Intent(getBaseContext(), BatteryActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish takes this screen off the back stack, so pressing back from BatteryActivity does
        // not return here.
        finish();
    }

    public final class AppListAdapter extends BaseAdapter {
        /**
         * Starts empty, but the constructor replaces it with the caller's list, so removals made
         * here change the activity's list too.
         */
        public ArrayList<ProcessInfo> apps = new ArrayList();
        private final Context context;

        public AppListAdapter(Context context, ArrayList<ProcessInfo> apps) {
            super();
            this.apps = apps;
            this.context = context;
        }

        /**
         * Checks whether the package exists by asking PackageManager for its ApplicationInfo. A
         * NameNotFoundException leaves the result false.
         */
        private boolean isInstalled(Context context, String packageName) {
            boolean installed = false;
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return installed;
        }

        public final int getCount() {
            return apps.size();
        }

        /**
         * Returns the position itself, not the ProcessInfo; the rows read entries from apps
         * directly.
         */
        public final Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // drawable and appName stay null unless the lookup succeeds, so a reused row shows a
            // blank icon and label instead of the previous app's.
            Drawable drawable = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String appName = null;
            ViewHolder viewHolder;
            // A row view is inflated only once and then reused. The ViewHolder stored as its tag
            // saves the four findViewById calls on each reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.optimize_row_layout, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.appname);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.appicon);
                viewHolder.cpuUsage = (TextView) convertView.findViewById(R.id.cpuusage);
                viewHolder.button = (Button) convertView.findViewById(R.id.btnoptimize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // summary is used as the package name throughout, for the lookup here, the kill and
            // the settings URI.
            if (isInstalled(context, apps.get(position).summary)) {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(apps.get(position).summary, 0);
                    drawable = packageManager.getApplicationIcon(applicationInfo);
                    appName = (String) packageManager.getApplicationLabel(applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appName = null;
                }
            } else {
                appName = null;
            }
            viewHolder.icon.setImageDrawable(drawable);
            viewHolder.name.setText(appName);
            // title becomes the whole-number part of the figure, so a title of "12" shows as
            // "CPU:12.0%".
            viewHolder.cpuUsage.setText("CPU:" + apps.get(position).title + ".0%");
            // Each bind sets a new listener, so the button always uses the position from the
            // latest bind. notifyDataSetChanged after a removal rebinds the rows, so positions
            // match the shortened list again.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    preferences = getSharedPreferences("SmartManager", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    try {
                        Intent intent;
                        // Below API 19, the process is killed directly and its row is removed at
                        // once.
                        if (Build.VERSION.SDK_INT < 19) {
                            SystemUtils.killBackgroundProcess(apps.get(position).summary);
                            apps.remove(position);
                            notifyDataSetChanged();
                            return;
                        } else if (ForceStopAccessibilityService.isAccessibilityEnabled(getBaseContext())) {
                            startService(new Intent(getBaseContext(), ForceStopAccessibilityService.class));
                            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" +apps.get(position).summary));
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            editor.putInt("ServiceRunning", 1).apply();
                            startActivity(intent);
                            // The row is removed as soon as the settings page starts, whether or
                            // not the app actually gets stopped there.
                            apps.remove(position);
                            notifyDataSetChanged();
                        } else {
                            // With the service off, the user is sent to accessibility settings and
                            // the guide service is started. The row stays, so the button can be
                            // pressed again once the service is on.
                            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                            startService(new Intent(getBaseContext(), AccessibilityGuideService.class));
                        }
                        return;
                    } catch (ActivityNotFoundException e) {
                        // If a settings screen cannot be found, the general application list opens
                        // instead. The row stays, because removal comes after the startActivity
                        // that failed.
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        editor.putInt("ServiceRunning", 1).apply();
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView looks them up only when the row is first inflated.
     */
    final class ViewHolder {
        ImageView icon;
        TextView name;
        Button button;
        TextView cpuUsage;
    }
}

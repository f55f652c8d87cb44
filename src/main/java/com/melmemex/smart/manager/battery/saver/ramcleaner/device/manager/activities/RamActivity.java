/*
 * Shows the running apps with their memory use, along with the device's RAM figures, and ends
 * those apps on request. onCreate wires up the list and header and starts MemoryTask, which
 * gathers one AppItem per process in the background. Back on the main thread, MemoryTask adds the
 * items to runningApps, binds RamAdapter and fills the header through updateMemoryInfo. onResume
 * builds a new interstitial and refreshes the figures, and updateMemoryInfo also wires the end
 * button: it kills every listed app, removes the rows one at a time through a main-thread Handler,
 * then shows a result dialog. Closing the interstitial reloads it and finishes the activity.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.adapters.RamAdapter;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppItem;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.SystemUtils;
import com.smartmanagerforandroid.notroot.required.R;
import com.wang.avi.AVLoadingIndicatorView;

import ui.recycler.animators.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class RamActivity extends AppCompatActivity {
    LinearLayout animLayout;
    private RamAdapter adapter;
    Button endButton;
    /**
     * Filled only in onPostExecute. Its size drives the header's app count and the number of
     * removal ticks.
     */
    public ArrayList<AppItem> runningApps = new ArrayList<>();
    /**
     * Created anew in each onResume. updateMemoryInfo, onBackPressed and the dialog button all use
     * it, so it must exist before they run.
     */
    InterstitialAd interstitialAd;
    AlertDialog dialog;
    RecyclerViewHeader header;
    /**
     * Built in onCreate, but added to the header only once the process list is ready.
     */
    private RamHeaderView ramHeaderView;
    String preferenceName = "SmartManager";
    RecyclerView appList;
    public AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ram_layout);
        AppContext.appContext = getApplicationContext();
        header = (RecyclerViewHeader) findViewById(R.id.header);
        appList = (RecyclerView) findViewById(R.id.junk_list);
        appList.setItemAnimator(new ListItemAnimator());
        appList.setLayoutManager(new LinearLayoutManager(this));
        ramHeaderView = new RamHeaderView(this, appList);
        animLayout = (LinearLayout) findViewById(R.id.ramanimLayout);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        endButton = (Button) findViewById(R.id.btn_end_allApps);
        // Process collection runs off the main thread, and animLayout covers the screen until it
        // finishes.
        new MemoryTask().execute();
        // nextInt(2) returns 0 or 1 with equal odds, so the interstitial is requested on about
        // half of all launches.
        if (new Random().nextInt(2) == 1) {
            AdHelper.showInterstitial(this);
        }
    }

    private final class MemoryTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only on the worker thread; nothing else touches it until onPostExecute.
         */
        private final ArrayList<AppItem> found = new ArrayList<>();

        protected final Void doInBackground(Void[] params) {
            return collectProcesses();
        }

        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The rows reach runningApps only here, on the main thread, which is the only thread
            // that reads and changes that list.
            runningApps.addAll(found);
            adapter = new RamAdapter(RamActivity.this);
            header.addView(ramHeaderView);
            header.attachTo(appList);
            appList.setAdapter(adapter);
            updateMemoryInfo();
            // The loading animation is hidden only after the rows and figures are in place.
            animLayout.setVisibility(View.GONE);
        }

        protected final void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Collects an AppItem for each running process, holding its total PSS. Processes whose name
         * is not an installed package are skipped through NameNotFoundException.
         */
        private Void collectProcesses() {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = RamActivity.getRunningProcesses(RamActivity.this);
            // The TreeMap orders pids ascending and keeps one name per pid, the last one seen.
            Map<Integer, String> namesByPid = new TreeMap<>();
            for (ActivityManager.RunningAppProcessInfo process : list) {
                namesByPid.put(process.pid, process.processName);
            }
            for (int pid : namesByPid.keySet()) {
                // Each pid is queried on its own, so the returned array holds a single entry for
                // it.
                int[] pids = {pid};
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
                for (Debug.MemoryInfo pidMemoryInfo : memoryInfos) {
                    PackageManager packageManager=getApplicationContext().getPackageManager();
                    try {
                        // The process name is looked up as a package name. Names that are not one,
                        // such as a package name with a ":" suffix, throw and are skipped.
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(namesByPid.get(pid), 0);
                        // getTotalPss is in kilobytes and is stored as text; 51200, for example,
                        // means about 50 MB.
                        found.add(new AppItem(packageManager.getApplicationIcon(applicationInfo), (String) packageManager.getApplicationLabel(applicationInfo), String.valueOf(pidMemoryInfo.getTotalPss()), namesByPid.get(pid)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

    }

    public final void updateMemoryInfo() {
        // Writes directly to RamHeaderView's static views, which are shared by every caller of
        // this method.
        RamHeaderView.ramProgress.setTextSize(getResources().getDimensionPixelSize(R.dimen._25sdp));
        RamHeaderView.totalAppsText.setText(getString(R.string.backgroundapplications) + String.valueOf(runningApps.size()));
        // The whole-number percentage of RAM in use, computed in long before the cast. A total of
        // 4,000,000,000 bytes with 1,000,000,000 available gives 100 * 3,000,000,000 /
        // 4,000,000,000 = 75.
        RamHeaderView.ramProgress.setProgress((int) (100 * (getTotalMemory() - getAvailableMemory()) / getTotalMemory()));
        RamHeaderView.freeRamText.setText(DetailActivity.formatSize(getAvailableMemory()) + getString(R.string.free));
        RamHeaderView.sysAppsText.setText(getString(R.string.systemandapps) + DetailActivity.formatSize(getTotalMemory() - getAvailableMemory()));
        RamHeaderView.totalRamText.setText(getString(R.string.total) + DetailActivity.formatSize(getTotalMemory()) + getString(R.string.excludedreservedmemory));
        // Closing the ad loads a new one and ends the activity. This is how both the dialog's OK
        // button and onBackPressed finish the screen once an ad has shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                loadAd();
                finish();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Every listed app is killed first; the row removal that follows only updates the
                // display.
                for (AppItem app : runningApps) {
                    SystemUtils.killBackgroundProcess(app.packageName);
                }
                // With no rows, nothing is animated and no dialog appears.
                if (runningApps.size() != 0) {
                    final Handler handler = new Handler();
                    final int rows = runningApps.size();
                    // Posts one tick per listed app, each taking a row away, then one more that
                    // shows the result dialog.
                    Thread thread = new Thread(new Runnable() {
                        public final void run() {
                            // With 3 rows there are four ticks, 500 ms apart: three remove the top
                            // row, and the fourth finds the list empty and shows the dialog. This
                            // holds as long as removeItem(0) takes the entry out of runningApps.
                            for (int tick = 0; tick <= rows; tick++) {
                                try {
                                    Thread.sleep(500L);
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            if (runningApps.size() != 0) {
                                                adapter.removeItem(0);
                                                RamHeaderView.totalAppsText.setText(getString(R.string.backgroundapplications) + String.valueOf(runningApps.size()));
                                                return;
                                            }
                                            // Refreshes the header with memory figures read after
                                            // the kills.
                                            updateMemoryInfo();
                                            final RamActivity activity = RamActivity.this;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
                                            View view = activity.getLayoutInflater().inflate(R.layout.ramdialog, null);
                                            builder.setView(view);
                                            // The dialog cannot be cancelled, so only the OK
                                            // button closes it.
                                            builder.setCancelable(false);
                                            Button okButton = ((Button) view.findViewById(R.id.mOK));
                                            activity.dialog = builder.show();
                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view) {
                                                    dialog.dismiss();
                                                    // Without a loaded ad, the dialog just closes and
                                                    // the activity stays open.
                                                    if (interstitialAd.isLoaded()) {
                                                        interstitialAd.show();
                                                    }
                                                }
                                            });

                                        }
                                    });
                                } catch (Exception exception) {
                                }
                            }
                            if (runningApps.size() <= 0) {
                                Thread.interrupted();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // A new ad object is made on each resume, so the listener attached in updateMemoryInfo
        // always targets the current one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadAd();
        updateMemoryInfo();
    }

    private void loadAd() {
        AdRequest request = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(request);
    }

    @Override
    public void onBackPressed() {
        // If an ad is ready, back shows it and the activity closes only from onAdClosed; otherwise
        // back works as usual.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads a fresh MemoryInfo on each call. updateMemoryInfo calls this and getTotalMemory
     * several times, so its figures come from separate snapshots.
     */
    private long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    private long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        // Below API 22 the system list is returned directly. From 22 on, the AndroidProcesses
        // library supplies the processes, each wrapped as a RunningAppProcessInfo with its name,
        // pid and uid and a null package list.
        if (Build.VERSION.SDK_INT < 22) {
            return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        }
        List<AndroidAppProcess> list = AndroidProcesses.getRunningAppProcesses();
        ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (AndroidAppProcess processInfo : list) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processInfo.name, processInfo.pid, null);
            process.uid = processInfo.uid;
            processes.add(process);
        }

        return processes;
    }
}

/*
 * Shows a dashboard of RAM, storage and battery levels as gauges that count up to their current
 * values, and opens the screen behind each card. onResume creates the interstitial ad, zeroes the
 * gauge counters and calls refreshStats. refreshStats rebuilds the shared category map, starts a
 * label loader whose finish message flattens the cache group on the main thread, schedules the
 * three gauge animations, and starts a background scan that lists apps with nonzero CPU use from
 * top output. The clean-all button runs a task that kills running processes, then reruns
 * refreshStats and shows a result dialog.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.natasa.progressviews.LineProgressBar;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.b.ScanListener;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppGroup;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.FileNode;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.d.AppLabelLoader;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.discover.DiscoverNew;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.SystemUtils;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.BatteryDrainAppsService;
import com.smartmanagerforandroid.notroot.required.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    static String zeroValue = "0";
    /**
     * Static flag that is cleared both when a refresh starts and when the label loader's finish
     * message arrives; nothing in this class sets it to true.
     */
    public static boolean busy = false;
    /**
     * Shared by the handler and getTotalCleaned. refreshStats replaces it with key 0 for the
     * process group and key 1 for the cache group, so it stays null until the first refresh.
     */
    private static HashMap<Integer, AppGroup> categories = null;
    /**
     * Each gauge has its own handler and runnable, so refreshStats can drop the pending steps of
     * one gauge with removeCallbacks before it schedules a new run.
     */
    Handler batteryHandler;
    Handler ramHandler;
    Handler storageHandler;
    private Runnable batteryRunnable;
    private Runnable ramRunnable;
    private Runnable storageRunnable;
    ArcProgress ramProgress;
    ArcProgress storageProgress;
    AlertDialog resultDialog;
    TextView freeRamText;
    TextView freeStorageText;
    LinearLayout batteryLayout;
    Button cleanAllButton;
    Context appContext;
    InterstitialAd interstitialAd;
    ImageView securityImage;
    LinearLayout securityLayout;
    TextView securityText;
    TextView optimisedAppText;
    LinearLayout ramCard;
    SharedPreferences settings;
    LinearLayout storageLayout;
    LineProgressBar batteryProgress;
    Handler cleanHandler;
    String marketUrl = "market://details?id=";
    /**
     * Filled by CpuScanTask on its background thread and handed to BatteryActivity as a
     * serializable extra when the battery card is tapped; it is empty until the first scan
     * finishes.
     */
    ArrayList<ProcessInfo> batteryApps = new ArrayList<>();
    String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    /**
     * Starts at 1 and grows by one for each process entry that CpuScanTask keeps, across all
     * scans.
     */
    int appCount = 1;
    private boolean dataReady = false;
    /**
     * Current step of each gauge animation. The runnables only ever increase them, so they must be
     * zeroed before refreshStats: with ramCount left at 75 and a target of 75, the next run raises
     * it to 76, skips the update and stops, so the gauge is not redrawn.
     */
    protected int batteryCount = 0;
    protected int ramCount = 0;
    protected int storageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainnew);
        AdHelper.loadInterstitial(getResources().getString(R.string.inter_ad), this);
        AdHelper.showInterstitial(this);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        appContext = this;
        // Created on the main thread, so the message posted from the loader's finish callback is
        // handled on the main thread, where changing the shared map does not race with the UI.
        cleanHandler = new Handler() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code posted by the ScanListener in refreshStats once AppLabelLoader reports
                    // that it has finished.
                    case 4099:
                        MainActivity.this.dataReady = true;
                        if (MainActivity.this.dataReady) {
                            MainActivity.busy = false;
                            // Flatten the cache group so that child nodes are listed beside their parents
                            AppGroup cacheGroup = MainActivity.categories.get(1);
                            // Example: items [A with children a1 and a2, B] become [A, a1, a2, B].
                            // Nodes without children are copied as they are, and only one level of
                            // children is added.
                            ArrayList<FileNode> flatNodes = cacheGroup.items;
                            cacheGroup.items = new ArrayList<>();
                            for (FileNode node : flatNodes) {
                                cacheGroup.items.add(node);
                                if (node.children != null) {
                                    cacheGroup.items.addAll(node.children);
                                }
                            }
                            // The total is the sum of totalSize over both groups, taken by
                            // getTotalCleaned.
                            SystemUtils.formatSize(MainActivity.this, MainActivity.this.getTotalCleaned());
                            return;
                        }
                    default:
                        return;
                }
            }
        };
        this.ramHandler = new Handler();
        this.storageHandler = new Handler();
        this.batteryHandler = new Handler();
        // Stored statically so that AppContext.getString in refreshStats can resolve strings;
        // onCreate sets it before onResume makes the first refreshStats call.
        AppContext.appContext = getApplicationContext();
        storageProgress = ((ArcProgress) findViewById(R.id.storage_progress));
        ramProgress = ((ArcProgress) findViewById(R.id.ram_progress));
        batteryProgress = ((LineProgressBar) findViewById(R.id.battery_progress));
        if (batteryProgress != null) {
            batteryProgress.setRoundEdgeProgress(false);
        }
        batteryProgress.setTextSize(getResources().getDimensionPixelSize(R.dimen._20sdp));
        batteryProgress.setTextColor(getResources().getColor(R.color.white));
        batteryProgress.setProgressColor(getResources().getColor(R.color.green));
        freeStorageText = ((TextView) findViewById(R.id.free_storage));
        freeRamText = ((TextView) findViewById(R.id.free_ram));
        optimisedAppText = ((TextView) findViewById(R.id.optimised_app));
        this.securityText = ((TextView) findViewById(R.id.txtsecure));
        ramCard = (LinearLayout) findViewById(R.id.ram_card);
        storageLayout = (LinearLayout) findViewById(R.id.storage_layout);
        batteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
        securityLayout = (LinearLayout) findViewById(R.id.security_layout);
        securityImage = (ImageView) findViewById(R.id.securityimg);
        cleanAllButton = (Button) findViewById(R.id.mCleanAll);
    }

    /**
     * The caller must zero the gauge counters first, and interstitialAd must already exist,
     * because its listener is set here. Free-space texts and card listeners are set again on every
     * call.
     */
    private void refreshStats() {
        busy = false;
        this.dataReady = false;
        categories = new HashMap<>();
        AppGroup cacheGroup = new AppGroup();
        cacheGroup.title = AppContext.getString(R.string.cache_clean);
        cacheGroup.items = new ArrayList<>();
        categories.put(1, cacheGroup);
        AppGroup processGroup = new AppGroup();
        processGroup.title = AppContext.getString(R.string.process_clean);
        processGroup.items = new ArrayList<>();
        categories.put(0, processGroup);
        // The listener only posts a message, so the work on the category map runs later on the
        // main thread through cleanHandler.
        new AppLabelLoader(new ScanListener() {
            @Override
            public final void onFinished() {
                MainActivity.this.cleanHandler.obtainMessage(4099).sendToTarget();
            }
        }).execute();
        // Animate the gauges step by step up to their current values. The runs scheduled by an
        // earlier call are dropped first, and each run stops reposting once its gauge is full.
        this.ramHandler.removeCallbacks(this.ramRunnable);
        this.storageHandler.removeCallbacks(this.storageRunnable);
        this.batteryHandler.removeCallbacks(this.batteryRunnable);
        // Parsed once into a final local, so the runnable keeps a fixed target even if memory use
        // changes during the animation.
        final int ramPercent = Integer.parseInt(getRamUsagePercent());
        // Trace with a target of 3: the first run at 100 ms sets 1 and reposts, the run 50 ms
        // later sets 2, and the next sets 3 and stops because 3 < 3 fails. With a target of 0, the
        // count becomes 1, no progress is set and nothing is reposted.
        this.ramRunnable = new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.ramCount++;
                if (MainActivity.this.ramCount <= ramPercent) {
                    // The handlers post on the main thread, and runOnUiThread runs the update at
                    // once when called from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            MainActivity.this.ramProgress.setProgress(MainActivity.this.ramCount);
                        }
                    });
                }
                if (MainActivity.this.ramCount < ramPercent) {
                    MainActivity.this.ramHandler.postDelayed(this, 50L);
                }
            }
        };
        this.ramHandler.postDelayed(this.ramRunnable, 100L);
        // Same stepping as the RAM gauge, driven by the storage percentage and storageCount.
        final int storagePercent = Integer.parseInt(getStorageUsagePercent());
        this.storageRunnable = new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.storageCount++;
                if (MainActivity.this.storageCount <= storagePercent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            MainActivity.this.storageProgress.setProgress(MainActivity.this.storageCount);
                        }
                    });
                }
                if (MainActivity.this.storageCount < storagePercent) {
                    MainActivity.this.storageHandler.postDelayed(this, 50L);
                }
            }
        };
        this.storageHandler.postDelayed(this.storageRunnable, 100L);
        // Free space is measured on the data partition, and free RAM comes from ActivityManager's
        // available memory.
        freeStorageText.setText(DetailActivity.formatSize(getFreeStorage()) + getString(R.string.free));
        freeRamText.setText(DetailActivity.formatSize(getAvailableMemory()) + getString(R.string.free));
        // Usage above 78 percent turns the finished arc red, and 78 or below keeps it blue. For
        // example, 81 gives red and 78 gives blue. The percentages are computed again here instead
        // of reusing the locals.
        if (Integer.parseInt(getStorageUsagePercent()) > 78) {
            storageProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        } else {
            storageProgress.setFinishedStrokeColor(getResources().getColor(R.color.blue));
        }
        if (Integer.parseInt(getRamUsagePercent()) > 78) {
            ramProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        } else {
            ramProgress.setFinishedStrokeColor(getResources().getColor(R.color.blue));
        }
        // Passing a null receiver registers nothing and returns the current sticky battery
        // broadcast.
        Intent batteryStatus = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // If the extra is missing, the level is -1 and the first step stops without touching the
        // bar. At level 64 the bar reaches 64 after 100 + 63 × 50 = 3250 ms.
        final int batteryLevel = batteryStatus.getIntExtra("level", -1);
        this.batteryRunnable = new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.batteryCount++;
                if (MainActivity.this.batteryCount <= batteryLevel) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            MainActivity.this.batteryProgress.setProgress(MainActivity.this.batteryCount);
                            MainActivity.this.batteryProgress.setText(String.valueOf(MainActivity.this.batteryCount) + "%");
                        }
                    });
                }
                if (MainActivity.this.batteryCount < batteryLevel) {
                    MainActivity.this.batteryHandler.postDelayed(this, 50L);
                }
            }
        };
        this.batteryHandler.postDelayed(this.batteryRunnable, 100L);
        // Listeners are set again on each refresh, and each one replaces the previous one.
        this.ramCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this.getBaseContext(), RamActivity.class));
            }
        });
        this.storageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this.getBaseContext(), StorageActivity.class));
            }
        });
        this.securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this.getBaseContext(), SecurityActivity.class));
            }
        });
        // Unlike the other cards, this one finishes this activity after starting BatteryActivity.
        // It passes the list from the most recent scan that has completed.
        this.batteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apps", MainActivity.this.batteryApps);
                Intent i = new Intent(MainActivity.this.getBaseContext(), BatteryActivity.class);
                i.putExtras(bundle);
                MainActivity.this.startActivity(i);
                MainActivity.this.finish();
            }
        });
        // Runs on each refresh. When it completes, it overwrites batteryApps and the optimising
        // text.
        new CpuScanTask().execute();
        this.cleanAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new RamCleanTask().execute();
            }
        });
        // Loads a new ad each time one is closed, so a later show has an ad to display.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                loadInterstitialAd();
            }
        });
        // The service starts only when the "servicerunning" flag is false and the "checkbox"
        // option is on. A missing checkbox key counts as on.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        if (!settings.getBoolean("servicerunning", false) && settings.getBoolean("checkbox", true)) {
            startService(new Intent(this, BatteryDrainAppsService.class));
        }
    }

    /**
     * Runs top once, with a one-second delay and at most 150 processes, and collects its standard
     * output line by line. On any failure it prints the error and returns the lines read so far,
     * possibly none.
     */
    private static ArrayList<String> readTopOutput() {
        ArrayList<String> output = new ArrayList<>();
        try {
            Process proc = Runtime.getRuntime().exec("top -m 150  -d 1 -n 1", null, null);
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = reader.readLine();
            while (line != null) {
                output.add(line);
                line = reader.readLine();
            }
            // Waits for top to exit only after its output has been fully read.
            proc.waitFor();
            proc.destroy();
        } catch (Throwable t) {
            System.out.println("Unable to fetch cpu data ---\n" + t.fillInStackTrace());
        }
        return output;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Zeroed so that each resume animates the gauges from empty. The ad object is created
        // before refreshStats, which attaches its listener.
        this.ramCount = 0;
        this.storageCount = 0;
        this.batteryCount = 0;
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadInterstitialAd();
        refreshStats();
    }

    private void loadInterstitialAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(interstitialRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Settings consumes the event directly. Rate and discover still return whatever the
        // superclass reports.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getBaseContext(), SettingActivity.class));
            result = true;
        } else {
            if (id == R.id.rate) {
                // Tries the market scheme with this package name first. If no app handles it,
                // ActivityNotFoundException leads to the web store address instead.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.marketUrl + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.playStoreUrl + getPackageName())));
                }
            } else if (id == R.id.discover) {
                startActivity(new Intent(getBaseContext(), DiscoverNew.class));
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Integer percentage of memory in use, truncated. Example: total 4000 MB and available 1000 MB
     * give 3000 × 100 / 4000 = 75.
     */
    private String getRamUsagePercent() {
        return String.valueOf((getTotalMemory() - getAvailableMemory()) * 100L / getTotalMemory());
    }

    private long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns 1 when the external storage state is not "mounted". Otherwise it gives the size of
     * the data directory's file system as block count times block size, multiplied as long.
     */
    public static long getTotalStorage() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return 1;
        }
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockCount = stat.getBlockCount();
        return stat.getBlockSize() * blockCount;
    }

    private String getStorageUsagePercent() {
        try {
            // Works in whole megabytes. Example: total 32000 MB and free 6000 MB give 100 × 26000
            // / 32000 = 81. When getTotalStorage returns 1, totalMB is 0, the division throws
            // ArithmeticException, and the catch shows a toast and returns "1".
            long totalMB = getTotalStorage() / 1048576L;
            long percent = (100L * (totalMB - (getFreeStorage() / 1048576L))) / totalMB;
            return String.valueOf(percent);
        } catch (Exception e) {
            Toast.makeText(this, "StorageActivity Not Available!!!", Toast.LENGTH_SHORT).show();
            return "1";
        }
    }

    /**
     * Counts only the blocks available to apps on the data partition, times the block size.
     */
    public static long getFreeStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * Needs categories to be non-null, which holds only after refreshStats has run.
     */
    private static long getTotalCleaned() {
        long total = 0;
        for (AppGroup group : categories.values()) {
            total += group.totalSize;
        }
        return total;
    }

    /**
     * In the background it pairs running user processes with their lines in top's output and keeps
     * those whose CPU field is above zero. On the main thread it then shows how many apps it
     * found.
     */
    private final class CpuScanTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            ArrayList apps = new ArrayList<>();
            BatteryActivity.packageManager = MainActivity.this.getApplicationContext().getPackageManager();
            ArrayList<String> output = new ArrayList<>();
            ArrayList<String> result = readTopOutput();
            String[] percentages = {""};
            List<ActivityManager.RunningAppProcessInfo> list = AndroidProcesses.getRunningAppProcessInfo(MainActivity.this.getBaseContext());
            for (ActivityManager.RunningAppProcessInfo process : list) {
                // Skips system packages, packages that are not installed, this app,
                // com.android.systemui, system_server, and any name containing com.google or
                // com.android.
                if (!BatteryActivity.isSystemPackage(process.processName) && BatteryActivity.isPackageInstalled(MainActivity.this.getBaseContext(), process.processName) && !process.processName.equals(MainActivity.this.getPackageName()) && !process.processName.equals("com.android.systemui") && !process.processName.equals("system_server") && !process.processName.contains("com.google") && !process.processName.contains("com.android")) {
                    // Find the line of the top output that belongs to this process
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).contains(process.processName)) {
                            Log.e("Output " + i, result.get(i));
                            percentages = result.get(i).split(" ");
                            break;
                        }
                    }
                    // Keep the process if its CPU percentage is above zero
                    for (int j = 0; j < percentages.length; j++) {
                        if (percentages[j].contains("%")) {
                            percentages[j] = percentages[j].replace("%", "").trim();
                            if (Integer.parseInt(percentages[j]) > 0) {
                                MainActivity.this.appCount++;
                                ProcessInfo p = new ProcessInfo();
                                p.summary = process.processName;
                                p.count = process.uid;
                                p.title = percentages[j];
                                apps.add(p);
                            }
                            System.out.println("cpu utilization  " + process.processName + percentages[j]);
                        }
                    }
                }
            }
            // Replaces the whole list. The list is read later by onPostExecute and by the battery
            // card listener.
            MainActivity.this.batteryApps = apps;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The text is the optimising string, the count and the apps string. It turns red when
            // at least one app was found and green when none were.
            MainActivity.this.optimisedAppText.setText(MainActivity.this.getString(R.string.optimising) + String.valueOf(MainActivity.this.batteryApps.size()) + MainActivity.this.getString(R.string.apps));
            if (MainActivity.this.batteryApps.size() > 0) {
                MainActivity.this.optimisedAppText.setTextColor(MainActivity.this.getResources().getColor(R.color.red));
            } else {
                MainActivity.this.optimisedAppText.setTextColor(MainActivity.this.getResources().getColor(R.color.green));
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows a progress dialog, kills running processes in the background, then refreshes the
     * dashboard and shows a result dialog.
     */
    final class RamCleanTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Each process returned by RamActivity.getRunningProcesses is passed by name to
            // SystemUtils.killBackgroundProcess.
            List<ActivityManager.RunningAppProcessInfo> list = RamActivity.getRunningProcesses(MainActivity.this.appContext);
            for (ActivityManager.RunningAppProcessInfo process : list) {
                SystemUtils.killBackgroundProcess(process.processName);
            }
            // Below API 23, external caches are cleared on a separate thread that the task does
            // not wait for, so onPostExecute can run before clearing ends.
            if (Build.VERSION.SDK_INT < 23) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        SystemUtils.clearExternalCaches();
                    }
                }).start();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog was created in onPreExecute, so it is set by the time this runs.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Zeroed so that refreshStats animates the gauges from empty up to the values measured
            // after cleaning.
            MainActivity.this.ramCount = 0;
            MainActivity.this.storageCount = 0;
            MainActivity.this.batteryCount = 0;
            MainActivity.this.refreshStats();
            final MainActivity activity = MainActivity.this;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.ramdialog, null);
            builder.setView(view);
            // Not cancelable, so only OK closes it. OK then shows the interstitial if one has
            // loaded.
            builder.setCancelable(false);
            Button ok = (Button) view.findViewById(R.id.mOK);
            activity.resultDialog = builder.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    activity.resultDialog.dismiss();
                    if (activity.interstitialAd.isLoaded()) {
                        activity.interstitialAd.show();
                    }
                }
            });
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the main thread before doInBackground starts.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}

/*
 * Shows how full internal storage is and what a background scan found to clean. onCreate fills the
 * labels and button actions through refreshStorageViews, builds the static categories map, then
 * starts an AppLabelLoader whose finish callback posts message 4099 to messageHandler. That
 * handler runs on the main thread. It swaps the loading view for the info view, flattens the cache
 * group, shows the summed junk size and starts progressRunnable, which fills the arc up to the
 * used percentage. onResume refreshes the storage labels each time the screen comes back.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.b.ScanListener;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppGroup;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.FileNode;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.d.AppLabelLoader;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.SystemUtils;
import com.smartmanagerforandroid.notroot.required.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class StorageActivity extends AppCompatActivity {
    ArcProgress storageProgress;
    Button storageDetailButton;
    Button userDataButton;
    Button deleteButton;
    TextView totalStorageText;
    TextView freeStorageText;
    TextView systemDataText;
    TextView unnecessaryText;

    AlertDialog guideDialog;

    //Loading
    public AVLoadingIndicatorView loadingIndicator;

    RelativeLayout infoLayout;
    RelativeLayout animLayout;
    Handler progressHandler;
    Runnable progressRunnable;

    /**
     * Set only by the finish handler. onCreate resets it and the static isScanning to false, so
     * each new instance starts in the unscanned state.
     */
    boolean scanFinished = false;
    public static boolean isScanning = false;

    LinearLayout adLayout;

    /**
     * Groups keyed by number: 1 is the cache group whose items the finish handler flattens, and 0
     * is the process group. getTotalJunkSize sums both. The map is static, so each onCreate
     * replaces it for every user of the class.
     */
    static HashMap<Integer, AppGroup> categories = null;
    /**
     * Static and reassigned in each onCreate, so the scan callback posts to whichever handler was
     * stored last.
     */
    static Handler messageHandler;

    /**
     * Current arc value, raised one step per run of progressRunnable. It starts at 0 for each new
     * activity instance.
     */
    protected int progressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.storage_layout);
        // nextInt(2) returns 0 or 1, so this call runs on about half of all creations.
        if (new Random().nextInt(2) == 1) {
            AdHelper.showInterstitial(StorageActivity.this);
        }




        progressHandler = new Handler();

        // Assigned before the AppContext.getString calls that build the category titles below.
        AppContext.appContext = getApplicationContext();

        storageProgress = (ArcProgress) findViewById(R.id.storage_progress);
        storageDetailButton = (Button) findViewById(R.id.storage_detail);
        userDataButton = (Button) findViewById(R.id.btn__userdata);
        deleteButton = (Button) findViewById(R.id.btnunnecessary_delete);
        totalStorageText = (TextView) findViewById(R.id.txttotalstorage);
        freeStorageText = (TextView) findViewById(R.id.txtfreestorage);
        systemDataText = (TextView) findViewById(R.id.txtsys_userdata);
        unnecessaryText = (TextView) findViewById(R.id.txtunnecessarydata);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);


        infoLayout = (RelativeLayout) findViewById(R.id.StorageInfoLayout);
        animLayout = (RelativeLayout) findViewById(R.id.StorageanimLayout);

        // Created in onCreate on the main thread, so messages are handled there and the view
        // changes below need no thread switch.
        messageHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {

                super.handleMessage(message);
                switch (message.what) {
                    // scan finished: show the results and animate the used-space arc
                    case 4099:
                        scanFinished = true;
                        if (scanFinished) {
                            isScanning = false;

                            animLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);

                            // Rebuilds the cache group's list so each node is followed directly by
                            // its children. For example, [A with children a1, a2; B] becomes [A,
                            // a1, a2, B]. Only one level of children is lifted.
                            AppGroup cacheGroup = categories.get(1);
                            ArrayList<FileNode> nodes = cacheGroup.items;
                            cacheGroup.items = new ArrayList();
                            for (FileNode node : nodes) {
                                cacheGroup.items.add(node);
                                if (node.children != null)
                                    cacheGroup.items.addAll(node.children);
                            }


                            // getTotalJunkSize sums totalSize over both groups; the flattening
                            // above changes only items, not those totals.
                            unnecessaryText.setText(
                                    getString(R.string.unnecessarydata) + SystemUtils.formatSize(StorageActivity.this, getTotalJunkSize()));
                            animLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                            // getUsedPercent returns a whole-number string, so parseInt yields the
                            // integer target the arc counts up to.
                            int usedPercent = Integer.parseInt(getUsedPercent());

                            // Counts up one step every 50 ms after a first 100 ms delay, e.g. 60%
                            // used takes about 3 s to fill. It reposts itself until progressCount
                            // reaches usedPercent.
                            progressRunnable = new Runnable() {

                                public final void run() {
                                    progressCount++;
                                    // The <= check keeps the arc from passing usedPercent. If
                                    // usedPercent is 0, the first run raises the count to 1, draws
                                    // nothing and does not repost.
                                    if (progressCount <= usedPercent) {
                                        // progressHandler belongs to the main thread, so run
                                        // already executes there and runOnUiThread performs the
                                        // update at once.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                storageProgress.setProgress(progressCount);
                                            }
                                        });
                                    }

                                    if (progressCount < usedPercent) {
                                        progressHandler.postDelayed(this, 50);
                                    }
                                }

                            };
                            progressHandler.postDelayed(progressRunnable, 100);
                      }
                }
            }
        };


        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        // Must follow the findViewById calls, because it writes to those views and sets their
        // listeners.
        refreshStorageViews();
        isScanning = false;
        scanFinished = false;
        // The map is built before the loader starts because the finish handler reads group 1 from
        // it.
        categories = new HashMap();
        AppGroup cacheGroup = new AppGroup();
        cacheGroup.title = AppContext.getString(R.string.cache_clean);
        cacheGroup.items = new ArrayList();
        categories.put(1, cacheGroup);
        AppGroup processGroup = new AppGroup();
        processGroup.title = AppContext.getString(R.string.process_clean);
        processGroup.items = new ArrayList();
        categories.put(0, processGroup);


        loadingIndicator.setVisibility(View.VISIBLE);
        // The listener only posts message 4099, so result handling stays on messageHandler's
        // thread whatever thread calls onFinished.
        new AppLabelLoader(new ScanListener() {
            @Override
            public void onFinished() {
                messageHandler.obtainMessage(4099).sendToTarget();
            }
        }).execute();
    }

    /**
     * Fills the total, free and used labels from MainActivity's storage figures and sets the three
     * button actions. It is called from onCreate and again from onResume, so the listeners are
     * replaced each time.
     */
    private void refreshStorageViews() {

        totalStorageText.setText(getString(R.string.total) + DetailActivity.formatSize(MainActivity.getTotalStorage()));
        freeStorageText.setText(DetailActivity.formatSize(MainActivity.getFreeStorage()) + getString(R.string.free));
        systemDataText.setText(getString(R.string.systemuserdata) + DetailActivity.formatSize(MainActivity.getTotalStorage() - MainActivity.getFreeStorage()));


        // A used percent above 78 turns the arc red: 79 does, 78 does not. This method never sets
        // the color back.
        if (Integer.parseInt(getUsedPercent()) > 78)
            storageProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        storageDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 0);
            }
        });

        userDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), UserDataActivity.class));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and higher, a guide dialog appears whose button opens the system
                // storage settings and dismisses the dialog. On older versions, CleanJunkFActivity
                // opens instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StorageActivity.this);
                    View guideView = getLayoutInflater().inflate(R.layout.access_guide_cache, null);
                    builder.setView(guideView);
                    Button button = (Button) guideView.findViewById(R.id.button3);
                    guideDialog = builder.show();
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                            guideDialog.dismiss();
                        }
                    });

                } else {

                    startActivity(new Intent(getBaseContext(), CleanJunkFActivity.class));

                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshStorageViews();
        // While isScanning is true, the unnecessary-data label shows a formatted zero instead of
        // the scan total.
        if (isScanning)
            unnecessaryText.setText(getString(R.string.unnecessarydata) + SystemUtils.formatSize(this, 0L));

    }

    /**
     * Works in whole MiB with integer division, so the result rounds down. For example, 32768 MiB
     * total with 8192 MiB free gives used 24576, and 24576 * 100 / 32768 = 75.
     */
    static String getUsedPercent() {
        long total = MainActivity.getTotalStorage() / (1024 * 1024);
        long used = (total - (MainActivity.getFreeStorage() / (1024 * 1024)));
        return String.valueOf(used * 100 / total);
    }

    /**
     * Sums totalSize over every group in categories; after onCreate these are the process and
     * cache groups.
     */
    static long getTotalJunkSize() {
        long total = 0L;
        for (AppGroup group : categories.values()) {
            total = group.totalSize + total;
        }
        return total;
    }
}

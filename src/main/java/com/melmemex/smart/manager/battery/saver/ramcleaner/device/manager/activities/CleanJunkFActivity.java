/*
 * Runs a junk-cleaning screen. It builds two shared item groups, starts an AppLabelLoader scan,
 * and then drives the whole screen from messages handled by the static mainHandler. Progress
 * messages update the header with the current item and the running total from getTotalSize. A
 * scan-finished message flattens the key-1 group and its children into one list, shows the found
 * size, and starts a delayed external cache clear. A clean message starts a thread that removes
 * the first row every 500 ms, then finishes the activity and sends the completion message, which
 * empties every group. JunkAdapter lists only the key-1 group.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.b.ScanListener;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppGroup;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.FileNode;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.d.AppLabelLoader;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.SystemUtils;
import com.smartmanagerforandroid.notroot.required.R;

import ui.recycler.animators.ListItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;

public class CleanJunkFActivity extends AppCompatActivity{

    /**
     * Public and static so code outside this activity can post messages to the screen. It is
     * replaced on every onCreate, so a message goes to the handler of the most recently created
     * instance.
     */
    public static Handler mainHandler;

    /**
     * Static so that getTotalSize and JunkAdapter read the same groups. onCreate fills it with key
     * 1, the cache group that the list shows, and key 0, the process group. It stays null until
     * onCreate runs.
     */
    static HashMap<Integer, AppGroup> junkGroups = null;

    /**
     * Sums totalSize over every group in junkGroups, not only the listed one. For example, a cache
     * group of 300 and a process group of 200 give 500. It throws if called before onCreate has
     * created junkGroups.
     */
    public static long getTotalSize(){
        long ret = 0;
        for(AppGroup group : junkGroups.values()){
            ret += group.totalSize;
        }
        return ret;
    }

    private boolean cleanFinished = false;
    private boolean processScanned = false;
    private boolean junkCleaned = false;
    private boolean cacheScanned = false;
    private boolean scanStarted = false;
    private boolean cleanRequested = false;
    /**
     * Of these flags, only scanStarted, scanFinished and cleanRequested are read, and they gate
     * the branches in handleMessage.
     */
    private boolean scanFinished = false;

    /**
     * Holds the progress message, the total size and the loading indicator that every message case
     * updates.
     */
    private ProgressHeaderView header;
    JunkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        // Created with no Looper argument while onCreate runs on the main thread, so it binds to
        // the main looper and every case below may touch views directly.
        mainHandler = new Handler(){
            @Override
            public final void handleMessage(Message message){
                super.handleMessage(message);
                switch (message.what){
                    // Shows the current item's name with the total so far. The same two-line
                    // pattern repeats for 4114, while 4130 shows the path instead of the name.
                    case 4098:
                        // obj must be a FileNode, or the cast throws. Only its name is shown.
                        FileNode junk = (FileNode) message.obj;
                        header.progressMessage.setText("Scanning:" + junk.name);
                        header.totalSize.setText(SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize()));
                        break;
                    case 4099:
                        // Sets all three scan flags at once, so this single message stands for the
                        // whole scan being done, as sent by the loader's onFinished.
                        scanFinished = true;
                        processScanned = true;
                        cacheScanned = true;
                        adapter.notifyDataSetChanged();
                        if(!scanFinished)
                            break;
                        // Ends the loading state: the spinner is hidden and the size text is shown
                        // in its place.
                        scanStarted = false;
                        header.loadingIndicator.setVisibility(View.GONE);
                        header.totalSize.setVisibility(View.VISIBLE);

                        AppGroup cacheGroup = junkGroups.get(Integer.valueOf(1));
                        ArrayList<FileNode> tmp = cacheGroup.items;
                        // Rebuilds the list instead of editing it in place, so the loop reads the
                        // old list while it writes the new one. For example, items [A (children B,
                        // C), D] become [A, B, C, D], with children placed right after their
                        // parent.
                        cacheGroup.items = new ArrayList();
                        for(FileNode app : tmp){
                            cacheGroup.items.add(app);
                            if(app.children != null)
                                cacheGroup.items.addAll(app.children);
                        }
                        String ret = SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize());
                        header.totalSize.setText(ret);
                        header.progressMessage.setText("It was found:" + ret);
                        // Centred for the result line; onCreate set the gravity to left while
                        // scanning.
                        header.progressMessage.setGravity(Gravity.CENTER);
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // The pause runs here, off the main thread, so messages and
                                // redraws go on while the found size shows.
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                SystemUtils.clearExternalCaches();
                            }
                        }).start();
                        break;

                    case 4114:
                        FileNode apkCache = (FileNode) message.obj;
                        header.progressMessage.setText("Scanning:" + apkCache.name);
                        header.totalSize.setText(SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize()));
                        break;

                    case 4115:
                        // Same finish path as 4099, but it only proceeds once scanFinished has
                        // been set by an earlier message.
                        cacheScanned = true;
                        adapter.notifyDataSetChanged();
                        if(!scanFinished)
                            break;
                        scanStarted = false;
                        header.loadingIndicator.setVisibility(View.GONE);
                        header.totalSize.setVisibility(View.VISIBLE);

                        AppGroup junkCacheGroup = junkGroups.get(Integer.valueOf(1));
                        ArrayList<FileNode> tmp2 = junkCacheGroup.items;
                        junkCacheGroup.items = new ArrayList();
                        for(FileNode apkfile : tmp2){
                            junkCacheGroup.items.add(apkfile);
                            if(apkfile.children != null)
                                junkCacheGroup.items.addAll(apkfile.children);
                        }
                        String ret2 = SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize());
                        header.totalSize.setText(ret2);
                        header.progressMessage.setText("It was found:" + ret2);
                        header.progressMessage.setGravity(Gravity.CENTER);
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                SystemUtils.clearExternalCaches();
                            }
                        }).start();
                        break;
                    case 4130:
                        FileNode task = (FileNode) message.obj;
                        header.progressMessage.setText("Scanning:" + task.path);
                        header.totalSize.setText(SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize()));
                        break;
                    case 4131:
                        // Finish path for this message; like 4115, it runs the flatten and display
                        // steps only when scanFinished is already true.
                        processScanned = true;
                        adapter.notifyDataSetChanged();
                        if(!scanFinished)
                            break;
                        scanStarted = false;
                        header.loadingIndicator.setVisibility(View.GONE);
                        header.totalSize.setVisibility(View.VISIBLE);

                        AppGroup taskJunkGroup = junkGroups.get(Integer.valueOf(1));
                        ArrayList<FileNode> tmp3 = taskJunkGroup.items;
                        taskJunkGroup.items = new ArrayList();
                        for(FileNode app2 : tmp3){
                            taskJunkGroup.items.add(app2);
                            if(app2.children != null)
                                taskJunkGroup.items.addAll(app2.children);
                        }
                        String ret3 = SystemUtils.formatSize(CleanJunkFActivity.this, getTotalSize());
                        header.totalSize.setText(ret3);
                        header.progressMessage.setText("It was found:" + ret3);
                        header.progressMessage.setGravity(Gravity.CENTER);
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                SystemUtils.clearExternalCaches();
                            }
                        }).start();
                        break;
                    case 4352:
                        cleanRequested = true;
                        if(!cleanRequested)
                            break;
                        // Built here on the main thread, so the removals it posts from the
                        // background thread run on the main thread, where the list and adapter can
                        // be changed.
                        final Handler mHandler = new Handler();
                        // Removes the first listed item every 500 ms until the cache group is empty
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // The loop reads the size from the background thread. Each pass
                                // sleeps 500 ms and posts one removal, so three items take about
                                // three passes.
                                while (junkGroups.get(Integer.valueOf(1)).items.size() != 0) {
                                    try {
                                        Thread.sleep(500);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // Checked again on the main thread because the size
                                                // can reach zero between the background check and
                                                // the posted run. In that case the completion
                                                // message is sent instead of removing a row.
                                                if(junkGroups.get(1).items.size() != 0) {
                                                    junkGroups.get(Integer.valueOf(1)).items.remove(0);
                                                    // Removes row 0 to match items.remove(0), so the
                                                    // item animator slides out one row at a time.
                                                    adapter.notifyItemRemoved(0);
                                                } else {
                                                    mainHandler.obtainMessage(69632).sendToTarget();
                                                    Thread.interrupted();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {}
                                }
                                // Runs once the loop sees an empty list: it flags StorageActivity,
                                // closes this screen, and sends 69632 again if the list is still
                                // empty.
                                StorageActivity.isScanning = true;
                                CleanJunkFActivity.this.finish();
                                if(junkGroups.get(Integer.valueOf(1)).items.size() <= 0) {
                                    mainHandler.obtainMessage(69632).sendToTarget();
                                    Thread.interrupted();
                                }
                            }
                        }).start();
                        break;
                    case 4353:
                        // Same removal loop as 4352, but it starts only if cleanRequested was
                        // already set by an earlier 4352.
                        junkCleaned = true;
                        if(!cleanRequested)
                            break;
                        final Handler mHandler2 = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                while (junkGroups.get(Integer.valueOf(1)).items.size() != 0) {
                                    try {
                                        Thread.sleep(500);
                                        mHandler2.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if(junkGroups.get(Integer.valueOf(1)).items.size() != 0) {
                                                    junkGroups.get(Integer.valueOf(1)).items.remove(0);
                                                    adapter.notifyItemRemoved(0);
                                                } else {
                                                    mainHandler.obtainMessage(69632).sendToTarget();
                                                    Thread.interrupted();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {}
                                }
                                StorageActivity.isScanning = true;
                                CleanJunkFActivity.this.finish();
                                if(junkGroups.get(Integer.valueOf(1)).items.size() <= 0) {
                                    mainHandler.obtainMessage(69632).sendToTarget();
                                    Thread.interrupted();
                                }
                            }
                        }).start();
                        break;
                    case 4354:
                        // Same removal loop again, gated on cleanRequested in the same way as
                        // 4353.
                        cleanFinished = true;
                        if(!cleanRequested)
                            break;
                        final Handler mHandler3 = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                while (junkGroups.get(Integer.valueOf(1)).items.size() != 0) {
                                    try {
                                        Thread.sleep(500);
                                        mHandler3.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if(junkGroups.get(Integer.valueOf(1)).items.size() != 0) {
                                                    junkGroups.get(Integer.valueOf(1)).items.remove(0);
                                                    adapter.notifyItemRemoved(0);
                                                } else {
                                                    mainHandler.obtainMessage(69632).sendToTarget();
                                                    Thread.interrupted();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {}
                                }
                                StorageActivity.isScanning = true;
                                CleanJunkFActivity.this.finish();
                                if(junkGroups.get(Integer.valueOf(1)).items.size() <= 0) {
                                    mainHandler.obtainMessage(69632).sendToTarget();
                                    Thread.interrupted();
                                }
                            }
                        }).start();
                        break;
                    case 69632:
                        header.progressMessage.setText("Cleanup completed");
                        // Formats zero so the header shows an empty size in the same format as the
                        // scan totals.
                        header.totalSize.setText(SystemUtils.formatSize(getBaseContext(), 0));
                        for(AppGroup group : junkGroups.values()) {
                            group.totalSize = 0;
                            // Setting items to null makes getItemCount return 0. That keeps
                            // onBindViewHolder from being called on the null list, and
                            // getTotalSize returns 0 afterwards.
                            group.items = null;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        // Resets the flags each time the activity is created, so a recreated screen starts a new
        // scan.
        scanStarted = false;
        scanFinished = false;
        cleanRequested = false;
        cacheScanned = false;
        junkCleaned = false;

        // A new map replaces any groups left in the static field by an earlier instance.
        junkGroups = new HashMap();

        AppGroup cacheGroup = new AppGroup();
        cacheGroup.title = AppContext.getString(R.string.cache_clean);
        cacheGroup.items = new ArrayList();
        // Key 1 is the group the adapter lists and the clean loop empties. Key 0 only adds to
        // getTotalSize.
        junkGroups.put(Integer.valueOf(1), cacheGroup);

        AppGroup processGroup = new AppGroup();
        processGroup.title = AppContext.getString(R.string.process_clean);
        processGroup.items = new ArrayList();
        junkGroups.put(Integer.valueOf(0), processGroup);

        RecyclerViewHeader rHeader = findViewById(R.id.header);
        RecyclerView junkList = findViewById(R.id.junk_list);
        // Animates the row removals made by the clean loop.
        junkList.setItemAnimator(new ListItemAnimator());
        junkList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new JunkAdapter(this);
        // The header needs junkList when it is built, so the list must exist before this line.
        header = new ProgressHeaderView(this, junkList);
        header.progressMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rHeader.addView(header);
        // Pins the header view to the top of junkList so it scrolls with the rows.
        rHeader.attachTo(junkList);

        junkList.setAdapter(adapter);
        header.loadingIndicator.setVisibility(View.VISIBLE);

        if(!scanStarted){
            scanStarted = true;

            (new AppLabelLoader(new ScanListener(){
                @Override
                public void onFinished() {
                    mainHandler.obtainMessage(4099).sendToTarget();
                }
            })).execute();
        }
    }

    /**
     * Reads junkGroups directly instead of keeping its own copy. The data only changes in
     * handleMessage on the main thread, which then notifies this adapter.
     */
    public final class JunkAdapter extends RecyclerView.Adapter{
        private Context context;

        public JunkAdapter(Context context){
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            // Returns 0 after the completion message has set the items to null, so an emptied list
            // shows no rows.
            return junkGroups.get(Integer.valueOf(1)).items != null ? junkGroups.get(Integer.valueOf(1)).items.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's root layout parameters from XML are not
            // applied.
            return new JunkViewHolder(LayoutInflater.from(CleanJunkFActivity.this).inflate(R.layout.level2_item_list, null));
        }


        final class JunkViewHolder extends RecyclerView.ViewHolder {

            public ImageView iconView;
            public TextView sizeText;
            public TextView typeText;

            public JunkViewHolder(View rootView){
                super(rootView);

                typeText = (TextView) rootView.findViewById(R.id.junk_type);
                sizeText = (TextView) rootView.findViewById(R.id.junk_size);
                iconView = (ImageView) rootView.findViewById(R.id.appicon);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JunkViewHolder viewHolder = (JunkViewHolder) holder;
            // The position indexes the flattened key-1 list, so parents and their children appear
            // as rows at the same level.
            FileNode junkInfo = junkGroups.get(1).items.get(position);
            viewHolder.typeText.setText(junkInfo.type);
            // The size is formatted per row in the same way as the header total.
            viewHolder.sizeText.setText(SystemUtils.formatSize(CleanJunkFActivity.this, junkInfo.size));
            try {
                // name is passed as a package name. If no such package is installed the row shows
                // no icon.
                viewHolder.iconView.setBackgroundDrawable(CleanJunkFActivity.this.getPackageManager().getApplicationIcon(junkInfo.name));
            } catch (PackageManager.NameNotFoundException e) {
                // Clears any icon left on a reused holder, so the row does not show another app's
                // icon.
                viewHolder.iconView.setBackgroundDrawable(null);
            }
        }
    }
}

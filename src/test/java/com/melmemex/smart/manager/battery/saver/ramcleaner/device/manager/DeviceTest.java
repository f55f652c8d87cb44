/*
 * Base class for the app's Robolectric tests: each test starts from setUpDevice's defaults, then
 * calls the helpers below to change single figures before it builds an activity. Device state
 * lives in static fields of the shadow and provider classes and in a file that the fake top reads,
 * so it is reset before every test. Tests pass values in the units the helpers name: bytes for
 * memory, 4 KB blocks for storage and kB for PSS.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the app under Robolectric on a device whose figures each test gives: memory, storage,
 * battery, installed apps, running processes and the top sample. AsyncTasks run inline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAndroidProcesses.class, ShadowDeviceActivityManager.class})
public abstract class DeviceTest {
    // Bytes in a megabyte, for the memory figures.
    protected static final long MB = 1024L * 1024L;
    protected Context context;

    @Before
    public void setUpDevice() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // These clears come first because the shadows and the provider keep their data in static
        // fields, which outlive a single test.
        ShadowAndroidProcesses.reset();
        ShadowDeviceActivityManager.resetDevice();
        MediaStoreProvider.indexed.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Runs every AsyncTask's background work on the calling thread right away, so results are
        // ready without waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty top sample means no process shows CPU use unless a test writes one.
        top("");
        // Defaults: 4000 MB total with 1000 MB available, 8192 blocks (32 MB) with 2048 free (8
        // MB), and the battery at 80 of 100.
        memory(4000 * MB, 1000 * MB);
        storage(8192, 2048);
        battery(80);
    }

    protected void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
    }

    /** The data partition, in blocks of ShadowStatFs.BLOCK_SIZE (4 KB). */
    protected void storage(int blocks, int availableBlocks) {
        // Free and available blocks get the same count, so both readings agree.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, availableBlocks, availableBlocks);
    }

    protected void battery(int level) {
        // The broadcast is sticky, so registering for ACTION_BATTERY_CHANGED with a null receiver
        // returns it, and a later call replaces it; with scale 100 the level is also the percent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    /** Installs a third-party app. */
    protected void install(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = label;
        // loadLabel returns nonLocalizedLabel when it is set, so the app sees this label.
        app.nonLocalizedLabel = label;
        app.sourceDir = "/data/app/" + packageName + "/base.apk";
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        // Only packages installed this way have a package entry; a process added without an
        // install, such as com.android.phone in the dashboard test, has none.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Makes an activity of the given app handle the intent. */
    protected void handledBy(Intent intent, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** A running process of an installed app, with its total PSS in kB. */
    protected void process(String packageName, int pid, int pssKb) {
        // The uid is 10000 plus the pid, so pid 101 gets uid 10101; the pid also links the process
        // to its PSS entry.
        ShadowAndroidProcesses.add(packageName, pid, 10000 + pid);
        ShadowDeviceActivityManager.pssByPid.put(pid, pssKb);
    }

    /** What top prints on the device: the fake top in src/test/bin reads this file. */
    protected void top(String sample) throws IOException {
        // TOP_OUTPUT must be set in the environment, or new File(null) throws
        // NullPointerException; each call overwrites the previous sample.
        Files.write(new File(System.getenv("TOP_OUTPUT")).toPath(), sample.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a file of the given size under external storage, indexed by the media store as kind. */
    protected File file(String path, int size, String kind) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing parent directories; the file holds size zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        // A null kind writes the file without indexing it, so it exists on disk but no media query
        // returns it.
        if (kind != null) {
            MediaStoreProvider.index(kind, file.getAbsolutePath());
        }
        return file;
    }

    protected static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The latest dialog, the result dialog of a clean, is showing and its OK button closes it. */
    protected static void okClosesTheResultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.mOK).performClick();
        assertFalse(dialog.isShowing());
    }

    protected static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due on the way,
        // including delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

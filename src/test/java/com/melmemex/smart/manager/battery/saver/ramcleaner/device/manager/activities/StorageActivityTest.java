/*
 * Checks StorageActivity's scan result, its buttons, and the junk clean in CleanJunkFActivity. The
 * first test sets the storage figures through DeviceTest's storage helper, lets the scan run
 * through ten seconds of idle and reads the figures and the arc. The last test puts a file in
 * another installed app's external cache and opens the junk screen. It then sends a message to
 * CleanJunkFActivity.mainHandler and waits for that cache to be removed.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class StorageActivityTest extends DeviceTest {

    @Test
    public void scanFinishesAndShowsTheStorageFigures() {
        storage(8192, 1024);
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        // The scan runs in delayed steps, so the looper is idled through ten seconds before the
        // result layout is shown and the animation layout hidden.
        idleFor(10_000);

        assertEquals(View.GONE, activity.findViewById(R.id.StorageanimLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.StorageInfoLayout).getVisibility());
        assertEquals("Total: 32 MB", text(activity, R.id.txttotalstorage));
        assertEquals("4 MB free", text(activity, R.id.txtfreestorage));
        assertEquals("System and user data: 28 MB", text(activity, R.id.txtsys_userdata));
        assertEquals("Unnecessary data: 0.00 B", text(activity, R.id.txtunnecessarydata));
        ArcProgress arc = activity.findViewById(R.id.storage_progress);
        // 28 MB used of 32 MB is 87.5%, shown as 87, so the fraction is truncated; at that level
        // the arc is drawn in R.color.red.
        assertEquals(87, arc.getProgress());
        assertEquals(activity.getResources().getColor(R.color.red), arc.getFinishedStrokeColor());
        // No task is left scheduled on the main looper, so the finished scan does not keep
        // rescheduling itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void buttonsOpenStorageSettingsUserDataAndTheCacheGuide() {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        activity.findViewById(R.id.storage_detail).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn__userdata).performClick();
        assertEquals(UserDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnunnecessary_delete).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // button3 in the cache guide opens internal storage settings and also dismisses the guide.
        guide.findViewById(R.id.button3).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(guide.isShowing());
    }

    @Test
    public void junkCleanScansAndClearsInstalledAppsExternalCaches() throws Exception {
        install("com.example.game", "Game");
        Robolectric.buildActivity(StorageActivity.class).setup();
        File ownCache = context.getExternalCacheDir();
        // The other app's external cache path is made by putting com.example.game in place of this
        // package's name in its own cache path.
        File gameCache = new File(ownCache.getAbsolutePath().replace(context.getPackageName(), "com.example.game"));
        gameCache.mkdirs();
        Files.write(new File(gameCache, "thumbs.db").toPath(), new byte[4096]);

        CleanJunkFActivity activity = Robolectric.buildActivity(CleanJunkFActivity.class).setup().get();
        idle();

        // The header view is reached as the grandparent of progress_msg.
        ProgressHeaderView header = (ProgressHeaderView) ((View) activity.findViewById(R.id.progress_msg).getParent()).getParent();
        // The scan reports 0.00 B even though the game's cache holds 4096 bytes, and it has
        // finished, since the loading indicator is gone and the total is shown.
        assertEquals("It was found:0.00 B", header.progressMessage.getText().toString());
        assertEquals(View.GONE, header.loadingIndicator.getVisibility());
        assertEquals(View.VISIBLE, header.totalSize.getVisibility());
        long start = System.nanoTime();
        CleanJunkFActivity.mainHandler.obtainMessage(4099).sendToTarget();
        idle();
        // Handling message 4099 must hand back the main thread within one second. The cache is
        // deleted away from the main looper, so the test then polls for up to five seconds without
        // idling it.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        long deadline = System.currentTimeMillis() + 5_000;
        while (gameCache.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(gameCache.exists());
    }
}

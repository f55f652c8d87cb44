/*
 * Checks RamActivity's list of running apps and its end-all button, using DeviceTest's install and
 * process helpers. ShadowDeviceActivityManager.killed records, in order, the packages the activity
 * ends. The first test lets the load finish, then ends all apps and waits for the result dialog.
 * The second holds the load's result back, so the button is pressed before the list is filled.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.ShadowDeviceActivityManager;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RamActivityTest extends DeviceTest {

    @Test
    public void listsRunningAppsAndEndAllClearsThem() throws Exception {
        install("com.example.game", "Game");
        install("com.example.mail", "Mail");
        process("com.example.game", 101, 2048);
        process("com.example.mail", 102, 1024);
        // com.example.gone runs but is not installed, so it is left out and only two apps are
        // counted.
        process("com.example.gone", 103, 512);
        RamActivity activity = Robolectric.buildActivity(RamActivity.class).setup().get();
        idle();

        assertEquals("Background applications: 2", text(activity, R.id.totalapps));
        assertEquals("1000 MB free", text(activity, R.id.txtfreeram));
        assertEquals(75, ((ArcProgress) activity.findViewById(R.id.ram_progress)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.ramanimLayout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.junk_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The row is created and bound directly through the adapter; the 2048 given to process for
        // the game is shown as "2 MB".
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Game", text(row.itemView, R.id.junk_type));
        assertEquals("2 MB", text(row.itemView, R.id.junk_size));

        activity.findViewById(R.id.btn_end_allApps).performClick();
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), ShadowDeviceActivityManager.killed);
        // Ending the apps finishes on a background task, so the test polls for up to ten seconds
        // for the result dialog, idling the main looper each time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(0, adapter.getItemCount());
        okClosesTheResultDialog();
    }

    @Test
    public void endAllWhileTheListLoadsKillsNothing() {
        install("com.example.game", "Game");
        process("com.example.game", 101, 2048);
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are collected instead of run. Running the first one does its background work,
        // while its result stays queued on the main looper until idle.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<RamActivity> controller = Robolectric.buildActivity(RamActivity.class).setup();
        tasks.get(0).run();
        controller.get().findViewById(R.id.btn_end_allApps).performClick();
        // The click comes before the loaded list reaches the activity, so nothing is killed; once
        // idle delivers the result, the one app is still listed.
        assertTrue(ShadowDeviceActivityManager.killed.isEmpty());
        idle();
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.junk_list)).getAdapter().getItemCount());
    }
}

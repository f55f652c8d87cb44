package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.natasa.progressviews.LineProgressBar;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends DeviceTest {

    @Test
    public void startShowsRamStorageAndBatteryReadings() {
        storage(8192, 1024);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(10_000);

        ArcProgress ram = activity.findViewById(R.id.ram_progress);
        ArcProgress storage = activity.findViewById(R.id.storage_progress);
        assertEquals(75, ram.getProgress());
        assertEquals(activity.getResources().getColor(R.color.blue), ram.getFinishedStrokeColor());
        assertEquals(87, storage.getProgress());
        assertEquals(activity.getResources().getColor(R.color.red), storage.getFinishedStrokeColor());
        assertEquals("1000 MB free", ((TextView) activity.findViewById(R.id.free_ram)).getText().toString());
        assertEquals("4 MB free", ((TextView) activity.findViewById(R.id.free_storage)).getText().toString());
        assertEquals(80f, ((LineProgressBar) activity.findViewById(R.id.battery_progress)).getProgress(), 0f);
    }
}

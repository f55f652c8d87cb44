/*
 * Checks MainActivity's dashboard on DeviceTest's figures: the gauge readings and colours, the CPU
 * scan of third-party apps, cleaning, navigation from the cards and the menu, and the setting that
 * controls the battery service. Some tests also build SettingActivity, BatteryDrainAppsService or
 * SecurityActivity directly. Each start builds a fresh dashboard and idles ten seconds, so the
 * scans and gauge animations finish first.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.ShadowDeviceActivityManager;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.discover.DiscoverNew;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.BatteryDrainAppsService;
import com.natasa.progressviews.LineProgressBar;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class DashboardTest extends DeviceTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(10_000);
        return activity;
    }

    @Test
    public void startShowsRamStorageAndBatteryReadings() {
        // With 1024 of 8192 blocks free, 7168 are used, which is 87.5 percent; the gauge shows it
        // as 87 in red, and 1024 blocks of 4 KB make "4 MB free".
        storage(8192, 1024);
        MainActivity activity = start();

        ArcProgress ram = activity.findViewById(R.id.ram_progress);
        ArcProgress storage = activity.findViewById(R.id.storage_progress);
        // RAM comes from the defaults: 3000 MB used of 4000 is 75, shown in blue with 1000 MB
        // free.
        assertEquals(75, ram.getProgress());
        assertEquals(activity.getResources().getColor(R.color.blue), ram.getFinishedStrokeColor());
        assertEquals(87, storage.getProgress());
        assertEquals(activity.getResources().getColor(R.color.red), storage.getFinishedStrokeColor());
        assertEquals("1000 MB free", text(activity, R.id.free_ram));
        assertEquals("4 MB free", text(activity, R.id.free_storage));
        assertEquals(80f, ((LineProgressBar) activity.findViewById(R.id.battery_progress)).getProgress(), 0f);
        // With the empty default top sample no app uses CPU, so the count is 0 and the text is
        // green.
        assertEquals("Optimising 0 apps", text(activity, R.id.optimised_app));
        assertEquals(activity.getResources().getColor(R.color.green), ((TextView) activity.findViewById(R.id.optimised_app)).getCurrentTextColor());
    }

    @Test
    public void gaugesAnimateOncePerResumeAndThenStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming starts the gauge animation again: 575 ms in, the gauge reads 10,
        // and ten seconds later it reaches 75 with nothing left scheduled on the main looper.
        controller.pause().resume();
        idleFor(575);
        ArcProgress ram = controller.get().findViewById(R.id.ram_progress);
        assertEquals(10, ram.getProgress());
        idleFor(10_000);
        assertEquals(75, ram.getProgress());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void cpuScanCountsThirdPartyAppsUsingCpu() throws Exception {
        // Two apps are installed and one process runs without an install; only the game shows CPU
        // use in the sample, at 12 percent against 0 for the idle app, so only the game counts.
        install("com.example.game", "Game");
        install("com.example.idle", "Idle");
        process("com.example.game", 101, 2048);
        process("com.example.idle", 102, 1024);
        process("com.android.phone", 103, 1024);
        top("  101 u0_a101  20   0 1.2G 100M S  12% com.example.game\n"
                + "  102 u0_a102  20   0 1.1G  90M S   0% com.example.idle\n");
        MainActivity activity = start();

        // One counted app turns the text red; the app's package is stored as its summary and its
        // CPU percent as its title.
        assertEquals("Optimising 1 apps", text(activity, R.id.optimised_app));
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.optimised_app)).getCurrentTextColor());
        ProcessInfo app = activity.batteryApps.get(0);
        assertEquals("com.example.game", app.summary);
        assertEquals("12", app.title);
    }

    @Test
    public void unmountedStorageShowsNotAvailableAndOnePercent() {
        // With external storage removed, the dashboard shows a toast and sets the storage gauge to
        // 1 instead of a reading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = start();

        assertEquals("StorageActivity Not Available!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ArcProgress) activity.findViewById(R.id.storage_progress)).getProgress());
    }

    @Test
    public void cleanAllKillsEveryProcessAndShowsTheResultDialog() {
        process("com.example.game", 101, 2048);
        process("com.example.mail", 102, 1024);
        MainActivity activity = start();

        // idle runs any work the click posted before the kills are checked; every running process
        // should be killed, in the order it was added.
        activity.findViewById(R.id.mCleanAll).performClick();
        idle();

        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), ShadowDeviceActivityManager.killed);
        okClosesTheResultDialog();
    }

    @Test
    public void cardsOpenTheirScreens() {
        MainActivity activity = start();
        // The first three cards match their screens by position in these two arrays.
        int[] cards = {R.id.ram_card, R.id.storage_layout, R.id.security_layout};
        Class<?>[] screens = {RamActivity.class, StorageActivity.class, SecurityActivity.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // batteryApps is set directly so the battery card has one app to pass on; the card should
        // also finish the dashboard.
        activity.batteryApps = new ArrayList<>(Arrays.asList(new ProcessInfo()));
        activity.findViewById(R.id.battery_layout).performClick();
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), battery.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) battery.getSerializableExtra("apps")).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsStorePageAndDiscover() {
        MainActivity activity = start();
        // checkActivities is off at first, so the market intent counts as started even though
        // nothing handles it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // From here on an intent that nothing handles throws ActivityNotFoundException; with only
        // the browser handling the web page, the rate item is expected to open that URL instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        handledBy(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.discover));
        assertEquals(DiscoverNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsDecideWhetherTheBatteryServiceStarts() {
        // The box starts checked because no "checkbox" value is stored yet.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox checkBox = settings.findViewById(R.id.checkbox);
        assertTrue(checkBox.isChecked());
        // Once unchecked, a fresh dashboard starts no service; the preference persists across the
        // start calls within this test.
        checkBox.performClick();
        assertNull(shadowOf(start()).getNextStartedService());

        checkBox.performClick();
        Intent service = shadowOf(start()).getNextStartedService();
        assertEquals(BatteryDrainAppsService.class.getName(), service.getComponent().getClassName());
        // Creating the service sets "servicerunning", so the next dashboard starts nothing;
        // destroying the service clears the flag.
        ServiceController<BatteryDrainAppsService> running = Robolectric.buildService(BatteryDrainAppsService.class, service).create().startCommand(0, 1);
        assertTrue(context.getSharedPreferences("settings", 0).getBoolean("servicerunning", false));
        assertNull(shadowOf(start()).getNextStartedService());
        running.destroy();
        assertFalse(context.getSharedPreferences("settings", 0).getBoolean("servicerunning", true));
    }

    @Test
    public void securityScreenShowsItsStatus() {
        // Only the secure text, its image and the ad layout are checked.
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals(activity.getString(R.string.secure), text(activity, R.id.txtsecure));
        assertTrue(activity.findViewById(R.id.securityimg).isShown());
        assertTrue(activity.findViewById(R.id.adlayout).isShown());
    }
}

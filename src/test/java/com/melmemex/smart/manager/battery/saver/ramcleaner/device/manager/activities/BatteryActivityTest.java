/*
 * Checks BatteryActivity at given battery levels and with given app lists: the level bar, the
 * remaining-time text and its colour, the app count, and where each button leads.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.natasa.progressviews.LineProgressBar;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class BatteryActivityTest extends DeviceTest {

    /**
     * Sets the level before building, so the activity's first battery reading sees it; the apps
     * travel under "apps" as a Serializable ArrayList, and ten seconds of idle time let delayed
     * updates finish.
     */
    private BatteryActivity start(int level, ProcessInfo... apps) {
        battery(level);
        Intent intent = new Intent(context, BatteryActivity.class).putExtra("apps", new ArrayList<>(Arrays.asList(apps)));
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class, intent).setup().get();
        idleFor(10_000);
        return activity;
    }

    @Test
    public void showsLevelRemainingTimeAndAppsToOptimise() {
        // Level 45 with two apps should give green "10 h 13 m" text, a count of 2 and an enabled
        // optimize button.
        BatteryActivity activity = start(45, new ProcessInfo(), new ProcessInfo());
        TextView remaining = activity.findViewById(R.id.txt_battery_remaining_time);
        assertEquals(45f, ((LineProgressBar) activity.findViewById(R.id.battery_progress)).getProgress(), 0f);
        assertEquals("10 h 13 m", remaining.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.green), remaining.getCurrentTextColor());
        assertEquals("Optimising 2 apps", ((TextView) activity.findViewById(R.id.txt_optimise_apps)).getText().toString());
        assertTrue(activity.findViewById(R.id.optimize).isEnabled());

        // Level 10 with no apps should give red "1 h 21 m" text and a disabled optimize button.
        activity = start(10);
        remaining = activity.findViewById(R.id.txt_battery_remaining_time);
        assertEquals("1 h 21 m", remaining.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), remaining.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.optimize).isEnabled());
    }

    @Test
    public void buttonsOpenSettingsOrSetBrightness() throws Exception {
        BatteryActivity activity = start(60, new ProcessInfo());
        // While no activity handles the power usage intent, the click starts nothing; once
        // settings handles it, the same click opens it.
        activity.findViewById(R.id.battery_detail).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        handledBy(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), "com.android.settings");
        activity.findViewById(R.id.battery_detail).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

        // Without a battery saver screen to open, the button sets brightness to 50; once such a
        // screen resolves, it opens that screen instead.
        activity.findViewById(R.id.powersavingmode).performClick();
        assertEquals(50, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        handledBy(new Intent("android.settings.BATTERY_SAVER_SETTINGS"), "com.android.settings");
        activity.findViewById(R.id.powersavingmode).performClick();
        assertEquals("android.settings.BATTERY_SAVER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Ultra mode sets brightness to 0 and sets the brightness mode to manual.
        activity.findViewById(R.id.ultrapowersavingmode).performClick();
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        // Optimize hands the activity's one app to OptimizeActivity and finishes this screen.
        activity.findViewById(R.id.optimize).performClick();
        Intent optimize = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) optimize.getSerializableExtra("apps")).size());
        assertTrue(activity.isFinishing());

        // Back opens MainActivity and finishes this screen, even when there are no apps.
        activity = start(60);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

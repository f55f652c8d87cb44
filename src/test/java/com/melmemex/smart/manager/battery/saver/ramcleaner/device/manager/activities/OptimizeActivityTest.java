/*
 * Checks OptimizeActivity, which lists the apps passed to it as ProcessInfo in the "apps" extra
 * and offers a button per row. start installs two packages and passes them with a summary holding
 * the package name and a title of "12". The button's effect depends on whether
 * ForceStopAccessibilityService is enabled in secure settings. When it is, the service is started,
 * the SmartManager preference ServiceRunning is set to 1, the app's details screen opens and the
 * row is removed. When it is not, accessibility settings and AccessibilityGuideService are started
 * and the list is kept.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.AccessibilityGuideService;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.ForceStopAccessibilityService;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class OptimizeActivityTest extends DeviceTest {

    private OptimizeActivity start() {
        install("com.example.game", "Game");
        install("com.example.mail", "Mail");
        ArrayList<ProcessInfo> apps = new ArrayList<>();
        for (String name : Arrays.asList("com.example.game", "com.example.mail")) {
            ProcessInfo app = new ProcessInfo();
            app.summary = name;
            // The title is shown as CPU usage, so "12" becomes "CPU:12.0%".
            app.title = "12";
            apps.add(app);
        }
        Intent intent = new Intent(context, OptimizeActivity.class).putExtra("apps", apps);
        return Robolectric.buildActivity(OptimizeActivity.class, intent).setup().get();
    }

    private static View row(OptimizeActivity activity) {
        ListView list = activity.findViewById(R.id.mOptimize);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void rowsShowAppsAndTheButtonForceStopsThroughTheService() {
        OptimizeActivity activity = start();
        View row = row(activity);
        assertEquals("Game", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        assertEquals("CPU:12.0%", ((TextView) row.findViewById(R.id.cpuusage)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.appicon)).getDrawable());

        // Turning accessibility on and listing this package's ForceStopAccessibilityService as
        // package/class makes the activity treat the service as on.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + ForceStopAccessibilityService.class.getName());
        row.findViewById(R.id.btnoptimize).performClick();

        assertEquals(ForceStopAccessibilityService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // ServiceRunning set to 1 is the flag the force-stop service checks before acting on the
        // settings screen that opens next.
        assertEquals(1, context.getSharedPreferences("SmartManager", 0).getInt("ServiceRunning", 0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.game", details.getDataString());
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.mOptimize)).getAdapter();
        // The handled row is removed, leaving one of the two apps.
        assertEquals(1, adapter.getCount());

        // Back hands the remaining list of one app to BatteryActivity in the same "apps" extra.
        activity.onBackPressed();
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), battery.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) battery.getSerializableExtra("apps")).size());
    }

    @Test
    public void withTheServiceOffTheButtonOpensAccessibilitySettingsAndTheGuide() {
        OptimizeActivity activity = start();
        row(activity).findViewById(R.id.btnoptimize).performClick();

        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AccessibilityGuideService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // With the service off nothing is stopped, so both rows stay.
        assertEquals(2, ((ListView) activity.findViewById(R.id.mOptimize)).getAdapter().getCount());
    }
}

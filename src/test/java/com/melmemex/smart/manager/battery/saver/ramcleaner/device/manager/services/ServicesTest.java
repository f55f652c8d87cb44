/*
 * Checks ForceStopAccessibilityService and AccessibilityGuideService. ShadowSettingsNodeInfo
 * serves every node search from one static screen list, so node fills that list and windowChange
 * gives the service a window-state event with a source node to search from. enabledServices writes
 * the two secure settings that isAccessibilityEnabled reads. The force-stop tests arm the service
 * by setting the SmartManager preference ServiceRunning to 1, then check which nodes were clicked
 * and how many back actions followed.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Registers the shadow, so AccessibilityNodeInfo searches in these tests go to
 * ShadowSettingsNodeInfo.screen.
 */
@Config(shadows = ShadowSettingsNodeInfo.class)
public class ServicesTest extends DeviceTest {

    private AccessibilityNodeInfo node(String text, String viewId) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setViewIdResourceName(viewId);
        // screen is static, so nodes stay there across tests until it is cleared, as the
        // force-stop tests do first.
        ShadowSettingsNodeInfo.screen.add(node);
        return node;
    }

    private AccessibilityEvent windowChange() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(AccessibilityNodeInfo.obtain());
        return event;
    }

    private void enabledServices(int enabled, String services) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    @Test
    public void accessibilityIsOnOnlyWithThisAppsServiceEnabled() {
        String service = context.getPackageName() + "/" + ForceStopAccessibilityService.class.getName();
        // The setting is a colon-separated list; another service listed before this one's
        // package/class entry still counts as enabled.
        enabledServices(1, "com.example.reader/com.example.reader.Service:" + service);
        assertTrue(ForceStopAccessibilityService.isAccessibilityEnabled(context));
        enabledServices(0, service);
        // With accessibility switched off, or with this service missing from the list, the service
        // is reported as disabled.
        assertFalse(ForceStopAccessibilityService.isAccessibilityEnabled(context));
        enabledServices(1, "com.example.reader/com.example.reader.Service");
        assertFalse(ForceStopAccessibilityService.isAccessibilityEnabled(context));
    }

    @Test
    public void armedServiceClicksForceStopAndConfirmsOnce() {
        ShadowSettingsNodeInfo.screen.clear();
        AccessibilityNodeInfo forceStop = node("Force stop", "com.android.settings:id/force_stop");
        AccessibilityNodeInfo confirm = node("OK", "android:id/button1");
        ForceStopAccessibilityService service = Robolectric.setupService(ForceStopAccessibilityService.class);
        service.onServiceConnected();

        service.onAccessibilityEvent(windowChange());
        // ServiceRunning is not yet 1, so the event is ignored and nothing is clicked.
        assertTrue(shadowOf(forceStop).getPerformedActions().isEmpty());

        context.getSharedPreferences("SmartManager", 0).edit().putInt("ServiceRunning", 1).apply();
        service.onAccessibilityEvent(windowChange());
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(confirm).getPerformedActions());
        // With both nodes on one screen, a single event clicks Force stop and OK once each and
        // resets ServiceRunning to 0.
        assertEquals(0, context.getSharedPreferences("SmartManager", 0).getInt("ServiceRunning", 1));
        idleFor(2000);
        // The back action is posted with a delay, so it shows only after two seconds of idle.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void guideTellsTheUserAndStops() {
        AccessibilityGuideService guide = Robolectric.buildService(AccessibilityGuideService.class).create().startCommand(0, 1).get();
        // Starting the guide shows R.string.accessibility_guide as a toast, and the service stops
        // itself.
        assertEquals(context.getString(R.string.accessibility_guide), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(guide).isStoppedBySelf());
    }

    @Test
    public void confirmationTitledForceStopDoesNotPressBackTwice() {
        ShadowSettingsNodeInfo.screen.clear();
        node("Force stop", "com.android.settings:id/force_stop");
        ForceStopAccessibilityService service = Robolectric.setupService(ForceStopAccessibilityService.class);
        service.onServiceConnected();
        context.getSharedPreferences("SmartManager", 0).edit().putInt("ServiceRunning", 1).apply();
        service.onAccessibilityEvent(windowChange());
        // This first screen holds only the Force stop button; the confirmation arrives as a second
        // event.
        idleFor(300);

        ShadowSettingsNodeInfo.screen.clear();
        // The dialog title contains "Force stop", so a text search for it matches the title as
        // well. The test expects only OK to be clicked and a single back press in all.
        node("Force stop?", "android:id/alertTitle");
        AccessibilityNodeInfo confirm = node("OK", "android:id/button1");
        service.onAccessibilityEvent(windowChange());
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(confirm).getPerformedActions());
        idleFor(2500);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }
}

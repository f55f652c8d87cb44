/*
 * Extends Robolectric's activity manager shadow, so every other call keeps its stock behaviour;
 * only the per-process memory lookup and kills are replaced.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's per-process memory, and a record of every kill the app asks for. */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
    static final Map<Integer, Integer> pssByPid = new HashMap<>();
    public static final List<String> killed = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = pssByPid.get(pids[i]);
            // Only dalvikPss is set and the other fields stay zero, so a process's total PSS
            // equals its stored value; an unknown pid reads 0.
            infos[i].dalvikPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // Records each kill in call order for tests to compare, then passes the call on to the
        // stock shadow.
        killed.add(packageName);
        super.killBackgroundProcesses(packageName);
    }

    /**
     * DeviceTest calls this before each test, because both collections are static.
     */
    public static void resetDevice() {
        pssByPid.clear();
        killed.clear();
    }
}

/*
 * Does no work of its own beyond mirroring its lifetime into a preference flag: the flag is set on
 * create and cleared on destroy.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity while "servicerunning" is false. It keeps "servicerunning" true in the
 * "settings" preferences for as long as it runs, so the dashboard does not start it twice.
 */
public class BatteryDrainAppsService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        setRunning(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills the process; that
        // runs onCreate again, which sets the flag again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        setRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * apply saves in the background; readers in this process see the new value at once.
     */
    private void setRunning(boolean running) {
        getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("servicerunning", running).apply();
    }
}

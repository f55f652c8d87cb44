/*
 * Shows one long toast for each start command and then stops itself; it cannot be bound.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.smartmanagerforandroid.notroot.required.R;

/**
 * Started together with the accessibility settings: tells the user to switch this app's
 * accessibility service on there, then stops.
 */
public class AccessibilityGuideService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, R.string.accessibility_guide, Toast.LENGTH_LONG).show();
        // Stopping by startId leaves the service running if a newer start has arrived in the
        // meantime; START_NOT_STICKY keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

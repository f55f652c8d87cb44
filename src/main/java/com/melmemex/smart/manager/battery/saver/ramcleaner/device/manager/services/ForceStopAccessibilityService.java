/*
 * Runs an accessibility service that, while the "ServiceRunning" preference equals 1, watches
 * window-state changes and clicks the first node whose text contains "Force stop", then clicks the
 * dialog's positive button. Clicking the positive button clears the flag so later windows are left
 * alone. onStartCommand covers the screen with an overlay holding a spinner and a checkmark. Two
 * seconds after a "Force stop" match, a delayed task swaps the spinner for the checkmark and
 * presses Back. The static isAccessibilityEnabled check reads the secure settings to tell whether
 * this service is switched on. onServiceConnected must run before events arrive because it assigns
 * the preferences used by the event handler.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;

import com.smartmanagerforandroid.notroot.required.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ForceStopAccessibilityService extends AccessibilityService {
    private final static String TAG = ForceStopAccessibilityService.class.getSimpleName();
    /**
     * Public so the delayed task in onAccessibilityEvent can hide it. It is replaced each time
     * onStartCommand inflates a new overlay.
     */
    public AVLoadingIndicatorView loadingIndicator;
    /**
     * Assigned in onServiceConnected and again in onDestroy. Until onServiceConnected runs, it is
     * null.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Null before the first onStartCommand, and again after either click listener removes the
     * overlay.
     */
    RelativeLayout overlayLayout;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    private GifImageView checkImage;
    /**
     * Refilled with the display size on every onStartCommand.
     */
    private Point screenSize = new Point();
    /**
     * Created with the service, so its tasks run on that thread. Because one handler is shared,
     * removeCallbacksAndMessages cancels any Back still pending from an earlier match.
     */
    private final Handler backHandler = new Handler();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final int eventType = event.getEventType();

        // Only one event type is handled, matching the eventTypes mask set in onServiceConnected.
        switch (eventType) {
            // Clicks the "Force stop" button, then confirms the dialog that follows.
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:

                // The service acts only while the flag is 1. This class itself only ever writes 0.
                if (preferences.getInt("ServiceRunning", 0) == 1) {
                    // getSource can be null, for example when the window offers no retrievable
                    // root. In that case the event is ignored.
                    AccessibilityNodeInfo nodeInfo = event.getSource();
                    if (nodeInfo != null) {
                        // The text search matches by case-insensitive containment, so "Force stop"
                        // and "FORCE STOP" both match. Only the first match is clicked.
                        List<AccessibilityNodeInfo> forceStopNodes = nodeInfo.findAccessibilityNodeInfosByText("Force stop");
                        if (!forceStopNodes.isEmpty()) {
                            AccessibilityNodeInfo forceStopNode = forceStopNodes.get(0);
                            forceStopNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            // After 2000 ms the spinner is swapped for the checkmark and Back is
                            // pressed to leave the settings screen. The delay gives the
                            // confirmation dialog time to appear and be handled first. A later
                            // match, such as the dialog's "Force stop?" title, replaces the
                            // pending Back, so Back is pressed once.
                            backHandler.removeCallbacksAndMessages(null);
                            backHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The overlay is null if a listener already closed it. In that
                                    // case only Back is pressed.
                                    if (overlayLayout != null) {
                                        loadingIndicator.setVisibility(View.GONE);
                                        checkImage.setVisibility(View.VISIBLE);
                                        try {
                                            new GifDrawable(getResources(), R.drawable.checkmark);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // Back is pressed whether or not an overlay is showing.
                                    performGlobalAction(GLOBAL_ACTION_BACK);

                                }
                            }, 2000);


                        }
                        // "android:id/button1" is the platform AlertDialog's positive button. It
                        // is searched on every event, including the one that held "Force stop".
                        List<AccessibilityNodeInfo> confirmNodes = nodeInfo.findAccessibilityNodeInfosByViewId("android:id/button1");
                        if (!confirmNodes.isEmpty()) {
                            AccessibilityNodeInfo confirmButton = confirmNodes.get(0);
                            confirmButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            // Resetting the flag here stops later window changes, such as the
                            // return to the app info screen, from clicking "Force stop" again.
                            editor.putInt("ServiceRunning", 0).apply();

                        }
                    }
                }
                break;
        }
    }

    /**
     * If ACCESSIBILITY_ENABLED is missing, the value stays 0 and the method returns false without
     * reading the service list.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.e("Touch wala", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Touch wala", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of "package/class" component
        // names.
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.e("Touch wala", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list, meaning no service is enabled, falls through to false.
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String enabledService = colonSplitter.next();

                    Log.e("Touch wala", "-------------- > accessabilityService :: " + enabledService);
                    // For example,
                    // "a.b/a.b.S:com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager/com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.ForceStopAccessibilityService"
                    // splits into two entries. The second entry equals this component ignoring
                    // case, so the method returns true.
                    if (enabledService.equalsIgnoreCase("com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager/com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services.ForceStopAccessibilityService")) {
                        Log.e("Touch wala", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.e("Touch wala", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Limiting events to window-state changes keeps onAccessibilityEvent's single case the
        // only work done.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Including views marked not important lets the text and id searches reach nodes the
            // system would otherwise prune. Below JELLY_BEAN, flags stay 0.
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(info);
        preferences = getSharedPreferences("SmartManager", MODE_PRIVATE);
        editor = preferences.edit();
        // Clearing the flag on connect stops a value of 1 left from an earlier run from triggering
        // clicks right away.
        editor.putInt("ServiceRunning", 0).apply();
    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Every call removes the overlay still showing from an earlier call, then inflates and adds a
     * new one, which is the one the listeners and onDestroy remove.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (overlayLayout != null) {
            windowManager.removeView(overlayLayout);
        }
        // This is fetched after the removal above. A repeat call therefore removes the old overlay
        // through the manager saved by the previous call.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayLayout = (RelativeLayout) inflater.inflate(R.layout.layout_optimize, null);
        loadingIndicator = (AVLoadingIndicatorView) overlayLayout.findViewById(R.id.avloadingIndicatorView);
        checkImage = (GifImageView) overlayLayout.findViewById(R.id.check);
        checkImage.setOnClickListener(new OverlayCloseListener(this));
        loadingIndicator.setOnClickListener(new OverlayDismissListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            screenSize.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        }


        // A full-screen phone-type window drawn above other apps. FLAG_NOT_FOCUSABLE leaves key
        // focus with the window below. FLAG_LAYOUT_NO_LIMITS lets the overlay extend past the
        // screen's decor areas.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(overlayLayout, layoutParams);


        // If the process is killed, the system does not restart the service just to redeliver this
        // command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preferences are re-read here rather than relying on the field, which stays null if
        // onServiceConnected never ran.
        preferences = getSharedPreferences("SmartManager", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("ServiceRunning", 0).apply();
        // The overlay is null if a click listener already removed it, so this avoids removing a
        // view that is not attached.
        if (overlayLayout != null) {
            windowManager.removeView(overlayLayout);
        }

    }
}

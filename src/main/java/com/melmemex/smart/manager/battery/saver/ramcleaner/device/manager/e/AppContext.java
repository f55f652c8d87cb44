/*
 * Holds one static Context for code that has none of its own; getString reads resources through
 * it, so appContext must be assigned before any use.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e;

import android.content.Context;

public final class AppContext {

    public static Context appContext;

    /**
     * Returns a string resource.
     *
     * @param resId String Resource
     * @return String
     */
    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }
}

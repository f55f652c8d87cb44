/*
 * Callback fired once when a background scan or load has finished.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.b;

public interface ScanListener {

    void onFinished();
}

package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import android.view.View;

/**
 * Tapping the loading spinner removes the service's current overlay and forgets it. Nothing
 * happens if the service has no overlay showing.
 */
final class OverlayDismissListener implements View.OnClickListener {
    final ForceStopAccessibilityService service;

    OverlayDismissListener(ForceStopAccessibilityService forceStopAccessibilityService) {
        this.service = forceStopAccessibilityService;
    }

    @Override
    public final void onClick(View view) {
        if (service.overlayLayout != null) {
            service.windowManager.removeView(service.overlayLayout);
            service.overlayLayout = null;
        }
    }
}

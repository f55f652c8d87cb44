/*
 * Answers both node searches from the static screen list, whatever node they are called on, so a
 * test builds a settings screen by adding nodes to it. Text matches by substring and view ids by
 * exact equality. screen is shared by all tests until one clears it.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.services;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/** The settings screen's nodes, found among a node's children by their text or view id. */
@Implements(AccessibilityNodeInfo.class)
public class ShadowSettingsNodeInfo extends ShadowAccessibilityNodeInfo {
    static final List<AccessibilityNodeInfo> screen = new ArrayList<>();

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        for (AccessibilityNodeInfo node : screen) {
            // Nodes without text are skipped; the match is a case-sensitive substring test, so
            // "Force stop" also finds "Force stop?".
            if (node.getText() != null && node.getText().toString().contains(text)) {
                found.add(node);
            }
        }
        return found;
    }

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        for (AccessibilityNodeInfo node : screen) {
            // The view id must equal the node's resource name exactly; nodes with no view id never
            // match.
            if (viewId.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
        }
        return found;
    }
}

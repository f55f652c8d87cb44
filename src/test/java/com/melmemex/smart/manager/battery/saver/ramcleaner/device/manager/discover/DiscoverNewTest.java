/*
 * Checks DiscoverNew, a WebView screen shown behind a please-wait dialog, whose WebViewClient
 * turns app links into app launches or store pages, and whose back press finishes it.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DiscoverNewTest extends DeviceTest {

    @Test
    public void pageLoadsBehindPleaseWaitAndLinksOpenApps() {
        DiscoverNew activity = Robolectric.buildActivity(DiscoverNew.class).setup().get();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        WebView webView = activity.findViewById(R.id.webView);
        // Finishing the page load is what closes the wait dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(wait.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        install("com.example.game", "Game");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        handledBy(launch, "com.example.game");
        // A link whose id names an installed package with a launcher activity is handled by the
        // client and launches that package. The launch is recorded on the application, not on the
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://discover.example/app?id=com.example.game"));
        assertEquals("com.example.game", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        client.shouldOverrideUrlLoading(webView, "https://discover.example/app?id=com.example.new");
        assertEquals("market://details?id=com.example.new", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checks on, the market URI finds no handler, so the client falls back to
        // the Play Store web URL, which a browser handles.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.example.new";
        handledBy(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");
        client.shouldOverrideUrlLoading(webView, "https://discover.example/app?id=com.example.new");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

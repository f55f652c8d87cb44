/*
 * Shows the security screen. It requests an interstitial on about half of its launches, looks up
 * its views, and makes the ad container visible both on create and on each resume.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.smartmanagerforandroid.notroot.required.R;

import java.util.Random;

public class SecurityActivity extends AppCompatActivity {
    TextView securityText;
    ImageView securityImage;

    LinearLayout adLayout;
    NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.security_layout);
        // nextInt(2) returns 0 or 1 with equal odds, so AdHelper.showInterstitial is called on
        // about half of all launches.
        if (new Random().nextInt(2) == 1) {
            AdHelper.showInterstitial(this);
        }
        securityText = (TextView) findViewById(R.id.txtsecure);
        securityImage = (ImageView) findViewById(R.id.securityimg);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        showAdLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAdLayout();
    }

    private void showAdLayout() {
        adLayout.setVisibility(View.VISIBLE);

    }
}

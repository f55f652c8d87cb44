/*
 * Shows a battery screen. On each resume it reads the current charge from the sticky battery
 * broadcast, animates a line bar up to that percentage and shows a fixed remaining-time text
 * picked by charge band. The list of apps passed in under the "apps" extra sets the count text and
 * whether the optimize button is enabled, and the optimize button forwards that same list to
 * OptimizeActivity. Other controls open the system power-usage or battery-saver screens, or write
 * screen brightness settings. Pressing back shows an interstitial if one is loaded; closing it, or
 * having none, leads to MainActivity.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.natasa.progressviews.LineProgressBar;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.ProcessInfo;
import com.smartmanagerforandroid.notroot.required.R;

import java.util.ArrayList;
import java.util.Random;

public class BatteryActivity extends AppCompatActivity {
    Button batteryDetailButton, optimizeButton;
    LinearLayout powerSavingLayout, ultraPowerSavingLayout;
    TextView optimiseAppsText,remainingTimeText;
    /**
     * onNewIntent replaces this list wholesale whenever an intent carries extras, and the optimize
     * button passes it on to OptimizeActivity.
     */
    ArrayList<ProcessInfo> apps = new ArrayList<>();
    int counter = 0;
    LineProgressBar bar;
    InterstitialAd interstitialAd;
    /**
     * Static so that isSystemPackage and hasPlatformSignature can use it. It stays null until some
     * instance's onCreate has run, so those helpers need an activity to have been created first.
     */
    static PackageManager packageManager;
    private Runnable progressRunnable;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.battery_layout);
        // nextInt(2) returns 0 or 1, so the AdHelper interstitial is requested on about half of
        // the creations.
        if(new Random().nextInt(2) ==1){
            AdHelper.showInterstitial(this);}

        handler = new Handler();
        packageManager = getApplicationContext().getPackageManager();

        batteryDetailButton = (Button) findViewById(R.id.battery_detail);
        optimizeButton = (Button) findViewById(R.id.optimize);
        powerSavingLayout = (LinearLayout) findViewById(R.id.powersavingmode);
        ultraPowerSavingLayout = (LinearLayout) findViewById(R.id.ultrapowersavingmode);
        optimiseAppsText = (TextView) findViewById(R.id.txt_optimise_apps);
        remainingTimeText = (TextView) findViewById(R.id.txt_battery_remaining_time);

        bar = (LineProgressBar) findViewById(R.id.battery_progress);
        if (bar != null)
            bar.setRoundEdgeProgress(false);
        bar.setTextSize(getResources().getDimensionPixelSize(R.dimen._20sdp));
        bar.setProgressColor(getResources().getColor(R.color.green));
        bar.setTextColor(getResources().getColor(R.color.white));

        // Runs the intent handling on first creation, so the app count and optimize button state
        // are set before the first resume.
        onNewIntent(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();


        // A new ad object is made on every resume, and its listener is attached at the end of this
        // method, so each resume replaces the previous ad and its listener.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadAd();

        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so nothing needs to be unregistered later.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // If no broadcast is available the level is 0, which lands in the last branch below.
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) : 0;

        // Each band includes its upper bound. For example, level 85 takes the second branch and
        // shows "17 h 34 m" in green; only level 10 or below turns the text red.
        if(level>90){
            remainingTimeText.setText("19 h 35 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>80 && level<=90)){
            remainingTimeText.setText("17 h 34 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>70 && level<=80)){
            remainingTimeText.setText("15 h 25 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>60 && level<=70)){
            remainingTimeText.setText("14 h 05 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>50 && level<=60)){
            remainingTimeText.setText("12 h 45 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>40 && level<=50)){
            remainingTimeText.setText("10 h 13 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>30 && level<=40)){
            remainingTimeText.setText("7 h 19 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>20 && level<=30)){
            remainingTimeText.setText("5 h 35 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if((level>10 && level<=20)){
            remainingTimeText.setText("2 h 21 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.green));
        }else if(level<=10){
            remainingTimeText.setText("1 h 21 m");
            remainingTimeText.setTextColor(getResources().getColor(R.color.red));
        }

        // The same sticky broadcast is read a second time. Here a missing level reads as -1 rather
        // than 0, and with a target of -1 or 0 the bar never advances.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryPercent = 0;
        if (batteryIntent != null) {
            batteryPercent = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        final int percent = batteryPercent;

        // Animates the progress bar up to the current battery level
        progressRunnable = new Runnable() {
            public void run() {
                // progress is a field so the inner UI runnable can read it. With percent 60, the
                // first tick, 100 ms after posting, shows 1%, and the 60th tick, about 3050 ms
                // after posting, shows 60%.
                progress++;
                if (progress <= percent) {

                    // The handler was created on the main thread in onCreate, so this code already
                    // runs there, and runOnUiThread executes the inner runnable at once.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bar.setProgress(progress);
                            bar.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                // The runnable reposts itself every 50 ms whether or not the target has been
                // reached; only the removeCallbacks call in onPause stops the loop.
                handler.postDelayed(this, 50);
            }
        };

        handler.postDelayed(progressRunnable, 100);


        batteryDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // resolveActivity checks that a power-usage screen exists first, because
                // startActivity would throw ActivityNotFoundException on a device without one.
                if (getPackageManager().resolveActivity(i, 0) != null) {
                    startActivity(i);
                }

            }
        });


        powerSavingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
                // If the battery-saver screen exists it is opened with request code 123, and a
                // launch failure falls back to brightness 70. A device without that screen gets
                // brightness 50 instead. SCREEN_BRIGHTNESS takes values from 0 to 255.
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    try {
                        startActivityForResult(intent, 123);
                    } catch (Exception e) {
                        ContentResolver contentResolver = getApplicationContext().getContentResolver();
                        //Set brightness
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,70);
                    }
                } else {
                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                    //Set brightness
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,50);
                }

            }
        });

        ultraPowerSavingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                //Turn off auto brightness
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                //Set brightness
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,0);



            }
        });
        optimizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The list goes to OptimizeActivity under the same "apps" key that onNewIntent
                // reads, and this screen finishes after starting it.
                b.putSerializable("apps", apps);

                Intent optimizeIntent = new Intent(getBaseContext(), OptimizeActivity.class);
                optimizeIntent.putExtras(b);
                startActivity(optimizeIntent);
                finish();
            }
        });
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
                startActivity(new Intent(BatteryActivity.this,MainActivity.class));
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent without extras leaves the list, the count text and the button unchanged. For
        // example, 3 apps give red text with the button enabled, while an empty list gives green
        // text and disables the button.
        if (intent.getExtras() != null) {
            apps = (ArrayList<ProcessInfo>) intent.getSerializableExtra("apps");
            optimiseAppsText.setText(getString(R.string.optimising) +String.valueOf(apps.size())+getString(R.string.apps));
            if(apps.size()>0)
            {
                optimiseAppsText.setTextColor(getResources().getColor(R.color.red));
                optimizeButton.setEnabled(true);


            }else{
                optimiseAppsText.setTextColor(getResources().getColor(R.color.green));
                optimizeButton.setEnabled(false);
            }
        }
    }
    final void loadAd (){
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * The progress runnable shares this value across ticks, and onResume does not reset it.
     */
    protected int progress = 0;

    @Override
    public void onBackPressed() {
        // While the ad is showing, navigation waits for onAdClosed in the listener set during
        // onResume.
        if(interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            startActivity(new Intent(BatteryActivity.this,MainActivity.class));
            finish();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops the 50 ms loop while the screen is not visible; the next
        // onResume posts a new runnable.
        handler.removeCallbacks(progressRunnable);
    }
    /**
     * Returns true only when the package has the system or updated-system flag and its first
     * signature matches that of the "android" package. An unknown package prints a stack trace and
     * returns false, and a null name throws IllegalArgumentException.
     */
    public static boolean isSystemPackage(String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        boolean ret = false;
        try {
            ApplicationInfo aInfo = packageManager.getApplicationInfo(packageName, 0);
            if (aInfo != null &&
                    (aInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                    && hasPlatformSignature(packageName)) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException nd) {
            nd.printStackTrace();
        }
        return ret;
    }

    private static boolean hasPlatformSignature(String packageName) {
        boolean ret = false;
        try {
            // Only signatures[0] of each package is compared. A failed lookup is caught silently
            // and the method returns false.
            PackageInfo appPInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sysPInfo = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (appPInfo != null && appPInfo.signatures != null &&
                    sysPInfo.signatures[0].equals(appPInfo.signatures[0])) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException nd) {
            //Ignore
        }
        return ret;
    }
    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, so
     * reaching the next line is what marks the package as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        boolean installed = false;

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }

        return installed;
    }

}

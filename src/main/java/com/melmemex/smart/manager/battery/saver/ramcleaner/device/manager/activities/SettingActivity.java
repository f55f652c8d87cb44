/*
 * Shows a single check box built in code rather than from a layout, and writes every change
 * straight to the "settings" preferences under "checkbox", so the stored value and the box stay
 * the same.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.smartmanagerforandroid.notroot.required.R;

/**
 * One check box for the "checkbox" preference in "settings", on by default. MainActivity starts
 * BatteryDrainAppsService only while it is on.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        CheckBox checkBox = new CheckBox(this);
        // setContentView gets the bare view with no layout file, so this id is the only way to
        // find the box afterwards.
        checkBox.setId(R.id.checkbox);
        checkBox.setText(R.string.battery_drain_service);
        checkBox.setChecked(settings.getBoolean("checkbox", true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background, but the in-memory preferences change at once, so
                // a later read in this process sees the new value.
                settings.edit().putBoolean("checkbox", isChecked).apply();
            }
        });
        setContentView(checkBox);
    }
}

/*
 * Background task that builds a map from every installed package name to its user-visible label
 * and then notifies its ScanListener. It reads the PackageManager through AppContext.appContext,
 * which must be set before execute, and it rebuilds the map from scratch on every run.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.d;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.b.ScanListener;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.FileNode;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppLabelLoader extends AsyncTask {

	private HashMap<String, String> labelMap;
	private int index, total;
	private long elapsed = 0;
	private ArrayList<FileNode> apps;
	private ScanListener listener;

	public AppLabelLoader(ScanListener listener){
		this.listener = listener;
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		final PackageManager pm = AppContext.appContext.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_GIDS);
		index = 0;
		total = packages.size();
		apps = new ArrayList<>();
		labelMap = new HashMap<>();
		for (int i = 0; i < total; i++) {
			final ApplicationInfo ai = packages.get(i);
			CharSequence label = pm.getApplicationLabel(ai);
			labelMap.put(ai.packageName, label.toString());
		}
		// onFinished is called on the worker thread after the map is complete, so a listener that
		// updates views has to switch to the UI thread.
		listener.onFinished();
		return null;
	}
}

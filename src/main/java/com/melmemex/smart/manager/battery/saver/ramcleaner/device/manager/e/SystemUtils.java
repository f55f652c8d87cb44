/*
 * Static helpers that format byte counts for display, delete every installed app's external cache
 * folder, and ask the system to kill a package's background processes. The cache and kill helpers
 * read AppContext.appContext, so that field must be set before they run, while formatSize uses the
 * context it is given and returns an empty string without one.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.smartmanagerforandroid.notroot.required.R;

import java.io.File;
import java.util.List;

public final class SystemUtils {

    public static String formatSize(Context context, long bytes) {

        if (context == null) {
            return "";
        }
        float result = bytes;
        int suffixRes = R.string.byte_short;
        // Each step divides by 1024 once the value exceeds 900, so 1,500,000 bytes becomes 1464.8
        // KB, then 1.43 MB, and stops; 950 bytes shows as 0.93 KB.
        if (result > 900) {
            suffixRes = R.string.kilo_byte_short;
            result = result / 1024;
        }
        if (result > 900) {
            suffixRes = R.string.mega_byte_short;
            result = result / 1024;
        }
        if (result > 900) {
            suffixRes = R.string.giga_byte_short;
            result = result / 1024;
        }
        if (result > 900) {
            suffixRes = R.string.tera_byte_short;
            result = result / 1024;
        }
        if (result > 900) {
            suffixRes = R.string.peta_byte_short;
            result /= 1024;
        }
        String value;
        // Fewer decimals as the value grows: 1.43 keeps two, 12.3 one, 512 none; String.format
        // uses the default locale's decimal separator.
        if (result < 1) {
            value = String.format("%.2f", result);
        } else if (result < 10) {
            value = String.format("%.2f", result);
        } else if (result < 100) {
            value = String.format("%.1f", result);
        } else {
            value = String.format("%.0f", result);
        }

        return context.getResources().getString(R.string.clean_file_size_suffix, value
                , context.getString(suffixRes));
    }


    public static void clearExternalCaches() {
        Context context = AppContext.appContext;
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_GIDS);
        for (ApplicationInfo info : infoList) {
            // Each app's cache path is built by swapping this app's package name in its own
            // external cache path for that app's package name.
            File f = new File(externalCacheDir.getAbsolutePath().replace(context.getPackageName(), info.packageName));
            if (f.exists() && f.isDirectory()) {
                try {
                    deleteDirectory(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes children depth first and stops at the first one that fails, returning false; the
     * folder itself is removed only when every child was.
     */
    private static boolean deleteDirectory(File file) {
        boolean success = true;
        if (file.isDirectory()) {
            String[] files = file.list();
            for (String childFileName : files) {
                File childFile = new File(file, childFileName);
                if (!deleteDirectory(childFile)) {
                    success = false;
                    break;
                }
            }
        }
        if (success) {
            success = file.delete();
        }
        return success;
    }

    public static void killBackgroundProcess(String packageName) {
        // Null or empty names are ignored; the system call needs the KILL_BACKGROUND_PROCESSES
        // permission.
        if (packageName != null && !packageName.isEmpty()) {
            Context c = AppContext.appContext;
            ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).
                    killBackgroundProcesses(packageName);
        }
    }
}

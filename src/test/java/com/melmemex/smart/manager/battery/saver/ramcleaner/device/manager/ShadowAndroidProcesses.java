/*
 * Replaces the process library's lookup with a static list, which tests fill through add and empty
 * through reset.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager;

import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's running app processes, which the library would read from /proc. */
@Implements(AndroidProcesses.class)
public class ShadowAndroidProcesses {
    static final List<AndroidAppProcess> processes = new ArrayList<>();

    /** Adds a process, built through the library's own Parcelable form. */
    public static void add(String name, int pid, int uid) {
        // The values are written in the order the library's parcel reader expects them; a change
        // in the order on either side builds wrong processes.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(uid);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        processes.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Implementation
    protected static List<AndroidAppProcess> getRunningAppProcesses() {
        // Returns a copy, so a caller that changes the list leaves the device's list as it was.
        return new ArrayList<>(processes);
    }

    public static void reset() {
        processes.clear();
    }
}

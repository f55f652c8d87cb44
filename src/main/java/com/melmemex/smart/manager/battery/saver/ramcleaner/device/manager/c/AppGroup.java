/*
 * A titled list of FileNode items with their total size; items starts null.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c;

import java.util.ArrayList;

public final class AppGroup {

    public ArrayList<FileNode> items;

    public long totalSize = 0;

    public String title = "";

}

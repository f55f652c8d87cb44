/*
 * Tree node for a scanned file; children start empty, checked and visible default to true, and
 * nodes sort by size.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c;

import java.util.ArrayList;

public final class FileNode implements Comparable {

    public ArrayList<FileNode> children = new ArrayList<FileNode>();

    public boolean checked = true, visible = true;

    public String name;

    public String path;

    public long size;

    public String type;



    @Override
    public int compareTo(Object another) {
        // Sorts ascending by size; the argument must be a FileNode or the cast throws, and
        // comparing rather than subtracting avoids long overflow.
        long size1 = this.size, size2 = ((FileNode) another).size;
        return (size1 > size2 ? 1 : (size1 < size2 ? -1 : 0));
    }

}

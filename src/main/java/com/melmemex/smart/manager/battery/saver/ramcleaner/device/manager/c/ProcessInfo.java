/*
 * Serializable holder of a count with title and summary text.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c;

import java.io.Serializable;

public final class ProcessInfo implements Serializable {

	public int count;
	public String title;
	public String summary;
}

/*
 * Storage contract for WebAppRecord rows; WebAppManager calls get, add, update, remove and getAll.
 */
package com.garbedex.joikushare.database2;

import java.util.Vector;

public interface WebAppStore {
	int count();
	WebAppRecord get(int index);
	void add(WebAppRecord rec);
	int update(WebAppRecord rec);
	Vector getAll();
	void open();
	void remove(WebAppRecord rec);
	void close();
	void clear();
}

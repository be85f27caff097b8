/*
 * Thread-safe bounded FIFO queue. add appends at the tail, first evicting the head once the size
 * has reached capacity, and remove takes from the head.
 */
package com.tencent.singlegame.adsdk.core;

import java.util.LinkedList;

/**
 * 定长队列：满时加入新元素会丢弃最早的元素。
 */
public class FixedList<T> {

	private final int mCapacity;
	private final LinkedList<T> mList = new LinkedList<T>();

	public FixedList(int capacity) {
		mCapacity = capacity;
	}

	public synchronized void add(T item) {
		// For example, with capacity 3 holding a, b, c, add(d) drops a and leaves b, c, d.
		if (mList.size() >= mCapacity) {
			mList.removeFirst();
		}
		mList.addLast(item);
	}

	/**
	 * 取出最早的元素，队列为空时返回 null。
	 */
	public synchronized T remove() {
		return mList.pollFirst();
	}

	public synchronized void clear() {
		mList.clear();
	}
}

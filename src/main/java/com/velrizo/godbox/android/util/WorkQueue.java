/*
 * A blocking first-in-first-out hand-off between threads, guarded by the queue's own monitor.
 */
package com.velrizo.godbox.android.util;

import java.util.LinkedList;

/**
 * First-in-first-out queue; getWork blocks until there is work.
 */
public class WorkQueue<T> {
	final LinkedList<T> works = new LinkedList<T>();

	public synchronized void addWork(T work) {
		works.addLast(work);
		notifyAll();
	}

	public synchronized T getWork() throws InterruptedException {
		// The loop rechecks after each wakeup, since notifyAll wakes every waiter and another
		// thread may take the item first.
		while (works.isEmpty()) {
			wait();
		}
		return works.removeFirst();
	}
}

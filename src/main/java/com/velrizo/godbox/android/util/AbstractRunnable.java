/*
 * Base Runnable whose run() raises a volatile flag; stop() clears it so subclass loops end.
 */
package com.velrizo.godbox.android.util;

public abstract class AbstractRunnable implements Runnable {

	private volatile boolean isRun = false;
	public boolean isRun() {
		return isRun;
	}
	public void stop(){
		isRun=false;
	}
	@Override
	public void run() {
		this.isRun=true;
		
	}

}

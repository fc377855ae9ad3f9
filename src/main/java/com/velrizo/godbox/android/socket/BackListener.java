package com.velrizo.godbox.android.socket;

/**
 * Receives one reply from the server.
 */
public interface BackListener {

	public abstract void success(int commandBodyID, String data);

}

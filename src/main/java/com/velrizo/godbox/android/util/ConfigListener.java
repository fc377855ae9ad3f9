/*
 * Single-method callback through which implementers receive a result string.
 */
package com.velrizo.godbox.android.util;

public interface ConfigListener {

	public abstract void configSuccess(String result);

}

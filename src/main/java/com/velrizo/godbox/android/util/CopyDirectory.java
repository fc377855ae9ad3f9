package com.velrizo.godbox.android.util;

import java.io.FileWriter;
import java.io.IOException;

public class CopyDirectory {

	/**
	 * Writes the text to the file, replacing what it held.
	 */
	public static void saveAsFileWriter(String fileName, String text) throws IOException {
		FileWriter writer = new FileWriter(fileName);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}

/*
 * Keeps at most one open socket to the address and port that CommonUtil holds, in static fields
 * guarded by the class lock. connect starts a thread that opens the socket with retries and logs
 * in with the stored account when there is one. That thread then reads lines and hands each to
 * ClientHander until the stream ends. closeSocket, called by the reader or from outside, drops the
 * socket and writer and reports the loss. sendCommand writes one line while a writer exists and
 * drops it otherwise.
 */
package com.velrizo.godbox.android.socket;

import com.velrizo.godbox.android.GPhoneApplication;
import com.velrizo.godbox.android.util.CommonUtil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The one TCP connection to the server named by CommonUtil's settings, one UTF-8 line a message.
 * connect() works off the calling thread; the thread that connects then reads the server's lines.
 */
public class SocketClient {
	/** Failed tries since onResume last reset it; after MAX_RETRY a connect() tries only once. */
	public static int reTime = 0;
	private static final int MAX_RETRY = 3;
	private static Socket socket;
	private static PrintWriter writer;
	private static boolean connecting = false;

	public static synchronized void connect() {
		// Together, the connecting flag and the socket check stop a second call from starting
		// another thread while one is opening or already open.
		if (connecting || socket != null) {
			return;
		}
		connecting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = open();
				// open stores the socket before this flag is cleared, so there is no moment in
				// which both are unset and a second connect could slip in.
				synchronized (SocketClient.class) {
					connecting = false;
				}
				if (s != null) {
					read(s);
				}
			}
		}).start();
	}

	private static Socket open() {
		Context context = GPhoneApplication.getInstance();
		while (true) {
			try {
				Socket s = new Socket();
				// Each try waits at most 5000 ms for the connection.
				s.connect(new InetSocketAddress(CommonUtil.getAddress(context), CommonUtil.getPort(context)), 5000);
				synchronized (SocketClient.class) {
					socket = s;
					writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				}
				ClientHander.connected();
				String user = CommonUtil.getDefaultUser(context);
				String pwd = CommonUtil.getDefaultPawd(context);
				if (user != null && pwd != null) {
					// The auto-login goes out only when both user and password are stored.
					sendCommand("Login:2:" + user + ":" + pwd + ":1");
				}
				return s;
			} catch (IOException e) {
				// reTime is not reset here. From 0, the loop makes three tries 1 s apart, and the
				// third failure brings it to 3 and returns null. Once it stands at 3 or more, each
				// later connect tries once and gives up.
				if (++reTime >= MAX_RETRY) {
					return null;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return null;
				}
			}
		}
	}

	private static void read(Socket s) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				ClientHander.handle(line);
			}
		} catch (IOException e) {
			// closeSocket ends the read this way too
		}
		synchronized (SocketClient.class) {
			// A reader whose socket has already been cleared or replaced returns without touching
			// the current one.
			if (socket != s) {
				return;
			}
		}
		closeSocket();
	}

	public static void closeSocket() {
		synchronized (SocketClient.class) {
			// Returning on null makes a repeated close harmless, so lost is reported once per
			// socket.
			if (socket == null) {
				return;
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
			writer = null;
		}
		// lost is called only after the lock is released.
		ClientHander.lost();
	}

	public static synchronized void sendCommand(String command) {
		if (writer != null) {
			// The writer was built with autoflush, so each println leaves at once as one line.
			writer.println(command);
		}
	}
}

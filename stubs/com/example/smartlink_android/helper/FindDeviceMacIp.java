// Stand-in for the smartlink SDK's device search (it talks to a device; not served by any registry).
// It sends one "find" query over UDP to port 988 of the host named by the system property
// smartlink.host (this machine unless set) and, for each "MAC,IP" answer within two seconds, posts
// what = -123654 with a Bundle of DEVIEC_MAC and DEVIEC_IP to the handler.
package com.example.smartlink_android.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class FindDeviceMacIp {
	public void startFindCommand(Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.setSoTimeout(2000);
					byte[] query = "find".getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(query, query.length,
							InetAddress.getByName(System.getProperty("smartlink.host", "127.0.0.1")), 988));
					while (true) {
						DatagramPacket answer = new DatagramPacket(new byte[256], 256);
						socket.receive(answer);
						String[] macIp = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split(",");
						Bundle bundle = new Bundle();
						bundle.putString("DEVIEC_MAC", macIp[0]);
						bundle.putString("DEVIEC_IP", macIp[1]);
						handler.obtainMessage(-123654, bundle).sendToTarget();
					}
				} catch (Exception e) {
					System.out.println("FindDeviceMacIp ends: " + e);
				}
			}
		}).start();
	}
}

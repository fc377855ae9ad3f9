/*
 * Builds an auto-cancelling notification with the app's icon, title and text, and posts it under a
 * fresh ID from a shared counter.
 */
package com.velrizo.godbox.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts a system notification, with the app's icon, for each message.
 */
public class NoticeUtils {
	private static int noticeId = 0;

	public static synchronized void newNoticeUtils(Context context, String title, String message) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// IDs count up from 1, so each call adds a notification instead of replacing the last one.
		// synchronized keeps two threads from drawing the same ID.
		manager.notify(++noticeId, notification);
	}
}

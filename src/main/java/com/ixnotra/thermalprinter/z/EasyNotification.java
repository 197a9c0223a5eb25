/*
 * Prepares one notification builder whose notifications open a given activity when tapped, on a
 * channel created from API 26 and named after the last segment of the package name.
 * notificationMaker sets the title, text and ongoing flag and builds a notification;
 * cancellableNotify posts one under a given id. The builder is reused, so each call overwrites the
 * previous title and text.
 */
package com.ixnotra.thermalprinter.z;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class EasyNotification {
    private final NotificationCompat.Builder builder;
    private final NotificationManager notificationManager;

    public EasyNotification(Context context, Class<?> activity) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // For example, package a.b.printer gives printer; a name without a dot gives the whole
        // name, since lastIndexOf returns -1.
        String appName = appInfo.packageName.substring(appInfo.packageName.lastIndexOf(".") + 1);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ApiHelper.createChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(context, activity);
        builder = new NotificationCompat.Builder(context, appName);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // Hides the timestamp; older versions get a when of 0 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setShowWhen(false);
        else
            builder.setWhen(0);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        builder.setSmallIcon(appInfo.icon);
    }

    public void cancellableNotify(int id, String title, String message) {
        Notification notification = notificationMaker(title, message, true);
        notificationManager.notify(id, notification);
    }

    public Notification notificationMaker(String title, String message, boolean cancelable) {
        // A cancelable notification is not ongoing, so the user can swipe it away.
        builder.setOngoing(!cancelable);
        builder.setContentTitle(title);
        builder.setContentText(message);
        return builder.build();
    }
}

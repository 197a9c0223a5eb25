/*
 * Checks that EasyNotification.cancellableNotify posts, under the given id, a notification with
 * the given title and text on an existing channel. The notification must clear when tapped and
 * open the activity class EasyNotification was built with.
 */
package com.ixnotra.thermalprinter.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixnotra.thermalprinter.usb.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasyNotificationTest {

    @Test
    public void cancellableNotifyPostsANotificationThatOpensTheActivity() {
        Application app = RuntimeEnvironment.getApplication();
        new EasyNotification(app, MainActivity.class).cancellableNotify(7, "Printer", "Paper is out");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Printer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Paper is out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Masks both flags together, so the notification must set auto-cancel and must not be
        // ongoing; if both were set, the masked value would differ.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

/*
 * Checks the print service that btnTest2 starts. It must enter the foreground with a "TP USB"
 * notification on a channel named usb, and print the receipt only once the main looper runs.
 * Afterwards it must leave the foreground and stop itself, and it must also stop on error or when
 * started without a device or an intent. Before each test a chosen DeviceInfo is stored; only the
 * first test attaches a matching printer.
 */
package com.ixnotra.thermalprinter.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import start.AppStart;
import usbhost.StandInPrinter;
import usbhost.StandInUsbHost;

@RunWith(RobolectricTestRunner.class)
public class UsbPrintServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void chosenPrinter() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        new StoreDeviceInfo(app).Set(new DeviceInfo(1002, 0x0416, 0x5011, "/dev/bus/usb/001/002", "Receipt Printer", "Acme"));
    }

    private ShadowService startFromTest2() throws Exception {
        AppStart.launch().findViewById(R.id.btnTest2).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // Only create is run here; the start intent is passed to onStartCommand below rather than
        // through Robolectric's own start command.
        UsbPrintService service = Robolectric.buildService(UsbPrintService.class, intent).create().get();
        // Called directly, as Android does, so that the main looper runs only when the test idles it.
        service.onStartCommand(intent, 0, 1);
        return shadowOf(service);
    }

    @Test
    public void test2PrintsTheReceiptInTheForegroundThenStops() throws Exception {
        StandInPrinter printer = new StandInPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "Receipt Printer", "Acme", true);
        StandInUsbHost.of(app).attach(printer);
        ShadowService service = startFromTest2();
        Notification notification = service.getLastForegroundNotification();
        assertEquals("TP USB", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Printing via USB...", notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("usb", notifications.getNotificationChannel(notification.getChannelId()).getName().toString());

        // Printing waits for this idle, so the notification above is checked while the service is
        // still in the foreground.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new UsbPrinter(app).test_cmd(), printer.paper());
        assertEquals(0, printer.openConnections());
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void onErrorTheServiceLeavesTheForegroundAndStops() throws Exception {
        // No printer is attached in this test, so the stored choice finds no device and the print
        // fails.
        ShadowService service = startFromTest2();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void startedWithoutADeviceOrIntentTheServiceStops() {
        UsbPrintService noDevice = Robolectric.buildService(UsbPrintService.class).create().get();
        // An intent without extras gives the service no device to print to.
        noDevice.onStartCommand(new Intent(app, UsbPrintService.class), 0, 1);
        assertTrue(shadowOf(noDevice).isStoppedBySelf());

        UsbPrintService restarted = Robolectric.buildService(UsbPrintService.class).create().get();
        // Android passes a null intent when it restarts a sticky service; the service must stop in
        // that case too.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}

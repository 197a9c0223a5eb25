/*
 * Checks the Test print path from the main screen's btnTest1 through the Print activity. Print
 * asks for permission, sends the receipt to the chosen printer and finishes, and the main screen
 * then shows a success or failure dialog built from Print's result. Errors met inside Print (no
 * permission, device gone, no bulk OUT endpoint) appear as a dialog in Print itself, and Print
 * finishes once that dialog is answered. Tests store a chosen DeviceInfo first, because without a
 * stored choice the test buttons start nothing.
 */
package com.ixnotra.thermalprinter.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppStart;
import usbhost.StandInPrinter;
import usbhost.StandInUsbHost;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in usbHost before each test, so that chosenPrinter and detach act on the same host.
     */
    private StandInUsbHost host;

    @Before
    public void usbHost() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        host = StandInUsbHost.of(app);
    }

    private StandInPrinter chosenPrinter(boolean bulkOut) {
        StandInPrinter printer = new StandInPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "Receipt Printer", "Acme", bulkOut);
        host.attach(printer);
        // Stores the same path and ids as the attached printer, with device id 1002 taken from bus
        // 001, device 002, so the stored choice matches this printer.
        new StoreDeviceInfo(app).Set(new DeviceInfo(1002, 0x0416, 0x5011, "/dev/bus/usb/001/002", "Receipt Printer", "Acme"));
        return printer;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Prints with Test print and hands Print's result back; gives the main screen's dialog. */
    private String test1Result() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.btnTest1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity print = Robolectric.buildActivity(Print.class, started.intent).setup().get();
        // Idling runs Print's queued work; the assertion below expects Print to have finished by
        // then.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(print.isFinishing());
        // Robolectric does not pass results back itself, so Print's result is handed to the main
        // screen here. After the next idle, the main screen's dialog is the latest one.
        shadowOf(main).receiveResult(started.intent, shadowOf(print).getResultCode(), shadowOf(print).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void test1AsksPermissionPrintsTheReceiptAndReportsSuccess() throws Exception {
        StandInPrinter printer = chosenPrinter(true);
        assertEquals(app.getString(R.string.print_success), test1Result());
        // The paper must hold exactly the bytes of test_cmd, and no connection may stay open
        // afterwards.
        assertArrayEquals(new UsbPrinter(app).test_cmd(), printer.paper());
        assertEquals(0, printer.openConnections());
    }

    @Test
    public void aFailedTransferIsReportedAsAFailedPrint() throws Exception {
        // With stalled set, every bulk transfer returns -1, which must be reported as print_fail.
        chosenPrinter(true).stalled = true;
        assertEquals(app.getString(R.string.print_fail), test1Result());
    }

    private void assertPrintFailsWith(String error) throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.btnTest1).performClick();
        Activity print = Robolectric.buildActivity(Print.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(error, message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(print.isFinishing());
        // Clears the latest dialog so that the next call in the same test reads its own dialog and
        // not this one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void printErrorsAreShownAndPrintClosesWhenAnswered() throws Exception {
        StandInPrinter printer = chosenPrinter(true);
        printer.userGrants = false;
        assertPrintFailsWith("Failed to acquire permissions.");

        // Detaching keeps the stored choice, so Print now looks for a device that is gone.
        host.detach(printer);
        assertPrintFailsWith("No such device");

        // Attaches a new printer at the same path but without a bulk OUT endpoint, and stores the
        // choice again.
        chosenPrinter(false);
        assertPrintFailsWith("USB Endpoint not found.");
    }

    @Test
    public void withNoPrinterChosenTheTestButtonsDoNothing() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.btnTest1).performClick();
        main.findViewById(R.id.btnTest2).performClick();

        // No activity and no service may start: btnTest1 would start Print, and btnTest2 would
        // start the print service.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}

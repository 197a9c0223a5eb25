/*
 * Checks the device-list screen that the main screen's select button opens. Before each test two
 * printers are attached to the USB host. A refresh must list both, tapping one must return it as
 * the result and keep it chosen across a relaunch, and the toolbar's close button must cancel and
 * leave an earlier stored choice in place. Each test launches the main screen through AppStart and
 * catches the activity it starts for a result. It then builds that activity by hand from the same
 * intent and hands its result back to the main screen.
 */
package com.ixnotra.thermalprinter.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import start.AppStart;
import usbhost.StandInPrinter;
import usbhost.StandInUsbHost;

@RunWith(RobolectricTestRunner.class)
public class DevListActivityTest {

    @Before
    public void usbHostWithTwoPrinters() {
        Context app = RuntimeEnvironment.getApplication();
        // This is set before any launch because the main screen disables its select button when
        // the USB host feature is absent, as MainActivityTest shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        StandInUsbHost.of(app).attach(new StandInPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "Receipt Printer", "Acme", true));
        StandInUsbHost.of(app).attach(new StandInPrinter("/dev/bus/usb/002/005", 0x0483, 0x5720, "Label Printer", "Globex", true));
    }

    private static String device(Activity main) {
        return ((TextView) main.findViewById(R.id.deviceInfo)).getText().toString();
    }

    private static String row(View row) {
        StringBuilder text = new StringBuilder();
        // Joins the six row fields in this fixed order, each followed by '|', so that a whole row
        // compares as one string. For example, the first printer gives
        // "1002|1046|20497|/dev/bus/usb/001/002|Receipt Printer|Acme|".
        for (int id : new int[]{R.id.tdid, R.id.tvid, R.id.tpid, R.id.tdname, R.id.tpname, R.id.tmname})
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        return text.toString();
    }

    @Test
    public void refreshListsEveryPrinterAndTheTappedOneStaysChosenAfterRestart() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.btnSelect).performClick();
        ShadowActivity.IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        Activity devList = Robolectric.buildActivity(DevListActivity.class, select.intent).setup().get();

        devList.findViewById(R.id.refreshDevList).performClick();
        // Idling the main looper runs anything the click posted, so the list is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = devList.findViewById(R.id.devList);
        // Robolectric runs no layout pass, so the ListView has no child views until populateItems
        // creates them, and getChildCount would be 0 without this call.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The order of the rows is not asserted. The row whose text starts with device id 2005 is
        // the Label Printer, and the other index, 1 - second, is the Receipt Printer.
        int second = row(list.getChildAt(0)).startsWith("2005|") ? 0 : 1;
        // Vendor and product ids show in decimal: 0x0416 is 1046 and 0x5011 is 20497. The id 1002
        // comes from bus 001, device 002.
        assertEquals("1002|1046|20497|/dev/bus/usb/001/002|Receipt Printer|Acme|", row(list.getChildAt(1 - second)));
        assertEquals("2005|1155|22304|/dev/bus/usb/002/005|Label Printer|Globex|", row(list.getChildAt(second)));

        shadowOf(list).performItemClick(second);
        assertTrue(devList.isFinishing());
        // Robolectric does not deliver the result on its own, so the finished list screen's result
        // code and intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(select.intent, shadowOf(devList).getResultCode(), shadowOf(devList).getResultIntent());
        assertEquals("Device: 2005 (/dev/bus/usb/002/005)", device(main));
        // A second, fresh launch shows the same text, which proves the choice was stored and not
        // only held by the first activity.
        assertEquals("Device: 2005 (/dev/bus/usb/002/005)", device(AppStart.launch()));
    }

    @Test
    public void closeButtonGoesBackAndTheEarlierChoiceStays() throws Exception {
        // Stores a choice up front so the test can show that cancelling leaves it unchanged.
        new StoreDeviceInfo(RuntimeEnvironment.getApplication()).Set(new DeviceInfo(1002, 0x0416, 0x5011, "/dev/bus/usb/001/002", "Receipt Printer", "Acme"));
        Activity main = AppStart.launch();
        main.findViewById(R.id.btnSelect).performClick();
        ShadowActivity.IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        Activity devList = Robolectric.buildActivity(DevListActivity.class, select.intent).setup().get();

        ViewGroup toolbar = devList.findViewById(R.id.toolbar);
        // Takes the close control to be any ImageButton directly inside the toolbar and clicks
        // each one found.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(devList.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(devList).getResultCode());
        shadowOf(main).receiveResult(select.intent, shadowOf(devList).getResultCode(), shadowOf(devList).getResultIntent());
        assertEquals("Device: 1002 (/dev/bus/usb/001/002)", device(main));
    }
}

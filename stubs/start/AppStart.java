/*
 * Starts the app the way a launcher does; start() also attaches one printer and prints each text
 * and button state on the first screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usbhost.StandInPrinter;
import usbhost.StandInUsbHost;

/**
 * The start: stands in for a launcher on a device with USB host and one stand-in printer attached.
 * It starts the activity that the manifest's launcher entry names and prints what that screen
 * shows. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the app from its launcher entry, as a launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        StandInUsbHost.of(app).attach(new StandInPrinter("/dev/bus/usb/001/002", 0x0416, 0x5011, "Receipt Printer", "Stand-in", true));
        Activity main = launch();
        System.out.println("== " + main.getTitle());
        show(main.findViewById(android.R.id.content));
    }

    private static void show(View view) {
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "] " + (view.isEnabled() ? "enabled" : "disabled"));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
        }
    }
}

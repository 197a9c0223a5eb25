/*
 * Shows the saved printer, lets the user pick another one, and sends a test print in two ways. The
 * choice made in DevListActivity arrives through devListLauncher, is saved with StoreDeviceInfo
 * and kept in deviceInfo. Both test buttons pack that device and the bytes from
 * UsbPrinter.test_cmd into an intent: one starts the Print activity and shows its result in a
 * dialog, the other hands the intent to UsbPrintService. All three buttons are disabled when the
 * device lacks USB host support.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnotra.thermalprinter.z.EasyDialog;

public class MainActivity extends AppCompatActivity {
    private TextView selDevice;
    private StoreDeviceInfo storeDeviceInfo;
    private DeviceInfo deviceInfo;

    /**
     * Reads back the extras DevListActivity set; if a key is missing, the ids fall back to -1 and
     * the names to null.
     */
    ActivityResultLauncher<Intent> devListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
        if (result.getResultCode() == RESULT_OK) {

            // There are no request codes
            Intent stdData = result.getData();
            if (stdData == null) return;

            deviceInfo = new DeviceInfo(
                    stdData.getIntExtra(StoreDeviceInfo.device_id, -1),
                    stdData.getIntExtra(StoreDeviceInfo.vendor_id, -1),
                    stdData.getIntExtra(StoreDeviceInfo.product_id, -1),
                    stdData.getStringExtra(StoreDeviceInfo.device_name),
                    stdData.getStringExtra(StoreDeviceInfo.product_name),
                    stdData.getStringExtra(StoreDeviceInfo.manufacturer)
            );

            // A device_id of -1 means no id came back, so both the current choice and the saved
            // one stay unchanged.
            if (deviceInfo.device_id == -1) {
                return;
            }

            // Saving lets the choice survive restarts, because onCreate reloads it through
            // StoreDeviceInfo.Get.
            storeDeviceInfo.Set(deviceInfo);
            selDevice.setText(deviceInfo.toString());
        }
    });

    /**
     * Print puts its outcome in PRINTING_RESULT, and a missing extra is read as a failed print.
     * Results other than RESULT_OK, such as the one from Print's error dialog, show no dialog.
     */
    ActivityResultLauncher<Intent> printLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent stdData = result.getData();
            if (stdData == null) return;
            boolean print_result = stdData.getBooleanExtra(Print.PRINTING_RESULT, false);
            if (print_result)
                runOnUiThread(()-> new EasyDialog(this, R.string.app_name, true)
                        .show(R.string.print_success));
            else
                runOnUiThread(() ->  new EasyDialog(this, R.string.error,true)
                    .show(R.string.print_fail));

        }
    });

    /**
     * Copies the chosen device's fields under the StoreDeviceInfo keys and the payload under
     * WRITE_BYTE_USB, the layout that Print reads in onCreate. deviceInfo must be non-null here,
     * and both test buttons check that before calling.
     */
    private Intent createIntent(Context context, Class<?> cls, byte[] b) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(StoreDeviceInfo.device_id, this.deviceInfo.device_id);
        intent.putExtra(StoreDeviceInfo.vendor_id, this.deviceInfo.vendor_id);
        intent.putExtra(StoreDeviceInfo.product_id, this.deviceInfo.product_id);
        intent.putExtra(StoreDeviceInfo.device_name, this.deviceInfo.device_name);
        intent.putExtra(StoreDeviceInfo.product_name, this.deviceInfo.product_name);
        intent.putExtra(StoreDeviceInfo.manufacturer, this.deviceInfo.manufacturer);
        intent.putExtra(Print.WRITE_BYTE_USB, b);
        return intent;
    }

    private void privacy() {
        new Handler(Looper.getMainLooper()).post(() ->
                new EasyDialog(this, R.string.app_name, true)
                .privacy(R.layout.privacy, R.id.html, "https://docs.example/privacy-policy"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        selDevice = findViewById(R.id.deviceInfo);
        storeDeviceInfo = new StoreDeviceInfo(this);
        // Get returns null when nothing has been saved, so the label keeps its layout text and the
        // test buttons do nothing until a device is chosen.
        deviceInfo = storeDeviceInfo.Get();
        if (deviceInfo != null)
            selDevice.setText(deviceInfo.toString());


        final UsbPrinter usbPrinter = new UsbPrinter(this);
        Button btnSelect = findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(view -> {
            Intent intent = new Intent(this, DevListActivity.class);
            devListLauncher.launch(intent);
        });

        Button test1 = findViewById(R.id.btnTest1);
        Button test2 = findViewById(R.id.btnTest2);

        test1.setOnClickListener(view -> {
            if (deviceInfo == null) return;
            printLauncher.launch(createIntent(this, Print.class, usbPrinter.test_cmd()));

        } );

        test2.setOnClickListener(view -> {
            if (deviceInfo == null) return;
            startService(createIntent(this, UsbPrintService.class, usbPrinter.test_cmd()));
        });

        TextView privacy = findViewById(R.id.tvPrivacy);
        privacy.setOnClickListener(view -> privacy());

        TextView otgStatus = findViewById(R.id.otgStatus);
        // Without USB host support no device can be reached, so choosing a device and both tests
        // are disabled.
        boolean hasOtg = UsbPrinter.hasUsbHostFeature(this);
        if (hasOtg) {
            otgStatus.setText(R.string.otg_available);
        } else {
            otgStatus.setText(R.string.otg_unavailable);
        }

        btnSelect.setEnabled(hasOtg);
        test1.setEnabled(hasOtg);
        test2.setEnabled(hasOtg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Shows the USB devices in a list and returns the one the user taps to the caller. The refresh
 * button asks UsbPrinter for the device list, copies it into the list the adapter wraps, and
 * redraws the rows. A tap reads the DeviceInfo stored in the row's tag and sends its fields back
 * as extras under the StoreDeviceInfo keys with RESULT_OK.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixnotra.thermalprinter.z.EasyDialog;

import java.util.ArrayList;

public class DevListActivity extends AppCompatActivity {

    private ArrayList<DeviceInfo> devicesInfo;
    private DevListAdapter devListAdapter;
    private ListView devL;

    private final View.OnClickListener btnRefresh =  view -> new UsbPrinter(this).getDeviceList(new UsbPrinter.Result() {
        @Override
        public void success(ArrayList<DeviceInfo> dev) {
            // The adapter was built around this same list object, so the list is cleared and
            // refilled in place; assigning a new list would leave the adapter showing the old
            // rows.
            devicesInfo.clear();
            devicesInfo.addAll(dev);
            devListAdapter.notifyDataSetChanged();
            // The row redraw is posted to the main looper, so it runs on the UI thread whichever
            // thread calls success.
            new Handler(Looper.getMainLooper()).post(() -> {
               devL.invalidateViews();
            });
        }

        @Override
        public void error(int code, String message) {
            new EasyDialog(DevListActivity.this, R.string.error, true)
                    .show(message);
        }
    });

    private final AdapterView.OnItemClickListener pressItem = (adapterView, view, i, l) -> {
        DevListAdapter.DeviceViewHolder viewHolder = (DevListAdapter.DeviceViewHolder) view.getTag();
        DeviceInfo deviceInfo = (DeviceInfo) viewHolder.container.getTag();
        // The activity's own launch intent is reused as the result, so the extras are added to it
        // before setResult.
        Intent intent = getIntent();

        intent.putExtra(StoreDeviceInfo.device_id, deviceInfo.device_id);
        intent.putExtra(StoreDeviceInfo.vendor_id, deviceInfo.vendor_id);
        intent.putExtra(StoreDeviceInfo.product_id, deviceInfo.product_id);
        intent.putExtra(StoreDeviceInfo.device_name, deviceInfo.device_name);
        intent.putExtra(StoreDeviceInfo.product_name, deviceInfo.product_name);
        intent.putExtra(StoreDeviceInfo.manufacturer, deviceInfo.manufacturer);

        setResult(RESULT_OK, intent);
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_devlist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        (findViewById(R.id.refreshDevList)).setOnClickListener(btnRefresh);

        devicesInfo = new ArrayList<>();
        devListAdapter = new DevListAdapter(this, devicesInfo);
        devL = findViewById(R.id.devList);
        devL.setAdapter(devListAdapter);
        devL.setOnItemClickListener(pressItem);
    }
}

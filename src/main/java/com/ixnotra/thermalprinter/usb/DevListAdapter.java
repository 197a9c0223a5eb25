/*
 * Binds DeviceInfo entries to rows inflated from dev_item, and reuses recycled rows through a view
 * holder kept in each row's tag. The numeric ids are shown as decimal text. The entry itself is
 * stored as the tag of the clickable container, and DevListActivity reads it back from there when
 * a row is tapped.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class DevListAdapter extends ArrayAdapter<DeviceInfo> {

    private final List<DeviceInfo> devs;
    private final Context context;
    public DevListAdapter(Context context, ArrayList<DeviceInfo> devs) {
        super(context, R.layout.dev_item, devs);
        this.context = context;
        // The list is kept by reference, so the rows follow any changes the activity makes to the
        // same list.
        this.devs = devs;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // A null view means there is no row to recycle, so a new one is inflated and its child
        // views are looked up once and cached in the holder; a recycled row gets its holder back
        // from the tag.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dev_item, parent, false);
            viewHolder = new DeviceViewHolder();

            viewHolder.container = view.findViewById(R.id.clickableArea);
            viewHolder.device_id = view.findViewById(R.id.tdid);
            viewHolder.vendor_id = view.findViewById(R.id.tvid);
            viewHolder.product_id = view.findViewById(R.id.tpid);
            viewHolder.device_name = view.findViewById(R.id.tdname);
            viewHolder.product_name = view.findViewById(R.id.tpname);
            viewHolder.manufacturer = view.findViewById(R.id.tmname);

            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) view.getTag();
        }

        DeviceInfo device = devs.get(position);
        // For a null entry, a recycled row keeps the texts and the tag of whatever device it
        // showed before.
        if (device != null) {
            viewHolder.device_id.setText(String.valueOf(device.device_id));
            viewHolder.vendor_id.setText(String.valueOf(device.vendor_id));
            viewHolder.product_id.setText(String.valueOf(device.product_id));
            viewHolder.device_name.setText(device.device_name);
            viewHolder.product_name.setText(device.product_name);
            viewHolder.manufacturer.setText(device.manufacturer);
            viewHolder.container.setTag(device);
        }

        return view;
    }

    static class DeviceViewHolder {
        ConstraintLayout container;
        TextView device_id;
        TextView vendor_id;
        TextView product_id;
        TextView device_name;
        TextView product_name;
        TextView manufacturer;
    }
}

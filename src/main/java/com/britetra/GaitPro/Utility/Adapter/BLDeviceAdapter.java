/*
 * Lists BLE modules in a RecyclerView, each row showing a name, MAC and connect and power buttons,
 * with user taps forwarded to a deviceEventHandler. onBindViewHolder tags each row with its
 * device's MAC. updateBattery and updateStatus use that tag to find an attached row and restyle it
 * in place without a rebind. The list is changed through updateAdapterData, clearScanDevice,
 * removeDevice, add_newDevice and clear; every one except clearScanDevice ends by redrawing all
 * rows.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Module;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BLDeviceAdapter extends RecyclerView.Adapter<BLDeviceAdapter.mViewHolder> {

    private final Context mContext;
    private final deviceEventHandler deviceEventHandler;
    /**
     * Backing list for the rows. The constructor replaces this empty list with
     * BSN_Service.getModules_list(), and updateAdapterData or clear later replace or empty it.
     */
    private List<Module> modules = new ArrayList<>();
    /**
     * Kept for updateStatus, which scans this view's attached children; updateBattery takes its
     * RecyclerView as a parameter instead.
     */
    private RecyclerView rv;

    public BLDeviceAdapter(Context context, RecyclerView rv,
                           deviceEventHandler ble_event) {
        this.mContext = context;
        this.rv = rv;
        this.modules = BSN_Service.getModules_list();
        this.deviceEventHandler = ble_event;
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bldevice, parent, false);
        return new mViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, int position) {
        Module module = modules.get(position);
        BleDevice ble = module.getBleDevice();

        // 2 -> connected
        // 3 -> loading
        // 4 -> disconnected

        boolean isConnected = module.getBle_status() == 2;

        Log.e("onBindViewHolder", ble.getMac());

        // A row that showed another device drops that device's battery level and loader.
        if (!ble.getMac().equals(holder.itemView.getTag())) {
            holder.frame_battery.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.device_loader).setVisibility(View.GONE);
            holder.btn_connect.setVisibility(View.VISIBLE);
        }
        // updateBattery and updateStatus compare against this MAC tag to find the device's row.
        // For example, a first bind sees a null tag, resets the row above, then stores the MAC.
        holder.itemView.setTag(ble.getMac());

        holder.module_name.setText(TextUtils.isEmpty(ble.getName()) ? "Unknown" : ble.getName());
        holder.module_mac.setText(ble.getMac());
        // Listeners are reassigned on every bind, so a recycled row always reports the device it
        // currently shows.
        holder.btn_connect.setOnClickListener(view -> deviceEventHandler.onConnectBtn(ble.getMac(), ble, holder.itemView));
        holder.btn_power.setOnClickListener(view -> deviceEventHandler.onPowerBtn(ble.getMac(), ble, holder.itemView));


        // Both branches set every styled property, so a recycled row never keeps the other state's
        // colors. Status 3 (loading) gets the disconnected look here, since only updateStatus
        // shows the loader.
        if (isConnected) {
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row_dark));
            holder.btn_connect.setText("Disconnect");
            holder.btn_connect.setBackgroundResource(R.drawable.button_dark_grey);
            holder.module_name.setTextColor(mContext.getColor(R.color.textTitle));
            holder.module_mac.setTextColor(mContext.getColor(R.color.textDesc));
            holder.icon.setColorFilter(mContext.getColor(R.color.icon));
            holder.frame_desc.setVisibility(LinearLayout.VISIBLE);
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row));
            holder.btn_connect.setText("Connect");
            holder.btn_connect.setBackgroundResource(R.drawable.button_red_dark);
            holder.module_name.setTextColor(mContext.getColor(R.color.textTitle_light));
            holder.module_mac.setTextColor(mContext.getColor(R.color.textDesc_light));
            holder.icon.setColorFilter(mContext.getColor(R.color.icon_light));
            holder.frame_desc.setVisibility(LinearLayout.GONE);
        }

        // Tapping the row itself passes only the BleDevice to viewModule.
        holder.itemView.setOnClickListener(v -> deviceEventHandler.viewModule(ble));
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Takes the given list by reference and redraws all rows, so later edits to that list appear
     * after the next notify.
     */
    public void updateAdapterData(List<Module> data) {
        modules = data;
        notifyDataSetChanged();
    }

    /**
     * Drops every module that BleManager reports as not connected and keeps the connected ones.
     * The i-- after a removal rechecks the index the next element shifted into. For example, with
     * two unconnected entries, index 0 is removed, i returns to 0, and the second is removed too.
     */
    public void clearScanDevice() {
        for (int i = 0; i < modules.size(); i++) {
            BleDevice ble = modules.get(i).getBleDevice();
            if (!BleManager.getInstance().isConnected(ble)) {
                modules.remove(i);
                i--;
            }
        }
    }

    /**
     * Removes every module whose MAC equals the given device's MAC. If that module is the
     * connected GaitPro, it is disconnected first. The loop does not step back after a removal, so
     * an entry right after a removed one is skipped.
     */
    public void removeDevice(BleDevice bleDevice) {
        for (int i = 0; i < modules.size(); i++) {
            BleDevice ble = modules.get(i).getBleDevice();
            if (bleDevice.getMac().equals(ble.getMac())) {
                // The null check comes first because no GaitPro may be connected; only a MAC match
                // with it triggers the disconnect.
                if (BSN_Application.getConnected_GaitPro() != null) {
                    if (BSN_Application.getConnected_GaitPro().getMac().equals(ble.getMac()))
                        BSN_Application.getBleManager().disconnect(ble);
                }

                modules.remove(i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only ble_status 0 creates a Module, with status 0 so it binds with the Connect styling, and
     * appends it to BSN_Service.getModules_list(), the list the constructor took modules from. Any
     * other value only logs the list and redraws.
     */
    public void add_newDevice(BleDevice bleDevice, int ble_status) {

        if (ble_status == 0) {
            Log.e("add_newDevice: ", "BLE_NEW mac:" + bleDevice.getMac());
            Module m = new Module();
            m.newBle(bleDevice.getMac(), bleDevice, 0);
            BSN_Service.getModules_list().add(m);
        }

        BSN_Service.getModules_list().forEach(module -> Log.e("add_newDevice: ", module.getMac()));


        Log.e("add_newDevice: ", "======");
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place; when modules is still the service list, that same list
     * object is emptied too.
     */
    public void clear() {
        modules.clear();
        notifyDataSetChanged();
    }

    /**
     * Receives row actions: connect and power taps with the MAC, device and row view, and row taps
     * with the device alone.
     */
    public interface deviceEventHandler {
        void onConnectBtn(String mac, BleDevice ble, View view);

        void onPowerBtn(String mac, BleDevice ble, View view);

        void viewModule(BleDevice ble);
    }

    /**
     * Touches only rows currently attached to the RecyclerView. An off-screen device gets no
     * update, and a later rebind does not restore the battery frame or icon; a row bound to
     * another device hides them. Below 20 shows the low icon, 20 to 49 medium, and 50 and up
     * full; for example, 35 gives medium.
     */
    public void updateBattery(String mac, int battery, RecyclerView rv) {
        int count = rv.getChildCount();
        View row;
        for (int i = 0; i < count; i++) {
            row = rv.getChildAt(i);

            // The tag is the MAC stored by onBindViewHolder, so this matches only rows currently
            // showing that device.
            if (row.getTag().equals(mac)) {
                Log.e("mac", "updateBattery: " + mac + " ~> " + battery + "%");
                TextView battery_percent = row.findViewById(R.id.battery_percent);
                battery_percent.setText(battery + "%");
                row.findViewById(R.id.frame_battery).setVisibility(View.VISIBLE);

                ImageView icon = row.findViewById(R.id.battery_icon);

                if(battery < 20){
                    icon.setImageResource(R.drawable.ic_battery_low);
                }else if(battery < 50){
                    icon.setImageResource(R.drawable.ic_battery_medium);
                }else{
                    icon.setImageResource(R.drawable.ic_battery_full);
                }

            }
        }
    }

    /**
     * Restyles the attached row for mac in place. Returns false after status 3 (loader shown,
     * button hidden) or 2 (connected look, loader hidden). Returns true for 4 (disconnected look),
     * for any other status, or when no attached row matches. For example, updateStatus(mac, 3) on
     * a visible row hides the button and returns false.
     */
    public boolean updateStatus(String mac, int status) {
        int count = rv.getChildCount();
        View row;
        for (int i = 0; i < count; i++) {
            row = rv.getChildAt(i);

            if (row.getTag().equals(mac)) {
                Log.e("mac", "updateStatus: " + mac + " ~> " + status);

                TextView btn_connect = row.findViewById(R.id.btn_connect);
                TextView device_name = row.findViewById(R.id.module_name);
                TextView device_address = row.findViewById(R.id.module_mac);
                LinearLayout frame_desc = row.findViewById(R.id.frame_desc);
                ImageView icon = row.findViewById(R.id.icon);

                switch (status){
                    case 3:
                        row.findViewById(R.id.device_loader).setVisibility(View.VISIBLE);
                        btn_connect.setVisibility(View.GONE);
                        return false;

                    // Same look as the connected branch of onBindViewHolder, and it also undoes
                    // the loader state set by case 3.
                    case 2:
                        row.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row_dark));
                        btn_connect.setText("Disconnect");
                        btn_connect.setBackgroundResource(R.drawable.button_dark_grey);
                        device_name.setTextColor(mContext.getColor(R.color.textTitle));
                        device_address.setTextColor(mContext.getColor(R.color.textDesc));
                        icon.setColorFilter(mContext.getColor(R.color.icon));
                        frame_desc.setVisibility(LinearLayout.VISIBLE);
                        btn_connect.setVisibility(View.VISIBLE);
                        row.findViewById(R.id.device_loader).setVisibility(View.GONE);
                        return false;

                    // Same look as the disconnected branch of onBindViewHolder, but takes the
                    // button text from R.string.connect and also undoes case 3's loader.
                    case 4:
                        row.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row));
                        btn_connect.setText(mContext.getString(R.string.connect));
                        btn_connect.setBackgroundResource(R.drawable.button_red_dark);
                        device_name.setTextColor(mContext.getColor(R.color.textTitle_light));
                        device_address.setTextColor(mContext.getColor(R.color.textDesc_light));
                        icon.setColorFilter(mContext.getColor(R.color.icon_light));
                        frame_desc.setVisibility(LinearLayout.GONE);
                        btn_connect.setVisibility(View.VISIBLE);
                        row.findViewById(R.id.device_loader).setVisibility(View.GONE);
                        return true;

                    default:
                        return true;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the row's subviews once per inflated row; the loader and battery views are found on
     * demand by the update methods instead.
     */
    public class mViewHolder extends RecyclerView.ViewHolder {
        private TextView module_name, module_mac;
        private LinearLayout frame_battery, frame_desc;
        private TextView btn_connect;
        private ImageView btn_power, icon;

        private mViewHolder(@NonNull View itemView) {
            super(itemView);
            module_name = itemView.findViewById(R.id.module_name);
            module_mac = itemView.findViewById(R.id.module_mac);
            frame_battery = itemView.findViewById(R.id.frame_battery);
            frame_desc = itemView.findViewById(R.id.frame_desc);
            btn_connect = itemView.findViewById(R.id.btn_connect);
            btn_power = itemView.findViewById(R.id.btn_power);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}

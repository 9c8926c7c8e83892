/*
 * Feeds a spinner with BLE modules, showing each module's body location name and MAC. An empty
 * list gets a single null entry, so the spinner always has one row, which getView draws as a grey
 * not-connected placeholder. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Module;

import java.util.List;

public class SpinnerBleAdapter extends BaseAdapter {
    private Context mContext;
    private List<Module> mData;
    private String[] titles;
    /**
     * True when the constructor saw no modules and added the placeholder; update does not change
     * it.
     */
    boolean isEmpty = false;

    public SpinnerBleAdapter(@NonNull Context context, List<Module> resource) {
        mContext = context;
        mData = resource;

        isEmpty = getCount() == 0;
        // The null is added to the caller's list itself, not to a copy.
        if(isEmpty) mData.add(null);


        titles = context.getResources().getStringArray(R.array.bodyLocations);
    }

    public void update(List<Module> data){
        mData = data;
        // Applies the same placeholder rule as the constructor to the new list.
        if(mData.size() == 0)
            mData.add(null);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.row_spinner_ble, null, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        Log.e("ContentValues", "getCount: "+ getCount());
        Module data = mData.get(i);
        if (data != null) {
            // IMU_location_index must fall within bodyLocations; for example, 0 gives its first
            // entry.
            holder.device_name.setText(titles[data.getHw_interface().IMU_location_index]);

            holder.device_mac.setText(data.getMac());
            // A row drawn before for the placeholder loses its grey tint.
            holder.icon.clearColorFilter();
        } else {
            // The grey tint and blank MAC mark the placeholder row.
            holder.icon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey400));
            holder.device_mac.setText("");

            holder.device_name.setText(mContext.getString(R.string.BL_not_connected));
        }

        return v;
    }

    private static class ViewHolder {
        private final TextView device_name, device_mac;
        private final ImageView icon;

        private ViewHolder(View view) {
            device_name = view.findViewById(R.id.module_name);
            device_mac = view.findViewById(R.id.module_mac);

            icon = view.findViewById(R.id.icon);
        }
    }
}

/*
 * Lists the BLE modules that BSN_Service reports with status 2 as selectable rows, and the list is
 * fixed when the adapter is built. Each row is tagged with its module's MAC, so updateRow can find
 * the visible row and change its accelerometer range, body location, battery or highlight without
 * a rebind. Taps on the switch, the frame and the range label, and long presses, go to
 * ItemClickListener. Row colours come from moduleColors, indexed by position.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.GestureListener;
import com.britetra.GaitPro.Utility.Module;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public class moduleAdapter extends RecyclerView.Adapter<moduleAdapter.mViewHolder> {
    private Context mContext;
    private ItemClickListener mListener;
    private List<Module> mModules;

    private final String[] titles;

    /**
     * Codes passed as updateRow's type; each one decides which field updateRow changes and what
     * value means.
     */
    public int type_frame=0;
    public int type_battery=1;
    public int type_bodylocation=2;
    public int type_acc=3;
    /**
     * updateRow scans this view's attached children to find rows by tag.
     */
    private RecyclerView rv;
    /**
     * Indexed by adapter position, so the array needs at least as many entries as there are listed
     * modules.
     */
    private int[] moduleColors;
    private GestureDetector mGestureDetector;

    public  moduleAdapter(Context context, RecyclerView rv, ItemClickListener itemClickListener){
        mContext=context;
        this.rv=rv;
        mListener =itemClickListener;
        titles= context.getResources().getStringArray(R.array.bodyLocations);
        // only modules whose BLE status is 2 (connected) are listed
        mModules= BSN_Service.getModules_list().stream().filter(module -> module.getBle_status() == 2).collect(Collectors.toList());

        moduleColors=mContext.getResources().getIntArray(R.array.moduleColors);
        mGestureDetector= new GestureDetector(context, new GestureListener());
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_module, parent, false);
        return new mViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final moduleAdapter.mViewHolder holder, final int position) {

        Module module = mModules.get(position);
        // The MAC tag is what updateRow compares against to find this row.
        holder.itemView.setTag(module.getMac());
        // Resets the plain background on each bind, because updateRow may have left a recycled
        // view highlighted.
        holder.itemView.setBackground( ContextCompat.getDrawable(mContext,R.drawable.bg_row));
        // Returning true consumes the long press so it does not also act as a click.
        holder.itemView.setOnLongClickListener(view -> {
            if (mListener !=null) mListener.onItem_showMe( module);
            return  true;
        });

        holder.btn_active.setChecked(module.isSelected());
        holder.module_name.setText(module.getBleDevice().getName());
        holder.module_mac.setText(module.getBleDevice().getMac());
        // IMU_location_index selects an entry from the bodyLocations titles.
        holder.mSelected_body_location.setText( titles[module.getHw_interface().IMU_location_index]);
        // Reports the switch's new checked state first, then a general click for the same module.
        holder.btn_active.setOnClickListener(view -> {
            if (mListener !=null) mListener.onItem_active(module, position, holder.btn_active.isChecked());
            if (mListener !=null) mListener.onItem_click(module, position);

        });
        // The colour is picked by position, not by module, so it follows the row order.
        holder.module_color.setColorFilter(moduleColors[position]);
        // Highlights this row and clears every other visible row through updateRow, then reports
        // the click.
        holder.itemView.findViewById(R.id.frame_module).setOnClickListener(view -> {
            updateRow(module.getBleDevice().getMac(),type_frame,0);
            if (mListener !=null) mListener.onItem_click(module, position);
        });

        // An accRange of 8 shows as "±8g".
        holder.module_acc.setText( MessageFormat.format("±{0}g", module.getHw_interface().accRange));
        // Range taps reach the listener only while the module's switch is on.
        holder.module_acc.setOnClickListener(view -> {
            if(holder.btn_active.isChecked())
                if (mListener !=null) mListener.onItem_acc(module, position);
        });

    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    public interface ItemClickListener {
        void onItem_acc(Module module, int position);
        void onItem_click(Module module, int position);
        void onItem_showMe(Module module);
        void onItem_active(Module module, int position,boolean isChecked);
    }

    public class mViewHolder extends RecyclerView.ViewHolder {
        private final TextView module_name,mSelected_body_location,module_mac,module_acc;
        private final ImageView module_color;
        private final SwitchCompat btn_active;

        private mViewHolder(View view) {
            super(view);
            this.mSelected_body_location = view.findViewById(R.id.selected_body_location);
            this.module_name=view.findViewById(R.id.module_name);
            this.module_mac=view.findViewById(R.id.module_mac);
            this.module_color = view.findViewById(R.id.module_color);
            this.module_acc = view.findViewById(R.id.module_acc);
            this.btn_active=view.findViewById(R.id.btn_active);

        }

    }

    // Updates the visible row tagged with mac; the meaning of the value depends on type
    public void updateRow(String mac, int type, int value) {
        int c=rv.getChildCount();
        for (int i = 0; i < c; i++) {
            final View row = rv.getChildAt(i);
            // Rows whose tag equals the MAC get the update; for type_frame every other row is
            // reset instead.
            if(row.getTag().equals(mac)){
                if (type==type_acc){
                    Log.e("mac", "updateAcc: "+ mac+" ~> "+value );
                    TextView module_acc = row.findViewById(R.id.module_acc);
                    module_acc.setText(MessageFormat.format("±{0}g", value));
                } else if (type==type_bodylocation){
                    Log.e("mac", "updateLocation: "+ mac+" ~> "+value );
                    TextView selected_body_location = row.findViewById(R.id.selected_body_location);
                    // value is an index into titles, and it is also stored on the module so that
                    // later binds show the new location.
                    selected_body_location.setText(titles[value]);
                    BSN_Service.getModule(mac).getHw_interface().IMU_location_index=value;
                }else if (type==type_battery){
                    Log.e("mac", "updateBattery: "+ mac+" ~> "+value+"%" );
                    TextView battery_percent = row.findViewById(R.id.battery_percent);
                    battery_percent.setText(MessageFormat.format("{0}%", value));
                    ImageView battery_icon = row.findViewById(R.id.battery_icon);
                    // Thresholds: 15 shows the low icon, 35 the medium icon, and 50 or more the
                    // full icon.
                    if(value<20)
                        battery_icon.setImageResource(R.drawable.ic_battery_low);
                    else   if(value<50)
                        battery_icon.setImageResource(R.drawable.ic_battery_medium);
                    else
                        battery_icon.setImageResource(R.drawable.ic_battery_full);
                }else if (type==type_frame){
                    // The matching row turns red while the else branch gives every other visible
                    // row a plain background, so at most one visible row stays highlighted.
                    row.setBackground( ContextCompat.getDrawable(mContext,R.drawable.bg_row_module_selected_red));
                }
            }else {
                if (type==type_frame){
                    row.setBackground( ContextCompat.getDrawable(mContext,R.drawable.bg_row));
                }
            }
        }
    }

}

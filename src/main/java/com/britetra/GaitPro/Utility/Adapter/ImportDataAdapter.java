/*
 * Shows import records as rows with file name, body location, formatted date, size and the
 * assigned user, and reports taps to a dataItemHandler by list position. While an item is
 * importing, its tap handlers do nothing and the import button shows progress instead of its
 * label. updatePrecent and itemRemove change the list and trigger the rebind that redraws these
 * states.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.importDataEntity;

import java.util.List;

public class ImportDataAdapter extends RecyclerView.Adapter<ImportDataAdapter.mViewHolder> {

    private List<importDataEntity> mList;
    private Context mContext;

    private String[] bodyParts;
    private dataItemHandler callback;

    /**
     * Passed to PreferenceTools.showDate to choose the calendar used for every row's date.
     */
    private boolean isJalali;

    public ImportDataAdapter(Context context, List<importDataEntity> mList, boolean isJalali, dataItemHandler cb) {
        this.mContext = context;
        this.callback = cb;
        this.mList = mList;
        this.isJalali = isJalali;

        // Loaded once; each item's body location is an index into this array.
        bodyParts = context.getResources().getStringArray(R.array.bodyLocations);
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_import_record, parent, false);

        return new mViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull mViewHolder holder, @SuppressLint("RecyclerView") int position) {
        importDataEntity item = mList.get(position);


        holder.mFile_name.setText(item.getFile_name());
        // getBody_location() must be within 0 to bodyParts.length - 1 or the lookup throws.
        holder.mLocation.setText(bodyParts[item.getBody_location()]);
        // The stored date is a numeric string; Long.valueOf throws NumberFormatException on
        // anything else.
        holder.mDate.setText(PreferenceTools
                .showDate(Long.valueOf(item.getDate()), isJalali, true, false));
        holder.mSize.setText(item.getSize());
        // Each handler reports the position captured at this bind and ignores taps while the item
        // is importing.
        holder.mDate.setOnClickListener(v -> {
            if(!item.isImporting())
                callback.changeDate(position);
        });
        holder.mLocation.setOnClickListener(v -> {
            if(!item.isImporting())
            callback.changeBodyLocation(position);
        });

        // A missing user name blocks the import with a toast before the importing flag is checked;
        // otherwise onImport fires only when the item is not already importing.
        holder.mBtn_import.setOnClickListener(v -> {
            if (TextUtils.isEmpty(item.getUser_fullname())){
                Toast.makeText(mContext, "Please Select/Add user", Toast.LENGTH_SHORT).show();
            }else {
                if (!item.isImporting())
                    callback.onImport(position);
            }
        });

        // A selected or existing user shows the name with the dark button and opens changeUser.
        // Otherwise isUser_withRegex decides between Add user (addUser with the item's user id)
        // and Select user (changeUser).
        if (item.isUser_selected() || item.isUser_exist()){
            holder.mBtn_import.setText("Import");
            holder.mFull_name.setText(item.getUser_fullname());

            holder.mFull_name.setTextColor(mContext.getResources().getColor(R.color.textTitle));
            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_red_dark_2));
            holder.mFull_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_snipper, 0, 0, 0);
            holder.mFull_name.setOnClickListener(v -> {
                if(!item.isImporting())
                    callback.changeUser(position);
            });
        }else {
            holder.mBtn_import.setText("Import");

            holder.mFull_name.setTextColor(mContext.getResources().getColor(R.color.textTitle));
            holder.mFull_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_add, 0, 0, 0);
            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_red_light_2));
            if (item.isUser_withRegex()){
                holder.mFull_name.setText("Add user");
                holder.mFull_name.setOnClickListener(v -> {
                    if(!item.isImporting())
                        callback.addUser(position, item.getUser_id());
                });
            }else {
                holder.mFull_name.setText("Select user");
                holder.mFull_name.setOnClickListener(v -> {
                    if(!item.isImporting())
                    callback.changeUser(position);
                });
            }
        }

        // Runs after the branches above so progress overrides their text and background. For
        // example, percent 40 shows "40%", and 0 or less shows "...".
        if(item.isImporting()){
            if(item.getPercent() > 0)
                holder.mBtn_import.setText(item.getPercent() + "%");
            else
                holder.mBtn_import.setText("...");

            holder.mBtn_import.setBackground(mContext.getResources().getDrawable(R.drawable.button_red_light_2));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(mList == null)
            return 0;
        return mList.size();
    }

    public void updateAdapterData(List<importDataEntity> data) {
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * Removes the item from the backing list and rebinds every row, so positions captured in click
     * handlers match the shortened list.
     */
    public void itemRemove(int position) {
        mList.remove(position);
        notifyItemRemoved(position);

        notifyDataSetChanged();
    }

    /**
     * Stores progress on the item and rebinds that row; the percent is shown only while
     * isImporting() is true.
     */
    public void updatePrecent(int index, int percent) {
        mList.get(index).setPercent(percent);
        notifyItemChanged(index);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        TextView mFile_name, mSize;
        TextView mFull_name, mLocation;
        TextView mDate;
        TextView mBtn_import;

        public mViewHolder(@NonNull View itemView) {
            super(itemView);

            mFile_name = itemView.findViewById(R.id.file_name);
            mFull_name = itemView.findViewById(R.id.user_fullname);
            mLocation = itemView.findViewById(R.id.trial_name);
            mDate = itemView.findViewById(R.id.record_date);
            mSize = itemView.findViewById(R.id.data_size);
            mBtn_import = itemView.findViewById(R.id.btn_import);
        }
    }

    public interface dataItemHandler {
        void onImport(int index);

        void changeUser(int index);

        void changeBodyLocation(int index);

        void changeDate(int index);

        void addUser(int index, int user_id);
    }
}

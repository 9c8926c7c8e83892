/*
 * Shows a trial's records in a RecyclerView, one row per recordEntity, with its id title, body
 * locations, date, duration and sync badge. Clicks and long clicks are forwarded to the
 * recordsEventHandler supplied by the caller, which opens or deletes the record. The body-location
 * names and the calendar choice are loaded once in the constructor. updateAdapterData swaps in a
 * new list, and clear empties the current list in place; both redraw everything.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TrialRecordsAdapter extends RecyclerView.Adapter<TrialRecordsAdapter.mViewHolder> {
    private final Context mContext;
    private List<recordEntity> results;
    private final recordsEventHandler recordsEventHandler;
    private boolean isJalali = true;
    /**
     * Names indexed by the numbers stored in each record's body location string.
     */
    private String[] bodyLocations;

    public TrialRecordsAdapter(Context context, List<recordEntity> results, recordsEventHandler recordsEventHandler) {
        mContext = context;
        this.results = results;
        this.recordsEventHandler = recordsEventHandler;
        isJalali = BSN_Application.isJalali();

        bodyLocations = context.getResources().getStringArray(R.array.bodyLocations);
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_record, parent, false);
        return new mViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, int position) {
        recordEntity result = results.get(position);

        // The record_title string resource is formatted with the record id.
        holder.record_id.setText(String.format(mContext.getString(R.string.record_title), result.getId()));

        // body locations are stored as comma separated indexes into the bodyLocations array
        String modules = "";
        // For a stored value of "0,2", the row shows bodyLocations[0] and bodyLocations[2] joined
        // by ", ". A part that is not a number or is outside the array throws while binding.
        if (!TextUtils.isEmpty(result.getBody_location())) {
            modules = Arrays.stream(result.getBody_location().split(","))
                    .map(s -> bodyLocations[Integer.parseInt(s)])
                    .collect(Collectors.joining(", "));
        }
        holder.record_modules.setText(modules);
        holder.record_date.setText(PreferenceTools.showDate(result.getDate(), isJalali, true, false));
        holder.record_duration.setText(PreferenceTools.milliToTime(result.getTime()));

        // Choosing the sync icon and title from the record's flags is left to
        // PreferenceTools.syncStyle_report.
        PreferenceTools.syncStyle_report(result.isSynced(), result.isRecord_imported(), result.isRecord_synced(), result.getRaw(), result.getSync_id(), holder.sync_icon, holder.sync_title, mContext);

        holder.itemView.setOnClickListener(v -> recordsEventHandler.viewRecord(v, result));

        // The position is captured at bind time and passed on with the id, so it is only current
        // until the rows shift.
        holder.itemView.setOnLongClickListener(v -> {
            recordsEventHandler.deleteRecord(position, result.getId());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void updateAdapterData(List<recordEntity> data) {
        this.results = data;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object the caller supplied, so the caller's list becomes empty too. An
     * unmodifiable list throws UnsupportedOperationException here.
     */
    public void clear() {
        this.results.clear();
        notifyDataSetChanged();
    }

    public interface recordsEventHandler {
        void deleteRecord(int position, int id);
        void viewRecord(View view, recordEntity model);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        private final TextView record_id;
        private final TextView record_modules;
        private final TextView record_date;
        private final TextView record_duration;
        private final TextView sync_title;
        private final ImageView sync_icon;

        private mViewHolder(View view) {
            super(view);
            record_id = view.findViewById(R.id.record_id);
            record_modules = view.findViewById(R.id.record_modules);
            record_date = view.findViewById(R.id.record_date);
            record_duration = view.findViewById(R.id.record_duration);
            sync_title = view.findViewById(R.id.sync_title);
            sync_icon = view.findViewById(R.id.sync_icon);
        }
    }
}

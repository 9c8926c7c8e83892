/*
 * Shows a user's records in a RecyclerView with a dark row layout. Each row shows an id title,
 * date, duration, a fixed record-type tag, a sync badge and a source label. fixHeader sets the
 * margins that onBindViewHolder applies on every bind, giving the first row a larger top margin to
 * clear a header. Tap and long-press events go to the recordsEventHandler, and remove only
 * animates a deletion the caller has already made in the list.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;

import java.util.List;

public class UserRecordsAdapter extends RecyclerView.Adapter<UserRecordsAdapter.mViewHolder> {

    private List<recordEntity> results;
    private recordsEventHandler recordsEventHandler;
    private final String[] recordType;
    private final String[] userType;
    private Context mContext;
    private final String[] bodyLocation;
    private boolean isJalali = true;
    /**
     * Holds the row bound most recently; it is reassigned on every bind.
     */
    private View itemView = null;
    /**
     * Both margins are 0 until fixHeader is called; margin_top applies only to position 0.
     */
    private int margin = 0, margin_top = 0;

    /**
     * The calendar choice is taken from the caller, not read from the application.
     */
    public UserRecordsAdapter(Context context, List<recordEntity> results, boolean isJalali, recordsEventHandler recordsEventHandler) {
        this.results = results;
        this.recordsEventHandler = recordsEventHandler;
        this.isJalali = isJalali;
        this.mContext = context;

        recordType = this.mContext.getResources().getStringArray(R.array.recordType);
        userType = this.mContext.getResources().getStringArray(R.array.userType);
        bodyLocation = this.mContext.getResources().getStringArray(R.array.bodyLocations);
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_record_dark, parent, false);
        return new mViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, final int position) {
        final recordEntity result = results.get(position);
        itemView = holder.itemView;

        // the first row gets the header offset as its top margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
        // With fixHeader(120, 8), position 0 gets a top margin of 120 and every other row gets 8.
        // The margins are set on every bind because a recycled first row would otherwise keep the
        // header offset.
        layoutParams.setMargins(margin, position == 0 ? margin_top : margin, margin, margin);
        itemView.requestLayout();

        holder.mTitle.setText(String.format(mContext.getString(R.string.record_title), result.getId()));
        holder.record_date.setText(PreferenceTools.showDate(result.getDate(), isJalali, true, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordsEventHandler.viewRecord(result);
            }
        });

        holder.record_duration.setText(PreferenceTools.milliToTime(result.getTime()));

        holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_report));
        // Every row gets the first recordType label and the live tag background, whatever the
        // record holds.
        holder.record_type.setText(recordType[0]);
        holder.record_type.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_tag_live));

        // PreferenceTools.syncStyle styles the sync badge from the synced and imported flags and
        // the sync id.
        PreferenceTools.syncStyle(result.isSynced(), result.isRecord_imported(), result.getSync_id(), holder.sync_status, mContext);

        // An imported record that is not synced reads "from SD", and any synced record reads "from
        // Server". All others hide the label with GONE, which also clears a label left on a
        // recycled row.
        if (result.isRecord_imported() && !result.isSynced()) {
            holder.record_imported.setText("from SD");
            holder.record_imported.setVisibility(View.VISIBLE);
        } else if (result.isSynced()) {
            holder.record_imported.setText("from Server");
            holder.record_imported.setVisibility(View.VISIBLE);
        } else
            holder.record_imported.setVisibility(View.GONE);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is captured at bind time; remove rebinds the following rows so this
                // value stays current.
                recordsEventHandler.deleteRecord(position, result.getId());
                return true;
            }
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

    public void clear() {
        this.results.clear();
        notifyDataSetChanged();
    }

    /**
     * The record must already be removed from results. The range from position to the new end is
     * rebound so each row gets its current position.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Rebinds every row so the new margins take effect at once.
     */
    public void fixHeader(int margin_top, int margin) {
        this.margin = margin;
        this.margin_top = margin_top;
        notifyDataSetChanged();
    }

    public interface recordsEventHandler {
        void deleteRecord(int position, int id);

        void viewRecord(recordEntity result);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView record_type;
        private final TextView record_locatin;
        private final TextView record_imported;
        private final TextView record_date;
        private final TextView record_duration;
        private final ImageView icon;
        private final TextView sync_status;

        private mViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            record_type = view.findViewById(R.id.record_type);
            record_locatin = view.findViewById(R.id.record_locatin);
            record_imported = view.findViewById(R.id.record_imported);
            record_date = view.findViewById(R.id.record_date);
            record_duration = view.findViewById(R.id.record_duration);
            icon = view.findViewById(R.id.icon);
            sync_status = view.findViewById(R.id.sync_status);
        }
    }
}

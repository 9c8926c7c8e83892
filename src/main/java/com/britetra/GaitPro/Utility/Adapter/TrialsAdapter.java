/*
 * Lists trials in a RecyclerView, showing each trial's id, name, owner's full name, date, done
 * icon and sync status. Taps go to viewTrial, and long presses go to deleteTrial with the position
 * and id captured at bind time. updateAdapterData and clear redraw the whole list. remove only
 * animates a deletion that the caller has already made in the list.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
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
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.List;

public class TrialsAdapter extends RecyclerView.Adapter<TrialsAdapter.mViewHolder> {

    private final Context mContext;
    private List<trialEntity> results;
    private final trialsEventHandler trialsEventHandler;
    private boolean isJalali = true;

    public TrialsAdapter(Context context, List<trialEntity> results, trialsEventHandler trialsEventHandler) {
        mContext = context;
        this.results = results;
        this.trialsEventHandler = trialsEventHandler;
        isJalali = BSN_Application.isJalali();
    }

    @NonNull
    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new mViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trial, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final mViewHolder holder, int position) {
        final trialEntity result = results.get(position);

        holder.mId.setText(String.format(mContext.getString(R.string.id), result.getId()));
        holder.mTitle.setText(result.getName());
        // The user_full_name resource is formatted with the first and last name, in that order.
        holder.mUser_name.setText(String.format(mContext.getString(R.string.user_full_name), result.getFirstName(), result.getLastName()));
        holder.mDate.setText(PreferenceTools.showDate(result.getDate(), isJalali, true, false));
        // The icon is set on both outcomes so a recycled row does not keep the previous trial's
        // icon.
        holder.mIcon.setImageResource(result.isDone() ? R.drawable.ic_trial : R.drawable.ic_trial_empty);

        holder.itemView.setOnClickListener(v -> trialsEventHandler.viewTrial(result));

        // Logs the sync flag and id of every row each time it is bound.
        Log.e("onBindViewHolder", "result.isSynced():"+result.isSynced()+" result.getSync_id():"+result.getSync_id());
        // PreferenceTools.syncStyle_user styles the status view from the sync flag and the sync
        // id.
        PreferenceTools.syncStyle_user(result.isSynced(), result.getSync_id(), holder.mSync_status, mContext);

        // The captured position is only valid until the list changes. remove rebinds the following
        // rows to refresh it.
        holder.itemView.setOnLongClickListener(v -> {
            trialsEventHandler.deleteTrial(position, result.getId());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void updateAdapterData(List<trialEntity> data) {
        this.results = data;
        notifyDataSetChanged();
    }

    public void clear() {
        this.results.clear();
        notifyDataSetChanged();
    }

    /**
     * The item must already be gone from results. For example, after deleting position 1 from 5
     * items, getItemCount is 4, so positions 1 to 3 are rebound with their new positions.
     */
    public void remove(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public interface trialsEventHandler {
        void deleteTrial(int position, int id);
        void viewTrial(trialEntity result);
    }

    public static class mViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mId;
        private final TextView mTitle;
        private final TextView mUser_name;
        private final TextView mDate;
        private final TextView mSync_status;

        private mViewHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.icon);
            mId = view.findViewById(R.id.id);
            mTitle = view.findViewById(R.id.title);
            mUser_name = view.findViewById(R.id.user_name);
            mDate = view.findViewById(R.id.date);
            mSync_status = view.findViewById(R.id.sync_status);
        }
    }
}

/*
 * Backs a ListView of trials that can be searched through Android's Filter. getView reads
 * trialsList_filtered, which starts as the full list. performFiltering builds a case-insensitive
 * name-or-description match on a background thread, and publishResults swaps it in and redraws. A
 * null entry stands for the add-trial row, which gets its own layout and calls onAdd_trial.
 * Tapping a trial row calls onSelect with the trial and its position in the shown list.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.ArrayList;
import java.util.List;

public class TrialSearchableAdapter extends BaseAdapter implements Filterable {
    /**
     * The unfiltered source list; each search starts again from it, not from the previous result.
     */
    private final List<trialEntity> trialsList;
    /**
     * The list getCount and getView read. It is the same object as trialsList until a non-empty
     * search replaces it.
     */
    private List<trialEntity> trialsList_filtered;
    private final TrialAdapterListener listener;
    private final Context mContext;
    private boolean isJalali;

    /**
     * When isEmpty is true, a null is appended to the caller's own list. The list must therefore
     * accept additions, and the caller sees the extra entry.
     */
    public TrialSearchableAdapter(Context context, List<trialEntity> trials, boolean isEmpty, TrialAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.trialsList = trials;
        this.isJalali = BSN_Application.isJalali();
        this.trialsList_filtered = trials;
        // a null entry is shown as the "new trial" row
        if (isEmpty)
            trials.add(null);
    }

    @Override
    public int getCount() {
        return trialsList_filtered.size();
    }

    /**
     * Every position returns a null item and id 0, so the trial reaches the caller only through
     * TrialAdapterListener.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        ViewHolder holder;
        // The "add trial" row has no holder, so it is never reused for a trial.
        if (convertView == null || convertView.getTag() == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.row_trial_searchable, null, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final trialEntity trial = trialsList_filtered.get(i);
        if (trial != null) {
            holder.mId.setText(String.format(mContext.getString(R.string.id), trial.getId()));
            holder.mTitle.setText(trial.getName());
            // An empty description is shown as "---" so the row never looks blank.
            holder.mDesc.setText(trial.getDescription().isEmpty() ? "---" : trial.getDescription());
            holder.mDate.setText(PreferenceTools.showDate(trial.getDate(), isJalali, true, false));
            holder.mTime.setText(PreferenceTools.showTime(trial.getDate()));
            // Done trials get the filled icon with a translucent filter and dimmer text. Both
            // branches set the icon and colours because a recycled row still has the previous
            // trial's styling.
            if(trial.isDone()) {
                holder.mIcon.setImageResource(R.drawable.ic_trial);
                holder.mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.alpha50), PorterDuff.Mode.SRC_ATOP);
                holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
                holder.mDesc.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc_light));
            } else {
                holder.mIcon.setImageResource(R.drawable.ic_trial_empty);
                holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
                holder.mDesc.setTextColor(ContextCompat.getColor(mContext, R.color.textDesc));
            }


            // i is the index in the filtered list, not in trialsList.
            row.setOnClickListener(v -> listener.onSelect(trial, i));
        } else {
            // A holder was set up above but is discarded here. The untagged add-trial view is
            // returned, so it will not be reused as a trial row.
            row = LayoutInflater.from(mContext).inflate(R.layout.row_empty_trial, null, false);
            row.findViewById(R.id.new_trial).setOnClickListener(view -> listener.onAdd_trial());
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a worker thread, so the shown list changes only in publishResults.
                List<trialEntity> filtered;
                // An empty query restores the full list, so the add-trial null entry, if present,
                // comes back.
                if (charString.isEmpty()) {
                    filtered = trialsList;
                } else {
                    List<trialEntity> filteredList = new ArrayList<>();
                    // Null entries are skipped, so the add-trial row is hidden while any search
                    // text is present.
                    for (trialEntity row : trialsList) {
                        // match on name or description
                        if (row != null && (row.getName().toLowerCase().contains(charString.toLowerCase())
                                || row.getDescription().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so replacing the shown list here and then notifying keeps
                // getView and getCount in step.
                trialsList_filtered = (List<trialEntity>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private static class ViewHolder {
        private final TextView mId, mTitle, mDesc, mDate, mTime;
        private final ImageView mIcon;

        private ViewHolder(View row) {
            mId = row.findViewById(R.id.id);
            mTitle = row.findViewById(R.id.title);
            mDesc = row.findViewById(R.id.desc);
            mDate = row.findViewById(R.id.date);
            mIcon = row.findViewById(R.id.icon);
            mTime = row.findViewById(R.id.time);
        }
    }

    public interface TrialAdapterListener {
        void onSelect(trialEntity model, int position);
        void onAdd_trial();
    }
}

/*
 * Lists synced trials in a RecyclerView, with endless-scroll paging. Null entries in the data list
 * are drawn as progress rows, and all other entries are drawn as trial rows showing name, date and
 * a Duplicated or Synced badge. A scroll listener attached in the constructor calls the registered
 * OnLoadMoreListener when the last visible row comes near the end. The isLoading flag then blocks
 * further requests until the caller calls setLoaded. The data is swapped through
 * updateAdapterData, and the caller must raise its own change notification afterwards.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Connection.models.sync.TrialSynced;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Interface.OnLoadMoreListener;
import com.britetra.GaitPro.Utility.PreferenceTools;

import java.util.Collections;
import java.util.List;

public class SyncAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; a null list entry
     * maps to the loading type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private SyncList_Listener mSyncList_Listener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Refreshed on every scroll event from the layout manager and compared against
     * visibleThreshold.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true once a load is requested and cleared only by setLoaded, so at most one request is
     * outstanding at a time.
     */
    private boolean isLoading = false;
    /**
     * With 20 items and the last visible position at 18, 20 <= 18 + 2 holds and a load is
     * requested; at position 17 it does not.
     */
    private final int visibleThreshold = 2;
    boolean isMore_available = true;

    /**
     * Only replaces the list reference and notifies nothing, so the RecyclerView redraws when the
     * caller calls a notify method.
     */
    public void updateAdapterData(List<TrialSynced> data) {
        this.mData_list = data;
    }

    /**
     * Starts as an empty list so getItemCount returns 0 before the first data arrives.
     */
    private List<TrialSynced> mData_list = Collections.emptyList();
    private boolean isJalali = true;

    public SyncAdapter(Context context, RecyclerView recyclerView, SyncList_Listener mSyncList_Listener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mSyncList_Listener = mSyncList_Listener;

        // Read once, so a later change to the calendar setting shows up only in a newly built
        // adapter.
        isJalali = BSN_Application.isJalali();
        // Precondition: the RecyclerView must already have a LinearLayoutManager when this adapter
        // is built. A null manager is captured here and fails at the first scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // ask for more items once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so scrolling requests nothing more
                    // until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new SyncAdapter.MainViewHolder(mLayoutInflater.inflate(R.layout.row_sync_record, parent, false));
        } else
            return new SyncAdapter.LoadingViewHolder(mLayoutInflater.inflate(R.layout.row_progress, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The caller appends a null entry to show a spinner at the end of the list while a page
        // loads.
        return mData_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holders, final int position) {
        // Loading rows have nothing to bind, so only trial rows are filled in.
        if (holders instanceof MainViewHolder) {
            SyncAdapter.MainViewHolder holder = (SyncAdapter.MainViewHolder) holders;
            final TrialSynced mData = mData_list.get(position);
            holder.mTrial_name.setText(mData.getTrialName());
            holder.mTrial_date.setText(PreferenceTools.showDate(mData.getDate(), isJalali, true, false));
            // Both branches set the tint and text, so a recycled row never keeps the badge of its
            // previous trial.
            if(mData.isDuplicated()) {
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.yellowDark));
                holder.mSync_status.setText("Duplicated");
            } else {
                holder.mStatus.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green));
                holder.mSync_status.setText("Synced");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list being passed to updateAdapterData.
        return mData_list == null ? 0 : mData_list.size();
    }

    /**
     * Must be called after the requested page has been appended; otherwise onLoadMore is never
     * called again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setMore_available(boolean more_available) {
        isMore_available = more_available;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public interface SyncList_Listener {
        void onTouch(String id);
    }

    static class MainViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTrial_date, mTrial_name, mSync_status;
        private final AppCompatImageView mStatus;

        public MainViewHolder(View itemView) {
            super(itemView);
            mTrial_date = itemView.findViewById(R.id.record_date);
            mTrial_name = itemView.findViewById(R.id.trial_name);
            mSync_status = itemView.findViewById(R.id.sync_status);
            mStatus = itemView.findViewById(R.id.status);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}

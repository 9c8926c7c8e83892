/*
 * Shows a user's trials as RecyclerView rows with an id, name, date, a done or empty icon and a
 * sync status, and passes taps and long presses to a trialsEventHandler. The caller owns the list:
 * updateAdapterData swaps it, clear empties it in place, and remove only announces a removal, so
 * the caller must already have taken the item out of results. fixHeader sets the margins that
 * onBindViewHolder applies on each bind, with a separate top margin for the first row.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.List;

public class UserTrialsAdapter extends RecyclerView.Adapter<UserTrialsAdapter.mViewHolder>{


  private List<trialEntity> results;
  private final Context mContext;
  private final UserTrialsAdapter.trialsEventHandler trialsEventHandler;
  /**
   * Read once in the constructor and passed to PreferenceTools.showDate, so a later change of the
   * calendar setting shows only in a new adapter.
   */
  private boolean isJalali = true;

  /**
   * Margins in pixels set by fixHeader. Both start at zero, so rows have no margin until it is
   * called.
   */
  private  int margin=0;
  private  int margin_top=0;

  public UserTrialsAdapter(Context context, List<trialEntity> results, UserTrialsAdapter.trialsEventHandler trialsEventHandler)
  {
    this.mContext =context;
    this.results = results;
    this.trialsEventHandler = trialsEventHandler;
    isJalali = BSN_Application.isJalali();
  }

  @Override

  public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_user_trial, parent, false);

    return new mViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final mViewHolder holder, int position) {
    final int listPosition =position ;
    final trialEntity result = results.get(position);

    // adding margin to card
    View v = holder.itemView;
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    // adding margin
    layoutParams.setMargins(margin,(position ==0)?margin_top:margin ,margin,margin);
    v.requestLayout();

    holder.mId.setText(String.format(mContext.getString(R.string.id),result.getId()));
    holder.mTitle.setText(result.getName());
    holder.mDate.setText(PreferenceTools.showDate(result.getDate(),isJalali,true,false));
    holder.mIcon.setImageResource((result.isDone())?R.drawable.ic_trial:R.drawable.ic_trial_empty);
    holder.itemView.setOnClickListener(view->trialsEventHandler.viewTrial(result));
    Log.e("onBindViewHolder", "result.isSynced():"+result.isSynced()+" result.getSync_id():"+result.getSync_id());
    PreferenceTools.syncStyle_user(result.isSynced(), result.getSync_id(), holder.mSync_status, mContext);
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        Log.e("onLongClick: ","here");
        // listPosition is the position at bind time, so deleteTrial gets the index the row had
        // when it was last bound.
        trialsEventHandler.deleteTrial(listPosition,result.getId());
        return true;
      }
    });
  }

  @Override
  public int getItemCount() {
    return results.size();
  }

  public void updateAdapterData (List<trialEntity> data)
  {
    results=data;
    notifyDataSetChanged();
  }

  public void clear ()
  {
    results.clear();
    notifyDataSetChanged();
  }

  public void remove (int index)
  {
    // results is not changed here, so getItemCount is already the size after the caller's removal.
    // Removing index 2 from 5 rows (now 4) rebinds indices 2 and 3, so their captured positions
    // are refreshed.
    notifyItemRemoved(index);
    notifyItemRangeChanged(index, getItemCount()- index);
  }

  public void fixHeader(int pos , int margin) {
    this.margin =margin;
    this.margin_top =pos;
    notifyDataSetChanged();
  }


  public static class mViewHolder extends RecyclerView.ViewHolder {

    private final TextView mId;
    private final TextView mTitle;
    private final TextView mDate;
    private final TextView mSync_status;
    private final ImageView mIcon;
    private mViewHolder(View view) {
      super(view);

      mIcon = view.findViewById(R.id.icon);
      mId = view.findViewById(R.id.id);
      mTitle = view.findViewById(R.id.title);
      mDate = view.findViewById(R.id.date);
      mSync_status = view.findViewById(R.id.sync_status);

    }
  }


  public interface trialsEventHandler {
    void viewTrial(trialEntity trial);
    void deleteTrial(int index , int trial_id);
  }

}

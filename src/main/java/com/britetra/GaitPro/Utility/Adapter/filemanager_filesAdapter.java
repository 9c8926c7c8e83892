/*
 * Lists import records as RecyclerView rows showing the file name, date, body part and size. Each
 * row has import, remove and ble buttons that report the record's fields to a dataItemHandler. The
 * adapter works on the list given to its constructor: updateFiles refills that list with only the
 * entries of one user id, and itemRemove drops a row by position. The isExist flag is fixed at
 * construction and decides whether the ble button passes the record on or only calls
 * onUnknown_user.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.importEntity;

import java.util.ArrayList;
import java.util.List;

public class filemanager_filesAdapter extends RecyclerView.Adapter<filemanager_filesAdapter.mViewHolder>  {

  private List<importEntity> mList = new ArrayList<>();
  private Context mContext;
  private final boolean isJalali;
  private final boolean isExist;

  /**
   * Loaded once from resources. The getBody_part() of each shown record must be a valid index into
   * bodyParts.
   */
  private final String[] userType ;
  private final String[] bodyParts;

  private filemanager_filesAdapter.dataItemHandler callback;

  private int user_id;

  public filemanager_filesAdapter(Context context,int user_id, boolean isExist, List<importEntity> mList, boolean isJalali,filemanager_filesAdapter.dataItemHandler callback) {
    this.mContext = context;
    this.callback = callback;
    this.mList=mList;
    this.user_id= user_id;
    this.isJalali=isJalali;
    this.isExist =isExist;
    userType = context.getResources().getStringArray(R.array.userType);
    bodyParts = mContext.getResources().getStringArray(R.array.bodyLocations);
  }
  @NonNull
  @Override
  public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Both branches inflate the same row layout, and getItemViewType always returns 0, so every
    // row uses one holder type.
    switch (viewType)
    {
      case 0:
      {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_data_item, parent, false);
        return new mViewHolder(view);
      }

      default:
      {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_data_item, parent, false);
        return new mViewHolder(view);
      }
    }


  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull mViewHolder holder, int position) {
    Log.e("onBindViewHolder: ","files" );
    final importEntity item = mList.get(position);

    holder.mDate.setText(PreferenceTools.showDate(item.getDate(),isJalali,true,true));
    holder.mBodyPart.setText(bodyParts[item.getBody_part()]);
    holder.mFile_name.setText(item.getFile_name());
    holder.mSize.setText(PreferenceTools.sizeCalculate(item.getSize(),mContext));
    // Each button lambda captures the bind-time position and the record's user id as a String, so
    // the handler gets the index the row had when it was last bound.
    holder.btn_remove.setOnClickListener(view->callback.onRemoveRecord(position,item.getFile_name(),String.valueOf(item.getUser_id())));
    holder.btn_import.setOnClickListener(view->callback.onImportItem(position,item.getFile_name(),String.valueOf(item.getUser_id()),item.getSize(),item.getBody_part(),item.getDate()));
    holder.btn_ble.setOnClickListener(view->{
      // When isExist is false, none of the record's fields are passed on; only onUnknown_user is
      // called.
      if (isExist)  callback.onBleItem(position,item.getFile_name(),String.valueOf(item.getUser_id()),item.getSize(),item.getBody_part(),item.getDate());
      else  callback.onUnknown_user();
    });
  }

  @Override
  public int getItemCount() {
    if (mList == null) return 0;
    else  return mList.size();
  }

  @Override
  public int getItemViewType(int position) {

    return 0;
  }

  public void updateFiles (List<importEntity> data , int user_id)
  {

    Log.e("updateFiles: user_id ",""+user_id );
    // mList is the list the constructor received, so clearing it here also empties the caller's
    // list before the matching entries are copied back.
    mList.clear();
    for (int i = 0; i < data.size(); i++) {
      Log.e("updateFiles: getUser_id ",""+data.get(i).getUser_id() );
      // Keeps only entries whose user id equals the argument. For data with user ids 3, 5, 3 and
      // user_id 3, the adapter shows two rows in their original order. The user_id field is not
      // changed here.
      if (data.get(i).getUser_id()==user_id) mList.add(data.get(i));
    }
    notifyDataSetChanged();
  }

  public void setUser_id(int user_id)
  {
    this.user_id = user_id;
    notifyDataSetChanged();
  }

  public void itemRemove (int pos)
  {
    // pos must be inside the list, or remove throws IndexOutOfBoundsException.
    mList.remove(pos);
    notifyItemRemoved(pos);
    notifyDataSetChanged();
  }



  public static class mViewHolder extends RecyclerView.ViewHolder {



    private final TextView mFile_name;
    private final TextView mDate;
    private final TextView mBodyPart;
    private final TextView mSize;
    private final TextView btn_import;
    private final TextView btn_remove;
    private final TextView btn_ble;
    public mViewHolder(View view) {
      super(view);


      mFile_name = view.findViewById(R.id.file_name);
      mDate = view.findViewById(R.id.item_date);
      mBodyPart = view.findViewById(R.id.item_body_part);
      mSize = view.findViewById(R.id.item_size);
      btn_import = view.findViewById(R.id.item_import);
      btn_remove = view.findViewById(R.id.item_remove);
      btn_ble = view.findViewById(R.id.item_ble);

    }
  }

  public interface dataItemHandler {
    void onImportItem(int position,String file_name, String user_id, int size,int body_part, long date);
    void onRemoveRecord(int position,String file_name, String user_id);
    void onBleItem(int position,String file_name, String user_id, int size, int body_part, long date);
    void  onUnknown_user();

  }
}

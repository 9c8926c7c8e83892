/*
 * Lists users in a RecyclerView, each row showing the id, full name, user type with age, sync
 * status and photo, and reports taps and long presses through usersEventHandler. The type label
 * comes from the userType string array, loaded once in the constructor and indexed by the user's
 * type. updateAdapterData replaces the list, while removeUser and clear change the current list in
 * place. Each of them ends with a full notifyDataSetChanged.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.mViewHolder> {

  private List<userEntity> results;
  private usersEventHandler usersEventHandler;
  private boolean isJalali = true;
  private  Context mContext;
  private String[] userType;

  public UsersAdapter(Context context, List<userEntity> results, usersEventHandler usersEventHandler)
  {
    this.results=results;
    this.usersEventHandler = usersEventHandler;
    isJalali = BSN_Application.isJalali();
    mContext = context;
    // Each user's getType() must be a valid index into this array, or onBindViewHolder throws
    // ArrayIndexOutOfBoundsException.
    userType = context.getResources().getStringArray(R.array.userType);
  }

  @Override
  public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_user, parent, false);

    return new mViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final mViewHolder holder, int position) {
   final  userEntity result= results.get(position);
    // A click passes only the user's id, while a long press also passes the position captured at
    // bind time.
    holder.itemView.setOnClickListener(view->usersEventHandler.viewProfile(result.getId()));
    holder.user_id.setText(String.format(mContext.getString(R.string.user_title),result.getId()));
    holder.user_fullname.setText(String.format(mContext.getString(R.string.user_full_name),result.getFirstName(),result.getLastName()));
    holder.user_type.setText(String.format(mContext.getString(R.string.user_type_age),userType[result.getType()],PreferenceTools.showAge(result.getBirthday())));

    Log.e("Adapter", "getBirthday: "+result.getBirthday() );
    // Styles sync_status from the user's own sync flag and sync id, not a trial's.
    PreferenceTools.syncStyle_user(result.isSyncedUser(), result.getSync_userId(), holder.sync_status, mContext);
    PreferenceTools.getUserImage(result.getImage(),result.getGender(),holder.user_icon,mContext);
    final int listPosition =position ;
    holder.itemView.setOnLongClickListener(view -> {
      usersEventHandler.deleteUser(listPosition, result.getId());
      return true;
    });
  }

  @Override
  public int getItemCount() {
    return results.size();
  }

  public void updateAdapterData (List<userEntity> data)
  {
    results=data;
    notifyDataSetChanged();
  }

  public void removeUser (userEntity userEntity)
  {
    // Matches by id rather than by object identity, so a different entity instance with the same
    // id still removes the row.
    for (int i = 0; i < results.size() ; i++) {
      userEntity user = results.get(i);
      if (user.getId() ==userEntity.getId())
      {
        results.remove(i);
      }
    }
    notifyDataSetChanged();
  }

  public void clear ()
  {
    results.clear();
    notifyDataSetChanged();
  }


  /**
   * A non-static inner class, unlike the static holder in UserTrialsAdapter, so each holder keeps
   * a reference to its adapter.
   */
  public class mViewHolder extends RecyclerView.ViewHolder {

    private TextView sync_status;
    private RoundedImageView user_icon;
    private TextView user_id;
    private TextView user_fullname;
    private TextView user_type;

    private mViewHolder(View view) {
      super(view);
      user_id = view.findViewById(R.id.user_id);
      user_fullname = view.findViewById(R.id.user_fullname);
      user_type = view.findViewById(R.id.user_type);
      user_icon = view.findViewById(R.id.user_icon);
      sync_status = view.findViewById(R.id.sync_status);
    }
  }

  public interface usersEventHandler {
    void viewProfile(int selected_id);

    void deleteUser(int index , int id);
  }

}

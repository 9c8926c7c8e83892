/*
 * Shows users drawn from import records as rows, each row holding a nested list of files run by a
 * filemanager_filesAdapter, and only the selected user's row shows that nested list. Tapping a row
 * sends the user id to the host through dataItemHandler. updateFiles stores the selected id and
 * the file list, then rebinds every row so that only the matching row expands. File-level events
 * from the nested adapters come back through manageFile and go on to the same host callback.
 * current_userID and mAdapter are overwritten on every bind, so they always refer to the row bound
 * last.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.importEntity;

import java.util.ArrayList;
import java.util.List;

public class filemanager_usersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Row data; the constructor replaces this default with the caller's list, which may be null
     * (getItemCount allows for that).
     */
    private List<importEntity> mList_users = new ArrayList<>();
    /**
     * The whole file list, handed unchanged to each nested files adapter and shrunk in place by
     * fileRemove.
     */
    private List<importEntity> mList_files=new ArrayList<>();

    private boolean showFile = false;

    /**
     * Id of the row bound most recently; onBindViewHolder overwrites it on every bind.
     */
    private int current_userID;
    /**
     * Selected user whose files are shown; stays 0 until updateFiles sets it.
     */
    private int user_id = 0;
    private String[] userType;
    private String[] bodyParts;
    private dataItemHandler callback;
    /**
     * Nested adapter of the row bound last; updateFiles and fileRemove act on this instance only.
     */
    private filemanager_filesAdapter mAdapter;
    private boolean isJalali;

    public filemanager_usersAdapter(Context context,List<importEntity> list_users,List<importEntity> list_files, boolean isJalali, dataItemHandler callback) {
        this.mContext = context;
        this.callback = callback;
        this.isJalali = isJalali;
        this.mList_users = list_users;
        this.mList_files= list_files;
        // Indexed by getUser_type() when a known user is bound, so every stored type must be a
        // valid index.
        this.userType = context.getResources().getStringArray(R.array.userType);
        this.bodyParts = mContext.getResources().getStringArray(R.array.bodyLocations);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses this layout, since getItemViewType always returns 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final importEntity user = mList_users.get(position);
        current_userID=user.getUser_id();
        Log.e("RecyclerView", "users");

        ((UserViewHolder) holder).mRV_files.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        // A new files adapter is built on each bind, from this user's id, their exists flag and
        // the full shared file list.
        mAdapter=new filemanager_filesAdapter(mContext,user.getUser_id(),user.isExist(),mList_files,isJalali,manageFile);
        ((UserViewHolder) holder).mRV_files.setAdapter(mAdapter);

        // With user_id 7 set by updateFiles, the row for user 7 shows its file list and every
        // other row hides it.
        if(user_id==current_userID){
            ((UserViewHolder)holder).mRV_files.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        else
            ((UserViewHolder)holder).mRV_files.setVisibility(View.GONE);
        ((UserViewHolder)holder).mUserId.setText(String.format(mContext.getString(R.string.show_id), user.getUser_id()));
        ((UserViewHolder)holder).itemView.setOnClickListener(v -> callback.onGet_dirFiles(user.getUser_id()));

        // Known users get their image, an athlete icon for type 0 or a patient icon otherwise, and
        // a label; unknown users get placeholders and an add-user action.
        if (user.isExist()){
            PreferenceTools.getUserImage(user.getUser_image(), user.getUser_gender(), ((UserViewHolder) holder).mImage, mContext);

            ((UserViewHolder)holder).mUserType_img.setImageResource((user.getUser_type()==0 ? R.drawable.ic_athlete : R.drawable.ic_patient));
            ((UserViewHolder)holder).mFullname.setText(user.getUser_fullname());
            ((UserViewHolder)holder).mUserType.setText(userType[user.getUser_type()]);
            ((UserViewHolder)holder).mUserType.setTextColor(mContext.getColor(R.color.textDesc));
        }
        else {
            ((UserViewHolder) holder).mImage.setImageResource(R.drawable.ic_unknown);
            ((UserViewHolder)holder).mFullname.setText("Unknown");
            ((UserViewHolder)holder).mUserType_img.setImageResource(R.drawable.ic_user_add);
            ((UserViewHolder)holder).mUserType.setText("Create user");
            ((UserViewHolder)holder).mUserType.setTextColor(mContext.getColor(R.color.textTitle));
            ((UserViewHolder)holder).mUserAdd.setOnClickListener(v->callback.onAddUser(user.getUser_id()));
        }
        ((UserViewHolder)holder).mRemove.setOnClickListener(v->callback.onRemoveDir(user.getUser_id()));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null user list is treated as empty.
        if (mList_users == null)
            return 0;
        return mList_users.size();
    }

    /**
     * Holds the views of a single file row; onCreateViewHolder here never creates it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView mDate, mBodyPart, mSize;
        private ImageView btn_import, btn_remove;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mDate = itemView.findViewById(R.id.item_date);
            mBodyPart = itemView.findViewById(R.id.item_body_part);
            mSize = itemView.findViewById(R.id.item_size);
            btn_import = itemView.findViewById(R.id.item_import);
            btn_remove = itemView.findViewById(R.id.item_remove);
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder{
        private TextView mFullname, mUserType, mUserId;
        private ImageView mImage, mUserType_img, mRemove;
        private RecyclerView mRV_files;
        private LinearLayout mUserAdd;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage= itemView.findViewById(R.id.user_image);
            mFullname= itemView.findViewById(R.id.user_fullname);
            mUserId = itemView.findViewById(R.id.user_id);
            mUserAdd=itemView.findViewById(R.id.user_add);
            mUserType = itemView.findViewById(R.id.user_type);
            mUserType_img = itemView.findViewById(R.id.user_typeImg);
            mRemove = itemView.findViewById(R.id.btn_remove);
            mRV_files= itemView.findViewById(R.id.rv_files);
        }
    }

    /**
     * Host callbacks; the methods from onUnknown_user on are relayed from nested file adapters
     * through manageFile.
     */
    public interface dataItemHandler {
        void onGet_dirFiles(int user_id);

        void onUnknown_user();

        void onAddUser(int userId);

        void onRemoveDir(int userId);

        void onRemoveRecord(int position, String file_name, String user_id);

        void onImportItem(int position, String file_name, String user_id, int size, int bodyPart, long date);

        void onBleItem(int position, String file_name, String user_id, int size, int bodyPart, long date);

    }
    /**
     * notifyDataSetChanged only schedules the rebind, so mAdapter here is still the adapter from
     * the previous bind pass, and it gets the new id only when that row was the last one bound.
     */
    public void updateFiles(int user_id,List<importEntity> files){
        Log.e("updateFiles: ","user_id "+user_id+" current_userID:"+ current_userID );
        this.user_id=user_id;
        mList_files=files;
        notifyDataSetChanged();
        if(user_id==current_userID)
            mAdapter.setUser_id(user_id);

    }
    /**
     * position indexes the shared file list, and the same index is reported as removed to
     * mAdapter; if the selected user has no files left, their user row is dropped before every row
     * is rebound.
     */
    public void fileRemove(int position){
        mList_files.remove(position);
        mAdapter.notifyItemRemoved(position);
        if(!user_hasFile()){
            for (int i = 0; i < mList_users.size(); i++) {
                if(mList_users.get(i).getUser_id()==user_id)
                mList_users.remove(i);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Linear scan: true as soon as any file carries the selected user_id, false for an empty list.
     */
    private boolean user_hasFile(){
        for (int i = 0; i < mList_files.size(); i++) {
            if(mList_files.get(i).getUser_id()==user_id)
                return true;
        }
        return false;
    }
    /**
     * Passes each nested-adapter event to the host callback with its arguments unchanged.
     */
    filemanager_filesAdapter.dataItemHandler manageFile=new filemanager_filesAdapter.dataItemHandler() {
        @Override
        public void onRemoveRecord(int position, String file_name, String user_id) {
            callback.onRemoveRecord(position,file_name,user_id);
        }

        @Override
        public void onUnknown_user() {
            callback.onUnknown_user();
        }

        @Override
        public void onImportItem(int position, String file_name, String user_id, int size, int bodyPart, long date) {
            callback.onImportItem(position,file_name,user_id,size,bodyPart,date);
        }

        @Override
        public void onBleItem(int position, String file_name, String user_id, int size, int bodyPart, long date) {
            callback.onBleItem( position,  file_name,  user_id,  size,  bodyPart,  date);
        }

    };

}

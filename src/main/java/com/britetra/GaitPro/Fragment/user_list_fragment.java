/*
 * Lists every stored user from the Room database and opens a user's profile, deletes one user, or
 * runs bulk actions from a bottom-sheet menu. The view and adapter are set up in onViewCreated,
 * but the list is only filled in onResume, which queries all users each time, so any screen that
 * resumes this fragment gets fresh rows. Single deletions edit the held list in place, while
 * import and bulk delete requery through upDateList.
 */
package com.britetra.GaitPro.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.profileUser_list_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.remove_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.sync_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.UsersAdapter;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.util.ArrayList;
import java.util.List;

public class user_list_fragment extends Fragment {
    /**
     * Kept across onCreateView calls; the old view is detached from its parent before a new one is
     * inflated.
     */
    View view;

    private RecyclerView rv;

    private ImageView btn_add;
    private AppDatabase db;

    private UsersAdapter mAdapter;

    /**
     * Empty until the first onResume query; upDateList later replaces it with each new result.
     */
    private List<userEntity> rowList = new ArrayList<>();

    public user_list_fragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // On failure the error is logged and view keeps its earlier value, possibly null.
        try { view = inflater.inflate(R.layout.fragment_user_list, container, false);
        } catch (InflateException e) { Log.e("BriteTra", "onCreateView: " + e.getMessage()); }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // db must be set here because onResume, which runs after this, queries it through
        // upDateList.
        db = MainActivity.getDb();
        initView();
    }

    private void initView() {
        rv = view.findViewById(R.id.list);
        mAdapter = new UsersAdapter(getContext(), rowList, new UsersAdapter.usersEventHandler() {
            @Override
            public void viewProfile(int userId) {
                Bundle bundle= new Bundle();
                bundle.putInt("userId", userId);
                bundle.putString("prevFragment", "userList");
                Fragment fragment = new user_fragment();
                fragment.setArguments(bundle);
                // Passes userId and "prevFragment" = "userList", and adds the profile on top of
                // this list rather than replacing it, under the tag and back-stack name "profile".
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fm_body, fragment, "profile").addToBackStack("profile").commit();
            }

            @Override
            public void deleteUser(int position, int userID) {
                Log.e("BriteTra", "deleteUser");
                // Once removal is confirmed, the row is dropped at its adapter position and the
                // adapter is notified, with no new query; the empty placeholder shows when no
                // users remain.
                remove_df fm_removeRecord = new remove_df(getContext(), 1, userID, () -> {
                    Log.e("BriteTra", "deleteRecord: " + position);
                    rowList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyDataSetChanged();
                    view.findViewById(R.id.empty).setVisibility((rowList.size() > 0) ? View.GONE : View.VISIBLE);
                });
                fm_removeRecord.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);

        // Unlike opening a profile, the add form replaces this fragment, so coming back rebuilds
        // the view through onCreateView.
        view.findViewById(R.id.create_user).setOnClickListener(view -> getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fm_body, new user_add_fragment()).addToBackStack("addUser").commit());

        view.findViewById(R.id.btn_action).setOnClickListener(view -> {
            profileUser_list_df fragment = new profileUser_list_df(getContext(), item -> {
                switch (item) {
                    case R.id.btn_import_users:
                        // Import users
                        sync_df fm = new sync_df(getContext(), 0, 0, false, new sync_df.SyncListener() {
                            @Override
                            public void onSynced(int synced, int duplicated) {
                                Log.e("BriteTra", "onSynced: ");
                                upDateList();
                                Toast toast = Toast.makeText(getContext(), synced + " " + "Users Synced" + ", " + duplicated + " Duplicated", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            @Override
                            public void onToastMsg(String msg) {
                                Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        fm.show(getActivity().getSupportFragmentManager(), "sync_dialogFragment");
                        break;
                    case R.id.btn_add_user:
                        // Add user
                        Log.e("BriteTra", "initView: btn_add_user");
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fm_body, new user_add_fragment()).addToBackStack("addUser").commit();
                        break;
                    case R.id.btn_delete_users:
                        // Delete ALL users with ALL trials
                        remove_df fm_removeUser_records = new remove_df(getContext(), 2, 0, this::upDateList);
                        fm_removeUser_records.show(getActivity().getSupportFragmentManager(), "remove_dialogFragment");
                        break;
                }
            });
            fragment.show(getActivity().getSupportFragmentManager(), "profileUser_list_df");
        });
    }

    private void upDateList() {
        Log.e("BriteTra", "upDateList");
        // Each call swaps in a new list object, so later deleteUser positions refer to this latest
        // result.
        rowList = db.userDao().getAll();
        Log.e("BriteTra", "Users number: " + rowList.size());
        mAdapter.updateAdapterData(rowList);
        mAdapter.notifyDataSetChanged();

        view.findViewById(R.id.empty).setVisibility((rowList.size() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "yes");
        // Every resume requeries all users, including resumes called by hand from other fragments.
        upDateList();
    }
}

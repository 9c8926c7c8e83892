/*
 * Shows a dialog for choosing a user and a record type. Users are loaded from the Room user table
 * into a searchable list, and picking one stores its id in userId and writes the user's full name
 * into the search field. Two clickable rows act as a live/offline toggle: each click sets
 * record_type (0 or 1), swaps the row backgrounds and keeps exactly one radio button checked. The
 * initial state is applied by simulating a click on the row matching record_type. When re-created
 * from saved state, the dialog dismisses itself in onCreate.
 */
package com.britetra.GaitPro.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.UserSearchableAdapter;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.util.List;

public class recordEdit_df extends DialogFragment {

    public static final String TAG = "recordEdit_dialogFragment";
    private final Context mContext;

    private List<userEntity> users_list;
    private UserSearchableAdapter userAdapter;
    private String full_name, location;
    /**
     * userId starts as the value passed to the constructor and is replaced when a user is picked.
     * record_type is 0 for live and 1 for offline, and starts at 0.
     */
    private int userId, record_type;
    private ItemClickListener mListener;
    private AppDatabase db;

    public recordEdit_df(Context mContext, int userId, String location, String full_name, ItemClickListener mListener) {
        this.mListener = mListener;
        this.mContext = mContext;
        this.location = location;
        this.userId = userId;
        this.full_name = full_name;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public recordEdit_df() {
        this(null, 0, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = MainActivity.getDb();
        // Every stored user backs the adapter, and the search field filters from this list.
        users_list = db.userDao().getAll();

        EditText search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list);
        NumberPicker mChose = view.findViewById(R.id.choose);

        AppCompatRadioButton mCheck_live = view.findViewById(R.id.check_live);
        AppCompatRadioButton mCheck_offline = view.findViewById(R.id.check_offline);
        LinearLayout mLive = view.findViewById(R.id.ll_live);
        LinearLayout mOffline = view.findViewById(R.id.ll_offline);

        userAdapter = new UserSearchableAdapter(getContext(), users_list, false, new UserSearchableAdapter.UserAdapterListener() {
            @Override
            public void onUserSelected(userEntity user, int position) {
                userId = user.getId();
                // Fills the search field with the picked user's name through the user_full_name
                // format string, taking first name then last name.
                search.setText(String.format(getString(R.string.user_full_name), user.getFirstName(), user.getLastName()));
            }
        });
        listView.setAdapter(userAdapter);




        // The live row click highlights live, greys offline, checks only the live radio and sets
        // record_type to 0. The offline row mirrors it with 1, so the two rows stay mutually
        // exclusive.
        mLive.setOnClickListener(v -> {
            mLive.setBackground(getContext().getDrawable(R.drawable.bg_row_orange));
            mOffline.setBackground(getContext().getDrawable(R.drawable.bg_row_grey));
            mCheck_live.setChecked(true);
            mCheck_offline.setChecked(false);
            record_type = 0;
        });
        mOffline.setOnClickListener(v -> {
            mLive.setBackground(getContext().getDrawable(R.drawable.bg_row_grey));
            mOffline.setBackground(getContext().getDrawable(R.drawable.bg_row_orange));
            mCheck_live.setChecked(false);
            mCheck_offline.setChecked(true);
            record_type = 1;
        });
        // performClick runs the matching listener, so the initial highlight and radio state come
        // from the same code as a user tap. With the default 0, the dialog opens on live.
        if (record_type == 0) mLive.performClick();
        else mOffline.performClick();


        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener((v) -> {
            dismiss();
        });

    }


    /**
     * Tints the body-part image at index i with the selected color and clears the tint on all the
     * others, following the order of the ids array. For example, i = 2 highlights chest, and an i
     * outside 0 to 12 clears all thirteen.
     */
    private void bodySelector(View view, int i) {
        int[] ids = new int[]{R.id.head, R.id.cervical, R.id.chest, R.id.forearm_right, R.id.forearm_left,
                R.id.hand_right, R.id.hand_left, R.id.thigh_right, R.id.thigh_left, R.id.shank_right, R.id.shank_left,
                R.id.foot_right, R.id.foot_left};
        for (int j = 0; j < ids.length; j++)
            ((ImageView) view.findViewById(ids[j])).setColorFilter(mContext.getResources().getColor(i == j ? R.color.selected : R.color.transparent));
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the dialog stops holding a reference to the host after detach.
        mListener = null;
    }

    public interface ItemClickListener {
        public void onEdit(int id, int type);
    }
}

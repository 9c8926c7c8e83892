/*
 * A bottom-sheet picker. When its view is created it loads every user from the Room database,
 * hands them to a searchable adapter, and feeds the search box's text to the adapter's filter.
 * Picking a row passes the user to the listener given at construction and dismisses the sheet. The
 * listener is dropped in onDetach, and a sheet the system re-creates dismisses itself, because the
 * no-argument constructor leaves the context and listener null.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.UserSearchableAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet that lists the users with a search box, as selectTrial_df does for trials. Picking
 * a user hands it to the listener and closes the sheet.
 */
public class selectUser_df extends BottomSheetDialogFragment {
    public final static String TAG = "selectUser_dialogFragment";
    /**
     * Created in onViewCreated after the TextWatcher is attached. The watcher reads it only when
     * the text changes, and by then it is set.
     */
    private UserSearchableAdapter userAdapter;
    private final Context mContext;

    public interface ItemClickListener {
        void onSelect_user(userEntity userEntity);
    }

    private ItemClickListener mListener;

    public selectUser_df(Context context, ItemClickListener mListener) {
        this.mListener = mListener;
        mContext = context;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public selectUser_df() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretch the bottom sheet to the full height
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog. design_bottom_sheet is the
        // Material sheet container, and its height is set to MATCH_PARENT.
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_searchable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query runs on the thread that calls onViewCreated, which is the main thread.
        List<userEntity> users_list = BSN_Application.getDB().userDao().getAll();

        EditText search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list);
        // With no users there is nothing to filter, so the search box is disabled; the adapter is
        // also told the list is empty.
        if (users_list.size() == 0)
            search.setEnabled(false);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                userAdapter.getFilter().filter(s.toString());
            }
        });

        userAdapter = new UserSearchableAdapter(mContext, users_list, users_list.isEmpty(), (userEntity, i) -> {
            // Null after onDetach, so a late click only closes the sheet.
            if (mListener != null)
                mListener.onSelect_user(userEntity);
            dismiss();
        });
        listView.setAdapter(userAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Users list menu; the clicked button's id (btn_import_users, btn_add_user, btn_delete_users) goes to the listener.
 */
public class profileUser_list_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;
    private Context mContext;

    public profileUser_list_df(Context context, ItemClickListener mListener) {
        this.mContext = context;
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_profile_user_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_import_users).setOnClickListener(this);
        view.findViewById(R.id.btn_add_user).setOnClickListener(this);
        view.findViewById(R.id.btn_delete_users).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v.getId());
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    public interface ItemClickListener {
        void onItemClick(int item);
    }
}

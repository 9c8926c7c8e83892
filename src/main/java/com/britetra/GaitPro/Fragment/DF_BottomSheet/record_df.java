package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Record menu; the clicked button's id (upload, edit, share, delete, download) goes to the listener. Share and download need the record's file, so they are hidden while it is missing.
 */
public class record_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;
    private Context mContext;
    private File mFile;

    public record_df(Context context, File file, ItemClickListener mListener) {
        this.mContext = context;
        this.mFile = file;
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_upload).setOnClickListener(this);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_download).setOnClickListener(this);
        if (!mFile.exists()) {
            view.findViewById(R.id.btn_share).setVisibility(View.GONE);
            view.findViewById(R.id.btn_download).setVisibility(View.GONE);
        }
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

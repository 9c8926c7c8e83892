package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;

import java.io.File;

/**
 * Record menu: upload, edit, share, delete, download. Share and download need the record's file,
 * so they are hidden while it is missing.
 */
public class record_df extends menu_df {
    private final File mFile;

    public record_df(Context context, File file, ItemClickListener mListener) {
        // The listener receives one of these five ids. Share and download are only offered when
        // mFile exists.
        super(R.layout.dialog_record, new int[]{R.id.btn_upload, R.id.btn_edit, R.id.btn_share, R.id.btn_delete, R.id.btn_download}, mListener);
        this.mFile = file;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public record_df() {
        this(null, null, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is checked each time the sheet's view is built. A file deleted after the list was
        // shown therefore hides share and download.
        if (!mFile.exists()) {
            view.findViewById(R.id.btn_share).setVisibility(View.GONE);
            view.findViewById(R.id.btn_download).setVisibility(View.GONE);
        }
    }
}

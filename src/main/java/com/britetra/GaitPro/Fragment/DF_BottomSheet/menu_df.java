package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet of buttons: the clicked button's id goes to the listener and the sheet closes.
 * The menus (user, users list, trial, record, user image) differ only in their layout and buttons.
 */
public class menu_df extends BottomSheetDialogFragment implements View.OnClickListener {

    private final int layout;
    private final int[] buttons;
    /**
     * This is not final because onDetach clears it, so the sheet keeps no reference to its caller
     * once detached.
     */
    private ItemClickListener mListener;

    /**
     * Every id in buttons must exist in layout. Otherwise findViewById returns null and
     * onViewCreated throws.
     */
    protected menu_df(int layout, int[] buttons, ItemClickListener mListener) {
        this.layout = layout;
        this.buttons = buttons;
        this.mListener = mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : buttons)
            view.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is null after detach or in a re-created sheet; the sheet still closes.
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

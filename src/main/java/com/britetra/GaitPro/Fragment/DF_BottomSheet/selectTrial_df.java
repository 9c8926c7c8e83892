/*
 * Bottom sheet that lets the user pick one of a user's available trials or ask for a new one. It
 * reads the trials for user_id from the Room database, puts unfinished trials ahead of finished
 * ones, and hands them to TrialSearchableAdapter, whose filter is driven by the search box.
 * Choosing a trial or either add action forwards to the listener and then closes the sheet.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.TrialSearchableAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class selectTrial_df extends BottomSheetDialogFragment {
    public final static String TAG = "selectTrial_dialogFragment";
    private AppDatabase db;
    private TrialSearchableAdapter trialAdapter;
    private List<trialEntity> trials_list;
    private int user_id;
    private final Context mContext;

    public interface ItemClickListener {
        void onSelect_trial(trialEntity trialEntity);
        void onAdd_trial();
    }

    private ItemClickListener mListener;

    /**
     * Context, user id and listener are kept only in fields, so an instance made by the
     * no-argument constructor has none of them and closes itself in onCreate.
     */
    public selectTrial_df(Context context, int user_id, ItemClickListener mListener) {
        this.user_id = user_id;
        this.mListener = mListener;
        mContext = context;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public selectTrial_df() {
        this(null, 0, null);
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
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Expands the sheet when it appears and snaps it back on any drag, so it cannot be swiped
     * closed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_trial_searchable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = BSN_Application.getDB();
        trials_list = db.trialDao().getUser_allTrials_available(user_id);

        // Sorting by isDone uses Boolean order, false before true, so unfinished trials come
        // first; the stream sort is stable, so each group keeps the order the DAO returned.
        Stream<trialEntity> listStream = trials_list.stream().sorted(Comparator.comparing(trialEntity::isDone));
        trials_list = listStream.collect(Collectors.toList());

        // add
        view.findViewById(R.id.btn_add_trial).setOnClickListener(v -> {
            if (mListener != null)
                mListener.onAdd_trial();
            dismiss();
        });

        EditText search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.list);

        // With no trials there is nothing to filter, so the search box is disabled, and the
        // adapter is also told that the list is empty.
        if(trials_list.size()==0) {
            search.setEnabled(false);
        }

        // The watcher reads trialAdapter only when the text changes, which happens after the
        // adapter is assigned below.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again using the whole current text.
                trialAdapter.getFilter().filter(s.toString());
            }
        });

        // Selecting a trial and the adapter's own add action both go to the listener, if it is
        // still attached, and then close the sheet.
        trialAdapter = new TrialSearchableAdapter(mContext, trials_list, trials_list.isEmpty(), new TrialSearchableAdapter.TrialAdapterListener() {
            @Override
            public void onSelect(trialEntity trialEntity, int i) {
                if (mListener != null)
                    mListener.onSelect_trial(trialEntity);
                dismiss();
            }

            @Override
            public void onAdd_trial() {
                if (mListener != null)
                    mListener.onAdd_trial();
                dismiss();
            }
        });

        listView.setAdapter(trialAdapter);
    }

    /**
     * After detach, later callbacks skip the listener and only dismiss.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

/*
 * Bottom sheet that creates a trial for a user or, with a nonzero trial_id, edits that trial's
 * name and description in Room. onCreateDialog opens the sheet expanded and snaps it back whenever
 * it is dragged. onViewCreated fills the fields, and the button saves, tells the ItemClickListener
 * and dismisses. The static newName derives the next default name from the user's last trial, and
 * the static addTrial uses it to create a dated trial without showing the sheet.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.regex.Pattern;

// Category >> sheet to crate Trial
public class addTrial_df extends BottomSheetDialogFragment {

    public static final String TAG = "addTrial_dialogFragment";

    private ItemClickListener mListener;

    private final Context mContext;

    private AppDatabase db;

    /**
     * Zero means the sheet creates a trial; any other value is the local id of the trial to edit.
     */
    private final int trial_id;
    private final int userId;
    /**
     * Stored on trials created here.
     */
    private final String sync_userId;

    public addTrial_df(Context context, int trial_id, int userId, String sync_userId, ItemClickListener listener) {
        this.mListener = listener;
        this.mContext = context;
        this.userId = userId;
        this.sync_userId = sync_userId;
        this.trial_id = trial_id;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public addTrial_df() {
        this(null, 0, 0, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // show the sheet expanded and keep it from being dragged
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                BottomSheetDialog dialog = (BottomSheetDialog) d;
                // design_bottom_sheet is the Material library's container view inside
                // BottomSheetDialog, the view whose behavior controls the sheet state.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_trial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = AppDatabase.getInstance(mContext);


        EditText et_title = view.findViewById(R.id.et_title);
        EditText et_desc = view.findViewById(R.id.et_description);

        boolean isEdit = trial_id != 0;

        String trial_name = "";
        if (isEdit) {
            ((TextView) view.findViewById(R.id.btn)).setText("Update");

            // In edit mode the title shows the stored name instead of a generated one.
            trialEntity trial = db.trialDao().getTrial(trial_id);
            trial_name = trial.getName();

            et_desc.setText(trial.getDescription());
        } else {
            trial_name = newName(db, userId);
        }
        et_title.setText(trial_name);

        // Save Trial Button
        view.findViewById(R.id.btn).setOnClickListener(vw -> {
            // At least two characters are needed. A one-character title is refused but gets no
            // error mark, because only an empty field is flagged below.
            if (et_title.length() > 1) {// validate form
                if (isEdit) {
                    db.trialDao().editTrial(trial_id, et_title.getText().toString(), et_desc.getText().toString());
                } else {
                    trialEntity trial = new trialEntity();
                    // A trial created here gets null where an imported trial passes its remote
                    // trial id.
                    trial.newTrial(et_title.getText().toString(), et_desc.getText().toString(), null, userId, sync_userId);
                    db.trialDao().add(trial);
                }

                // The listener is null after onDetach, so the save still completes without a
                // callback.
                if (mListener != null) {
                    mListener.onCreated();
                }
                dismiss();
            } else {
                String err = getString(R.string.err_fill_form);
                if (et_title.length() < 1) {
                    et_title.setError(err);
                }
            }
        });
    }

    /** The name the sheet offers for a new trial of the user: the last trial's name counted on. */
    public static String newName(AppDatabase db, int userId) {
        String trial_name = "";
        trialEntity last_trial = db.trialDao().getTrial_last(userId);
        if (last_trial != null) {
            trial_name = last_trial.getName();
        }
        // The name is empty when the user has no trials yet or the last trial's name is empty;
        // both cases start at "Trial 1".
        if (trial_name.isEmpty()) {
            trial_name = "Trial 1";
        } else {
            // increment the trailing number of the last trial name
            Pattern p = Pattern.compile(".*(?:\\D|^)(\\d+)");
            // matches() needs the whole name to end in digits that follow a non-digit or the
            // start. "Trial 9" matches; "Trial 9a" does not.
            boolean status = p.matcher(trial_name).matches();
            if (status) {
                Log.e(TAG, "trial_name: " + trial_name);
                // Wraps the last run of digits in markers and splits on them. "Trial 9" becomes
                // "Trial <u>9<u>" and then ["Trial ", "9"], so the result is "Trial 10". "12"
                // becomes ["", "12"], giving "13".
                String replace_name = trial_name.replaceAll("(\\d+)(?!.*\\d)", "<u>$0<u>");
                Log.e(TAG, "trial_name: " + replace_name);
                String[] split = replace_name.split("<u>");
                Log.e(TAG, "split: " + split.length);
                Arrays.stream(split).forEach(sp -> Log.e(TAG, "sp: " + sp));
                int number = Integer.parseInt(split[1]) + 1;
                Log.e(TAG, "number: " + number);
                trial_name = split[0] + number;
            } else {
                // A name with no trailing number gets " 2" appended after trimming, so "Walk "
                // becomes "Walk 2".
                trial_name = trial_name.trim();
                trial_name = trial_name + " 2";
            }
        }
        return trial_name;
    }

    /** A new trial of the user, named as the sheet names one and dated by date; returns its id. */
    public static int addTrial(AppDatabase db, int userId, long date) {
        trialEntity trial = new trialEntity();
        // The sync user id comes from the stored user row, so userId must refer to an existing
        // user.
        trial.newTrial(newName(db, userId), "", null, userId, db.userDao().getUser(userId).getSync_userId());
        trial.setDate(date);
        db.trialDao().add(trial);
        // The new id is read back as the user's last trial, the same lookup newName uses.
        return db.trialDao().getTrial_last(userId).getId();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    public interface ItemClickListener {
        void onCreated();
    }
}

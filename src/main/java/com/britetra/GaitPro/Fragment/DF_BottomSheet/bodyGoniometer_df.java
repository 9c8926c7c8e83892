/*
 * Shows, as a bottom sheet, which body segment a goniometer measurement will use before it starts.
 * The location index passed in highlights one of thirteen body images and labels the progress view
 * with the matching name from the bodyLocations array. The start button returns that same index to
 * the listener. The index must therefore be valid in both the image-id list and that string array.
 * A system-recreated instance closes in onCreate because it has no context, location or listener.
 */
package com.britetra.GaitPro.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.progressbar.CircleProgress;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class bodyGoniometer_df extends BottomSheetDialogFragment {

    public static final String TAG = "bodyGoniometer_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    /**
     * location is an index that addresses both the image-id list in bodySelector and the
     * bodyLocations names.
     */
    private int location, currentDegree = 0;

    // constructor
    public bodyGoniometer_df(Context mContext, int location, ItemClickListener Listener) {
        this.mListener = Listener;
        this.mContext = mContext;
        this.location = location;
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public bodyGoniometer_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its context, values and listener are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    public interface ItemClickListener {
        /**
         * Receives the location index unchanged.
         */
        void onItemClick(int position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_goniometer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bodySelector(view, location);
        CircleProgress progress = view.findViewById(R.id.progress);
        String[] choices = getResources().getStringArray(R.array.bodyLocations);
        // Indexes the names directly, so a location past the end of the array throws.
        progress.setDesc(choices[location]);

        view.findViewById(R.id.btn_start).setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.onItemClick(location);
            }
            dismiss();
        });
    }

    private void bodySelector(View view, int location) {
        // The order sets the index mapping: 0 is head, 1 cervical, 2 chest, then right and left
        // pairs for forearm, hand, thigh, shank and foot, ending with 12 for the left foot.
        int[] idNum = new int[]{R.id.head,
                R.id.cervical,
                R.id.chest,
                R.id.forearm_right,
                R.id.forearm_left,
                R.id.hand_right,
                R.id.hand_left,
                R.id.thigh_right,
                R.id.thigh_left,
                R.id.shank_right,
                R.id.shank_left,
                R.id.foot_right,
                R.id.foot_left};

        for (int i = 0; i < idNum.length; i++) {
            ImageView body = view.findViewById(idNum[i]);
            // Exactly one image gets the selected tint and the rest get the transparent colour.
            // With a location outside 0 to 12, no image is highlighted.
            body.setColorFilter(mContext.getResources().getColor(location == i ? R.color.selected : R.color.transparent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the start action cannot reach the old host after detach.
        mListener = null;
    }

}

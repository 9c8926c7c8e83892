package com.britetra.GaitPro.Utility;

import com.britetra.GaitPro.R;

/**
 * Shared constant tables.
 */
public class Constant {
    /** Magnetometer points collected in calibration step 2, indexed by the stored setting (default 3). */
    public static final int[] Calibration_Nodes = {300, 500, 1000, 1500, 2000, 3000};

    /** Line colours of the x, y and z series in the live charts. */
    public static final int[] ACC_COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};

    /** In the order of R.array.userType: athlete, patient. */
    public static final int[] USER_TYPE_ICONS = {R.drawable.ic_athlete, R.drawable.ic_patient};

    /** In the order of R.array.gender: male, female. */
    public static final int[] GENDER_ICONS = {R.drawable.ic_male, R.drawable.ic_female};

    /** In the order of R.array.accessType: private, public. */
    public static final int[] ACCESS_ICONS = {R.drawable.ic_lock, R.drawable.ic_public};

    /** A record filter (type or body location) that is not set. */
    public static final int FILTER_NONE = -1;
}

/*
 * Callback that hands the Uri of a cropped image to its implementer.
 */
package com.britetra.GaitPro.Utility.Interface;

import android.net.Uri;

public interface Interface_crop_image {
    void croppedImage(Uri uri);
}

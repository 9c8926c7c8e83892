/*
 * A screen with no layout of its own that starts the camera or the gallery as soon as it is
 * created and turns the returned image into a JPEG file. onCreate picks the source and fixes the
 * capture file. onActivityResult decodes the image, optionally centre-crops it, writes it next to
 * the capture file and finishes with either OK or CANCELED.
 */
package com.britetra.GaitPro.Utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo (image_picker_option 0) or picks one from the gallery (1), crops it to a square
 * when lock_aspect_ratio is set, writes it to the external cache folder "camera" and returns
 * RESULT_OK with its file Uri in the extra "path".
 */
public class ImagePickerActivity extends Activity {
    /**
     * These request codes tell onActivityResult which source answered. That decides whether the
     * image is read back from the capture file or from the returned content Uri.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_GALLERY = 1;
    /**
     * Shared by both steps: the camera writes into it, and onActivityResult reads it back and uses
     * its folder for the output file.
     */
    private File mCameraFile;
    private boolean lockAspectRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockAspectRatio = getIntent().getBooleanExtra("lock_aspect_ratio", false);
        File dir = new File(getExternalCacheDir(), "camera");
        // The folder must exist before the camera app is asked to write into it; mkdirs does
        // nothing when it is already there.
        dir.mkdirs();
        mCameraFile = new File(dir, "capture.jpg");
        if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content Uri from the app's FileProvider rather than a raw file
            // path, and it needs the write grant to fill it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", mCameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // Any option other than 0 opens the gallery, including a missing extra, which reads as
            // -1.
            startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers the user backing out of the camera or the gallery.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap img;
            if (requestCode == REQUEST_CAMERA) {
                img = BitmapFactory.decodeFile(mCameraFile.getAbsolutePath());
            } else {
                // A gallery result carries a content Uri, which is opened through the resolver and
                // closed once decoding ends.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    img = BitmapFactory.decodeStream(in);
                }
            }
            if (lockAspectRatio) {
                // Centre square crop. A 4000x3000 image gives side 3000, an x offset of
                // (4000-3000)/2 = 500 and a y offset of 0.
                int side = Math.min(img.getWidth(), img.getHeight());
                img = Bitmap.createBitmap(img, (img.getWidth() - side) / 2, (img.getHeight() - side) / 2, side, side);
            }
            // A timestamped name keeps each result apart from capture.jpg, which the next camera
            // shot overwrites.
            File out = new File(mCameraFile.getParentFile(), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                img.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(out)));
        } catch (IOException | RuntimeException e) {
            // A decode that yields no bitmap, a missing data Intent and a write failure all end
            // here as a cancel instead of a crash.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

/*
 * Compresses one file into a single-entry zip archive on a background thread and reports progress
 * and the result to an optional listener. The caller passes the source file first and the
 * destination file second to execute. The listener's onPreExecute runs before the copy,
 * onProgressUpdate runs once per copied chunk, and onPostExecute runs at the end with null on
 * success or the exception message.
 */
package com.britetra.GaitPro.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AsyncZip extends AsyncTask<File, Integer, String> {
    private final String mTrial_name;
    private final ZipCallbacks mListener;
    /**
     * Size of both the buffered reader and the copy buffer, so each read copies at most this many
     * bytes.
     */
    int BUFFER_SIZE = 2048;

    public AsyncZip(String trial_name, ZipCallbacks listener) {
        mTrial_name = trial_name;
        mListener = listener;
    }

    @Override
    protected String doInBackground(File... params) {
        try {
            FileInputStream fi = new FileInputStream(params[0]);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(params[1])));
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
            byte[] data = new byte[BUFFER_SIZE];
            try {
                // The entry is named after the trial, not the source file, so trial "walk1" gives
                // the entry "RAW_walk1".
                ZipEntry entry = new ZipEntry("RAW_" + mTrial_name);
                out.putNextEntry(entry);
                long total = 0;
                int count;
                long sizeInBytes = params[0].length();
                // Stops early when cancelled; the zip is still closed below
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1 && !isCancelled()) {
                    Log.d("Create Zip", "doInBackground:" + count);
                    out.write(data, 0, count);
                    total += count;
                    // The percentage is bytes written so far over the file length; for example,
                    // 1024 of 4096 bytes gives 25. Multiplying before dividing keeps the integer
                    // result from truncating to zero.
                    publishProgress((int) ((total * 100) / sizeInBytes));
                }
            } finally {
                origin.close();
            }
            // Closing the zip stream finishes the archive and flushes buffered bytes to the
            // destination file.
            out.close();
        } catch (IOException e) {
            Log.e("Create Zip", e.getMessage());
            // onPostExecute gets the error; null means the archive was written
            return String.valueOf(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mListener != null) {
            mListener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (mListener != null) {
            mListener.onPostExecute(error);
        }
    }

    public interface ZipCallbacks {
        void onPreExecute();

        void onProgressUpdate(Integer percentage);

        void onPostExecute(String error);
    }
}

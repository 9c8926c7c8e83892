/*
 * Copies the first given file into the second on a background thread, 2048 bytes at a time, and
 * publishes a running percentage of the source length after each chunk. The optional listener gets
 * the start, progress and finish events, which it receives from the UI-thread hooks. A cancel ends
 * the loop between chunks.
 */
package com.britetra.GaitPro.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AsyncCopy extends AsyncTask<File, Integer, String> {
    private CopyCallbacks mListener;

    /**
     * Read size per chunk; each chunk written produces one progress event.
     */
    int BUFFER_SIZE = 2048;

    public AsyncCopy(CopyCallbacks listener) {
        this.mListener = listener;
    }

    public interface CopyCallbacks {
        void onPreExecute();

        void onProgressUpdate(Integer percentage);

        void onPostExecute(String result);
    }

    @Override
    protected String doInBackground(File... files) {
        try (InputStream in = new FileInputStream(files[0])) {
            OutputStream out = new FileOutputStream(files[1]);

            long size = files[0].length();
            long sum = 0;
            int len;
            byte[] buf = new byte[BUFFER_SIZE];

            // The read happens before the cancellation check, so after a cancel the chunk just
            // read is not written.
            while ((len = in.read(buf)) > 0 && !this.isCancelled()) {
                Log.d("AsyncCopy", "doInBackground:" + len);
                out.write(buf, 0, len);
                sum += len;
                // Multiplying before dividing keeps integer precision: for a 10,000-byte source,
                // after two full chunks sum is 4096 and 409600 / 10000 gives 40.
                long percentage = 100 * sum / size;
                publishProgress((int) percentage);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("AsyncCopy", e.getMessage());
        }
        // The result is always null, so the listener's onPostExecute receives null.
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        super.onProgressUpdate(value);
        // Each publishProgress call above passes one value, so only the first is relayed.
        if (mListener != null)
            mListener.onProgressUpdate(value[0]);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        if (mListener != null)
            mListener.onPostExecute(s);
    }
}

package com.britetra.GaitPro.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.britetra.GaitPro.Utility.BSN_Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the first 512-byte block, then only the bytes whose offset falls within trim_start
 * to trim_end, both included.
 */
public class AsyncTrim extends AsyncTask<File, Integer, String> {
    private TrimCallbacks mListener;
    private Integer trim_start;
    private Integer trim_end;

    public AsyncTrim(TrimCallbacks listener, Integer trim_start, Integer trim_end) {
        this.mListener = listener;
        this.trim_start = trim_start;
        this.trim_end = trim_end;
        Log.e("AsyncTrim: ", trim_start + "|" + trim_end);
    }

    public interface TrimCallbacks {
        void onProgressUpdate(Integer percentage);

        void onDone();

        void onPostExecute(String result);
    }

    @Override
    protected String doInBackground(File... files) {
        int len;
        boolean getHeader = false;
        String error = null;
        try (InputStream in = new FileInputStream(files[0])) {
            OutputStream out = new FileOutputStream(files[1]);

            long size = files[0].length();
            long total = 0;
            int trim_range = 0;
            int non_trim_range = 0;
            byte[] buf = new byte[512];
            Log.e("doInBackground: ", "Size: " + files[0].length());
            while ((len = in.read(buf)) > 0 && !this.isCancelled()) {
                // total is the offset at the start of the current block. Of a block that
                // overlaps the range, the bytes from trim_start to trim_end are kept.
                if (getHeader && total + len > trim_start && total <= trim_end) {
                    int start_index = (int) Math.max(trim_start - total, 0);
                    int end_index = (int) Math.min(trim_end - total + 1, len);

                    out.write(buf, start_index, end_index - start_index);
                    trim_range++;

                    Log.e("trim", "write");
                } else {
                    non_trim_range++;
                }

                // This check runs after the range tests, so the first block is never written
                // twice. The header block is at offset 0 and always copied.
                if (!getHeader) {
                    getHeader = true;
                    Log.d("AsyncTrim", "Header:" + len);
                    out.write(buf, 0, len);
                }

                total += len;
            }

            Log.e("Trim: ", "total valid:" + trim_range + " invalid:" + non_trim_range);


            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("AsyncCopy", e.getMessage());
            error = String.valueOf(e.getMessage());
        }

        // Runs even after an IOException or cancellation; a failed trim gets no onDone, and its
        // error goes to onPostExecute (null after a trim that worked).
        BSN_Service.getHW().download_buff_clear();
        if (mListener != null && error == null)
            mListener.onDone();

        return error;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        super.onProgressUpdate(value);
        if (mListener != null)
            mListener.onProgressUpdate(value[0]);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String s) {
        if (mListener != null)
            mListener.onPostExecute(s);
    }
}

/*
 * Converts a binary recording to text through the shared hardware object held by BSN_Service. The
 * first 512-byte read is taken as the file header, which sets the IMU configuration and the
 * default resolution. Each later read is decoded into data lines, and progress is published for
 * it. After reading, the header string and all decoded lines go to the second file, the shared
 * download buffer is cleared, and the listener is told of completion or cancellation from the
 * background thread.
 */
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
import java.util.Arrays;
import java.util.List;

public class AsyncString extends AsyncTask<File, Integer, String> {
    private final CopyCallbacks mListener;
    int BUFFER_SIZE = 512;
    /**
     * This flag flips after the first block, so exactly one read is treated as the header.
     */
    boolean getHeader = false;

    public AsyncString(CopyCallbacks listener) {
        this.mListener = listener;
    }

    public interface CopyCallbacks {
        void onPreExecute();

        void onDone();

        void onCancelled();
    }

    @Override
    protected String doInBackground(File... files) {
        try (InputStream in = new FileInputStream(files[0])) {
            OutputStream out = new FileOutputStream(files[1]);

            long size = files[0].length();
            long sum = 0;
            int len;
            byte[] buf = new byte[BUFFER_SIZE];

            while ((len = in.read(buf)) > 0 && !this.isCancelled()) {

                if (!getHeader) {
                    // The shared hardware state is reset before the header is applied, so earlier
                    // decoding does not carry into this file.
                    BSN_Service.HW_init(true);
                    Log.e("getHeader: ", "heree");
                    BSN_Service.getHW().set_imu_config_file_header(buf);
                    BSN_Service.getHW().set_resolution_default();
                    getHeader = true;
                } else {
                    // The full 512-byte array is passed even after a short read; the zeroing below
                    // makes its tail zeros.
                    BSN_Service.getHW().File_Bin2String(buf);
                    // sum counts only data blocks, not the header. For a 1,536-byte file, the two
                    // data reads publish 33 and then 66.
                    sum += len;
                    long percentage = 100 * sum / size;
                    publishProgress((int) percentage);
                    Log.d("AsyncString", "doInBackground:" + len);
                }
                // Zeroing keeps a short final read from leaving the previous block's bytes in the
                // tail of buf.
                Arrays.fill(buf, (byte) 0);
            }
            //write header and all strings into strings
            {
                Log.d("AsyncString", "doInBackground:" + len);
                //Write Header
                String header = BSN_Service.getHW().get_File_Header();
                // The header goes out before the data lines, all in one block after reading has
                // finished.
                out.write(header.getBytes(), 0, header.length());
                //Write data
                List<String> lines = BSN_Service.getHW().get_datastring_line();
                for (int i = 0; i < lines.size() && !this.isCancelled(); i++) {
                    out.write(lines.get(i).getBytes(), 0, lines.get(i).length());
                }
                // Clears the shared decoded data so the next conversion starts empty.
                BSN_Service.getHW().download_buff_clear();
            }

            if (mListener != null) {
                if (!this.isCancelled())
                    mListener.onDone();
                else
                    mListener.onCancelled();
            }

            // The listener has already been called by the time the output is closed.
            out.close();
        } catch (IOException e) {
            Log.e("AsyncCopy_bin", e.getMessage());
            // a failed read or write ends the conversion as cancelled, so the caller stops waiting
            if (mListener != null)
                mListener.onCancelled();
        }


        return null;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("onCancelled: ", "done");
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        if (mListener != null)
            mListener.onPreExecute();
    }
}

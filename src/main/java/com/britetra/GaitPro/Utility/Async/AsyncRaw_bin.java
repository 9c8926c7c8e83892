/*
 * Decodes a binary recording into a comma-separated text file. It first resets the shared hardware
 * state through BSN_Service.HW_init(true). It then feeds the first file to a Storage in 512-byte
 * reads and writes a description line, a column title line and one line per decoded row into the
 * second file. The listener learns of completion or cancellation from the background thread, and
 * onDone carries back the download flag given to the constructor.
 */
package com.britetra.GaitPro.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class AsyncRaw_bin extends AsyncTask<File, Integer, String> {
    private final RawCallbacks mListener;
    /**
     * This task's own Storage collects the decoded data across all reads and is emptied with
     * clear_all once the text is written.
     */
    Storage mStorage = new Storage();
    private boolean isDownload = false;


    public AsyncRaw_bin(RawCallbacks listener, boolean isDownload) {
        this.mListener = listener;
        this.isDownload = isDownload;
    }

    public interface RawCallbacks {
        void onPreExecute();

        void onDone(boolean isDownload);

        void onCancelled();
    }

    @Override
    protected String doInBackground(File... files) {
        int BUFFER_SIZE = 512;
        try (InputStream in = new FileInputStream(files[0])) {
            BSN_Service.HW_init(true);
            long size = files[0].length() - 512L;
            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            // Convert bin to strings
            while ((len = in.read(buf)) > 0 && !this.isCancelled()) {
                // Arrays.copyOf trims a short final read, so only the len bytes actually read
                // reach the decoder even though buf is reused.
                mStorage.File_Bin2String(Arrays.copyOf(buf, len));
            }


            OutputStream out = new FileOutputStream(files[1]);

            List<String> description = mStorage.Get_String_title1();
            // Description strings are written back to back with no separator between them.
            for (int i = 0; i < description.size() && !this.isCancelled(); i++) {
                out.write(description.get(i).getBytes());
            }
            out.write("\n".getBytes());

            // The index of the last description entry decides where the title line leaves out its
            // comma. With 3 description entries, title entry 2 gets no comma after it.
            int break_line = description.size() - 1;
            Log.e("doInBackground", "break_line: " + break_line);
            List<String> title = mStorage.Get_String_title2();

            for (int i = 0; i < title.size() && !this.isCancelled(); i++) {
                out.write(title.get(i).getBytes());
                if (i != break_line)
                    out.write(",".getBytes());
            }
            out.write("\n".getBytes());

            List<double[]> data = mStorage.Get_String_Data();
            String temp;
            for (int i = 0; i < data.size() && !this.isCancelled(); i++) {
                // Each row has no comma after its last value. Values use Double's string form,
                // such as 1.0 or 1.5E-4.
                break_line = data.get(i).length - 1;
                for (int j = 0; j < data.get(i).length; j++) {
                    temp = String.valueOf(data.get(i)[j]);
                    out.write(temp.getBytes());
                    if (j != break_line)
                        out.write(",".getBytes());
                }
                out.write("\n".getBytes());
            }

            // The decoded data is cleared before the listener is called.
            mStorage.clear_all();

            if (mListener != null) {
                // The listener is told before the output stream is closed.
                if (!this.isCancelled())
                    mListener.onDone(isDownload);
                else
                    mListener.onCancelled();
            }

            out.close();
        } catch (IOException e) {
            Log.e("AsyncCopy_bin", e.getMessage());
        }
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
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
    }
}

/*
 * Records data from every selected module into a file in the app's external "RAW" directory, named
 * by the given raw name and opened for appending. A Storage receives each selected module's
 * hardware interface and builds a header, which is written first. The task then polls the Storage
 * for binary buffers, flattens them into fixed-size byte blocks and appends them until it is
 * cancelled. Completion or cancellation goes to the listener from the background thread, not
 * through onPostExecute.
 */
package com.britetra.GaitPro.Utility.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AsyncModules extends AsyncTask<Void, Void, Void> {
    private final Handler mHandler = new Handler();
    private final Context mContext;
    private final String mRaw_name;
    private final ModulesCallbacks mListener;

    public AsyncModules(Context context, String raw_name, ModulesCallbacks listener) {
        this.mContext = context;
        this.mRaw_name = raw_name;
        this.mListener = listener;
    }

    public interface ModulesCallbacks {
        void onPreExecute(List<Byte> header);
        void onDone();
        void onCancelled();
        void doIt(List<Byte> header);
    }

    @Override
    protected Void doInBackground(Void... arg) {
        Storage mStorage = new Storage();

        // Only modules whose isSelected returns true are registered with the storage, in the order
        // of the module list.
        BSN_Service.getModules_list().stream().filter(Module::isSelected).forEach(module -> {
            mStorage.add_hw(module.getHw_interface());
            Log.e("module", module.getMac() + " add to Storage");
        });

            // 取出header
            List<Byte> header = mStorage.make_header();
            // The header comes back as boxed Bytes and is unboxed into a primitive array for the
            // stream write.
            byte[] header_data = new byte[header.size()];
            for (int i = 0; i < header.size(); i++) {
                header_data[i] = header.get(i);
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir("RAW"),
                        mRaw_name), true);
                fileOutputStream.write(header_data);

                // Keep draining the storage buffer into the file until cancelled; one last pass
                // after that writes what is left.
                boolean cancelled = false;
                while (!cancelled) {
                    // The flag is sampled before the buffer is fetched, so the pass that first
                    // sees the cancel still calls get_bin_buffer with true and writes its data,
                    // and then the loop exits.
                    cancelled = isCancelled();
                    // Buffers are fetched and written only while a listener is set.
                    if (mListener != null) {
                        List<List<List<Byte>>> buffer = mStorage.get_bin_buffer(cancelled);
                        // The sample count comes from the first buffer and is applied to all
                        // buffers. With two and a half samples' worth of entries, two samples are
                        // written and the partial one is left.
                        if (buffer != null && buffer.size() > 0 && buffer.get(0).size() > 0) {
                            // Steps through each sample of PARAM_COUNT entries and writes one
                            // block of PARAM_COUNT * 8 bytes per buffer, in buffer order, up to
                            // and including the final full sample.
                            for (int i = 0; i <= buffer.get(0).size() - HW_interface.PARAM_COUNT; i += HW_interface.PARAM_COUNT) {
                                // Each entry is a list of 8 bytes. Entry l of the sample lands at
                                // offset l * 8, so a block is PARAM_COUNT entries laid end to end.
                                byte[] temp = new byte[HW_interface.PARAM_COUNT * 8];
                                for (int j = 0; j < buffer.size(); j++) {
                                    for (int l = 0; l < HW_interface.PARAM_COUNT; l++) {
                                        for (int k = 0; k < 8; k++) {
                                            temp[l * 8 + k] = buffer.get(j).get(l + i).get(k);
                                        }
                                    }
                                    // Writing inside the buffer loop interleaves the buffers
                                    // sample by sample: sample 0 of every buffer, then sample 1 of
                                    // every buffer.
                                    fileOutputStream.write(temp);
                                }
                            }
                        }
                    }
                }
                // 關閉程序
                fileOutputStream.close();
            } catch (IOException e) {
                // After an IOException no more data is written, but the listener is still told of
                // completion or cancellation below.
                Log.e("AsyncModule", "writeFile: Failed => " + e.toString());
            }
        Log.e("doInBackground", "~~~ Done ~~~");
        if (mListener != null) {
            // This runs on the background thread, so the listener must not touch views directly.
            if (!isCancelled())
                mListener.onDone();
            else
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
    }
}

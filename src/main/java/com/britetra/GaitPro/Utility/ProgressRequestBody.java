/*
 * Streams a file as an OkHttp request body in fixed 4096-byte chunks and posts progress, error and
 * finish callbacks to the main thread. A counter of writeTo calls picks which pass reports, so
 * only one of several writes of the same body drives the listener. contentLength returns the file
 * size, so the upload is sized before it starts.
 */
package com.britetra.GaitPro.Utility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file request body that reports upload progress to its UploadCallbacks on the main thread.
 * Progress is reported during the writeTo call numbered writeToCall (1 = the first); earlier
 * calls (e.g. an interceptor reading the body) stay silent.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 4096;

    private final File mFile;
    private final MediaType mMediaType;
    private final int mWriteToCall;
    private final UploadCallbacks mListener;
    /**
     * Posting through a main-looper handler lets listeners touch views, whatever thread OkHttp
     * writes from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts writeTo calls on this instance and is never reset.
     */
    private int mWriteCount = 0;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, MediaType mediaType, int writeToCall, UploadCallbacks listener) {
        mFile = file;
        mMediaType = mediaType;
        mWriteToCall = writeToCall;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Pre-increment: with writeToCall 2, the first call sees 1 and stays silent, and the
        // second sees 2 and reports.
        boolean report = ++mWriteCount == mWriteToCall;
        long total = mFile.length();
        long uploaded = 0;
        int percent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Whole percent of bytes sent, computed in long so that 100 * uploaded does not
                // overflow. For example, 8192 of 20000 bytes gives 40.
                int now = (int) (100 * uploaded / total);
                // Posts only when the percentage rises, so at most 100 progress updates are queued
                // however many chunks the file has.
                if (report && now > percent) {
                    percent = now;
                    mHandler.post(() -> mListener.onProgressUpdate(now));
                }
            }
        } catch (IOException e) {
            if (report)
                mHandler.post(mListener::onError);
            // The exception is still rethrown so OkHttp fails the call; the callback only informs
            // the UI.
            throw e;
        }
        if (report)
            mHandler.post(mListener::onFinish);
    }
}

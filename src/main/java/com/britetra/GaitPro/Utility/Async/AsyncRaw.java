/*
 * Parses a tab-separated text recording line by line. The column labels on the first line decide
 * which sensor groups each row carries. Every row with the expected column count goes to the
 * listener as a timestamp in seconds plus IMU, GNSS, barometer and HR values. Progress is
 * published after every line as a share of the file length consumed, and cancellation is checked
 * with each line read. onDataExtracted runs on the background thread, while progress and the final
 * null result arrive through the UI-thread hooks.
 */
package com.britetra.GaitPro.Utility.Async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AsyncRaw extends AsyncTask<File, Integer, String> {
    private RawCallbacks mListener;

    public AsyncRaw(RawCallbacks listener) {
        this.mListener = listener;
    }


    public interface RawCallbacks {
        void onProgressUpdate(Integer percentage);

        void onDataExtracted(boolean use_imu, boolean use_gnss, boolean use_barometer, boolean use_hr, float ts,
                float[] value, float[] gnss, float barometer, float hr);

        void onPostExecute(String result);
    }

    @Override
    protected String doInBackground(File... rawFile) {
        // The file length in bytes is the denominator for progress.
        long total = rawFile[0].length();
        long current_Bytes = 0;
        String line_read;
        long line = 0;

        // The count starts at 1 for the time column and grows with each detected group. A row is
        // parsed only when its field count equals the total. For example, a header with AccX and
        // HR but no GNSS or barometer gives 1 + 9 + 1 = 11 columns.
        int size_limit = 1;
        boolean USE_IMU = false;
        boolean USE_GNSS = false;
        boolean USE_BAROMETER = false;
        boolean USE_HR = false;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(rawFile[0]), StandardCharsets.UTF_8)
            );


            while ((line_read = br.readLine()) != null && !this.isCancelled()) {
                // This adds the character count of the line without its terminator, which stands
                // in for the bytes consumed.
                current_Bytes += line_read.length();

                // String.split drops trailing empty strings, so a row that ends in empty fields
                // has fewer columns and fails the size check below.
                String[] split_data = line_read.split("\\t");

                // check IMU & GNSS
                line += 1;
                Log.e("asyncRaw", "line " + line);
                // The first line is the column header. Its labels decide which sensor groups
                // follow and in what fixed order: IMU, GNSS, barometer, HR. The imported header
                // "time(ms)\tAccX..." has 9 IMU and 4 more columns before HR (Altitude, Latitude,
                // Longtitude, MSL Altitude): they are read as GNSS and barometer.
                if (line == 1) {
                    // These are substring tests on the whole header line, so a label that contains
                    // any of these words switches its group on.
                    USE_IMU = line_read.contains("Acc_x") || line_read.contains("AccX");
                    USE_GNSS = line_read.contains("Latitude");
                    USE_BAROMETER = line_read.contains("Barometer") || line_read.contains("MSL Altitude");
                    USE_HR = line_read.contains("HR");
                    if (USE_IMU) size_limit += 9;
                    if (USE_GNSS) size_limit += 3;
                    if (USE_BAROMETER) size_limit += 1;
                    if (USE_HR) size_limit += 1;

                    Log.e("asyncRaw", "doInBackground: " + line_read +
                            " | USE_IMU:" + USE_IMU +
                            " | USE_GNSS:" + USE_GNSS +
                            " | USE_BAROMETER:" + USE_BAROMETER +
                            " | USE_HR:" + USE_HR
                    );
                }

                // take data and timestamp
                else if (line > 1 && split_data.length == size_limit) {
                    try {
                        int index = 0;
                        // Absent groups go out as empty arrays and zero floats, so the use_* flags
                        // tell the listener which values are real.
                        float[] data = new float[0];
                        float[] gnss_data = new float[0];
                        float barometer_data = 0;
                        float hr_data = 0;

                        // The time column is in milliseconds and becomes seconds: 1500 becomes
                        // 1.5.
                        float ts = Float.parseFloat(split_data[index]) / 1000;
                        // recover data
                        if (USE_IMU) {
                            data = new float[]{
                                    Float.parseFloat(split_data[index + 1]),
                                    Float.parseFloat(split_data[index + 2]),
                                    Float.parseFloat(split_data[index + 3]),
                                    Float.parseFloat(split_data[index + 4]),
                                    Float.parseFloat(split_data[index + 5]),
                                    Float.parseFloat(split_data[index + 6]),
                                    Float.parseFloat(split_data[index + 7]),
                                    Float.parseFloat(split_data[index + 8]),
                                    Float.parseFloat(split_data[index + 9])
                            };
                            // index marks the last column consumed, so each group reads from index
                            // + 1. With IMU and GNSS, the IMU reads columns 1 to 9, index becomes
                            // 9, and GNSS reads columns 10 to 12.
                            index += 9;
                        }
                        // recover GPS
                        if (USE_GNSS) {
                            // The log labels the second and third GNSS columns as latitude and
                            // longitude.
                            Log.e("AsyncRaw", "lat: " + split_data[index + 2] + " | lng: " + split_data[index + 3]);
                            gnss_data = new float[]{
                                    Float.parseFloat(split_data[index + 1]),
                                    Float.parseFloat(split_data[index + 2]),
                                    Float.parseFloat(split_data[index + 3])
                            };
                            index += 3;
                        }

                        // recover Barometer
                        if (USE_BAROMETER) {
                            barometer_data = Float.parseFloat(split_data[index + 1]);
                            index += 1;
                        }

                        // recover HR
                        if (USE_HR) {
                            hr_data = Float.parseFloat(split_data[index + 1]);
                            index += 1;
                        }

                        // Called once per accepted row, from the background thread.
                        if (mListener != null)
                            mListener.onDataExtracted(USE_IMU, USE_GNSS, USE_BAROMETER, USE_HR, ts, data, gnss_data, barometer_data, hr_data);
                    } catch (NumberFormatException e) {
                        // a row with an empty or non-numeric field is skipped
                    }
                }

                // Progress is published for every line, including the header and rejected rows.
                // For example, 2,000 characters read of a 10,000-byte file gives 20.
                publishProgress((int) (100 * current_Bytes / total));
            }

            br.close();

        } catch (IOException e) {
        }
        // The listener's onPostExecute always receives this null.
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
        // Relays the single value that publishProgress sent.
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

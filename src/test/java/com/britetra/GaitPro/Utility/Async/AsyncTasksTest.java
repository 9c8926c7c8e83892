/*
 * Exercises the file tasks of Utility/Async by calling doInBackground directly, so each one runs
 * on the test thread and its callbacks fire before the assertions. Inputs are written into the
 * application's cache folder. A path under folders that were never created makes opening or
 * creating an output fail, which is how the failure cases are triggered.
 */
package com.britetra.GaitPro.Utility.Async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britetra.GaitPro.Utility.BSN_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The file tasks of Utility/Async, each run on the calling thread. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTasksTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Its parent folders do not exist, so any read from or write to this path fails.
     */
    private final File missing = new File(dir, "no/such/file");

    /**
     * Overwrites any earlier file with the same name, so tests can reuse "in".
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void trimKeepsTheHeaderBlockAndTheBytesInTheRange_aFailedTrimIsNotDone() throws Exception {
        BSN_Service.HW_init(false);
        byte[] data = new byte[2048];
        new Random(1).nextBytes(data);
        File in = write("in", data), out = new File(dir, "out");
        List<String> calls = new ArrayList<>();
        AsyncTrim.TrimCallbacks listener = new AsyncTrim.TrimCallbacks() {
            public void onProgressUpdate(Integer percentage) {
            }

            public void onDone() {
                calls.add("done");
            }

            public void onPostExecute(String result) {
            }
        };
        assertNull(new AsyncTrim(listener, 700, 1300).doInBackground(in, out));
        byte[] kept = Files.readAllBytes(out.toPath());
        assertArrayEquals(Arrays.copyOfRange(data, 0, 512), Arrays.copyOfRange(kept, 0, 512));
        // The trim end is inclusive, so 700..1300 keeps 601 bytes after the 512-byte header block,
        // for 1113 bytes in all.
        assertArrayEquals(Arrays.copyOfRange(data, 700, 1301), Arrays.copyOfRange(kept, 512, kept.length));
        assertEquals(List.of("done"), calls);

        // A failed trim returns a non-null result, and onDone must not fire, so calls still holds
        // a single entry.
        assertNotNull(new AsyncTrim(listener, 700, 1300).doInBackground(missing, out));
        assertEquals(List.of("done"), calls);
    }

    @Test
    public void aFailedConversionOrZipIsReported() throws Exception {
        File in = write("in", new byte[1024]);
        boolean[] cancelled = {false};
        new AsyncString(new AsyncString.CopyCallbacks() {
            public void onPreExecute() {
            }

            public void onDone() {
            }

            public void onCancelled() {
                cancelled[0] = true;
            }
        }).doInBackground(in, missing);
        // The copy into an unwritable path is reported only through onCancelled, and the flag
        // array lets the anonymous callback record that.
        assertTrue(cancelled[0]);

        // With a null listener, AsyncZip returns null on success and non-null on failure.
        assertNull(new AsyncZip("t", null).doInBackground(in, new File(dir, "t.zip")));
        assertNotNull(new AsyncZip("t", null).doInBackground(in, missing));
    }

    @Test
    public void textRowsWithAnEmptyOrNonNumericFieldAreSkipped() throws Exception {
        // After the header line come one row with an empty time, one with a non-numeric HR and one
        // valid row, so only 75 should reach the callback.
        File in = write("in.txt", "time(ms)\tHR\n\t72\n20\tx\n30\t75\n".getBytes());
        List<Float> hr = new ArrayList<>();
        new AsyncRaw(new AsyncRaw.RawCallbacks() {
            public void onProgressUpdate(Integer percentage) {
            }

            public void onDataExtracted(boolean use_imu, boolean use_gnss, boolean use_barometer, boolean use_hr, float ts,
                                        float[] value, float[] gnss, float barometer, float hr_value) {
                hr.add(hr_value);
            }

            public void onPostExecute(String result) {
            }
        }).doInBackground(in);
        assertEquals(List.of(75f), hr);
    }
}

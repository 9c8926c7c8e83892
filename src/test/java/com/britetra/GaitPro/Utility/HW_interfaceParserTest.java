package com.britetra.GaitPro.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The module frame rules HW_interface.Extract_Step1_data applies, and the card-file decoding of File_Bin2String. */
@RunWith(RobolectricTestRunner.class)
public class HW_interfaceParserTest {
    private HW_interface hw;
    private final List<double[]> rows = new ArrayList<>();

    @Before
    public void setUp() {
        // The 6.0F matches the MadgwickAHRS(6) that the card test steps alongside.
        hw = new HW_interface(1.0F, 6.0F);
        // catches the rows the decoder hands to its Storage, as little-endian doubles
        hw.set_push_handler(new Storage() {
            @Override
            public void push_data(List<byte[]> data, HW_interface mHw) {
                double[] row = new double[data.size()];
                for (int i = 0; i < row.length; i++)
                    row[i] = ByteBuffer.wrap(data.get(i)).order(ByteOrder.LITTLE_ENDIAN).getDouble();
                rows.add(row);
            }
        });
    }

    /**
     * Layout: 0x88, payload length high then low byte, payload, then the low byte of the sum of
     * everything before it. For payload FF 66 the sum is 0x88+0+2+0xFF+0x66 = 0x1EF, so the
     * checksum is 0xEF.
     */
    private static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0x88;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        int sum = 0x88 + (f[1] & 0xFF) + (f[2] & 0xFF);
        for (int i = 0; i < payload.length; i++)
            sum += (f[i + 3] = payload[i]) & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            b[i] = (byte) v[i];
        return b;
    }

    /** Config answer: all four sensors, full scales acc 16384, gyro 131, mag 1, ADX 10, BARO 10. */
    private static byte[] config(int rangeG, int period, int location) {
        // 1 type byte, 21 floats (84 bytes) and 5 trailing bytes make 90.
        ByteBuffer b = ByteBuffer.allocate(90).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x54);
        for (int i = 0; i < 9; i++)
            b.putFloat(0);
        b.putFloat(1).putFloat(1).putFloat(1).putFloat(16384).putFloat(131).putFloat(1);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(10).putFloat(10).putFloat(0);
        b.put((byte) 0x0F).put((byte) rangeG).put((byte) period).put((byte) 0x66).put((byte) location);
        return frame(b.array());
    }

    /** A 4C frame of records with ICM (acc z = 1 g), MAG, ADX (x = 0.1 g times the record's place), BARO (3 bytes) and battery. */
    private static byte[] samples(int counter, int firstMs, int count) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x4C);
        // The frame counter is two bytes, high byte first.
        p.write(counter >> 8);
        p.write(counter);
        for (int n = 0; n < count; n++) {
            // Records step 10 ms, matching the configured period.
            int ts = firstMs + 10 * n;
            p.writeBytes(bytes(0x78, 0xBF, ts >> 8, ts, 0, 0, 0, 0, 0x40, 0, 0, 0, 0, 0, 0, 0,
                    0, 5, 0, 6, 0, 7, 0, 16 * (n + 1), 0, 0, 0, 0, 0x27, 0x94, 0, 80));
        }
        return frame(p.toByteArray());
    }

    @Test
    public void badChecksumAndSplitFramesAreRefused() {
        byte[] status = frame(bytes(0x56, 80, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertTrue(hw.Extract_Step1_data(status));
        // The type byte 0x56 is 86.
        assertEquals(86, hw.Status_CODE);
        assertEquals(80, hw.getBattery());

        byte[] other = frame(bytes(0x56, 30, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        byte[] badSum = other.clone();
        // One more on the checksum byte makes the sum disagree.
        badSum[badSum.length - 1]++;
        assertFalse(hw.Extract_Step1_data(badSum));
        assertFalse(hw.Extract_Step1_data(Arrays.copyOfRange(other, 0, 8)));
        // Neither half of a valid frame is taken, alone or joined with the other; battery keeps
        // the 80 from the first frame.
        assertFalse(hw.Extract_Step1_data(Arrays.copyOfRange(other, 8, other.length)));
        assertEquals(80, hw.getBattery());
    }

    @Test
    public void samplesNeedTheConfigFirst() {
        // Samples before any config throw, because nothing is sized yet.
        assertThrows(IndexOutOfBoundsException.class, () -> hw.Extract_Step1_data(samples(0, 10, 2)));

        assertTrue(hw.Extract_Step1_data(config(8, 10, 7)));
        assertTrue(hw.Status);
        // The config frame's type byte 0x54 is 84.
        assertEquals(84, hw.Status_CODE);
        assertEquals(17, HW_interface.PARAM_COUNT);
        assertEquals(10, hw.Sample_period, 0);
        assertEquals(7, hw.IMU_location_index);
    }

    @Test
    public void everyRecordIsDecodedAfterARepeatedConfig() {
        hw.Extract_Step1_data(config(8, 10, 7));
        // an acc-range change is answered by another config
        hw.Extract_Step1_data(frame(bytes(0xFF, 0x66)));
        hw.Extract_Step1_data(config(16, 10, 7));
        // Frame f starts at 10 + 30f, so the three-record frames continue one another's times.
        for (int f = 0; f < 5; f++)
            assertTrue(hw.Extract_Step1_data(samples(f, 10 + 30 * f, 3)));

        // the last record of a frame waits for the next frame
        assertEquals(14, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            double[] row = rows.get(i);
            assertEquals(17, row.length);
            assertEquals(10 * (i + 1), row[0], 0);
            assertEquals(1.0, row[3], 1e-9);
            assertEquals(1013.2, row[13], 1e-9);
            // ADX x repeats 1, 2, 3 tenths with each record's place in its frame.
            assertEquals((i % 3 + 1) / 10.0, row[10], 1e-9); // this record's ADX x
        }
    }

    /** A 4C frame holding bytes from..to of another 4C frame's records. */
    private static byte[] part(int counter, byte[] frame, int from, int to) {
        // The offsets index into a whole frame. Offset 6 is the first record byte after 0x88, the
        // length and the 4C header; the checksum is at length-1.
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x4C);
        p.write(counter >> 8);
        p.write(counter);
        p.write(frame, from, to - from);
        return frame(p.toByteArray());
    }

    @Test
    public void aRecordSplitOverFramesIsDecodedOnce() {
        hw.Extract_Step1_data(config(8, 10, 7));
        assertTrue(hw.Extract_Step1_data(samples(0, 10, 3)));
        // the next frame's records come in two frames, the first holding a single byte
        byte[] next = samples(1, 40, 3);
        assertTrue(hw.Extract_Step1_data(part(1, next, 6, 7)));
        // Counters 0, 1, 2 run on without a gap.
        assertTrue(hw.Extract_Step1_data(part(2, next, 7, next.length - 1)));
        // 3 + 3 records, less the waiting one, make 5.
        assertEquals(5, rows.size());
        for (int i = 0; i < rows.size(); i++)
            assertEquals(10 * (i + 1), rows.get(i)[0], 0);
    }

    /** A card file's header block: check bytes, zero biases, full scales acc 16384, gyro 131, mag 2, mag scales 1, period 10 ms. */
    private static byte[] cardHeader() {
        // The block is 512 bytes, with the check bytes at offset 64.
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.position(64);
        b.put(bytes(10, 11, 12, 13));
        for (int i = 0; i < 9; i++)
            b.putFloat(0);
        b.putFloat(16384).putFloat(131).putFloat(2).putFloat(1).putFloat(1).putFloat(1).put((byte) 10);
        return b.array();
    }

    /** A card-file sample: 107, time (u32 BE), 101 with acc z 1 g, gyro x 1 dps, mag y 20 (int16 BE), then the given items. */
    private static byte[] cardSample(int ms, int... items) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // 0x4000 is acc z at the full scale of 16384 (1 g); 0x0083 is gyro x at 131 (1 dps).
        s.writeBytes(bytes(107, ms >> 24, ms >> 16, ms >> 8, ms, 101, 0, 0, 0, 0, 0x40, 0, 0, 131, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0));
        s.writeBytes(bytes(items));
        return s.toByteArray();
    }

    @Test
    public void cardSamplesAreScaledAsLiveAndStepTheFilterOnce() {
        hw.set_imu_config_file_header(cardHeader());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int n = 1; n <= 4; n++)
            file.writeBytes(cardSample(10 * n));
        hw.File_Bin2String(file.toByteArray());
        // 4 samples give 3 rows.
        assertEquals(3, rows.size()); // the last sample waits for the next one's marker
        MadgwickAHRS filter = new MadgwickAHRS(6);
        for (double[] row : rows) {
            assertEquals(10, row[8], 1e-9); // mag y: 20 over a full scale of 2, as live data is scaled
            for (int k = 0; k < 100; k++)
                filter.update(1, 0, 0, 0, 0, -1, 0, 10, 0, 10f / 100000);
            assertArrayEquals(hw.get_euler(filter.getQuaternion()), new float[]{(float) row[10], (float) row[11], (float) row[12]}, 1e-4f);
        }
    }

    @Test
    public void aCardSampleCutByABlockEndIsDecodedOnceWhole() {
        hw.set_imu_config_file_header(cardHeader());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(cardSample(10, 102, 0, 0, 0, 0)); // barometer
        file.writeBytes(cardSample(20, 102, 0, 0, 0, 0));
        file.writeBytes(cardSample(30, 104, 6, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3)); // ECG, six groups
        file.writeBytes(cardSample(40, 102, 0, 0, 0, 0));
        file.writeBytes(cardSample(50, 102, 0, 0, 0, 0));
        file.writeBytes(cardSample(60));
        byte[] bytes = file.toByteArray();
        // blocks end in the 20 ms sample's barometer, in the 30 ms sample's ECG groups, 2 bytes into the 50 ms sample
        int[] ends = {55, 97, 133, bytes.length};
        for (int k = 0, from = 0; k < ends.length; from = ends[k++])
            hw.File_Bin2String(Arrays.copyOfRange(bytes, from, ends[k]));
        // Six samples, the last still waiting for a marker.
        assertEquals(5, rows.size());
        List<Integer[]> times = hw.get_Time();
        assertEquals(5, times.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(10 * (i + 1), rows.get(i)[0], 0);
            // Index 1 of each time entry holds the sample's milliseconds.
            assertEquals(10 * (i + 1), (int) times.get(i)[1]);
        }
    }

    @Test
    public void firmwareNakNamesTheChunkToResend() {
        assertTrue(hw.Extract_Step1_data(frame(bytes(0xFE, 0x51, 0x01, 0x00))));
        assertFalse(hw.Status);
        assertEquals(255, hw.Update_counter);
    }
}

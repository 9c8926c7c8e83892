package com.britetra.GaitPro.Utility;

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

/** The module frame rules HW_interface.Extract_Step1_data applies (see device-protocol.md). */
@RunWith(RobolectricTestRunner.class)
public class HW_interfaceParserTest {
    private HW_interface hw;
    private final List<double[]> rows = new ArrayList<>();

    @Before
    public void setUp() {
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
        ByteBuffer b = ByteBuffer.allocate(90).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x54);
        for (int i = 0; i < 9; i++)
            b.putFloat(0);
        b.putFloat(1).putFloat(1).putFloat(1).putFloat(16384).putFloat(131).putFloat(1);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(10).putFloat(10).putFloat(0);
        b.put((byte) 0x0F).put((byte) rangeG).put((byte) period).put((byte) 0x66).put((byte) location);
        return frame(b.array());
    }

    /** A 4C frame of records with ICM (acc z = 1 g), MAG, ADX, BARO (3 bytes) and battery. */
    private static byte[] samples(int counter, int firstMs, int count) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x4C);
        p.write(counter >> 8);
        p.write(counter);
        for (int n = 0; n < count; n++) {
            int ts = firstMs + 10 * n;
            p.writeBytes(bytes(0x78, 0xBF, ts >> 8, ts, 0, 0, 0, 0, 0x40, 0, 0, 0, 0, 0, 0, 0,
                    0, 5, 0, 6, 0, 7, 0, 0, 0, 0, 0, 0, 0x27, 0x94, 0, 80));
        }
        return frame(p.toByteArray());
    }

    @Test
    public void badChecksumAndSplitFramesAreRefused() {
        byte[] status = frame(bytes(0x56, 80, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertTrue(hw.Extract_Step1_data(status));
        assertEquals(86, hw.Status_CODE);
        assertEquals(80, hw.getBattery());

        byte[] other = frame(bytes(0x56, 30, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        byte[] badSum = other.clone();
        badSum[badSum.length - 1]++;
        assertFalse(hw.Extract_Step1_data(badSum));
        assertFalse(hw.Extract_Step1_data(Arrays.copyOfRange(other, 0, 8)));
        assertFalse(hw.Extract_Step1_data(Arrays.copyOfRange(other, 8, other.length)));
        assertEquals(80, hw.getBattery());
    }

    @Test
    public void samplesNeedTheConfigFirst() {
        assertThrows(IndexOutOfBoundsException.class, () -> hw.Extract_Step1_data(samples(0, 10, 2)));

        assertTrue(hw.Extract_Step1_data(config(8, 10, 7)));
        assertTrue(hw.Status);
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
        }
    }

    @Test
    public void firmwareNakNamesTheChunkToResend() {
        assertTrue(hw.Extract_Step1_data(frame(bytes(0xFE, 0x51, 0x01, 0x00))));
        assertFalse(hw.Status);
        assertEquals(255, hw.Update_counter);
    }
}

package com.britetra.GaitPro.Utility;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HW_interfaceAngleTest {

    /**
     * Quaternions use half angles, so a 90 degree turn needs sin and cos of 45 degrees.
     */
    private static final float S45 = (float) Math.sin(Math.PI / 4), C45 = (float) Math.cos(Math.PI / 4);

    @Test
    public void eulerAnglesInDegreesFromFilterQuaternion() {
        HW_interface hw = new HW_interface(0.1f, 5);
        // filter order {w, x, y, z}: 90 degrees about x, then 60 degrees about z
        assertArrayEquals(new float[]{90, 0, 0}, hw.get_euler(new float[]{C45, S45, 0, 0}), 1e-3f);
        float c30 = (float) Math.cos(Math.PI / 6), s30 = (float) Math.sin(Math.PI / 6);
        // 60 degrees about z: half angle 30 degrees in w and z.
        assertArrayEquals(new float[]{0, 0, 60}, hw.get_euler(new float[]{c30, 0, 0, s30}), 1e-3f);
    }

    @Test
    public void filterStaysAtIdentityWhenTheReadingsAgreeWithIt() {
        // level, gravity along z and the field due north: a zero correction, not NaN
        MadgwickAHRS imu = new MadgwickAHRS(0.01f);
        imu.update(0, 0, 0, 0, 0, 1, 0.01f);
        // Zero tolerance: agreeing readings must give exactly identity, with no NaN from a zero
        // correction.
        assertArrayEquals(new float[]{1, 0, 0, 0}, imu.getQuaternion(), 0);
        MadgwickAHRS ahrs = new MadgwickAHRS(0.01f);
        ahrs.update(0, 0, 0, 0, 0, 1, 1, 0, 0, 0.01f);
        assertArrayEquals(new float[]{1, 0, 0, 0}, ahrs.getQuaternion(), 0);
    }

    @Test
    public void goniometerIsRotationFromLastToInit() {
        HW_interface hw = new HW_interface(0.1f, 5);
        // (x, y, z, w) order; init is 90 degrees about z (not unit length), last 30 degrees about z
        hw.set_init_Q(new float[]{0, 0, 2 * S45, 2 * C45});
        hw.set_last_Q(new float[]{0, 0, (float) Math.sin(Math.PI / 12), (float) Math.cos(Math.PI / 12)});
        assertArrayEquals(new float[]{0, 0, 60}, hw.Get_Goniometer_value(), 1e-3f);
    }
}

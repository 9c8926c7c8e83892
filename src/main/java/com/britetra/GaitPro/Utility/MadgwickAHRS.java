/*
 * Keeps an orientation estimate as a unit quaternion and advances it one sensor sample at a time
 * with a gradient-descent fusion filter. Each update call turns gyroscope rates into a quaternion
 * rate. It pulls that rate toward the gravity direction measured by the accelerometer, and in the
 * nine-argument form also toward the measured magnetic field, with gain beta. It then integrates
 * over the given period and renormalises. The quaternion array carries the estimate from one call
 * to the next, so calls must arrive in sample order; beta is read on every call and may be changed
 * between calls.
 */
package com.britetra.GaitPro.Utility;

import android.content.Context;
import android.widget.Toast;

public class MadgwickAHRS {

    public float getSamplePeriod() {
        return samplePeriod;
    }

    public void setSamplePeriod(float samplePeriod) {
        this.samplePeriod = samplePeriod;
    }

    public float getBeta() {
        return beta;
    }

    public void setBeta(float beta) {
        this.beta = beta;
    }

    /**
     * Stored by the constructors and the setter, but each update overload integrates with its own
     * samplePeriod argument instead of this field.
     */
    private float samplePeriod;
    /**
     * Feedback gain: the unit-length gradient is scaled by beta and subtracted from the
     * gyro-derived rate, so a larger value pulls the estimate toward the accelerometer and
     * magnetometer readings faster.
     */
    private float beta;
    /**
     * Orientation as {w, x, y, z}, starting at the identity {1, 0, 0, 0}; both update methods
     * rewrite this same array in place.
     */
    private float[] quaternion;

    /**
     * Returns the live array rather than a copy, so a caller holding it sees later updates, and
     * any writes to it change the filter state.
     */
    public float[] getQuaternion(){return quaternion;}

    /**
     * Derives beta from the stated gyroscope error e as sqrt(3/4) * e: with e = 0.69813174 rad/s,
     * beta = 0.8660254 * 0.69813174, about 0.6046.
     */
    public MadgwickAHRS(float samplePeriod){
        float gyroMeasureError = 0.69813174f; // gyroscope measurement error in rad/s
        float beta = (float) Math.sqrt(0.75) * gyroMeasureError; // compute beta
        this.samplePeriod =  samplePeriod;
        this.beta = beta;
        quaternion = new float[] {1.0f,0.0f,0.0f,0.0f};
    }

    /**
     * Uses the given gain directly; the quaternion again starts at the identity.
     */
    public MadgwickAHRS(float samplePeriod, float beta){
        this.samplePeriod = samplePeriod;
        this.beta = beta;
        quaternion = new float[]{1.0f,0.0f,0.0f,0.0f};
    }

    /**
     * Nine-axis step. Gyro rates are taken in degrees per second and converted below.
     * Accelerometer and magnetometer readings only need a direction, since both are normalised, so
     * their units do not matter. If either vector is all zeros, the method returns with the
     * quaternion unchanged. The samplePeriod argument is the integration step.
     */
    public void update(float gx, float gy, float gz,
                       float ax, float ay, float az,
                       float mx, float my, float mz, float samplePeriod){
        float norm;
        float hx, hy, _2bx, _2bz;
        float s1, s2, s3, s4;
        float qDot1, qDot2, qDot3, qDot4;

        // Auxiliary variables to avoid repeated arithmetic
        float _2q1mx;
        float _2q1my;
        float _2q1mz;
        float _2q2mx;
        float _4bx;
        float _4bz;
        // These products come from the quaternion as it stood before this step, and every gradient
        // term below uses these old values.
        float _2q1 = 2f * this.quaternion[0];
        float _2q2 = 2f * this.quaternion[1];
        float _2q3 = 2f * this.quaternion[2];
        float _2q4 = 2f * this.quaternion[3];
        float _2q1q3 = 2f * this.quaternion[0] * this.quaternion[2];
        float _2q3q4 = 2f * this.quaternion[2] * this.quaternion[3];
        float q1q1 = this.quaternion[0] * this.quaternion[0];
        float q1q2 = this.quaternion[0] * this.quaternion[1];
        float q1q3 = this.quaternion[0] * this.quaternion[2];
        float q1q4 = this.quaternion[0] * this.quaternion[3];
        float q2q2 = this.quaternion[1] * this.quaternion[1];
        float q2q3 = this.quaternion[1] * this.quaternion[2];
        float q2q4 = this.quaternion[1] * this.quaternion[3];
        float q3q3 = this.quaternion[2] * this.quaternion[2];
        float q3q4 = this.quaternion[2] * this.quaternion[3];
        float q4q4 = this.quaternion[3] * this.quaternion[3];

        // q aliases the field, so the integration below writes the new estimate straight into the
        // stored array.
        float q[] = this.quaternion;

        // Convert gyroscope degrees/sec to radians/sec
        gx = (float) (gx * 0.017453292519943295);
        gy = (float) (gy * 0.017453292519943295);
        gz = (float) (gz * 0.017453292519943295);

        // Normalise accelerometer measurement
        norm = (float) Math.sqrt(ax * ax + ay * ay + az * az);

        // Handle NaN
        if (norm == 0.0f) return;

        // Multiplying by the reciprocal scales each axis once; for example (0, 0, 9.81) becomes
        // (0, 0, 1).
        norm = 1.0f/norm;
        ax *= norm;
        ay *= norm;
        az *= norm;

        // Normalise magnetometer measurement
        norm = (float)Math.sqrt(mx * mx + my * my + mz * mz);

        // Handle NaN
        if(norm == 0.0f) return;

        norm = 1.0f/norm;
        mx *= norm;
        my *= norm;
        mz *= norm;

        _2q1mx = 2f * q[0] * mx;
        _2q1my = 2f * q[0] * my;
        _2q1mz = 2f * q[0] * mz;
        _2q2mx = 2f * q[1] * mx;

        // Reference direction of Earth's magnetic field
        hx = mx * q1q1 - _2q1my * q[3] + _2q1mz * q[2] + mx * q2q2 + _2q2 * my * q[2] + _2q2 * mz * q[3] - mx * q3q3 - mx * q4q4;
        hy = _2q1mx * q[3] + my * q1q1 - _2q1mz * q[1] + _2q2mx * q[2] - my * q2q2 + my * q3q3 + _2q3 * mz * q[3] - my * q4q4;
        // hx and hy are the measured field rotated into the earth frame. Taking their combined
        // length as the x component and dropping y gives a reference that lies along the earth x
        // axis horizontally. As a result, field inclination does not tilt the estimate.
        _2bx = (float) Math.sqrt(hx * hx + hy * hy);
        _2bz = -_2q1mx * q[2] + _2q1my * q[1] + mz * q1q1 + _2q2mx * q[3] - mz * q2q2 + _2q3 * my * q[3] - mz * q3q3 + mz * q4q4;
        _4bx = 2f * _2bx;
        _4bz = 2f * _2bz;

        // Gradient decent algorithm corrective step
        s1 = -_2q3 * (2f * q2q4 - _2q1q3 - ax) + (2f * q1q2 + _2q3q4 - ay) * _2q2 - _2bz * q[2] * ((0.5f - q3q3 - q4q4) * _2bx + (q2q4 - q1q3) * _2bz - mx) + (-_2bx * q[3] + _2bz * q[1]) * ((q2q3 - q1q4) * _2bx + (q1q2 + q3q4) * _2bz - my) + _2bx * q[2] * ((q1q3 + q2q4) * _2bx + (0.5f - q2q2 - q3q3) * _2bz - mz);
        s2 = (2f * q2q4 - _2q1q3 - ax) * _2q4 + (2f * q1q2 + _2q3q4 - ay) * _2q1 - 4f * q[1] * (1f - 2f * q2q2 - 2f * q3q3 - az) + _2bz * q[3] * ((0.5f - q3q3 - q4q4) * _2bx + (q2q4 - q1q3) * _2bz - mx) + (_2bx * q[2] + _2bz * q[0]) * ((q2q3 - q1q4) * _2bx + (q1q2 + q3q4) * _2bz - my) + (_2bx * q[3] - _4bz * q[1]) * ((q1q3 + q2q4) * _2bx + (0.5f - q2q2 - q3q3) * _2bz - mz);
        s3 = -_2q1 * (2f * q2q4 - _2q1q3 - ax) + (2f * q1q2 + _2q3q4 - ay) * _2q4 - 4f * q[2] * (1f - 2f * q2q2 - 2f * q3q3 - az) + (-_4bx * q[2] - _2bz * q[0]) * ((0.5f - q3q3 - q4q4) * _2bx + (q2q4 - q1q3) * _2bz - mx) + (_2bx * q[1] + _2bz * q[3]) * ((q2q3 - q1q4) * _2bx + (q1q2 + q3q4) * _2bz - my) + (_2bx * q[0] - _4bz * q[2]) * ((q1q3 + q2q4) * _2bx + (0.5f - q2q2 - q3q3) * _2bz - mz);
        s4 = (2f * q2q4 - _2q1q3 - ax) * _2q2 + (2f * q1q2 + _2q3q4 - ay) * _2q3 + (-_4bx * q[3] + _2bz * q[1]) * ((0.5f - q3q3 - q4q4) * _2bx + (q2q4 - q1q3) * _2bz - mx) + (-_2bx * q[0] + _2bz * q[2]) * ((q2q3 - q1q4) * _2bx + (q1q2 + q3q4) * _2bz - my) + (_2bx * q[1]) * ((q1q3 + q2q4) * _2bx + (0.5f - q2q2 - q3q3) * _2bz - mz);
        // The gradient is made unit length, so the correction rate is beta whatever the size of
        // the error. A zero gradient (the readings agree with the estimate) gives no correction.
        norm = 1f/(float)Math.sqrt(s1 * s1 + s2 * s2 + s3 * s3 + s4 * s4);
        if (Float.isInfinite(norm)) norm = 0f;
        s1 *= norm;
        s2 *= norm;
        s3 *= norm;
        s4 *= norm;

        // Compute rate of change of quaternion
        qDot1 = 0.5f * (-q[1] * gx - q[2] * gy - q[3] * gz) - beta * s1;
        qDot2 = 0.5f * ( q[0] * gx + q[2] * gz - q[3] * gy) - beta * s2;
        qDot3 = 0.5f * ( q[0] * gy - q[1] * gz + q[3] * gx) - beta * s3;
        qDot4 = 0.5f * ( q[0] * gz + q[1] * gy - q[2] * gx) - beta * s4;

        // Integrate to yield quaternion
        q[0] += qDot1 * samplePeriod;
        q[1] += qDot2 * samplePeriod;
        q[2] += qDot3 * samplePeriod;
        q[3] += qDot4 * samplePeriod;
        norm = 1f/(float)Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]); // normalize quaternion
        q[0] *= norm;
        q[1] *= norm;
        q[2] *= norm;
        q[3] *= norm;
        this.quaternion = q;

    }

    /**
     * Six-axis step without the magnetometer, so heading is driven by the gyroscope alone. Unlike
     * the nine-argument form, it converts nothing: gx, gy and gz enter the rate formulas as
     * passed. A zero accelerometer vector returns before the quaternion is touched, so the gyro
     * rate computed first is discarded.
     */
    public void update(float gx, float gy, float gz, float ax, float ay, float az, float samplePeriod){
        float[] q = this.quaternion;
        float recipNorm;
        float s0, s1, s2, s3;
        float qDot1, qDot2, qDot3, qDot4;
        float _2q0, _2q1, _2q2, _2q3, _4q0, _4q1, _4q2, _8q1, _8q2, q0q0, q1q1, q2q2, q3q3;

        // Rate of change of quaternion from gyroscope
        qDot1 = 0.5f * (-q[1] * gx - q[2] * gy - q[3] * gz);
        qDot2 = 0.5f * (q[0] * gx + q[2] * gz - q[3] * gy);
        qDot3 = 0.5f * (q[0] * gy - q[1] * gz + q[3] * gx);
        qDot4 = 0.5f * (q[0] * gz + q[1] * gy - q[2] * gx);

        // Normalise accelerometer measurement
        recipNorm = (float) Math.sqrt(ax * ax + ay * ay + az * az);

        // Handle NaN
        if(recipNorm == 0.0f) return;

        recipNorm = 1.0f / recipNorm;

        ax *= recipNorm;
        ay *= recipNorm;
        az *= recipNorm;

        // Auxiliary variables to avoid repeated arithmetic
        _2q0 = 2f * q[0];
        _2q1 = 2f * q[1];
        _2q2 = 2f * q[2];
        _2q3 = 2f * q[3];
        _4q0 = 4f * q[0];
        _4q1 = 4f * q[1];
        _4q2 = 4f * q[2];
        _8q1 = 8f * q[1];
        _8q2 = 8f * q[2];
        q0q0 = q[0] * q[0];
        q1q1 = q[1] * q[1];
        q2q2 = q[2] * q[2];
        q3q3 = q[3] * q[3];

        // Gradient decent algorithm corrective set
        s0 = _4q0 * q2q2 + _2q2* ax + _4q0 * q1q1 - _2q1 * ay;
        s1 = _4q1 * q3q3 - _2q3* ax + 4f * q0q0 * q[1] - _2q0 * ay - _4q1 + _8q1 * q1q1 + _8q1 * q2q2 + _4q1 * az;
        s2 = 4f * q0q0 * q[2] + _2q0 * ax + _4q2 * q3q3 - _2q3 * ay - _4q2 + _8q2 * q1q1 + _8q2 * q2q2 + _4q2 * az;
        s3 = 4f * q1q1 * q[3] - _2q1 * ax + 4f * q2q2 * q[3] - _2q2 * ay;
        recipNorm = 1f/ (float) Math.sqrt(s0 * s0 + s1 * s1 + s2 * s2 + s3 * s3); // normalise step magnitude
        if (Float.isInfinite(recipNorm)) recipNorm = 0f; // a zero gradient gives no correction
        s0 *= recipNorm;
        s1 *= recipNorm;
        s2 *= recipNorm;
        s3 *= recipNorm;

        // Apply feedback step
        qDot1 -= beta * s0;
        qDot2 -= beta * s1;
        qDot3 -= beta * s2;
        qDot4 -= beta * s3;

        // Integrate rate of change of quaternion to yield quaternion
        q[0] += qDot1 * samplePeriod;
        q[1] += qDot2 * samplePeriod;
        q[2] += qDot3 * samplePeriod;
        q[3] += qDot4 * samplePeriod;

        // Normalise quaternion
        recipNorm = 1f /(float)Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        q[0] *= recipNorm;
        q[1] *= recipNorm;
        q[2] *= recipNorm;
        q[3] *= recipNorm;
        quaternion = q;

    }


    /**
     * Shows a short toast reading "TEST1" in the given context; it reads and changes no filter
     * state.
     */
    public static void show_toast(Context _context){
        Toast.makeText(_context, "TEST1", Toast.LENGTH_SHORT).show();
    }


}

// Stand-in for org.bribevik.util.math.Quaternion of a 3D model engine (not served by any registry):
// only the members HW_interface calls, with the real quaternion arithmetic.
package org.bribevik.util.math;

public class Quaternion {

    private float x, y, z, w;

    /** Components in (x, y, z, w) order; the identity is (0, 0, 0, 1). */
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Scales this quaternion to unit length, in place. */
    public void normalize() {
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        x /= n;
        y /= n;
        z /= n;
        w /= n;
    }

    /** Turns this quaternion into its conjugate (x, y, z negated), in place. */
    public void Conjugate() {
        x = -x;
        y = -y;
        z = -z;
    }

    /** Hamilton product this * q, as a new quaternion. */
    public Quaternion multiply(Quaternion q) {
        return new Quaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * Euler angles in radians for the Z-Y-X (yaw, pitch, roll) rotation order:
     * {roll about x, pitch about y, yaw about z, 1}. Pitch is held at +-90 degrees at the poles.
     */
    public float[] toEuler() {
        float roll = (float) Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
        double s = 2 * (w * y - z * x);
        float pitch = (float) (Math.abs(s) >= 1 ? Math.copySign(Math.PI / 2, s) : Math.asin(s));
        float yaw = (float) Math.atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));
        return new float[]{roll, pitch, yaw, 1};
    }
}

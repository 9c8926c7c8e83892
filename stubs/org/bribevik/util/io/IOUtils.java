// Stand-in for org.bribevik.util.io.IOUtils of a 3D model engine (not served by any registry):
// the buffer helper calibration_fragment calls.
package org.bribevik.util.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class IOUtils {

    private IOUtils() {
    }

    /** A direct, native-order buffer for the given number of floats. */
    public static FloatBuffer createFloatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}

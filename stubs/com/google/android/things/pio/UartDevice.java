// Stand-in for the Android Things type UartDevice (not served by any registry): named by the first commit's
// Android Things files, nothing calls it; empty.
package com.google.android.things.pio;

public interface UartDevice {
}

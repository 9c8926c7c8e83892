// Stand-in for the Android Things type UartDevice (not served by any registry): named by the Android Things
// API files in src/main/java; nothing calls it, so it is empty.
package com.google.android.things.pio;

public interface UartDevice {
}

// Stand-in for the Android Things type InputDriverEvent (not served by any registry): named by the Android Things
// API files in src/main/java; nothing calls it, so it is empty.
package com.google.android.things.userdriver.input;

public class InputDriverEvent {
}

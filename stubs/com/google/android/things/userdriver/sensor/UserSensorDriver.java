// Stand-in for the Android Things type UserSensorDriver (not served by any registry): named by the Android Things
// API files in src/main/java; nothing calls it, so it is empty.
package com.google.android.things.userdriver.sensor;

public abstract class UserSensorDriver {
}

// Stand-in for the Android Things type UserSensorDriver (not served by any registry): named by the first commit's
// Android Things files, nothing calls it; empty.
package com.google.android.things.userdriver.sensor;

public abstract class UserSensorDriver {
}

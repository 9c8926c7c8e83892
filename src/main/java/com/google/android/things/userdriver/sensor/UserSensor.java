package com.google.android.things.userdriver.sensor;

import java.util.UUID;

/**
 * See {@link android.hardware.Sensor}.
 */
public class UserSensor {
    /**
     * Package-private, so a UserSensor comes only from UserSensor.Builder. Every getter is final,
     * so subclasses cannot change what they report, and each one throws when called.
     */
    UserSensor() { throw new RuntimeException("Stub!"); }

    /**
     * Return the reporting mode of this sensor.
     */
    public final int getReportingMode() { throw new RuntimeException("Stub!"); }

    /**
     * Return the maximum delay between samples of this sensor.
     */
    public final int getMaxDelay() { throw new RuntimeException("Stub!"); }

    /**
     * Return the minimum delay between samples of this sensor.
     */
    public final int getMinDelay() { throw new RuntimeException("Stub!"); }

    /**
     * Return the type of this sensor.
     *
     * @return one of {@link android.hardware.Sensor}.TYPE_* constants, or a custom type.
     */
    public final int getType() { throw new RuntimeException("Stub!"); }

    /**
     * Return the version integer of this sensor.
     */
    public final int getVersion() { throw new RuntimeException("Stub!"); }

    /**
     * Return the maximum range of this sensor's values.
     */
    public final float getMaxRange() { throw new RuntimeException("Stub!"); }

    /**
     * Return the power consumption of using this sensor.
     */
    public final float getPower() { throw new RuntimeException("Stub!"); }

    /**
     * Return the resolution of this sensor.
     */
    public final float getResolution() { throw new RuntimeException("Stub!"); }

    /**
     * Return the name of this sensor.
     */
    public final String getName() { throw new RuntimeException("Stub!"); }

    /**
     * Return the string type of this sensor.
     */
    public final String getStringType() { throw new RuntimeException("Stub!"); }

    /**
     * Return the vendor name of this sensor.
     */
    public final String getVendor() { throw new RuntimeException("Stub!"); }

    /**
     * Returns the UUID of this sensor.
     */
    public final UUID getUuid() { throw new RuntimeException("Stub!"); }

    /**
     * Return the {@link UserSensorDriver} object associated with this {@link UserSensor}.
     */
    public final UserSensorDriver getDriver() { throw new RuntimeException("Stub!"); }

    /**
     * Builder class for {@link UserSensor} objects.
     *
     * <p>This builder is used to configure and create user sensor objects
     * with properties that match the characteristics of the device. See {@link
     * android.hardware.Sensor} for details about individual sensor settings.
     */
    public static class Builder {
        /**
         * Every setter and build throw, so no sensor can be built here. setType and setCustomType
         * both set the type, and setCustomType also sets the string type and reporting mode; these
         * bodies store nothing, so calling one after the other has no effect to reason about. The
         * min and max delay setters point to android.hardware.Sensor for their meaning, and no
         * range between them is checked here.
         */
        public Builder() { throw new RuntimeException("Stub!"); }

        /**
         * Return the built {@link UserSensor} object.
         */
        public UserSensor build() { throw new RuntimeException("Stub!"); }

        /**
         * Set the name value for this sensor.
         */
        public UserSensor.Builder setName(String name) { throw new RuntimeException("Stub!"); }

        /**
         * Set the vendor value for this sensor.
         */
        public UserSensor.Builder setVendor(String vendor) { throw new RuntimeException("Stub!"); }

        /**
         * Set the version value for this sensor.
         */
        public UserSensor.Builder setVersion(int version) { throw new RuntimeException("Stub!"); }

        /**
         * Sets the type of this sensor.
         *
         * This is a helper to set a standard sensor type.
         *
         * @param type one of the default {@link android.hardware.Sensor} types.
         *             Use {@link #setCustomType(int, String, int)} to set custom sensor types.
         *
         * @see #setCustomType(int, String, int)
         */
        public UserSensor.Builder setType(int type) { throw new RuntimeException("Stub!"); }

        /**
         * Sets the type, string type and reporting mode for a sensor of a custom type.
         *
         * <p>See {@link #setType(int)} to set a default sensor type.
         *
         * @param type custom sensor type
         * @param stringType string type of the sensor
         * @param reportingMode one of the {@link android.hardware.Sensor} REPORTING_MODE_* constants.
         * @see #setType(int)
         */
        public UserSensor.Builder setCustomType(int type, String stringType, int reportingMode) { throw new RuntimeException("Stub!"); }

        /**
         * Set the maximum value range for this sensor.
         */
        public UserSensor.Builder setMaxRange(float maxRange) { throw new RuntimeException("Stub!"); }

        /**
         * Set the resolution value for this sensor.
         */
        public UserSensor.Builder setResolution(float resolution) { throw new RuntimeException("Stub!"); }

        /**
         * Set the power consumption value for this sensor.
         *
         * <p>See {@link android.hardware.Sensor#getPower} for details.
         */
        public UserSensor.Builder setPower(float power) { throw new RuntimeException("Stub!"); }

        /**
         * Set the minimum delay value for this sensor.
         *
         * <p>See {@link android.hardware.Sensor#getMinDelay} for details.
         */
        public UserSensor.Builder setMinDelay(int minDelay) { throw new RuntimeException("Stub!"); }

        /**
         * Set the maximum delay value for this sensor.
         *
         * <p>See {@link android.hardware.Sensor#getMaxDelay} for details.
         */
        public UserSensor.Builder setMaxDelay(int maxDelay) { throw new RuntimeException("Stub!"); }

        /**
         * Set the UUID associated with this sensor.
         */
        public UserSensor.Builder setUuid(UUID uuid) { throw new RuntimeException("Stub!"); }

        /**
         * Associate this driver with this {@link UserSensor}.
         */
        public UserSensor.Builder setDriver(UserSensorDriver driver) { throw new RuntimeException("Stub!"); }
    }

}

package com.google.android.things.userdriver.input;

/**
 * A user-space input device driver. Create instances of this driver using
 * {@link InputDriver.Builder}.
 */
public class InputDriver {
    /**
     * Package-private, so instances come only from InputDriver.Builder; like every method in this
     * class it throws when called, so emit can never be reached from here.
     */
    InputDriver() { throw new RuntimeException("Stub!"); }

    /**
     * Send a new input event through this driver.
     */
    public void emit(InputDriverEvent event) { throw new RuntimeException("Stub!"); }

    /**
     * Builder class for {@link InputDriver} objects.
     */
    public static class Builder {
        /**
         * Each setter returns the Builder for chaining, but this constructor already throws, so no
         * chain can begin. Per the setSupportedKeys and setAxisConfiguration docs, key codes are
         * to be unique and axes must be configured before any motion events are produced; nothing
         * in these bodies checks either rule.
         */
        public Builder() { throw new RuntimeException("Stub!"); }

        /**
         * Set the human-readable name of the input device.
         *
         * @param name new name for the input device.
         */
        public Builder setName(String name) { throw new RuntimeException("Stub!"); }

        /**
         * Set the input device's vendor id.
         * <p>
         * {@see android.view.InputDevice#getVendorId()}
         *
         * @param vendor Vendor id to associate with the device.
         */
        public Builder setVendorId(int vendor) { throw new RuntimeException("Stub!"); }

        /**
         * Set the input device's product id.
         * <p>
         * {@see android.view.InputDevice#getProductId()}
         *
         * @param product Product id to associate with the device.
         */
        public Builder setProductId(int product) { throw new RuntimeException("Stub!"); }

        /**
         * Set the list of key codes the {@link InputDriver} will produce.
         *
         * @see KeyEvent
         *
         * @param codes The list of unique key codes.
         */
        public Builder setSupportedKeys(int[] codes) { throw new RuntimeException("Stub!"); }

        /**
         * Set the properties for an input device axis.
         *
         * <p>
         * Axes must be configured using this API if the {@link InputDriver} will produce any
         * motion events.
         *
         * @param code AXIS_* constants for each axis.
         * @param min Minimum value in the axis range.
         * @param max Maximum value in the axis range.
         * @param fuzz Fuzz is noise filter values. See {@link android.view.MotionEvent}.
         * @param flat Flat is for centered axes such as joysticks. See {@link android.view.MotionEvent}.
         */
        public Builder setAxisConfiguration(int code, int min, int max, int fuzz, int flat) { throw new RuntimeException("Stub!"); }

        /**
         * Build and return the configured {@link InputDriver} object.
         */
        public InputDriver build() { throw new RuntimeException("Stub!"); }
    }

}

package com.google.android.things.pio;

/**
 * GPIO event callback.
 *
 * Implement this to respond to GPIO interrupts.
 *
 * @see Gpio#registerGpioCallback
 * @see Gpio#unregisterGpioCallback
 */
public interface GpioCallback {
    /**
     * Called when an interrupt is triggered on a GPIO pin.
     *
     * @param gpio GPIO object causing the interrupt.
     * @return {@code true} to continue listening for interrupts or {@code false} to unregister this
     * callback.
     */
    public boolean onGpioEdge(Gpio gpio);

    /**
     * Called when an interrupt error is detected on a GPIO pin.
     *
     * @param gpio GPIO object that was reading interrupts.
     * @param error Error number
     */
    public default void onGpioError(Gpio gpio, int error) { throw new RuntimeException("Stub!"); }
}

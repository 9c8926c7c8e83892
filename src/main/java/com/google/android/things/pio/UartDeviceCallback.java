package com.google.android.things.pio;

/**
 * UART event callback.
 * <p>Implement this to signal when data is available to be read from the UART.
 *
 * @see UartDevice#registerUartDeviceCallback
 * @see UartDevice#unregisterUartDeviceCallback
 */
public interface UartDeviceCallback {
    /**
     * Callback invoked when data is ready to be read.
     *
     * @return {@code true} to continue listening for events or {@code false} to stop
     *     notifications.
     */
    public boolean onUartDeviceDataAvailable(UartDevice uart);

    /**
     * Callback invoked when a UART error is detected.
     */
    public default void onUartDeviceError(UartDevice uart, int error) { throw new RuntimeException("Stub!"); }
}

/*
 * Declares Android Things version and product build constants with fixed values of zero or null.
 * Both constructors throw RuntimeException, so neither class can ever be instantiated.
 */
package com.google.android.things;

public final class AndroidThings {
    public static final int PREVIEW_SDK_INT = 0;
    public static final String RELEASE = null;
    public static final int SDK_INT = 0;

    AndroidThings() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Nested holder for product build constants, following the same pattern of default values and
     * a throwing constructor.
     */
    public static final class Product {
        public static final String BUILD_ID = null;
        public static final String BUILD_NAME = null;
        public static final long BUILD_TIMESTAMP = 0L;

        Product() {
            throw new RuntimeException("Stub!");
        }
    }
}

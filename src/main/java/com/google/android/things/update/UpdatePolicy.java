package com.google.android.things.update;

import java.util.concurrent.TimeUnit;

/**
 * A policy for how updates are handled, and for the maximum time to wait to apply the new
 * system image, once the update has been downloaded.
 *
 * @see UpdateManager#setPolicy
 */
public class UpdatePolicy {
    /**
     * Package-private, so callers cannot construct a policy directly and must go through Builder;
     * every body here throws, so no instance can be created in this form.
     */
    UpdatePolicy() { throw new RuntimeException("Stub!"); }

    /**
     * Policy to automatically apply the new system image as soon as it is available, and then
     * reboot the device.
     *
     * @see #POLICY_CHECKS_ONLY
     * @see #POLICY_APPLY_ONLY
     */
    public static final int POLICY_APPLY_AND_REBOOT = 1;
    /**
     * Policy to automatically apply the new system image as soon as it is available, but only when
     * the device reboots.
     *
     * @see #POLICY_CHECKS_ONLY
     * @see #POLICY_APPLY_AND_REBOOT
     */
    public static final int POLICY_APPLY_ONLY = 2;
    /**
     * Policy to automatically check for updates in the background, without downloading or
     * installing anything.
     *
     * @see #POLICY_APPLY_AND_REBOOT
     * @see #POLICY_APPLY_ONLY
     */
    public static final int POLICY_CHECKS_ONLY = 3;

    /**
     * Builder class for producing update policy instances.
     */
    public static class Builder {
        /**
         * Every Builder method, including this constructor, throws on call, so a chained
         * setPolicy, setApplyDeadline and build sequence fails at its first step; code calling it
         * must not be run against these bodies.
         */
        public Builder() { throw new RuntimeException("Stub!"); }

        /**
         * Sets the policy.
         *
         * @see #POLICY_APPLY_AND_REBOOT
         * @see #POLICY_APPLY_ONLY
         * @see #POLICY_CHECKS_ONLY
         */
        public UpdatePolicy.Builder setPolicy(int policy) { throw new RuntimeException("Stub!"); }

        /**
         * Sets the maximum time to wait to apply an update.
         *
         * @param deadline Max amount of time to pass before forcing the system image update.
         * @param deadlineUnit TimeUnit Time unit associated with {@code deadline}.
         */
        public UpdatePolicy.Builder setApplyDeadline(long deadline, TimeUnit deadlineUnit) { throw new RuntimeException("Stub!"); }

        /**
         * Constructs and returns the new policy.
         */
        public UpdatePolicy build() { throw new RuntimeException("Stub!"); }
    }

}

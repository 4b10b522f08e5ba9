package com.dallevio.looxcieapp.android;

/**
 * Permission name strings used by this package.
 */
public final class Manifest {
    public static final class permission {
        /** Permission required to receive C2D messages. */
        public static final String C2D_MESSAGE="com.dallevio.looxcieapp.android.permission.C2D_MESSAGE";
    }
}

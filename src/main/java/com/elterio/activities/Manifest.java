/*
 * Holds permission names as string constants.
 */
package com.elterio.activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="info.androidhive.gcm.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}

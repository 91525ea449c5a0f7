/*
 * Holds the permission name string for sending download-completed intents, as a constant.
 */
package com.obrabex.apps.beautyAdviser;

public final class Manifest {
    public static final class permission {
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}

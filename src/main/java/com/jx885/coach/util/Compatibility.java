package com.jx885.coach.util;

import android.os.Build;

/**
 * Utility class for providing compatibility with different API levels of Android.
 */
public final class Compatibility {

    private Compatibility() {
    }

    /**
     * Returns the current API level.
     */
    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when the device level is at or above apiLevel; on level 23, isCompatible(21) is true.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

}

/*
 * Calls Activity.requestPermissions directly with no API-level check, unlike AndroidX, which
 * answers the request itself below API 23.
 */
package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat: the one call the app makes, answered by the platform.
 */
public final class ActivityCompat {
    private ActivityCompat() {}

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat: the one call the app makes, answered by the platform.
 */
public final class ContextCompat {
    private ContextCompat() {}

    /**
     * Skips the non-null check androidx makes on permission and asks the context directly.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

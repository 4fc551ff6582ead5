package iknow.android.utils;

import android.content.Context;

/**
 * Stand-in for the iknow utility library (not served here): keeps the application context.
 */
public final class BaseUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}

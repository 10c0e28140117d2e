package com.vellalia.sdk.abroad.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so that the game's R holds them whatever their ids.
 */
public class ResUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }
}

package com.CalveNia.HindiSongsss7895;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours from the activity's theme.
 */
final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * Gives the resource id that a theme attribute refers to, or 0 when the theme does not set it.
     */
    static int findThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /**
     * Gives the colour value of a colour resource, or 0 when the id names no colour.
     */
    static int resolveResource(Context context, int resid) {
        try {
            return context.getResources().getColor(resid, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /**
     * Gives the colour, or black when it is 0 (no colour).
     */
    static int toColor(int value) {
        return toColor(value, Color.BLACK);
    }

    /**
     * Gives the colour, or the fallback when it is 0 (no colour).
     */
    static int toColor(int value, int fallback) {
        return (0 != value) ? value : fallback;
    }

    /**
     * Gives the colour that a theme attribute sets, or 0 when the theme does not set one.
     */
    static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return (0 != value.resourceId) ? resolveResource(context, value.resourceId) : 0;
    }
}

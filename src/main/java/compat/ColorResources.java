package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Reads a colour resource on every API level.
 */
public class ColorResources {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}

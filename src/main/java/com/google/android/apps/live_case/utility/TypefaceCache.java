/*
 * Loads each font from assets once and returns the same Typeface on later calls, e.g. name "Title"
 * reads fonts/Title.ttf.
 */
package com.google.android.apps.live_case.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface getTypeface(final Context context, final String typefaceName) {
        // Locking the map makes check and insert atomic, so concurrent first calls load a font
        // once.
        synchronized (typefaces) {
            if (!typefaces.containsKey(typefaceName)) {
                typefaces.put(typefaceName,
                        Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceName)));
            }

            return typefaces.get(typefaceName);
        }
    }

}

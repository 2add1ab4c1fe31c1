package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Makes an asset font the app-wide default by replacing Typeface's static defaults. Failures are
 * logged and leave the system font in place.
 */
public class TypefaceUtil {
    private static final String TAG = TypefaceUtil.class.getSimpleName();

    public static void replaceSystemDefaultFont(Context context, String fontPath) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Exception e) {
            Log.w(TAG, "font " + fontPath + " : " + e.getMessage());
            return;
        }
        replaceTypefaceField("DEFAULT", typeface);
        replaceTypefaceField("SANS_SERIF", typeface);
        replaceSystemFontMap("sans-serif", typeface);
    }

    private static void replaceTypefaceField(String fieldName, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            Log.w(TAG, "replace " + fieldName + " : " + e.getMessage());
        }
    }

    /** From API 21 the named system fonts are looked up in sSystemFontMap. */
    @SuppressWarnings("unchecked")
    private static void replaceSystemFontMap(String familyName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Map<String, Typeface> fontMap = (Map<String, Typeface>) field.get(null);
            fontMap.put(familyName, typeface);
        } catch (Exception e) {
            Log.w(TAG, "replace sSystemFontMap : " + e.getMessage());
        }
    }
}

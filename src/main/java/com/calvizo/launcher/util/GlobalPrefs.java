/*
 * Stores and reads single values in the private global_prefs SharedPreferences file. The typed
 * setter or getter is chosen from the runtime class of the value or default. Writes are saved
 * through EditorApplier, which prefers apply() and otherwise commits.
 */
package com.calvizo.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GlobalPrefs
{
    public static void putGlobalPref(Context context, String key, Object value)
    {
        SharedPreferences prefs = context.getSharedPreferences("global_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // String, Integer, Boolean, Float and Long map to their typed setters; any other object is
        // stored as its toString(), so a Double 2.5 becomes the string "2.5". A null value matches
        // no branch and fails on toString().
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        EditorApplier.apply(editor);
    }

    public static Object getGlobalPref(Context context, String key, Object defValue)
    {
        SharedPreferences prefs = context.getSharedPreferences("global_prefs", Context.MODE_PRIVATE);
        // The default's class selects the getter, so reading a key with a default of a different
        // type than it was written with throws SharedPreferences' ClassCastException. A null or
        // unsupported default returns null without reading, and a value stored through toString()
        // can be read back only with a String default.
        if (defValue instanceof String) {
            return prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return Integer.valueOf(prefs.getInt(key, ((Integer) defValue).intValue()));
        } else if (defValue instanceof Boolean) {
            return Boolean.valueOf(prefs.getBoolean(key, ((Boolean) defValue).booleanValue()));
        } else if (defValue instanceof Float) {
            return Float.valueOf(prefs.getFloat(key, ((Float) defValue).floatValue()));
        } else if (defValue instanceof Long) {
            return Long.valueOf(prefs.getLong(key, ((Long) defValue).longValue()));
        } else {
            return null;
        }
    }

    // Uses Editor.apply() via reflection when available, otherwise falls back to commit().
    private static class EditorApplier {
        /**
         * Looked up once when the class loads; it is null when Editor has no apply method.
         */
        private static final Method applyMethod;

        static {
            Method apply = null;
            try {
                apply = SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException e) {
            }
            applyMethod = apply;
        }

        public static void apply(SharedPreferences.Editor editor)
        {
            // Any failure to invoke apply falls through to commit(), so the edit is still written,
            // but synchronously.
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor, new Object[0]);
                    return;
                } catch (IllegalAccessException e1) {
                } catch (IllegalArgumentException e2) {
                } catch (InvocationTargetException e3) {
                }
            }
            editor.commit();
        }
    }
}

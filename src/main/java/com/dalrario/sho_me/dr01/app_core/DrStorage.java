package com.dalrario.sho_me.dr01.app_core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera model and the language, kept in SharedPreferences. The model is the first one until
 * one is picked.
 */
public class DrStorage {
    private static SharedPreferences prefs() {
        return AppCommon.context.getSharedPreferences("dr01", Context.MODE_PRIVATE);
    }

    public static String modelName() {
        return prefs().getString("model", AppCommon.MODEL_NAMES()[0].toString());
    }

    public static void setModelName(String name) {
        prefs().edit().putString("model", name).apply();
    }

    public static int language() {
        return prefs().getInt("language", 0);
    }

    public static void setLanguage(int index) {
        prefs().edit().putInt("language", index).apply();
    }
}

package com.dalrario.sho_me.dr01.app_core;

import android.content.Context;

public class AppCommon {
    /** The application context, handed on by DRActivityBase. */
    public static Context context;

    public static CharSequence[] MODEL_NAMES() {
        return new CharSequence[]{"Model A", "Model B", "Model C"};
    }
}

package com.dalrario.sho_me.dr01.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrario.sho_me.dr01.app_core.AppCommon;
import com.dalrario.sho_me.dr01.app_core.DrLanguage;
import com.dalrario.sho_me.dr01.app_core.DrStorage;

/**
 * Base of both screens: hands the application context to app_core and restores the kept language.
 */
public class DRActivityBase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCommon.context = getApplicationContext();
        DrLanguage.currentLanguage = DrStorage.language();
        super.onCreate(savedInstanceState);
    }
}

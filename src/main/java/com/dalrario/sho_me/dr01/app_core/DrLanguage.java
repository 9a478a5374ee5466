/*
 * Gives UI strings in the chosen language. Each TEXTS row is a key followed by one column per
 * language, and currentLanguage picks both the NAMES entry and column currentLanguage + 1, so it
 * must be 0 or 1.
 */
package com.dalrario.sho_me.dr01.app_core;

/**
 * Index 0 English, 1 Russian. text() gives the key itself for a key it does not know.
 */
public class DrLanguage {
    public static int currentLanguage;

    private static final String[] NAMES = {"English", "РУССКИЙ"};

    private static final String[][] TEXTS = {
            {"select_language", "Select language", "Выберите язык"},
            {"language", "Language", "Язык"},
            {"appinfo", "App version", "Версия приложения"},
            {"model", "Camera model", "Модель камеры"},
            {"selectmodel", "Select camera model", "Выберите модель камеры"},
            {"preparing", "Preparing...", "Подготовка..."},
            {"banner", "Website", "Сайт"},
    };

    public static String currentLanguage() {
        return NAMES[currentLanguage];
    }

    public static String text(String key) {
        for (String[] texts : TEXTS) {
            if (texts[0].equals(key)) {
                // For example, key "model" with currentLanguage 1 returns the third column,
                // "Модель камеры".
                return texts[currentLanguage + 1];
            }
        }
        return key;
    }

    public static void set(int index) {
        currentLanguage = index;
        // Also stored, so DRActivityBase restores it on the next screen.
        DrStorage.setLanguage(index);
    }
}

/*
 * Tests DrSettings under Robolectric. The first test sets AppCommon.context and loads the bundled
 * description, then checks tree codes, keys, selection lookup, and language-dependent titles and
 * option strings. The second test feeds a truncated description and expects loading to fail with
 * no tabs kept.
 */
package com.dalrario.sho_me.dr01.app_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DrSettingsTest {
    /**
     * Reaches into the raw tab maps by position: each tab's "items" entry is a list holding one
     * map per item.
     */
    private HashMap<String, Object> item(DrSettings settings, int tab, int item) {
        HashMap<String, Object> map = (HashMap<String, Object>) settings.tabs.get(tab);
        return ((ArrayList<HashMap<String, Object>>) map.get("items")).get(item);
    }

    @Test
    public void keysTitlesAndSelectionFollowTheDescription() {
        AppCommon.context = RuntimeEnvironment.getApplication();
        DrSettings settings = new DrSettings();
        assertTrue(settings.loadXML());
        // 1,12 and 11,2 share their digits in the same order, so equal codes would mean the parts
        // run together.
        assertNotEquals(DrSettings.treeToCode(1, 12, 0), DrSettings.treeToCode(11, 2, 0));
        assertEquals("2.2.0", settings.getKeyFromType(2));
        settings.values.put("1.1.0", "7");
        // "7" matches none of this item's options, so the lookup answers -1 rather than a default
        // index.
        assertEquals(-1, settings.getSelectedIndex(item(settings, 0, 0)));
        DrLanguage.currentLanguage = 1;
        assertEquals("Видео", DrSettings.titleForLanguage((HashMap<String, Object>) settings.tabs.get(0)));
        assertEquals(Arrays.asList("Другой", "Россия"), DrSettings.getOptionStrings(item(settings, 1, 1)));
        // currentLanguage is static and outlives this test, so it goes back to 0 here.
        DrLanguage.currentLanguage = 0;
    }

    @Test
    public void loadXMLFailsOnABrokenDescription() {
        DrSettings settings = new DrSettings();
        // The input stops inside an item tag, so parsing fails partway through.
        assertFalse(settings.loadXML(new ByteArrayInputStream("<settings><tab id=\"1\"><item".getBytes())));
        assertTrue(settings.tabs.isEmpty());
    }
}

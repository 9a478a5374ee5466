/*
 * Holds the settings tree read from an XML raw resource and the current value of every item, keyed
 * by a code "tab.item.0". loadXML builds the tabs and the default values; screens then read
 * titles, options and selected indexes. setSelected changes a value locally and sends it to the
 * camera session held by DRControlView. checkRussian and checkLocal store skip flags inside the
 * item maps based on the current values, so they must run again after values change for
 * isItemLocalSkip to reflect them.
 */
package com.dalrario.sho_me.dr01.app_core;

import android.util.Xml;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.activity.base.DRControlView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings description (res/raw/settings.xml) and the current values. Every element is a map
 * of its attributes; a tab map also holds "items", an item map "tab" (its tab's id), "options" and
 * "rows".
 */
public class DrSettings {
    /**
     * Created lazily on first use; getInstance is synchronized so concurrent first calls share one
     * instance.
     */
    private static DrSettings instance;

    public ArrayList<Object> tabs = new ArrayList<>();
    public HashMap<String, String> values = new HashMap<>();

    public static synchronized DrSettings getInstance() {
        if (instance == null) {
            instance = new DrSettings();
        }
        return instance;
    }

    public boolean loadXML() {
        try (InputStream in = AppCommon.context.getResources().openRawResource(R.raw.settings)) {
            return loadXML(in);
        } catch (Exception e) {
            // Any failure to open or read the resource yields false.
            return false;
        }
    }

    /**
     * Builds into local lists and swaps them in only after the whole document parses, so a failed
     * load leaves the previous tabs and values in place.
     */
    boolean loadXML(InputStream in) {
        ArrayList<Object> newTabs = new ArrayList<>();
        HashMap<String, String> newValues = new HashMap<>();
        HashMap<String, Object> tab = null;
        HashMap<String, Object> item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // The attributes of every start tag become a map. Tags other than tab, item,
                // option and row are built and then dropped.
                HashMap<String, Object> map = new HashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                String name = parser.getName();
                if (name.equals("tab")) {
                    tab = map;
                    tab.put("items", new ArrayList<HashMap<String, Object>>());
                    newTabs.add(tab);
                } else if (name.equals("item")) {
                    item = map;
                    // Items attach to the most recent tab, and options and rows attach to the most
                    // recent item. An item before any tab leaves tab null; the resulting exception
                    // is caught and the load returns false.
                    item.put("tab", tab.get("id"));
                    item.put("options", new ArrayList<HashMap<String, Object>>());
                    item.put("rows", new ArrayList<Object>());
                    items(tab).add(item);
                    // Each item's value starts as its default attribute, or null when it has none.
                    newValues.put(treeItemToCode(item), (String) item.get("default"));
                } else if (name.equals("option") || name.equals("row")) {
                    ((ArrayList<Object>) item.get(name + "s")).add(map);
                }
            }
        } catch (Exception e) {
            return false;
        }
        tabs = newTabs;
        values = newValues;
        return true;
    }

    private static ArrayList<HashMap<String, Object>> items(HashMap<String, Object> tab) {
        return (ArrayList<HashMap<String, Object>>) tab.get("items");
    }

    private static ArrayList<HashMap<String, Object>> options(HashMap<String, Object> item) {
        return (ArrayList<HashMap<String, Object>>) item.get("options");
    }

    private ArrayList<HashMap<String, Object>> allItems() {
        ArrayList<HashMap<String, Object>> all = new ArrayList<>();
        for (Object tab : tabs) {
            all.addAll(items((HashMap<String, Object>) tab));
        }
        return all;
    }

    /**
     * For example, tab 1, item 3, sub 0 gives "1.3.0".
     */
    public static String treeToCode(int tab, int item, int sub) {
        return tab + "." + item + "." + sub;
    }

    public static String treeItemToCode(HashMap<String, Object> item) {
        return treeToCode(Integer.parseInt((String) item.get("tab")), Integer.parseInt((String) item.get("id")), 0);
    }

    /**
     * Returns the key of the first item of that type in tab order, or null when none matches.
     */
    public String getKeyFromType(int type) {
        for (HashMap<String, Object> item : allItems()) {
            if (itemType(item) == type) {
                return treeItemToCode(item);
            }
        }
        return null;
    }

    public static int itemType(HashMap<String, Object> item) {
        return Integer.parseInt((String) item.get("type"));
    }

    public static boolean isSwitch(HashMap<String, Object> item) {
        return "1".equals(item.get("switch"));
    }

    public static String titleForLanguage(HashMap<String, Object> map) {
        return (String) map.get(DrLanguage.currentLanguage == 1 ? "ru" : "en");
    }

    public static ArrayList<String> getOptionStrings(HashMap<String, Object> item) {
        ArrayList<String> texts = new ArrayList<>();
        for (HashMap<String, Object> option : options(item)) {
            texts.add(titleForLanguage(option));
        }
        return texts;
    }

    /** The option whose value is the current value, or -1. */
    public int getSelectedIndex(HashMap<String, Object> item) {
        String value = values.get(treeItemToCode(item));
        for (int i = 0; i < options(item).size(); i++) {
            if (options(item).get(i).get("value").equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<Object> getSubItems(HashMap<String, Object> item) {
        return (ArrayList<Object>) item.get("rows");
    }

    /** Makes the option's value current and sends it to the camera: value << 16 | item << 8 | tab. */
    public void setSelected(HashMap<String, Object> item, int index) {
        // For example, value 1 of item 1 in tab 1 packs to 65536 + 256 + 1 = 65793.
        String value = (String) options(item).get(index).get("value");
        // The local value is stored before sending, and any send failure is swallowed, including
        // having no open session. The screen therefore shows the new value even when the camera
        // never received it.
        values.put(treeItemToCode(item), value);
        try {
            DRControlView.property.setPropertyValue(55123, Integer.parseInt(value) << 16
                    | Integer.parseInt((String) item.get("id")) << 8 | Integer.parseInt((String) item.get("tab")));
        } catch (Exception e) {
        }
    }

    /**
     * Only local values change; nothing is sent to the camera here.
     */
    public void setDefaults() {
        for (HashMap<String, Object> item : allItems()) {
            values.put(treeItemToCode(item), (String) item.get("default"));
        }
    }

    /** Items marked russia="1" are skipped unless the type 2 item holds 1 (Russia). */
    public void checkRussian() {
        // With no type 2 item the key is null, HashMap.get returns null and russia stays false.
        boolean russia = "1".equals(values.get(getKeyFromType(2)));
        for (HashMap<String, Object> item : allItems()) {
            item.put("skipRussia", !russia && "1".equals(item.get("russia")));
        }
    }

    /** Items with tietab, tieitem and tievalue are skipped unless that item holds tievalue. */
    public void checkLocal() {
        for (HashMap<String, Object> item : allItems()) {
            Object tab = item.get("tietab");
            // The tied item's key is built from tietab and tieitem with sub 0. Items without
            // tietab get skipLocal false.
            item.put("skipLocal", tab != null && !item.get("tievalue").equals(values.get(treeToCode(
                    Integer.parseInt((String) tab), Integer.parseInt((String) item.get("tieitem")), 0))));
        }
    }

    public static boolean isItemLocalSkip(HashMap<String, Object> item) {
        // A flag absent from the map counts as false, so items that were never checked are shown.
        return Boolean.TRUE.equals(item.get("skipRussia")) || Boolean.TRUE.equals(item.get("skipLocal"));
    }
}

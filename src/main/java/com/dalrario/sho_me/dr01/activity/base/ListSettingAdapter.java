/*
 * Lays out the setting items of one list, each a DrSettings item map, and reads and writes current
 * values through the DrSettings singleton. A switch item becomes a Switch whose toggle calls
 * setSelected straight away. Any other item becomes a two-line row from ListAdapter.twoLineRow.
 */
package com.dalrario.sho_me.dr01.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalrario.sho_me.dr01.app_core.DrSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per setting item: its title and current value. A switch item's row is a switch that
 * shows and sets its value.
 */
public class ListSettingAdapter extends BaseAdapter {
    private final ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public void add(HashMap<String, Object> item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> item = getItem(position);
        final DrSettings settings = DrSettings.getInstance();
        if (DrSettings.isSwitch(item)) {
            Switch row = new Switch(parent.getContext());
            row.setText(DrSettings.titleForLanguage(item));
            row.setPadding(32, 24, 32, 24);
            // Checked means the current value equals the second option's value. Toggling picks
            // option 1 or 0, which also sends that value to the camera.
            row.setChecked(settings.getSelectedIndex(item) == 1);
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    settings.setSelected(item, isChecked ? 1 : 0);
                }
            });
            return row;
        }
        String value;
        int type = DrSettings.itemType(item);
        // Types 3 and 4 show the stored value string itself, such as a name or a number like 200,
        // rather than an option title.
        if (type == 3 || type == 4) {
            value = settings.values.get(DrSettings.treeItemToCode(item));
        } else {
            int index = settings.getSelectedIndex(item);
            // A value that matches no option gives index -1 and an empty value column.
            value = index < 0 ? "" : DrSettings.getOptionStrings(item).get(index);
        }
        return ListAdapter.twoLineRow(parent, DrSettings.titleForLanguage(item), value);
    }
}

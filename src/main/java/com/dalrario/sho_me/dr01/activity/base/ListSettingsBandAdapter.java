package com.dalrario.sho_me.dr01.activity.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.app_core.DrSettings;

/**
 * One row per band row of a band item, its title in the current language.
 */
public class ListSettingsBandAdapter extends ListSettingAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        row.setText(DrSettings.titleForLanguage(getItem(position)));
        return row;
    }
}

/*
 * Supplies ListView rows from (title, value) pairs and draws each one as a two-line list item. The
 * exception is the row at bannerPosition, which becomes a fixed-height text banner in the current
 * language; its pair is never read.
 */
package com.dalrario.sho_me.dr01.activity.base;

import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.app_core.DrLanguage;

import java.util.ArrayList;

/**
 * (title, value) rows; the row at bannerPosition is drawn as the banner.
 */
public class ListAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so by default there is no banner. A banner still needs a pair added
     * at its position for getCount to include it.
     */
    public int bannerPosition = -1;
    private final ArrayList<Pair<String, String>> rows = new ArrayList<>();

    public void add(String title, String value) {
        rows.add(new Pair<>(title, value));
    }

    public void clear() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call builds a fresh view.
        if (position != bannerPosition) {
            return twoLineRow(parent, getItem(position).first, getItem(position).second);
        }
        TextView banner = new TextView(parent.getContext());
        banner.setBackgroundResource(R.drawable.banner);
        banner.setText(DrLanguage.text("banner"));
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(20);
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight(160);
        return banner;
    }

    /**
     * Shared with ListSettingAdapter. The row is inflated without attaching it, so the ListView
     * places the row itself.
     */
    static View twoLineRow(ViewGroup parent, String title, String value) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value);
        return row;
    }
}

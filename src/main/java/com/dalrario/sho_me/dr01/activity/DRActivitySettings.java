/*
 * Shows camera settings as tabs, each tab a list of setting items held as maps in the DrSettings
 * singleton. Every onResume installs a connection handler that closes the screen on disconnect and
 * starts AsyncLoad. AsyncLoad loads the settings tree and reads current values from the camera
 * through DRControlView.property into DrSettings.values on a background thread, then rebuilds the
 * tabs on the UI thread, and the tab listener fills the list. onItemClick opens a dialog chosen by
 * item type: a band list, a text field for the camera name, or a single-choice list whose pick is
 * stored and may trigger follow-up steps. onPause removes the handler and disconnects.
 */
package com.dalrario.sho_me.dr01.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.activity.base.DRActivityBase;
import com.dalrario.sho_me.dr01.activity.base.DRControlView;
import com.dalrario.sho_me.dr01.activity.base.ListSettingAdapter;
import com.dalrario.sho_me.dr01.activity.base.ListSettingsBandAdapter;
import com.dalrario.sho_me.dr01.app_core.DrLanguage;
import com.dalrario.sho_me.dr01.app_core.DrSettings;
import com.dalrario.sho_me.dr01.app_core.DrStorage;
import com.icatch.sbcapp.ExtendComponent.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DRActivitySettings extends DRActivityBase implements AdapterView.OnItemClickListener {
    private static final String TAG = "DRSETTINGS";
    TabLayout tabLayout;
    ListView settingsListView;
    DRControlView buttons;
    private ListSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        buttons = findViewById(R.id.frame_button_in_tab_settings);
        buttons.setCurrent(DRControlView.ButtonTypes.SETTINGS);
        tabLayout = findViewById(R.id.tab_layout);
        // Selecting a tab refills the list from that tab's items; loadTabs depends on this,
        // because it only creates tab headers and never fills the list itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                reloadTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        settingsListView = findViewById(R.id.settings_tab_listview);
        settingsListView.setOnItemClickListener(this);

        adapter = new ListSettingAdapter();
        settingsListView.setAdapter(adapter);

        setTitle(DrStorage.modelName());

        Log.d("SETTINGS", "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installed on every resume and removed in onPause; on a disconnect the handler also
        // removes itself and disconnects before finishing.
        buttons.addStatusHandler(new DRControlView.StateHandler() {
            @Override
            public void onChange(boolean isConnected) {
                if (!isConnected) {
                    buttons.deleteStatusHandler();
                    buttons.disconnect();
                    finish();
                }
            }
        });
        // Values are read from the camera again on every resume, not only when the screen is first
        // created.
        new AsyncLoad(this).execute();

        Log.d("SETTINGS", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        buttons.disconnect();
        buttons.deleteStatusHandler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Right-pads with spaces up to n characters and returns longer or equal strings unchanged; for
     * example "CAM" with n of 9 becomes "CAM" followed by six spaces.
     */
    private String padString(String s, int n) {
        if (s.length() >= n) {
            return s;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(s);
            while (builder.length() < n) {
                builder.append(' ');
            }
            return builder.toString();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final HashMap<String, Object> item = adapter.getItem(position);
        // A tap on a switch item opens no dialog.
        if (DrSettings.isSwitch(item)) {
            return;
        }
        final int itemType = DrSettings.itemType(item);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.RedAlertDialogTheme);

        TextView tv = new TextView(this);
        tv.setText(DrSettings.titleForLanguage(item));
        tv.setPadding(30, 30, 20, 30);
        tv.setTextSize(16);

        tv.setBackgroundColor(getResources().getColor(R.color.colorRed));
        tv.setTextColor(getResources().getColor(R.color.colorNormalText));

        builderSingle.setCustomTitle(tv);

        // Type 4 lists the item's sub-items; no click listener is passed, so picking a row changes
        // no setting.
        if (itemType == 4) {
            ListSettingsBandAdapter bandAdapter = new ListSettingsBandAdapter();
            for (Object bandItem : DrSettings.getInstance().getSubItems(item)) {
                bandAdapter.add((HashMap<String, Object>) bandItem);
            }
            builderSingle.setAdapter(bandAdapter, null);

        } else if (itemType == 3) {
            // Type 3 edits the camera name in a text field limited to 9 characters.
            final EditText input = new EditText(this);
            InputFilter[] filters = new InputFilter[2];
            // The length filter runs first, then the character filter below it.
            filters[0] = new InputFilter.LengthFilter(9);
            filters[1] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.equals("")){
                        return source; // for backspace
                    }
                    // Only Latin letters, digits and Cyrillic letters pass as typed; anything
                    // else is dropped.
                    if(source.toString().matches("[a-zA-Z0-9а-яА-Я]+")){
                        return source;
                    }
                    // The whole inserted chunk is rejected if any one character fails, so pasting
                    // "ab-c" inserts nothing rather than "abc".
                    return "";
                }
            };
            input.setTextColor(getResources().getColor(R.color.colorNormalText));
            input.setFilters(filters);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);

            // The field starts with the name stored in DrSettings.values under this item's code,
            // which AsyncLoad fills from the camera.
            final String code = DrSettings.treeItemToCode(item);
            input.setText(DrSettings.getInstance().values.get(code));
            builderSingle.setView(input);

            builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The name is uppercased and space-padded to 9 characters before it is stored;
                    // for example "cam1" becomes "CAM1" followed by five spaces.
                    String cameraName = input.getText().toString().toUpperCase();
                    if (cameraName.length() < 9) {
                        cameraName = padString(cameraName, 9);
                    }
                    DrSettings.getInstance().values.put(code, cameraName);

                    try {
                        // The padded name is sent as UTF-8 bytes in Base64 without line breaks to
                        // property 55312, the same property AsyncLoad decodes. Cyrillic letters
                        // take two bytes each, so the byte length can exceed 9. Any failure is
                        // swallowed, and the local value has already been updated by then.
                        String propertyValue =
                                Base64.encodeToString(cameraName.getBytes("UTF-8"), Base64.NO_WRAP);
                        DRControlView.property.setStringPropertyValue(55312, propertyValue);
                    } catch (Exception e) {
                    }

                    adapter.notifyDataSetChanged();
                }
            });

            builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            // Every other type shows its option strings as a single-choice list with the current
            // selection checked.
            final ArrayList<String> texts = DrSettings.getOptionStrings(item);
            int selectedIndex = DrSettings.getInstance().getSelectedIndex(item);

            builderSingle.setSingleChoiceItems(
                    texts.toArray(new CharSequence[texts.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DrSettings.getInstance().setSelected(item, which);
                            // The choice is stored first. Type 1 then resets to defaults before
                            // both checks, type 2 runs both checks, type 6 runs only checkLocal,
                            // and type 5 asks the camera to format its storage with errors
                            // ignored. reloadTabs only renames the tab headers and does not refill
                            // the list.
                            if (itemType == 1) {
                                DrSettings.getInstance().setDefaults();

                                DrSettings.getInstance().checkRussian();
                                DrSettings.getInstance().checkLocal();

                                reloadTabs();
                            } else if (itemType == 2) {
                                DrSettings.getInstance().checkRussian();
                                DrSettings.getInstance().checkLocal();

                                reloadTabs();
                            } else if (itemType == 6) {
                                DrSettings.getInstance().checkLocal();
                                reloadTabs();
                            } else if (itemType == 5) {
                                try {
                                    DRControlView.sdk.getSDKSession().getControlClient().formatStorage();
                                } catch (Exception e) {
                                }
                            }
                            // Redraws the list for every type once the follow-up steps are done,
                            // then closes the dialog.
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
        }

        builderSingle.setCancelable(true);
        builderSingle.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    HashMap<String, Object> getCurrentTab() {
        int position = tabLayout.getSelectedTabPosition();
        return (HashMap<String, Object>)DrSettings.getInstance().tabs.get(position);
    }

    /**
     * Clears the adapter and adds the tab's "items" list, leaving out each entry that
     * DrSettings.isItemLocalSkip excludes.
     */
    private void reloadTab(int tabIdx) {
        adapter.clear();
        HashMap<String, Object> item = (HashMap<String, Object>) DrSettings.getInstance().tabs.get(tabIdx);
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) item.get("items");

        for (HashMap<String, Object> settingItem : list) {
            if (DrSettings.isItemLocalSkip(settingItem)) {
                continue;
            }
            adapter.add(settingItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the headers and re-adds one per entry in DrSettings.tabs, titled in the current
     * language; adding the first tab selects it, which reaches onTabSelected and fills the list.
     */
    private void loadTabs() {
        tabLayout.removeAllTabs();
        for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>) (ArrayList) DrSettings.getInstance().tabs) {
            String title = DrSettings.titleForLanguage(item);
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Only updates header titles by index, so the TabLayout must hold a tab for every index in
     * DrSettings.tabs, as loadTabs creates them.
     */
    private void reloadTabs() {
        for (int idx = 0; idx < DrSettings.getInstance().tabs.size(); idx ++) {
            TabLayout.Tab tab = tabLayout.getTabAt(idx);
            HashMap<String, Object> item = (HashMap<String, Object>) DrSettings.getInstance().tabs.get(idx);
            tab.setText(DrSettings.titleForLanguage(item));
        }
    }

    /**
     * Reads all current values from the camera in the background while a progress dialog is shown;
     * the activity is held through a WeakReference for the post-execute step.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, Void> {
        private WeakReference<DRActivitySettings> activity;

        AsyncLoad(DRActivitySettings activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgressDialog.showProgressDialog(DRActivitySettings.this, DrLanguage.text("preparing"));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When loadXML returns false nothing is read from the camera, but onPostExecute still
            // rebuilds the tabs from whatever DrSettings.tabs holds.
            if (DrSettings.getInstance().loadXML()) {
                try {
                    // Property 55127 is set to 1 before the reads and to 2 after them; failures in
                    // either write are ignored.
                    DRControlView.property.setPropertyValue(55127, 1);
                } catch (Exception e) { }

                int codes[] = {
                        55314,
                        55315,
                        55316,
                };
                // Each code returns entries separated by "/", each in the form "tree,item,value".
                // For "1,4,07/2,3,1", tree 1 item 4 gets "7" and tree 2 item 3 gets "1"; entries
                // without exactly three fields are skipped. A non-numeric field throws and
                // abandons the rest of that pass, including the name read below.
                for (int code : codes) {
                    try {
                        String value = DRControlView.property.getCurrentStringPropertyValue(code);
                        // parse value
                        String[] items = value.split("/");
                        for (String item : items) {
                            String[] values = item.split(",");
                            if (values.length != 3) {
                                continue;
                            }
                            int tree = Integer.parseInt(values[0]);
                            int item_id = Integer.parseInt(values[1]);
                            String val = String.valueOf(Integer.parseInt(values[2]));

                            String key = DrSettings.treeToCode(tree, item_id, 0);
                            DrSettings.getInstance().values.put(key, val);
                        }
                        // camera name
                        String nameCode = DrSettings.getInstance().getKeyFromType(3);
                        byte[] bytes = Base64.decode(DRControlView.property.getCurrentStringPropertyValue(55312), Base64.NO_WRAP);
                        String cameraName = new String(bytes, "UTF-8");
                        DrSettings.getInstance().values.put(nameCode, cameraName);
                    } catch (Exception e) {
                    }
                }

                // Band items of type 4 are queried one at a time with band(), and -1 is stored
                // when the read fails or the reply does not match.
                for (HashMap<String, Object> tab : (ArrayList<HashMap<String, Object>>) (ArrayList) DrSettings.getInstance().tabs) {
                    int tree = Integer.parseInt((String) tab.get("id"));
                    ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) tab.get("items");
                    for (HashMap<String, Object> item : items) {
                        int item_id = Integer.parseInt((String)item.get("id"));
                        int itemType = DrSettings.itemType(item);
                        if (itemType == 4) {
                            String value = String.valueOf(band(tree, item_id));
                            String key = DrSettings.treeToCode(tree, item_id, 0);
                            DrSettings.getInstance().values.put(key, value);
                        }
                    }
                }

                // Runs the same checks that onItemClick runs after a type 2 change, this time on
                // the freshly loaded values.
                DrSettings.getInstance().checkRussian();
                DrSettings.getInstance().checkLocal();
                try {
                    DRControlView.property.setPropertyValue(55127, 2);
                } catch (Exception e) { }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MyProgressDialog.closeProgressDialog();
            // Runs on the UI thread, so rebuilding the tabs here is what first fills the list.
            activity.get().loadTabs();
        }

        // low -> high: tab, item, band
        int band(int tab, int item) {
            // Tab goes in the low byte, item in the next byte and 0xffff in the top two bytes; tab
            // 2 and item 5 give 0xFFFF0502.
            int value_setting = 0xffff0000 | (item << 8) | tab;
            try {
                DRControlView.property.setPropertyValue(55123, value_setting);
                // A reply of 0x00030502 decodes to tab 2, item 5 and band 3; a reply that names a
                // different tab or item yields -1.
                int val_int = DRControlView.property.getCurrentPropertyValue(55105);
                int tab_val = val_int & 0xff;
                int item_val = (val_int >> 8) & 0xff;
                int band_val = (val_int >> 16) & 0xff;
                // The echoed bytes are read unsigned, so ids and band values above 127 keep their
                // value.
                if (tab_val != tab || item_val != item) {
                    return -1;
                }
                Log.d(TAG, String.format("GET BAND:%d,%d,%X", tab_val, item_val, band_val));
                return band_val;
            } catch (Exception e) {
                return -1;
            }
        }
    }
}

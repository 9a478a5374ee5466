/*
 * Shows an info screen as a list of four rows built by updateAllData: language, app version,
 * camera model and a blank banner row at position 3. onCreate wires the list to a ListAdapter and
 * fills it once, and onItemClick acts on the row position, so the row order in updateAllData and
 * the positions tested in onItemClick must stay in step. Choosing a language rebuilds every row so
 * labels are re-read through DrLanguage. Choosing a model saves it through DrStorage and closes
 * the screen shortly after. Tapping the banner opens a web page only when DrStatus reports a
 * connection.
 */
package com.dalrario.sho_me.dr01.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.activity.base.DRActivityBase;
import com.dalrario.sho_me.dr01.activity.base.DRControlView;
import com.dalrario.sho_me.dr01.activity.base.ListAdapter;
import com.dalrario.sho_me.dr01.app_core.AppCommon;
import com.dalrario.sho_me.dr01.app_core.DrLanguage;
import com.dalrario.sho_me.dr01.app_core.DrStatus;
import com.dalrario.sho_me.dr01.app_core.DrStorage;

import java.util.ArrayList;

public class DRActivityInfoView extends DRActivityBase implements AdapterView.OnItemClickListener {
    ListView settingsListView;
    private ListAdapter adapter;
    DRControlView buttons;
    private ArrayList<Pair<String , String>> items = new ArrayList<Pair<String , String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The control bar is told which screen is current through ButtonTypes.INFO.
        buttons = findViewById(R.id.frame_button_in_settings);
        buttons.setCurrent(DRControlView.ButtonTypes.INFO);
        settingsListView = findViewById(R.id.settingsListView);
        settingsListView.setOnItemClickListener(this);

        adapter = new ListAdapter();
        // onItemClick compares positions against this field, so it has to index the blank fourth
        // pair that updateAllData appends last.
        adapter.bannerPosition = 3;

        settingsListView.setAdapter(adapter);

        // updateAllData clears and refills the adapter, so it can only run after the adapter has
        // been created.
        updateAllData();

        setTitle(DrStorage.modelName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both close the screen and report the key as handled, so the base class
        // never receives them.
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

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Row 0 is the language row; the two fixed entries are in index order and the chosen index
        // goes straight to DrLanguage.set, so 0 picks English and 1 picks Russian.
        if (position == 0) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.RedAlertDialogTheme);

            TextView tv = new TextView(this);
            tv.setText(DrLanguage.text("select_language"));
            tv.setPadding(30, 30, 20, 30);
            tv.setTextSize(16);

            tv.setBackgroundColor(getResources().getColor(R.color.colorRed));
            tv.setTextColor(getResources().getColor(R.color.colorNormalText));

            builderSingle.setCustomTitle(tv);
            builderSingle.setSingleChoiceItems(
                    new CharSequence[]{
                            "English",
                            "РУССКИЙ"
                    }, DrLanguage.currentLanguage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DrLanguage.set(which);
                            // reloadAll rebuilds every row, so labels fetched through
                            // DrLanguage.text are shown in the newly set language.
                            reloadAll();
                            dialog.dismiss();
                        }
                    });
            builderSingle.setTitle(DrLanguage.text("select_language"));
            builderSingle.show();
        } else if (position == 2) {
            String modelName = DrStorage.modelName();
            // Falls back to index 0, the first model, when no entry in MODEL_NAMES matches the
            // stored model name ignoring case.
            int checkedItem = 0;
            for (int i = 0; i < AppCommon.MODEL_NAMES().length; i++) {
                if (AppCommon.MODEL_NAMES()[i].toString().equalsIgnoreCase(modelName)) {
                    checkedItem = i;
                    break;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setSingleChoiceItems(
                    AppCommon.MODEL_NAMES(), checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Checks the index against MODEL_NAMES before reading it, so the
                            // stored model changes only for an in-range choice.
                            if (which < AppCommon.MODEL_NAMES().length) {
                                DrStorage.setModelName(AppCommon.MODEL_NAMES()[which].toString());
                                adapter.notifyDataSetChanged();
                            }
                            // The screen closes 100 ms after any choice; the finish is posted on a
                            // Handler and does not run inside the dialog callback itself.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            DRActivityInfoView.this.finish();
                                        }
                                    }, 100);
                        }
                    });

            // Not cancelable, so the dialog closes only when an entry is picked.
            builder.setCancelable(false);
            builder.setTitle(DrLanguage.text("selectmodel"));
            builder.show();
        } else if (position == adapter.bannerPosition) {
            // The browser opens only when DrStatus.isInternetConnected is true, otherwise the tap
            // does nothing; row 1, the version, has no branch and ignores taps.
            if (DrStatus.isInternetConnected(this)) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashcam-vendor.example/"));
                startActivity(internetIntent);
            }
        }
    }

    /**
     * Rebuilds the rows from scratch: items is cleared and filled in the fixed order language,
     * version, model, blank banner, then copied into the adapter after adapter.clear(), so
     * repeated calls never duplicate rows. Redrawing is left to the caller, as reloadAll does.
     */
    void updateAllData() {
        items.clear();
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        items.add(new Pair<>(
                DrLanguage.text("language"),
                DrLanguage.currentLanguage()
        ));
        items.add(new Pair<>(
                DrLanguage.text("appinfo"),
                version
        ));
        items.add(new Pair<>(
                DrLanguage.text("model"),
                DrStorage.modelName()
        ));
        items.add(new Pair<>("", ""));
        adapter.clear();
        for (Pair<String, String> item : items) {
            adapter.add(item.first, item.second);
        }
    }

    /**
     * Used after a language change so that the rebuilt rows are also redrawn.
     */
    private void reloadAll() {
        updateAllData();
        adapter.notifyDataSetChanged();
    }
}

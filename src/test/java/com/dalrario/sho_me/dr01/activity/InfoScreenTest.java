/*
 * Robolectric tests of the info screen: its three text rows, the banner, the language and camera
 * model dialogs, the banner's link and the ways the screen closes. Each test stores a model name,
 * opens the activity and drives it through its ListView and the latest AlertDialog. Rows are read
 * back from the adapter rather than from laid-out views.
 */
package com.dalrario.sho_me.dr01.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.app_core.AppCommon;
import com.dalrario.sho_me.dr01.app_core.DrStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
    private DRActivityInfoView activity;

    /**
     * The application context is set before DrStorage is used, because DrStorage reads preferences
     * through AppCommon.context. Opening again within one test reuses the same preferences, so
     * earlier choices persist.
     */
    private void open(String storedModel) {
        AppCommon.context = RuntimeEnvironment.getApplication();
        DrStorage.setModelName(storedModel);
        activity = Robolectric.buildActivity(DRActivityInfoView.class).setup().get();
    }

    private ListView list() {
        return activity.findViewById(R.id.settingsListView);
    }

    /** The three text rows as "title=value". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only positions 0 to 2 are text rows; position 3 is the banner.
        for (int i = 0; i < 3; i++) {
            View row = list().getAdapter().getView(i, null, list());
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "="
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private AlertDialog click(int position) {
        list().performItemClick(null, position, position);
        // Relies on the click having shown a dialog. A click that opens none returns whatever
        // dialog was shown last, or null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsLanguageVersionModelAndBanner() {
        open("Model B");
        assertEquals(Arrays.asList("Language=English", "App version=1.3", "Camera model=Model B"), rows());
        // Four rows in all: three text rows and the banner.
        assertEquals(4, list().getAdapter().getCount());
        TextView banner = (TextView) list().getAdapter().getView(3, null, list());
        assertEquals("Website", banner.getText());
        assertEquals(R.drawable.banner, shadowOf(banner.getBackground()).getCreatedFromResId());
        assertEquals("Model B", activity.getTitle());
    }

    @Test
    public void languagePickRelabelsEveryRowAndIsKept() {
        open("Model A");
        AlertDialog dialog = click(0);
        // The dialog checks the stored language. Picking index 1 relabels every row, and reopening
        // the screen shows that choice kept in preferences.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Язык=РУССКИЙ", "Версия приложения=1.3", "Модель камеры=Model A"), rows());

        open("Model A");
        dialog = click(0);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("Language=English", rows().get(0));
    }

    @Test
    public void modelPickIsStoredAndClosesTheScreen() {
        open("nothing like it");
        // A stored name that matches no model leaves the first model checked.
        assertEquals(0, click(2).getListView().getCheckedItemPosition());

        // A lower-case stored name still checks Model B, so the lookup is expected to ignore case.
        open("model b");
        AlertDialog dialog = click(2);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("Model C", DrStorage.modelName());
        // The screen closes only after about 100 ms of main looper time, not on the pick itself.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerOpensThePageOnlyWithANetwork() {
        open("Model A");
        click(3);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://dashcam-vendor.example/", page.getDataString());

        // With no active network, the banner click starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upBackAndHomeCloseTheScreen() {
        open("Model A");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Back and home each finish a freshly opened screen.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            open("Model A");
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertTrue(activity.isFinishing());
        }
    }
}

/*
 * Robolectric tests of the settings screen against a CameraSession seeded with packed values
 * before the activity opens. AsyncTask work is held in a paused executor, so a test sees the
 * screen before and after loading depending on when it calls load. Rows are read back from the
 * adapter as "title=value" strings. Clicks go through the ListView and the latest AlertDialog, and
 * each test checks both the shown rows and what the camera holds.
 */
package com.dalrario.sho_me.dr01.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.activity.base.DRControlView;
import com.icatch.sbcapp.CameraSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final PausedExecutorService background = new PausedExecutorService();
    private final CameraSession camera = new CameraSession();
    private ActivityController<DRActivitySettings> controller;
    private DRActivitySettings activity;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity starts, so that background tasks queue here instead of
        // running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Seeds tab 1 items 1, 3, 4 and 5 and tab 2 items 2 and 3. For example, put(1, 3, 200)
        // writes 200 << 16 | 3 << 8 | 1 = 13107200 + 768 + 1 = 13107969.
        put(1, 1, 1);
        put(1, 3, 200);
        put(1, 4, 1);
        put(1, 5, 0);
        put(2, 2, 0);
        put(2, 3, 0);
        // The camera name is stored Base64-encoded without line wraps, and the screen is expected
        // to show it as CAM1.
        camera.setStringPropertyValue(55312, Base64.encodeToString("CAM1".getBytes("UTF-8"), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        background.shutdown();
    }

    private void put(int tab, int item, int value) {
        // Uses the same packing as DrSettings.setSelected, so the tests and the screen write to
        // the camera in the same way.
        camera.setPropertyValue(55123, value << 16 | item << 8 | tab);
    }

    private int held(int tab, int item) {
        // Writes the packed word with every value bit set, then takes the upper 16 bits of
        // property 55105 by arithmetic shift. For example, held(1, 4) writes 0xffff0401.
        camera.setPropertyValue(55123, 0xffff0000 | item << 8 | tab);
        return camera.getCurrentPropertyValue(55105) >> 16;
    }

    private void open() {
        controller = Robolectric.buildActivity(DRActivitySettings.class).setup();
        activity = controller.get();
        load();
    }

    private void load() {
        // Runs the queued background work first, then the main-thread results it posted. The order
        // matters because those results are posted only after the work runs.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.settings_tab_listview);
    }

    private void selectTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
    }

    /** Each row as "title=value", a switch row as its title. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            // Switch rows have no value column, so they appear by title alone.
            rows.add(row instanceof Switch ? ((Switch) row).getText().toString()
                    : ((TextView) row.findViewById(android.R.id.text1)).getText() + "="
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private AlertDialog click(String title) {
        for (int i = 0; i < rows().size(); i++) {
            // Matches on "title=", so switch rows, which have no "=", are never clicked here.
            if (rows().get(i).startsWith(title + "=")) {
                list().performItemClick(null, i, i);
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(title + " not in " + rows());
    }

    private void pick(String title, int index) {
        ListView options = click(title).getListView();
        options.performItemClick(null, index, index);
    }

    @Test
    public void launcherOpensSettingsWithTheCameraValuesAndTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (DRActivitySettings) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The progress dialog shows in the current language until load runs the background work.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Preparing...", shadowOf(progress).getMessage());

        load();
        assertFalse(progress.isShowing());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(0).getText());
        assertEquals("System", tabs.getTabAt(1).getText());
        // Tab 0 rows reflect the seeded values: option 1 of Resolution, the raw number 200 for
        // Exposure, and a switch row for sound.
        assertEquals(Arrays.asList("Resolution=720p", "Exposure=200", "Sound recording"), rows());
        assertEquals(2, camera.getCurrentPropertyValue(55127));
        selectTab(1);
        assertEquals(Arrays.asList("Camera name=CAM1", "Region=Other", "Parking mode=Off",
                "Format storage=Format", "Factory reset=Reset"), rows());
    }

    @Test
    public void pickedOptionIsShownSentAndReadBackOnResume() {
        open();
        AlertDialog dialog = click("Resolution");
        // The seeded value 1 checks the second option. Picking index 0 shows 1080p and writes 0 to
        // the camera.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("Resolution=1080p", rows().get(0));
        assertEquals(0, held(1, 1));

        // Pausing drops the shared session. Resuming reloads values from the camera, so the value
        // put while paused is shown.
        controller.pause();
        assertEquals(null, DRControlView.sdk);
        put(1, 1, 1);
        controller.resume();
        load();
        assertEquals("Resolution=720p", rows().get(0));
    }

    @Test
    public void resetRegionAndTiedItemsApplyTheirRules() {
        open();
        selectTab(1);
        // After these picks, tab 0 gains Parking sensitivity and Speed camera alerts, showing that
        // the skip flags are recomputed from the new values.
        pick("Parking mode", 1);
        pick("Region", 1);
        selectTab(0);
        assertEquals(Arrays.asList("Resolution=720p", "Parking sensitivity=Low", "Exposure=200",
                "Sound recording", "Speed camera alerts=Off"), rows());

        selectTab(1);
        // Factory reset puts every item back to its default and hides the two extra items again.
        // The camera name reverts to empty.
        pick("Factory reset", 0);
        selectTab(0);
        assertEquals(Arrays.asList("Resolution=1080p", "Exposure=0", "Sound recording"), rows());
        selectTab(1);
        assertEquals(Arrays.asList("Camera name=", "Region=Other", "Parking mode=Off",
                "Format storage=Format", "Factory reset=Reset"), rows());
    }

    @Test
    public void switchRowTogglesItsValueWithoutADialog() {
        open();
        Dialog before = ShadowDialog.getLatestDialog();
        Switch sound = (Switch) list().getAdapter().getView(2, null, list());
        assertTrue(sound.isChecked());
        // An item click on a switch row opens no dialog. Only the switch's own click toggles it,
        // which sends 0.
        list().performItemClick(sound, 2, 2);
        sound.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(((Switch) list().getAdapter().getView(2, null, list())).isChecked());
        assertEquals(0, held(1, 4));
    }

    @Test
    public void bandDialogListsRowsAndChangesNothing() {
        open();
        AlertDialog dialog = click("Exposure");
        ListView bands = dialog.getListView();
        // The dialog lists the item's three rows; clicking one leaves Exposure at 200.
        assertEquals(3, bands.getAdapter().getCount());
        assertEquals("Bright", ((TextView) bands.getAdapter().getView(2, null, bands)).getText());
        bands.performItemClick(null, 0, 0);
        assertEquals("Exposure=200", rows().get(1));
    }

    @Test
    public void cameraNameIsSentUpperCaseAndPadded() throws Exception {
        open();
        selectTab(1);
        AlertDialog dialog = click("Camera name");
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // The typed "ab!c" is expected to become upper case, lose the "!" and be padded with
        // spaces to nine characters, both on the camera and in the row.
        input.setText("ab");
        input.append("!");
        input.append("c");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ABC      ", new String(Base64.decode(camera.getCurrentStringPropertyValue(55312), Base64.NO_WRAP), "UTF-8"));
        assertEquals("Camera name=ABC      ", rows().get(0));

        dialog = click("Camera name");
        input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        input.setText("xyz");
        // Cancel sends nothing and keeps the old name.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera name=ABC      ", rows().get(0));
    }

    @Test
    public void formatPickFormatsTheCamera() {
        open();
        selectTab(1);
        // CameraSession.formats is read before and after the pick to count one format call.
        int formats = CameraSession.formats;
        pick("Format storage", 0);
        assertEquals(formats + 1, CameraSession.formats);
    }

    @Test
    public void droppedLinkClosesTheScreenAndTheSession() {
        open();
        CameraSession session = DRControlView.sdk;
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cutting the network and then broadcasting drives DRControlView's receiver. The screen
        // finishes, the static session is cleared and the old session is closed, so using it
        // throws.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(null, DRControlView.sdk);
        assertThrows(IllegalStateException.class, session::getSDKSession);
    }

    @Test
    public void barMarksTheCurrentScreenAndOpensTheOther() {
        open();
        DRControlView bar = activity.findViewById(R.id.frame_button_in_tab_settings);
        // Each screen's bar selects only its own button, and clicking the other button starts the
        // other screen.
        assertTrue(bar.getChildAt(DRControlView.ButtonTypes.SETTINGS.ordinal()).isSelected());
        bar.getChildAt(DRControlView.ButtonTypes.INFO.ordinal()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DRActivityInfoView.class.getName(), next.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(DRActivityInfoView.class, next).setup().get();
        bar = info.findViewById(R.id.frame_button_in_settings);
        assertTrue(bar.getChildAt(DRControlView.ButtonTypes.INFO.ordinal()).isSelected());
        assertFalse(bar.getChildAt(DRControlView.ButtonTypes.SETTINGS.ordinal()).isSelected());
        bar.getChildAt(DRControlView.ButtonTypes.SETTINGS.ordinal()).performClick();
        assertEquals(DRActivitySettings.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives DetailActivity under Robolectric for each list key it is opened with ("img", "vid",
 * "audio", "doc", "app"), after placing files or installing packages through DeviceTest's helpers.
 * Each test goes through open, which sets AppContext.appContext and runs the activity to resumed.
 * It then reads rows through row, or the long-press menu through longPress, and checks selection,
 * deletion, playing, details and uninstall. The helpers rely on controller holding the activity
 * last opened, and on the main looper being idled after each step that posts work.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppDetails;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DetailActivityTest extends DeviceTest {

    /**
     * Holds the controller of the activity last built by open, so a test can drive further
     * lifecycle steps such as pause and resume on it.
     */
    private ActivityController<DetailActivity> controller;

    /**
     * AppContext.appContext is assigned before setup so it is already set while the activity is
     * created and resumed. The looper is then idled so that work the activity posted during
     * startup has run before the test reads its views.
     */
    private DetailActivity open(String key) {
        AppContext.appContext = context;
        controller = Robolectric.buildActivity(DetailActivity.class, new Intent(context, DetailActivity.class).putExtra("key", key)).setup();
        idle();
        return controller.get();
    }

    /**
     * Builds the row through the adapter rather than taking a laid-out child, then clicks it with
     * the position as both position and id. The returned view is the one passed to the click, so
     * its checkbox shows the state the click left.
     */
    private static View row(DetailActivity activity, int position) {
        ListView list = activity.findViewById(R.id.detail_list);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    /** Opens the long-press options of a row and picks one; returns the details dialog if any. */
    private static View longPress(DetailActivity activity, int position, int option) {
        ListView list = activity.findViewById(R.id.detail_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(option);
        Dialog details = ShadowDialog.getLatestDialog();
        // When the chosen option opens no new dialog, the latest dialog is still the options
        // dialog and null is returned; otherwise the details dialog's root view is reached through
        // its btn_ok view.
        return details == options ? null : details.findViewById(R.id.btn_ok).getRootView();
    }

    @Test
    public void imageGridLoadsEachImageAndTapsToggleIt() throws Exception {
        File image = file("DCIM/photo.png", 0, "images");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetailActivity activity = open("img");
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        ImageView picture = cell.findViewById(R.id.mypicimage);
        // The picture is loaded off the main thread, so the test polls for up to ten seconds,
        // idling the main looper every 20 ms so the loaded image gets delivered.
        long deadline = System.currentTimeMillis() + 10_000;
        while (picture.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(picture.getDrawable());

        // Two clicks on the same cell toggle it: the first checks its CheckBox and marks the item
        // selected, the second clears it again.
        grid.performItemClick(cell, 0, 0);
        assertTrue(((CheckBox) cell.findViewById(R.id.checkBoxphoto)).isChecked());
        assertTrue(activity.imageItems.get(0).selected);
        grid.performItemClick(cell, 0, 0);
        assertFalse(activity.imageItems.get(0).selected);
    }

    @Test
    public void videosAreListedSelectedAllAndDeleted() throws Exception {
        File clip = file("Movies/clip.mp4", 2048, "video");
        File film = file("Movies/film.mkv", 1024, null);
        // cover.jpg sits in Movies too but is not a video, so only two video items are expected.
        file("Movies/cover.jpg", 1024, null);
        DetailActivity activity = open("vid");
        assertEquals(2, activity.videoItems.size());
        // The order of the two items is not fixed, so the clip's row is looked up; 1 - clipRow is
        // then the film's row.
        int clipRow = activity.videoItems.get(0).name.equals("clip.mp4") ? 0 : 1;
        View row = row(activity, clipRow);
        assertEquals("clip.mp4", text(row, R.id.txtfilename));
        // 2048 bytes are shown as "2 KB".
        assertEquals("2 KB", text(row, R.id.txtfilesize));
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        row(activity, clipRow);
        assertFalse(activity.videoItems.get(clipRow).selected);

        // Option 0 on a video row opens its details, which show the full path and the MIME type
        // for .mkv.
        View details = longPress(activity, 1 - clipRow, 0);
        assertEquals(film.getAbsolutePath(), text(details, R.id.txtfilepath));
        assertEquals("video/x-matroska", text(details, R.id.txtfiletype));

        activity.selectAll.setChecked(true);
        assertTrue(activity.videoItems.get(0).selected && activity.videoItems.get(1).selected);
        activity.selectAll.setChecked(false);
        assertFalse(activity.videoItems.get(0).selected || activity.videoItems.get(1).selected);
        // Only the clip is selected before delete, so the clip file is removed while the film
        // stays, the list shrinks to one row and a toast shows R.string.delete.
        activity.videoItems.get(clipRow).selected = true;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.txtdelete));
        idle();
        assertFalse(clip.exists());
        assertTrue(film.exists());
        assertEquals(1, ((ListView) activity.findViewById(R.id.detail_list)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioRowsPlayAndShowTheirDetails() throws Exception {
        File song = file("Music/song.mp3", 1536, "audio");
        // A fixed modification time lets the expected date text be built independently below.
        song.setLastModified(1_700_000_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), 9, "3725000");
        DetailActivity activity = open("audio");

        assertNull(longPress(activity, 0, 0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + song.getAbsolutePath(), play.getDataString());

        View details = longPress(activity, 0, 1);
        assertEquals("song.mp3", text(details, R.id.txtfilename));
        assertEquals("1.5 KB", text(details, R.id.txtfilesize));
        assertEquals("audio/mpeg", text(details, R.id.txtfiletype));
        // The 3,725,000 ms registered for the song is 3725 s, that is 1 h 2 min 5 s, shown as
        // "01:02:05"; likewise 1536 bytes show as "1.5 KB".
        assertEquals("01:02:05", text(details, R.id.txtfileduration));
        java.util.Date modified = new java.util.Date(1_700_000_000_000L);
        // The expected text is the default date format and the default time format joined by a
        // space, so it matches whatever locale the test runs in.
        assertEquals(java.text.DateFormat.getDateInstance().format(modified) + " " + java.text.DateFormat.getTimeInstance().format(modified),
                text(details, R.id.txtfilemodifiedtime));
    }

    @Test
    public void audioWithUnreadableDurationShowsZeroDuration() throws Exception {
        file("Music/voice.m4a", 512, "audio");
        View details = longPress(open("audio"), 0, 1);
        assertEquals("voice.m4a", text(details, R.id.txtfilename));
        // No metadata is registered for voice.m4a, so its duration falls back to "00:00:00"
        // instead of failing.
        assertEquals("00:00:00", text(details, R.id.txtfileduration));
    }

    @Test
    public void documentsAreListedOnceAcrossResumes() throws Exception {
        file("Download/report.pdf", 200, null);
        DetailActivity activity = open("doc");
        // Pausing and resuming must not add the documents a second time, so a single file still
        // gives exactly one item.
        controller.pause().resume();
        idle();
        assertEquals(1, activity.docItems.size());
        View details = longPress(activity, 0, 0);
        assertEquals("report.pdf", text(details, R.id.txtfilename));
        // For documents the type field shows the extension "pdf", not a MIME type as it does for
        // videos and audio.
        assertEquals("pdf", text(details, R.id.txtfiletype));
    }

    @Test
    public void selectedAppsOpenTheUninstallScreen() {
        install("com.example.game", "Game");
        DetailActivity activity = open("app");
        ArrayList<AppDetails> apps = activity.appItems;
        assertEquals("Game", apps.get(0).name);
        // Clicking the row selects the app, so delete then starts ACTION_DELETE with its package
        // URI.
        row(activity, 0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.txtdelete));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.game", uninstall.getDataString());
    }
}

/*
 * Checks UserDataActivity's size total per media kind, the rows that open DetailActivity with a
 * key, and that its loading dialog is closed when the activity is left before the load ends.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.DeviceTest;
import com.smartmanagerforandroid.notroot.required.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UserDataActivityTest extends DeviceTest {

    @Test
    public void sumsMediaAndDocumentsAndOpensTheirDetails() throws Exception {
        file("Pictures/a.jpg", 2048, "images");
        file("Pictures/b.png", 1024, null);
        file("Pictures/notes.md", 4096, null);
        file("Music/song.mp3", 1536, "audio");
        file("Movies/clip.mp4", 512, "video");
        file("Download/report.pdf", 200, null);
        file("Documents/old/app.log", 100, null);
        UserDataActivity activity = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        idle();

        // Images add up a.jpg and b.png, 2048 + 1024 = 3072 bytes, shown as "3 KB"; notes.md in
        // the same folder is not an image and is left out.
        assertEquals("3 KB", ((TextView) activity.findViewById(R.id.mImageSize)).getText().toString());
        assertEquals("1.5 KB", ((TextView) activity.findViewById(R.id.mAudioSize)).getText().toString());
        assertEquals("512 byte", ((TextView) activity.findViewById(R.id.mVideoSize)).getText().toString());
        // Documents sum report.pdf in Download and app.log in a subfolder of Documents, 200 + 100
        // = 300 bytes. Sizes under 1 KB are shown in bytes, as the 512-byte clip also shows.
        assertEquals("300 byte", ((TextView) activity.findViewById(R.id.mDocSize)).getText().toString());

        // Each row is paired by index with the key DetailActivity must receive.
        int[] rows = {R.id.images_layout, R.id.videos_layout, R.id.audio_layout, R.id.document_layout, R.id.application_layout};
        String[] keys = {"img", "vid", "audio", "doc", "app"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(keys[i], detail.getStringExtra("key"));
        }
    }

    @Test
    public void leavingWhileAppsLoadClosesTheLoadingDialog() {
        // Tasks are dropped, so the app load never finishes and the loading dialog stays shown
        // until the activity is destroyed, which must dismiss it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<UserDataActivity> controller = Robolectric.buildActivity(UserDataActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}

/*
 * Shows how much space images, videos, audio files and documents on external storage take up, and
 * lists installed apps; each category row opens DetailActivity with its own key. onResume
 * recomputes every figure. The three media sizes come from MediaStore paths whose folders are then
 * scanned. The document size comes from a recursive walk that fills documentEntries, and the app
 * list comes from InstalledAppsTask. formatSize turns each byte count into the displayed text, and
 * the task's dialog is shared through loadingDialog so onDestroy can close it.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppDetails;
import com.smartmanagerforandroid.notroot.required.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserDataActivity extends AppCompatActivity {

    RelativeLayout videoLayout;
    RelativeLayout audioLayout;
    RelativeLayout imageLayout;
    RelativeLayout docLayout;
    RelativeLayout appLayout;

    TextView imageSizeText;
    TextView videoSizeText;
    TextView audioSizeText;


    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Filled by InstalledAppsTask, which replaces this reference with a new list when its
     * background work ends.
     */
    ArrayList<AppDetails> appItems = new ArrayList<AppDetails>();
    /**
     * One entry per document found by collectDocuments, with the file length in bytes stored as a
     * string in versionName.
     */
    ArrayList<AppDetails> documentEntries = new ArrayList<AppDetails>();
    TextView docSizeText;
    private ArrayList<AppDetails> mediaEntries = new ArrayList<>();
    TextView apkSizeText;
    /** The dialog of the latest InstalledAppsTask, closed in onDestroy if the task hasn't ended. */
    ProgressDialog loadingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_data);
        imageLayout = (RelativeLayout) findViewById(R.id.images_layout);
        videoLayout = (RelativeLayout) findViewById(R.id.videos_layout);
        audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        appLayout = (RelativeLayout) findViewById(R.id.application_layout);
        docLayout = (RelativeLayout) findViewById(R.id.document_layout);
        imageSizeText = (TextView) findViewById(R.id.mImageSize);
        audioSizeText = (TextView) findViewById(R.id.mAudioSize);
        videoSizeText = (TextView) findViewById(R.id.mVideoSize);
        apkSizeText = (TextView) findViewById(R.id.mApkSize);
        docSizeText = (TextView) findViewById(R.id.mDocSize);
        docLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                // The key string tells DetailActivity which category to show; each row passes its
                // own value: doc, app, vid, audio or img.
                intent.putExtra("key", "doc");
                startActivity(intent);
            }
        });

        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                intent.putExtra("key", "app");
                startActivity(intent);

            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                intent.putExtra("key", "vid");
                startActivity(intent);

            }
        });

        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                intent.putExtra("key", "audio");
                startActivity(intent);

            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DetailActivity.class);
                intent.putExtra("key", "img");
                startActivity(intent);

            }
        });
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        if (adView != null) {
            adView.loadAd(request);
        }
        AdHelper.showInterstitial(UserDataActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        videoSizeText.setText(getVideoSize());
        imageSizeText.setText(getImageSize());
        audioSizeText.setText(getAudioSize());
        // Cleared first because collectDocuments only appends. Without this, each resume would add
        // the same files again and inflate the total.
        documentEntries.clear();
        // Walks all of external storage on the main thread, appending one entry per matching file
        // to documentEntries.
        collectDocuments(Environment.getExternalStorageDirectory());

        long total = 0;
        for (int i = 0; i < documentEntries.size(); i++) {
            // Each versionName holds a decimal byte count written by collectDocuments, so
            // parseLong recovers it. For example, files of 1000 and 2000 bytes give 3000, shown as
            // 2.93 KB.
            total += Long.parseLong(documentEntries.get(i).versionName);

        }
        docSizeText.setText(formatSize(total));

        // Cleared before the task starts; the task later replaces the reference rather than adding
        // to it.
        appItems.clear();
        new InstalledAppsTask().execute();

    }

    /**
     * Takes each audio file's path from MediaStore, keeps its parent folder, and sums the matching
     * files in those folders. Files in the same folders that MediaStore does not list are
     * therefore counted too.
     */
    private String getAudioSize() {
        String[] audio = null;
        Uri allAudiosUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.MIME_TYPE};
        // The TreeSet drops duplicate folders, so a folder with many tracks is scanned once. For
        // example, /sdcard/Music/a.mp3 and /sdcard/Music/b.mp3 both add /sdcard/Music.
        SortedSet<String> dirList = new TreeSet<String>();
        Cursor cursor;
        if (allAudiosUri != null) {
            cursor = getContentResolver().query(allAudiosUri, columns, null, null, null);
        } else
            cursor = null;

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                String data = cursor.getString(0);
                try {
                    // A null path, or one with no slash (substring(0, -1)), throws here and is
                    // skipped by the empty catch.
                    data = data.substring(0, data.lastIndexOf("/"));
                    dirList.add(data);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());

            audio = new String[dirList.size()];
            dirList.toArray(audio);
        }
        if (cursor != null) {
            cursor.close();
        }
        // If the cursor is null or empty, audio stays null and dirList stays empty, so this loop
        // does not run.
        long sizeFile = 0;
        for (int i = 0; i < dirList.size(); i++) {
            if (audio != null) {
                File fileEntry = new File(audio[i]);


                // listFiles is not recursive, so only files directly inside each folder count. It
                // returns null for unreadable folders, which are then skipped.
                File[] files = fileEntry.listFiles();

                // Returns all files from this directory
                if (files != null)
                    for (File file : files) {
                        try {
                            // Uses contains rather than endsWith, so a name such as song.mp3.bak
                            // also matches. Only all-lower or all-upper extensions match, so .Mp3
                            // does not.
                            if (file.getName().contains(".mp3") || file.getName().contains(".MP3")
                                    || file.getName().contains(".3gp") || file.getName().contains(".3GP")
                                    || file.getName().contains(".wav") || file.getName().contains(".WAV")
                                    || file.getName().contains(".aac") || file.getName().contains(".AAC")
                                    || file.getName().contains(".m4a") || file.getName().contains(".M4A")
                                    || file.getName().contains(".ogg") || file.getName().contains(".OGG")) {
                                sizeFile = sizeFile + file.length();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }

        }
        return formatSize(sizeFile);

    }

    /**
     * Recurses depth-first through every subfolder and returns the matching files. As a side
     * effect, it adds one AppDetails per match to documentEntries.
     */
    private List<File> collectDocuments(File dir) {
        ArrayList<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        // unreadable directories return null
        if (children == null) {
            return found;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                found.addAll(collectDocuments(file));
            } else {

                // endsWith with lower-case suffixes only, so report.PDF is not counted.
                if (file.getName().endsWith(".pdf") || file.getName().endsWith(".txt")
                        || file.getName().endsWith(".log")) {


                    found.add(file);

                    AppDetails entry = new AppDetails();

                    entry.versionName = String.valueOf(file.length());
                    documentEntries.add(entry);

                }
            }
        }
        return found;
    }

    private String getImageSize() {
        String[] image = null;
        Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {"_data", MediaStore.Images.ImageColumns.SIZE, "datetaken"};
        SortedSet<String> dirList = new TreeSet<String>();
        Cursor cursor;
        if (allImagesUri != null) {
            // managedQuery hands the cursor's lifecycle to the activity. The DESC ordering does
            // not affect the result because the folders go into a sorted set.
            cursor = managedQuery(allImagesUri, columns, null, null, "datetaken DESC");
        } else
            cursor = null;

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                String data = cursor.getString(0);
                try {
                    data = data.substring(0, data.lastIndexOf("/"));
                    dirList.add(data);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());

            image = new String[dirList.size()];
            dirList.toArray(image);
        }
        long sizeFile = 0;
        // When the query found nothing, dirList is empty, so image, which is null in that case, is
        // never read.
        for (int i = 0; i < dirList.size(); i++) {
            File fileEntry = new File(image[i]);


            File[] files = fileEntry.listFiles();

            // Returns all files from this directory
            if (files != null)
                for (File file : files) {
                    try {
                        if (file.getName().contains(".jpg") || file.getName().contains(".JPG")
                                || file.getName().contains(".jpeg") || file.getName().contains(".JPEG")
                                || file.getName().contains(".png") || file.getName().contains(".PNG")
                                || file.getName().contains(".gif") || file.getName().contains(".GIF")
                                || file.getName().contains(".bmp") || file.getName().contains(".BMP")) {
                            sizeFile = sizeFile + file.length();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

        }
        return formatSize(sizeFile);

    }

    /**
     * Follows the same steps as getAudioSize with video extensions, except that the cursor is
     * closed after the folder sums rather than before.
     */
    private String getVideoSize() {
        Cursor cursor = null;
        String[] video = null;
        Uri allVideosUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {android.provider.MediaStore.Video.VideoColumns.DATA, android.provider.MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.MIME_TYPE};
        SortedSet<String> dirList = new TreeSet<String>();
        if (allVideosUri != null) {
            cursor = getContentResolver().query(allVideosUri, columns, null, null, null);
        }

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                String data = cursor.getString(0);
                try {
                    data = data.substring(0, data.lastIndexOf("/"));
                    dirList.add(data);
                } catch (Exception e) {


                    e.printStackTrace();


                }
            } while (cursor.moveToNext());

            video = new String[dirList.size()];
            dirList.toArray(video);
        }
        long sizeFile = 0;
        for (int i = 0; i < dirList.size(); i++) {
            if (video != null) {
                File fileEntry = new File(video[i]);

                File[] files = fileEntry.listFiles();

                // Returns all files from this directory
                if (files != null)
                    for (File file : files) {
                        try {
                            if (file.getName().contains(".mp4") || file.getName().contains(".MP4")
                                    || file.getName().contains(".flv") || file.getName().contains(".FLV")
                                    || file.getName().contains(".mkv") || file.getName().contains(".MKV")
                                    || file.getName().contains(".wmv") || file.getName().contains(".WMV")) {
                                sizeFile = sizeFile + file.length();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return formatSize(sizeFile);
    }

    /**
     * The pattern #.## prints at most two decimals and drops trailing zeros, so 2.0 gives 2 and
     * 4.7684 gives 4.77.
     */
    private static String formatDouble(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(d);
    }

    /**
     * Picks the unit by powers of 1024 and divides by that power. For example, 1536 gives 1.5 KB
     * and 5000000 gives 4.77 MB. Any value below 1024, including zero and negatives, is shown in
     * bytes.
     */
    private static String formatSize(long size) {
        if (size < 1024L)
            return formatDouble((double) size) + " byte";
        else if (size >= 1024L && size < 1048576L)
            return formatDouble(size / 1024.0) + " KB";
        else if (size >= 1048576L && size < 1073741824L)
            return formatDouble(size / 1.048576E06) + " MB";
        else if (size >= 1073741824L && size < 1099511627776L)
            return formatDouble(size / 1.073741824E09) + " GB";
        else if (size >= 1099511627776L && size < 1125899906842624L)
            return formatDouble(size / 1.099511627776E12) + " TB";
        else if (size >= 1125899906842624L && size < 1152921504606846976L)
            return formatDouble(size / 1.125899906842624E15) + " PB";
        else if (size >= 1152921504606846976L)
            return formatDouble(size / 1.152921504606847E18) + " EB";
        else return "???";
    }

    /**
     * Loads the user-app list off the main thread while a non-cancelable progress dialog is shown;
     * onPreExecute shows the dialog and onPostExecute closes it.
     */
    private final class InstalledAppsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        {
            // The instance initializer runs at construction on the main thread, so loadingDialog
            // already points to this dialog before execute is called. A later task overwrites it.
            this.progressDialog = new ProgressDialog(UserDataActivity.this);
            loadingDialog = this.progressDialog;
        }

        @Override
        protected final Void doInBackground(Void... params) {

            // Builds into a local list and publishes it to appItems in one assignment at the end.
            ArrayList<AppDetails> appDetailsArrayList = new ArrayList<AppDetails> ();
            PackageManager manager = getPackageManager();

            List<ApplicationInfo> installed = manager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo app : installed) {

                // The getPackageName test leaves this app itself out of the list.
                if (((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1) && ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) && (!app.packageName.equals(getPackageName()))) {
                    AppDetails details = new AppDetails();
                    details.name = manager.getApplicationLabel(app).toString();
                    // Fields carry other data than their names say: description holds the package
                    // name, packageName the APK path, and versionName null.
                    details.description = app.packageName;
                    details.packageName = app.sourceDir;
                    details.versionName = null;
                    details.sizeText =" apk";
                    appDetailsArrayList.add(details);
                }
            }

            appItems = appDetailsArrayList;
            return null;
        }

        @Override
        protected final void onPostExecute(Void param) {
            super.onPostExecute(param);
            progressDialog.dismiss();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // With setCancelable(false), back does not close the dialog; only onPostExecute or the
            // activity's onDestroy dismisses it.
            progressDialog.setMessage("\tLoading..." );
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}

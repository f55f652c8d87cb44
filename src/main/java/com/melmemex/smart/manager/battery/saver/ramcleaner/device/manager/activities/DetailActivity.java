/*
 * Shows one category of device content (documents, installed apps, videos, audio or images),
 * chosen by the "key" intent extra, and lets the user select entries and delete or uninstall them.
 * onResume picks the category. Images load straight into a grid with ImageAdapter. The other
 * categories load on a background LoadTask and are shown in the list through a FileAdapter. Each
 * entry is an AppDetails whose fields are reused differently per category, and its selected flag
 * is the selection state that clicks, the select-all checkbox and both adapters read and write.
 * The delete menu item runs DeleteTask, which removes or uninstalls the selected entries, rescans
 * the category and installs a fresh adapter.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.adapter.FileAdapter;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c.AppDetails;
import com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.e.AppContext;
import com.smartmanagerforandroid.notroot.required.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class DetailActivity extends AppCompatActivity {
    /**
     * Checkbox of the most recently tapped list row or grid cell; each click handler reassigns it
     * before toggling.
     */
    public static CheckBox checkBox;
    /**
     * Assigned in onCreate and read by onResume, the grid click handler and DeleteTask's image
     * branch.
     */
    public static GridView gridView;
    /**
     * Set for images by onResume and replaced by DeleteTask; select-all calls notifyDataSetChanged
     * on it.
     */
    public ImageAdapter imageAdapter;
    /**
     * Set by LoadTask or DeleteTask for the doc, app, vid and audio categories; select-all
     * refreshes it after changing flags.
     */
    FileAdapter fileAdapter;
    /**
     * Only the values "doc", "app", "vid", "audio" and "img" are matched anywhere; any other value
     * leaves both the list and the grid without an adapter.
     */
    String category;
    /**
     * The details dialog currently shown, kept so its OK button's listener can dismiss it.
     */
    AlertDialog dialog;
    ListView listView;
    CheckBox selectAll;
    /**
     * One list per category; only the list matching category is filled and read. The selected
     * flags of its items are the selection that delete acts on.
     */
    ArrayList<AppDetails> appItems = new ArrayList();
    ArrayList<AppDetails> audioItems = new ArrayList();
    ArrayList<AppDetails> docItems = new ArrayList();
    ArrayList<AppDetails> imageItems = new ArrayList();
    ArrayList<AppDetails> videoItems = new ArrayList();
    /**
     * Cleared by onOptionsItemSelected before each DeleteTask, which then appends the index of
     * every selected entry it acts on.
     */
    ArrayList<Integer> selectedPositions = new ArrayList();
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_layout);
        // Read once here and never reassigned, so the whole activity serves a single category for
        // its lifetime.
        this.category = getIntent().getStringExtra("key");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.listView = (ListView) findViewById(R.id.detail_list);
        gridView = (GridView) findViewById(R.id.gridView);
        // The grid is only used for images; the null check skips its setup when findViewById finds
        // no grid in the layout.
        if (gridView != null) {
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            gridView.setFastScrollEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the doc, app, vid and audio lists are
        // reloaded each time, for example after the uninstall screens started by DeleteTask close.
        super.onResume();
        if (this.category.equals("doc")) {
            this.toolbar.setTitle(getString(R.string.documents));
            new LoadTask().execute(new Void[0]);
        } else if (this.category.equals("app")) {
            this.toolbar.setTitle(getString(R.string.applications));
            new LoadTask().execute(new Void[0]);
        } else if (this.category.equals("vid")) {
            this.toolbar.setTitle(getString(R.string.videos));
            new LoadTask().execute(new Void[0]);
        } else if (this.category.equals("audio")) {
            this.toolbar.setTitle(getString(R.string.audio));
            new LoadTask().execute(new Void[0]);
        } else if (this.category.equals("img")) {
            this.toolbar.setTitle(getString(R.string.images));
            // Images load only while the grid is still hidden. The first resume shows the grid,
            // hides the list and loads on the UI thread, and later resumes keep the list already
            // loaded.
            if (gridView.getVisibility() == View.GONE) {
                gridView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                this.imageItems = getImages();
                this.imageAdapter = new ImageAdapter(this, this.imageItems);
                gridView.setAdapter(this.imageAdapter);
            }
        }
        // Listeners are set again on each resume and replace the earlier ones. The grid handler
        // flips the tapped item's flag and mirrors it on the cell's checkbox; the adapter's own
        // checkbox listener then writes the same value back, so the flag and the box agree.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                DetailActivity.checkBox = (CheckBox) v.findViewById(R.id.checkBoxphoto);
                if (DetailActivity.this.imageItems.get(position).selected) {
                    DetailActivity.checkBox.setChecked(false);
                    DetailActivity.this.imageItems.get(position).selected = false;
                    return;
                }
                DetailActivity.checkBox.setChecked(true);
                DetailActivity.this.imageItems.get(position).selected = true;
            }
        });
        // The position indexes the current category's list, which is the list the installed
        // FileAdapter was built from. Returning true consumes the long press, so no ordinary click
        // toggle follows it.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (DetailActivity.this.category.equals("audio")) {
                    final AppDetails details = DetailActivity.this.audioItems.get(position);
                    final DetailActivity activity = DetailActivity.this;
                    // Audio gets two options: index 0 plays the file and index 1 opens the details
                    // dialog. Video, app and doc rows use the single-option dialog in showOptions
                    // instead.
                    new android.app.AlertDialog.Builder(activity).setTitle("Options").setItems(new CharSequence[]{"Play", "DetailActivity"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent;
                            if (i == 0) {
                                String path = details.packageName;
                                Uri uri = null;
                                // The URI is built only when the file still exists; otherwise the
                                // intent carries null data. The MIME type is fixed to audio/3gpp
                                // whatever the file's real extension is.
                                if (new File(path).exists()) {
                                    uri = Uri.parse("file://" + path);
                                }
                                intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setDataAndType(uri, "audio/3gpp");
                                activity.startActivity(intent);
                            } else if (i == 1) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                LayoutInflater inflater = activity.getLayoutInflater();
                                // This layout has duration and modified-time fields that the
                                // app_file_detail layout used by showOptions lacks.
                                View alertView = inflater.inflate(R.layout.file_detail, null);
                                alert.setView(alertView);
                                TextView txtfilename = (TextView) alertView.findViewById(R.id.txtfilename);
                                TextView txtfiletype = (TextView) alertView.findViewById(R.id.txtfiletype);
                                TextView txtfilesize = (TextView) alertView.findViewById(R.id.txtfilesize);
                                TextView txtfileduration = (TextView) alertView.findViewById(R.id.txtfileduration);
                                TextView txtfilemodifiedtime = (TextView) alertView.findViewById(R.id.txtfilemodifiedtime);
                                TextView txtfilepath = (TextView) alertView.findViewById(R.id.txtfilepath);
                                Button okbtn = (Button) alertView.findViewById(R.id.btn_ok);
                                // The dialog is stored on the activity before its views are
                                // filled, so the OK listener below can reach it through
                                // activity.dialog.
                                activity.dialog = alert.show();
                                txtfilename.setText(details.name);
                                // For media items packageName holds the file path, versionName the
                                // formatted size and sizeText the MIME type.
                                txtfilepath.setText(details.packageName);
                                txtfilesize.setText(details.versionName);
                                txtfiletype.setText(details.sizeText);
                                // label is expected in the yyyyMMddkkmmss form that getAudioFiles
                                // writes. If parsing fails, modified keeps the current time set
                                // just above, so the dialog shows the present moment.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                                Date modified = new Date();
                                try {
                                    modified = simpleDateFormat.parse(details.label);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Date and time use the default locale's formats, joined by a
                                // space.
                                txtfilemodifiedtime.setText(DateFormat.getDateInstance().format(modified) + " " + DateFormat.getTimeInstance().format(modified));
                                // installDir holds the duration in milliseconds as text. Example:
                                // 3725000 gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                                // seconds, shown as 01:02:05. Integer.parseInt limits the value to
                                // the int range, about 596 hours.
                                txtfileduration.setText(String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours((long) Integer.parseInt(details.installDir))), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) Integer.parseInt(details.installDir)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) Integer.parseInt(details.installDir)))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) Integer.parseInt(details.installDir)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) Integer.parseInt(details.installDir))))}));
                                okbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }).show();
                } else if (DetailActivity.this.category.equals("vid")) {
                    // Video, app and doc rows share the details dialog built by showOptions.
                    AppDetails details = DetailActivity.this.videoItems.get(position);
                    DetailActivity.this.showOptions(details);
                } else if (DetailActivity.this.category.equals("app")) {
                    AppDetails details = DetailActivity.this.appItems.get(position);
                    DetailActivity.this.showOptions(details);
                } else if (DetailActivity.this.category.equals("doc")) {
                    AppDetails details = DetailActivity.this.docItems.get(position);
                    DetailActivity.this.showOptions(details);
                }
                return true;
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List rows use the design library's checkbox id. The tapped row's box and the
                // matching item's selected flag are flipped together, so select-all and delete see
                // the state the user sees. Image taps never reach here because images use the grid
                // handler.
                DetailActivity.checkBox = (CheckBox) view.findViewById(android.support.design.R.id.checkbox);
                if (DetailActivity.this.category.equals("vid")) {
                    if (DetailActivity.this.videoItems.get(position).selected) {
                        DetailActivity.checkBox.setChecked(false);
                        DetailActivity.this.videoItems.get(position).selected = false;
                        return;
                    }
                    DetailActivity.checkBox.setChecked(true);
                    DetailActivity.this.videoItems.get(position).selected = true;
                } else if (DetailActivity.this.category.equals("audio")) {
                    if (DetailActivity.this.audioItems.get(position).selected) {
                        DetailActivity.checkBox.setChecked(false);
                        DetailActivity.this.audioItems.get(position).selected = false;
                        return;
                    }
                    DetailActivity.checkBox.setChecked(true);
                    DetailActivity.this.audioItems.get(position).selected = true;
                } else if (DetailActivity.this.category.equals("app")) {
                    if (DetailActivity.this.appItems.get(position).selected) {
                        DetailActivity.checkBox.setChecked(false);
                        DetailActivity.this.appItems.get(position).selected = false;
                        return;
                    }
                    DetailActivity.checkBox.setChecked(true);
                    DetailActivity.this.appItems.get(position).selected = true;
                } else if (DetailActivity.this.category.equals("doc")) {
                    if (DetailActivity.this.docItems.get(position).selected) {
                        DetailActivity.checkBox.setChecked(false);
                        DetailActivity.this.docItems.get(position).selected = false;
                        return;
                    }
                    DetailActivity.checkBox.setChecked(true);
                    DetailActivity.this.docItems.get(position).selected = true;
                }
            }
        });
    }

    /**
     * Shows a one-entry options dialog; choosing it opens a details dialog with name, path, size
     * and type. For apps the fields hold other data: packageName is the APK source path and
     * versionName is null, so no size is shown.
     */
    public final void showOptions(final AppDetails details) {
        final DetailActivity activity = this;
        new android.app.AlertDialog.Builder(activity).setTitle("Options").setItems(new CharSequence[]{"DetailActivity"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Only index 0 exists in the list, so any other index does nothing.
                if (i != 0) {
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View alertView = inflater.inflate(R.layout.app_file_detail, null);
                alert.setView(alertView);
                TextView txtfilename = (TextView) alertView.findViewById(R.id.txtfilename);
                TextView txtfiletype = (TextView) alertView.findViewById(R.id.txtfiletype);
                TextView txtfilesize = (TextView) alertView.findViewById(R.id.txtfilesize);
                TextView txtfilepath = (TextView) alertView.findViewById(R.id.txtfilepath);
                Button okbtn = (Button) alertView.findViewById(R.id.btn_ok);
                activity.dialog = alert.show();
                txtfilename.setText(details.name);
                txtfilepath.setText(details.packageName);
                txtfilesize.setText(details.versionName);
                txtfiletype.setText(details.sizeText);
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.dialog.dismiss();
                    }
                });
            }
        }).show();
    }

    /**
     * Walks dir depth first and, for each file whose name ends in .pdf, .txt or .log, appends the
     * File to the returned list and an AppDetails to docItems. The match is case-sensitive, so
     * report.PDF is skipped. Callers ignore the return value and read docItems, so they clear
     * docItems first or entries would repeat.
     */
    private List<File> findDocuments(File dir) {
        List<File> retVal = new ArrayList();
        File[] files = dir.listFiles();
        // Unreadable directories yield no listing
        if (files == null) {
            return retVal;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are searched with no depth limit. Their hits merge into retVal,
                // while their AppDetails go straight into docItems.
                retVal.addAll(findDocuments(f));
            } else if (f.getName().endsWith(".pdf") || f.getName().endsWith(".txt") || f.getName().endsWith(".log")) {
                retVal.add(f);
                // label gets the raw lastModified milliseconds, unlike audio, whose label is a
                // yyyyMMddkkmmss string; showOptions does not display it.
                String date = String.valueOf(f.lastModified());
                AppDetails details = new AppDetails();
                details.name = f.getName();
                details.packageName = f.getPath();
                details.label = date;
                details.versionName = formatSize(f.length());
                details.installDir = "";
                String name = f.getName();
                // sizeText receives the text after the last dot; for example, notes.txt gives txt,
                // which showOptions shows as the type.
                details.sizeText = name.substring(name.lastIndexOf(".") + 1, name.length());
                this.docItems.add(details);
            }
        }
        return retVal;
    }

    /**
     * Builds one AppDetails for each installed application whose flags lack FLAG_SYSTEM, skipping
     * this app's own package. description keeps the package name, which DeleteTask puts in the
     * package: URI of the uninstall intent, while packageName holds the APK path from sourceDir.
     */
    public final ArrayList<AppDetails> getInstalledApps() {
        ArrayList<AppDetails> list = new ArrayList();
        PackageManager packageManager = getPackageManager();
        // Called only from LoadTask and DeleteTask, so this package query runs on a background
        // thread.
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApplications) {
            if (((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) && !app.packageName.equals(getPackageName())) {
                AppDetails details = new AppDetails();
                details.name = packageManager.getApplicationLabel(app).toString();
                details.description = app.packageName;
                details.packageName = app.sourceDir;
                details.versionName = null;
                details.sizeText = " apk";
                list.add(details);
            }
        }
        return list;
    }

    /**
     * Formats with at most two decimals and no trailing zeros: 1.50 becomes 1.5 and 2.00 becomes
     * 2.
     */
    private static String formatSize(double v) {
        return new DecimalFormat("#.##").format(v);
    }

    /**
     * Picks the largest binary unit the value reaches, divides by it and formats through the
     * double overload; each unit is 1024 times the one before, from 1024 for KB up to 2^60 for EB.
     * Example: 1536 is at least 1024 and below 1048576, so 1536 / 1024 = 1.5 gives 1.5 KB. 1023
     * gives 1023 byte, and negative input also falls into this first branch, for example -5 byte.
     */
    public static String formatSize(long v) {
        String size;
        if (v < 1024) {
            return formatSize((double) v) + " byte";
        }
        if (v >= 1024 && v < 1048576) {
            return formatSize(((double) v) / 1024.0d) + " KB";
        }
        if (v >= 1048576 && v < 1073741824) {
            return formatSize(((double) v) / 1048576.0d) + " MB";
        }
        if (v >= 1073741824 && v < 1099511627776L) {
            return formatSize(((double) v) / 1.073741824E9d) + " GB";
        }
        // Values reaching this point are at least 2^40. Below 2^50 they become TB, below 2^60 PB,
        // and anything larger EB.
        if (v < 1099511627776L || v >= 1125899906842624L) {
            if (v < 1125899906842624L || v >= 1152921504606846976L) {
                return v >= 1152921504606846976L ? formatSize(((double) v) / 1.152921504606847E18d) + " EB" : "???";
            } else {
                size = formatSize(((double) v) / 1.125899906842624E15d) + " PB";
            }
        } else {
            size = formatSize(((double) v) / 1.099511627776E12d) + " TB";
        }
        return size;
    }

    /**
     * Lists every video file in the folders that the media store lists videos in, with the fields
     * that the row, the Details dialog and delete read.
     */
    public static ArrayList<AppDetails> getVideos() {
        // A sorted set drops duplicate folders, so each folder is listed once even when the store
        // holds many videos in it. Folders are then visited in ascending path order.
        SortedSet<String> dirList = new TreeSet();
        ArrayList<AppDetails> videoFilesList = new ArrayList();
        // Only the _data column, the file path, is read. The static AppContext.appContext is used
        // rather than this activity, so it must be set before this runs.
        Cursor cur = AppContext.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String filePath = cur.getString(0);
                // Rows with a null path or no slash are skipped instead of failing.
                if (filePath != null && filePath.lastIndexOf("/") >= 0) {
                    dirList.add(filePath.substring(0, filePath.lastIndexOf("/")));
                }
            }
            cur.close();
        }
        for (String dir : dirList) {
            // Each folder is listed one level deep; a null listing, as for a missing or unreadable
            // folder, is skipped.
            File[] listFiles = new File(dir).listFiles();
            if (listFiles == null) {
                continue;
            }
            for (File file : listFiles) {
                String name = file.getName();
                // contains rather than endsWith is used, so a name like clip.mp4.tmp also matches,
                // while mixed-case extensions such as .Mp4 do not. Files the media store never
                // indexed are included when they sit in one of the listed folders.
                if (name.contains(".mp4") || name.contains(".MP4") || name.contains(".flv") || name.contains(".FLV")
                        || name.contains(".mkv") || name.contains(".MKV") || name.contains(".wmv") || name.contains(".WMV")) {
                    String path = file.getAbsolutePath();
                    // The MIME type comes from the extension and is null when MimeTypeMap has no
                    // mapping for it.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
                    // For videos the fourth argument is empty; audio passes its duration in that
                    // position.
                    videoFilesList.add(new AppDetails(name, path, formatSize(file.length()), "", type, String.valueOf(file.lastModified())));
                }
            }
        }
        return videoFilesList;
    }

    public final ArrayList<AppDetails> getAudioFiles() {
        // Four columns are requested, but only column 0, the path, is read.
        String[] columns = new String[]{"_data", "_size", "date_modified", "mime_type"};
        String[] dirs = null;
        Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        SortedSet<String> dirList = new TreeSet();
        ArrayList<AppDetails> audioFilesList = new ArrayList();
        Cursor cur = allsongsuri != null ? getContentResolver().query(allsongsuri, columns, null, null, null) : null;
        // moveToFirst guards the do-while, so an empty cursor adds no folder and leaves dirs null.
        if (cur != null && cur.moveToFirst()) {
            do {
                String filePath = cur.getString(0);
                try {
                    // A null path or one without a slash throws here and is swallowed, which drops
                    // that row.
                    String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    dirList.add(dirPath);
                } catch (Exception e) {
                }
            } while (cur.moveToNext());
            // dirs is the sorted copy of dirList that the index loop below reads.
            dirs = new String[dirList.size()];
            dirList.toArray(dirs);
        }
        if (cur != null) {
            cur.close();
        }
        // dirList.size() bounds the loop. When the cursor was null or empty the size is 0, so the
        // null dirs is never indexed.
        for (int z = 0; z < dirList.size(); z++) {
            File[] listFiles = new File(dirs[z]).listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    try {
                        // Same substring rule as getVideos: any of these extensions anywhere in
                        // the name, in all lower or all upper case.
                        if (file.getName().contains(".mp3") || (file.getName().contains(".MP3") || (file.getName().contains(".3gp") || (file.getName().contains(".3GP") || (file.getName().contains(".wav") || (file.getName().contains(".WAV") || (file.getName().contains(".aac") || (file.getName().contains(".AAC") || (file.getName().contains(".m4a") || (file.getName().contains(".M4A") || (file.getName().contains(".ogg") || file.getName().contains(".OGG")))))))))))) {
                            String path = file.getAbsolutePath();
                            String name = file.getName();
                            String lastModified = String.valueOf(file.lastModified());
                            // type stays null when no extension can be taken from the path.
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String type = null;
                            String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                            if (ext != null) {
                                type = mime.getMimeTypeFromExtension(ext);
                            }
                            String duration = null;
                            // If the metadata can't be read, duration stays null and is stored as
                            // "0", which the Details dialog shows as 00:00:00.
                            try {
                                // Each matching file is opened to read METADATA_KEY_DURATION, a
                                // millisecond count as text, which the Details dialog later splits
                                // into hours, minutes and seconds.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(path);
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                retriever.release();
                            } catch (Exception e2) {
                            }
                            AppDetails details = new AppDetails(name, path, formatSize(file.length()), duration != null ? duration : "0", type, lastModified);
                            // The Details dialog parses label with this pattern.
                            details.label = new SimpleDateFormat("yyyyMMddkkmmss").format(new Date(file.lastModified()));
                            audioFilesList.add(details);
                        }
                    } catch (Exception e3) {
                        // Any other failure for one file is logged and that file is left out, so
                        // the scan carries on with the rest of the folder.
                        e3.printStackTrace();
                    }
                }
            }
        }
        return audioFilesList;
    }

    /**
     * Collects image paths from every folder the media store lists images in. Unlike the other
     * loaders it is called on the UI thread from onResume as well as from DeleteTask's background
     * thread. Each AppDetails carries only its path in packageName, which the grid passes to
     * Glide.
     */
    public final ArrayList<AppDetails> getImages() {
        String[] dirs = null;
        Uri allimagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // managedQuery hands the cursor to the activity's lifecycle, so it is not closed here. The
        // datetaken DESC order is lost once the paths are reduced to the sorted folder set.
        Cursor cur = allimagesuri != null ? managedQuery(allimagesuri, new String[]{"_data", "_size", "datetaken"}, null, null, "datetaken DESC") : null;
        SortedSet<String> dirList = new TreeSet();
        ArrayList<AppDetails> imageFilesList = new ArrayList();
        if (cur != null && cur.moveToFirst()) {
            do {
                String filePath = cur.getString(0);
                try {
                    String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                    dirList.add(dirPath);
                } catch (Exception e) {
                }
            } while (cur.moveToNext());
            dirs = new String[dirList.size()];
            dirList.toArray(dirs);
        }
        // The same size bound as in getAudioFiles keeps the null dirs from being indexed when the
        // cursor was null or empty.
        for (int z = 0; z < dirList.size(); z++) {
            File[] listFiles = new File(dirs[z]).listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    try {
                        // Matches jpg, jpeg, png, gif and bmp as substrings of the name, in all
                        // lower or all upper case.
                        if (file.getName().contains(".jpg") || (file.getName().contains(".JPG") || (file.getName().contains(".jpeg") || (file.getName().contains(".JPEG") || (file.getName().contains(".png") || (file.getName().contains(".PNG") || (file.getName().contains(".gif") || (file.getName().contains(".GIF") || (file.getName().contains(".bmp") || file.getName().contains(".BMP")))))))))) {
                            AppDetails details = new AppDetails();
                            details.packageName = file.getAbsolutePath();
                            imageFilesList.add(details);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return imageFilesList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The select-all box is the action view of the menu item with the design library's
        // checkbox id; the menu must give that item a CheckBox action view for the cast below to
        // work.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem selAll = menu.findItem(android.support.design.R.id.checkbox);
        MenuItem deleteItem = menu.findItem(R.id.txtdelete);
        this.selectAll = (CheckBox) MenuItemCompat.getActionView(selAll);
        // For apps the delete item reads uninstall, matching DeleteTask's app branch, which opens
        // uninstall screens instead of deleting files.
        if (this.category.equals("app")) {
            deleteItem.setTitle(getString(R.string.uninstall));
        }
        // Sets every item's selected flag in the current category's list and refreshes that
        // category's adapter, the ImageAdapter for images and fileAdapter for the rest, so the
        // checkboxes redraw from the flags.
        this.selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
                // z starts at 0 for the clearing loops that run when the box is unchecked; the
                // selecting loops reset it themselves.
                int z = 0;
                if (DetailActivity.this.category.equals("img")) {
                    if (isSelected) {
                        for (z = 0; z < DetailActivity.this.imageItems.size(); z++) {
                            DetailActivity.this.imageItems.get(z).selected = true;
                        }
                        DetailActivity.this.imageAdapter.notifyDataSetChanged();
                        return;
                    }
                    while (z < DetailActivity.this.imageItems.size()) {
                        DetailActivity.this.imageItems.get(z).selected = false;
                        z++;
                    }
                    DetailActivity.this.imageAdapter.notifyDataSetChanged();
                } else if (DetailActivity.this.category.equals("vid")) {
                    if (isSelected) {
                        for (z = 0; z < DetailActivity.this.videoItems.size(); z++) {
                            DetailActivity.this.videoItems.get(z).selected = true;
                        }
                        DetailActivity.this.fileAdapter.notifyDataSetChanged();
                        return;
                    }
                    while (z < DetailActivity.this.videoItems.size()) {
                        DetailActivity.this.videoItems.get(z).selected = false;
                        z++;
                    }
                    DetailActivity.this.fileAdapter.notifyDataSetChanged();
                } else if (DetailActivity.this.category.equals("audio")) {
                    if (isSelected) {
                        for (z = 0; z < DetailActivity.this.audioItems.size(); z++) {
                            DetailActivity.this.audioItems.get(z).selected = true;
                        }
                        DetailActivity.this.fileAdapter.notifyDataSetChanged();
                        return;
                    }
                    while (z < DetailActivity.this.audioItems.size()) {
                        DetailActivity.this.audioItems.get(z).selected = false;
                        z++;
                    }
                    DetailActivity.this.fileAdapter.notifyDataSetChanged();
                } else if (DetailActivity.this.category.equals("doc")) {
                    if (isSelected) {
                        for (z = 0; z < DetailActivity.this.docItems.size(); z++) {
                            DetailActivity.this.docItems.get(z).selected = true;
                        }
                        DetailActivity.this.fileAdapter.notifyDataSetChanged();
                        return;
                    }
                    while (z < DetailActivity.this.docItems.size()) {
                        DetailActivity.this.docItems.get(z).selected = false;
                        z++;
                    }
                    DetailActivity.this.fileAdapter.notifyDataSetChanged();
                } else if (DetailActivity.this.category.equals("app")) {
                    if (isSelected) {
                        for (z = 0; z < DetailActivity.this.appItems.size(); z++) {
                            DetailActivity.this.appItems.get(z).selected = true;
                        }
                        DetailActivity.this.fileAdapter.notifyDataSetChanged();
                        return;
                    }
                    while (z < DetailActivity.this.appItems.size()) {
                        DetailActivity.this.appItems.get(z).selected = false;
                        z++;
                    }
                    DetailActivity.this.fileAdapter.notifyDataSetChanged();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each category clears selectedPositions and starts a new DeleteTask, which reads the
        // category itself. A new task is needed each time because an AsyncTask instance can
        // execute only once. Other menu items go only to the superclass.
        if (item.getItemId() == R.id.txtdelete) {
            if (this.category.equals("img")) {
                this.selectedPositions.clear();
                new DeleteTask().execute(new Void[0]);
            } else if (this.category.equals("vid")) {
                this.selectedPositions.clear();
                new DeleteTask().execute(new Void[0]);
            } else if (this.category.equals("audio")) {
                this.selectedPositions.clear();
                new DeleteTask().execute(new Void[0]);
            } else if (this.category.equals("doc")) {
                this.selectedPositions.clear();
                new DeleteTask().execute(new Void[0]);
            } else if (this.category.equals("app")) {
                this.selectedPositions.clear();
                new DeleteTask().execute(new Void[0]);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes children depth first and then the entry itself, because File.delete cannot remove a
     * directory that still has entries. The boolean result of delete is not checked, so a file
     * that can't be removed stays on disk and shows up again when the task rescans.
     */
    static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Grid adapter over the list passed in, which is the activity's imageItems at construction, so
     * flags written here are the ones select-all and DeleteTask read. Each cell loads the path in
     * packageName with Glide and shows a checkbox bound to the item's selected flag.
     */
    public final class ImageAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AppDetails> items = new ArrayList();
        private int layoutId = R.layout.grid_item_layout;

        public ImageAdapter(Context context, ArrayList<AppDetails> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself, not the AppDetails; code that needs the item indexes
            // the list directly.
            return Integer.valueOf(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            AppDetails appDetails = this.items.get(position);
            // A cell is inflated only when there is no recycled view, and its holder caches the
            // child views so recycled cells skip findViewById. The checkbox listener is attached
            // once and reads the position from the box's tag, so it follows whichever item the
            // cell shows now.
            if (convertView == null) {
                view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutId, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.mypicimage);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxphoto);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ImageAdapter.this.items.get((Integer) buttonView.getTag()).selected = buttonView.isChecked();
                    }
                });
                view.setTag(holder);
                view.setTag(R.id.checkBoxphoto, holder.checkBox);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Glide loads the file path and center-crops it into the cell.
            Glide.with(this.context).load(appDetails.packageName).centerCrop().into(holder.imageView);
            // The tag must be set before setChecked, because setChecked fires the listener, which
            // writes to the item at the tag's position. With the old tag still in place, a
            // recycled cell would copy this item's state onto the item it showed before.
            holder.checkBox.setTag(Integer.valueOf(position));
            holder.checkBox.setChecked(this.items.get(position).selected);
            return view;
        }

        final class ViewHolder {
            CheckBox checkBox;
            ImageView imageView;

        }
    }

    /**
     * Runs the delete for the current category behind a non-cancelable progress dialog. The
     * background step acts on each selected entry and rescans the category, then onPostExecute
     * builds a new adapter over the fresh list.
     */
    private final class DeleteTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        private DeleteTask() {
            // The dialog is created in the constructor, which runs on the UI thread where execute
            // is called.
            this.progressDialog = new ProgressDialog(DetailActivity.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("\t" + DetailActivity.this.getString(R.string.deleting));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... params) {
            int i;
            // Selected items are found by index while the list is unchanged. The list field is
            // replaced only after the loop, by a fresh scan that no longer holds what was removed.
            if (DetailActivity.this.category.equals("img")) {
                for (i = 0; i < DetailActivity.this.imageItems.size(); i++) {
                    if (DetailActivity.this.imageItems.get(i).selected) {
                        DetailActivity.this.selectedPositions.add(i);
                        DetailActivity.deleteRecursive(new File(DetailActivity.this.imageItems.get(i).packageName.toString()));
                    }
                }
                DetailActivity.this.imageItems = DetailActivity.this.getImages();
            } else if (DetailActivity.this.category.equals("vid")) {
                for (i = 0; i < DetailActivity.this.videoItems.size(); i++) {
                    if (DetailActivity.this.videoItems.get(i).selected) {
                        DetailActivity.deleteRecursive(new File(DetailActivity.this.videoItems.get(i).packageName.toString()));
                        DetailActivity.this.selectedPositions.add(i);
                    }
                }
                DetailActivity.this.videoItems = DetailActivity.getVideos();
            } else if (DetailActivity.this.category.equals("audio")) {
                for (i = 0; i < DetailActivity.this.audioItems.size(); i++) {
                    if (DetailActivity.this.audioItems.get(i).selected) {
                        DetailActivity.deleteRecursive(new File(DetailActivity.this.audioItems.get(i).packageName.toString()));
                        DetailActivity.this.selectedPositions.add(i);
                    }
                }
                DetailActivity.this.audioItems = DetailActivity.this.getAudioFiles();
            } else if (DetailActivity.this.category.equals("doc")) {
                for (i = 0; i < DetailActivity.this.docItems.size(); i++) {
                    if (DetailActivity.this.docItems.get(i).selected) {
                        DetailActivity.deleteRecursive(new File(DetailActivity.this.docItems.get(i).packageName.toString()));
                        DetailActivity.this.selectedPositions.add(i);
                    }
                }
                // docItems is cleared before the walk because findDocuments appends to it.
                DetailActivity.this.docItems.clear();
                DetailActivity.this.findDocuments(Environment.getExternalStorageDirectory());
            } else if (DetailActivity.this.category.equals("app")) {
                for (i = 0; i < DetailActivity.this.appItems.size(); i++) {
                    if (DetailActivity.this.appItems.get(i).selected) {
                        // For apps nothing is deleted directly: each selected app opens the system
                        // uninstall screen for the package name kept in description. startActivity
                        // returns at once, so the reload below runs before the user answers, and
                        // onResume reloads the list again when the user comes back.
                        DetailActivity.this.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + DetailActivity.this.appItems.get(i).description)));
                        DetailActivity.this.selectedPositions.add(i);
                    }
                }
                DetailActivity.this.appItems.clear();
                DetailActivity.this.appItems = DetailActivity.this.getInstalledApps();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After the dialog closes, each category gets a new adapter over its reloaded list:
            // images rebuild the ImageAdapter on the grid, the others get a FileAdapter on the
            // list. The app branch shows no toast.
            this.progressDialog.dismiss();
            if (DetailActivity.this.category.equals("img")) {
                DetailActivity.this.imageAdapter = new ImageAdapter(DetailActivity.this, DetailActivity.this.imageItems);
                DetailActivity.gridView.setAdapter(DetailActivity.this.imageAdapter);
                Toast.makeText(DetailActivity.this, DetailActivity.this.getString(R.string.delete), Toast.LENGTH_SHORT).show();
            } else if (DetailActivity.this.category.equals("vid")) {
                Toast.makeText(DetailActivity.this, DetailActivity.this.getString(R.string.delete), Toast.LENGTH_SHORT).show();
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this, DetailActivity.this.videoItems, "vid");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("audio")) {
                Toast.makeText(DetailActivity.this, DetailActivity.this.getString(R.string.delete), Toast.LENGTH_SHORT).show();
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this, DetailActivity.this.audioItems, "audio");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("doc")) {
                Toast.makeText(DetailActivity.this, DetailActivity.this.getString(R.string.delete), Toast.LENGTH_SHORT).show();
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this.getBaseContext(), DetailActivity.this.docItems, "doc");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("app")) {
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this.getBaseContext(), DetailActivity.this.appItems, "app");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            }
        }
    }

    /**
     * Fills the list for the doc, app, vid or audio category off the UI thread behind a
     * non-cancelable progress dialog, then installs a FileAdapter on the list view. Images are not
     * handled here because onResume loads them directly.
     */
    private final class LoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        private LoadTask() {
            this.progressDialog = new ProgressDialog(DetailActivity.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("\t" + DetailActivity.this.getString(R.string.loading));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Each branch replaces or refills only the list of its own category.
            if (DetailActivity.this.category.equals("vid")) {
                DetailActivity.this.videoItems = DetailActivity.getVideos();
            } else if (DetailActivity.this.category.equals("audio")) {
                DetailActivity.this.audioItems = DetailActivity.this.getAudioFiles();
            } else if (DetailActivity.this.category.equals("doc")) {
                DetailActivity.this.docItems.clear();
                DetailActivity.this.findDocuments(Environment.getExternalStorageDirectory());
            } else if (DetailActivity.this.category.equals("app")) {
                DetailActivity.this.appItems = DetailActivity.this.getInstalledApps();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Dismissing runs only while the dialog is showing, and any exception is logged so
                // the adapter below is still set.
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DetailActivity.this.category.equals("vid")) {
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this, DetailActivity.this.videoItems, "vid");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("audio")) {
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this, DetailActivity.this.audioItems, "audio");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("doc")) {
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this.getBaseContext(), DetailActivity.this.docItems, "doc");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            } else if (DetailActivity.this.category.equals("app")) {
                DetailActivity.this.fileAdapter = new FileAdapter(DetailActivity.this.getBaseContext(), DetailActivity.this.appItems, "app");
                DetailActivity.this.listView.setAdapter(DetailActivity.this.fileAdapter);
            }
        }
    }
}

/*
 * Runs a first-run screen where the user either imports every song on the device or browses
 * external storage and ticks folders, then rebuilds the app's music library table from the
 * MediaStore. Browsing goes through getDir, which fills three lists that the list adapter can read
 * back through the public getters. Ticked folders live in a path-to-flag map that the save task
 * receives by reference. Two handler polls keep the bottom button label and the accent colors
 * current until the fragment is destroyed. The back/next button and the auto button both end in
 * openLoadBar, whose background task clears the table, imports either all music or only music
 * under the chosen folders, and then moves the host activity to its next page.
 */
package com.mad.omplayer.StartActivity.MusicFolderChange;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.StartDetectActivity;
import com.mad.omplayer.Util.Tags;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

@EFragment(R.layout.fragment_change_detect)
public class MusicFoldersSelectionFragment extends Fragment {


    /**
     * Application object injected by AndroidAnnotations; the save task reaches the music database
     * helper and shared preferences through it.
     */
    @App
    public OMPlayerApp mApp;
    /* UI */
    MultiselectListViewAdapter mFoldersListViewAdapter;
    @ViewById(R.id.folders_list_view)
    ListView mFoldersListView;
    @ViewById(R.id.folders_current_directory_text)
    TextView mCurrentFolderText;
    @ViewById(R.id.folders_up_layout)
    RelativeLayout mUpLayout;
    @ViewById(R.id.folders_up_icon)
    ImageView mUpIcon;
    @ViewById
    ProgressBar progressBar;
    @ViewById(R.id.folders_up_text)
    TextView mUpText;
    /**
     * The title plays this animation when returning to the choice screen in back(), and plays the
     * translate animation in up when setManual opens the folder browser.
     */
    @AnimationRes(R.anim.translate_down)
    Animation down;
    @ViewById
    TextView back, auto, manual, title, text;
    @ViewById
    LinearLayout content;
    @ViewById
    RelativeLayout folders;
    @AnimationRes(R.anim.translate)
    Animation up;
    private Context mContext;
    /* Used Variables */
    private String mRootDir;
    private String mCurrentDir;
    /**
     * Maps a folder path to its checked flag. getMusicFolderPaths and the save task read only the
     * keys, and the task is handed this same map instance, not a copy.
     */
    private HashMap<String, Boolean> mMusicFolders;
    /* Lists */
    private List<String> mFileFolderNamesList;
    /**
     * Runs parallel to the names list, so entry i of both belongs to the same folder; the item
     * click handler picks a path by list position.
     */
    private List<String> mFileFolderPathsList;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. Both polls and every animation delay run through it, which lets onDestroy cancel
     * them all with one call.
     */
    Handler handler = new Handler();

    /**
     * A size is added only when a folder's contents can be listed, so this list can hold fewer
     * entries than the name and path lists.
     */
    private List<String> mFileFolderSizesList;

    @AfterViews
    void init() {
        // Stored once here; detectNewColor, openLoadBar and the save task all use this reference.
        mContext = getActivity();
        mMusicFolders = new HashMap<>();
        TypefaceUtil.setTypeFace(getActivity(), title, "Bariol_Bold.ttf");

        TypefaceUtil.setTypeFace(getActivity(), text, "Fkdn.ttf");

        TypefaceUtil.setTypeFace(getActivity(), manual, "Fkdn.ttf");

        TypefaceUtil.setTypeFace(getActivity(), auto, "Fkdn.ttf");

        TypefaceUtil.setTypeFace(getActivity(), back, "Fkdn.ttf");

        title.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
        manual.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
        auto.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
        back.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));

        /* Go one directory up on click */
        mUpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // At the file system root getParentFile returns null, so this throws, the
                    // catch prints it, and the view stays on the current folder.
                    getDir(new File(mCurrentDir).getParentFile().getCanonicalPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* Folders list view */
        mFoldersListView.setDivider(getResources().getDrawable(R.drawable.icon_list_divider_light));
        mUpIcon.setImageResource(UIHelper.getIconUp(getActivity()));
        mFoldersListView.setDividerHeight(1);

        /* Start with the sdcard root */
        mRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        mCurrentDir = mRootDir;
        getDir(mRootDir);
        /* Open the selected folder */
        mFoldersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the path list built by the latest getDir call, and
                // opening that path replaces all three lists.
                String selectedPath = mFileFolderPathsList.get(position);
                getDir(selectedPath);
            }
        });
        // Both polls start only after the views are bound, because their runnables write to the
        // injected text views.
        detectNewColor();

        detectChecked();

    }

    /**
     * Starts 1.5 seconds after setup and re-posts itself every 100 ms, setting the bottom button
     * to next as soon as the folder map has any key and back to cancel when it is empty; back()
     * later branches on that label text. The re-post sits inside the try, so any exception ends
     * the polling for good.
     */
    void detectChecked() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getMusicFolderPaths().size() > 0) {
                        back.setText(getString(R.string.next));
                    } else {
                        back.setText(getString(R.string.cancel));
                    }
                    handler.postDelayed(this, 100);
                } catch (Exception e) {

                }
            }
        }, 1500);
    }

    /**
     * Captures the accent color once, then compares it every 100 ms after a 1 second delay. On the
     * first difference it recolors the header texts, the back button and the up icon and reloads
     * the root listing. It does not re-post after that, so a second color change is not picked up.
     */
    void detectNewColor() {
        final int oldColor = UIHelper.getBasedBackgroundColor(mContext);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oldColor != UIHelper.getBasedBackgroundColor(mContext)) {
                    title.setTextColor(UIHelper.getBasedBackgroundColor(mContext));
                    manual.setTextColor(UIHelper.getBasedBackgroundColor(mContext));
                    auto.setTextColor(UIHelper.getBasedBackgroundColor(mContext));
                    mUpIcon.setImageResource(UIHelper.getIconUp(mContext));
                    back.setTextColor(UIHelper.getBasedBackgroundColor(mContext));
                    getDir(mRootDir);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 1000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without removing the callbacks the polls would keep running and touch the views after
        // they are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Click(R.id.manual)
    void setManual() {
        // Zooms the manual button out over 200 ms while the content block zooms out upward over
        // 900 ms. When the button's animation ends the title slides up, and 800 ms later the
        // folder browser replaces the content block.
        YoYo.with(Techniques.ZoomOut).duration(200).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                title.startAnimation(up);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folders.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                        YoYo.with(Techniques.ZoomIn).duration(450).playOn(folders);
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(manual);
        YoYo.with(Techniques.ZoomOutUp).duration(900).playOn(content);
    }

    @Click(R.id.auto)
    void setAuto() {
        // Chains two 200 ms zoom-outs, first the auto button and then the content block. When the
        // second ends, the folder browser is zoomed in, and 250 ms later the browser and the
        // content block are hidden and the import starts. The folder map is passed as it is, so
        // the import runs in full-library mode only while the map has no key.
        YoYo.with(Techniques.ZoomOut).duration(200).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.ZoomOut).duration(200).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        YoYo.with(Techniques.ZoomIn).duration(450).playOn(folders);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                folders.setVisibility(View.GONE);
                                content.setVisibility(View.GONE);
                                openLoadBar();
                            }
                        }, 250);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(content);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(auto);
    }

    @Click(R.id.back)
    void back() {
        // The label is set by the detectChecked poll: cancel means no folder is ticked, so this
        // branch leads back to the choice between automatic and manual import.
        if (back.getText().toString().equals(getString(R.string.cancel))) {
            YoYo.with(Techniques.ZoomIn).duration(200).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    title.startAnimation(down);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            content.setVisibility(View.VISIBLE);
                            folders.setVisibility(View.GONE);
                            YoYo.with(Techniques.ZoomInDown).duration(450).playOn(content);
                            YoYo.with(Techniques.ZoomIn).duration(200).playOn(manual);
                        }
                    }, 400);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(back);
            // Runs alongside the back button's 200 ms zoom, so the browser fades out while the
            // title slides down.
            YoYo.with(Techniques.ZoomOut).duration(900).playOn(folders);
        } else {
            // Here at least one folder is ticked, so the browser zooms out and, 500 ms later, is
            // hidden together with the content block before the import starts.
            YoYo.with(Techniques.ZoomOut).duration(900).playOn(folders);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    folders.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    openLoadBar();
                }
            }, 500);
        }
    }

    /**
     * Shows the progress bar with the themed drawable and starts the import task with the live
     * folder map; the task drives the bar through setMax and setProgress while it reads the
     * MediaStore.
     */
    void openLoadBar() {
        progressBar.setProgressDrawable(UIHelper.getProgressBar(mContext));
        progressBar.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.ZoomIn).duration(300).playOn(progressBar);
        AsyncSaveMusicFoldersTask asyncSaveMusicFoldersTask = new AsyncSaveMusicFoldersTask(mContext, mMusicFolders);
        asyncSaveMusicFoldersTask.execute();
    }

    private void setCurrentDirText() {
        mCurrentFolderText.setText(mCurrentDir);
    }

    /**
     * Lists the readable, non-hidden subfolders of dirPath and skips plain files. When the
     * directory cannot be listed, listFiles gives null, so all three lists stay empty and an empty
     * listing is shown, yet mCurrentDir still moves to dirPath.
     */
    private void getDir(String dirPath) {
        mFileFolderNamesList = new ArrayList<String>();
        mFileFolderPathsList = new ArrayList<String>();
        mFileFolderSizesList = new ArrayList<String>();

        File f = new File(dirPath);
        String filePath = "";

        /* Get the names and paths of the Music Folders */
        File[] files = f.listFiles();
        if (files != null) {
            // this line sorts the array
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isHidden() && file.canRead()) {
                    if (file.isDirectory()) {
                        /* Map aliases of the storage root to its canonical path */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Example: a folder listed as /sdcard is stored under the path
                            // returned by Environment.getExternalStorageDirectory(), so the stored
                            // path matches mRootDir rather than the alias.
                            filePath = getRealFilePath(file.getAbsolutePath());
                        } else {
                            filePath = file.getAbsolutePath();
                        }
                        mFileFolderPathsList.add(filePath);
                        mFileFolderNamesList.add(file.getName());

                        /* Get the size of this folder */
                        File[] insideFiles = file.listFiles();
                        if (insideFiles != null) {
                            // Example: a folder with one entry reads 1 item, while empty or larger
                            // folders read 0 items or 5 items. Hidden files and plain files are
                            // counted here too, unlike in the listing itself.
                            if (insideFiles.length == 1) {
                                mFileFolderSizesList.add(insideFiles.length + " item");
                            } else {
                                mFileFolderSizesList.add(insideFiles.length + " items");
                            }
                        }
                    }
                }
            }
        }
        /* When done get if the current directory is activated */
        boolean isDirActivated = false;
        // A missing entry and a stored false both leave the flag false, so only a stored true
        // reaches the adapter, and the null check avoids unboxing a null.
        if (getMusicFoldersHashMap().get(dirPath) != null) {
            isDirActivated = getMusicFoldersHashMap().get(dirPath);
        }

        /* Create the new adapter with the now updated file and folder arrays */
        mFoldersListViewAdapter = new MultiselectListViewAdapter(mContext, this, isDirActivated);
        mFoldersListView.setAdapter(mFoldersListViewAdapter);
        mFoldersListViewAdapter.notifyDataSetChanged();

        // The current folder is updated only after the listing is built, so the up button always
        // starts from the folder on screen.
        mCurrentDir = dirPath;
        setCurrentDirText();
    }

    /**
     * Returns the external storage directory for the known aliases of the
     * storage root, otherwise the given path unchanged.
     */
    @SuppressLint("SdCardPath")
    private String getRealFilePath(String filePath) {
        // Each alias is matched with and without a trailing slash. Any other path, including a
        // subfolder such as /sdcard/Music, comes back unchanged.
        if (filePath.equals("/storage/emulated/0") || filePath.equals("/storage/emulated/0/")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        if (filePath.equals("/storage/emulated/legacy") || filePath.equals("/storage/emulated/legacy/")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        if (filePath.equals("/storage/sdcard0") || filePath.equals("/storage/sdcard0/")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        if (filePath.equals("/sdcard") || filePath.equals("/sdcard/")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        if (filePath.equals("/mnt/sdcard") || filePath.equals("/mnt/sdcard/")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return filePath;
    }

    public HashMap<String, Boolean> getMusicFoldersHashMap() {
        return mMusicFolders;
    }

    /**
     * Returns a fresh list of every key, whatever its flag, so changing the returned list leaves
     * the map untouched.
     */
    public ArrayList<String> getMusicFolderPaths() {
        return new ArrayList<String>(mMusicFolders.keySet());
    }

    /**
     * These getters return the live lists, and each getDir call replaces them with new ones.
     */
    public List<String> getFileFolderNamesList() {
        return mFileFolderNamesList;
    }

    public List<String> getFileFolderSizesList() {
        return mFileFolderSizesList;
    }

    public List<String> getFileFolderPathsList() {
        return mFileFolderPathsList;
    }

    /**
     * Background Async task to save songs to the library
     */
    public class AsyncSaveMusicFoldersTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds the wake lock taken in onPreExecute and released in onPostExecute, which spans the
         * whole rebuild.
         */
        PowerManager pm;
        PowerManager.WakeLock wakeLock;
        /**
         * Running song count written to shared preferences under AllMusicFileSize. Automatic mode
         * sets it once, and manual mode adds each folder's count to it.
         */
        int allMusicFile = 0;
        private Context mContext;
        private List<String> mPathsList;
        /**
         * The same map object the fragment edits; only its key set is read here.
         */
        private HashMap<String, Boolean> mMusicFolders;

        public AsyncSaveMusicFoldersTask(Context context, HashMap<String, Boolean> musicFolders) {
            mContext = context;
            mMusicFolders = musicFolders;
        }

        // Keep the CPU awake while the library is rebuilt
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while still letting the screen turn off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.mad.omplayer.StartActivity.MusicFolderChange.LibraryTask");
            wakeLock.acquire();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The whole table is emptied first, so each run rebuilds the library from scratch
            // instead of adding to rows from earlier runs.
            mApp.getDBMusicHelper().getWritableDatabase().beginTransaction();
            mApp.getDBMusicHelper().getWritableDatabase().delete("MusicLibraryTable", null, null);
            mApp.getDBMusicHelper().getWritableDatabase().setTransactionSuccessful();
            mApp.getDBMusicHelper().getWritableDatabase().endTransaction();
            // An empty folder map selects the full-library import. Any key, even one whose flag is
            // false, selects the folder import.
            if (mMusicFolders.size() == 0) {
                setAutoMusic();
            } else {
                setManualMusic(mMusicFolders);
            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        private void setAutoMusic() {
            // Keeps only MediaStore rows flagged as music and sorts them by title, so audio not
            // flagged as music is left out.
            String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
            String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

            // put the data into the ContentResolver here.
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cur = cr.query(uri, null, selection, null, sortOrder);
            if (cur != null) {
                int count = cur.getCount();
                allMusicFile = count;
                // The count is stored before any row is inserted; commit writes synchronously on
                // this background thread.
                mApp.getSharedPreferences().edit().putInt("AllMusicFileSize", count).commit();
                progressBar.setMax(count);
                if (count > 0) {
                    while (cur.moveToNext()) {
                        // getPosition is zero-based, so with 40 songs the bar moves from 0 to 39
                        // against a maximum of 40.
                        progressBar.setProgress(cur.getPosition());

                        String songFilePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String songDuration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        int songId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                        int songAlbumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String songTitle = "";
                        String songArtist = "";
                        String songGenre = "";

                        // Tag values act as fallbacks: title and artist are replaced below
                        // whenever the MediaStore column is non-empty. Genre comes only from the
                        // tag and stays empty when no tag is read.
                        Tag tag = Tags.getTagInfo(songFilePath);
                        if (tag != null) {
                            try {
                                // Reinterprets the characters: each is encoded as its CP1252 byte,
                                // and those bytes are decoded as CP1251, so a string that looks
                                // like Latin-1 becomes the Cyrillic text with the same bytes.
                                songTitle = new String(tag.getFirst(FieldKey.TITLE).getBytes("CP1252"), "CP1251");
                                songArtist = new String(tag.getFirst(FieldKey.ARTIST).getBytes("CP1252"), "CP1251");
                                songGenre = tag.getFirst(FieldKey.GENRE);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        ContentValues values = new ContentValues();
                        values.put("song_id", songId);
                        if (!cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE)).isEmpty()) {
                            songTitle = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        }
                        values.put("title", songTitle);
                        if (!cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST)).isEmpty()) {
                            songArtist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        }
                        values.put("artist", songArtist);
                        values.put("album_id", songAlbumId);
                        values.put("duration", songDuration);
                        values.put("file_path", songFilePath);
                        values.put("genre", songGenre);
                        // Inserting Row
                        mApp.getDBMusicHelper().getWritableDatabase().beginTransaction();
                        mApp.getDBMusicHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
                        mApp.getDBMusicHelper().getWritableDatabase().setTransactionSuccessful();
                        mApp.getDBMusicHelper().getWritableDatabase().endTransaction();
                    }
                }
                cur.close();
            }
        }

        private void setManualMusic(HashMap<String, Boolean> manualMusic) {
            // Runs one MediaStore query per map key, taking the i-th key from a fresh array of the
            // key set on each pass.
            for (int i = 0; i < manualMusic.size(); i++) {
                String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
                // Appending /% matches every file below the folder, subfolders included. For
                // /storage/emulated/0/Music it takes /storage/emulated/0/Music/a.mp3 and
                // /storage/emulated/0/Music/Live/b.mp3 but not /storage/emulated/0/Music2/c.mp3.
                String[] selectionArgs = {mMusicFolders.keySet().toArray()[i] + "/%"};
                String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

                // put the data into the ContentResolver here.
                ContentResolver cr = mContext.getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                Cursor cur = cr.query(uri, null, selection, selectionArgs, sortOrder);
                if (cur != null) {
                    int count = cur.getCount();
                    // Example: folders with 12 and 30 songs store 12 after the first query and 42
                    // after the second.
                    allMusicFile += count;
                    mApp.getSharedPreferences().edit().putInt("AllMusicFileSize", allMusicFile).commit();
                    // The maximum is reset for each folder, so progress starts over per folder
                    // rather than running across the whole import.
                    progressBar.setMax(count);
                    if (count > 0) {
                        while (cur.moveToNext()) {
                            progressBar.setProgress(cur.getPosition());
                            String songFilePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                            String songDuration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            int songId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                            int songAlbumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String songTitle = "";
                            String songArtist = "";
                            String songGenre = "";
                            // Tag decoding and the MediaStore column fallbacks follow the same
                            // rules as in setAutoMusic.
                            Tag tag = Tags.getTagInfo(songFilePath);
                            if (tag != null) {
                                try {
                                    songTitle = new String(tag.getFirst(FieldKey.TITLE).getBytes("CP1252"), "CP1251");
                                    songArtist = new String(tag.getFirst(FieldKey.ARTIST).getBytes("CP1252"), "CP1251");
                                    songGenre = tag.getFirst(FieldKey.GENRE);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put("song_id", songId);
                            if (!cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE)).isEmpty()) {
                                songTitle = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            }
                            values.put("title", songTitle);
                            if (!cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST)).isEmpty()) {
                                songArtist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            }
                            values.put("artist", songArtist);
                            values.put("album_id", songAlbumId);
                            values.put("duration", songDuration);
                            values.put("file_path", songFilePath);
                            values.put("genre", songGenre);
                            // Inserting Row
                            mApp.getDBMusicHelper().getWritableDatabase().beginTransaction();
                            mApp.getDBMusicHelper().getWritableDatabase().insert("MusicLibraryTable", null, values);
                            mApp.getDBMusicHelper().getWritableDatabase().setTransactionSuccessful();
                            mApp.getDBMusicHelper().getWritableDatabase().endTransaction();
                        }
                    }
                    cur.close();
                }
            }
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Releases the wake lock from onPreExecute, then moves the host to page 3. The cast
            // below requires the host to be a StartDetectActivity, because mContext is the
            // activity passed in by openLoadBar.
            wakeLock.release();

            ((StartDetectActivity) mContext).setPage(3);
        }
    }
}

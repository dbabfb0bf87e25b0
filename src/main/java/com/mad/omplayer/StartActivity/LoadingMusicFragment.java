/*
 * Runs a loading step where a counter of found music files keeps refreshing while the user picks
 * manual, auto or Last.fm sorting. Each choice animates the screen away, shows the progress bar,
 * and when the bar's zoom-in ends, starts AsyncSaveMusicFoldersTask with that type. Under a wake
 * lock and inside one transaction, the task copies every song row from the music database into
 * SortMusicTable or NotSortMusicTable according to the chosen rule. It then opens the genre
 * sorting screen and closes the activity.
 */
package com.mad.omplayer.StartActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mad.omplayer.Model.LastFM.LastFM;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.SortMusicForGenre.SortMusicGengeActivity_;
import com.mad.omplayer.Util.AlbumArtUtil;
import com.mad.omplayer.Util.Tags;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.nineoldandroids.animation.Animator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_loading_music)
public class LoadingMusicFragment extends Fragment {

    @ViewById
    TextView title;
    @ViewById
    TextView text;
    @ViewById
    TextView manual;
    @ViewById
    TextView auto;
    @ViewById
    TextView autoLastFm;
    @ViewById
    TextView sizeFile;
    @ViewById
    LinearLayout content;
    @ViewById
    ProgressBar progressBar;
    @App
    OMPlayerApp mApp;
    Handler handler = new Handler();
    /**
     * Application context taken in init and used for fonts, colours, the progress drawable and the
     * power service; it outlives the activity.
     */
    Context context;

    @AfterViews
    public void init() {
        context = getActivity().getApplicationContext();
        TypefaceUtil.setTypeFace(context, title, "Bariol_Bold.ttf");
        TypefaceUtil.setTypeFace(context, text, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(context, manual, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(context, auto, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(context, autoLastFm, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(context, sizeFile, "Fkdn.ttf");
        title.setTextColor(UIHelper.getBasedBackgroundColor(context));
        manual.setTextColor(UIHelper.getBasedBackgroundColor(context));
        auto.setTextColor(UIHelper.getBasedBackgroundColor(context));
        sizeFile.setTextColor(UIHelper.getBasedBackgroundColor(context));
        // Starts the counter refresh loop, which runs until onDestroy.
        detectSize();
    }

    void detectSize() {
        // The first refresh comes 1500 ms after the views are ready; after that the runnable
        // reschedules itself.
        handler.postDelayed(runnable, 1500);
    }

    // Refreshes the found-files counter every 200 ms
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the count saved under AllMusicFileSize, or 0 if it is absent, into the
            // R.string.find format; this code only reads that value.
            sizeFile.setText(String.format(LoadingMusicFragment.this.getString(R.string.find), mApp.getSharedPreferences().getInt("AllMusicFileSize", 0)));
            // Posting itself again keeps the loop alive; for example, in the 2 seconds after the
            // first refresh the text is rewritten about 10 more times.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending post stops the loop; without it the runnable would keep running and
        // writing to a view of a destroyed fragment.
        handler.removeCallbacks(runnable);
    }

    @Click(R.id.manual)
    void setManual() {
        // The content (350 ms) and the label (200 ms) zoom out together. The load bar opens when
        // the shorter label animation ends, so at about 200 ms the content is still leaving.
        YoYo.with(Techniques.ZoomOut)
                .duration(350)
                .playOn(content);
        YoYo.with(Techniques.ZoomOut)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openLoadBar(TypeChoose.MANUAL);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(manual);
    }

    @Click(R.id.auto)
    void setAuto() {
        // Same sequence as setManual, passing AUTO.
        YoYo.with(Techniques.ZoomOut)
                .duration(350)
                .playOn(content);
        YoYo.with(Techniques.ZoomOut)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openLoadBar(TypeChoose.AUTO);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(auto);
    }

    @Click(R.id.autoLastFm)
    void setAutoLastFm() {
        // Same sequence, passing LAST_FM.
        YoYo.with(Techniques.ZoomOut)
                .duration(350)
                .playOn(content);
        YoYo.with(Techniques.ZoomOut)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openLoadBar(TypeChoose.LAST_FM);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(autoLastFm);
    }

    /**
     * type is final so the listener below can read it when the animation ends.
     */
    void openLoadBar(final TypeChoose type) {
        // The bar gets UIHelper's drawable and is made visible before its 300 ms zoom-in; the task
        // starts only once that zoom-in ends.
        progressBar.setProgressDrawable(UIHelper.getProgressBar(context));
        progressBar.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.ZoomIn)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // An AsyncTask instance can be executed only once, so a new one is built
                        // on each call.
                        AsyncSaveMusicFoldersTask asyncSaveMusicFoldersTask = new AsyncSaveMusicFoldersTask();
                        // The type must be set before execute, or nothing is sorted.
                        asyncSaveMusicFoldersTask.setType(type);
                        asyncSaveMusicFoldersTask.execute();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(progressBar);

    }

    /**
     * Selects the rule the task applies to each song row.
     */
    enum TypeChoose {
        MANUAL,
        AUTO,
        LAST_FM
    }

    public class AsyncSaveMusicFoldersTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The power service and a wake lock, held from onPreExecute to onPostExecute while the
         * tables are rebuilt.
         */
        PowerManager pm;
        PowerManager.WakeLock wakeLock;
        TypeChoose type;
        // The task's own reference: the fragment's is cleared when its view is destroyed.
        ProgressBar progressBar = LoadingMusicFragment.this.progressBar;

        public void setType(TypeChoose type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running but lets the screen turn off; it is
            // acquired on the main thread before doInBackground starts.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.mad.omplayer.StartActivity.MusicFolderChange.SortTask");
            wakeLock.acquire();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Columns are read by index in every method below: 0 song id, 1 title, 2 artist, 3
            // album id, 4 duration, 5 file path, 6 genre. getAllMusic must keep that order.
            Cursor c = mApp.getDBMusicHelper().getAllMusic();
            // Both tables are cleared and refilled within one transaction, so each run starts from
            // empty tables and a repeated run does not duplicate rows.
            mApp.getDBMusicHelper().getWritableDatabase().beginTransaction();
            mApp.getDBMusicHelper().getWritableDatabase().delete("NotSortMusicTable", null, null);
            mApp.getDBMusicHelper().getWritableDatabase().delete("SortMusicTable", null, null);
            if (type == TypeChoose.AUTO) {
                setAutoSort(c);
            } else if (type == TypeChoose.MANUAL) {
                setManualSort(c);
            } else if (type == TypeChoose.LAST_FM) {
                setLastFm(c);
            }
            // Marking the transaction successful before endTransaction is what makes
            // endTransaction commit rather than roll back.
            mApp.getDBMusicHelper().getWritableDatabase().setTransactionSuccessful();
            mApp.getDBMusicHelper().getWritableDatabase().endTransaction();
            c.close();

            // Always true; onPostExecute does not look at the value.
            return true;
        }

        private void setAutoSort(Cursor c) {
            if (c.getCount() > 0) {
                // Progress takes the 0-based cursor position, so with 10 rows the bar goes from 0
                // to 9 of a maximum of 10.
                progressBar.setMax(c.getCount());
                while (c.moveToNext()) {
                    progressBar.setProgress(c.getPosition());
                    // The stored genre text goes through Tags.Genre.getGenre. An empty result
                    // sends the row to NotSortMusicTable; anything else sends it to SortMusicTable
                    // with the mapped genre.
                    String genre = Tags.Genre.getGenre(c.getString(6));
                    ContentValues values = new ContentValues();
                    values.put("song_id", c.getString(0));
                    values.put("title", c.getString(1));
                    values.put("artist", c.getString(2));
                    values.put("album_id", c.getString(3));
                    values.put("duration", c.getString(4));
                    values.put("file_path", c.getString(5));
                    values.put("genre", genre);
                    if (genre.isEmpty())
                        mApp.getDBMusicHelper().getWritableDatabase().insert("NotSortMusicTable", null, values);
                    else
                        mApp.getDBMusicHelper().getWritableDatabase().insert("SortMusicTable", null, values);
                }
            }
        }

        /**
         * Every row goes to NotSortMusicTable with its genre text copied unchanged, so
         * SortMusicTable stays empty after a manual run.
         */
        private void setManualSort(Cursor c) {
            if (c.getCount() > 0) {
                progressBar.setMax(c.getCount());
                while (c.moveToNext()) {
                    progressBar.setProgress(c.getPosition());
                    ContentValues values = new ContentValues();
                    values.put("song_id", c.getString(0));
                    values.put("title", c.getString(1));
                    values.put("artist", c.getString(2));
                    values.put("album_id", c.getString(3));
                    values.put("duration", c.getString(4));
                    values.put("file_path", c.getString(5));
                    values.put("genre", c.getString(6));
                    mApp.getDBMusicHelper().getWritableDatabase().insert("NotSortMusicTable", null, values);
                }
            }
        }

        /**
         * Works like setAutoSort, but a row whose mapped genre is empty gets one Last.fm lookup by
         * artist and title. Any failure during that lookup leaves the genre empty, so the row
         * lands in NotSortMusicTable.
         */
        public void setLastFm(Cursor c) {
            if (c.getCount() > 0) {
                progressBar.setMax(c.getCount());
                while (c.moveToNext()) {
                    progressBar.setProgress(c.getPosition());
                    String genre = Tags.Genre.getGenre(c.getString(6));
                    if (TextUtils.isEmpty(genre))
                        try {
                            // The request runs on the background thread, one per unmapped row,
                            // while the transaction stays open.
                            LastFM lastFM = mApp.getApiLastFM().getTrackInfo("YOUR_LASTFM_API_KEY",
                                    c.getString(2), c.getString(1));
                            genre = AlbumArtUtil.getGenreTrack(lastFM);
                        } catch (Exception e) {
                            genre = "";
                        }
                    ContentValues values = new ContentValues();
                    values.put("song_id", c.getString(0));
                    values.put("title", c.getString(1));
                    values.put("artist", c.getString(2));
                    values.put("album_id", c.getString(3));
                    values.put("duration", c.getString(4));
                    values.put("file_path", c.getString(5));
                    values.put("genre", genre);
                    if (genre.isEmpty())
                        mApp.getDBMusicHelper().getWritableDatabase().insert("NotSortMusicTable", null, values);
                    else
                        mApp.getDBMusicHelper().getWritableDatabase().insert("SortMusicTable", null, values);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Releases the lock taken in onPreExecute, then moves to the genre sorting screen and
            // closes the welcome activity, unless the fragment has left it meanwhile.
            wakeLock.release();
            if (getActivity() == null)
                return;
            startActivity(new Intent(getActivity(), SortMusicGengeActivity_.class));
            getActivity().finish();
        }
    }
}

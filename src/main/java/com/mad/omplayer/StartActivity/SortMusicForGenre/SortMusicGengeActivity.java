/*
 * Walks a cursor of songs that have no genre yet. Each song is loaded into a player, and the user
 * picks a genre from a grid. A tap writes the current song with that genre into SortMusicTable and
 * advances the cursor. A long press instead files the current song and every remaining one under
 * the pressed genre at once. The cursor c is shared by init, both grid handlers and onDestroy, and
 * its position is the count shown in start. Once the last song is filed, or if none were unsorted,
 * the IsStartFirst flag is cleared and CategoryMusicActivity_ replaces this screen.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.Util.Tags;
import com.mad.omplayer.Util.UIHelper;
import com.mad.omplayer.Util.Util;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sort_music)
public class SortMusicGengeActivity extends Activity implements
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	@ViewById
	public RelativeLayout background;

	private GenreAdapter genreAdapter;
	/**
	 * Genre cells from Tags.Genre.getGenreList; a grid position indexes this list to find the
	 * chosen genre title.
	 */
	private List<GridViewItem> mItems;

	@ViewById
	public GridView gridView;

	@ViewById
	TextView start, end, title, artist;

	@ViewById
	SeekBar progressBar;

	/**
	 * One player is reused for every song: playSong resets it and onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer;

	private Resources res;

	@App
	OMPlayerApp mApp;

	/**
	 * Unsorted songs. As the inserts read them, columns 0 to 5 are song id, title, artist, album
	 * id, duration and file path. Its current row is the song on screen.
	 */
	Cursor c;

	@AfterViews
	public void init() {
		background.setBackgroundColor(UIHelper.getBasedBackgroundColor(this));
		res = getResources();
		mItems = Tags.Genre.getGenreList(res);
		mediaPlayer = new MediaPlayer();

		progressBar.setOnSeekBarChangeListener(this);
		genreAdapter = new GenreAdapter(this, mItems);
		gridView.setAdapter(genreAdapter);
		gridView.setOnItemClickListener(this);

		c = mApp.getDBMusicHelper().getAllNotSortMusic();

        // With no unsorted songs, the flag is cleared and the category screen opens without the
        // grid ever being used.
        if (c.getCount() == 0){
            mApp.getSharedPreferences().edit().putBoolean("IsStartFirst",false).commit();
            startActivity(new Intent(this, CategoryMusicActivity_.class));
            finish();
        }else {
            // Opens the HelperSort_ screen over this one, while this activity still loads the
            // first song beneath it.
            startActivity(new Intent(this, HelperSort_.class));

            c.moveToFirst();

            // end shows the total count; start shows the 1-based position, padded by
            // getStartTextCentre.
            end.setText(String.valueOf(c.getCount()));
            start.setText(getStartTextCentre(c.getPosition(), c.getCount()));
            artist.setText(c.getString(2));
            title.setText(c.getString(1));
            // Loads the first song; playback begins only when playOrStop is tapped.
            playSong(c.getString(5));

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {

                    // One transaction around the loop commits all inserts together.
                    mApp.getDBMusicHelper().getWritableDatabase()
                            .beginTransaction();

                    GridViewItem gvi = mItems.get(position);
                    // The do-while writes the current row before moving on. On the third of ten
                    // songs, for example, songs three to ten get this genre and earlier ones keep
                    // the genres already chosen.
                    do {
                        ContentValues cv = new ContentValues();
                        cv.put("song_id", c.getString(0));
                        cv.put("title", c.getString(1));
                        cv.put("artist", c.getString(2));
                        cv.put("album_id", c.getString(3));
                        cv.put("duration", c.getString(4));
                        cv.put("file_path", c.getString(5));
                        cv.put("genre", gvi.title);

                        mApp.getDBMusicHelper().getWritableDatabase()
                                .insert("SortMusicTable", null, cv);
                    } while (c.moveToNext());

                    // Marks success so that endTransaction commits instead of rolling back.
                    mApp.getDBMusicHelper().getWritableDatabase()
                            .setTransactionSuccessful();
                    mApp.getDBMusicHelper().getWritableDatabase().endTransaction();

                    mApp.getSharedPreferences().edit()
                            .putBoolean("IsStartFirst", false).commit();
                    startActivity(new Intent(getBaseContext(),
                            CategoryMusicActivity_.class));
                    finish();
                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    return true;
                }
            });
        }
	}

	/**
	 * Returns the 1-based position followed by one space for each digit of the total beyond the
	 * first. For position 0 of 120 this gives "1" plus two spaces.
	 */
	private String getStartTextCentre(int startPos, int endPos) {
		String s = String.valueOf(startPos + 1);
		String e = String.valueOf(endPos);
		for (int i = 0; i < e.length() - 1; i++) {
			s = s + " ";
		}
		return s;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Writes only the current song, tagged with the title of the tapped cell.
		mApp.getDBMusicHelper().getWritableDatabase().beginTransaction();
		GridViewItem gvi = mItems.get(position);
		ContentValues cv = new ContentValues();
		cv.put("song_id", c.getString(0));
		cv.put("title", c.getString(1));
		cv.put("artist", c.getString(2));
		cv.put("album_id", c.getString(3));
		cv.put("duration", c.getString(4));
		cv.put("file_path", c.getString(5));
		cv.put("genre", gvi.title);

		mApp.getDBMusicHelper().getWritableDatabase()
				.insert("SortMusicTable", null, cv);

		mApp.getDBMusicHelper().getWritableDatabase().setTransactionSuccessful();
		mApp.getDBMusicHelper().getWritableDatabase().endTransaction();

		// Last row reached: with 5 songs, position 4 gives 5 == 4 + 1, so sorting ends here
		// instead of moving past the end.
		if (c.getCount() == c.getPosition() + 1) {
			mApp.getSharedPreferences().edit()
					.putBoolean("IsStartFirst", false).commit();
			startActivity(new Intent(this, CategoryMusicActivity_.class));
			finish();
			return;
		} else {
			c.moveToNext();
		}

		// Refreshes the labels and loads the next song, which waits for playOrStop like the first
		// one.
		start.setText(getStartTextCentre(c.getPosition(), c.getCount()));
		artist.setText(c.getString(2));
		title.setText(c.getString(1));
		playSong(c.getString(5));
	}

	@Click
	void playOrStop() {
		// Toggles between pause and start on the song that playSong prepared.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	public void playSong(String path) {

		try {
			// reset returns the player to idle, which setDataSource requires whether or not a song
			// was loaded before; prepare then loads the file synchronously. On any caught error
			// the trace is printed and the bar is left unchanged.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			// Progress is kept as a percentage, so the bar runs from 0 to 100.
			progressBar.setProgress(0);
			progressBar.setMax(100);
			updateProgressBar();
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	private Handler mHandler = new Handler();

	/**
	 * Polls every 100 ms. The task posts itself again, so it keeps running until it is removed in
	 * onDestroy.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Converts the position and duration in milliseconds into a percentage for the bar, then posts
	 * itself again.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();

			int progress = Util.getProgressPercentage(currentDuration,
					totalDuration);

			progressBar.setProgress(progress);

			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops polling during a drag so the task does not move the thumb under the finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Maps the dropped percentage back to milliseconds through Util.progressToTimer before
		// seeking; polling then restarts.
		int totalDuration = mediaPlayer.getDuration();
		int currentPosition = Util.progressToTimer(seekBar.getProgress(),
				totalDuration);

		mediaPlayer.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses rather than releases, so the loaded song can still be resumed with playOrStop.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is removed before release so that it cannot query a released player; the cursor
		// is closed last because nothing reads it afterwards.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.release();
		c.close();
	}
}

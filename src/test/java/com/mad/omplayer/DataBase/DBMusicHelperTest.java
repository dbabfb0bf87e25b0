/*
 * Checks the music database against the test app's helper. The three song tables must have
 * identical column lists, and getSortGenre must treat its argument strictly as a value, never as
 * SQL text.
 */
package com.mad.omplayer.DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.omplayer.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBMusicHelperTest {

    /** Rule: the library, sorted and unsorted tables exist with the same columns. */
    @Test
    public void tablesShareColumns() {
        SQLiteDatabase db = Device.app().getDBMusicHelper().getWritableDatabase();
        List<String> expected = Arrays.asList("_id", "song_id", "title", "artist", "album_id", "duration",
                "file_path", "genre", "art_byte");
        for (String table : new String[]{"MusicLibraryTable", "SortMusicTable", "NotSortMusicTable"}) {
            List<String> columns = new ArrayList<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    columns.add(c.getString(c.getColumnIndex("name")));
                }
            }
            assertEquals(table, expected, columns);
        }
    }

    /** Rule: getSortGenre returns only that genre's rows; a genre with SQL characters is a plain value. */
    @Test
    public void sortGenreBindsValue() {
        DBMusicHelper helper = Device.app().getDBMusicHelper();
        // Rows 1 and 3 share Rock, so the Rock query must return 2, and R'n'B holds single quotes
        // that would break a query built by joining strings.
        String[][] rows = {{"1", "Rock"}, {"2", "Jazz"}, {"3", "Rock"}, {"4", "R'n'B"}};
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("song_id", row[0]);
            v.put("genre", row[1]);
            // Only song_id and genre are set; the other columns stay null, and none of the checks
            // read them.
            helper.getWritableDatabase().insert("SortMusicTable", null, v);
        }
        try (Cursor rock = helper.getSortGenre("Rock")) {
            assertEquals(2, rock.getCount());
            while (rock.moveToNext()) {
                assertEquals("Rock", rock.getString(rock.getColumnIndex("genre")));
            }
        }
        try (Cursor quoted = helper.getSortGenre("R'n'B")) {
            assertEquals(1, quoted.getCount());
            quoted.moveToFirst();
            assertEquals("4", quoted.getString(quoted.getColumnIndex("song_id")));
        }
        // Pasted into the SQL, this string would make the condition true for all four rows; bound
        // as a value, it matches none.
        try (Cursor injected = helper.getSortGenre("x' OR '1'='1")) {
            assertEquals(0, injected.getCount());
        }
    }
}

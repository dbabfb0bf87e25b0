/*
 * Creates and reads the app's SQLite song store. onCreate uses buildCreateStatement to build three
 * tables with the same schema, and the query methods return their rows as Cursors. Every read and
 * delete goes through getDatabase, which opens one writable connection on first use and reuses it
 * after that. The table and column constants are public so callers can name a table when deleting
 * rows and read columns from the returned Cursors.
 */
package com.mad.omplayer.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBMusicHelper extends SQLiteOpenHelper {

    /**
     * Cached connection. It stays null until the first getDatabase call opens it.
     */
    SQLiteDatabase mDatabase;

    private static final String DATABASE_NAME = "OMPlayer.db";
    /**
     * SQLiteOpenHelper compares this with the stored version when it opens the database and calls
     * onUpgrade if this value is higher.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String MUSIC_LIBRARY_TABLE = "MusicLibraryTable";
    public static final String SORT_MUSIC_TABLE = "SortMusicTable";
    public static final String VK_MUSIC_TABLE = "VkMusicTable";
    public static final String NOT_SORT_MUSIC_TABLE = "NotSortMusicTable";

    public static final String _ID = "_id";
    public static final String SONG_ID = "song_id";
    public static final String SONG_TITLE = "title";
    public static final String SONG_ARTIST = "artist";
    public static final String SONG_ALBUM_ID = "album_id";
    public static final String SONG_DURATION = "duration";
    public static final String SONG_FILE_PATH = "file_path";
    public static final String SONG_GENRE = "genre";
    public static final String SONG_ART_BYTE = "art_byte";

    public DBMusicHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet, during the first
     * getWritableDatabase call. All eight columns get type TEXT, so numbers such as duration or
     * album_id are stored as text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String[] musicLibraryTableCols = new String[]{SONG_ID,SONG_TITLE,SONG_ARTIST,SONG_ALBUM_ID,SONG_DURATION,SONG_FILE_PATH, SONG_GENRE, SONG_ART_BYTE};
        String[] musicLibraryTableColTypes = new String[musicLibraryTableCols.length];

        for (int i = 0; i < musicLibraryTableCols.length; i++) {
            musicLibraryTableColTypes[i] = "TEXT";
        }

        String createMusicLibraryTable = buildCreateStatement(MUSIC_LIBRARY_TABLE, musicLibraryTableCols, musicLibraryTableColTypes);
        String createSortMusicTable = buildCreateStatement(SORT_MUSIC_TABLE, musicLibraryTableCols, musicLibraryTableColTypes);
        String createNotSortMusicTable = buildCreateStatement(NOT_SORT_MUSIC_TABLE, musicLibraryTableCols, musicLibraryTableColTypes);

        db.execSQL(createMusicLibraryTable);
        db.execSQL(createSortMusicTable);
        db.execSQL(createNotSortMusicTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
    /**
     * Synchronized so that two threads calling at once cannot both see null and open separate
     * connections. Later calls return the cached handle.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Returns an empty string when the two arrays differ in length. Otherwise table T with columns
     * {a, b} and types {TEXT, TEXT} gives CREATE TABLE IF NOT EXISTS T(_id INTEGER PRIMARY KEY, a
     * TEXT, b TEXT). The last column closes the parenthesis instead of adding a comma.
     */
    private String buildCreateStatement(String tableName, String[] colName, String[] colType) {
        String createStatement = "";
        if(colName.length != colType.length){
            return createStatement;
        }

        createStatement = createStatement + "CREATE TABLE IF NOT EXISTS " + tableName + "(" + _ID + " INTEGER PRIMARY KEY" + ", ";

        for (int i = 0; i < colName.length; i++) {
            if (i == colName.length - 1) {
                createStatement = createStatement + colName[i] + " " + colType[i] + ")";
            } else {
                createStatement = createStatement + colName[i] + " " + colType[i] + ", ";
            }
        }
        return createStatement;
    }

    /**
     * Returns every row with the eight song columns, without _id, in no guaranteed order. The
     * caller owns the Cursor.
     */
    public Cursor getAllMusic(){
        return getDatabase().query(MUSIC_LIBRARY_TABLE, new String[]{SONG_ID,SONG_TITLE,SONG_ARTIST,SONG_ALBUM_ID,SONG_DURATION,SONG_FILE_PATH, SONG_GENRE, SONG_ART_BYTE},null, null, null, null, null);
    }
    public Cursor getAllNotSortMusic(){
        return getDatabase().query(NOT_SORT_MUSIC_TABLE, new String[]{SONG_ID,SONG_TITLE,SONG_ARTIST,SONG_ALBUM_ID,SONG_DURATION,SONG_FILE_PATH, SONG_GENRE, SONG_ART_BYTE},null, null, null, null, null);
    }
    public Cursor getAllSortMusic(){
        return getDatabase().query(SORT_MUSIC_TABLE, new String[]{SONG_ID,SONG_TITLE,SONG_ARTIST,SONG_ALBUM_ID,SONG_DURATION,SONG_FILE_PATH, SONG_GENRE, SONG_ART_BYTE},null, null, null, null, null);
    }

    /**
     * genre is bound as a parameter, not spliced into the SQL. String.valueOf turns a null genre
     * into the text "null", which matches only rows holding that literal string, not SQL NULL.
     */
    public Cursor getSortGenre(String genre){
        String selectQuery = "SELECT * FROM " + SORT_MUSIC_TABLE + " WHERE " +  SONG_GENRE + "=?";
        return getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(genre)});
    }
    /**
     * tableName and keyName go into the SQL unescaped, so they must be real names such as the
     * constants above. name is bound, and every row whose column equals it is removed.
     */
    public void deleteRowDatabase(String tableName, String keyName, String name) {
        getDatabase().delete(tableName, keyName+"=?", new String[]{name});

    }
}

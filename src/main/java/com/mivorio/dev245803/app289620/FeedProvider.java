/*
 * Backs the feed-item store with a SQLite table and serves thumbnail files from app storage. Two
 * URI shapes are matched: the items collection, which supports query and insert, and a single row
 * by numeric id, which supports query and openFile; update and delete always throw. Query cursors
 * are registered for change notification on their URI, and a successful insert notifies the
 * collection URI so those cursors can refresh. The UNIQUE constraint on channel_id, link and title
 * is what keeps a re-parsed feed from adding the same item twice.
 */
package com.mivorio.dev245803.app289620;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stores the feed items RssService parses (FeedContract.CONTENT_URI), one row per item of a
 * channel, and their thumbnails as files/thumbs/<id>.jpg opened on the row URI.
 */
public class FeedProvider extends ContentProvider {
    private static final String TABLE = "items";
    private static final int ITEMS = 1;
    private static final int ITEM_ID = 2;
    /**
     * The "/#" pattern matches only a numeric segment. So items/12 maps to ITEM_ID, while
     * items/abc matches neither pattern and is rejected by query, insert and openFile.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(FeedContract.AUTHORITY, TABLE, ITEMS);
        matcher.addURI(FeedContract.AUTHORITY, TABLE + "/#", ITEM_ID);
    }

    private FeedDatabase database;

    @Override
    public boolean onCreate() {
        database = new FeedDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // For a single-row URI, any selection the caller passed is discarded and replaced by an id
        // match; items/12 queries with "_id=?" and ["12"].
        if (matcher.match(uri) == ITEM_ID) {
            selection = "_id=?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        } else if (matcher.match(uri) != ITEMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = database.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Lets a cursor over the collection URI be told to reload when insert calls notifyChange
        // on that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case ITEMS:
                return "vnd.android.cursor.dir/vnd." + FeedContract.AUTHORITY + ".item";
            case ITEM_ID:
                return "vnd.android.cursor.item/vnd." + FeedContract.AUTHORITY + ".item";
            default:
                return null;
        }
    }

    /**
     * Returns the new row's URI, or null when the channel already holds the item.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != ITEMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // CONFLICT_IGNORE turns a row that repeats an existing channel_id, link and title into a
        // no-op. SQLite then returns -1 instead of throwing.
        long id = database.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return null;
        }
        // Observers are notified only after a real insert, so a duplicate item causes no cursor
        // refresh.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(FeedContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Feed items are not updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Feed items are not deleted");
    }

    /**
     * Opens the thumbnail file of the row; "w" creates or truncates it.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != ITEM_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        // mkdirs runs on every open so that the first write finds the directory. The file name is
        // the row id: items/12 opens files/thumbs/12.jpg. No check is made that the row exists.
        File dir = new File(getContext().getFilesDir(), "thumbs");
        dir.mkdirs();
        File file = new File(dir, uri.getLastPathSegment() + ".jpg");
        // Any mode containing "w", such as "rw", opens write-only. Every other mode opens
        // read-only, where a missing file makes ParcelFileDescriptor.open throw
        // FileNotFoundException.
        int fileMode = mode.contains("w")
                ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, fileMode);
    }

    private static final class FeedDatabase extends SQLiteOpenHelper {
        FeedDatabase(Context context) {
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER, title TEXT, link TEXT, media_link TEXT, description TEXT,"
                    + " content TEXT, summary TEXT, pubdate TEXT, updated TEXT, thumb TEXT,"
                    + " has_date INTEGER, UNIQUE (channel_id, link, title))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

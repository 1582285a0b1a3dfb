package net.rendavan.dreamkeepers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarkStore {

    // BookmarkStore uses a BookmarkDbHelper object to access the SQLite Bookmark database
    private BookmarkDbHelper dbHelper;

    /**
     * Constructor uses the calling context to instantiate the class's
     * BookmarkDbHelper object
     * @param context
     *      Calling context. Gives the access object a way to
     *      access database
     */
    public BookmarkStore(Context context) {
        dbHelper = new BookmarkDbHelper(context);
    }

    /**
     * Adds bookmark to Bookmarks database
     * @param pageNumber Page number of bookmark
     * @param description Description of bookmark
     * @param dbName Name of comic to add bookmark to
     * @return Returns -1 if bookmark is already in dbase, else bookmark's row ID
     */
    public long addBookmark(int pageNumber, String description, String dbName) {
        // Check if page is already bookmarked
        long success = -1;
        // The duplicate check reads column 0 of getBookmarks, which is "page" because of its
        // projection order.
        Cursor c = getBookmarks(dbName);
        boolean alreadyBookmarked = false;
        // The cursor is scanned in page order and only for this comic, so the same page in another
        // comic does not block the insert.
        while(c.moveToNext()) {

            if(c.getInt(0) == pageNumber) {
                alreadyBookmarked = true;
                break;
            }
        }
        c.close();

        if(!alreadyBookmarked) {
            // Add entry to database
            ContentValues contentValues = new ContentValues();
            contentValues.put("page",pageNumber);
            contentValues.put("description",description);
            contentValues.put("sequence",dbName);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert returns -1 on failure as well, so a caller cannot tell a failed insert from a
            // duplicate.
            success = db.insert("bookmarks", null, contentValues);

        }
        return success;
    }

    /**
     * Closes DB handler objects and their references to SQLite
     * Should be called whenever BookmarkStore is destroyed
     */
    public void close(){
        Log.d("BAO","Database references closed");
        // Closing the helper closes the shared database; cursors from getBookmarks are expected to
        // be finished with first.
        dbHelper.close();
    }

    /**
     * Deletes specified page number for current comic from bookmark database
     * @param pageNumber  Page to remove from bookmarks
     * @param dbName Current comic
     * @return True if delete was requested without error
     */
    public boolean removeBookmark(int pageNumber,String dbName) {

        // Both page and comic must match, so only this comic's bookmark for that page is removed.
        String selection = "page = ? AND sequence = ?";
        String[] selectionArgs = {String.valueOf(pageNumber),dbName};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The number of deleted rows is ignored, so true is returned even when nothing matched.
        db.delete("bookmarks", selection, selectionArgs);
        Log.d("AccessObj","delete was called");
        return true;
    }

    /**
     * Gets a listing of all bookmarked pages and their associated descriptions.
     * @param dbName Name of comic database to get bookmarks from
     * @return Returned when query is executed. Includes all matching bookmarks
     */
    public Cursor getBookmarks(String dbName) {
        // CONSTRUCT SQL QUERY
        // WHAT COLUMNS TO RETURN
        String[] projection = {
                "page",
                "description",
        };

        // WHICH ROWS (WHERE)
        String selection = "sequence = ?";
        // The comic name is passed as a bound argument rather than joined into the SQL text.
        String[] selectionArgs = {dbName};

        // SORT OUTPUT
        String sortOrder = "page ASC";

        // The caller owns the returned cursor and has to close it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "bookmarks",    // Table
                projection,     // columns to return
                selection,      // columns for WHERE clause
                selectionArgs,  // values for WHERE clause
                null,           // don't group rows
                null,           // don't filter by row groups
                sortOrder       // The sort order
        );

        return cursor;
    }

}

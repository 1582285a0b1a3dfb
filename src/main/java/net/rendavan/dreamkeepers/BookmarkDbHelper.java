package net.rendavan.dreamkeepers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * BookmarkDbHelper manages the creation of the SQLite database used to store user bookmarks from
 * viewing specific comics.
 * Used by BookmarkStore as part of the BookmarkStore object's constructor.
 *
 * Db stores bookmarks from all comics, with each bookmark attributed to a specific comic using the
 * field sequence.
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {

    BookmarkDbHelper(Context context) {
        // Version 1 is passed here; raising it makes onUpgrade run on existing installs.
        super(context, "Bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The bookmarks table holds every comic's bookmarks, told apart by the sequence column;
        // _id is the row id that insert returns.
        String SQL_CREATE_ENTRIES = "CREATE TABLE " + "bookmarks" + " ("
                + "_id"  + " INTEGER PRIMARY KEY,"
                + "page" + " INTEGER,"
                + "description" + " TEXT,"
                + "sequence" + " TEXT )";

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * With this body empty, a version increase leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade() - method to be run when database is "upgraded", meaning its schema needs to be altered
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}

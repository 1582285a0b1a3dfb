/*
 * Runs as a popup-sized window that lists stored graphic novel bookmarks and hands a page number
 * back to its caller. Tapping a bookmark, or entering a number and pressing the page button,
 * returns it as the "pageNum" extra with RESULT_OK and finishes. A long press deletes a bookmark,
 * and the reset button rewrites sixteen stock bookmarks and then closes. Bookmarks are read once
 * from BookmarkStore into a list that also backs the adapter, so any change to the list must be
 * followed by notifyDataSetChanged. The store is closed on each result path and again in onStop.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Navbox to assist with page navigation on the graphic novel side
 */

public class GNaviBoxActivity extends Activity {
    /**
     * This is the same list the adapter displays, so a list position equals the clicked row
     * position.
     */
    ArrayList<LabeledValue> bookmarks;
    BookmarkStore bookmarkDb;
    EditText pageNumberEdit;
    ImageButton pageButton;
    ArrayAdapter<LabeledValue> bookmarkAdapter;

    /**
     * Each stock page is removed before it is added again, so a user bookmark already on one of
     * those pages ends up with the stock label. The method finishes without setResult, so the
     * caller receives RESULT_CANCELED.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId()== R.id.stock_bookmarks_button) {
                Log.i("GNAV", "Resetting stock bookmarks...");
                Resources resources=getResources();
                bookmarkDb.removeBookmark(1, "graphicnovel");
                bookmarkDb.removeBookmark(3, "graphicnovel");
                bookmarkDb.removeBookmark(32, "graphicnovel");
                bookmarkDb.removeBookmark(63, "graphicnovel");
                bookmarkDb.removeBookmark(95, "graphicnovel");
                bookmarkDb.removeBookmark(96, "graphicnovel");
                bookmarkDb.removeBookmark(127, "graphicnovel");
                bookmarkDb.removeBookmark(158, "graphicnovel");
                bookmarkDb.removeBookmark(189, "graphicnovel");
                bookmarkDb.removeBookmark(190, "graphicnovel");
                bookmarkDb.removeBookmark(234, "graphicnovel");
                bookmarkDb.removeBookmark(275, "graphicnovel");
                bookmarkDb.removeBookmark(320, "graphicnovel");
                bookmarkDb.removeBookmark(323, "graphicnovel");
                bookmarkDb.removeBookmark(355, "graphicnovel");
                bookmarkDb.removeBookmark(387, "graphicnovel");
                // Labels combine a resource word with a number, for example book_str followed by "
                // 1" for page 1 and chapter_str followed by " 12" for page 387.
                bookmarkDb.addBookmark(1, resources.getString(R.string.book_str)+" 1", "graphicnovel");
                bookmarkDb.addBookmark(3, resources.getString(R.string.chapter_str)+" 1", "graphicnovel");
                bookmarkDb.addBookmark(32, resources.getString(R.string.chapter_str)+" 2", "graphicnovel");
                bookmarkDb.addBookmark(63, resources.getString(R.string.chapter_str)+" 3", "graphicnovel");
                bookmarkDb.addBookmark(95, resources.getString(R.string.book_str)+" 2", "graphicnovel");
                bookmarkDb.addBookmark(96, resources.getString(R.string.chapter_str)+" 4", "graphicnovel");
                bookmarkDb.addBookmark(127, resources.getString(R.string.chapter_str)+" 5", "graphicnovel");
                bookmarkDb.addBookmark(158, resources.getString(R.string.chapter_str)+" 6", "graphicnovel");
                bookmarkDb.addBookmark(189, resources.getString(R.string.book_str)+" 3", "graphicnovel");
                bookmarkDb.addBookmark(190, resources.getString(R.string.chapter_str)+" 7", "graphicnovel");
                bookmarkDb.addBookmark(234, resources.getString(R.string.chapter_str)+" 8", "graphicnovel");
                bookmarkDb.addBookmark(275, resources.getString(R.string.chapter_str)+" 9", "graphicnovel");
                bookmarkDb.addBookmark(320, resources.getString(R.string.book_str)+" 4", "graphicnovel");
                bookmarkDb.addBookmark(323, resources.getString(R.string.chapter_str)+" 10", "graphicnovel");
                bookmarkDb.addBookmark(355, resources.getString(R.string.chapter_str)+" 11", "graphicnovel");
                bookmarkDb.addBookmark(387, resources.getString(R.string.chapter_str)+" 12", "graphicnovel");
                Toast.makeText(GNaviBoxActivity.this, resources.getString(R.string.stock_bookmarks_added_str), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (parent.getId()== R.id.bookmark_listview) {
                // pos indexes bookmarks directly because the adapter is backed by this list.
                LabeledValue bookmark = bookmarks.get(pos);
                Intent response = new Intent();
                response.putExtra("pageNum", bookmark.value);
                setResult(RESULT_OK, response);
                bookmarkDb.close();
                GNaviBoxActivity.this.finish();
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            if (parent.getId()== R.id.bookmark_listview) {
                LabeledValue bookmark = bookmarks.get(pos);
                // The row is dropped from the list only if the store reports a removal, which
                // keeps the list in step with the store.
                boolean bookmarkResult = bookmarkDb.removeBookmark(bookmark.value, "graphicnovel");
                if (bookmarkResult) {
                    Toast.makeText(GNaviBoxActivity.this, GNaviBoxActivity.this.getResources().getString(R.string.bookmark_removed_str), Toast.LENGTH_SHORT).show();
                    bookmarks.remove(pos);
                }
                bookmarkAdapter.notifyDataSetChanged();

            }
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire and return that page.
            return true;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        int theme=ThemeResolver.resolveTheme(getApplicationContext(), true);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        Log.d("GNB/Info", "Started OnCreate");
        setContentView(R.layout.bookmarks_box_layout);


        bookmarkDb= new BookmarkStore(getApplicationContext());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window is sized to 60% of the display width and 80% of its height, so a 1080 by 1920
        // screen gives 648 by 1536.
        getWindow().setLayout((int) (width * .6), (int) (height * .8));
        Log.d("GNB/Info", "Set window properties");

        // In each cursor row, column 0 holds the page number and column 1 holds its label.
        Cursor bookmarkCursor = bookmarkDb.getBookmarks("graphicnovel");
        bookmarks=new ArrayList<LabeledValue>();
        while (bookmarkCursor.moveToNext()) {
            LabeledValue bookmark=new LabeledValue(bookmarkCursor.getString(1), bookmarkCursor.getInt(0), "graphicnovel");
            bookmarks.add(bookmark);
        }
        // The cursor is closed once its rows have been copied, because the adapter reads the list
        // and not the cursor.
        bookmarkCursor.close();
        ListView listView=findViewById(R.id.bookmark_listview);
        pageNumberEdit=findViewById(R.id.page_number_edittext);
        Button resetButton=findViewById(R.id.stock_bookmarks_button);
        resetButton.setOnClickListener(resetListener);

        pageButton=findViewById(R.id.page_button);
        // The button is looked up with a null check, so a layout without it still works through
        // the bookmark list.
        if (pageButton!=null) pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // need to return an Intent with a value!
                String pageNumStr="";
                // An empty field, or text that is not an int, leaves the page at 1.
                if (view!=null) pageNumStr=pageNumberEdit.getText().toString();
                int pageNumber=1;
                try {
                    // For example, "12" returns page 12, "abc" throws and is caught so page 1
                    // stays, and "-5" is returned as -5 because no range check is made.
                    if (!pageNumStr.equals("")) pageNumber=Integer.parseInt(pageNumStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Intent response = new Intent();
                response.putExtra("pageNum", pageNumber);
                setResult(RESULT_OK, response);
                bookmarkDb.close();
                GNaviBoxActivity.this.finish();
            }
        });

        // ArrayAdapter shows each LabeledValue through its toString in the item layout, and it
        // reads the bookmarks list itself rather than a copy.
        bookmarkAdapter=new ArrayAdapter<LabeledValue>(getApplicationContext(), R.layout.bookmark_list_item_layout, bookmarks);
        listView.setAdapter(bookmarkAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        Log.d("PNB/Info", "Waiting for button clicks...");
    }//closing onCreate

    /**
     * This closes the store when the activity leaves the screen by any route, including the reset
     * path, which does not close it itself.
     */
    protected void onStop() {
        super.onStop();
        bookmarkDb.close();
    }
}

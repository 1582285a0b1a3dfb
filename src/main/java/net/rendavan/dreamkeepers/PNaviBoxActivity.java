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

// This class represents the navigation box.  It offers a scrollable list view of clickable
// bookmarks and GOTO page number functionality (the input box and the page button).
// Picking a bookmark or a page returns that page number as the activity result.
public class PNaviBoxActivity extends Activity
{
    /**
     * Parallel to the rows shown in the list view; the click handlers index it by list position,
     * so it must change only together with adapter.notifyDataSetChanged().
     */
    ArrayList<LabeledValue> bookmarks;
    ArrayAdapter<LabeledValue> adapter;

    BookmarkStore bookmarkStore;

    EditText pageNumberInput;
    ImageButton pageButton;

    // Click handler when user taps stock bookmarks button, resets them and closes the box
    private View.OnClickListener stockBookmarksListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.stock_bookmarks_button)
            {
                Log.i("PNAV", "Resetting stock bookmarks...");

                Resources r = getResources();

                // Remove any old bookmark matched to these page #'s, if it exists (delete it)
                bookmarkStore.removeBookmark(1, "prelude");
                // Each page is removed before being re-added so that pressing reset repeatedly
                // leaves one stock bookmark per page instead of piling up duplicates.
                bookmarkStore.removeBookmark(17, "prelude");
                bookmarkStore.removeBookmark(40, "prelude");
                bookmarkStore.removeBookmark(93, "prelude");
                bookmarkStore.removeBookmark(132, "prelude");
                bookmarkStore.removeBookmark(156, "prelude");
                bookmarkStore.removeBookmark(230, "prelude");
                bookmarkStore.removeBookmark(265, "prelude");
                bookmarkStore.removeBookmark(286, "prelude");
                bookmarkStore.removeBookmark(339, "prelude");

                // Add set of stock bookmarks (happens each time press button to reset)
                bookmarkStore.addBookmark(1, r.getString(R.string.tied_up_str), "prelude");
                bookmarkStore.addBookmark(17, r.getString(R.string.unleashed_str), "prelude");
                bookmarkStore.addBookmark(40, r.getString(R.string.bras_and_revenge_str), "prelude");
                bookmarkStore.addBookmark(93, r.getString(R.string.garden_of_horrors_str), "prelude");
                bookmarkStore.addBookmark(132, r.getString(R.string.death_by_pillow_str), "prelude");
                bookmarkStore.addBookmark(156, r.getString(R.string.face_off_furies_str), "prelude");
                bookmarkStore.addBookmark(230, r.getString(R.string.pathalogical_virtue), "prelude");
                bookmarkStore.addBookmark(265, r.getString(R.string.flight_plan_str), "prelude");
                bookmarkStore.addBookmark(286, r.getString(R.string.birthday_bashed_str), "prelude");
                bookmarkStore.addBookmark(339, r.getString(R.string.grunns_pants_str), "prelude");

                Toast.makeText(PNaviBoxActivity.this, r.getString(R.string.stock_bookmarks_added_str), Toast.LENGTH_SHORT).show();

                // Closes without setting a result, so the caller gets no page number; the list is
                // rebuilt from the store the next time the box is opened.
                finish();
            }
        }
    };

    // Click handler when user taps a bookmark (short touch, no long click)
    private AdapterView.OnItemClickListener bookmarkClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(parent.getId() == R.id.bookmark_listview)
            {
                LabeledValue bookmark = bookmarks.get(position);

                Intent i = new Intent();
                // The value of a LabeledValue is the page number, the same int later passed to
                // removeBookmark.
                i.putExtra("pageNum", bookmark.value);
                setResult(Activity.RESULT_OK, i); // With activity.result_ok, .onActivityResult() IS called with the bookmark's page #
                // The store is closed before finish() because no further queries are made; onStop
                // closes it again when the activity stops.
                bookmarkStore.close();
                finish();
            }
        }
    };

    // bookmarkLongClickListener - click handler that removes bookmark
    // from the listview as well as BookmarkStore
    private AdapterView.OnItemLongClickListener bookmarkLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(parent.getId() == R.id.bookmark_listview)
            {
                LabeledValue bookmark = bookmarks.get(position);

                // Removal is keyed by page number, not label, so any other bookmark stored on the
                // same page in "prelude" goes with it.
                boolean result = bookmarkStore.removeBookmark(bookmark.value, "prelude");

                if(result)
                {
                    Toast.makeText(PNaviBoxActivity.this, getResources().getString(R.string.bookmark_removed_str), Toast.LENGTH_SHORT).show();
                    // The row leaves the in-memory list only if the store reports a removal,
                    // keeping the list and the store in step.
                    bookmarks.remove(position);
                }

                adapter.notifyDataSetChanged();
            }

            // Returning true consumes the long press, so the ordinary item click does not also
            // fire and close the box.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(), true));
        super.onCreate(savedInstanceState);

        Log.d("PNB/Info", "Started OnCreate");

        setContentView(R.layout.bookmarks_box_layout);

        bookmarkStore = new BookmarkStore(getApplicationContext());

        // Find activity's desired size (60% of screen width, 80% of screen height), and apply it
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: on a 1080 x 1920 pixel display the box is sized 648 x 1536.
        getWindow().setLayout((int)(width*0.6), (int)(height*0.8));

        Log.d("PNB/Info", "Set window properties");

        // Get all the bookmarks currently in the list, and construct an
        // adapter based on page # + bookmark label
        Cursor bookmarkCursor;
        // This cursor is read to the end and closed here.
        bookmarkCursor = bookmarkStore.getBookmarks("prelude");

        bookmarks = new ArrayList<LabeledValue>();

        // Populate listview with bookmarks, label = saved name, value = page #
        while(bookmarkCursor.moveToNext())
        {
            // Column 0 holds the page number and column 1 the bookmark name; the store's query
            // must keep this column order.
            LabeledValue lv = new LabeledValue(bookmarkCursor.getString(1), bookmarkCursor.getInt(0), "prelude");
            bookmarks.add(lv);
        }
        bookmarkCursor.close();

        ListView bookmarkListView = findViewById(R.id.bookmark_listview);

        pageNumberInput = findViewById(R.id.page_number_edittext);

        // Capture button clicks (add stock bookmarks & go to page count)
        Button b = findViewById(R.id.stock_bookmarks_button);
        // This is cast and used without a null check, so the layout must contain
        // stock_bookmarks_button.
        b.setOnClickListener(stockBookmarksListener);

        pageButton = findViewById(R.id.page_button);

        // The page button is optional in the layout; without it only bookmarks can return a page.
        if(pageButton != null)
        {
            // Go to the entered page number, or page 1 if nothing was entered
            pageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pageStr = "";
                    int pageInt = 1;

                    if(view != null)
                        pageStr = pageNumberInput.getText().toString();

                    // Empty input, or text that is not an int, falls back to page 1. No range
                    // check against the page count is done here.
                    try {
                        if(!pageStr.equals(""))
                            pageInt = Integer.parseInt(pageStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent();
                    i.putExtra("pageNum", pageInt);
                    setResult(Activity.RESULT_OK, i); // With activity.result_ok, .onActivityResult() IS called with filled-in page #
                    bookmarkStore.close();
                    finish();
                }
            });
        }


        // The expected result of this activity is a bookmark was clicked on, or the "Go" button was clicked

        // Implement two types of listeners on the bookmark list, click (go to that bookmark) and
        // long click (deletes the bookmark)
        adapter = new ArrayAdapter<LabeledValue>(getApplicationContext(), R.layout.bookmark_list_item_layout, bookmarks);

        bookmarkListView.setAdapter(adapter);
        bookmarkListView.setOnItemClickListener(bookmarkClickListener);
        bookmarkListView.setOnItemLongClickListener(bookmarkLongClickListener);

        Log.d("PNB/Info", "Waiting for button clicks...");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        bookmarkStore.close();
    }
}

/*
 * Checks bookmarking in both comics: a long press on a page number in either pager or in the
 * prelude reader names and stores a bookmark, the navigation boxes list one comic's bookmarks and
 * hand a chosen or typed page back to the pager, the stock button fills in a fixed set, and a long
 * press on a listed bookmark deletes it. Results are read twice, through the box's ListView and
 * straight from BookmarkStore, whose rows are kept apart per comic under "prelude" and
 * "graphicnovel". Helpers open a store and close it before returning.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @After
    public void finishTasks() throws InterruptedException {
        TestSupport.settle();
    }

    /**
     * A new store on the application context on each call; the caller must close it.
     */
    private static BookmarkStore store() {
        return new BookmarkStore(RuntimeEnvironment.getApplication());
    }

    /** The stored bookmarks of one comic as "page name", in the store's order. */
    private static List<String> stored(String comic) {
        List<String> rows = new ArrayList<>();
        BookmarkStore store = store();
        Cursor cursor = store.getBookmarks(comic);
        // Column 0 is the page and column 1 the name; the store sorts by page, so a bookmark on
        // page 1 added after one on page 2 still reads first.
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0) + " " + cursor.getString(1));
        }
        cursor.close();
        store.close();
        return rows;
    }

    /**
     * Each adapter item's toString is "name (page)", as the assertions below show, e.g. "First
     * (17)".
     */
    private static List<String> listed(Activity box) {
        ListView list = box.findViewById(R.id.bookmark_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /**
     * Both last-known page prefs are written with commit() before the pager is built, so the
     * activity reads 50 on start; the navigation test later jumps to page 40, which is under that
     * value.
     */
    private static <T extends FragmentActivity> T openPager(Class<T> pagerClass) throws InterruptedException {
        TestSupport.prefs().edit().putString("notification_last_known_prepanel_pref", "50")
                .putString("notification_last_known_gnpanel_pref", "50").commit();
        T pager = Robolectric.buildActivity(pagerClass).setup().get();
        TestSupport.settle();
        return pager;
    }

    /**
     * TestSupport.page finds the pager's page by its label; the page number text on it is the view
     * that takes clicks and long presses.
     */
    private static View pageNumber(FragmentActivity pager, String page) {
        return TestSupport.page(pager, page).findViewById(R.id.page_num_text);
    }

    /** Answers the bookmark name dialog that a long press opened. */
    private static void nameBookmark(View label, String name) {
        // The long press opens an AlertDialog whose view is an EditText for the name; the positive
        // button saves it.
        label.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button press posted to the main looper, such as the toast the next
        // assertion reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same page 2 is bookmarked once per comic: a second long press on it in the prelude only
     * toasts, while page 2 in the graphic novel is a separate bookmark. The prelude reader's page
     * number adds page 1 to the prelude list, and the stored order becomes "1 Start, 2 Chase".
     */
    @Test
    public void longPressOnAPageNumberBookmarksThatPageOncePerComic() throws Exception {
        PreludePagerActivity prelude = openPager(PreludePagerActivity.class);
        nameBookmark(pageNumber(prelude, "2"), "Chase");
        assertEquals("Added page to bookmark list", ShadowToast.getTextOfLatestToast());
        nameBookmark(pageNumber(prelude, "2"), "Again");
        assertEquals("This page is already bookmarked", ShadowToast.getTextOfLatestToast());
        assertEquals("[2 Chase]", stored("prelude").toString());

        GraphicNovelPagerActivity graphicNovel = openPager(GraphicNovelPagerActivity.class);
        nameBookmark(pageNumber(graphicNovel, "2"), "Fight");
        assertEquals("Added page to bookmark list", ShadowToast.getTextOfLatestToast());
        assertEquals("[2 Fight]", stored("graphicnovel").toString());

        Activity reader = Robolectric.buildActivity(PreludeReaderActivity.class).setup().get();
        TestSupport.settle();
        nameBookmark(reader.findViewById(R.id.page_number_text), "Start");
        assertEquals("[1 Start, 2 Chase]", stored("prelude").toString());
    }

    /**
     * Bookmarks are added on pages 40, then 17, yet the box lists 17 first; clicking position 1
     * chooses page 40, and the pager shows item 39 because its items count from zero. Typing 7 in
     * the graphic novel box gives item 6. An empty field or a number too large for an int makes
     * the box return page 1.
     */
    @Test
    public void naviBoxListsBookmarksAndReturnsTheChosenPage() throws Exception {
        BookmarkStore store = store();
        store.addBookmark(40, "Second", "prelude");
        store.addBookmark(17, "First", "prelude");
        store.addBookmark(5, "Other", "graphicnovel");
        store.close();

        PreludePagerActivity pager = openPager(PreludePagerActivity.class);
        pageNumber(pager, "2").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        Activity box = Robolectric.buildActivity(PNaviBoxActivity.class, asked.intent).setup().get();
        assertEquals("[First (17), Second (40)]", listed(box).toString());
        ListView list = box.findViewById(R.id.bookmark_listview);
        list.performItemClick(null, 1, 1);
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        shadowOf(pager).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(box).getResultIntent());
        assertEquals(39, ((ViewPager) pager.findViewById(R.id.prelude_pager)).getCurrentItem());

        GraphicNovelPagerActivity graphicNovel = openPager(GraphicNovelPagerActivity.class);
        pageNumber(graphicNovel, "2").performClick();
        Intent boxIntent = shadowOf(graphicNovel).getNextStartedActivityForResult().intent;
        Activity gnBox = Robolectric.buildActivity(GNaviBoxActivity.class, boxIntent).setup().get();
        assertEquals("[Other (5)]", listed(gnBox).toString());
        ((EditText) gnBox.findViewById(R.id.page_number_edittext)).setText("7");
        gnBox.findViewById(R.id.page_button).performClick();
        assertEquals(7, shadowOf(gnBox).getResultIntent().getIntExtra("pageNum", 0));
        shadowOf(graphicNovel).receiveResult(boxIntent, Activity.RESULT_OK, shadowOf(gnBox).getResultIntent());
        assertEquals(6, ((ViewPager) graphicNovel.findViewById(R.id.gn_pager)).getCurrentItem());

        Activity emptyBox = Robolectric.buildActivity(PNaviBoxActivity.class).setup().get();
        emptyBox.findViewById(R.id.page_button).performClick();
        assertEquals(1, shadowOf(emptyBox).getResultIntent().getIntExtra("pageNum", 0));
        for (Class<? extends Activity> boxClass : Arrays.asList(PNaviBoxActivity.class, GNaviBoxActivity.class)) {
            Activity tooFar = Robolectric.buildActivity(boxClass).setup().get();
            ((EditText) tooFar.findViewById(R.id.page_number_edittext)).setText("99999999999");
            tooFar.findViewById(R.id.page_button).performClick();
            assertEquals(1, shadowOf(tooFar).getResultIntent().getIntExtra("pageNum", 0));
        }
    }

    /**
     * The stock button finishes the box as soon as it has added the bookmarks.
     */
    private static void pressStockButton(Class<? extends Activity> boxClass) {
        Activity box = Robolectric.buildActivity(boxClass).setup().get();
        box.findViewById(R.id.stock_bookmarks_button).performClick();
        assertTrue(box.isFinishing());
    }

    /**
     * Pressing twice still leaves 10 prelude and 16 graphic novel entries, so the stock set
     * replaces the earlier one instead of being added again.
     */
    @Test
    public void stockButtonReplacesTheStockBookmarks() {
        pressStockButton(PNaviBoxActivity.class);
        pressStockButton(PNaviBoxActivity.class);
        assertEquals("Stock bookmarks added", ShadowToast.getTextOfLatestToast());
        Activity box = Robolectric.buildActivity(PNaviBoxActivity.class).setup().get();
        List<String> prelude = listed(box);
        assertEquals(10, prelude.size());
        assertEquals("Tied Up (1)", prelude.get(0));
        assertEquals("Grunn's Pants (339)", prelude.get(9));

        pressStockButton(GNaviBoxActivity.class);
        pressStockButton(GNaviBoxActivity.class);
        List<String> graphicNovel = listed(Robolectric.buildActivity(GNaviBoxActivity.class).setup().get());
        assertEquals(16, graphicNovel.size());
        assertEquals("[Book 1 (1), Chapter 1 (3)]", graphicNovel.subList(0, 2).toString());
        assertEquals("Chapter 12 (387)", graphicNovel.get(15));
    }

    /**
     * Removing position 1 drops only the prelude's page 8 entry; the graphic novel bookmark on the
     * same page stays. Removing position 0 in the graphic novel box then leaves both the list and
     * the store empty.
     */
    @Test
    public void longPressOnAListedBookmarkDeletesIt() {
        BookmarkStore store = store();
        store.addBookmark(3, "Keep", "prelude");
        store.addBookmark(8, "Drop", "prelude");
        store.addBookmark(8, "Other comic", "graphicnovel");
        store.close();
        Activity box = Robolectric.buildActivity(PNaviBoxActivity.class).setup().get();
        ListView list = box.findViewById(R.id.bookmark_listview);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertEquals("[Keep (3)]", listed(box).toString());
        assertEquals("[3 Keep]", stored("prelude").toString());
        assertEquals("[8 Other comic]", stored("graphicnovel").toString());

        Activity gnBox = Robolectric.buildActivity(GNaviBoxActivity.class).setup().get();
        ListView gnList = gnBox.findViewById(R.id.bookmark_listview);
        gnList.getOnItemLongClickListener().onItemLongClick(gnList, null, 0, 0);
        assertEquals("[]", listed(gnBox).toString());
        assertEquals("[]", stored("graphicnovel").toString());
    }
}

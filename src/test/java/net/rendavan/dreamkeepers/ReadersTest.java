/*
 * Robolectric tests for the two single-page readers, driven through the next and back buttons, the
 * page field, the book seek bar and the navi box that the page label opens. The page files are
 * written to the page host before each test. The graphic novel files sit on book boundaries, so
 * the labels for covers and backs can be checked. The helpers read the page label, detect the
 * empty page by its vivid_logo drawable, and settle after every tap or typed entry so the page
 * load has completed before the asserts run.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    @Rule
    public TestSupport.PageHostRule host = new TestSupport.PageHostRule();

    @Before
    public void writePages() throws Exception {
        TestSupport.writePages(host.root(), "PreludeNew", "P", 1, 2, 3);
        // Read with the labels below: book 1 runs from 1 to 94, book 2 from 95 to 188, book 3 from
        // 189 to 319, and book 4 starts at 320. Page 100 and page 330 fall inside books.
        TestSupport.writePages(host.root(), "GNSagapages", "V", 1, 2, 3, 94, 95, 100, 188, 189, 319, 320, 330);
    }

    private static String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.page_number_text)).getText().toString();
    }

    private static boolean showsEmptyPage(Activity reader) {
        ImageView page = reader.findViewById(R.id.main_prelude_page);
        return shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.vivid_logo;
    }

    private static void tap(Activity reader, int id) throws InterruptedException {
        reader.findViewById(id).performClick();
        TestSupport.settle();
    }

    /**
     * Exercises both ways of submitting a typed page: the keyboard's Done action, or a long press
     * on the next button.
     */
    private static void type(Activity reader, String page, boolean done) throws InterruptedException {
        EditText field = reader.findViewById(R.id.page_edit_text);
        field.setText(page);
        if (done) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            reader.findViewById(R.id.next_image_button).performLongClick();
        }
        TestSupport.settle();
    }

    @Test
    public void preludeReaderPagesBackAndForth() throws Exception {
        // The reader opens on page 2, with 3 as the latest known page.
        TestSupport.prefs().edit().putString("currentPreludePagePref", "2")
                .putString("notification_last_known_prepanel_pref", "3").commit();
        Activity reader = Robolectric.buildActivity(PreludeReaderActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("2", label(reader));
        assertFalse(showsEmptyPage(reader));

        tap(reader, R.id.next_image_button);
        assertEquals("3", label(reader));
        assertEquals("3", TestSupport.prefs().getString("currentPreludePagePref", null));
        tap(reader, R.id.next_image_button);
        // Stepping past the latest known page is expected to show "~" and the empty page, and back
        // returns to page 3.
        assertEquals("~", label(reader));
        assertTrue(showsEmptyPage(reader));
        tap(reader, R.id.back_image_button);
        assertEquals("3", label(reader));

        type(reader, "1", false);
        assertEquals("1", label(reader));
        tap(reader, R.id.back_image_button);
        // On page 1, back only toasts and keeps the label.
        assertEquals("This is page 1 - Cannot go back", ShadowToast.getTextOfLatestToast());
        assertEquals("1", label(reader));
        // An empty entry is expected to jump to the latest known page, 3.
        type(reader, "", false);
        assertEquals("3", label(reader));

        // Once P0005.jpg exists, typing 5 should show it and raise the stored latest page to 5,
        // which the "NEW" action then opens.
        TestSupport.writePages(host.root(), "PreludeNew", "P", 5);
        type(reader, "5", true);
        assertEquals("5", label(reader));
        assertEquals("5", TestSupport.prefs().getString("notification_last_known_prepanel_pref", null));

        Intent newest = new Intent(RuntimeEnvironment.getApplication(), PreludeReaderActivity.class).setAction("NEW");
        Activity again = Robolectric.buildActivity(PreludeReaderActivity.class, newest).setup().get();
        TestSupport.settle();
        assertEquals("5", label(again));
    }

    @Test
    public void graphicNovelReaderCountsTypedPagesFromTheChosenBook() throws Exception {
        // currentGNPagePref holds the overall page number. Page 1 is book 1's cover, so "2" is
        // expected to read as book 1, page 1, and one step forward stores "3".
        TestSupport.prefs().edit().putString("currentGNPagePref", "2").commit();
        Activity reader = Robolectric.buildActivity(GraphicNovelReaderActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("Book: 1 - Page: 1", label(reader));
        tap(reader, R.id.next_image_button);
        assertEquals("Book: 1 - Page: 2", label(reader));
        assertEquals("3", TestSupport.prefs().getString("currentGNPagePref", null));

        ((SeekBar) reader.findViewById(R.id.book_seek_bar)).setProgress(1);
        assertEquals("Book 2", ((TextView) reader.findViewById(R.id.book_num_text)).getText().toString());
        // A typed page counts from the chosen book's cover: 95 + 5 = 100, which exists on the host
        // and afterwards appears as the stored latest page.
        type(reader, "5", false);
        assertEquals("Book: 2 - Page: 5", label(reader));
        assertFalse(showsEmptyPage(reader));
        assertEquals("100", TestSupport.prefs().getString("notification_last_known_gnpanel_pref", null));

        // Book 2 ends at its back, page 188, so 94 typed in book 2 lies outside the book and shows
        // the empty page. An empty entry goes to the book's cover.
        type(reader, "94", true);
        assertEquals("~", label(reader));
        assertTrue(showsEmptyPage(reader));
        type(reader, "", true);
        assertEquals("Book: 2 - Page: Cover", label(reader));
    }

    /** Opens the navi box from the page label and answers it with the given page. */
    private static void navigateTo(Activity reader, Class<?> box, int page) throws InterruptedException {
        reader.findViewById(R.id.page_number_text).performClick();
        // Clicking the label must start the given box for a result; the reply is then delivered as
        // RESULT_OK with a "pageNum" extra.
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(box.getName(), asked.intent.getComponent().getClassName());
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("pageNum", page));
        TestSupport.settle();
    }

    @Test
    public void pageLabelOpensTheNaviBoxAndLoadsThePageItReturns() throws Exception {
        Activity prelude = Robolectric.buildActivity(PreludeReaderActivity.class).setup().get();
        TestSupport.settle();
        navigateTo(prelude, PNaviBoxActivity.class, 3);
        assertEquals("3", label(prelude));

        Activity graphicNovel = Robolectric.buildActivity(GraphicNovelReaderActivity.class).setup().get();
        TestSupport.settle();
        // Overall page 100 lies in book 2, five pages after its cover at 95.
        navigateTo(graphicNovel, GNaviBoxActivity.class, 100);
        assertEquals("Book: 2 - Page: 5", label(graphicNovel));
    }

    @Test
    public void bookPageLabelNamesCoversAndBacks() throws Exception {
        Activity reader = Robolectric.buildActivity(GraphicNovelReaderActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("Book: 1 - Page: Cover", label(reader));
        String[][] expected = {{"94", "Book: 1 - Page: Back"}, {"95", "Book: 2 - Page: Cover"},
                {"188", "Book: 2 - Page: Back"}, {"189", "Book: 3 - Page: Cover"}, {"319", "Book: 3 - Page: Back"},
                {"320", "Book: 4 - Page: Cover"}, {"330", "Book: 4 - Page: 10"}};
        // Each pair is an overall page number and its expected label; for example 330 is 320 + 10,
        // page 10 of book 4.
        for (String[] pair : expected) {
            navigateTo(reader, GNaviBoxActivity.class, Integer.parseInt(pair[0]));
            assertEquals(pair[1], label(reader));
        }
    }

    @Test
    public void typedPagesOutsideTheBookShowTheEmptyPage() throws Exception {
        Activity reader = Robolectric.buildActivity(GraphicNovelReaderActivity.class).setup().get();
        TestSupport.settle();
        SeekBar books = reader.findViewById(R.id.book_seek_bar);
        // Each case gives seek bar progress, typed text and expected label. For example, progress
        // 2 (book 3, cover 189) with 131 typed lands on 320, book 4's cover, while progress 3 with
        // 132 typed gives "~".
        String[][] cases = {{"0", "94", "Book: 2 - Page: Cover"}, {"2", "0", "Book: 3 - Page: Cover"},
                {"3", "0", "Book: 4 - Page: Cover"}, {"2", "131", "Book: 4 - Page: Cover"}, {"3", "132", "~"},
                {"0", "95", "~"}};
        for (String[] c : cases) {
            books.setProgress(Integer.parseInt(c[0]));
            type(reader, c[1], false);
            // The message "book/typed" identifies which case failed.
            assertEquals(c[0] + "/" + c[1], c[2], label(reader));
        }
    }
}

/*
 * Robolectric tests that run the app's startup update check, its two swipe pagers and the page
 * image loader against the local page host that TestSupport.PageHostRule starts for each test. The
 * host serves a fresh temporary folder, and writePages fills it before every test. Each test then
 * seeds the default shared preferences, builds an activity and calls TestSupport.settle, so
 * background tasks and the main-looper work they post are done before anything is checked. The
 * assertions read stored preferences, toasts, pager position and which drawable each page's image
 * view ended up holding.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ortiz.touchview.TouchImageView;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PageImageLoader;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The rule's after() settles pending tasks before stopping the host and deleting the folder,
     * so loads a test leaves running still reach a live host.
     */
    @Rule
    public TestSupport.PageHostRule host = new TestSupport.PageHostRule();

    @Before
    public void writePages() throws Exception {
        // File names are zero-padded to four digits (P0001.jpg, V0004.jpg); the host's /DIR/latest
        // answers the highest number present, here 3 for the prelude and 4 for the graphic novel.
        TestSupport.writePages(host.root(), "PreludeNew", "P", 1, 2, 3);
        TestSupport.writePages(host.root(), "GNSagapages", "V", 1, 2, 3, 4);
    }

    private static void startMain() throws InterruptedException {
        // startMain can run several times in one test, each time building a fresh MainActivity
        // whose update check only completes inside settle.
        TestSupport.prefs().edit().putBoolean("first_time_open_pref", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
    }

    @Test
    public void updateCheckStoresTheNewestPagesAndToastsOnlyWhatIsNew() throws Exception {
        startMain();
        // The first launch finds nothing stored, so it expects both highest page numbers saved and
        // a single toast naming both comics.
        assertEquals("3", TestSupport.prefs().getString("notification_last_known_prepanel_pref", null));
        assertEquals("4", TestSupport.prefs().getString("notification_last_known_gnpanel_pref", null));
        assertEquals("New pages: :Prelude: :Graphic Novel:", ShadowToast.getTextOfLatestToast());

        // Cleared so the count below covers only the second launch, which finds the same numbers
        // already stored and should toast nothing.
        ShadowToast.reset();
        startMain();
        assertEquals(0, ShadowToast.shownToastCount());

        // Adding V0005.jpg raises the graphic novel's latest to 5, so the next launch should store
        // 5 and name only that comic.
        TestSupport.writePages(host.root(), "GNSagapages", "V", 5);
        startMain();
        assertEquals("5", TestSupport.prefs().getString("notification_last_known_gnpanel_pref", null));
        assertEquals("New pages: :Graphic Novel:", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckReadsThePageNumberOffTheEndOfTheUpdateText() throws Exception {
        // answer() replaces the host's reply for one path. The prelude text ends in "7.</p>" and
        // is expected to store 7, while "Latest page #9" is expected to store nothing for the
        // graphic novel.
        host.answer("/PreludeNew/latest", "<p>Latest page 7.</p>");
        host.answer("/GNSagapages/latest", "Latest page #9");
        startMain();
        assertEquals("7", TestSupport.prefs().getString("notification_last_known_prepanel_pref", null));
        assertFalse(TestSupport.prefs().contains("notification_last_known_gnpanel_pref"));
        assertEquals("New pages: :Prelude:", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckWithTheHostDownStoresNothing() throws Exception {
        // With the host stopped every request fails, and the launch must leave both preferences
        // unset and show no toast.
        host.stop();
        startMain();
        assertFalse(TestSupport.prefs().contains("notification_last_known_prepanel_pref"));
        assertFalse(TestSupport.prefs().contains("notification_last_known_gnpanel_pref"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Page number shown by each page built so far, mapped to its image view. */
    private static TreeMap<String, ImageView> pages(FragmentActivity pager, int imageId) {
        // TreeMap orders keys as strings, so keySet() prints sorted, for example "[1, 2, 3]"; a
        // page "10" would sort before "2".
        TreeMap<String, ImageView> pages = new TreeMap<>();
        // The fragment manager holds only the pages the ViewPager has built, the current item and
        // its neighbours, so the map covers that window and not the whole comic.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            // Two fragments showing the same number would leave only the later one in the map; a
            // fragment without a view would throw here.
            pages.put(((TextView) view.findViewById(R.id.page_num_text)).getText().toString(),
                    (ImageView) view.findViewById(imageId));
        }
        return pages;
    }

    /**
     * A page counts as arrived when its drawable is a decoded bitmap and was not created from the
     * authors resource.
     */
    private static void assertAllArrived(TreeMap<String, ImageView> pages) {
        for (ImageView image : pages.values()) {
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
            assertFalse(isFallbackArt(image));
        }
    }

    @Test
    public void preludePagerShowsEveryKnownPageFromTheHost() throws Exception {
        // The latest known page "3" sets the page count, and currentPreludePagePref "1" is
        // expected to select item 1, which shows page 2; its neighbours bring pages 1 and 3.
        TestSupport.prefs().edit().putString("notification_last_known_prepanel_pref", "3")
                .putString("currentPreludePagePref", "1").commit();
        PreludePagerActivity pager = Robolectric.buildActivity(PreludePagerActivity.class).setup().get();
        TestSupport.settle();
        ViewPager viewPager = pager.findViewById(R.id.prelude_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        TreeMap<String, ImageView> pages = pages(pager, R.id.prelude_image);
        assertEquals("[1, 2, 3]", pages.keySet().toString());
        assertAllArrived(pages);

        // Action "NEW" is expected to open on the last item, index 2 (page 3), whatever page was
        // current before.
        Intent newest = new Intent(RuntimeEnvironment.getApplication(), PreludePagerActivity.class).setAction("NEW");
        PreludePagerActivity opened = Robolectric.buildActivity(PreludePagerActivity.class, newest).setup().get();
        TestSupport.settle();
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.prelude_pager)).getCurrentItem());
    }

    @Test
    public void graphicNovelPagerShowsEveryKnownPageFromTheHost() throws Exception {
        // With gn_launch_behavior "1" and latest known page 4, the button's intent is expected to
        // open on item 3 (page 4), so only items 2 and 3 exist, giving "[3, 4]".
        TestSupport.prefs().edit().putString("notification_last_known_gnpanel_pref", "4")
                .putString("gn_launch_behavior", "1").putBoolean("first_time_open_pref", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.graphic_novel_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        GraphicNovelPagerActivity pager = Robolectric.buildActivity(GraphicNovelPagerActivity.class, started).setup().get();
        TestSupport.settle();
        ViewPager viewPager = pager.findViewById(R.id.gn_pager);
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals(3, viewPager.getCurrentItem());
        TreeMap<String, ImageView> pages = pages(pager, R.id.gn_image);
        assertEquals("[3, 4]", pages.keySet().toString());
        assertAllArrived(pages);

        // The jump is not animated; after settling, the fragments for items 0 and 1 are expected
        // to hold pages 1 and 2, and their images must arrive as well.
        viewPager.setCurrentItem(0, false);
        TestSupport.settle();
        pages = pages(pager, R.id.gn_image);
        assertEquals("[1, 2]", pages.keySet().toString());
        assertAllArrived(pages);
    }

    /**
     * Runs the loader directly with a localized URL first and a fallback URL second; whichever way
     * the load ends, the progress bar must be hidden.
     */
    private ImageView load(String localized, String fallback) throws InterruptedException {
        TouchImageView image = new TouchImageView(RuntimeEnvironment.getApplication());
        ProgressBar progress = new ProgressBar(RuntimeEnvironment.getApplication());
        new PageImageLoader(RuntimeEnvironment.getApplication(), image,
                new TextView(RuntimeEnvironment.getApplication()), progress, localized, fallback, 1).execute();
        TestSupport.settle();
        assertEquals(View.GONE, progress.getVisibility());
        return image;
    }

    private static boolean isFallbackArt(ImageView image) {
        // Robolectric's drawable shadow records the resource id a drawable was made from, which is
        // how the authors fallback picture is recognised.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.authors;
    }

    @Test
    public void pageLoaderFallsBackToTheDefaultUrlThenToTheAuthorsPicture() throws Exception {
        // The host has P0002.jpg and lacks P0009.jpg. A missing first URL with a present second
        // URL still yields the real page and no toast, while two missing URLs yield the authors
        // picture and a toast.
        String present = "http://localhost:8090/PreludeNew/P0002.jpg";
        String missing = "http://localhost:8090/PreludeNew/P0009.jpg";
        assertFalse(isFallbackArt(load(missing, present)));
        assertNull(ShadowToast.getTextOfLatestToast());

        assertTrue(isFallbackArt(load(missing, missing)));
        assertEquals("Failed to load the page", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With override_local set, the outcome is expected to follow only the second URL:
        // present-then-missing gives the fallback art, and missing-then-present gives the real
        // page.
        TestSupport.prefs().edit().putBoolean("override_local", true).commit();
        assertTrue(isFallbackArt(load(present, missing)));
        assertFalse(isFallbackArt(load(missing, present)));
    }

    @Test
    public void pagerAsksForFourDigitPageNamesAndMarksAPageTheHostLacks() throws Exception {
        // The latest known page 4 exceeds the files on the host (1 to 3). currentPreludePagePref
        // "3" selects item 3, so pages 3 and 4 are built. Page 3 loads only if the pager asks for
        // the padded name P0003.jpg, and page 4 has to fall back with a toast.
        TestSupport.prefs().edit().putString("notification_last_known_prepanel_pref", "4")
                .putString("currentPreludePagePref", "3").commit();
        PreludePagerActivity pager = Robolectric.buildActivity(PreludePagerActivity.class).setup().get();
        TestSupport.settle();
        TreeMap<String, ImageView> pages = pages(pager, R.id.prelude_image);
        assertEquals("[3, 4]", pages.keySet().toString());
        assertFalse(isFallbackArt(pages.get("3")));
        assertTrue(isFallbackArt(pages.get("4")));
        assertEquals("Failed to load the page", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests for the hidden-place hunt. A long press on a pager page's image either opens the
 * Announcement activity with a code, toasts a miss, or toasts that no guesses remain.
 * LocationCodeChecker is also checked directly for its rectangle edges. openFirstPage resets both
 * current-page preferences and the remaining attempts before building a pager, so each comic
 * starts with the same number of guesses. longPress turns percentages into view coordinates and
 * sends a touch-down before the long click.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScavengerHuntTest {

    /**
     * This class has no page host rule, so it settles by itself, letting the tasks each test
     * starts finish before the next test.
     */
    @After
    public void finishTasks() throws InterruptedException {
        TestSupport.settle();
    }

    /** Opens the pager on its first page with two guesses left. */
    private static FragmentActivity openFirstPage(Class<? extends FragmentActivity> pagerClass) throws InterruptedException {
        TestSupport.prefs().edit().putString("currentPreludePagePref", "0").putString("currentGNPagePref", "0")
                .putString("attempts_remaining", "1").commit();
        FragmentActivity pager = Robolectric.buildActivity(pagerClass).setup().get();
        TestSupport.settle();
        // Cleared so that the toasts asserted later come only from the presses.
        ShadowToast.reset();
        return pager;
    }

    /** Presses and holds the first page's image at x, y percent of its size. */
    private static void longPress(FragmentActivity pager, int imageId, float x, float y) {
        // Finds the fragment view whose page label reads "1" and takes its image.
        View image = TestSupport.page(pager, "1").findViewById(imageId);
        // The down event carries the position, as a percentage of the view's current size; the
        // long click that follows carries no position of its own.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                image.getWidth() * x / 100, image.getHeight() * y / 100, 0));
        image.performLongClick();
    }

    private static void assertFound(FragmentActivity pager, String code) {
        // getNextStartedActivity consumes the intent it returns and gives null when nothing was
        // started, which the misses below rely on.
        Intent found = shadowOf(pager).getNextStartedActivity();
        assertEquals(Announcement.class.getName(), found.getComponent().getClassName());
        assertEquals("Congratulations!", found.getStringExtra("TITLE"));
        assertEquals("You found a hiding place. Your code: " + code, found.getStringExtra("DESC"));
    }

    @Test
    public void pressingAHidingPlaceOnAPageRevealsItsCode() throws Exception {
        FragmentActivity prelude = openFirstPage(PreludePagerActivity.class);
        // The point (75, 25) lies inside the prelude rectangle tested below, (20, 80) misses it,
        // and the third press is refused even on the hidden place, since the hit and the miss used
        // up both guesses.
        longPress(prelude, R.id.prelude_image, 75, 25);
        assertFound(prelude, "31br256");
        longPress(prelude, R.id.prelude_image, 20, 80);
        assertNull(shadowOf(prelude).getNextStartedActivity());
        assertEquals("Nothing here. Try again!", ShadowToast.getTextOfLatestToast());
        longPress(prelude, R.id.prelude_image, 75, 25);
        assertNull(shadowOf(prelude).getNextStartedActivity());
        assertEquals("No guesses left", ShadowToast.getTextOfLatestToast());

        // Reopening resets attempts_remaining, so the graphic novel pager again has two guesses.
        FragmentActivity graphicNovel = openFirstPage(GraphicNovelPagerActivity.class);
        longPress(graphicNovel, R.id.gn_image, 50, 50);
        assertFound(graphicNovel, "44ou670");
        longPress(graphicNovel, R.id.gn_image, 75, 25);
        assertEquals("Nothing here. Try again!", ShadowToast.getTextOfLatestToast());

        longPress(graphicNovel, R.id.gn_image, 50, 50);
        assertNull(shadowOf(graphicNovel).getNextStartedActivity());
        assertEquals("No guesses left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkerMatchesComicPageAndInclusiveRectangle() {
        LocationCodeChecker checker = new LocationCodeChecker(RuntimeEnvironment.getApplication().getResources());
        // Prelude page 1 (201) hides 31br2 at x 60..90, y 15..40.
        Bundle corner = checker.checkLocation("false", 201, 60, 40);
        assertTrue(corner.getBoolean("result"));
        assertEquals("31br256", corner.getString("code"));
        assertTrue(checker.checkLocation("false", 201, 90, 15).getBoolean("result"));
        assertFalse(checker.checkLocation("false", 201, 90.5f, 15).getBoolean("result"));
        assertFalse(checker.checkLocation("false", 201, 75, 14.9f).getBoolean("result"));
        // The first argument picks the comic: with "true" the same point finds nothing on page
        // 201. Page 202 has no hidden place here, so the result is false and the code is absent.
        assertFalse(checker.checkLocation("true", 201, 75, 25).getBoolean("result"));
        assertFalse(checker.checkLocation("false", 202, 75, 25).getBoolean("result"));
        assertNull(checker.checkLocation("false", 202, 75, 25).getString("code"));
        // Graphic novel page 1 hides 44ou6 at 40..60 both ways: 44 - 6 - 6 / 2 = 35, doubled.
        assertEquals("44ou670", checker.checkLocation("true", 201, 40, 60).getString("code"));
    }
}

/*
 * Covers the side features: theme choice and the hidden themes, the hidden screens behind a long
 * press on the version label, the about page, the tic-tac-toe game against the computer, outside
 * links and the local manager screens. Most tests steer the app by writing prefs through
 * TestSupport.prefs() before or between actions and then read back the started intent, the toast
 * or the stored pref. openMain clears the first-launch flag, so the welcome announcement a first
 * launch starts is not the next started activity.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    @After
    public void finishTasks() throws InterruptedException {
        TestSupport.settle();
    }

    private static MainActivity openMain() {
        TestSupport.prefs().edit().putBoolean("first_time_open_pref", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void setPages(String prelude, String graphicNovel) {
        TestSupport.prefs().edit().putString("currentPreludePagePref", prelude)
                .putString("currentGNPagePref", graphicNovel).commit();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what started
     * since the last one; it gives null when nothing started. Short class names start with a dot,
     * relative to the package.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /**
     * Every theme key, once with the navigation-box flag off and once on, resolves to a distinct
     * style, 38 in all, none of them the base AppTheme; an unknown key such as "NONE" falls back
     * to AppTheme and the default box theme. Changing the theme while MainActivity is paused makes
     * resume() replace it: once the looper runs, the paused instance is destroyed and the
     * controller's activity carries the new theme.
     */
    @Test
    public void eachThemeKeyHasItsOwnStyleAndActivitiesOpenInIt() {
        Set<Integer> styles = new HashSet<>();
        for (String key : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.theme_values)) {
            TestSupport.prefs().edit().putString("theme_pref", key).commit();
            styles.add(ThemeResolver.resolveTheme(RuntimeEnvironment.getApplication(), false));
            styles.add(ThemeResolver.resolveTheme(RuntimeEnvironment.getApplication(), true));
        }
        assertEquals(38, styles.size());
        assertFalse(styles.contains(R.style.AppTheme));
        TestSupport.prefs().edit().putString("theme_pref", "NONE").commit();
        assertEquals(R.style.AppTheme, ThemeResolver.resolveTheme(RuntimeEnvironment.getApplication(), false));
        assertEquals(R.style.AppTheme_Default_NaviBoxTheme, ThemeResolver.resolveTheme(RuntimeEnvironment.getApplication(), true));

        TestSupport.prefs().edit().putString("theme_pref", "VI").commit();
        assertEquals(R.style.AppTheme_Viriathus, openMain().getThemeResId());
        assertEquals(R.style.AppTheme_Viriathus_NaviBoxTheme,
                Robolectric.buildActivity(GNaviBoxActivity.class).setup().get().getThemeResId());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        TestSupport.prefs().edit().putString("theme_pref", "MIRI").commit();
        main.resume();
        MainActivity paused = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paused.isDestroyed());
        assertEquals(R.style.AppTheme_Miri, main.get().getThemeResId());
    }

    /**
     * With the graphic novel on page 75 the news button's long press opens the news page; on page
     * 76 the same press instead stores theme "JTO", toasts, and the activity is destroyed once the
     * looper runs. A long press on the picture in PaigeTribActivity stores theme "PAIGE".
     */
    @Test
    public void hiddenThemesUnlockFromTheNewsButtonAndPaigesPicture() {
        setPages("17", "75");
        MainActivity main = openMain();
        main.findViewById(R.id.news_button).performLongClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://news.example/", news.getDataString());

        setPages("17", "76");
        main.findViewById(R.id.news_button).performLongClick();
        assertEquals("JTO", TestSupport.prefs().getString("theme_pref", null));
        assertEquals("The sun never sets on Anduruna!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isDestroyed());

        Activity paige = Robolectric.buildActivity(PaigeTribActivity.class).setup().get();
        paige.findViewById(R.id.paige_pic).performLongClick();
        assertEquals("PAIGE", TestSupport.prefs().getString("theme_pref", null));
        assertEquals("Theme changed to Paige", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each case is prelude page, graphic novel page and the screen a long press on the version
     * label then starts; the pages are passed as the assertion message to tell failures apart. A
     * pair not in the table, here 5 and 18, starts nothing and toasts a text whose shape alone is
     * checked.
     */
    @Test
    public void versionLabelOpensHiddenScreensForCertainPages() {
        MainActivity main = openMain();
        View version = main.findViewById(R.id.version_number_label);
        String[][] cases = {{"5", "61", ".PaigeTribActivity"}, {"1", "72", ".PaigeTribActivity"},
                {"5", "23", ".AboutTheAuthActivity"}, {"1", "18", ".GrunnTacToeActivity"}};
        for (String[] c : cases) {
            setPages(c[0], c[1]);
            version.performLongClick();
            assertEquals(c[0] + "/" + c[1], c[2], started(main));
        }
        setPages("5", "18");
        version.performLongClick();
        assertEquals(null, started(main));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("[1-5][0-9]5[0-9]{3,4}18"));
    }

    /**
     * Each tap shows the next text; auth_more_5 appears twice because a tap on the last text
     * leaves it in place.
     */
    @Test
    public void aboutPageShowsTheAuthorsTextsInTurn() {
        Activity about = Robolectric.buildActivity(AboutTheAuthActivity.class).setup().get();
        TextView more = about.findViewById(R.id.about_more_text);
        assertEquals("About the authors. Tap for more.", more.getText().toString());
        int[] texts = {R.string.auth_more_2, R.string.auth_more_3, R.string.auth_more_4, R.string.auth_more_5, R.string.auth_more_5};
        for (int text : texts) {
            more.performClick();
            assertEquals(about.getString(text), more.getText().toString());
        }
    }

    /**
     * Cell i of 0 to 8 is row i / 3, column i % 3, so 4 is the centre; mark 1 is the player's X
     * and 2 the computer's.
     */
    private static int marks(TicTacToeBoard board, int mark) {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            count += board.getCell(i / 3, i % 3) == mark ? 1 : 0;
        }
        return count;
    }

    /** Opens the board with the given marks ("X", "O" or "." a cell, row after row) and taps a cell. */
    private static Intent play(String cells, int tapId) {
        GrunnTacToeActivity game = Robolectric.buildActivity(GrunnTacToeActivity.class).setup().get();
        for (int i = 0; i < 9; i++) {
            int mark = ".XO".indexOf(cells.charAt(i));
            if (mark > 0) {
                game.game.board.placeMark(i / 3, i % 3, mark);
            }
        }
        game.findViewById(tapId).performClick();
        Intent result = shadowOf(game).getNextStartedActivity();
        assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        return result;
    }

    /**
     * Tapping the corner stores mark 1 and draws it with the x drawable; the computer answers with
     * exactly one mark 2, drawn with the gunner drawable. Tapping the taken corner again only
     * toasts, and the computer does not move again, so each side still has one mark.
     */
    @Test
    public void ticTacToeMarksTapsAndGrunnAnswers() {
        GrunnTacToeActivity game = Robolectric.buildActivity(GrunnTacToeActivity.class).setup().get();
        ImageButton corner = game.findViewById(R.id.zero_zero);
        corner.performClick();
        assertEquals(1, game.game.board.getCell(0, 0));
        assertEquals(R.drawable.x, shadowOf(corner.getDrawable()).getCreatedFromResId());
        assertEquals(1, marks(game.game.board, 2));
        int[] ids = {R.id.zero_zero, R.id.zero_one, R.id.zero_two, R.id.one_zero, R.id.one_one, R.id.one_two,
                R.id.two_zero, R.id.two_one, R.id.two_two};
        for (int i = 0; i < 9; i++) {
            if (game.game.board.getCell(i / 3, i % 3) == 2) {
                ImageButton grunn = game.findViewById(ids[i]);
                assertEquals(R.drawable.gunner, shadowOf(grunn.getDrawable()).getCreatedFromResId());
            }
        }

        corner.performClick();
        assertEquals("You can't place a piece there", ShadowToast.getTextOfLatestToast());
        assertEquals(1, marks(game.game.board, 1));
        assertEquals(1, marks(game.game.board, 2));
    }

    /**
     * "XX......." tapped at (0,2) completes the top row: WIN. "OO.XXO.OX" tapped at (2,0) gives
     * the player no line and leaves (0,2) empty, where the computer completes its top row: LOSE.
     * "XOXXOOOX." tapped at (2,2) fills the board as XOX/XOO/OXX with no line: TIE. The results
     * screen chooses its text by the intent's action alone, so the tie intent is reused with each
     * action.
     */
    @Test
    public void ticTacToeEndsInAWinALossOrATie() {
        assertEquals("WIN", play("XX.......", R.id.zero_two).getAction());
        assertEquals("LOSE", play("OO.XXO.OX", R.id.two_zero).getAction());
        Intent tie = play("XOXXOOOX.", R.id.two_two);
        assertEquals("TIE", tie.getAction());

        String[][] outcomes = {{"WIN", "You win!"}, {"LOSE", "Grunn wins!"}, {"TIE", "It's a tie!"}};
        for (String[] outcome : outcomes) {
            Intent intent = new Intent(tie).setAction(outcome[0]);
            Activity results = Robolectric.buildActivity(GrunnTacToeResultsActivity.class, intent).setup().get();
            assertEquals(outcome[1], ((TextView) results.findViewById(R.id.win_text)).getText().toString());
        }
    }

    /**
     * For each of the eight lines, findWinner gives 0 until its third cell is placed and then 2.
     * The full board "XOXXOOOXX" has no line, is reported full only after its ninth mark, and
     * placeMark refuses an occupied cell by returning false.
     */
    @Test
    public void boardFindsEveryLineAndAFullBoardWithoutOne() {
        int[][][] lines = {{{0, 0}, {0, 1}, {0, 2}}, {{1, 0}, {1, 1}, {1, 2}}, {{2, 0}, {2, 1}, {2, 2}},
                {{0, 0}, {1, 0}, {2, 0}}, {{0, 1}, {1, 1}, {2, 1}}, {{0, 2}, {1, 2}, {2, 2}},
                {{0, 0}, {1, 1}, {2, 2}}, {{0, 2}, {1, 1}, {2, 0}}};
        for (int[][] line : lines) {
            TicTacToeBoard board = new TicTacToeBoard();
            for (int[] cell : line) {
                assertEquals(0, board.findWinner());
                board.placeMark(cell[0], cell[1], 2);
            }
            assertEquals(2, board.findWinner());
        }
        TicTacToeBoard full = new TicTacToeBoard();
        String cells = "XOXXOOOXX";
        for (int i = 0; i < 9; i++) {
            assertFalse(full.isFull());
            assertTrue(full.placeMark(i / 3, i % 3, ".XO".indexOf(cells.charAt(i))));
        }
        assertTrue(full.isFull());
        assertEquals(0, full.findWinner());
        assertFalse(full.placeMark(1, 1, 1));
    }

    /**
     * Without a handler the settings long press is recorded as ACTION_QUICK_VIEW. Once a
     * ResolveInfo answers ACTION_VIEW for that address and checkActivities(true) makes Robolectric
     * reject unresolvable intents, the same press starts ACTION_VIEW.
     */
    @Test
    public void outsideLinksOpenTheirPages() {
        MainActivity main = openMain();
        main.findViewById(R.id.facebook_button).performClick();
        assertEquals("https://social.example/comic", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.deviantart_button).performClick();
        assertEquals("https://gallery.example/comic", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.setting_button).performLongClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_QUICK_VIEW, notice.getAction());
        assertEquals("https://app-notice.example/home", notice.getDataString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, notice.getData()), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.setting_button).performLongClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Both managers open and stay open; isFinishing is false right after setup.
     */
    @Test
    public void localManagersOpen() {
        assertFalse(Robolectric.buildActivity(LocalPreludeManagerActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(LocalGNManagerActivity.class).setup().get().isFinishing());
    }
}

/*
 * Checks that the main screen's prelude, graphic novel and settings buttons each start the
 * matching activity. The first-launch flag is set false first, so the welcome announcement a first
 * launch starts is not the next started activity. getNextStartedActivity removes what it returns,
 * so each assertion reads the intent from the click just before it, in order. After each test
 * TestSupport.settle() is called, as in the other tests here.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void finishTasks() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void mainButtonsOpenTheReadersAndSettings() {
        TestSupport.prefs().edit().putBoolean("first_time_open_pref", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.prelude_button).performClick();
        assertEquals(PreludePagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.graphic_novel_button).performClick();
        assertEquals(GraphicNovelPagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.setting_button).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(UserPrefsActivity.class.getName(), settings.getComponent().getClassName());
    }
}

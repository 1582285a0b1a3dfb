/*
 * Drives the push-message service, the notification settings and the announcement screen. Messages
 * go straight into DKFirebaseMesssagingService.onMessageReceived as a data map; the notification
 * is then looked up by id: 1 for a prelude page, 2 for a graphic novel page, 3 for a message.
 * Topic subscriptions are read back from FirebaseMessaging, and every test starts with none
 * because the @Before method unsubscribes each one. A notification's tap target is checked through
 * the intents saved in its PendingIntent.
 */
package net.rendavan.dreamkeepers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Before
    public void unsubscribeAll() {
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @After
    public void finishTasks() throws InterruptedException {
        TestSupport.settle();
    }

    private static String topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics().toString();
    }

    /**
     * Arguments alternate key and value, so they must come in pairs; the notification manager is
     * returned for looking up what the service posted.
     */
    private static NotificationManager receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(DKFirebaseMesssagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(null, data));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The activities the notification's tap opens, as "Class:ACTION" from the bottom of the stack up. */
    private static String opens(Notification notification) {
        StringBuilder stack = new StringBuilder();
        // The saved intents form the back stack that the tap opens, bottom first: MainActivity
        // with MAIN under the pager with action NEW.
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
            stack.append(intent.getComponent().getShortClassName()).append(':').append(intent.getAction()).append(' ');
        }
        return stack.toString().trim();
    }

    /**
     * A page message stores its page as that comic's last-known page pref and posts on its own
     * channel. HYPER "NULL" puts no HYPER extra on the announcement intent; the second message
     * reuses id 3 and carries title, text and link through to the Announcement intent.
     */
    @Test
    public void pushMessagesStoreNewPagesAndPostNotifications() {
        Notification prelude = shadowOf(receive("SEQUENCE", "Prelude", "PAGE", "12")).getNotification(1);
        assertEquals("12", TestSupport.prefs().getString("notification_last_known_prepanel_pref", null));
        assertEquals("dk_prelude", prelude.getChannelId());
        assertEquals("New Prelude page", prelude.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Prelude has a new page: 12", prelude.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(".MainActivity:android.intent.action.MAIN .preludePagerPack.PreludePagerActivity:NEW", opens(prelude));

        Notification graphicNovel = shadowOf(receive("SEQUENCE", "GraphicNovel", "PAGE", "30")).getNotification(2);
        assertEquals("30", TestSupport.prefs().getString("notification_last_known_gnpanel_pref", null));
        assertEquals("dk_gn", graphicNovel.getChannelId());
        assertEquals(".MainActivity:android.intent.action.MAIN .graphicNovelPagerPack.GraphicNovelPagerActivity:NEW", opens(graphicNovel));

        Notification noLink = shadowOf(receive("SEQUENCE", "MESSAGE", "TITLE", "Hi", "DESC", "Plain",
                "HYPER", "NULL")).getNotification(3);
        Intent[] noLinkStack = shadowOf(noLink.contentIntent).getSavedIntents();
        assertFalse(noLinkStack[noLinkStack.length - 1].hasExtra("HYPER"));

        Notification message = shadowOf(receive("SEQUENCE", "MESSAGE", "TITLE", "Hello", "DESC", "News",
                "HYPER", "comic.example")).getNotification(3);
        assertEquals("dk_announcement", message.getChannelId());
        assertEquals("Hello", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent[] stack = shadowOf(message.contentIntent).getSavedIntents();
        Intent announcement = stack[stack.length - 1];
        assertEquals(Announcement.class.getName(), announcement.getComponent().getClassName());
        assertEquals("Hello", announcement.getStringExtra("TITLE"));
        assertEquals("News", announcement.getStringExtra("DESC"));
        assertEquals("comic.example", announcement.getStringExtra("HYPER"));

    }

    /**
     * An unknown SEQUENCE or a message without one posts no notification at all.
     */
    @Test
    public void messageWithAnUnknownOrMissingSequencePostsNothing() {
        assertEquals(0, shadowOf(receive("SEQUENCE", "Other", "PAGE", "3")).size());
        assertEquals(0, shadowOf(receive("PAGE", "3")).size());
    }

    /**
     * The first flip, whatever the switch's start state, makes the following setChecked(true) a
     * real change of the stored value, so the subscribe path runs and toasts; unchecking
     * unsubscribes, leaving no topics.
     */
    @Test
    public void settingsSwitchesSubscribeAndUnsubscribeTopics() {
        Activity settings = Robolectric.buildActivity(UserPrefsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"theme_pref", "prelude_launch_behavior", "gn_launch_behavior",
                "notification_toggle_pref", "notification_test_channel", "beta_test_channel", "override_local"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        String[][] switches = {{"notification_toggle_pref", "DKNotifications", "Notifications enabled", "Notifications disabled"},
                {"notification_test_channel", "DKTestChannel", "You will hear of guess restocks", "You will not hear of guess restocks"},
                {"beta_test_channel", "DKBetaTestChannel", "Beta test notices enabled", "Beta test notices disabled"}};
        for (String[] s : switches) {
            SwitchPreference toggle = (SwitchPreference) fragment.findPreference(s[0]);
            toggle.setChecked(!toggle.isChecked());
            toggle.setChecked(true);
            assertEquals("[" + s[1] + "]", topics());
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
            toggle.setChecked(false);
            assertEquals("[]", topics());
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The first launch starts the welcome announcement and subscribes to "DKNotifications". A
     * second launch, with the flag now stored, starts nothing and subscribes nothing. Clearing all
     * prefs but switching notifications off brings the welcome back without a subscription.
     */
    @Test
    public void firstLaunchWelcomesAndSubscribesOnce() {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(Announcement.class.getName(), welcome.getComponent().getClassName());
        assertEquals("Welcome!", welcome.getStringExtra("TITLE"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.welcome_text), welcome.getStringExtra("DESC"));
        assertEquals("[DKNotifications]", topics());

        unsubscribeAll();
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals("[]", topics());

        TestSupport.prefs().edit().clear().putBoolean("notification_toggle_pref", false).commit();
        Activity notificationsOff = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shadowOf(notificationsOff).getNextStartedActivity());
        assertEquals("[]", topics());
    }

    /**
     * HYPER is optional; null leaves the extra off the intent.
     */
    private static Activity announce(String hyper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Announcement.class)
                .putExtra("TITLE", "Title").putExtra("DESC", "Words");
        if (hyper != null) {
            intent.putExtra("HYPER", hyper);
        }
        return Robolectric.buildActivity(Announcement.class, intent).setup().get();
    }

    @Test
    public void announcementShowsItsTextAndOpensItsLink() {
        Activity withLink = announce("comic.example/news");
        assertEquals("Title", ((TextView) withLink.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Words", ((TextView) withLink.findViewById(R.id.announcement_text)).getText().toString());
        withLink.findViewById(R.id.announcement_image).performClick();
        Intent opened = shadowOf(withLink).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://comic.example/news", opened.getDataString());

        Activity secure = announce("https://comic.example/");
        secure.findViewById(R.id.announcement_image).performClick();
        assertEquals("https://comic.example/", shadowOf(secure).getNextStartedActivity().getDataString());

        Activity noLink = announce(null);
        assertFalse(noLink.findViewById(R.id.announcement_image).performClick());
        assertNull(shadowOf(noLink).getNextStartedActivity());
    }
}

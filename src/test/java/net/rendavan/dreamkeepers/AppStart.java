/*
 * Launches the app's launcher activity under Robolectric with native graphics and reports what
 * came up: the visible texts and image-button descriptions on its window, the latest toast, any
 * activity it started in turn, and a PNG snapshot of the window. The launcher class is not named
 * here but found through the package manager's launch intent, so whatever activity the manifest
 * marks as the launcher is the one built. TestSupport.settle() is called between setup and reading
 * the screen.
 */
package net.rendavan.dreamkeepers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host (run by the README's start command, not a test): opens the launcher
 * activity, prints the words on its screen and writes the screen to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves this package's MAIN/LAUNCHER entry; its component's
        // class name is the class to build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its decor view is attached and laid out before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.settle();

        System.out.println("Started " + launcher.getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Null when no toast has been shown since the environment started, so the line is printed
        // only when one was.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // peek leaves the intent in the queue, unlike getNextStartedActivity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("Also opened: " + next.getComponent().getShortClassName());
        }
        // createBitmap rejects a zero width or height, so this relies on the decor view having
        // been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and its target folder must already exist;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/app-start.png");
    }

    /**
     * Walks the view tree depth first and prints each visible view in tree order.
     */
    private static void print(View view) {
        // Returning here also skips every child, so nothing inside a hidden or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews and print their label; an ImageButton is not a TextView, so it
        // falls to the next branch and prints its content description in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

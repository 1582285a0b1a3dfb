package net.rendavan.dreamkeepers;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import pagehost.PageHost;

/** Shared by the tests: the page host on the port the app's URL strings name, and task waiting. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * These are the default prefs of the test's application, which Robolectric builds fresh for
     * each test.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Writes the given page numbers of one comic (dir PreludeNew, prefix P; or GNSagapages, V). */
    static void writePages(File folder, String dir, String prefix, int... pages) throws IOException {
        File d = new File(folder, dir);
        // An existing folder is kept, so later calls add pages beside the earlier ones.
        d.mkdirs();
        for (int page : pages) {
            // Page 5 with prefix V becomes V0005.jpg; the body is the text "page 5", not image
            // data.
            Files.write(new File(d, String.format("%s%04d.jpg", prefix, page)).toPath(),
                    ("page " + page).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The page host on the port the app's URL strings name, serving a new empty folder; after the
     * test it lets the test's tasks finish, then stops.
     */
    static final class PageHostRule extends ExternalResource {
        private final TemporaryFolder folder = new TemporaryFolder();
        private HttpServer host;

        File root() {
            return folder.getRoot();
        }

        void stop() {
            host.stop(0);
        }

        /** Answers GET path with the given text in place of the host's own answer. */
        void answer(String path, String text) {
            // HttpServer sends a request to the context with the longest matching path, so this
            // one wins over the host's "/". A path can be given a context only once per server.
            host.createContext(path, exchange -> {
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }

        @Override
        protected void before() throws IOException {
            folder.create();
            // The port is fixed at 8090, so it must be free, and tests sharing it cannot run at
            // once.
            host = PageHost.start(folder.getRoot(), 8090);
        }

        @Override
        protected void after() {
            try {
                // Settling first lets loads still running reach the host and finish inside this
                // test.
                settle();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            } finally {
                stop();
                folder.delete();
            }
        }
    }

    /** The view of the pager page that shows the given page number. */
    static View page(FragmentActivity pager, String number) {
        // Only pages built so far are searched, and every held fragment needs a view.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (((TextView) view.findViewById(R.id.page_num_text)).getText().toString().equals(number)) {
                return view;
            }
        }
        throw new AssertionError("no page " + number);
    }

    /**
     * Lets every AsyncTask started so far finish (they run one after another) and delivers their
     * results on the main looper, again for the tasks those results start.
     */
    static void settle() throws InterruptedException {
        // Each round waits for the queued tasks, then runs their results, which may queue more.
        // Chains deeper than four rounds go unwaited.
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after
            // every task queued before it. Tasks on other executors are not waited for.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // A hang fails after two minutes instead of blocking the run.
            if (!done.await(120, TimeUnit.SECONDS)) {
                throw new AssertionError("background tasks did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

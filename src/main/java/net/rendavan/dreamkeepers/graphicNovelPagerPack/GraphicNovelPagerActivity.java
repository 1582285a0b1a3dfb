/*
 * Hosts the graphic novel as a full-screen ViewPager of GraphicNovelPageFragment pages and carries
 * out the fragments' callbacks. These are saving bookmarks, checking location guesses through
 * LocationCodeChecker, hiding the keyboard and opening the navigation box. The page count comes
 * from "notification_last_known_gnpanel_pref" in the default shared preferences.
 * "currentGNPagePref" holds the pager index, written at launch, on navigation box results and on
 * each fragment creation. onCreate sets pager and rewardBot, so it must run before any callback.
 */
package net.rendavan.dreamkeepers.graphicNovelPagerPack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.rendavan.dreamkeepers.Announcement;
import net.rendavan.dreamkeepers.BookmarkStore;
import net.rendavan.dreamkeepers.GNaviBoxActivity;
import net.rendavan.dreamkeepers.LocationCodeChecker;
import net.rendavan.dreamkeepers.R;
import net.rendavan.dreamkeepers.ThemeResolver;

public class GraphicNovelPagerActivity extends FragmentActivity implements GraphicNovelPageFragment.FragmentCommunicator  {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Created in onCreate and used by submitGuess.
     */
    private LocationCodeChecker rewardBot;

    /**
     * Asks for a bookmark name for the 1-based page shown in the tapped label and stores it under
     * the "graphicnovel" type.
     */
    @Override
    public void showBookmarkDialog(final int pageNum) {
        // Prepare AlertBuilder for setting Bookmark Title
        AlertDialog.Builder bbookmarkAlert = new AlertDialog.Builder(this);
        Log.d("GNPagerAct","Made AlertBuilder");
        bbookmarkAlert.setTitle(getString(R.string.bookmark_name_str));

        // Prepare variables to hold data and components
        final EditText input = new EditText(this);

        Log.d("GNPagerAct","Made variables");

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        bbookmarkAlert.setView(input);
        Log.d("GNPagerAct","Set Input type and view");

        bbookmarkAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String bookmarkName = input.getText().toString();
                BookmarkStore bookmarkStore = new BookmarkStore(getApplicationContext());
                // A return of -1 is treated as the page already being bookmarked, and any other
                // value as success. The store is closed after each attempt because a new one is
                // opened on every click.
                if (bookmarkStore.addBookmark(pageNum, bookmarkName, "graphicnovel") == -1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.already_bookmarked_str), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.added_bookmark_str), Toast.LENGTH_SHORT).show();
                }
            bookmarkStore.close();
            }
        });
        Log.d("GNPagerAct","Prepared positive button");

        bbookmarkAlert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        Log.d("GNPagerAct","Set negative button");

        bbookmarkAlert.show();
    }

    /**
     * Reads the remaining count from the "attempts_remaining" string preference, where a missing
     * value means "0". A count above -1 is reduced by one and the guess is checked. A correct
     * guess opens Announcement with the returned code and skips the toast. A wrong guess, or a
     * count of -1 or below, shows a toast instead.
     */
    @Override
    public void submitGuess(int pageNum, float X, float Y) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
        int guesses_remaining = Integer.valueOf(sp.getString("attempts_remaining", "0"));
        String result_message;

        if (guesses_remaining > -1) {
            // Guesses remain; this one uses one up
            editor.putString("attempts_remaining", String.valueOf(guesses_remaining - 1));
            // The decrement is saved before the check, so a guess uses an attempt whether or not
            // it is right.
            editor.apply();

            // Check code
            Bundle locCheckBundle = rewardBot.checkLocation("true", pageNum + 200, X, Y);

            if (locCheckBundle.getBoolean("result")) {
                // User guessed correctly
                Intent newActivWindow = new Intent(this, Announcement.class);
                newActivWindow.putExtra("TITLE",getString(R.string.congrats));
                newActivWindow.putExtra("DESC",getString(R.string.clue_solved) + locCheckBundle.getString("code"));

                startActivity(newActivWindow);
                return;
            } else {
                // User guessed incorrectly
                result_message = getString(R.string.try_again);
            }
        } else {
            // User attempted guesses but has none remaining
            result_message = getString(R.string.no_guesses_left);
        }

        Toast.makeText(this, result_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when an input method is accepting text. The decor view's token
        // addresses the whole window, wherever focus is.
        if (imm.isAcceptingText()) {
            // Hide keyboard
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void openNaviBox() {
        Intent naviBoxIntent = new Intent(this, GNaviBoxActivity.class);
        // Request code 1 is how onActivityResult recognises the navigation box's reply.
        startActivityForResult(naviBoxIntent, 1);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent naviBoxIntent) {
        super.onActivityResult(requestCode, resultCode, naviBoxIntent);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();

        if (requestCode == 1) {
            // The intent is read only on RESULT_OK, so a cancelled navigation box, which may
            // return no intent, changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                // Get result page number and correct for array
                int pageNum;
                pageNum = naviBoxIntent.getIntExtra("pageNum", 1);
                // The box returns a 1-based page and the pager is 0-based, so page 5 becomes index
                // 4. A missing extra gives index 0.
                pageNum -= 1;

                // Save the pager index in preference, as getItem does
                editor.putString("currentGNPagePref", String.valueOf(pageNum));

                // Set Pager to page num
                pager.setCurrentItem(pageNum);
            }
        }

        // Runs on every result, but the editor holds a change only when a page was chosen.
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(), false));
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor;
        setContentView(R.layout.gn_pager_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.d("GNPagerAct","Content View set");

        pager = findViewById(R.id.gn_pager);

        pagerAdapter = new GraphicNovelPagerAdapter(getSupportFragmentManager());
        Log.d("GNPagerAct","Made the adapter");

        pager.setAdapter(pagerAdapter);
        Log.d("GNPagerAct","Set the adapter");

        // Prepare RewardBot
        rewardBot = new LocationCodeChecker(getResources());
        Log.d("BG", "Created and substantiated RewardBot");

        editor = sp.edit();
        String launchAction = getIntent().getAction();
        // With no action, the saved index is restored, defaulting to "1". Any action other than
        // NEW or PAGE changes no page.
        if (launchAction != null) {
            // It was a NEW intent
            if (launchAction.equals("NEW")) {
                String newGNCurrent;
                newGNCurrent = sp.getString("notification_last_known_gnpanel_pref", "1");
                editor.putString("currentGNPagePref", newGNCurrent);
                // NEW uses the last-known panel value directly as the pager index, with no 1-based
                // shift, and also stores it as the current page.
                pager.setCurrentItem(Integer.valueOf(newGNCurrent));
            }
            // It was a PAGE intent
            if (launchAction.equals("PAGE")) {
                String pageNum = getIntent().getStringExtra("PAGENUM");
                editor.putString("currentGNPagePref", pageNum);
                // PAGE also uses the PAGENUM extra as-is. Integer.valueOf throws if the extra is
                // missing or not numeric.
                pager.setCurrentItem(Integer.valueOf(pageNum));
            }
        } else {
            // No action: restore the last viewed page
            pager.setCurrentItem(Integer.valueOf(sp.getString("currentGNPagePref", "1")));
        }
        editor.apply();
    }

    private class GraphicNovelPagerAdapter extends FragmentPagerAdapter {
        public GraphicNovelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reread on every call, so the count follows the latest stored value.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String latestNochapter = sp.getString("notification_last_known_gnpanel_pref", "1");

            // The stored value is the number of pages. "1" or a missing value gives one page, and
            // "12" gives twelve, shown as pages 1 to 12.
            return latestNochapter.equals("1") ? 1 : Integer.valueOf(latestNochapter);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position. The
         * position goes into the "Position" argument, which the fragment turns into its page
         * number.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d("GNPagerAct","Grabbing new item");

            Fragment fragment = new GraphicNovelPageFragment();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            // Each fragment creation saves the pager's current index, which is the visible page
            // even when the adapter is creating a neighbouring page.
            editor.putString("currentGNPagePref", String.valueOf(pager.getCurrentItem()));
            editor.apply();

            return fragment;
        }
    }
}

/*
 * Hosts the prelude pages in a ViewPager and implements the callbacks that each page fragment uses
 * for bookmarks, location guesses, keyboard hiding and navigation. The current page is stored as a
 * 0-based pager index in the "currentPreludePagePref" preference. The adapter writes it as pages
 * are built, and the navigation result, the launch intent and onCreate's restore path all read or
 * write it. The page count also comes from preferences, so the pager length follows
 * "notification_last_known_prepanel_pref". Guesses are checked by a LocationCodeChecker against an
 * attempt counter that is kept in preferences as a string.
 */
package net.rendavan.dreamkeepers.preludePagerPack;

import android.app.Activity;
import android.app.AlertDialog;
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
import net.rendavan.dreamkeepers.LocationCodeChecker;
import net.rendavan.dreamkeepers.PNaviBoxActivity;
import net.rendavan.dreamkeepers.R;
import net.rendavan.dreamkeepers.ThemeResolver;

public class PreludePagerActivity extends FragmentActivity implements PreludePagerFragment.PageListener {

    @Override
    public void showBookmarkDialog(int pageNum){
        // Asks for a bookmark name in a text dialog and saves it for the given page under the
        // "prelude" set.
        AlertDialog.Builder renameAlertDialog = new AlertDialog.Builder(this);
        Log.d("PrePageAc", "Made AlertBuilder");
        renameAlertDialog.setTitle(getString(R.string.bookmark_name_str));
        final EditText input = new EditText(this);
        Log.d("PrePageAc", "Made variables");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        renameAlertDialog.setView(input);
        Log.d("PrePageAc", "Set Input type and view");
        renameAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String title = input.getText().toString();
                BookmarkStore bookstore = new BookmarkStore(getApplicationContext());
                // addBookmark returning -1 means the page is already stored, and any other value
                // counts as added; the store is opened and closed around this single save.
                long value = bookstore.addBookmark(pageNum, title, "prelude");
                if(value == -1){
                    Toast.makeText(getApplicationContext(), getString(R.string.already_bookmarked_str), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.added_bookmark_str), Toast.LENGTH_SHORT).show();
                }
                bookstore.close();
            }
        });
        Log.d("PrePageAc", "Prepared positive button");
        renameAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        Log.d("PrePageAc", "Set negative button");
        renameAlertDialog.show();
    }

    @Override
    public void submitGuess(int pageNum, float xPos, float yPos){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // The counter is a string preference parsed here, so a non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException.
        int attempts = Integer.valueOf(prefs.getString("attempts_remaining", "0"));
        // Zero still passes this check; only a negative count reaches the no-guesses branch. Each
        // guess lowers the count by one.
        if(attempts > -1) {
            editor.putString("attempts_remaining", String.valueOf(attempts - 1));
            editor.apply();
            // The reduced count is saved before the check, so each guess costs an attempt whether
            // or not it hits. The checker receives the page number plus 200 and the fragment's
            // percentage coordinates. It returns a bundle whose "result" flag decides the branch
            // and whose "code" string is appended to the announcement text.
            Bundle result = rewardBot.checkLocation("false",pageNum + 200,xPos,yPos);

            if (result.getBoolean("result")) {
                Intent i = new Intent(this, Announcement.class);
                i.putExtra("TITLE", getString(R.string.congrats));
                i.putExtra("DESC", getString(R.string.clue_solved) + result.getString("code"));
                startActivity(i);
            }
            else
            {
                Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, getString(R.string.no_guesses_left), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window's own token is used, since no view in the pager may have focus.
        if ((imm != null) && (imm.isAcceptingText())) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void openNavigation(){
        Intent i = new Intent(this, PNaviBoxActivity.class);
        // Request code 1 is the value onActivityResult matches to read the chosen page back.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        if (requestCode == 1) {

            if(resultCode == Activity.RESULT_OK){
                // The navigator returns a 1-based page number, and subtracting one turns it into a
                // pager index; a missing extra defaults to page 1, which is index 0.
                int pageNum = data.getIntExtra("pageNum",1) - 1;

                // Stores the item index, so picking page 5 saves "4", matching the value written
                // in getItem.
                editor.putString("currentPreludePagePref", String.valueOf(pageNum));
                pager.setCurrentItem(pageNum);
            }
        }
        // Applied on every result, including when nothing was put into the editor.
        editor.apply();
    }

    /**
     * Creates one PreludePagerFragment per index and passes the index as "Position"; the fragment
     * displays that index plus one as its page number.
     */
    private class PreludePagerAdapter extends FragmentPagerAdapter {
        public PreludePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The count is re-read from preferences on each call, with a default of 1. For
            // example, a stored "12" gives indices 0 to 11, and a non-numeric value would throw.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String lastKnown = prefs.getString("notification_last_known_prepanel_pref", "1");
            if(lastKnown.equals("1")){
                return(1);
            }
            else{
                return Integer.valueOf(lastKnown);
            }
        }
        @Override
        public Fragment getItem(int position) {
            Log.d("BG","Grabbing new item");
            Fragment fragment = new PreludePagerFragment();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();

            // getItem also runs for neighbouring pages that the pager loads ahead, so the pager's
            // current index is saved rather than this position.
            editor.putString("currentPreludePagePref", String.valueOf(pager.getCurrentItem()));

            editor.apply();

            return fragment;
        }
    }

    /**
     * The navigation result and onCreate move this pager between pages.
     */
    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * Built once in onCreate from the app resources and used by submitGuess.
     */
    private LocationCodeChecker rewardBot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(), false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelude_pager_layout);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.d("BG", "Content View set");
        pager = findViewById(R.id.prelude_pager);
        adapter = new PreludePagerAdapter(getSupportFragmentManager());
        Log.d("BG", "Made the adapter");
        pager.setAdapter(adapter);
        Log.d("BG", "Set the adapter");
        rewardBot = new LocationCodeChecker(getResources());
        Log.d("BG", "Created and substantiated RewardBot");
        SharedPreferences.Editor editor = prefs.edit();

        //This is a bit of logic to start up the prelude at the page last viewed and allow the user to jump from within the notification
        String action = getIntent().getAction();
        // Each branch passes a stored string directly to setCurrentItem as an index. For "NEW"
        // that string is the last known page count, so a count of 12 asks for index 12. ViewPager
        // clamps that to index 11, which shows page 12, while the preference records 12.
        if(action != null){
            if (action.equals("NEW")) {
                String value = prefs.getString("notification_last_known_prepanel_pref", "1");
                editor.putString("currentPreludePagePref", value);
                pager.setCurrentItem(Integer.valueOf(value));
            }
            if (action.equals("PAGE")) {
                // The index comes from the launching intent's PAGENUM string extra, and a missing
                // or non-numeric value would make Integer.valueOf throw.
                String value = getIntent().getStringExtra("PAGENUM");
                editor.putString("currentPreludePagePref", value);
                pager.setCurrentItem(Integer.valueOf(value));
            }
        }
        else{
            // With no action, the last saved index is restored; the default "1" opens index 1,
            // which the fragment shows as page 2.
            pager.setCurrentItem(Integer.valueOf(prefs.getString("currentPreludePagePref","1")));
        }
        editor.apply();

    }

}

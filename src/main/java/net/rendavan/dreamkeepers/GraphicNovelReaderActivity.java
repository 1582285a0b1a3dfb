/*
 * Shows one page of a graphic novel at a time. Each page is downloaded by panel number in a
 * background task, labelled with a book and page, and remembered in shared preferences. All page
 * changes go through `ConstantStrings.lastGNPanel` and the `isPending` flag. A request first
 * checks that `isPending` is false, then sets it and locks rotation to the current orientation. It
 * then stores the target panel in `lastGNPanel` and starts a `PageLoader`.
 * `PageLoader.onPostExecute` reads `lastGNPanel` to build the label, clears `isPending` and
 * unlocks rotation. Requests come from onCreate, the back and next buttons, a long press on next,
 * the page-number editor action and the result of the navigation activity, while a long press on
 * the page label bookmarks the current panel.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

@Deprecated
public class GraphicNovelReaderActivity extends Activity {

   /**
    * True while a page request is in flight. Every entry point that starts a `PageLoader` checks
    * it first and then sets it, so only one fetch runs at a time. It is cleared in `onPostExecute`
    * on both branches and in the catch of `doInBackground`. The back button's page 1 branch clears
    * it directly, because that branch starts no fetch.
    */
   public boolean isPending = false;

    /**
     * Tracks whether the overlay controls are visible. A tap on the page image flips it between
     * fading the controls out and clearing the fade.
     */
    boolean controlsShown = true;
    /**
     * One animation instance shared by all five overlay views. It is built in onCreate to fade
     * alpha from 1 to 0 over 500 ms. Because fill-after is set, the controls stay invisible until
     * clearAnimation is called.
     */
    AlphaAnimation fadeAnimation;
    /**
     * Holds the name typed in the bookmark dialog the last time OK was pressed.
     */
    String bookmarkName;

    //region Bookmarks

    private void showBookmarkDialog(){

        // Builds a dialog with a single plain-text field. OK saves a bookmark for the panel
        // currently in `ConstantStrings.lastGNPanel` under the typed name, and Cancel saves
        // nothing.
        AlertDialog.Builder bMarkBuilder = new AlertDialog.Builder(this);
        bMarkBuilder.setTitle("Name of Bookmark");

        final EditText inputText = new EditText(this);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        bMarkBuilder.setView(inputText);

        bMarkBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bookmarkName = inputText.getText().toString();

                // A new store is opened on each OK press and closed at the end of the handler. The
                // bookmark is keyed by the numeric panel, the typed name and the type
                // "graphicnovel".
                BookmarkStore addBookmarkStore = new BookmarkStore(getApplicationContext());
                long savedRowColId = addBookmarkStore.addBookmark(
                        Integer.valueOf(ConstantStrings.lastGNPanel),
                        bookmarkName,
                        "graphicnovel");

                // A returned row id of -1 is reported to the user as an already bookmarked page;
                // any other value is reported as a success.
                if(savedRowColId == -1){
                    Toast.makeText(getApplicationContext(), "This page is already bookmarked", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Added page to bookmark list", Toast.LENGTH_SHORT).show();
                }

                addBookmarkStore.close();
            }
        });
        bMarkBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog without touching the store or `bookmarkName`.
                dialog.cancel();
            }
        });

        bMarkBuilder.show();
    }

    //endregion

    //region Page Request
    class PageLoader extends AsyncTask<String, Integer, Drawable>{

        @Override
        protected Drawable doInBackground(String... params) {
            // `params[0]` is the absolute panel number as a decimal string, such as "42".
            String panelNumberRaw = params[0];

            // Left-pads the number with zeros to at least four characters, because the server file
            // names use that width. For example "7" becomes "0007" and "123" becomes "0123";
            // strings of four or more characters are left as they are.
            while(panelNumberRaw.length() < 4){
                panelNumberRaw = "0" + panelNumberRaw;
            }

            // Panel 0 makes no network call and yields null, so `onPostExecute` shows the default
            // logo. The editor paths produce "0" for out-of-range input, as does an empty field
            // with book 1 selected.
            if(panelNumberRaw.equals("0000")){
                return null;
            }

            Log.d("GrNov/Connectivity", "Page number to search: " + panelNumberRaw);

            String assetName;

            try{
                Log.d("GrNov/Connectivity", "Trying to request Graphic Novel image");

                // The page URL is the base from the `gn_page_url` string resource, plus the padded
                // number, plus ".jpg". For example, panel 42 ends in "0042.jpg".
                String pageURLBuilder = getResources().getString(R.string.gn_page_url) + panelNumberRaw + ".jpg";

                assetName = "preludePage";
                URL assetURL = new URL(pageURLBuilder);
                // `URL.getContent` returns the response body as a stream here, which is decoded
                // into a Drawable and then closed.
                InputStream assetInput = (InputStream) assetURL.getContent();
                Drawable page = Drawable.createFromStream(assetInput, assetName);
                assetInput.close();
                return page;
            } catch (Exception e){
                // Any failure while fetching or decoding, such as a bad URL or a network error,
                // lands here. It releases the pending flag and the rotation lock at once and
                // returns null, so `onPostExecute` takes its default-image branch.
                isPending = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable rawImage) {

            // Runs on the UI thread after `doInBackground`, with either a decoded page or null.
            Log.d("GrNov/Connectivity", "Response received");

            TextView locationBar = findViewById(R.id.page_number_text);
            TextView loadingTextView = findViewById(R.id.loading_text_view);

            // Only the scroll view that matches the current orientation is looked up, because the
            // portrait layout uses a horizontal scroller and the landscape layout a vertical one.
            // The other reference stays null, and the orientation is checked again before either
            // is used.
            final int orientation = getResources().getConfiguration().orientation;

            HorizontalScrollView hScrollView = null;
            ScrollView vScrollView = null;

            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                hScrollView = findViewById(R.id.horizontalScrollView);
            } else {
                vScrollView = findViewById(R.id.scrollView);
            }

            ImageView grNovReaderPage = findViewById(R.id.main_prelude_page);

            if(rawImage != null){
                Log.d("GrNov/Connectivity", "Image received in response. Updating display");

                String finalLocation;

                // The label comes from `ConstantStrings.lastGNPanel`, not from the task parameter.
                // Every caller sets it before execute, so both hold the same panel.
                int currentPage = Integer.parseInt(ConstantStrings.lastGNPanel);

                // Absolute panels map to books in fixed ranges: 1–94 are book 1, 95–188 book 2,
                // 189–319 book 3 and 320 onwards book 4. The first panel of each range is the
                // Cover, and the last panel of books 1 to 3 is the Back.
                if (currentPage < 95) {
                    finalLocation = "Book: " + "1 - Page: ";
                    if (currentPage == 1) {
                        finalLocation += "Cover";
                    } else if (currentPage == 94) {
                        finalLocation += "Back";
                    } else {
                        // Inner book 1 panels are shifted down by one, so panel 2 becomes "Book: 1
                        // - Page: 1" and panel 50 becomes "Book: 1 - Page: 49".
                        finalLocation += (currentPage - 1);
                    }
                } else if (currentPage < 189) {
                    finalLocation = "Book: " + "2 - Page: ";
                    if (currentPage == 95) {
                        finalLocation += "Cover";
                    } else if (currentPage == 188) {
                        finalLocation += "Back";
                    } else {
                        // Book 2 pages count from panel 95, so panel 100 becomes "Book: 2 - Page:
                        // 5".
                        finalLocation += (currentPage - 95);
                    }
                } else if (currentPage < 320) {
                    finalLocation = "Book: " + "3 - Page: ";
                    if (currentPage == 189) {
                        finalLocation += "Cover";
                    } else if (currentPage == 319) {
                        finalLocation += "Back";
                    } else {
                        // Book 3 pages count from panel 189, so panel 200 becomes "Book: 3 - Page:
                        // 11".
                        finalLocation += (currentPage - 189);
                    }
                } else {
                    finalLocation = "Book: " + "4 - Page: ";
                    if (currentPage == 320) {
                        finalLocation += "Cover";
                    } else {
                        // Book 4 has no Back label and no upper bound, so panel 400 becomes "Book:
                        // 4 - Page: 80".
                        finalLocation += (currentPage - 320);
                    }
                }

                loadingTextView.setVisibility(View.INVISIBLE);
                locationBar.setText(finalLocation);

                // Scrolls back to the top-left so a new page always starts from its beginning
                // rather than keeping the previous page's scroll position.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    hScrollView.scrollTo(0,0);
                } else {
                    vScrollView.scrollTo(0,0);
                }

                // Only on API 17 is the bitmap taken out and its density forced to 90 before
                // display. On every other version the drawable is shown as decoded.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1){
                    Bitmap image = ((BitmapDrawable) rawImage).getBitmap();
                    // TODO: At least figure out how to account for screen density so as not to just hardcode it like this...
                    image.setDensity(90);
                    grNovReaderPage.setImageBitmap(image);
                } else {
                    grNovReaderPage.setImageDrawable(rawImage);
                }

                // Save to currentGNPagePref
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor prefsEditor = prefs.edit();

                // The newest-seen panel is stored as a string and defaults to "1" when unset.
                int currentSavedNewestPage = Integer.parseInt(prefs.getString("notification_last_known_gnpanel_pref", "1"));

                // Remember the newest page seen so far.
                if(currentPage > currentSavedNewestPage){
                    // This value only ever rises. With "120" saved, viewing panel 95 leaves it at
                    // 120, while viewing 130 raises it to "130".
                    prefsEditor.putString("notification_last_known_gnpanel_pref", ConstantStrings.lastGNPanel);
                }

                // `currentGNPagePref` is the page that onCreate reopens when the activity starts
                // with no intent action. It is written only after a page has been shown
                // successfully.
                prefsEditor.putString("currentGNPagePref", ConstantStrings.lastGNPanel);
                prefsEditor.apply();
                Log.d("Prelude/Debug", "currentGNPagePref updated to pendingGNPanel value");

                // The flag and the rotation lock are released only after the image, the label and
                // the preferences are updated, so no second request can start while this one is
                // being applied.
                isPending = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            /*/ Reset back to default image /*/
            } else {
                // Null comes from panel 0, from a failed fetch, or from a decode that produced
                // nothing. Preferences are left untouched here, but `lastGNPanel` keeps the
                // requested number, so the next back or next press steps from that number.
                Log.d("GrNov/Connectivity", "Nothing received in response. Defaulting display");

                // "~" replaces the book and page label to show that there is no valid location.
                locationBar.setText("~");
                loadingTextView.setVisibility(View.INVISIBLE);

                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    hScrollView.scrollTo(0,0);
                } else {
                    vScrollView.scrollTo(0,0);
                }

                // The logo drawable stands in for the page until a later request succeeds.
                grNovReaderPage.setImageResource(R.drawable.vivid_logo);

                isPending = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
        }
    }

    //endregion

    //region ActivityResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the navigation activity started from a tap on the page label. Its
        // result carries the chosen absolute panel in the "pageNum" extra, which defaults to 1.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                if(resultCode == RESULT_OK){

                    // A result that arrives while a fetch is still pending is dropped without any
                    // feedback.
                    if (!isPending) {

                        TextView loadingTextView = findViewById(R.id.loading_text_view);

                        int newLocation = data.getIntExtra("pageNum", 1);

                        isPending = true;
                        // Locks rotation to the current orientation for the duration of the
                        // request. Landscape uses the sensor variant, so either landscape
                        // direction stays allowed. UNSPECIFIED is restored when the request ends.
                        int orientation = getResources().getConfiguration().orientation;

                        switch (orientation){
                            case Configuration.ORIENTATION_PORTRAIT:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                Log.d("GrNov/Debug", "Screen rotation locked to portrait");
                                break;
                            case Configuration.ORIENTATION_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                Log.d("GrNov/Debug", "Screen rotation locked to landscape");
                                break;
                            default:
                                break;
                        }

                        loadingTextView.setVisibility(View.VISIBLE);
                        Log.d("GrNov/Controls", "Data received from NaviBox, requesting GN page: " + newLocation);

                        // ConstantStrings.lastGNPanel is updated before the fetch, so onPostExecute
                        // labels the page from it and the bookmark dialog saves it.
                        ConstantStrings.lastGNPanel = String.valueOf(newLocation);
                        // The panel is set in `lastGNPanel` before the task starts, so the label
                        // and any bookmark refer to the navigated page.
                        new PageLoader().execute(String.valueOf(newLocation));
                    }
                }

                break;

            default:
                // Results for any other request code are only logged.
                Log.d("GrNov/LocInteraction", "onActivityResult was called, but no matching request code was found");
                Log.d("GrNov/LocInteraction", "Code was: " + requestCode);
                break;
        }

    }

    //endregion

    //region UI Management

    private void hideKeyboard(){
        // `isAcceptingText` reports whether an editor is connected to the input method. The
        // keyboard is hidden only in that case, using the window token of the currently focused
        // view.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText()){
            // The keyboard is shown, is not hidden, and has been called from an editText
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the reader, restores the starting page, starts the first fetch and wires every
        // control. All of the listeners share the `isPending` flag and
        // `ConstantStrings.lastGNPanel`.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gn_reader_layout);

        //region Var Inits
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Fade values: 500 ms from fully opaque to fully transparent, with the end state held by
        // fill-after.
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);

        final EditText pageNumberEditText = findViewById(R.id.page_edit_text);
        ImageView grNovReaderPage = findViewById(R.id.main_prelude_page);
        TextView bookNumText = findViewById(R.id.book_num_text);
        final TextView loadingTextView = findViewById(R.id.loading_text_view);
        TextView pageNumberTextView = findViewById(R.id.page_number_text);
        ImageButton backB = findViewById(R.id.back_image_button);
        ImageButton nextB = findViewById(R.id.next_image_button);
        final SeekBar bookSeek = findViewById(R.id.book_seek_bar);

        // `pendingPrelude` and `lastGNPanel` both start from the saved current page.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // ConstantStrings.pendingPrelude and ConstantStrings.lastGNPanel both start from the last
        // saved page, with "1" used when nothing has been saved yet.
        ConstantStrings.pendingPrelude = ConstantStrings.lastGNPanel = prefs.getString("currentGNPagePref", "1");

        // The book label starts as the book 1 string. Moving the seek bar replaces it with
        // `book_num` plus the selected book number.
        bookNumText.setText(getResources().getString(R.string.book1));

        // A fresh instance always has `isPending` false, so this branch locks rotation and
        // normally starts the first fetch.
        if (!isPending) {
            isPending = true;

            int orientation = getResources().getConfiguration().orientation;

            switch (orientation){
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                    break;
                default:
                    break;
            }

            // The intent action picks the starting page, as the comment below describes.
            String upDateStatus = getIntent().getAction();

            // With no intent action the saved current page is reopened. With the "NEW" action the
            // newest known page is opened and also stored in ConstantStrings.newestGNPanel. Any
            // other action makes no request, which leaves isPending set and the orientation locked.
            if (upDateStatus == null) {
                // With no action, the saved current page is reopened.
                new PageLoader().execute(ConstantStrings.lastGNPanel);

            } else if (upDateStatus.equals("NEW")) {
                // The "NEW" action opens the newest known panel, defaulting to "1".
                String startingPageNumberUD = prefs.getString(
                        "notification_last_known_gnpanel_pref",
                        "1");
                // Both `lastGNPanel` and `newestGNPanel` take the newest panel, so the label and
                // bookmarks follow it.
                ConstantStrings.lastGNPanel = ConstantStrings.newestGNPanel = startingPageNumberUD;
                new PageLoader().execute(startingPageNumberUD);
            }
        }
        //endregion

        pageNumberEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the page field shows its cursor; the other controls hide it again.
                pageNumberEditText.setCursorVisible(true);
            }
        });

        // A tap on the page image toggles the overlay controls and hides the page field's cursor.
        grNovReaderPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO: See if there isn't a slicker way to do this since these do the same thing?
                if (!controlsShown){
                    // Clearing the animation removes the fill-after state, so the five controls
                    // become visible again.
                    backB.clearAnimation();
                    nextB.clearAnimation();
                    pageNumberTextView.clearAnimation();
                    bookSeek.clearAnimation();
                    bookNumText.clearAnimation();
                    controlsShown = true;
                } else {
                    // The five views share the same fade instance, so they fade out together and
                    // stay hidden.
                    backB.startAnimation(fadeAnimation);
                    nextB.startAnimation(fadeAnimation);
                    pageNumberTextView.startAnimation(fadeAnimation);
                    bookSeek.startAnimation(fadeAnimation);
                    bookNumText.startAnimation(fadeAnimation);
                    controlsShown = false;
                }

                pageNumberEditText.setCursorVisible(false);
            }
        });

        bookSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek progress is zero-based while the label is one-based. For example, progress
                // 2 gives `book_num` followed by "3". The editor and long-press handlers read the
                // same progress to pick the page offset.
                String bookNumString = getResources().getString(R.string.book_num) + String.valueOf(progress + 1);
                bookNumText.setText(bookNumString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the seek bar hides the page field's cursor, as the other controls do.
                pageNumberEditText.setCursorVisible(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Steps back one absolute panel, unless a request is pending.
        backB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GrNov/Controls", "Back button clicked");

                if(!isPending){

                    pageNumberEditText.setCursorVisible(false);

                    isPending = true;
                    int orientation = getResources().getConfiguration().orientation;

                    switch (orientation){
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        default:
                            break;
                    }

                    loadingTextView.setVisibility(View.VISIBLE);

                    // Decrements the panel, with 1 as the lowest allowed. For example, "95"
                    // becomes "94", which is shown as the book 1 Back.
                    int currentPage = Integer.parseInt(ConstantStrings.lastGNPanel);

                    if(currentPage > 1){
                        currentPage -= 1;
                        ConstantStrings.lastGNPanel = String.valueOf(currentPage);
                        new PageLoader().execute(String.valueOf(currentPage));
                    } else {
                        // At panel 1 no fetch is started, so this branch restores the flag, the
                        // rotation lock and the loading text itself.
                        Toast.makeText(GraphicNovelReaderActivity.this, "This is page 1 - Cannot go back", Toast.LENGTH_SHORT).show();
                        isPending = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
                        loadingTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // A long press on back opens the main activity. Returning true consumes the press, so the
        // back-step click does not also fire.
        backB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("GrNov/Controls", "Back button long-pressed");

                // TODO: Figure out a slick way to do a parent-child relationship and just implement it in the manifest here since it can be used to back out of any activity this far down the chain
                Intent startActivIntent = new Intent(GraphicNovelReaderActivity.this, MainActivity.class);

                // With `FLAG_ACTIVITY_NO_HISTORY`, the started main activity is not kept in the
                // back stack once the user leaves it.
                startActivIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(startActivIntent);
                return true;
            }
        });

        // Steps forward one absolute panel, unless a request is pending.
        nextB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isPending) {

                    pageNumberEditText.setCursorVisible(false);

                    isPending = true;
                    int orientation = getResources().getConfiguration().orientation;

                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        default:
                            break;
                    }

                    loadingTextView.setVisibility(View.VISIBLE);

                    Log.d("GrNov/Controls", "Next button pressed");

                    // There is no upper limit here. Panels past the last one are requested as
                    // usual, and a failed fetch shows the default logo.
                    int currentPage = Integer.parseInt(ConstantStrings.lastGNPanel);
                    currentPage += 1;
                    ConstantStrings.lastGNPanel = String.valueOf(currentPage);
                    new PageLoader().execute(String.valueOf(currentPage));
                }
            }
        });

        // A long press on next jumps to a page typed in the field. It hides the keyboard and the
        // cursor even when a request is pending and nothing new starts.
        nextB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                pageNumberEditText.setCursorVisible(false);
                hideKeyboard();

                if(!isPending){
                    Log.d("GrNov/Controls", "Next button long-pressed");

                    // If it wasn't updating before, it is now.
                    isPending = true;
                    int orientation = getResources().getConfiguration().orientation;

                    switch (orientation){
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        default:
                            break;
                    }

                    loadingTextView.setVisibility(View.VISIBLE);

                    Log.d("GrNov/Connectivity", "No update pending, requesting info...");

                    /*The following detects whether anything has been entered into the pnumberEdText box and then
                    also detects what book is being viewed to know what offset the page number needs to contain
                    before it can be requested from the server. If nothing was entered, the newest known page is requested.
                    TODO: Replace String-based integers as page-tracking variables with 'int's. It's just cruft at this point.
                    */
                    String pendingPageNumber = pageNumberEditText.getText().toString();

                    // An empty field jumps to the newest known panel, as handled in the else
                    // branch below.
                    boolean emptyTest = pendingPageNumber.equals("");

                    if (!emptyTest){

                            // This will overflow if someone enters an 11-digit number. Don't do that.
                            int pageNumInteger = Integer.parseInt(pendingPageNumber);

                            //TODO: Make this whole if/else nest less brutal
                            switch (bookSeek.getProgress()) {
                                // The typed number is book-relative and is turned into an absolute
                                // panel by the book chosen on the seek bar. In book 1 the offset
                                // is 1, so typing 0 gives panel 1 (the Cover) and typing 5 gives
                                // 6.
                                case 0:
                                    if (pageNumInteger >= 0 && pageNumInteger <= 94) {
                                        pageNumInteger += 1;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        // Out-of-range input becomes "0", which `PageLoader` shows
                                        // as the default logo. Negative numbers are also out of
                                        // range.
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 1:
                                    // In book 2 the offset is 95, so typing 5 gives panel 100,
                                    // labelled "Book: 2 - Page: 5". Typing 93 gives 188, the book
                                    // 2 Back.
                                    if (pageNumInteger >= 0 && pageNumInteger <= 93) {
                                        pageNumInteger += 95;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 2:
                                    // In book 3 the offset is 189, so typing 11 gives panel 200.
                                    // Values from 0 to 131 are accepted.
                                    if (pageNumInteger >= 0 && pageNumInteger <= 131) {
                                        pageNumInteger += 189;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 3:
                                    if (pageNumInteger >= 0 && pageNumInteger <= 131) {
                                        // In book 4 the offset is 320, so typing 0 gives panel
                                        // 320, the book 4 Cover.
                                        pageNumInteger += 320;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                // Any other seek position leaves the typed number unchanged and
                                // uses it as an absolute panel.
                                default:
                                    break;
                            }

                            // Stored before the fetch, so the label and bookmarks use the
                            // converted panel. The field is cleared once the fetch has started.
                            ConstantStrings.lastGNPanel = pendingPageNumber;
                            Log.d("GrNov/Data", "Updated lastGNPanel in DataHouse to" + pendingPageNumber);
                            new PageLoader().execute(pendingPageNumber);
                            pageNumberEditText.setText("");
                    } else {
                        Log.d("Prelude/Debug", "Requesting newest GN Page");
                        // The newest known panel is read from preferences and becomes both the
                        // current panel and the request.
                        String newestPageNumber = ConstantStrings.lastGNPanel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("notification_last_known_gnpanel_pref", "1");
                        new PageLoader().execute(newestPageNumber);
                    }
                } else {
                    // While a request is pending, the long press does nothing but log.
                    Log.d("GrNov/Connectivity", "Update pending, no update requested");
                }

                // Returning true consumes the long press, so the single-step next click does not
                // also run.
                return true;
            }
        });

        pageNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's Search or Done action, or on an Enter key-down from a
                // hardware key. Any other action returns false and is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    pageNumberEditText.setCursorVisible(false);
                    hideKeyboard();

                    // Uses the same pending check, rotation lock and book-offset conversion as the
                    // long press on next. The one difference is how an empty field is handled.
                    if(!isPending){
                        Log.d("GrNov/Controls", "Next button long-pressed");

                        // If it wasn't updating before, it is now.
                        isPending = true;
                        int orientation = getResources().getConfiguration().orientation;

                        switch (orientation){
                            case Configuration.ORIENTATION_PORTRAIT:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                                break;
                            case Configuration.ORIENTATION_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                                break;
                            default:
                                break;
                        }

                        loadingTextView.setVisibility(View.VISIBLE);

                        Log.d("GrNov/Connectivity", "No update pending, requesting info...");

                        /*The following detects whether anything has been entered into the pnumberEdText box and then
                        also detects what book is being viewed to know what offset the page number needs to contain
                        before it can be requested from the server.
                        TODO: Replace String-based integers as page-tracking variables with 'int's. It's just cruft at this point.
                        */
                        String pendingPageNumber = pageNumberEditText.getText().toString();

                        boolean emptyTest = pendingPageNumber.equals("");

                        if (!emptyTest){

                            // This will overflow if someone enters an 11-digit number. Don't do that.
                            int pageNumInteger = Integer.parseInt(pendingPageNumber);

                            //TODO: Make this whole if/else nest less brutal
                            switch (bookSeek.getProgress()) {
                                case 0:
                                    // The ranges and offsets are the same as in the long press on
                                    // next. For example, with book 3 selected, typing 11 gives
                                    // panel 200.
                                    if (pageNumInteger >= 0 && pageNumInteger <= 94) {
                                        pageNumInteger += 1;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 1:
                                    if (pageNumInteger >= 0 && pageNumInteger <= 93) {
                                        pageNumInteger += 95;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 2:
                                    if (pageNumInteger >= 0 && pageNumInteger <= 131) {
                                        pageNumInteger += 189;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                case 3:
                                    if (pageNumInteger >= 0 && pageNumInteger <= 131) {
                                        pageNumInteger += 320;
                                        pendingPageNumber = String.valueOf(pageNumInteger);
                                    } else {
                                        pendingPageNumber = "0";
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // An empty field jumps to the first panel of the selected book: "95",
                            // "189" or "320" are the Covers of books 2 to 4. Book 1 gives "0",
                            // which `PageLoader` shows as the default logo.
                            switch (bookSeek.getProgress()) {
                                case 0:
                                    pendingPageNumber = "0";
                                    break;
                                case 1:
                                    pendingPageNumber = "95";
                                    break;
                                case 2:
                                    pendingPageNumber = "189";
                                    break;
                                case 3:
                                    pendingPageNumber = "320";
                                    break;
                            }
                        }

                        // Stored before the fetch so that `onPostExecute` labels the page from it.
                        // The field is then cleared for the next entry.
                        ConstantStrings.lastGNPanel = pendingPageNumber;
                        Log.d("GrNov/Data", "Updated lastGNPanel in DataHouse to" + pendingPageNumber);
                        new PageLoader().execute(pendingPageNumber);
                        pageNumberEditText.setText("");
                    } else {
                        // While a request is pending, the editor action is still consumed but
                        // changes no page.
                        Log.d("GrNov/Connectivity", "Update pending, no update requested");
                    }

                    return true;
                }
                return false;
            }
        });

        // Tapping the page label opens the navigation activity with request code 1. The chosen
        // page comes back through onActivityResult.
        pageNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GrNov/LocInteraction", "Clicked on top bits - starting Nav Box for result");

                Intent chooseLocIntent = new Intent(GraphicNovelReaderActivity.this, GNaviBoxActivity.class);
                Log.d("GrNov/LocInteraction", "Launching GNaviBoxActivity for result");

                startActivityForResult(chooseLocIntent, 1);
            }
        });

        pageNumberTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the page label bookmarks the current page
                // (ConstantStrings.lastGNPanel).
                showBookmarkDialog();
                // Returning true consumes the long press, so opening the bookmark dialog does not
                // also start the navigation activity.
                return true;
            }
        });
    }
}

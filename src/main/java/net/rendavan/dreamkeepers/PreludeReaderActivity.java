/*
 * Shows numbered prelude pages as images downloaded one at a time, with back and next buttons, a
 * typed page number, a navigation screen and bookmarks. Every page change follows the same order:
 * set isPending, lock the screen to its current orientation, show the loading text, store the
 * target in ConstantStrings.pendingPrelude, then start a PageLoadTask. The task downloads the page
 * in the background. Back on the UI thread it shows the page or a fallback logo, copies
 * pendingPrelude into ConstantStrings.lastPrelude, clears the flag and frees rotation. lastPrelude
 * is the base for back/next arithmetic and bookmarks, and the default preferences carry the
 * current page and the highest page seen across launches.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * Hosts the reader screen; all click handlers and the load task share the fields below, so a page
 * change started from any control is seen by every other one.
 */
@Deprecated
public class PreludeReaderActivity extends Activity {
    /**
     * Guard against overlapping loads: the navigation handlers start a request only while this is
     * false and set it true first. It returns to false when a load finishes or fails, or when a
     * handler gives up before starting one.
     */
    public boolean isPending = false;

    /**
     * Holds the text typed into the bookmark dialog at the moment OK was pressed.
     */
    private String bookmarkName;
    /**
     * Alpha animation shared by the three controls; it is configured in onCreate.
     */
    AlphaAnimation fadeAnimation;

    /**
     * Tracks whether the back, next and page-number controls are currently drawn, so a tap on the
     * page can toggle them.
     */
    boolean controlsVisible = true;

    /**
     * Asks for a bookmark name and stores the page held in ConstantStrings.lastPrelude, which is
     * the last page loaded, not a page still pending.
     */
    private void showBookmarkDialog(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Name of Bookmark");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        b.setView(input);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bookmarkName = input.getText().toString();
                // A new store is opened for each OK press and closed after its single insert.
                BookmarkStore bml = new BookmarkStore(getApplicationContext());
                // lastPrelude must hold digits for Integer.valueOf; the entry is tagged "prelude"
                // alongside the typed name.
                long listId = bml.addBookmark(Integer.valueOf(ConstantStrings.lastPrelude),bookmarkName,"prelude");
                CharSequence t = "Added page to bookmark list";
                // A return of -1 from addBookmark is read as the page already being stored, and
                // the toast text switches to match.
                if(listId == -1) t = "This page is already bookmarked";
                Toast toast = Toast.makeText(getApplicationContext(), t, Toast.LENGTH_SHORT);
                toast.show();
                bml.close();
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.show();
    }

    /**
     * Hides the soft keyboard only while an input method is accepting text, using the focused
     * view's window token.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Ignored while a load is running, so a choice made during a load is dropped
                // rather than queued.
                if (resultCode == RESULT_OK && isPending == false) {
                    TextView ld = findViewById(R.id.loading_text_view);
                    // A result without a pageNum extra falls back to page 1.
                    int result = data.getIntExtra("pageNum",1);
                    //this will be our pendingPrelude
                    isPending = true; //BLOCKED
                    //Checking orientation
                    switch (getResources().getConfiguration().orientation) {
                        // Only landscape and portrait are locked; any other reported orientation
                        // leaves rotation free. Landscape uses the sensor variant, so the device
                        // can still turn between the two landscape sides.
                        case Configuration.ORIENTATION_LANDSCAPE:
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                    }
                    // The loading text stays visible until onPostExecute hides it.
                    ld.setVisibility(View.VISIBLE);
                    Log.d("Prelude/Controls", "Data received from NaviBox, requesting prelude page: " + result);
                    // Stored before the task starts so that onPostExecute labels and saves this
                    // page.
                    ConstantStrings.pendingPrelude = String.valueOf(result);
                    new PageLoadTask().execute(String.valueOf(result));
                }
                break;
            default:
                Log.d("Prelude/LocInteraction", "onActivityResult was called, but no matching request code was found");
                Log.d("Prelude/LocInteraction", "Code was: " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelude_reader_layout);
        // Goes from fully opaque to transparent over 500 ms. setFillAfter keeps the controls
        // transparent after the animation ends, until clearAnimation is called.
        fadeAnimation = new AlphaAnimation(1,0);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);

        final TextView pageNumberText = findViewById(R.id.page_number_text);
        final EditText pageEditText = findViewById(R.id.page_edit_text);
        final TextView loadingTextView = findViewById(R.id.loading_text_view);
        final ImageView mainPreludePage = findViewById(R.id.main_prelude_page);
        final ImageButton backButton = findViewById(R.id.back_image_button);
        final ImageButton nextButton = findViewById(R.id.next_image_button);

        // Default preferences hold currentPreludePagePref, the page to resume at, and
        // notification_last_known_prepanel_pref, the newest page seen; in this class both are
        // written only by onPostExecute.
        final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // This is the resume point saved by onPostExecute; with nothing saved yet, reading starts
        // at page 1.
        ConstantStrings.lastPrelude = mSharedPrefs.getString("currentPreludePagePref", "1");
        ConstantStrings.pendingPrelude = ConstantStrings.lastPrelude;
        // The cursor stays hidden until the field is tapped, and each navigation handler hides it
        // again.
        pageEditText.setCursorVisible(false);

        // Before a load starts, further requests are blocked and rotation is locked to the current
        // orientation so the activity is not rebuilt while a request is in flight; onPostExecute
        // unlocks both.
        if (ConstantStrings.lastPrelude.equals(ConstantStrings.pendingPrelude)){
            Log.d("Prelude/Debug", "Request sent for panel from onCreate, requested image same as original");
            isPending = true; //BLOCKED
            //Checking orientation
            switch (getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_LANDSCAPE:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                    break;
            }

            // The intent action decides which page opens first.
            String action = getIntent().getAction();
            /* Two possible actions - launch 'newest' code, or specific code */
            if (action != null) {
                if (action.equals("NEW")) {
                    // "NEW" opens the highest page recorded in
                    // notification_last_known_prepanel_pref, the value onPostExecute raises
                    // whenever a higher page loads.
                    String lastKnownPendingPrelude = mSharedPrefs.getString("notification_last_known_prepanel_pref", "1");
                    ConstantStrings.lastPrelude = lastKnownPendingPrelude;
                    ConstantStrings.pendingPrelude = ConstantStrings.lastPrelude;
                    new PageLoadTask().execute(lastKnownPendingPrelude);
                }
                if (action.equals("PAGE")) {
                    // "PAGE" takes the page from the PAGENUM string extra, and both shared page
                    // fields are set to it before the request.
                    String pageNum = getIntent().getStringExtra("PAGENUM");
                    ConstantStrings.lastPrelude = pageNum;
                    ConstantStrings.pendingPrelude = ConstantStrings.lastPrelude;
                    new PageLoadTask().execute(pageNum);
                }
            }
            else{
                // With no action, the saved current page is loaded again.
                new PageLoadTask().execute(ConstantStrings.lastPrelude);
            }
        }
        else{
            Log.d("Prelude/Debug", "Not sending request for panel onCreate, requested image different from displayed image");
        }


        // Tapping the field shows the cursor for typing.
        pageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageEditText.setCursorVisible(true);
            }
        });

        // Tapping the page toggles the three controls: the fade hides them and clearAnimation
        // brings them back. Only their drawing changes; their visibility setting is untouched.
        mainPreludePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlsVisible == false){
                    backButton.clearAnimation();
                    nextButton.clearAnimation();
                    pageNumberText.clearAnimation();
                    controlsVisible = true;
                }
                else{
                    backButton.startAnimation(fadeAnimation);
                    nextButton.startAnimation(fadeAnimation);
                    pageNumberText.startAnimation(fadeAnimation);
                    controlsVisible = false;
                }
                pageEditText.setCursorVisible(false);
            }
        });

        // Requests the page before lastPrelude, so it counts from the last loaded page, not from
        // any typed value.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Prelude/Controls", "Back button clicked");
                pageEditText.setCursorVisible(false);

                if (isPending == false) {
                    Log.d("Prelude/Debug", "No pending requests, starting bracket");
                    isPending = true; //BLOCKED
                    //Checking orientation
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                    }
                    Log.d("Prelude/Debug", "Set isPending to true");
                    loadingTextView.setVisibility(View.VISIBLE);
                    Log.d("Prelude/Debug", "Loading image turned on");
                    // Example: lastPrelude "5" requests "4". At "1", or lower such as "0" after a
                    // failed load, the toast shows and the block is undone at once, because no
                    // task will clear it.
                    if (Integer.parseInt(ConstantStrings.lastPrelude) > 1) {
                        Log.d("Prelude/Debug", "Panel is not page 1, doing math");
                        int pendingPanel = Integer.parseInt(ConstantStrings.lastPrelude) - 1; //THIS USES LAST
                        Log.d("Prelude/Debug", "Subtracted 1 from DataHouse last panel, stored to panel");
                        ConstantStrings.pendingPrelude = String.valueOf(pendingPanel); //THIS SETS PENDING
                        Log.d("Prelude/Debug", "Set pendingPrelude equal to panel (lastPrelude - 1)");
                        Log.d("Prelude/Connectivity", "Requesting previous page");
                        new PageLoadTask().execute(String.valueOf(pendingPanel)); //THIS WILL SEND TO ASYNC
                    } else {
                        Log.d("Prelude/Debug", "Cannot go back 1, would set value less than 1");
                        Toast toast = Toast.makeText(PreludeReaderActivity.this, "This is page 1 - Cannot go back", Toast.LENGTH_SHORT);
                        toast.show();
                        Log.d("Prelude/Debug", "Showed Toast message for page 1");
                        // Every early exit must undo all three steps taken above (flag, rotation
                        // lock and loading text), since onPostExecute will not run.
                        isPending = false; //UNBLOCKED
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
                        loadingTextView.setVisibility(View.INVISIBLE);
                        Log.d("Prelude/Debug", "Made the loading image go away");
                    }
                }
            }
        });


        // A long press opens MainActivity; FLAG_ACTIVITY_NO_HISTORY keeps that launch out of the
        // back stack once the user leaves it. Returning true keeps the plain click from also
        // firing.
        backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("Prelude/Controls", "Back button long-pressed");
                Intent i = new Intent(PreludeReaderActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                return true;
            }
        });

        // Requests lastPrelude plus one, e.g. "12" becomes "13". There is no upper bound here, so
        // a page that cannot be fetched ends in the null branch of onPostExecute.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Prelude/Controls", "Next button pressed");
                pageEditText.setCursorVisible(false);

                if (isPending == false) {
                    Log.d("Prelude/Debug", "isPending was false, starting code bracket");
                    isPending = true; //BLOCKED
                    Log.d("Prelude/Debug", "isPending set to true");
                    //Checking orientation
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                    }
                    loadingTextView.setVisibility(View.VISIBLE);
                    Log.d("Prelude/Debug", "Loading image turned on");
                    int pendingPreludeInt = Integer.parseInt(ConstantStrings.lastPrelude) + 1; //LAST
                    ConstantStrings.pendingPrelude = String.valueOf(pendingPreludeInt); //NEXT
                    Log.d("Prelude/Debug", "Set pendingPrelude equal to lastPrelude + 1");
                    //SET TO NOT PENDING IN ONPOST
                    Log.d("Prelude/Connectivity", "Requesting next image");
                    new PageLoadTask().execute(String.valueOf(pendingPreludeInt)); // ASYNC USE NEXT
                }
            }
        });

        // A long press on next jumps to the typed page if the field has text, otherwise to the
        // newest known page from notification_last_known_prepanel_pref.
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("Prelude/Controls", "Next button Long-pressed");
                pageEditText.setCursorVisible(false);
                hideKeyboard();
                if(isPending == false) {
                    Log.d("Prelude/Debug", "isPending was false");
                    isPending = true; //BLOCKED
                    Log.d("Prelude/Debug", "Set isPending to true");
                    //Checking orientation
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                            break;
                    }
                    loadingTextView.setVisibility(View.VISIBLE);
                    Log.d("Prelude/Debug", "Loading image turned on");
                    // The typed text is sent as it is; PageLoadTask pads it to four characters, so
                    // "7" fetches 0007.
                    String tmpPage = pageEditText.getText().toString();
                    Log.d("Prelude/Debug", "Got textbox entered page number");
                    if (!tmpPage.equals("")) {
                        Log.d("Prelude/Debug", "Textbox contained page number");
                        ConstantStrings.pendingPrelude = tmpPage; //Set pending
                        Log.d("Prelude/Debug", "Updated pendingPrelude in DataHouse to" + tmpPage);
                        Log.d("Prelude/Debug", "Requesting page");
                        new PageLoadTask().execute(tmpPage); //REQUEST ASYNC
                    } else {
                        Log.d("Prelude/Debug", "Requesting newest Prelude Page");
                        // Unlike onCreate's "NEW" path, only pendingPrelude is set here;
                        // lastPrelude follows once onPostExecute runs.
                        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        ConstantStrings.pendingPrelude =  mSharedPrefs.getString("notification_last_known_prepanel_pref", "1");
                        new PageLoadTask().execute(ConstantStrings.pendingPrelude);
                    }
                }
                else {
                    Log.d("Prelude/Connectivity","Update pending, no update requested");
                }
                // Consumes the long press so the next-page click does not also run.
                return true;
            }
        });

        // Keyboard search, done, or an Enter key-down loads the typed page.
        pageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action-id tests come first; the KeyEvent is only read when neither of them
                // matches.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                    pageEditText.setCursorVisible(false);
                    hideKeyboard();
                    if(isPending == false) {
                        Log.d("Prelude/Debug", "isPending was false");
                        isPending = true; //BLOCKED
                        Log.d("Prelude/Debug", "Set isPending to true");
                        //Checking orientation
                        switch (getResources().getConfiguration().orientation) {
                            case Configuration.ORIENTATION_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                Log.d("Prelude/Debug", "Screen rotation locked to landscape");
                                break;
                            case Configuration.ORIENTATION_PORTRAIT:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                Log.d("Prelude/Debug", "Screen rotation locked to portrait");
                                break;
                        }
                        loadingTextView.setVisibility(View.VISIBLE);
                        Log.d("Prelude/Debug", "Loading image turned on");
                        String tmpPage = pageEditText.getText().toString();
                        Log.d("Prelude/Debug", "Got textbox entered page number");
                        // Unlike the long press on next, an empty field here loads nothing and
                        // just undoes the block.
                        if (!tmpPage.equals("")) {
                            Log.d("Prelude/Debug", "Textbox contained page number");
                            ConstantStrings.pendingPrelude = tmpPage; //Set pending
                            Log.d("Prelude/Debug", "Updated pendingPrelude in DataHouse to" + tmpPage);
                            Log.d("Prelude/Debug", "Requesting page");
                            new PageLoadTask().execute(tmpPage); //REQUEST ASYNC
                        } else {
                            Log.d("Prelude/Layout", "Page text field is empty, cannot request info");
                            isPending = false; //UNBLOCKED
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
                            loadingTextView.setVisibility(View.INVISIBLE);
                            Log.d("Prelude/Debug", "Loading image turned off");
                        }
                    }
                    else {
                        Log.d("Prelude/Connectivity","Update pending, no update requested");
                    }
                }
                else {
                    // Returning false for other actions leaves them to the default editor
                    // handling.
                    return false;
                }
                return true;
            }
        });

        // A tap opens PNaviBoxActivity for a result under request code 1, which onActivityResult
        // handles.
        pageNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Prelude/LocInteraction", "Clicked on top bits - starting Nav Box for result");
                Intent i = new Intent(PreludeReaderActivity.this, PNaviBoxActivity.class);
                Log.d("Prelude/LocInteraction", "Launching PNaviBoxActivity for result");
                startActivityForResult(i, 1);
            }
        });

        pageNumberText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the page number opens the bookmark naming dialog.
                showBookmarkDialog();
                return true;
            }
        });
    }

    //End OnCreate

    /**
     * AsyncTask to set prelude pages
     */
    class PageLoadTask extends AsyncTask<String, Integer, Drawable> {

        /**
         * Runs off the UI thread: takes the page string in args[0], fetches its JPEG and returns
         * it as a Drawable. It returns null when the page is zero or when any step throws.
         */
        @Override
        protected Drawable doInBackground(String... args) {
            Log.d("Prelude/Debug", "Entered doInBKGND");
            String pendingPage = args[0];

            //Pad the page number to four digits
            while (pendingPage.length() < 4) {
                // Example: "7" becomes "0007" and "123" becomes "0123"; strings of four or more
                // characters are left alone, and an empty string becomes "0000".
                pendingPage = "0" + pendingPage;
            }

            Log.d("Prelude/Debug", "Page request padded to " + pendingPage);

            //Page 0 is never requested
            if (pendingPage.equals("0000")) {
                Log.d("Prelude/Debug", "Page request is 0, no request");
                // Null here sends onPostExecute into its fallback branch, which clears the block,
                // so "0" or an empty string never reaches the network.
                return null;

            } else {
                try {
                    Log.d("Prelude/Connectivity", "Trying to request Prelude image");
                    // Example: page "42" is fetched from the prelude_page_url string resource
                    // followed by "0042.jpg".
                    String url = getResources().getString(R.string.prelude_page_url) + pendingPage + ".jpg";
                    // The content of the URL is cast to a stream; any failure, including that
                    // cast, lands in the catch below.
                    InputStream is = (InputStream) new URL(url).getContent();
                    Log.d("Prelude/Debug", "Building drawable, then returning to post Execution with image");
                    Drawable d = Drawable.createFromStream(is, "preludePage");
                    is.close();
                    return d;
                } catch (Exception e) {
                    // The flag and rotation are released here, and onPostExecute still runs with
                    // the null result and resets them again.
                    isPending = false; //UNBLOCKED
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            Log.d("Prelude/Connectivity", "Response received, inside postExecute");
            // Views are looked up again at completion rather than taken from onCreate.
            TextView pageNumberView = findViewById(R.id.page_number_text);
            TextView ldv = findViewById(R.id.loading_text_view);
            EditText pageEditText = findViewById(R.id.page_edit_text);
            ImageView mainPreludePage = findViewById(R.id.main_prelude_page);
            Log.d("Prelude/Debug", "Got views - PageNumText, Loading image, page edit text, main image view");
            HorizontalScrollView hsv = null;
            ScrollView v = null;
            Log.d("Prelude/Debug", "Initialized scrollers to null");
            Configuration config = getApplicationContext().getResources().getConfiguration();
            // Portrait uses the horizontal scroller; every other orientation, including undefined,
            // uses the vertical one, and only the chosen one is looked up.
            switch (config.orientation) {
                default:
                    Log.d("Prelude/Debug", "Screen orientation is Landscape - setting normal ScrollView");
                    v = findViewById(R.id.scrollView);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    Log.d("Prelude/Debug", "Screen orientation is Portrait - setting HorizScrollView");
                    hsv = findViewById(R.id.HorizontalScrollView);
                    break;
            }
            if (result != null) {
                Log.d("Prelude/Connectivity", "Image received in response. Updating display");
                pageNumberView.setText(ConstantStrings.pendingPrelude);
                Log.d("Prelude/Debug", "Page Number text view set to pending Prelude");
                ldv.setVisibility(View.INVISIBLE);
                Log.d("Prelude/Debug", "Loading image turned off");
                Configuration config2 = getApplicationContext().getResources().getConfiguration();
                // Scrolling to 0,0 shows a new page from its start rather than where the previous
                // page was left.
                switch (config2.orientation) {
                    default:
                        Log.d("Prelude/Debug", "Screen orientation is Landscape - adjusting ScrollView");
                        v.scrollTo(0, 0);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        Log.d("Prelude/Debug", "Screen orientation is Portrait - adjusting HorizScrollView");
                        hsv.scrollTo(0, 0);
                        break;
                }
                // On API level 17 only, the bitmap gets density 90 before display, which changes
                // how it is scaled; this path needs the Drawable to be a BitmapDrawable.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Bitmap resultBitmap = ((BitmapDrawable) result).getBitmap();
                    resultBitmap.setDensity(90);
                    mainPreludePage.setImageBitmap(resultBitmap);
                } else {
                    mainPreludePage.setImageDrawable(result);
                }
                Log.d("Prelude/Debug", "Image updated to main panel");
                ConstantStrings.lastPrelude = ConstantStrings.pendingPrelude;
                Log.d("Prelude/Debug", "lastPrelude set to pendingPrelude");

                //Increment default prefs pending Page count if necessary
                SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor mEditor = mSharedPrefs.edit();
                // Example: a stored newest of "40" and a loaded "41" writes "41", while loading
                // "12" leaves "40", so the value only rises.
                String pref = mSharedPrefs.getString("notification_last_known_prepanel_pref", "1");
                int val = Integer.parseInt(pref);
                if (Integer.parseInt(ConstantStrings.lastPrelude) > val) {
                    mEditor.putString("notification_last_known_prepanel_pref", ConstantStrings.lastPrelude);
                }

                //UPDATE currentPrelude pref
                mEditor.putString("currentPreludePagePref", ConstantStrings.pendingPrelude);
                // apply writes both keys together without waiting; currentPreludePagePref is what
                // onCreate resumes from.
                mEditor.apply();
                Log.d("Prelude/Debug", "currentPreludePagePref updated to pendingPrelude value");
                // Clearing the field means a later long press on next goes to the newest page
                // unless a number is typed again.
                pageEditText.setText("");
                Log.d("Prelude/Debug", "Page selector editText set to null");
                isPending = false; // UNBLOCKED
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                Log.d("Prelude/Connectivity", "Nothing received in response. Defaulting display");
                // "~" marks that nothing was loaded; the shared page values are still advanced
                // below.
                pageNumberView.setText("~"); //BIG TILDE INSTEAD
                ldv.setVisibility(View.INVISIBLE);
                Log.d("Prelude/Debug", "pageNum set to ~, loading image turned off");
                Configuration config2 = getApplicationContext().getResources().getConfiguration();
                switch (config2.orientation) {
                    default:
                        Log.d("Prelude/Debug", "Screen orientation is Landscape - adjusting ScrollView");
                        v.scrollTo(0, 0);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        Log.d("Prelude/Debug", "Screen orientation is Portrait - adjusting HorizScrollView");
                        hsv.scrollTo(0, 0);
                        break;
                }
                mainPreludePage.setImageResource(R.drawable.vivid_logo);
                Log.d("Prelude/Debug", "Main image set to vivid logo");
                // Even on failure, lastPrelude takes the requested page, so back and next count
                // from it. A failed page "0" leaves back refusing (0 is not above 1) and next
                // requesting "1"; the preferences are not touched in this branch.
                ConstantStrings.lastPrelude = ConstantStrings.pendingPrelude;
                Log.d("Prelude/Debug", "lastPrelude set to pendingPrelude");
                pageEditText.setText("");
                Log.d("Prelude/Debug", "Page selector editText set to null");
                isPending = false; //UNBLOCKED
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            Log.d("Prelude/Debug", "Set isPending back to false, rotation reset");
        }
    }
}

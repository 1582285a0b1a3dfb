/*
 * Shows one graphic novel page in a zoomable image with a page number label, and forwards taps to
 * the host activity through FragmentCommunicator. onCreateView turns the 0-based "Position"
 * argument into a 1-based page number, builds zero-padded image URLs and hands them to
 * PageImageLoader. onTouch records where each touch starts and the image size, so a later long
 * press can report that spot as percentages. The host must implement FragmentCommunicator;
 * onAttach checks this and onDetach drops the reference.
 */
package net.rendavan.dreamkeepers.graphicNovelPagerPack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ortiz.touchview.TouchImageView;

import net.rendavan.dreamkeepers.R;
import net.rendavan.dreamkeepers.preludePagerPack.PageImageLoader;

public class GraphicNovelPageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{

    TouchImageView pageImage;
    TextView pageNumText;
    ProgressBar progressBar;
    public FragmentCommunicator communicator;
    AlphaAnimation fadeAnimation;
    /**
     * Index 0 holds x and index 1 holds y. rawTouch is the ACTION_DOWN position in view pixels,
     * and maxTouch is the touched view's width and height at that moment.
     */
    private float[] rawTouch = new float[2];
    private float[] maxTouch = new float[2];
    /**
     * Starts true, so the first image tap starts the fade; each later tap flips it.
     */
    boolean isFading = true;
    int pageNumber = 0;

    /**
     * Callbacks the host activity supplies. The page numbers it receives are the 1-based numbers
     * read from the label.
     */
    public interface FragmentCommunicator {
        public void showBookmarkDialog(int pageNum);
        public void submitGuess(int pageNum, float X, float Y);
        public void hideKeyboard();
        public void openNaviBox();
    }

    public GraphicNovelPageFragment() {

        rawTouch[0] = 0;
        rawTouch[1] = 0;
        maxTouch[0] = 0;
        maxTouch[1] = 0;

        Log.d("GNPagerFrag","New Fragment made");
    }

    private void toggleFade() {
        // A false flag means the label is faded. Clearing the animation drops its fill-after
        // state, so the label shows fully opaque again.
        if (! isFading) {
            pageNumText.clearAnimation();
            isFading = true;
        } else {
            pageNumText.startAnimation(fadeAnimation);
            isFading = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that is not an Activity yields null, and casting null succeeds. In that case
        // communicator is left null rather than an exception being thrown.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        try {
            communicator = (FragmentCommunicator) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message, so a host lacking the interface fails at attach time
            // instead of at the first tap.
            throw new ClassCastException(activity.toString() + " must implement FragmentCommunicator");
        }
        catch (Exception ex) {
            Log.d("GNPagerFrag", "activity cast may have failed");
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("GNPagerFrag", "Creating View");

        // Prepare the TextView hide animation
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Fades from opaque to transparent over 500 ms. setFillAfter keeps the label transparent
        // after the animation ends instead of snapping back.
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gn_pager_fragment_layout, container, false);
        if (getArguments() != null) {
            // Pager positions are 0-based and shown pages 1-based, so position 0 shows page 1.
            // Without arguments, pageNumber stays 0.
            pageNumber = getArguments().getInt("Position") + 1;
            ((TextView) rootView.findViewById(R.id.page_num_text)).setText(String.valueOf(pageNumber));
        }

        pageNumText = rootView.findViewById(R.id.page_num_text);
        if (pageNumText != null) {
            pageNumText.setOnLongClickListener(this);
            pageNumText.setOnClickListener(this);
        }
        pageImage = rootView.findViewById(R.id.gn_image);
        if (pageImage != null) {
            pageImage.setOnTouchListener(this);
            pageImage.setOnClickListener(this);
            pageImage.setOnLongClickListener(this);
        }

        progressBar = rootView.findViewById(R.id.gn_progress_bar);

        // Prepare URL
        String filePageNum = String.valueOf(pageNumber);
        // Left-pads with zeros to four digits, so 7 becomes "0007". Numbers of four or more digits
        // are left unchanged.
        while (filePageNum.length() < 4) {
            filePageNum = "0" + filePageNum;
        }
        Log.d("GNPagerFrag", "Page request padded to " + filePageNum);

        // Reached only when no arguments set a page. Returning null gives the fragment no view and
        // starts no download.
        if (filePageNum.equals("0000")) {
            Log.d("GNPagerFrag", "Page request is 0, no request");
            return null;
        }

        String pageLink = getResources().getString(R.string.gn_page_url) + filePageNum + ".jpg";
        String pageLinkoffServer = "https://www.comic-host.example/images/GNSagapages/V" + filePageNum + ".jpg";

        // Download and set the image
        new PageImageLoader(
                getActivity(),
                pageImage,
                pageNumText,
                progressBar,
                pageLink,
                pageLinkoffServer,
                pageNumber++
        ).execute();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicator = null;
    }


    @Override
    public void onClick(View v) {
        // A short tap on the image hides the keyboard and toggles the label fade. A tap on the
        // label opens the navigation box.
        switch (v.getId()) {
            case R.id.gn_image:
                // User touched an image.
                communicator.hideKeyboard();
                toggleFade();
                break;
            case R.id.page_num_text:
                // User touched the page number text view
                communicator.openNaviBox();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.gn_image:
                // Calculate touched position as a percentage of the view size
                float X = rawTouch[0] / maxTouch[0] * 100;
                float Y = rawTouch[1] / maxTouch[1] * 100;

                // Provide location for guess
                communicator.submitGuess(
                        Integer.valueOf(pageNumText.getText().toString()),
                        X,
                        Y
                );

                // Debugging
                Log.d("ScavengerTouch", "Raw Coordinates are: " + rawTouch[0] + "," + rawTouch[1]);
                Log.d("ScavengerTouch", "Max Coordinates are: " + maxTouch[0] + "," + maxTouch[1]);
                Log.d("ScavengerTouch", "Adj Coordinates are: " + X + "," + Y);

                break;
            case R.id.page_num_text:
                // User long touched the page number text view
                communicator.showBookmarkDialog(Integer.valueOf(pageNumText.getText().toString()));
                break;
            default:
                break;
        }

        // Returning true consumes the long press, so no click follows it on the same view.
        return true;
    }

    /**
     * Only ACTION_DOWN is recorded, so the saved point is where the finger first landed. That is
     * the point the following long press uses.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // If this is the start of a touch event...
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {

            // Capture the dimensions of the touched view and the touch position
            maxTouch[0] = view.getWidth();
            maxTouch[1] = view.getHeight();
            rawTouch[0] = motionEvent.getX();
            rawTouch[1] = motionEvent.getY();
        }

        /* We want to continue all other events as normal, return false
        * We need to listen and record current dimensions
         */
        return false;
    }
}

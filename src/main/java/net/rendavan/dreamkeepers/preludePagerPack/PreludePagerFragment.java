/*
 * Shows one prelude page. The fragment inflates its layout, labels it with the page number, starts
 * a PageImageLoader for the image and forwards user gestures to the host activity through
 * PageListener. onTouch records where a press landed and the view size at that moment. A long
 * press on the image turns that position into percentages and submits it as a guess, and a long
 * press on the number opens the bookmark dialog. A tap on the number opens navigation, and a tap
 * on the image hides the keyboard and toggles a fade of the number. The listener is bound in
 * onAttach and cleared in onDestroyView.
 */
package net.rendavan.dreamkeepers.preludePagerPack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class PreludePagerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    AlphaAnimation fadeAnimation;
    /**
     * These hold the last press position and the view size at that press; onTouch writes them and
     * onLongClick divides one by the other.
     */
    private float[] rawCoords = {0,0};
    private float[] maxCoords = {0,0};

    public interface PageListener{
        void showBookmarkDialog(int page);
        void submitGuess(int pageNum, float x, float y);
        void hideKeyboard();
        void openNavigation();
    }
    public PageListener listener;

    TouchImageView imageView;
    TextView pageNumView;
    ProgressBar progressBar;
    /**
     * True while the page number is fully visible; toggleAnimation flips it on each image tap.
     */
    boolean animationStopped = true;
    /**
     * The 1-based page shown here; it stays 0 if no arguments were supplied.
     */
    int pageNumber = 0;

    public PreludePagerFragment(){
        super();
        Log.d("PreludePagerFrag","New Fragment made");
    }
    
    private void toggleAnimation(){

        // The fade runs from full to zero opacity over 500 ms, and fillAfter keeps the label
        // hidden afterwards; clearing the animation shows it again at once.
        if(animationStopped){
            pageNumView.startAnimation(fadeAnimation);
            animationStopped = false;
        }
        else{
            pageNumView.clearAnimation();
            animationStopped = true;
        }

    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        Activity mainAct = null;
        if (context instanceof Activity) {
            mainAct = (Activity)context;
        }
        try {
            // With a non-Activity context mainAct stays null, and casting null succeeds, so
            // listener is null and the null-checked callbacks in onClick do nothing.
            listener = (PageListener) mainAct;
        }
        catch (ClassCastException e){
            throw new ClassCastException(mainAct.toString() + " must implement PageListener");
        }
        catch (Exception excep){
            Log.d("PreludePagerFrag","activity cast may have failed");
            excep.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("BG","Creating View");
        fadeAnimation = new AlphaAnimation(1,0);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.prelude_pager_fragment_layout, container, false);

        if(getArguments() != null) {
            // Adds one to the pager position, so index 0 becomes page 1.
            pageNumber = getArguments().getInt("Position")+1;
            TextView pageNumDisplay = rootView.findViewById(R.id.page_num_text);
            pageNumDisplay.setText(String.valueOf(pageNumber));
        }

        pageNumView = rootView.findViewById(R.id.page_num_text);

        if(pageNumView!=null){
            pageNumView.setOnLongClickListener(this);
            pageNumView.setOnClickListener(this);
        }

        imageView = rootView.findViewById(R.id.prelude_image);
        
        if(imageView != null) {
            imageView.setOnTouchListener(this);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
        }

        progressBar = rootView.findViewById(R.id.prelude_progress_bar);

        //Pad and prefix page number
        String pageRequest = String.valueOf(pageNumber);
        // Left-pads the page to four digits for the image file name, so page 5 becomes "0005".
        while (pageRequest.length() < 4) {
            pageRequest = "0" + pageRequest;
        }
        Log.d("Prelude/Debug", "Page request padded to " + pageRequest);

        //This is here to catch any attempt to request page 0
        if (pageRequest.equals("0000"))
        {
            Log.d("Prelude/Debug", "Page request is 0, no request");
            return null;
        }
        String localizedPage = getResources().getString(R.string.prelude_page_url) + pageRequest + ".jpg";
        String defaultPage = "https://www.comic-pages.example/images/PreludeNew/P" + pageRequest + ".jpg";

        // The loader receives the views so that, after downloading, it can set the image, hide the
        // spinner and raise the label.
        PageImageLoader imageLoader = new PageImageLoader(getActivity(), imageView, pageNumView, progressBar, localizedPage, defaultPage, pageNumber++);
        imageLoader.execute();

        pageNumView.bringToFront();
        imageView.setBackgroundColor(Color.TRANSPARENT);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prelude_image:
                if (listener != null) {
                    listener.hideKeyboard();
                    toggleAnimation();
                }
                break;
            case R.id.page_num_text:
                if (listener != null) {
                    listener.openNavigation();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.prelude_image:
                // Converts the press into percentages of the view size; for example, a press at x
                // 540 in a view 1080 pixels wide gives 50. The values come from the last
                // ACTION_DOWN, which onTouch records before the long press fires.
                float xPos = rawCoords[0] / maxCoords[0] * 100;
                float yPos = rawCoords[1] / maxCoords[1] * 100;

                Log.d("ScavengerTouch","Raw Coordinates are: " + rawCoords[0] + "," + rawCoords[1]);
                Log.d("ScavengerTouch","Max Coordinates are: " + maxCoords[0] + "," + maxCoords[1]);
                Log.d("ScavengerTouch","Adj Coordinates are: " + xPos + "," + yPos);

                // The page number is parsed back from the label text that onCreateView set.
                listener.submitGuess(Integer.valueOf(pageNumView.getText().toString()),xPos,yPos);
                break;
            case R.id.page_num_text:
                listener.showBookmarkDialog(Integer.valueOf(pageNumView.getText().toString()));
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false passes the event on to the image view's own zoom handling and to the
        // click and long-click listeners.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
            maxCoords[0] = v.getWidth();
            maxCoords[1] = v.getHeight();
            rawCoords[0] = event.getX();
            rawCoords[1] = event.getY();
        }
        return false;
    }

}

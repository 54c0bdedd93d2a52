/*
 * Shows a horizontal strip of image buttons built from the "imageResources" array in the fragment
 * arguments, and scrolls it back and forth automatically. onCreateView inflates the layout and
 * reads the arguments. After 200 ms addImagesToView fills llScroller, and 100 ms later the scroll
 * state is reset and scrollRunnable starts reposting itself on scrollhandler. Tapping a button
 * starts the activity named by "className", passing the button index. Sizes are read only after
 * these delays, since getWidth and getHeight return 0 before the first layout pass.
 */
package com.elterio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FragmentSroller extends Fragment {
    /**
     * Fully qualified activity class name from the "className" argument, resolved with
     * Class.forName on each tap.
     */
    private String cls;
    int[] imageResourceIds;
    private HorizontalScrollView hlScroller;
    private LinearLayout llScroller;
    private Handler scrollhandler;
    private boolean leftToRight;
    private int pos;
    private long scrollLimit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	View rootView = inflater.inflate(R.layout.fragment_scrolling_slider,
		container, false);
	// The arguments bundle is required: a null bundle makes the next line throw.
	Bundle args = getArguments();
	this.cls = args.getString("className");
	this.imageResourceIds = args.getIntArray("imageResources");
	this.hlScroller = (HorizontalScrollView) rootView
		.findViewById(R.id.hlScroller);
	llScroller = (LinearLayout) rootView.findViewById(R.id.llScroller);

	new Handler().postDelayed(new Runnable() {

	    @Override
	    public void run() {
		// The page may have been replaced during the wait
		if (getActivity() == null)
		    return;
		addImagesToView(imageResourceIds, cls);
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
			scrollhandler = new Handler();
			leftToRight = true;
			pos = 0;

			// Forward travel turns back once pos reaches this value; for example, a 2000 px wide
			// strip gives a limit of 1488.
			scrollLimit = llScroller.getWidth() - 512;

			scrollhandler.postDelayed(scrollRunnable, 100);

		    }
		}, 100);
	    }
	}, 200);

	return rootView;
    }

    /**
     * Moving forward, pos advances 10 px if the view kept up, otherwise it resyncs to the scroll
     * position plus 1. Moving back, it steps 1 px below the current scroll. The runnable reposts
     * itself every 10 ms while the fragment is attached.
     */
    Runnable scrollRunnable = new Runnable() {
	public void run() {

	    // Scrolling ends once the fragment is gone
	    if (getActivity() == null)
		return;
	    if (leftToRight) {
		if (pos == hlScroller.getScrollX() + 1
			|| pos > hlScroller.getScrollX() + 1)
		    pos = pos + 10;
		else
		    pos = hlScroller.getScrollX() + 1;

	    } else {
		pos = hlScroller.getScrollX() - 1;
	    }
	    // Direction flips here: with scrollLimit 1488, a pos of 1490 turns scrolling back, and
	    // backward steps continue until pos is 0 or less.
	    if (pos >= scrollLimit)
		leftToRight = false;
	    else if (pos <= 0)
		leftToRight = true;

	    hlScroller.scrollTo(pos, 0);
	    scrollhandler.postDelayed(scrollRunnable, 10);
	}
    };

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
    }

    public void addImagesToView(int[] img, final String cls) {

	for (int i = 0; i < img.length; i++) {
	    // Copied to a final local so that each click listener captures its own button's index.
	    final int pos = i;

	    Button imageButton = new Button(getActivity());

	    imageButton.setBackgroundResource(img[i]);
	    imageButton.setText("position" + i);
	    imageButton.setTextColor(80000000);
	    imageButton.setTag(i);

	    imageButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();

		    try {
			intent.setClass(getActivity(), Class.forName(cls));
		    } catch (ClassNotFoundException e) {
			e.printStackTrace();
		    }

		    // The extra carries the zero-based index, so the third button sends "slider_image_2".
		    intent.putExtra("strText", "slider_image_"
			    + pos);
		    startActivity(intent);

		}
	    });

	    // Each button is a square as tall as the strip, with 24 px side margins and 10 px top and
	    // bottom margins.
	    int  imgHeight = llScroller.getHeight();
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		   imgHeight, imgHeight);
	    params.setMargins(24, 10, 24, 10);

	    imageButton.setLayoutParams(params);

	    llScroller.addView(imageButton);
	}
    }
}

/*
 * Turns incoming audio frames into a scrolling bar graph of loudness. Each frame passed to
 * updateVisualizer(float[]) is reduced to a peak gain and appended twice. The gains are smoothed,
 * clamped and squared into mValues, then scaled into pixel heights in mHeights. onDraw paints each
 * height as a two-pixel column centred vertically. While playing, the view follows the newest
 * columns; otherwise horizontal drags move offset. The attached Visualizer's callbacks only
 * trigger redraws, and the Visualizer is released when the view is detached.
 */
package com.priridor.beats.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.priridor.beats.R;

import java.util.ArrayList;

public class BeatsVisualizer2 extends View {

    private Paint mForePaint = new Paint();
    /**
     * Last frame received; onDraw paints nothing while it is null, so nothing shows before the
     * first frame arrives.
     */
    private float [] mFrame;
    private Visualizer mVisualizer;

    /**
     * mValues, smoothedGains and mHeights grow in step, two entries per frame, so index i refers
     * to the same sample in all three.
     */
    private ArrayList<Double> mValues;
    ArrayList<Double> smoothedGains = new ArrayList<>();
    private ArrayList<Integer> mHeights;
    /**
     * Entry count of the three lists, used as the index of their last elements; it is always even.
     */
    private int mLength = 0;
    /**
     * Index of the first height drawn when not playing, kept within 0..mLength by trap.
     */
    private int offset;
    private boolean playing;
    private boolean plot = true;
    private int count = 0;

    //drawing utilities
    private Paint selectedLinePaint; //for selected region
    private Paint selectedBkgndLinePaint; //bkgnd of the selected region
    private Paint mPlaybackLinePaint; //paint used in drawing the moving play head
    private double center;
    private double front;
    private double last;
    private boolean mTouchDragging;
    private float mTouchStart;

    public BeatsVisualizer2(Context context) {
        super(context);
        initialize();
    }

    public BeatsVisualizer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BeatsVisualizer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public BeatsVisualizer2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    void initialize() {
        mFrame = null;

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);

        mForePaint.setColor(ContextCompat.getColor(getContext(), R.color.waveform_selected));
        selectedLinePaint = new Paint();
        selectedLinePaint.setStrokeWidth(1f); //thicker than bkgnd
        selectedLinePaint.setAntiAlias(false);
        selectedLinePaint.setColor(getResources().getColor(R.color.waveform_selected));

        selectedBkgndLinePaint = new Paint();
        selectedBkgndLinePaint.setAntiAlias(false);
        selectedBkgndLinePaint.setColor(getResources().getColor(R.color.waveform_unselected_bkgnd_overlay));

        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setColor(getResources().getColor(R.color.playback_indicator));
    }
    public void setPlaying(Boolean isplaying){
        playing = isplaying;
    }

    /**
     * Only forwards to the Visualizer, so setupVisualizerFxAndUI must have run first or
     * mVisualizer is null.
     */
    public void setEnabled(boolean enable) {
        mVisualizer.setEnabled(enable);
    }

    public void updateVisualizer() {
        invalidate();
    }

    /**
     * resetVisualizer must be called before the first frame, because mValues and mHeights start
     * out null.
     */
    public void updateVisualizer(float[] frame) {
        mFrame = frame;

        double g = getFrameGain(frame);

        // Peaks at or below 0.15 count as silence and flatten to zero.
        if (g <= .15) {
            g = 0.0;
        }
        // Each frame is stored twice so it fills two columns of the graph.
        smoothedGains.add(g);
        smoothedGains.add(g);
        mLength += 2;

        smoothGains();
        computeDoubles();
        computeInts();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFrame == null) {
            return;
        }

        // Number of two-pixel columns that fit; for example, 1080 px gives 540 columns.
        int width = getMeasuredWidth()/2;
        int height = getMeasuredHeight();

        int offs = offset;
        // With 700 heights and 540 columns while playing, offs becomes 160, so the last 540
        // samples are shown.
        if(playing && (width < mHeights.size())){
            // while playing, follow the newest samples
            offs = mHeights.size() - width;
        }

        // Can be zero or less when offset sits at mLength, leaving only background columns.
        int len = mHeights.size() - offs;

        // draw waveform
        int hh = height/2;
        if(len > width) len = width;
        int ii;
        // Heights of 25 px or less are drawn as a one-pixel line at the centre rather than a bar.
        for (ii=0; ii < len; ii++)
        {
            //draw a background line tall enough to cover the highlight

            drawWaveformLine(canvas,ii, 0, height, selectedBkgndLinePaint);
            //draw a gain line
            drawWaveformLine(canvas, ii, hh - ((mHeights.get(ii + offs)>25) ? mHeights.get(ii + offs) : 0), hh + 1 + ((mHeights.get(ii + offs)>25) ? mHeights.get(ii + offs) : 0), selectedLinePaint);
        }

        //draw background line tall enough to cover the rest of the highlight
        for (; ii < width; ii++) {
            // Columns past the end of the data still get the background, so the whole width is
            // covered.
            drawWaveformLine(canvas,ii, 0, height, selectedBkgndLinePaint);
        }

    }

    protected void drawWaveformLine(Canvas canvas, int xx, int y1, int y2, Paint paint)
    {
        // each sample is drawn two pixels wide
        canvas.drawLine(xx * 2, y1, xx * 2, y2, paint);
        // Column xx covers x = 2xx and 2xx-1, so column 0 starts at x = -1, just off the left
        // edge.
        canvas.drawLine(xx * 2 - 1, y1, xx * 2 - 1, y2, paint);
    }

    public double getFrameGain(float[] data)
    {
        float max = 0f;
        int totalFrames = data.length;
        // Reads indices 1, 5, 9, … only; an empty array yields 0.
        for(int i=1; i<totalFrames; i+=4)
        {
            if(Math.abs(data[i]) > max){
                max = Math.abs(data[i]);
            }
        }
        Log.i("Test", "" + max);
        return max;
    }

    private void computeDoubles(){
        // Only the two entries just added are read. Each is clamped to 0..3 and squared, so a gain
        // of 0.5 becomes 0.25.
        double r = smoothedGains.get(mLength-1);
        double l = smoothedGains.get(mLength-2);

        if(r < 0){
            r = 0;
        }

        if(r > 3){
            r = 3;
        }

        if(l < 0){
            l = 0;
        }

        if(l > 3){
            l = 3;
        }
        // The newest gain is appended before the older one, reversing the pair's order in mValues.
        mValues.add(r*r);
        mValues.add(l*l);
    }

    public void resetVisualizer() {
        // Starts a fresh graph; offset is kept and is only brought back into 0..mLength by the
        // next drag.
        mHeights = new ArrayList<>();
        mValues = new ArrayList<>();
        smoothedGains = new ArrayList<>();
        mLength = 0;
    }

    private void smoothGains(){
        // Once there are more than 10 entries, only the last 10 are re-averaged. Older entries
        // settle after being smoothed several times. At 10 or fewer, the whole list is averaged.
        if (mLength - 10 > 0) {
            for (int i = mLength - 10; i < mLength - 1; ++i) {
                // Averaging works in place, so the left neighbour used here has already been
                // smoothed in this pass.
                smoothedGains.set(i, smoothedGains.get(i - 1) / 3 + smoothedGains.get(i) / 3 + smoothedGains.get(i + 1) / 3);
            }
            smoothedGains.set(mLength - 1, smoothedGains.get(mLength - 2) / 2 + smoothedGains.get(mLength - 1) / 2);
        } else if (mLength > 2) {
            smoothedGains.set(0, smoothedGains.get(0) / 2 + smoothedGains.get(1) / 2);
            for (int i = 1; i < mLength - 1; ++i) {
                smoothedGains.set(i, smoothedGains.get(i - 1) / 3 + smoothedGains.get(i) / 3 + smoothedGains.get(i + 1) / 3);
            }
            smoothedGains.set(mLength - 1, smoothedGains.get(mLength - 2) / 2 + smoothedGains.get(mLength - 1) / 2);
        }
    }

    private void smoothHeights(){
        // Re-smooths the last five heights (all of them while mLength is 4). Each third is divided
        // as an integer, so 10, 10, 10 averages to 9.
        if (mLength - 4 > 0) {
            for (int i = mLength - 5; i < mLength - 1; ++i) {
                mHeights.set(i, mHeights.get(i - 1)/3 + mHeights.get(i)/3 + mHeights.get(i + 1)/3);
            }
            mHeights.set(mLength - 1, mHeights.get(mLength - 2)/2 + mHeights.get(mLength - 1)/2);
        } else if (mLength > 2) {
            mHeights.set(0, (int)(mHeights.get(0)/2.0 + mHeights.get(1)/2.0));
            for (int i = 1; i < mLength - 1; ++i) {
                mHeights.set(i, mHeights.get(i - 1)/3 + mHeights.get(i)/3 + mHeights.get(i + 1)/3);
            }
            mHeights.set(mLength - 1, mHeights.get(mLength - 2)/2 + mHeights.get(mLength - 1)/2);
        }
    }

    private void computeInts(){
        // The full-scale value of 1.0 reaches 10 px short of the centre; at 400 px height, h =
        // 190, and 0.25 gives 47 px.
        int h = getMeasuredHeight()/2 - 10 ;
        mHeights.add((int) (mValues.get(mLength - 2) * h));
        mHeights.add((int)(mValues.get(mLength - 1) * h));

        smoothHeights();

        Log.i("Test height", "" + mValues.get(mLength-1)*h);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                waveformTouchMove(event.getX());
                break;
        }
        return true;
    }

    public void setupVisualizerFxAndUI(int audioSessionId) {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(audioSessionId);
        // Uses the largest capture size the device supports.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Only FFT capture is requested, at half the maximum rate. The captured bytes are not used
        // here; each callback just redraws.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        updateVisualizer();
                    }
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        updateVisualizer();
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the native audio effect tied to the session.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
    }

    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
    }

    public void waveformTouchMove(float x) {
        // The shift is measured from the touch-down point on every move, so holding 100 px to the
        // left of it adds 10 to offset per move event.
        offset = trap((int)(offset + (mTouchStart - x)/10));
        invalidate();
    }

    // keep position value within allowable range
    private int trap(int pos) {
        if (pos < 0)
            pos = 0;
        // Upper bound is mLength, not the drawable width, so the graph can be scrolled until no
        // data shows.
        if (pos > mLength)
            pos = mLength;
        return pos;
    }
}

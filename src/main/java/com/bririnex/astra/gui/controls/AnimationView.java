package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.ScalingUtilities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to display an animation on a View. The animation is a set of images,
 * each scaled to fit the View.
 */
public class AnimationView extends View {

    /**
     * Listener fired when the animation is started or stopped. Used to detect
     * the end of the gif.
     */
    public interface AnimationListener {
        public void onAnimationEnd();

        public void onAnimationStart();
    }

    /**
     * This view's frame list, set by setupAnimation and cleared by onDetachedFromWindow.
     */
    private int[] mAnimationResId;
    /**
     * -1 means no animation set; initAnimationView sets up only for ids above 0.
     */
    private int mFramesArrayResId = -1;
    /**
     * Starts at -1 because the timer increments before each redraw, so the first tick draws frame
     * 0. onAnimationStart fires on the second tick, when the position is 0. With 3 frames at 100
     * ms, ticks at 0, 100 and 200 ms show frames 0 to 2. The tick at 300 ms moves to 3, and the
     * tick at 400 ms ends the animation.
     */
    private int mFramePos = -1;
    private Timer mTimer;
    private AnimationListener mAnimationListener;

    private Paint mPaint;
    private int canvasSize;

    /**
     * Timer period in milliseconds, used while mFps is negative.
     */
    private final int DEFAULT_ANIM_FRAME_TIME = 100;

    // FPS = -1 means a Frame Per Second to default value.
    private int mFps = -1;

    // The current frame.
    private Bitmap mCurrentFrameBitmap;

    public AnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimationView();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimationView();
    }

    public AnimationView(Context context) {
        super(context);
        initAnimationView();
    }

    /**
     * Initialize the resources needed for the animation.
     */
    protected void initAnimationView() {
        if (isInEditMode())
            return;

        // Initialize the resources only if an animation array is set.
        if (mFramesArrayResId > 0) {
            // Setup errors such as an invalid array id are only logged, and no timer is left
            // running.
            try {
                // Create the Paint.
                mPaint = new Paint();

                // Initialize the Animation data.
                setupAnimation();
            } catch (Exception e) {
                Log.d("Error initAnimationView. " + e.getMessage());
            }
        }
    }

    /**
     * Draw the current frame. Redrawn on each Timer tick.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Recorded here for the measure methods, which use it as the wrap-content size. It
            // stays 0 until the first draw.
            canvasSize = canvas.getWidth();
            if (!isInEditMode()) {

                int canvasHeight = getMeasuredHeight();
                int canvasWidth = getMeasuredWidth();

                // Calculate the center.
                int canvasCenterX = canvasWidth / 2;
                int canvasCenterY = canvasHeight / 2;

                // Decode the current frame scaled to fit the view. The position is read once, as
                // the timer thread moves it; nothing is decoded before the animation is started.
                int framePos = mFramePos;
                if (mAnimationResId != null && framePos >= 0 && framePos < mAnimationResId.length) {
                    // Each draw decodes the frame again at the measured size. Once the position
                    // passes the last index, the previous bitmap is kept, so the final frame stays
                    // on screen.
                    mCurrentFrameBitmap = ScalingUtilities.decodeAndScaleResource(getResources(),
                            mAnimationResId[framePos], canvasWidth, canvasHeight,
                            ScalingUtilities.ScalingLogic.FIT);
                }

                // Centered the current frame.
                if (mCurrentFrameBitmap != null) {
                    canvas.drawBitmap(mCurrentFrameBitmap, canvasCenterX - mCurrentFrameBitmap.getWidth() / 2,
                            canvasCenterY - mCurrentFrameBitmap.getHeight() / 2, mPaint);
                }
            }

        } catch (OutOfMemoryError ex) {
            // On out-of-memory the animation restarts from the beginning, a collection is
            // requested and another draw is posted.
            setupAnimation();
            System.gc();
            postInvalidate();
            Log.e("Error in AnimationView onDraw. " + ex.getMessage());
        } catch (Exception ex) {
            setupAnimation();
            Log.e("Error in AnimationView onDraw. " + ex.getMessage());
        }
    }

    /**
     * Release the resources used.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further postInvalidate calls from the timer thread after detach.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mCurrentFrameBitmap != null && !mCurrentFrameBitmap.isRecycled()) {
            mCurrentFrameBitmap.recycle();
            mCurrentFrameBitmap = null;
        }
        mAnimationResId = null;
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by measure(int, int) and should
     * be overridden by subclasses to provide accurate and efficient measurement
     * of their contents.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent. The
     *                          requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent. The
     *                          requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // AT_MOST is treated like EXACTLY, so wrap_content inside a bounded parent takes the whole
        // offered size. Only UNSPECIFIED falls back to canvasSize.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // match parent.
            return specSize;
        } else {
            // wrap content
            return canvasSize;
        }
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int size = 0;
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // match parent.
            size = specSize;
        } else {
            // wrap content.
            size = canvasSize;
        }
        // The height is always 2 px larger than the chosen size; an exact 300 gives 302.
        size = size + 2;
        return size;
    }

    /**
     * Starts the animation.
     */
    public void startAnimationWithResId(int resId) {
        // The id must name a typed array of drawables. Calling again cancels the old timer and
        // restarts from the first frame.
        mFramesArrayResId = resId;
        initAnimationView();
    }

    /**
     * @return the AnimationListener
     */
    public AnimationListener getAnimationListener() {
        return mAnimationListener;
    }

    /**
     * Sets the AnimationListener to detect the end of the GIF.
     *
     * @param l the listener to set
     */
    public void setAnimationListener(AnimationListener l) {
        mAnimationListener = l;
    }

    /**
     * @return the Frame Per Second
     */
    public int getFps() {
        return mFps;
    }

    /**
     * Sets the frame per second.
     *
     * @param fps refresh in milliseconds
     */
    public void setFps(int fps) {
        // Used as the timer period in milliseconds, not as frames per second. 40 gives a frame
        // every 40 ms. 0 makes scheduleAtFixedRate throw IllegalArgumentException.
        mFps = fps;
    }

    /**
     * Stops the animation.
     */
    public void stopAnimation() {
        // onAnimationEnd is not fired, and mTimer is kept. Only a later setupAnimation schedules
        // frames again.
        if (mTimer != null)
            mTimer.cancel();
    }

    // ===============================================================================
    // Utility methods.
    // ===============================================================================
    private void setupAnimation() {
        mFramePos = -1;

        TypedArray arrayImage = getResources().obtainTypedArray(mFramesArrayResId);
        mAnimationResId = new int[arrayImage.length()];
        for (int i = 0; i < arrayImage.length(); i++) {
            // Entries that are not resources are stored as -1.
            mAnimationResId[i] = arrayImage.getResourceId(i, -1);
        }
        arrayImage.recycle();

        // The previous timer is cancelled so only one task advances mFramePos.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        TimerTask drawingTimerTask = new TimerTask() {
            // Runs on the Timer thread, which is why the redraw is requested with postInvalidate.
            public synchronized void run() {
                try {
                    if (mFramePos == 0) {
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationStart();
                        }
                    }

                    if (mFramePos < mAnimationResId.length) {
                        mFramePos++;
                        postInvalidate();
                    } else {
                        cancel();
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationEnd();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Error animation timer. " + ex.getMessage());
                }
            }
        };

        mTimer.scheduleAtFixedRate(drawingTimerTask, 0, (mFps < 0) ? DEFAULT_ANIM_FRAME_TIME : mFps);
    }
}

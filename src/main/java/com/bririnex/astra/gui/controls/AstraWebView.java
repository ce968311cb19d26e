package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.utils.Common;
import com.bririnex.astra.utils.Util;
import com.bririnex.phonetools.Log;

/**
 * The AstraWebView:
 * 1a) loads html text from a resource file or from a string
 * 1b) care of font size
 * 2) override touch interface for gestures
 */
public class AstraWebView extends WebView {
    /**
     * Resource name of the html file.
     */
    private int mResourceName = 0;
    /**
     * String of the html.
     */
    private String mHtml;

    private int textSize = 12;
    private int titleSize = 13;

    private boolean isScrollEnabled = false;


    private GestureDetector mGesture;

    public AstraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the scroll flag, defaulting to false. It must be
        // read before init, which uses it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AstaWebViewBase);
        isScrollEnabled = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees each event first. The WebView's own handling is skipped for any event
        // the detector reports as handled.
        return mGesture.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    private void init() {
        if (isInEditMode())
            return;
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("Webview onFling has been called!");
                try {

                    // A fling counts as a swipe only with under 250 px of vertical drift, over 120
                    // px of horizontal travel and over 200 px/s of horizontal speed. For example,
                    // 150 px leftward at 300 px/s sends SWIPE_LEFT.
                    if (Math.abs(e1.getY() - e2.getY()) > 250)
                        return false;
                    // right to left swipe
                    if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                        Log.i("Webview Right to Left");
                        // Sent only within the app; receivers must register for this exact action
                        // string.
                        Intent i = new Intent(Common.SWIPE_LEFT);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                    } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                        Log.i("Webview Left to Right");
                        Intent i = new Intent(Common.SWIPE_RIGHT);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                    }
                } catch (Exception e) {
                    // nothing
                }
                // Always false, so the detector never marks a fling as consumed.
                return false;
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // This must come after setOnLongClickListener, because setting a long-click listener makes
        // the view long-clickable again.
        setLongClickable(false);

        setWebChromeClient(new WebChromeClient() {
        });

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // A fully transparent color, so the parent shows through.
        setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Looked up by reflection because setLayerType exists only from API 11. Any
                // failure leaves the default layer type.
                this.getClass().getMethod("setLayerType", int.class, Paint.class)
                        .invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
            } catch (Exception e) {
            }
        }
        // The listener is added only when the flag is false during construction.
        if (!isScrollEnabled) {
            this.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While scrolling is off, a move is given to the detector (for swipes) and
                    // consumed, so the page does not scroll. Other events go on to onTouchEvent,
                    // which gives them to the detector, so it sees each event once.
                    if (!isScrollEnabled && event.getAction() == MotionEvent.ACTION_MOVE) {
                        mGesture.onTouchEvent(event);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Enable or disable the scrolling for this webview.
     *
     * @param enabled true enable the scrolling, false disable it.
     */
    public void setScrollEnabled(boolean enabled) {
        // Changes after construction do not add or remove the touch listener set in init.
        isScrollEnabled = enabled;
    }

    /**
     * Reloads the html depending on the resource.
     */
    private void reloadData() {
        try {
            //avoid android preview crash
            if (isInEditMode()) {
                return;
            } else if (mResourceName > 0) {

                //Get the html from the resource file.
                String html2display = Util.getHtlmContent(mResourceName, getResources());
                getSettings().setDefaultTextEncodingName("utf-8");
                // The html is used as a format string: %1 receives textSize and %2 titleSize, so a
                // literal percent sign must be written as %%.
                loadDataWithBaseURL(null, String.format(html2display, textSize, titleSize), "text/html", "UTF-8", null);
            } else if (!TextUtils.isEmpty(mHtml)) {
                getSettings().setDefaultTextEncodingName("utf-8");
                loadDataWithBaseURL(null, String.format(mHtml, textSize, titleSize), "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            // Format or load errors are only printed, and the previously loaded page stays.
            e.printStackTrace();
        }
    }

    /**
     * Sets/updates the html to display in the webview
     *
     * @param html the html to set
     */
    public void setHtml(final String html) {
        mHtml = html;
        reloadData();
    }


    /**
     * @return the resource name of the html
     */
    public int getResourceName() {
        return mResourceName;
    }

    /**
     * Sets the resource name where to get the html.
     *
     * @param resourceName resource name of the html
     */
    public void setResourceName(int resourceName) {
        mResourceName = resourceName;
        reloadData();
    }

    /**
     * Each size setter reloads the whole page.
     */
    public void setTextSize(int size) {
        textSize = size;
        reloadData();
    }

    public void setTitleSize(int size) {
        titleSize = size;
        reloadData();
    }

}

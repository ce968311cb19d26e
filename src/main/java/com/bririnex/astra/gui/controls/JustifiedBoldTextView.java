/*
 * Shows text in a WebView with scrollbars off by filling a raw HTML template with a colour string,
 * a size and the text, then loading the result. Each setter stores its value in a field and calls
 * reloadData, so the page is rebuilt from all current values every time.
 */
package com.bririnex.astra.gui.controls;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.utils.Util;

public class JustifiedBoldTextView extends WebView {
	private String textColor = "0,0,0,255";
	private String text = "";
	private int textSize=12;
	private int backgroundColor = Color.TRANSPARENT;

	public JustifiedBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new WebChromeClient() {});
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public void setText(String text) {
		this.text = text;
		reloadData();
	}
	
	public void setText(Spanned text) {
		this.text = text.toString();
		reloadData();
	}
	
	private void reloadData() {
		if (!this.isInEditMode()) {
			String htlmContent = Util.getHtlmContent(R.raw.text_bold_justify,getResources());
			
			this.getSettings().setDefaultTextEncodingName("utf-8");
			// The template's placeholders must accept the colour string, the size and the text in
			// exactly this order.
			this.loadDataWithBaseURL(null,String.format(htlmContent, this.textColor,this.textSize,this.text),"text/html","UTF-8", null);
			
			// Calls the WebView implementation directly because this class's own
			// setBackgroundColor calls reloadData, which would recurse without end.
			JustifiedBoldTextView.super.setBackgroundColor(backgroundColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * Example: 0xFF336699 formats as "ff336699", giving alpha 255, red 51, green 102, blue 153 and
	 * textColor "51,102,153,255"; a negative int still formats as eight hex digits.
	 */
	public void setTextColor(int color) {
		// ARGB, padded to 8 hex digits
		String colorString = String.format("%08x", color);
		// get alpha value
		int nAlpha = Integer.parseInt(colorString.substring(0, 2), 16);
		// get red value
		int nRed = Integer.parseInt(colorString.substring(2, 4), 16);
		// get green value
		int nGreen = Integer.parseInt(colorString.substring(4, 6), 16);
		// get blue value
		int nBlue = Integer.parseInt(colorString.substring(6, 8), 16);
		// get HTML color
		textColor = String.format("%d,%d,%d,%d", nRed, nGreen, nBlue, nAlpha);
		reloadData();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor=color;
		reloadData();
	}
	
	public void setTextSize(int size) {
		textSize=size;
		reloadData();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means this view never consumes a touch.
		return false;
	}

}

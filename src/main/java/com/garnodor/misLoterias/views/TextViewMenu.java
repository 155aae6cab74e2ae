/*
 * Gives every menu label the Roboto Light font loaded from the app's assets and opaque white text,
 * whichever of the three constructors is used.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A specific TextView for all the menu buttons.
 */
public class TextViewMenu extends TextView {
	
	public TextViewMenu(Context context) {
		super(context);
		init(context);
	}
			
	public TextViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		String font = "fonts/Roboto-Light.ttf";		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
		setTypeface(tf);
		// The value is ARGB with alpha ff, meaning fully opaque white.
		setTextColor(Color.parseColor("#ffffffff"));
	}
}

/*
 * Replaces the text view's typeface with a regular or a bold Arial font file from assets. It picks
 * bold when the typeface already set by the superclass constructor, for instance from layout
 * attributes, is bold.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A specific TextView for the standard font used in the app (Arial).
 */
public class TextViewSansation extends TextView {
	private final String BOLD = "bold";

	public TextViewSansation(Context context) {
		super(context);
		init(context);
	}

	public TextViewSansation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	

	private void init(Context context) {
		String font = "fonts/Arial_n.ttf";
		
		// Read after super has applied any attributes, so a bold style in the layout switches to
		// Arialbd.ttf, while no typeface keeps the regular file.
		Typeface typefaceBefore = getTypeface();		
		
		if (typefaceBefore != null && typefaceBefore.isBold()) {
			font = "fonts/Arialbd.ttf";
		}
		Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
		setTypeface(tf);		
	}
}

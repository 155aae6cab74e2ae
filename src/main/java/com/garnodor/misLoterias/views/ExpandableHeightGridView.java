/*
 * Lets a grid measure to the full height of all its rows when expanded is set, so it can sit
 * inside a scroll view at full length; otherwise it measures like a plain GridView.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView que, expandido, mide la altura de todo su contenido, para ir dentro de un ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

	/**
	 * Starts false. setExpanded does not request a layout itself, so the new value takes effect at
	 * the next measure pass.
	 */
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Sin límite de altura (el mayor valor que admite MeasureSpec) se miden todas las filas
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

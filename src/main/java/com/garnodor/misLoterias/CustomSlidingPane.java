/*
 * Sliding pane that only intercepts touches near its left and right edges.
 */
package com.garnodor.misLoterias;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSlidingPane extends SlidingPaneLayout {

    public CustomSlidingPane(Context context, AttributeSet atributos) {
        super(context, atributos);
    }

    /**
     * With width 1000, getWidth()/5 is 200: x between 200 and 800 returns false and children get
     * the touch, while other x goes to SlidingPaneLayout's own check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //Solo se intercepta el gesto cerca de los bordes (primer y último quinto del ancho)
        return (event.getX() > getWidth()/5 && event.getX() < getWidth() - getWidth()/5) ? false : super.onInterceptTouchEvent(event);
    }
}

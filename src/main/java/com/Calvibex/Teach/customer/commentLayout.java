/*
 * A LinearLayout that can be shifted vertically by a fraction of its own height. When the view has
 * not been measured yet, it waits for the next pre-draw pass and applies the shift then.
 */
package com.Calvibex.Teach.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class commentLayout extends LinearLayout {

	private float yFraction = 0.0f;
	public commentLayout(Context context) {
		super(context);
	}

	public commentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public commentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public void setYFraction(float fraction) {
	    this.yFraction = fraction;

	    if (getHeight() == 0) {
	        // not laid out yet: apply the fraction once the height is known
	        if (preDrawListener == null) {
	            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// The listener removes itself first and then reapplies the stored
						// yFraction, so only the last value set before layout takes effect.
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		                setYFraction(yFraction);
						return true;
					}
				};
	            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	        }
	        return;
	    }

	    // Example: a height of 400 and a fraction of 0.5 give a translationY of 200; a fraction of
	    // 1 shifts the view down by its full height, and negative values shift it up.
	    float translationY = getHeight() * fraction;
	    setTranslationY(translationY);
	}

}

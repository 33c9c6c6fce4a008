/*
 * Forces the image view to be square: it measures the way the parent class does, then sets the
 * height equal to the measured width, so the height spec has no effect on the final size.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a measured width of 120 pixels gives a 120 by 120 view.
        setMeasuredDimension(width, width);
    }
}

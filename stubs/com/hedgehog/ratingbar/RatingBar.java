/*
 * Stand-in for the hedgehog RatingBar library, which no registry here serves: a view that shows
 * the value given to setStar(float) as five stars, the rounded number of them filled.
 */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RatingBar extends TextView {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStar(0);
    }

    public void setStar(float star) {
        int filled = Math.round(star);
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            stars.append(i < filled ? '\u2605' : '\u2606');
        }
        setText(stars);
    }
}

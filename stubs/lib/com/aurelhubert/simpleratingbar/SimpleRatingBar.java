// Stand-in for the SimpleRatingBar library (com.aurelhubert.simpleratingbar), which is not served: only the members this app calls.
package com.aurelhubert.simpleratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars; the first "rating" of them are filled. A tap on star n sets the rating to
 * n and tells the listener. setRating alone does not call the listener.
 */
public class SimpleRatingBar extends LinearLayout {

    public interface SimpleRatingBarListener {
        void onValueChanged(int rating);
    }

    private static final int STARS = 5;
    private static final int FILLED = Color.parseColor("#FFC107");
    private static final int EMPTY = Color.LTGRAY;

    private SimpleRatingBarListener listener;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= STARS; i++) {
            final int value = i;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRating(value);
                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public void setRating(int rating) {
        for (int i = 0; i < STARS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? FILLED : EMPTY);
        }
    }

    public void setListener(SimpleRatingBarListener listener) {
        this.listener = listener;
    }
}

/*
 * A ScrollView that tells one registered listener each time its scroll position changes. The
 * listener is set or replaced with setOnScrollViewListener, and with no listener scrolling works
 * as usual with no callback.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public OnScrollViewListener mListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        // The superclass is called first so the view's own scroll handling finishes before the
        // listener is told.
        super.onScrollChanged(x, y, oldx, oldy);

        if(mListener != null)
        {
            // The callback passes the listener itself, not this view or the x/y offsets, so a
            // receiver has to get the position some other way.
            mListener.onScrollChanged(mListener);
        }
    }

    public void setOnScrollViewListener(OnScrollViewListener l)
    {
        this.mListener = l;
    }

    public interface OnScrollViewListener
    {
        public void onScrollChanged(OnScrollViewListener listener);
    }

}

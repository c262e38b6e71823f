/*
 * Extends ViewFlipper so that every page change reaches one listener, and draws a row of page dots
 * over the children. The two show methods are routed through setDisplayedChild, which calls the
 * listener once the parent has settled the index. dispatchDraw paints the dots after the children
 * on each redraw and reads getDisplayedChild, so the dark dot follows the shown page.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells a listener after every page change and draws one point per page at its
 * bottom, the shown page darker than the others.
 */
public class DecentViewFlipper extends ViewFlipper {

    /**
     * At most one listener is held; setting a new one replaces the old, and setting null turns the
     * callbacks off.
     */
    private OnViewFlipperFlippedListener listener;
    /**
     * The same Paint is used for every dot; only its colour changes from dot to dot.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnViewFlipperFlippedListener {
        void onViewFlipperFlipped(View childView, int childPos);
    }

    public DecentViewFlipper(Context context) {
        super(context);
    }

    public DecentViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewFlipperFlippedListener(OnViewFlipperFlippedListener listener) {
        this.listener = listener;
    }

    @Override
    public void showNext() {
        // ViewAnimator wraps indexes that fall out of range, so on the last of three pages this
        // asks for 3 and lands on 0.
        setDisplayedChild(getDisplayedChild() + 1);
    }

    @Override
    public void showPrevious() {
        setDisplayedChild(getDisplayedChild() - 1);
    }

    /**
     * showNext and showPrevious both end here, so the listener hears every flip.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (listener != null) {
            // This is read after super has applied the wrap, so the listener gets the real index,
            // e.g. 2 when showPrevious leaves page 0 of three.
            listener.onViewFlipperFlipped(getCurrentView(), getDisplayedChild());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The dots are drawn after the children, so they sit on top of the pages.
        drawPoints(canvas);
    }

    protected void drawPoints(Canvas canvas) {
        int pages = getChildCount();
        if (pages < 2) {
            return;
        }
        float radio = 4 * getResources().getDisplayMetrics().density;
        // Dots are 4 radii apart. With density 2 the radius is 8 px, so three dots on a 400 px
        // width start at (400 - 64) / 2 = 168 and fall at 168, 200 and 232, centred on 200.
        float x = (getWidth() - (pages - 1) * radio * 4) / 2;
        // Three radii up from the bottom edge, which leaves a radius of space below each dot.
        float y = getHeight() - radio * 3;
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == getDisplayedChild() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * radio * 4, y, radio, paint);
        }
    }
}

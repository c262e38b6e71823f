package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The same flipper without the page points, for pages that carry their own more/less buttons.
 */
public class DecentViewFlipperNoPoints extends DecentViewFlipper {

    public DecentViewFlipperNoPoints(Context context) {
        super(context);
    }

    public DecentViewFlipperNoPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawPoints(Canvas canvas) {
    }
}

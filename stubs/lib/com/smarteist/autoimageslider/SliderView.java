// Stand-in for the SliderView library (com.smarteist.autoimageslider), which is not served: only the members this app calls.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time, with a row of dots at the bottom, and moves to the
 * next page every scrollTimeInSec seconds once startAutoCycle is called. Direction 0 goes back,
 * 1 goes forward, 2 goes forward to the last page and then back to the first.
 */
public class SliderView extends FrameLayout {

    private SliderViewAdapter<?> adapter;
    private SliderAnimations transformAnimation;
    private int position;
    private int autoCycleDirection = 1;
    private int step = 1;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            next();
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setSliderView(this);
        position = 0;
        step = 1;
        refresh();
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        // The dots jump straight to the new page; WORM is the only value the app passes.
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.transformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        this.autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        this.unselectedColor = color;
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        this.scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    /** Shows the current page again, after a new adapter or a change of its data. */
    void refresh() {
        removeAllViews();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        if (position >= count) {
            position = count - 1;
        }
        View page = adapter.getView(this, position);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (transformAnimation != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(400);
            page.startAnimation(fade);
        }
        invalidate();
    }

    private void next() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        if (autoCycleDirection == 0) {
            position = (position - 1 + count) % count;
        } else if (autoCycleDirection == 1) {
            position = (position + 1) % count;
        } else {
            if (position + step < 0 || position + step >= count) {
                step = -step;
            }
            position += step;
        }
        refresh();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}

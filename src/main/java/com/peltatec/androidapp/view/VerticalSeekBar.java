package com.peltatec.androidapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically: the minimum is at the bottom and the maximum at the top.
 * The bar is laid out and drawn as a horizontal SeekBar turned by -90 degrees, so its width and
 * height are swapped toward the superclass.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener onSeekBarChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.onSeekBarChangeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The superclass's left and right paddings lie along the track, at the bottom and the top.
     */
    private void setProgressFromY(float y) {
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        if (length <= 0) {
            return;
        }
        float fraction = (getHeight() - getPaddingLeft() - y) / length;
        fraction = Math.max(0f, Math.min(1f, fraction));
        setProgressAndThumb(Math.round(fraction * getMax()));
    }

    /**
     * Sets the progress and moves the thumb to it. The superclass places the thumb along its own
     * width, so the swapped size is applied again afterwards.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}

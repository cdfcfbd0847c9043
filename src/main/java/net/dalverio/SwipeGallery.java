/*
 * Extends Gallery so that a fling moves exactly one item, by turning it into a single D-pad key
 * press, and adds callbacks for every scroll, every fling and the moment a scroll settles.
 * Settling is detected while drawing: a touch other than a press sets awaitingStop, and the next
 * child drawn with its left edge at 0 clears it and fires the scroll-ended callback once. Each
 * callback field starts as a no-op, so the gallery works before any setter is called.
 */
package net.dalverio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class SwipeGallery extends Gallery
{
    private OnScrollEndedListener onScrollEndedListener = new OnScrollEndedListener()
    {
        public void onScrollEnded()
        {
        }
    };
    private OnScrollListener onScrollListener = new OnScrollListener()
    {
        public void onScroll()
        {
        }
    };
    private boolean awaitingStop;

    private OnFlingListener onFlingListener = new OnFlingListener()
    {
        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        }
    };

    public SwipeGallery(Context context)
    {
        super(context);
    }

    public SwipeGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwipeGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnFlingListener(OnFlingListener onFlingListener)
    {
        this.onFlingListener = onFlingListener;
    }

    public void setOnScrollEndedListener(OnScrollEndedListener onScrollEndedListener)
    {
        this.onScrollEndedListener = onScrollEndedListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        onScrollListener.onScroll();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
    {
        // True when the finger ended right of where it started, which maps to the left key and the
        // previous item.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        onFlingListener.onFling(e1, e2, velocityX, velocityY);

        int keyCode;
        if (isScrollingLeft(e1, e2))
        {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        else
        {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // Gallery's own fling is replaced by one key step; returning true marks the fling handled.
        onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A press clears the flag while moves and releases set it, so only a gesture past its
        // first press can fire the callback.
        awaitingStop = event.getAction() != MotionEvent.ACTION_DOWN;
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        boolean value = super.drawChild(canvas, child, drawingTime);
        // Clearing the flag first makes the callback fire once per gesture, even though later
        // frames keep drawing a child at 0.
        if (child.getLeft() == 0 && awaitingStop)
        {
            awaitingStop = false;
            onScrollEndedListener.onScrollEnded();
        }
        return value;
    }

    public interface OnScrollEndedListener
    {
        void onScrollEnded();
    }

    public interface OnScrollListener
    {
        void onScroll();
    }

    interface OnFlingListener
    {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
}

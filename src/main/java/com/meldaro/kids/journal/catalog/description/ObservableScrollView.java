/*
 * A ScrollView that passes each scroll change to a listener and reports when scrolling has ended.
 * An end is reported in one of two ways. Either 200 ms pass with no vertical change after a drag
 * once the finger is up, or the finger lifts after such a timeout has already fired. touching and
 * scrolling are shared by the touch handler and the delayed runnable.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private Runnable scrollEndRunnable;

    public interface OnScrollListener {
        void onScrollChanged2(ObservableScrollView scrollView,
                              int x, int y, int oldx, int oldy);
        void onScrollEnded(ObservableScrollView scrollView);
    }

    private OnScrollListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The end-of-scroll timer restarts only when the vertical offset changes.
        if (Math.abs(oldt - t) > 0) {
            if (scrollEndRunnable != null) {
                removeCallbacks(scrollEndRunnable);
            }
            scrollEndRunnable = new Runnable() {
                @Override
                public void run() {
                    // No end is reported while the finger is still down, but scrolling is still
                    // cleared so the release can report it.
                    if (scrolling && !touching && scrollListener != null) {
                        scrollListener.onScrollEnded(ObservableScrollView.this);
                    }
                    scrolling = false;
                    scrollEndRunnable = null;
                }
            };
            postDelayed(scrollEndRunnable, 200);
        }
        if (scrollListener != null) {
            // Every change is forwarded, whether or not it restarted the timer.
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    private boolean touching;
    private boolean scrolling;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // A drag marks both flags. The end runnable may clear scrolling again before the
                // finger lifts.
                scrolling = true;
                break;
            case MotionEvent.ACTION_UP:
                // Covers a scroll that settled while the finger was down: the runnable cleared
                // scrolling, so the release reports the end.
                if (touching && !scrolling && scrollListener != null) {
                    scrollListener.onScrollEnded(this);
                }
                touching = false;
                break;
        }
        // The event always reaches ScrollView, so normal scrolling and flinging still work.
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public OnScrollListener getOnScrollListener() {
        return scrollListener;
    }
}

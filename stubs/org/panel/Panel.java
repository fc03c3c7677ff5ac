/*
 * Stand-in for the sliding Panel library (org.panel) used by the viewer layout: a LinearLayout
 * whose children are its content, but for its handle, the child tagged "handle", which stays shown
 * and opens or closes the panel when tapped. Closed (the start state) hides the content, open shows
 * it, with a fade when asked to animate. Panel.OnPanelListener hears onPanelOpened(panel) when it
 * opens and onPanelClosed(panel) when it closes.
 */
package org.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Panel extends LinearLayout {

    /** Listener: onPanelOpened(panel) once the panel is open, onPanelClosed(panel) once it is closed. */
    public interface OnPanelListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);
    }

    private boolean open;
    private OnPanelListener listener;
    private ValueAnimator animator;
    private View handle;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewWithTag("handle");
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOpen(!open, true);
                }
            });
        }
        showContent(open);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    /** Whether the panel is open. */
    public boolean v() {
        return open;
    }

    /** Opens or closes the panel, fading its content when animate is true. */
    public void setOpen(final boolean open, boolean animate) {
        if (open == this.open) {
            return;
        }
        this.open = open;
        float from = 0f;
        if (animator != null) {
            from = (Float) animator.getAnimatedValue();
            animator.cancel();
            animator = null;
        } else if (!open) {
            from = 1f;
        }
        if (!animate) {
            setContentAlpha(1f);
            showContent(open);
            notifyListener();
            return;
        }
        showContent(true);
        animator = ValueAnimator.ofFloat(from, open ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animator = null;
                setContentAlpha(1f);
                showContent(open);
                notifyListener();
            }
        });
        animator.start();
    }

    private void notifyListener() {
        if (listener != null) {
            if (open) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
    }

    private void showContent(boolean shown) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != handle) {
                getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
            }
        }
    }

    private void setContentAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != handle) {
                getChildAt(i).setAlpha(alpha);
            }
        }
    }
}

/*
 * Handles a tap on a page element by choosing one outcome in priority order. A link opens in the
 * browser; otherwise an ON_CLICK frame animation is started through AnimationScheduler; otherwise
 * the element's click action runs. The click action can swap the image, play a sound and move the
 * pager to another page. The page change waits for the click effect to finish, or runs at once
 * when there is no effect.
 */
package com.meldaro.kids.journal.viewer.clicks;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import base.ui.anim.view.effects.click.ClickEffect;

import com.meldaro.kids.journal.entity.ElementClickAction;
import com.meldaro.kids.journal.entity.FrameAnimation;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.entity.enums.AnimationStart;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.kids.journal.viewer.animation.AnimationFactory;
import com.meldaro.kids.journal.viewer.animation.AnimationScheduler;

public class ElementClickListener implements View.OnClickListener {

    private final Context context;
    private PageElement element;
    private final ViewPager pager;
    /**
     * Gates only the image swap; sound, effect and page jump still run when this is false.
     */
    private boolean enabled = true;

    public ElementClickListener(Context context, PageElement element, ViewPager pager) {
        this.context = context;
        this.element = element;
        this.pager = pager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onClick(final View v) {
        // The cast assumes this listener is attached only to ImageViews.
        final ImageView imageView = (ImageView) v;

        if (StringUtils.isNotBlank(element.link)) {
            AppUtils.openInBrowser(context, element.link);
            return;
        }

        // frame animation
        FrameAnimation frameAnimation = element.frameAnimation;
        if (frameAnimation != null && frameAnimation.start == AnimationStart.ON_CLICK) {
            AnimationScheduler.onElementClick(frameAnimation);
            return;
        }

        final ElementClickAction action = element.clickAction;

        if (action != null) {
            if (!StringUtils.isBlank(action.newImage) && enabled) {
                Bitmap bitmap = CatalogFiles.loadInfoBitmap(action.newImage, JournalActivity.journalId);
                imageView.setImageBitmap(bitmap);
            }
            if (!StringUtils.isBlank(action.sound)) {
                MusicPlayer.obtainInstance(context)
                        .playFile(action.sound);
            }

            Runnable animationEndTask = null;
            if (action.goToPage != null) {
                animationEndTask = new Runnable() {
                    @Override
                    public void run() {
                        // goToPage is 1-based, so goToPage 3 selects index 2, and only when the
                        // adapter holds at least 3 pages. Out-of-range values are ignored.
                        int pageIndex = action.goToPage - 1;
                        if (pageIndex >= 0 && pageIndex < pager.getAdapter().getCount()) {
                            pager.setCurrentItem(pageIndex, true);
                        }
                    }
                };
            }

            // NONE yields no effect, so the page jump then runs immediately in the else branch.
            ClickEffect anim = AnimationFactory.create(action.animation,
                    context, imageView);
            if (anim != null) {
                anim.start(animationEndTask);
            } else if (animationEndTask != null) {
                animationEndTask.run();
            }
        }
    }


}

package com.meldaro.kids.journal.viewer.pages.dragdrop;

import android.content.Context;

import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;

public class DragNDropView extends JournalPageView {
    public DragNDropView(Context context, JournalPage page, BlockableViewPager pager, int width, int height) {
        super(context, page, pager, width, height);
    }
}

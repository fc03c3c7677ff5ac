/*
 * Builds a memory card game: it picks random images from the page's elements, makes two cards of
 * each, shuffles them and lays them face down on a grid whose size comes from page properties.
 * Each cell gets its own FlipClickListener. Those listeners share static state, do the flipping
 * and matching, and call play() on this view once every pair is found. Card faces load through a
 * per-page bitmap cache, so both cards of a pair share one bitmap.
 */
package com.meldaro.kids.journal.viewer.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.ElementClickAction;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.util.LayoutCalculator;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.PageLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPairsView extends JournalPageView {
    /**
     * The back face shared by every card. If reading the configured back fails, it keeps the value
     * from an earlier layout.
     */
    private Bitmap cardBack;
    /**
     * Face bitmaps keyed by image path. Only non-null results are stored, so a path that failed to
     * load is tried again on its next use.
     */
    private Map<String, Bitmap> cardBitmapCache;

    public FindPairsView(Context context, JournalPage currentPage, BlockableViewPager blockableViewPager, int maxImageWidth, int maxImageHeight) {
        super(context, currentPage, blockableViewPager, maxImageWidth, maxImageHeight);
    }

    /**
     * Picks the sound a matched card plays: the click action's sound when it is non-blank,
     * otherwise the first text-and-sound entry's sound, or null when the element has neither.
     */
    private String getClickSound(PageElement image) {
        String sound = null;
        ElementClickAction clickAction = image.clickAction;
        //play the clickAction sound if there is one, else the first textAndSound
        if(clickAction == null || StringUtils.isBlank(clickAction.sound)) {

            if(!image.getTextAndSounds().isEmpty()) {
                sound = image.getTextAndSounds().get(0).sound;
            }
        } else {
            sound = image.clickAction.sound;
        }
        return sound;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        layoutBoard(page.getElements());
    }

    @Override
    protected void addElements(List<PageElement> elements) {
        layoutBoard(elements);
    }

    @Override
    protected void onPreparePage() {
        this.cardBitmapCache = new HashMap<>();
    }

    protected void layoutBoard(List<PageElement> images) {
        // The static match count and pending card are shared by all listeners, so they must be
        // cleared before the new board's listeners exist.
        FlipClickListener.reset();
        removeAllViews();

        // 1-based number of the element used as the card back
        int cardBackImageIndex = -1;
        // Only errors reading the card back are caught here. cardBack then keeps its earlier
        // value, and no element is set aside as the back.
        try {
            cardBackImageIndex = Integer.parseInt(page.getProperty("findAPair_CARD_BACK").toString());
            cardBack = getBitmap(images.get(cardBackImageIndex - 1).image);
        }catch(Exception e){
            e.printStackTrace();
        }

        int xCount = Integer.valueOf(page.getProperty("findAPair_X_NUMBER").toString());
        int yCount = Integer.valueOf(page.getProperty("findAPair_Y_NUMBER").toString());
        float padding = Float.valueOf(page.getProperty("findAPair_PADDING").toString());

        LayoutCalculator.ScaleOffset params = LayoutCalculator.scaleToFit(pageWidth, pageHeight, xCount, yCount);

        List<Card> cardSet = new ArrayList<>();
        // The deck is drawn from page.getElements(), not from the images argument; images is only
        // used to find the card back.
        List<PageElement> sourceList = new ArrayList<>(page.getElements());

        // Converts the index to 0-based. When parsing failed, the index goes from -1 to -2, so the
        // range check skips removal and the back image can be dealt as a face.
        cardBackImageIndex--;
        if (cardBackImageIndex >= 0 && cardBackImageIndex < images.size()) {
            sourceList.remove(images.get(cardBackImageIndex));
        }

        //Choose which cards we'll be using
        Collections.shuffle(sourceList);

        // Each chosen image gives two cards with the same pairIndex, so a 4x3 board takes 6 images
        // and makes 12 cards. The deck fills every cell only when xCount*yCount is even.
        final int limit = xCount * yCount / 2;
        for (int i = 0; i < limit; i++){
            PageElement element = sourceList.get(i);
            String sound = getClickSound(element);
            cardSet.add(new Card(i, getCachedBitmap(element.image), cardBack, sound));
            cardSet.add(new Card(i, getCachedBitmap(element.image), cardBack, sound));
        }

        //Shuffle the order
        Collections.shuffle(cardSet);

        //Now that we have our card deck, layout the cards
        int idx = 0;
        for (float y = 0; y < yCount; y++) {
            for (float x = 0; x < xCount; x++) {

                // Each cell is params.scale wide, and padding times scaleX or scaleY insets every
                // side. With scale 100, padding 5 and scaleX 1, column 2 starts at offsetX + 205
                // and is 90 wide.
                int x1 = Math.round(params.offsetX + x * params.scale + padding * scaleX);
                int y1 = Math.round(params.offsetY + y * params.scale + padding * scaleY);
                int w = Math.round(params.scale - padding*2*scaleX);
                int h = Math.round(params.scale - padding*2*scaleY);


                PageLayout.PositionLayoutParams lp = new PageLayout.PositionLayoutParams(w, h, x1, y1);
                ImageView card = new ImageView(context);
                card.setImageBitmap(cardBack);
                card.setLayoutParams(lp);
                // limit goes in as the listener's pair count.
                card.setOnClickListener(new FlipClickListener(this, card, cardSet.get(idx), limit));
                addView(card);
                idx++;
            }
        }
    }

    public Bitmap getCachedBitmap(String imgPath){
        if(StringUtils.isBlank(imgPath))
            return null;

        if(cardBitmapCache.containsKey(imgPath))
            return cardBitmapCache.get(imgPath);

        Bitmap bitmap = getBitmap(imgPath);
        if(bitmap != null)
            cardBitmapCache.put(imgPath, bitmap);
        return bitmap;
    }

    /**
     * One grid cell's data. The two cards of a pair carry the same pairIndex, from 0 to limit - 1,
     * and the listeners compare these to detect a match.
     */
    public static class Card {
        public int pairIndex;
        public Bitmap image, backImage;
        public String sound;

        Card(int pairIndex, Bitmap image, Bitmap backImage, String sound) {
            this.pairIndex = pairIndex;
            this.image = image;
            this.backImage = backImage;
            this.sound = sound;
        }
    }
}

/*
 * Plays each game page of the sample quest to a win and checks that the adapter then offers one
 * more page. open() reinstalls the journal with the game's page as the last one offered, applies
 * any text edits and shows that page. Clicks and Reader.drag calls in page pixels then play the
 * game. pagesOffered() lets delayed results land and reads the count, which for page n goes from n
 * + 1 to n + 2 on a win.
 */
package com.meldaro.kids.journal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each game of the sample quest, won on its page: play() then opens the next page. The page is
 * 470 x 320 px, so one grid unit is 18.8 x 21.33 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageGamesTest {

    /**
     * Set by open() and read by pagesOffered() and the drags, so open() must run first in each
     * test.
     */
    private JournalActivity activity;

    /** Opens the quest with the given page as the last one offered, and shows it; edits are (text, replacement) pairs in journal.xml. */
    private ViewGroup open(int index, String... edits) throws Exception {
        Reader.install(index);
        Path xml = new File(CatalogFiles.buildPath("journal.xml", "0003")).toPath();
        String journal = new String(Files.readAllBytes(xml));
        // Pairs are applied in order with String.replace, so every occurrence changes and a later
        // pair sees the earlier results. An odd number of strings throws on the missing
        // replacement.
        for (int i = 0; i < edits.length; i += 2) {
            journal = journal.replace(edits[i], edits[i + 1]);
        }
        // Written after install, which restores the file, and before the activity reads it.
        Files.write(xml, journal.getBytes());
        activity = Reader.open();
        // Jumps without smooth scrolling, then runs 100 ms of frames so the page is laid out.
        Reader.pager(activity).setCurrentItem(index, false);
        Reader.frames(activity, 100);
        return (ViewGroup) Reader.page(activity, index);
    }

    private int pagesOffered() {
        // Runs 300 ms of frames first, so a win's delayed page unlocking is counted.
        Reader.frames(activity, 300);
        return Reader.pager(activity).getAdapter().getCount();
    }

    private static Bitmap bitmap(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void matchPairsIsWonByTappingEachFirstThenItsPartner() throws Exception {
        // Page 2 is the last one offered: 3 pages before the win, 4 after.
        ViewGroup page = open(2);
        // dog then milk is not a pair
        page.getChildAt(1).performClick();
        page.getChildAt(2).performClick();
        // Children 0 and 2 are partners.
        page.getChildAt(0).performClick();
        page.getChildAt(2).performClick();
        assertEquals(3, pagesOffered());
        // the matched pair counts once
        page.getChildAt(2).performClick();
        assertEquals(3, pagesOffered());
        page.getChildAt(1).performClick();
        page.getChildAt(3).performClick();
        assertEquals(4, pagesOffered());
    }

    @Test
    public void findPairsIsWonByTurningUpEveryPair() throws Exception {
        ViewGroup page = open(3);
        View[] cards = new View[6];
        Bitmap[] faces = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            cards[i] = page.getChildAt(i);
        }
        // Turn up two cards at a time to see every face; cards that differ turn back.
        for (int i = 0; i < 6; i += 2) {
            cards[i].performClick();
            Reader.frames(activity, 700);
            cards[i + 1].performClick();
            Reader.frames(activity, 400);
            faces[i] = bitmap(cards[i]);
            faces[i + 1] = bitmap(cards[i + 1]);
            Reader.frames(activity, 700);
            // Bitmaps are compared by reference, so cards with one face must share one Bitmap
            // object.
            assertEquals(faces[i] == faces[i + 1], bitmap(cards[i]) == faces[i]);
        }
        for (int i = 0; i < 6; i++) {
            for (int j = i + 1; j < 6; j++) {
                // Clicks every other matching pair; an even i with j = i + 1 was already matched
                // in the first loop.
                if (faces[i] == faces[j] && !(i % 2 == 0 && j == i + 1)) {
                    cards[i].performClick();
                    Reader.frames(activity, 700);
                    cards[j].performClick();
                    Reader.frames(activity, 700);
                }
            }
        }
        Reader.frames(activity, 1000);
        assertEquals(5, pagesOffered());
    }

    @Test
    public void findPairsBoardIsBuiltWhenItsTileIsAlsoTheCardBackOrWhenBothAreMissing() throws Exception {
        ViewGroup page = open(3, "card_back.png", "tablecloth.png");
        // With the tile image also used as the card back, the board must not recycle the bitmap it
        // still shows.
        assertFalse(bitmap(page.getChildAt(0)).isRecycled());

        // Each open() reinstalls, so these edits start from the original journal. Removing the
        // card back property and naming a missing background must still build all 6 cards.
        page = open(3, "<property name=\"findAPair_CARD_BACK\"><integer>1</integer></property>", "",
                "background=\"tablecloth.png\"", "background=\"missing.png\"");
        assertEquals(6, page.getChildCount());
    }

    @Test
    public void drawIsWonByTracingOverEveryElement() throws Exception {
        open(4);
        Reader.drag(activity, 60, 90, 100, 100, 150, 150, 250, 200, 280, 200);
        assertEquals(6, pagesOffered());
    }

    @Test
    public void fillColoursTheAreaTappedInTheChosenColour() throws Exception {
        ViewGroup page = open(5);
        ImageView flower = (ImageView) page.getChildAt(0);
        // Equal start and end points give a down and an up at one spot, which is a tap; (235, 160)
        // is the page centre.
        Reader.drag(activity, 235, 160, 235, 160);
        Bitmap filled = bitmap(flower);
        assertEquals(0xFFFFC107, filled.getPixel(filled.getWidth() / 2, filled.getHeight() / 2));
        // Child 1 changes the chosen colour, so the next tap fills another area in it while the
        // centre keeps the first colour.
        page.getChildAt(1).performClick();
        Reader.drag(activity, 137, 62, 137, 62);
        filled = bitmap(flower);
        assertEquals(0xFFF44336, filled.getPixel(0, 0));
        assertEquals(0xFFFFC107, filled.getPixel(filled.getWidth() / 2, filled.getHeight() / 2));
    }

    @Test
    public void connectTheDotsIsWonByJoiningTheDotsInOrder() throws Exception {
        ViewGroup page = open(6);
        // the third dot before the second does not count
        Reader.drag(activity, 103, 117, 178, 223, 178, 223);
        assertEquals(7, pagesOffered());
        // This path passes each dot in order, which wins the game and makes child 4 visible.
        Reader.drag(activity, 103, 117, 170, 100, 235, 74, 200, 150, 178, 223, 178, 223);
        assertEquals(8, pagesOffered());
        assertEquals(View.VISIBLE, page.getChildAt(4).getVisibility());
    }

    @Test
    public void spotTheDifferenceIsWonByFindingEachDifferenceInEitherPicture() throws Exception {
        ViewGroup page = open(7);
        page.getChildAt(2).performClick();
        // both places of the difference are marked, and it counts once
        assertEquals(9, page.getChildCount());
        page.getChildAt(3).performClick();
        assertEquals(9, page.getChildCount());
        // One difference found is not enough: the count is still 8.
        assertEquals(8, pagesOffered());
        page.getChildAt(5).performClick();
        assertEquals(9, pagesOffered());
    }

    @Test
    public void dragAndDropIsWonByDroppingEachElementOnItsTarget() throws Exception {
        ViewGroup page = open(8);
        View apple = page.getChildAt(0);
        View cheese = page.getChildAt(1);
        View star = page.getChildAt(3);
        // dropped off its target, the apple goes back
        Reader.drag(activity, 57, 85, 120, 60, 200, 40);
        assertEquals(38, apple.getLeft());
        Reader.drag(activity, 57, 85, 150, 120, 250, 160, 320, 171);
        // The delta of 1 selects the double overload, which allows one pixel of rounding in the
        // dropped centre.
        assertEquals(320, apple.getLeft() + apple.getWidth() / 2, 1);
        // Child 3 stays unclickable until the cheese is placed as well.
        assertFalse(star.isClickable());
        Reader.drag(activity, 57, 213, 200, 200, 310, 180);
        assertEquals(0xFFFFC107, bitmap(star).getPixel(0, 0));
        assertTrue(star.isClickable());
    }
}

/*
 * Drives JournalActivity under Robolectric on the sample journal Reader installs, covering page
 * text, swipes, the preview gallery, animations, element sounds and jumps, quest gating, autoplay
 * and a journal that fails to load. Each test calls Reader.install before Reader.open, because the
 * activity reads the files and the saved progress that install writes. Reader.frames then moves
 * the paused clock so that delayed work and animations happen before the assertions.
 */
package com.meldaro.kids.journal.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.viewer.multichoice.MultiChoiceView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The land qualifier gives the landscape layout that the swipe coordinates assume. Native graphics
 * mode makes bitmaps hold real pixels, so getPixel reads actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalActivityTest {

    private static String text(JournalActivity activity) {
        return ((TextView) activity.findViewById(R.id.bottom_panel_content)).getText().toString();
    }

    /**
     * Samples the top-left pixel of the shown bitmap, so an image swap or a new animation frame
     * shows as a change of this one value. A drawable that is not a BitmapDrawable makes the cast
     * throw.
     */
    private static int color(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void pagesShowTheirTextAndChangeBySwipeAndByPreview() throws Exception {
        // Progress 8 offers pages 0 to 8, hence the count of 9.
        Reader.install(8);
        JournalActivity activity = Reader.open();
        BlockableViewPager pager = Reader.pager(activity);
        assertEquals(9, pager.getAdapter().getCount());
        assertTrue(Reader.page(activity, 0) instanceof MultiChoiceView);
        assertEquals("Tap all the apples.", text(activity));

        Reader.swipe(activity, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("A sunny day in the park.", text(activity));

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        Gallery previews = activity.findViewById(R.id.top_panel_content);
        assertEquals(View.VISIBLE, previews.getVisibility());
        // Gallery position 7 is page 7; the 1000 ms of frames let the jump finish before the
        // checks.
        previews.performItemClick(null, 7, 7);
        Reader.frames(activity, 1000);
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Find the two differences.", text(activity));
        assertFalse(activity.topPanel.v());

        activity.topPanel.findViewWithTag("handle").performClick();
        Reader.frames(activity, 300);
        assertTrue(activity.topPanel.v());
    }

    @Test
    public void theOpeningPageRunsItsAnimationsSetToStartOnOpen() throws Exception {
        Reader.install(0);
        JournalActivity activity = Reader.open();
        ImageView bird = (ImageView) ((ViewGroup) Reader.page(activity, 0)).getChildAt(5);
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            Reader.frames(activity, 16);
            colors.add(color(bird));
        }
        // Thirty calls of 16 ms each run one step apiece, 480 ms in all. Set equality requires
        // both colours within that span and no third one, so the animation has started by itself
        // on open, without any touch.
        assertEquals(new HashSet<>(Arrays.asList(0xFF3F51B5, 0xFF7986CB)), colors);
    }

    @Test
    public void anElementsClickPlaysItsSoundSwapsItsImageAnimatesItAndGoesToItsPage() throws Exception {
        Reader.install(8);
        JournalActivity activity = Reader.open();
        Reader.swipe(activity, 1);
        ViewGroup park = (ViewGroup) Reader.page(activity, 1);
        ImageView sun = (ImageView) park.getChildAt(0);
        // No frames run before the next checks, so the image swap, the animation and the sound
        // copy all happen inside the click.
        sun.performClick();
        assertEquals(0xFFFF9800, color(sun));
        assertNotNull(sun.getAnimation());
        assertArrayEquals(Files.readAllBytes(new File(Reader.SAMPLE, "sounds/laugh.wav").toPath()),
                Files.readAllBytes(new File(CatalogFiles.buildPath("temp.mp3", null)).toPath()));
        Reader.frames(activity, 300);
        // Install gives every sound 1000 ms, so 300 ms in, a playing sound reports a position
        // above zero.
        assertTrue(MusicPlayer.getInstance().getCurrentPosition() > 0);

        // The butterfly's frames run on click.
        ImageView butterfly = (ImageView) park.getChildAt(2);
        butterfly.performClick();
        Reader.frames(activity, 200);
        assertEquals(0xFFE1BEE7, color(butterfly));

        // The jump is delayed: the pager is still on page 1 right after the click and reaches page
        // 2 within 1500 ms.
        park.getChildAt(5).performClick();
        assertEquals(1, Reader.pager(activity).getCurrentItem());
        Reader.frames(activity, 1500);
        assertEquals(2, Reader.pager(activity).getCurrentItem());
    }

    @Test
    public void aQuestOpensTheNextPageOnlyWhenItsGameIsWonAndRemembersIt() throws Exception {
        Reader.install(0);
        JournalActivity activity = Reader.open();
        BlockableViewPager pager = Reader.pager(activity);
        ViewGroup apples = (ViewGroup) Reader.page(activity, 0);
        // Progress 0 offers only page 0, so the swipe below cannot leave it.
        assertEquals(1, pager.getAdapter().getCount());
        Reader.swipe(activity, 1);
        assertEquals(0, pager.getCurrentItem());

        // The pear is wrong, the basket is ignored, and one apple counts once.
        apples.getChildAt(2).performClick();
        apples.getChildAt(3).performClick();
        apples.getChildAt(0).performClick();
        apples.getChildAt(0).performClick();
        Reader.frames(activity, 300);
        assertEquals(1, pager.getAdapter().getCount());
        // One apple is not enough: there is still one page, and child 4 is not yet clickable.
        assertFalse(apples.getChildAt(4).isClickable());

        apples.getChildAt(1).performClick();
        Reader.frames(activity, 300);
        assertEquals(2, pager.getAdapter().getCount());
        // The star lights up and leads on.
        apples.getChildAt(4).performClick();
        Reader.frames(activity, 1000);
        assertEquals(1, pager.getCurrentItem());
        // A page without a game opens the one after it.
        assertEquals(3, pager.getAdapter().getCount());
        Gallery previews = activity.findViewById(R.id.top_panel_content);
        // Position 4 lies past the three offered pages, so the pager stays on page 1.
        previews.performItemClick(null, 4, 4);
        Reader.frames(activity, 1000);
        assertEquals(1, pager.getCurrentItem());
        // Going back keeps the opened pages, and a locked page's preview reused for an open one is not dimmed.
        Reader.swipe(activity, -1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        View preview = previews.getAdapter().getView(4, null, previews);
        ImageView image = preview.findViewById(R.id.preview_image);
        assertEquals(50, image.getImageAlpha());
        // The view drawn at alpha 50 goes back in as convertView, so getView must set the alpha on
        // reused views too.
        previews.getAdapter().getView(0, preview, previews);
        assertEquals(255, image.getImageAlpha());

        // A new activity opened without a new install reads the progress the game saved, so 3
        // pages remain.
        assertEquals(3, Reader.pager(Reader.open()).getAdapter().getCount());
    }

    @Test
    public void autoplayTurnsThePageSlowlyWhenThePageSoundEnds() throws Exception {
        Reader.install(8);
        // Set after install, which writes autoplay false, and committed so the activity reads it
        // when created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoplay", true).commit();
        JournalActivity activity = Reader.open();
        BlockableViewPager pager = Reader.pager(activity);
        // Install makes every sound last 1000 ms; by the time it ends, page 1 is already the
        // current item.
        Reader.frames(activity, 1000);
        assertEquals(1, pager.getCurrentItem());
        Reader.frames(activity, 300);
        // The page is 470 px wide, so a scroll still under 470 after 300 more ms shows the turn is
        // slow; 800 ms later it has landed.
        assertTrue(pager.getScrollX() < 470);
        Reader.frames(activity, 800);
        assertEquals("A sunny day in the park.", text(activity));
    }

    @Test
    public void aJournalThatCannotBeReadIsMarkedDamagedAndClosed() throws Exception {
        Reader.install(0);
        // Written after install, which would otherwise restore the file; the unclosed root element
        // makes the journal fail to parse.
        Files.write(new File(CatalogFiles.buildPath("journal.xml", "0003")).toPath(), "<journal>".getBytes());
        JournalActivity activity = Reader.open();
        assertTrue(activity.isFinishing());
        // The failing journal's id is saved under damaged_journal while the activity finishes.
        assertEquals("0003", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("damaged_journal", null));
    }
}

/*
 * The Quran reader as the user reaches it from the main screen's book icon: text with translation,
 * listen, bookmark set/remove and its resume line, copy on long press, the "a" extra, the options
 * and following the recitation.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Each test reaches the reader as a user does: TestUtil.main() builds the main screen, open() taps
 * the book icon in surah s's row, and TestUtil.next() takes the reader that the tap started. row()
 * finds an ayah by its exact text plus the end-of-ayah sign and its number in Arabic digits, then
 * returns the parent row that holds the click, long press and background. PlayerService's static
 * fields and Data.tmCache are reset before and after each test, so a playing flag or cached
 * timings cannot carry over into another test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Also runs after each test, so the static state is clean for any test class that runs next.
     */
    @Before @After
    public void reset() {
        PlayerService.curSurah = 0;
        PlayerService.curReciter = 0;
        PlayerService.playing = false;
        Data.tmCache.clear();
    }

    /** The reader for surah s, opened from its row's book icon on the main screen. */
    ReaderActivity open(int s) {
        MainActivity m = TestUtil.main();
        // List positions start at 0 and surah numbers at 1, so surah s is at position s - 1.
        TestUtil.tap(m.listView.getAdapter().getView(s - 1, null, m.listView), "\uD83D\uDCD6");
        return TestUtil.next(m, ReaderActivity.class);
    }

    View row(ReaderActivity a, int s, int n) {
        // Data.ayahs is indexed from 0, so ayah n is at n - 1.
        return (View) TestUtil.find(TestUtil.root(a), Data.ayahs(app, s)[n - 1] + " \u06DD" + Data.arDigits(n)).getParent();
    }

    @Test
    public void readsTheSurahWithItsTranslation() {
        View r = TestUtil.root(open(2));
        assertTrue(TestUtil.shows(r, "Al-Baqarah (البقرة)"));
        assertTrue(TestUtil.shows(r, "286 verses"));
        assertTrue(TestUtil.shows(r, "\u0628\u0650\u0633\u0652\u0645\u0650"));
        assertTrue(TestUtil.shows(r, "Alif, Lam, Meem"));
        // Index 285 is ayah 286, the last one, and its suffix is 286 in Arabic digits.
        assertTrue(TestUtil.shows(r, Data.ayahs(app, 2)[285] + " \u06DD\u0662\u0668\u0666"));
        assertTrue(TestUtil.shows(r, "Tap a verse to mark where you stopped"));
        // Surah 1 has no Bismillah line above its first ayah.
        assertFalse(TestUtil.shows(TestUtil.root(open(1)), "\u0628\u0650\u0633\u0652\u0645\u0650"));
    }

    @Test
    public void listenPlaysForTheSavedReciterUnlessUnavailable() {
        Data.setReciter(app, 3);
        TestUtil.tap(TestUtil.root(open(2)), "Listen");
        // The service start carries the reciter in "r" and the surah in "s".
        Intent in = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("PLAY", in.getAction());
        assertEquals(PlayerService.class.getName(), in.getComponent().getClassName());
        assertEquals(3, in.getIntExtra("r", -1));
        assertEquals(2, in.getIntExtra("s", -1));
        // Reciter 12 (Warsh) lacks surah 2: the Warsh note shows and listen only toasts.
        Data.setReciter(app, 12);
        ReaderActivity a = open(2);
        assertTrue(TestUtil.shows(TestUtil.root(a), "Warsh recitation"));
        TestUtil.tap(TestUtil.root(a), "Listen");
        assertEquals("Not available for this reciter", ShadowToast.getTextOfLatestToast());
        // No service was started for the unavailable surah.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapSetsAndRemovesTheBookmarkAndMainResumesIt() {
        row(open(2), 2, 200).performClick();
        assertEquals("Bookmark saved: Al-Baqarah (البقرة) : 200", ShadowToast.getTextOfLatestToast());
        // The bookmark is stored as two ints: the surah in "bmS" and the ayah in "bmA".
        assertEquals(2, Data.prefs(app).getInt("bmS", 0));
        assertEquals(200, Data.prefs(app).getInt("bmA", 0));
        MainActivity m = TestUtil.main();
        // Tapping the resume line opens the reader at the saved ayah.
        TestUtil.tap(TestUtil.root(m), "Resume reading \u00B7 Surah Al-Baqarah (البقرة) : 200");
        ReaderActivity a = TestUtil.next(m, ReaderActivity.class);
        // The "a" extra scrolls ayah 200 into view.
        ScrollView sv = a.sv;
        assertTrue(sv.getScrollY() > 0);
        // The scroll offset equals the row's top, so ayah 200 sits at the top of the visible area.
        assertEquals(row(a, 2, 200).getTop(), sv.getScrollY());
        // A second click on the bookmarked ayah removes the bookmark.
        row(a, 2, 200).performClick();
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        // The key is removed, not set to 0, and the main screen then drops its resume line.
        assertFalse(Data.prefs(app).contains("bmS"));
        assertFalse(TestUtil.shows(TestUtil.root(TestUtil.main()), "Resume reading"));
    }

    @Test
    public void longPressCopiesTheAyah() {
        row(open(1), 1, 2).performLongClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // Index 1 is ayah 2; the copied text is the ayah alone, without the sign or number that
        // row() adds.
        assertEquals(Data.ayahs(app, 1)[1], cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Verse copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsAndFollowingTheRecitation() throws Exception {
        // Timings for reciter 0, surah 1: position 0 falls in ayah 3.
        StringBuilder js = new StringBuilder("[");
        // Ayah i runs from i × 10000 to i × 10000 + 5000 ms, except ayah 3, which runs from 0 to
        // 5000. For example, ayah 1 covers 10000–15000, so position 0 falls only inside ayah 3.
        for (int i = 1; i <= 7; i++)
            js.append(i == 1 ? "" : ",").append("{\"ayah\":").append(i).append(",\"start_time\":")
                .append(i == 3 ? 0 : i * 10000).append(",\"end_time\":").append(i == 3 ? 5000 : i * 10000 + 5000).append("}");
        try (FileOutputStream o = new FileOutputStream(new File(app.getFilesDir(), "tm_123_1.json"))) {
            o.write(js.append("]").toString().getBytes("UTF-8"));
        }
        PlayerService.curSurah = 1;
        // Surah 1 and the playing flag are set before the reader opens, so it starts following the
        // recitation.
        PlayerService.playing = true;
        ReaderActivity a = open(1);
        // Idling 400 ms lets the reader's follow step run and highlight the current ayah.
        TestUtil.idle(400);
        int hl = new Ui(a).HL;
        assertEquals(hl, ((GradientDrawable) row(a, 1, 3).getBackground()).getColor().getDefaultColor());
        // A row that is not being recited has background colour 0.
        assertEquals(0, ((GradientDrawable) row(a, 1, 2).getBackground()).getColor().getDefaultColor());

        TestUtil.tap(TestUtil.root(a), "\u2699");
        View d = TestUtil.dialog().getWindow().getDecorView();
        TestUtil.find(d, "Show text during recitation").performClick();
        // Once text during recitation is off, the highlight on ayah 3 is cleared.
        assertEquals(0, ((GradientDrawable) row(a, 1, 3).getBackground()).getColor().getDefaultColor());
        float size = TestUtil.find(TestUtil.root(a), Data.ayahs(app, 1)[0]).getTextSize();
        // The options dialog is still open, so A+ is tapped inside its decor view.
        TestUtil.tap(d, "A+");
        assertTrue(TestUtil.find(TestUtil.root(a), Data.ayahs(app, 1)[0]).getTextSize() > size);
        TestUtil.find(d, "Show translation").performClick();
        assertFalse(TestUtil.shows(TestUtil.root(a), "Lord of the worlds"));
        // The choices are saved: a new reader keeps them.
        assertFalse(TestUtil.shows(TestUtil.root(open(1)), "Lord of the worlds"));
        // The size after one A+ tap is saved as 28 under "rdSize".
        assertEquals(28, Data.prefs(app).getInt("rdSize", 0));
    }
}

/*
 * The Hadith tab: the first book's chapters and hadiths, opening and copying one, switching books,
 * searching without diacritics, and Texts.book's reading of its line kinds.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HadithActivityTest {
    /**
     * Texts.BC is static, so it outlives a single test; emptying it before each test keeps one
     * test's books from reaching the next.
     */
    @Before
    public void reset() { Texts.BC.clear(); }

    /**
     * Reaches the tab the way a user does: from MainActivity, through a tap on the "Hadith" label,
     * and then returns the next activity the tap started.
     */
    static HadithActivity open() {
        MainActivity m = TestUtil.main();
        TestUtil.tap(TestUtil.root(m), "Hadith");
        return TestUtil.next(m, HadithActivity.class);
    }

    @Test
    public void hadithTabShowsTheFirstBookAndCopiesAHadith() {
        HadithActivity a = open();
        View r = TestUtil.root(a);
        assertTrue(TestUtil.shows(r, "موطأ مالك"));
        assertTrue(TestUtil.shows(r, "كتاب وقوت الصلاة"));
        assertTrue(TestUtil.shows(r, "يُصَلِّي الْعَصْرَ وَالشَّمْسُ فِي حُجْرَتِهَا"));
        assertEquals("6 Hadith", a.count.getText().toString());
        // Tapping a hadith row opens a dialog, and its positive button copies the text; idle(0)
        // runs the posted work before the clipboard and toast are read.
        TestUtil.tap(r, "Hadith 2");
        AlertDialog d = TestUtil.dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle(0);
        String clip = a.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The clip is checked with startsWith, so text after the hadith's opening words does not
        // matter.
        assertTrue(clip.startsWith("قَالَ عُرْوَةُ وَلَقَدْ حَدَّثَتْنِي عَائِشَةُ"));
        assertEquals("Verse copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesBooksAndSearchesWithoutDiacritics() {
        HadithActivity a = open();
        View r = TestUtil.root(a);
        // Switching books replaces the list: a chapter of the second book appears, and a chapter
        // of the first book no longer shows.
        TestUtil.tap(r, "رياض الصالحين");
        assertTrue(TestUtil.shows(r, "باب الإخلاص"));
        assertTrue(TestUtil.shows(r, "Hadith 7"));
        assertFalse(TestUtil.shows(r, "كتاب وقوت الصلاة"));
        TestUtil.tap(r, "الأربعون النووية");
        // The query has no diacritics, but the matching hadith text carries them, so a count of
        // one proves the marks are ignored when matching.
        a.search.setText("الاعمال بالنيات");
        TestUtil.idle(0);
        assertEquals("1 Hadith", a.count.getText().toString());
        assertTrue(TestUtil.shows(r, "إنَّمَا الْأَعْمَالُ بِالنِّيَّاتِ"));
        // Only the chapter that holds the match stays visible; the book's next chapter is hidden.
        assertTrue(TestUtil.shows(r, "من الحديث الأول إلى العاشر"));
        assertFalse(TestUtil.shows(r, "من الحديث الحادي عشر"));
        a.search.setText("زكاة الفطر");
        TestUtil.idle(0);
        // With no match, both the label and the adapter's row count report it.
        assertEquals("No result", a.count.getText().toString());
        assertEquals(0, a.listView.getAdapter().getCount());
    }

    @Test
    public void bookReadsTitleChaptersAndHadithsAndSkipsMalformedLines() throws Exception {
        // Builds a zip with an assets/t.txt entry and loads it as ApkAssets, so Texts.book reads
        // this text through getAssets instead of the app's own assets.
        File zip = File.createTempFile("book", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/t.txt"));
            // One line of each kind: a B title line, a good C and a C whose number is "x", a good
            // H, an H whose number is "y", an H with too few fields, and an unknown X.
            z.write("B|Book|Author\nC|4|Ch\nC|x|Bad\nH|4|9|Text\nH|4|y|Bad\nH|4\nX\n".getBytes("UTF-8"));
        }
        final AssetManager am = new AssetManager.Builder()
                .addApkAssets(ApkAssets.loadFromPath(zip.getPath())).build();
        Texts.Book b = Texts.book(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() { return am; }
        }, "t.txt");
        assertEquals("Book", b.title);
        assertEquals("Author", b.author);
        // Only the numeric lines survive: chapter 4 named "Ch" and one hadith in chapter 4
        // numbered 9; both bad C and H lines and the X line leave no entry.
        assertEquals("[4]", b.chOrder.toString());
        assertEquals("Ch", b.chName.get(4));
        assertEquals("[4]", b.ch.toString());
        assertEquals("[9]", b.num.toString());
        assertEquals("[Text]", b.text.toString());
    }
}

/*
 * Verse text during playback: the card shows the ayah that stored timings (a tm_ file) place at the
 * playing position with its translation, and a Warsh reciter's whole surah; Data.curAyah maps a
 * position through timings or the text-length estimate, and Data.parseTm keeps only complete timings.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VerseTest {
    Context c;

    @Before
    public void reset() {
        c = RuntimeEnvironment.getApplication();
        Data.init(c);
        Data.tmCache.clear();
        PlayerService.curSurah = 0;
        PlayerService.curReciter = 0;
        PlayerService.playing = false;
        PlayerService.queue = null;
    }

    /** Timings for ayahs from..to of 1000 ms each, the first `len` ms of each second spoken. */
    static String tm(int from, int to, int len) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = from; i <= to; i++)
            sb.append(i > from ? "," : "").append("{\"ayah\":").append(i).append(",\"start_time\":")
                    .append((i - 1) * 1000).append(",\"end_time\":").append((i - 1) * 1000 + len).append('}');
        return sb.append(']').toString();
    }

    void store(String key, String json) throws Exception {
        FileOutputStream o = new FileOutputStream(new File(c.getFilesDir(), "tm_" + key + ".json"));
        o.write(json.getBytes("UTF-8"));
        o.close();
    }

    @Test
    public void cardShowsTheTimedAyahWithTranslationAndWarshTheWholeSurah() throws Exception {
        store("123_1", tm(1, 7, 1000));
        PlayerService.curSurah = 1;
        PlayerService.playing = true;
        MainActivity a = TestUtil.main();
        String[] ay = Data.ayahs(a, 1);
        assertEquals(ay[0] + " \u06DD\u0661", a.verseAr.getText().toString());
        String tr = Data.trans(a, "en", 1)[0];
        assertFalse(tr.isEmpty());
        assertEquals(tr, a.verseTr.getText().toString());

        PlayerService.curReciter = 8;
        PlayerService.curSurah = 112;
        a.refresh();
        String w = a.verseAr.getText().toString();
        assertTrue(w.startsWith("\u0628\u0650\u0633\u0652\u0645\u0650"));
        String[] s112 = Data.warshAyahs(a, 112);
        for (int i = 0; i < s112.length; i++) assertTrue(w.contains(s112[i] + " \u06DD" + Data.arDigits(i + 1)));
        assertEquals("", a.verseTr.getText().toString());
    }

    @Test
    public void curAyahFromTimingsOrFromTheLengthEstimate() throws Exception {
        store("54_1", tm(1, 7, 500));
        assertEquals(1, Data.curAyah(c, 1, 1, 200, 0, null));
        assertEquals(3, Data.curAyah(c, 1, 1, 2499, 0, null));
        assertEquals(0, Data.curAyah(c, 1, 1, 2500, 0, null));
        assertEquals(7, Data.curAyah(c, 1, 1, 9000, 0, null));
        // Without timings (reciter 5 has none) the ayah comes from text lengths plus 12 each: 20 and 40.
        String[] an = {"12345678", "1234567890123456789012345678"};
        assertEquals(1, Data.curAyah(c, 5, 1, 29999, 90000, an));
        assertEquals(2, Data.curAyah(c, 5, 1, 30000, 90000, an));
        assertEquals(2, Data.curAyah(c, 5, 1, 90000, 90000, an));
        assertEquals(0, Data.curAyah(c, 5, 1, 30000, 0, an));
        // An incomplete stored file is not used; Warsh reciters report no ayah.
        store("123_1", tm(1, 6, 500));
        assertEquals(2, Data.curAyah(c, 0, 1, 30000, 90000, an));
        assertEquals(0, Data.curAyah(c, 8, 1, 30000, 90000, an));
    }

    @Test
    public void parseTmNeedsAnEntryForEveryAyah() throws Exception {
        int[][] t = Data.parseTm(tm(1, 7, 500), 1);
        assertNotNull(t);
        assertEquals(8, t[0].length);
        assertArrayEquals(new int[] {6000, 6500}, new int[] {t[0][7], t[1][7]});
        assertNull(Data.parseTm(tm(1, 6, 500), 1));
        // Ayah 0 and numbers past the surah's count do not make up for a missing ayah.
        assertNull(Data.parseTm(tm(0, 6, 500).replace("]", ",{\"ayah\":8,\"start_time\":0,\"end_time\":1}]"), 1));
    }
}

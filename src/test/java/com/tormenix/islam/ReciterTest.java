/*
 * Reciter chips on the Quran screen: a tapped chip becomes the saved reciter and the list and status
 * follow it; the search box keeps the chips whose Arabic name, Latin name or alternative spellings
 * hold the query, and says so when none does.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReciterTest {
    @Before
    public void reset() {
        PlayerService.curSurah = 0;
    }

    @Test
    public void pickedChipIsSavedAndTheListFollowsIt() {
        MainActivity a = TestUtil.main();
        TestUtil.tap(TestUtil.root(a), "Abdelaziz Al-Karaani");
        assertEquals(12, Data.reciter(a));
        assertTrue(a.reciterLine.getText().toString().startsWith("Abdelaziz Al-Karaani"));
        assertTrue(a.status.getText().toString().startsWith("Downloaded : 0 / 50"));
        assertTrue(TestUtil.shows(a.adapter.getView(1, null, a.listView), "Not available for this reciter"));
        // The same reciter comes back on the next start.
        assertEquals(12, TestUtil.main().rec);
    }

    @Test
    public void searchMatchesArabicLatinAndOtherSpellings() {
        MainActivity a = TestUtil.main();
        TestUtil.tap(TestUtil.root(a), "\uD83D\uDD0D");
        assertEquals(View.VISIBLE, a.searchWrap.getVisibility());
        String[][] cases = {{"الحصري", "3"}, {"Khalil", "3"}, {"Qezabri", "8"}};
        for (String[] c : cases) {
            a.search.setText(c[0]);
            assertEquals(c[0], Arrays.asList(c[1]), chips(a));
        }
        a.search.setText("zzz");
        assertEquals(0, chips(a).size());
        assertTrue(TestUtil.shows(a.chipRow, "No result"));
        // Closing the search clears it and brings every chip back.
        TestUtil.tap(TestUtil.root(a), "\uD83D\uDD0D");
        assertEquals(14, chips(a).size());
    }

    static List<String> chips(MainActivity a) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i < a.chipRow.getChildCount(); i++)
            if (a.chipRow.getChildAt(i).getTag() != null) l.add(String.valueOf(a.chipRow.getChildAt(i).getTag()));
        return l;
    }
}

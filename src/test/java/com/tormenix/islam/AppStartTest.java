/*
 * The app starts as the launcher starts it and lists the 114 surahs with the names and ayah counts
 * of the generated surahs.txt.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void listsAllSurahsWithTheirAyahCounts() {
        MainActivity a = TestUtil.main();
        ListView list = a.listView;
        assertEquals(114, list.getAdapter().getCount());
        assertTrue(TestUtil.shows(TestUtil.root(a), "Al-Fatihah (الفاتحة)"));
        android.view.View row2 = list.getAdapter().getView(1, null, list);
        assertTrue(TestUtil.shows(row2, "Al-Baqarah (البقرة)"));
        assertTrue(TestUtil.shows(row2, "286 verses"));
        assertEquals("الناس", Data.AR[114]);
        assertEquals(6, Data.AY[114]);
    }
}

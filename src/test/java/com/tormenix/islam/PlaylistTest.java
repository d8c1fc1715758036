/*
 * Playlists and the queue through MainActivity's dialogs: create (name cleaned, empty ignored), add
 * surahs from their rows, open, play from an entry or all, remove an entry by long-press, delete;
 * the queue lists the coming surahs or the active playlist and plays the pick.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The queue and current track are static in PlayerService, so they are reset before each test.
     */
    @Before
    public void reset() {
        PlayerService.curSurah = 0;
        PlayerService.curReciter = 0;
        PlayerService.queue = null;
        PlayerService.queueName = null;
    }

    /**
     * Takes the next started-service intent, checks that it targets PlayerService (the message
     * prints the intent) and returns it; each call consumes one intent.
     */
    static Intent service() {
        Intent in = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(String.valueOf(in), in != null && in.getComponent().getClassName().equals(PlayerService.class.getName()));
        return in;
    }

    /**
     * The dialog's custom FrameLayout holds the EditText as its first child; the name is typed
     * there and the positive button confirms it.
     */
    static void name(String n) {
        AlertDialog d = TestUtil.dialog();
        ((EditText) ((FrameLayout) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(n);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    static void button(int which) {
        TestUtil.dialog().getButton(which).performClick();
        TestUtil.idle(0);
    }

    /**
     * Finds the ListView inside the dialog that is currently showing.
     */
    static ListView list() { return TestUtil.listIn(TestUtil.dialog().getWindow().getDecorView()); }

    @Test
    public void createAddOpenPlayRemoveAndDelete() {
        MainActivity a = TestUtil.main();
        View root = TestUtil.root(a);
        TestUtil.tap(root, "\uD83C\uDFB5");
        TestUtil.pickInDialog(0);
        // A name of only spaces, a colon and a newline cleans to nothing, so no playlist is saved.
        name(" :\n ");
        assertTrue(Data.plNames(a).isEmpty());
        TestUtil.tap(root, "\uD83C\uDFB5");
        TestUtil.pickInDialog(0);
        // " Morning:List\n" becomes "Morning List": the colon turns into a space and the outer
        // spaces and newline are dropped.
        name(" Morning:List\n");
        assertEquals(Collections.singletonList("Morning List"), Data.plNames(a));
        assertTrue(TestUtil.shows(TestUtil.dialog().getWindow().getDecorView(), "(empty."));

        // Rows 1 and 2 are surahs 2 and 3; each add button opens a picker, and row 0 is the only
        // playlist.
        for (int row = 1; row <= 2; row++) {
            TestUtil.tap(a.adapter.getView(row, null, a.listView), "\uFF0B");
            TestUtil.pickInDialog(0);
        }
        assertArrayEquals(new int[] {2, 3}, Data.plGet(a, "Morning List"));

        TestUtil.tap(root, "\uD83C\uDFB5");
        TestUtil.pickInDialog(0);
        // Entries read "number. name"; picking row 1 plays from idx 1.
        assertEquals("2. " + Data.name(a, 2), list().getAdapter().getItem(0));
        TestUtil.pickInDialog(1);
        Intent in = service();
        assertEquals("PLAYLIST", in.getAction());
        assertEquals("Morning List", in.getStringExtra("name"));
        assertEquals(1, in.getIntExtra("idx", -1));

        TestUtil.tap(root, "\uD83C\uDFB5");
        TestUtil.pickInDialog(0);
        ListView lv = list();
        // Long-pressing entry 0 removes surah 2, leaving [3], and the dialog shows one row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        TestUtil.idle(0);
        assertArrayEquals(new int[] {3}, Data.plGet(a, "Morning List"));
        assertEquals(1, list().getAdapter().getCount());
        // The positive button plays the whole list from idx 0 with the saved reciter 0.
        button(AlertDialog.BUTTON_POSITIVE);
        in = service();
        assertEquals("PLAYLIST", in.getAction());
        assertEquals(0, in.getIntExtra("idx", -1));
        assertEquals(0, in.getIntExtra("r", -1));

        TestUtil.tap(root, "\uD83C\uDFB5");
        TestUtil.pickInDialog(0);
        // The neutral button deletes the open playlist.
        button(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(Data.plNames(a).isEmpty());
    }

    @Test
    public void queueListsComingSurahsOrTheActivePlaylist() {
        // From surah 110, the queue lists 110 to 114, five rows, with the first marked and
        // followed by reciter 3's name.
        PlayerService.curSurah = 110;
        PlayerService.curReciter = 3;
        MainActivity a = TestUtil.main();
        TestUtil.tap(TestUtil.root(a), "\u2630");
        assertEquals("Queue (next plays automatically)", Shadows.shadowOf(TestUtil.dialog()).getTitle().toString());
        assertEquals(5, list().getAdapter().getCount());
        assertEquals("\u25B6 110. " + Data.name(a, 110) + "  -  Mahmoud Khalil Al-Husary", list().getAdapter().getItem(0));
        // Row 2 is surah 112; the pick also saves reciter 3 as the chosen reciter.
        TestUtil.pickInDialog(2);
        Intent in = service();
        assertEquals("PLAY", in.getAction());
        assertEquals(112, in.getIntExtra("s", 0));
        assertEquals(3, in.getIntExtra("r", 0));
        assertEquals(3, Data.reciter(a));

        // With a queue set, the dialog titles it by name and lists its surahs; a pick sends
        // PLAYLIST with that index.
        PlayerService.queue = new int[] {5, 9};
        PlayerService.queueName = "Fav";
        TestUtil.tap(TestUtil.root(a), "\u2630");
        assertEquals("Queue : Fav", Shadows.shadowOf(TestUtil.dialog()).getTitle().toString());
        assertEquals(Arrays.asList(2, "5. " + Data.name(a, 5) + "  -  Mahmoud Khalil Al-Husary"),
                Arrays.asList(list().getAdapter().getCount(), list().getAdapter().getItem(0)));
        TestUtil.pickInDialog(1);
        in = service();
        assertEquals("PLAYLIST", in.getAction());
        assertEquals("Fav", in.getStringExtra("name"));
        assertEquals(1, in.getIntExtra("idx", -1));
    }
}

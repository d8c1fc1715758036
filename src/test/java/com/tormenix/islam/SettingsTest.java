/*
 * Language, theme, About and the bottom tabs as the user reaches them from the Quran screen: a
 * language pick is saved and the screen returns in that language and direction, the theme toggle
 * flips "dark", About shows its texts, and each tab opens its screen while the current one stays.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * start() builds MainActivity through setup, then calls TestUtil.idle(5000) and returns the
 * controller. The controller is kept so c.get() can be read again after a tap recreates the
 * screen. tab() finds a bottom-bar label by its translated text and climbs its parents to the view
 * that holds the click listener. Intents started by a screen are read from its shadow's queue, so
 * leftovers from start-up are drained before any check that expects no intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void reset() {
        // Clears the current surah that PlayerService may have kept from another test.
        PlayerService.curSurah = 0;
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestUtil.idle(5000);
        return c;
    }

    @Test
    public void languagePickAndThemeToggleRecreateTheScreen() {
        ActivityController<MainActivity> c = start();
        TestUtil.tap(TestUtil.root(c.get()), "\uD83C\uDF10");
        // Choice 0 is the one saved as "ar", as the next assertion shows.
        TestUtil.pickInDialog(0);
        // c.get() is read again because the language pick recreates the activity.
        MainActivity a = c.get();
        assertEquals("ar", Data.prefs(a).getString("lang", null));
        assertTrue(TestUtil.shows(TestUtil.root(a), "القرآن الكريم"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, a.chipRow.getLayoutDirection());

        // The screen starts dark, and the toggle is then pressed once in each direction.
        assertTrue(a.ui.dark);
        TestUtil.tap(TestUtil.root(a), "\u2600");
        a = c.get();
        // The default is true, so a missing "dark" key would make this assertion fail.
        assertFalse(Data.prefs(a).getBoolean("dark", true));
        assertFalse(a.ui.dark);
        TestUtil.tap(TestUtil.root(a), "\uD83C\uDF19");
        assertTrue(c.get().ui.dark);
    }

    @Test
    public void aboutShowsItsTexts() {
        MainActivity a = TestUtil.main();
        TestUtil.tap(TestUtil.root(a), "\u22EE");
        TestUtil.pickInDialog(3);
        String m = Shadows.shadowOf(TestUtil.dialog()).getMessage().toString();
        // The message begins with the developer line followed by the "about" text and ends with
        // the "trNote" text.
        assertTrue(m.startsWith("Developer : SAMER NADER\n\n" + Tr.t(a, "about")));
        assertTrue(m.endsWith(Tr.t(a, "trNote")));
    }

    /** Taps tab i of the bottom bar (its label is the last view with that text). */
    static void tab(Activity a, int i) {
        List<TextView> l = TestUtil.all(TestUtil.root(a), Tr.t(a, Nav.KEY[i]));
        View v = l.get(l.size() - 1);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the work posted by the click before the caller reads started intents.
        TestUtil.idle(0);
    }

    @Test
    public void eachTabOpensItsScreenAndTheCurrentOneStays() {
        MainActivity a = TestUtil.main();
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) ;
        tab(a, Nav.QURAN);
        // Tapping the current screen's tab starts nothing.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        tab(a, Nav.HADITH);
        assertEquals(HadithActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tab(a, Nav.PRAYER);
        assertEquals(PrayerActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tab(a, Nav.ADHKAR);
        AdhkarActivity d = TestUtil.next(a, AdhkarActivity.class);
        // Opening another tab leaves the main screen running.
        assertFalse(a.isFinishing());
        tab(d, Nav.ADHKAR);
        assertNull(Shadows.shadowOf(d).getNextStartedActivity());
        tab(d, Nav.QURAN);
        Intent in = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        // Going back to the Quran tab brings the existing main screen to the front rather than a
        // new one, and the adhkar screen finishes.
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(d.isFinishing());
    }
}

/*
 * The player service: a surah row tap starts it and the card shows what plays; then its rules:
 * toggle, moving on at the end and with PREV/NEXT (surah order or playlist), the local file before
 * the stream, the error toast, the sleep timer, speed and equalizer levels, and the car's browser.
 * Every source is a one-hour recording that prepares at once, unless a test says otherwise.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.browse.MediaBrowser;
import android.service.media.MediaBrowserService;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * JUnit makes a new instance per test, so sc starts null in each test and holds one service
     * for all commands within it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<PlayerService> sc;

    /**
     * The service keeps its state in static fields that survive between tests, so each test resets
     * them first.
     */
    @Before
    public void reset() {
        PlayerService.curSurah = PlayerService.curReciter = 0;
        PlayerService.playing = PlayerService.streaming = PlayerService.prepared = false;
        PlayerService.queue = null;
        PlayerService.queueName = null;
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // 3600000 ms is the one-hour length later read back by duration() and shown as 60:00;
            // the 0 is the preparation delay.
            public ShadowMediaPlayer.MediaInfo get(DataSource d) { return new ShadowMediaPlayer.MediaInfo(3600000, 0); }
        });
    }

    Intent in(String action) { return new Intent(app, PlayerService.class).setAction(action); }

    /**
     * "r" is the reciter index and "s" the surah number, the extras the service reads for PLAY.
     */
    Intent play(int r, int s) { return in("PLAY").putExtra("r", r).putExtra("s", s); }

    /** Delivers a start command to the one service instance, as the system does. */
    PlayerService start(Intent i) {
        // The service is created only once per test; later calls only deliver a new start command
        // to it, as a running service would receive.
        if (sc == null) sc = Robolectric.buildService(PlayerService.class, i).create();
        sc.withIntent(i).startCommand(0, 1);
        // idle(0) lets the posted preparation and start run, so the caller sees the state after
        // playback has begun.
        TestUtil.idle(0);
        return sc.get();
    }

    /**
     * PlayerService.mp is static, so the shadow of the current player is available without a
     * service reference.
     */
    static ShadowMediaPlayer player() { return shadowOf(PlayerService.mp); }

    @Test
    public void rowTapPlaysTheSurahAndTheCardShowsIt() {
        MainActivity a = TestUtil.main();
        // Row 1 of the adapter is surah 2; the tap only records the started intent, which start(i)
        // then delivers by hand.
        TestUtil.tap(a.listView.getAdapter().getView(1, null, a.listView), "Al-Baqarah");
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), i.getComponent().getClassName());
        start(i);
        assertEquals(2, PlayerService.curSurah);
        assertEquals(0, PlayerService.curReciter);
        assertTrue(PlayerService.playing && PlayerService.streaming);
        assertTrue(player().isReallyPlaying());
        // No local file exists for reciter 0 and surah 2, so the data source is the stream URL
        // from Data.url.
        assertEquals(DataSource.toDataSource(Data.url(0, 2)), player().getDataSource());
        assertEquals(3600000, PlayerService.duration());
        // Waits 400 ms of looper time so the card's periodic update shows the surah, the Streaming
        // state and the 60:00 length.
        TestUtil.idle(400);
        View root = TestUtil.root(a);
        assertTrue(TestUtil.shows(root, "Surah Al-Baqarah (البقرة)"));
        assertTrue(TestUtil.shows(root, "Streaming"));
        assertTrue(TestUtil.shows(root, "60:00"));
        assertTrue(TestUtil.shows(root, "\u23F8"));
    }

    @Test
    public void toggleAndTheEndAndPrevNextFollowTheReciterSurahs() {
        // Reciter 12 and surah 1; the TOGGLE pair below checks that both the flag and the real
        // player pause and resume.
        start(play(12, 1));
        start(in("TOGGLE"));
        assertFalse(PlayerService.playing || player().isReallyPlaying());
        start(in("TOGGLE"));
        assertTrue(PlayerService.playing && player().isReallyPlaying());
        // Al-Karaani has no surah 2 to 10.
        player().invokeCompletionListener();
        TestUtil.idle(0);
        assertEquals(11, PlayerService.curSurah);
        assertTrue(PlayerService.playing);
        // PREV from 11 goes back to 1, the reciter's previous surah; two NEXTs then go 1 to 11 to
        // 12.
        start(in("PREV"));
        assertEquals(1, PlayerService.curSurah);
        start(in("NEXT"));
        start(in("NEXT"));
        assertEquals(12, PlayerService.curSurah);
        // At surah 114 there is no next surah, so completion leaves curSurah at 114 and stops
        // playback.
        start(play(12, 114));
        player().invokeCompletionListener();
        TestUtil.idle(0);
        assertEquals(114, PlayerService.curSurah);
        assertFalse(PlayerService.playing);
    }

    @Test
    public void playlistPlaysInItsOrderAndPrevNextStayInIt() {
        Data.plSet(app, "L", new int[] {36, 1, 67});
        // idx 1 of the saved list [36, 1, 67] starts surah 1, and the list and its name become the
        // service's queue.
        start(in("PLAYLIST").putExtra("r", 3).putExtra("name", "L").putExtra("idx", 1));
        assertEquals(1, PlayerService.curSurah);
        assertEquals(3, PlayerService.curReciter);
        assertArrayEquals(new int[] {36, 1, 67}, PlayerService.queue);
        assertEquals("L", PlayerService.queueName);
        // Completion moves on in list order, from index 1 (surah 1) to index 2 (surah 67), not to
        // surah 2.
        player().invokeCompletionListener();
        TestUtil.idle(0);
        assertEquals(67, PlayerService.curSurah);
        // NEXT on the last entry keeps 67, and completion there stops playback.
        start(in("NEXT"));
        assertEquals(67, PlayerService.curSurah);
        player().invokeCompletionListener();
        assertFalse(PlayerService.playing);
        // Two PREVs go 67 to 1 to 36, and moving also resumes playback.
        start(in("PREV"));
        start(in("PREV"));
        assertEquals(36, PlayerService.curSurah);
        assertTrue(PlayerService.playing);
        // The queue dialog may pick a row that the saved list no longer holds: nothing changes.
        Data.plDelete(app, "L");
        start(in("PLAYLIST").putExtra("r", 3).putExtra("name", "L").putExtra("idx", 2));
        assertEquals(36, PlayerService.curSurah);
        assertTrue(PlayerService.playing);
        // A plain PLAY leaves playlist mode and clears the queue.
        start(play(3, 5));
        assertNull(PlayerService.queue);
    }

    @Test
    public void localFileIsPreferredAndUnplayableSourcesToast() throws IOException {
        // 20000 bytes are written to the file for reciter 0 and surah 5, so the service uses its
        // path and streaming stays false.
        File f = Data.file(app, 0, 5);
        FileOutputStream o = new FileOutputStream(f);
        o.write(new byte[20000]);
        o.close();
        start(play(0, 5));
        assertFalse(PlayerService.streaming);
        assertEquals(DataSource.toDataSource(f.getPath()), player().getDataSource());
        assertTrue(PlayerService.playing);

        // The shadow throws IOException when the player is given this URL; the service answers
        // with one toast and does not play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Data.url(0, 6)), new IOException("offline"));
        start(play(0, 6));
        assertFalse(PlayerService.playing);
        assertEquals("Cannot play. Check the connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        start(play(0, 7));
        assertTrue(PlayerService.playing);
        // An error reported during playback stops it, resets the position to 0 and shows a second
        // toast.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(PlayerService.playing);
        assertEquals(0, PlayerService.position());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sleepPausesAfterItsMinutesAndZeroCancels() {
        start(play(0, 1));
        // The timer is 15 minutes: one second before it ends playback continues, and the last
        // second pauses both the flag and the player.
        start(in("SLEEP").putExtra("min", 15));
        TestUtil.idle(15 * 60000 - 1000);
        assertTrue(PlayerService.playing);
        TestUtil.idle(1000);
        assertFalse(PlayerService.playing || player().isReallyPlaying());

        // TOGGLE resumes; a new 15-minute timer followed by 0 cancels it, so after 16 minutes
        // playback still runs.
        start(in("TOGGLE"));
        start(in("SLEEP").putExtra("min", 15));
        start(in("SLEEP").putExtra("min", 0));
        TestUtil.idle(16 * 60000);
        assertTrue(PlayerService.playing);
    }

    /** Records the speed the player is given; the stock shadow ignores it. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) { speed = p.getSpeed(); }
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void speedAndSavedEqualizerLevelsAreApplied() {
        SpeedShadow.speed = 0;
        // Bands 0 and 2 are saved before playback so the equalizer built at play time must take
        // them.
        Data.prefs(app).edit().putInt("eq0", 300).putInt("eq2", -600).apply();
        // Without a player, setSpeed reaches nothing (speed stays 0); PLAY then applies the saved
        // 1.25.
        PlayerService.setSpeed(app, 1.25f);
        assertEquals(0, SpeedShadow.speed, 0);
        start(play(0, 1));
        assertEquals(1.25f, SpeedShadow.speed, 0);
        // While playing, a new speed reaches the player at once, and the next surah keeps 1.5.
        PlayerService.setSpeed(app, 1.5f);
        assertEquals(1.5f, SpeedShadow.speed, 0);
        start(play(0, 2));
        assertEquals(1.5f, SpeedShadow.speed, 0);
        assertEquals(300, PlayerService.eq.getBandLevel((short) 0));
        assertEquals(-600, PlayerService.eq.getBandLevel((short) 2));
    }

    /** The ids and titles the car's browser gets for a folder. */
    static List<String> children(MediaBrowser b, String id) {
        final List<String> out = new ArrayList<>();
        b.subscribe(id, new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String p, List<MediaBrowser.MediaItem> l) {
                for (MediaBrowser.MediaItem m : l) out.add(m.getMediaId() + " " + m.getDescription().getTitle());
            }
        });
        TestUtil.idle(0);
        return out;
    }

    @Test
    public void carBrowserListsRecentDownloadedAndReciterSurahsAndPlaysAnItem() throws IOException {
        // Two plays fill the recent list; the second start returns the service used for binding.
        start(play(12, 18));
        PlayerService svc = start(play(0, 1));
        // A 20000-byte file for reciter 3, surah 2, is what the Downloaded folder should list.
        FileOutputStream o = new FileOutputStream(Data.file(app, 3, 2));
        o.write(new byte[20000]);
        o.close();
        ComponentName cn = new ComponentName(app, PlayerService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(cn);
        // Routes the browser's bind intent to this service's binder, so MediaBrowser talks to the
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, svc.onBind(bind));
        MediaBrowser b = new MediaBrowser(app, cn, new MediaBrowser.ConnectionCallback() { }, null);
        b.connect();
        TestUtil.idle(0);

        List<String> root = children(b, b.getRoot());
        // The root holds Recently played, Downloaded and one folder per entry of Data.RN.
        assertEquals(2 + Data.RN.length, root.size());
        assertEquals("recent Recently played", root.get(0));
        // With "lang" set to "ar" the folder title changes; the key is removed again so the later
        // English titles still hold.
        Data.prefs(app).edit().putString("lang", "ar").commit();
        assertEquals("recent المسموعة مؤخرًا", children(b, b.getRoot()).get(0));
        Data.prefs(app).edit().remove("lang").commit();
        assertEquals("downloaded Downloaded", root.get(1));
        // Index 14 is 2 fixed folders plus reciter 12.
        assertEquals("R12 Abdelaziz Al-Karaani (Warsh, Morocco)", root.get(14));
        List<String> recent = children(b, "recent");
        // The ids in these checks fit reciter*1000+surah: 0*1000+1 = 1, 12*1000+18 = 12018 and
        // 3*1000+2 = 3002; the most recent play comes first.
        assertEquals(2, recent.size());
        assertTrue(recent.get(0).startsWith("1 Al-Fatihah"));
        assertTrue(recent.get(1).startsWith("12018 Al-Kahf"));
        List<String> dl = children(b, "downloaded");
        assertEquals(1, dl.size());
        assertTrue(dl.get(0).startsWith("3002 Al-Baqarah"));
        List<String> karaani = children(b, "R12");
        // The R12 folder lists every Data.KARAANI entry; the second is surah 11 because surahs 2
        // to 10 are absent.
        assertEquals(Data.KARAANI.length, karaani.size());
        assertTrue(karaani.get(1).startsWith("12011 Hud"));

        // Playing id 12011 selects reciter 12 and surah 11 and starts playback.
        svc.controls.onPlayFromMediaId("12011", null);
        TestUtil.idle(0);
        assertEquals(11, PlayerService.curSurah);
        assertEquals(12, PlayerService.curReciter);
        assertTrue(PlayerService.playing);
    }
}

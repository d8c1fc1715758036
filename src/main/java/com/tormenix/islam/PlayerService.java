/*
 * The Quran player: a foreground media service around one MediaPlayer that plays a reciter's surah
 * from its downloaded file, else from its stream, and at the end moves on to the next entry of the
 * playlist queue or the next surah the reciter has, stopping after the last. MainActivity drives it
 * with the intents PLAY, PLAYLIST, TOGGLE, PREV, NEXT and SLEEP and reads its static fields. A
 * MediaSession gives the notification and the car the same controls, and the media browser lists
 * the recent surahs, the downloaded files and each reciter's surahs for the car screen. Playable
 * media ids are reciter*1000+surah, as DownloadService keys them.
 */
package com.tormenix.islam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.media.browse.MediaBrowser.MediaItem;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PlayerService extends MediaBrowserService {
    static int curSurah = 0, curReciter = 0;
    static boolean playing = false, streaming = false;
    static int[] queue;
    static String queueName;
    static Equalizer eq;
    static MediaPlayer mp;
    /** True once the current source is prepared, until the next one is set or it fails. */
    static boolean prepared = false;
    /** Index in queue of the surah playing. */
    static int qi;
    MediaSession ms;
    final Handler h = new Handler(Looper.getMainLooper());
    final Runnable sleep = new Runnable() { public void run() { pause(); } };
    /** The session's controls (notification, car), doing what the intents do. */
    final MediaSession.Callback controls = new MediaSession.Callback() {
        @Override public void onPlay() { if (!playing) toggle(); }
        @Override public void onPause() { pause(); }
        @Override public void onSkipToNext() { step(1); }
        @Override public void onSkipToPrevious() { step(-1); }
        @Override public void onStop() { stop(); }
        @Override public void onPlayFromMediaId(String id, Bundle extras) {
            queue = null;
            int k = Integer.parseInt(id);
            play(k / 1000, k % 1000);
        }
    };

    static int duration() { return prepared ? mp.getDuration() : 0; }
    static int position() { return prepared ? mp.getCurrentPosition() : 0; }
    static void seek(int ms) { if (prepared) mp.seekTo(ms); }

    /** Saves the speed for every later track and applies it now when a track plays. */
    static void setSpeed(Context c, float speed) {
        Data.prefs(c).edit().putFloat("speed", speed).apply();
        if (playing) speed(speed);
    }

    // On a prepared player a nonzero speed also starts playback, so it is set only while playing.
    static void speed(float v) { mp.setPlaybackParams(new PlaybackParams().setSpeed(v)); }

    static String norm(String s) { return Texts.norm(s); }

    @Override public void onCreate() {
        super.onCreate();
        Data.init(this);
        mp = new MediaPlayer();
        prepared = playing = false;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer p) { prepared = true; go(); }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer p) { if (!step(1)) { playing = false; update(); } }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer p, int what, int extra) { fail(); return true; }
        });
        try {
            eq = new Equalizer(0, mp.getAudioSessionId());
            for (short b = 0; b < eq.getNumberOfBands(); b++)
                if (Data.prefs(this).contains("eq" + b)) eq.setBandLevel(b, (short) Data.prefs(this).getInt("eq" + b, 0));
            eq.setEnabled(true);
        } catch (Exception e) { eq = null; } // no equalizer on this device: MainActivity says so
        ms = new MediaSession(this, "islam");
        ms.setCallback(controls);
        ms.setActive(true);
        setSessionToken(ms.getSessionToken());
    }

    @Override public int onStartCommand(Intent i, int flags, int id) {
        foreground();
        String a = i == null ? "" : String.valueOf(i.getAction());
        if (a.equals("PLAY")) {
            queue = null;
            play(i.getIntExtra("r", 0), i.getIntExtra("s", 1));
        } else if (a.equals("PLAYLIST") && i.getIntExtra("idx", 0) < Data.plGet(this, i.getStringExtra("name")).length) {
            queueName = i.getStringExtra("name");
            queue = Data.plGet(this, queueName);
            qi = i.getIntExtra("idx", 0);
            play(i.getIntExtra("r", 0), queue[qi]);
        } else if (a.equals("TOGGLE")) {
            if (playing) pause(); else toggle();
        } else if (a.equals("PREV") || a.equals("NEXT")) {
            step(a.equals("NEXT") ? 1 : -1);
        } else if (a.equals("SLEEP")) {
            h.removeCallbacks(sleep);
            int min = i.getIntExtra("min", 0);
            if (min > 0) h.postDelayed(sleep, min * 60000L);
        }
        return START_NOT_STICKY;
    }

    @Override public void onDestroy() {
        h.removeCallbacks(sleep);
        ms.release();
        if (eq != null) eq.release();
        eq = null;
        mp.release();
        prepared = playing = false;
        super.onDestroy();
    }

    void play(int r, int s) {
        curReciter = r; curSurah = s;
        prepared = playing = false;
        Data.ensureTimings(this, r, s);
        // The newest first, without repeats, ten at most.
        String rec = String.valueOf(r * 1000 + s), old = rec;
        int n = 1;
        for (String k : Data.prefs(this).getString("recent", "").split(","))
            if (!k.isEmpty() && !k.equals(old) && n++ < 10) rec += "," + k;
        Data.prefs(this).edit().putString("recent", rec).apply();
        mp.reset();
        streaming = !Data.has(this, r, s);
        try {
            mp.setDataSource(streaming ? Data.url(r, s) : Data.file(this, r, s).getPath());
            mp.prepareAsync();
        } catch (Exception e) { fail(); return; }
        update();
    }

    /** Resumes a prepared track at the saved speed, or loads the current surah again. */
    void toggle() {
        if (prepared) go();
        else if (curSurah != 0) play(curReciter, curSurah);
    }

    void go() {
        speed(Data.prefs(this).getFloat("speed", 1f));
        mp.start();
        playing = true;
        update();
    }

    void pause() {
        if (playing) mp.pause();
        playing = false;
        update();
    }

    void stop() {
        h.removeCallbacks(sleep);
        mp.reset();
        prepared = playing = false;
        curSurah = 0;
        queue = null;
        update();
        stopForeground(true);
        stopSelf();
    }

    /** Plays the queue entry or the available surah d steps away; false when there is none. */
    boolean step(int d) {
        if (queue != null) {
            if (qi + d < 0 || qi + d >= queue.length) return false;
            qi += d;
            play(curReciter, queue[qi]);
            return true;
        }
        for (int s = curSurah + d; s >= 1 && s <= 114; s += d)
            if (Data.avail(curReciter, s)) { play(curReciter, s); return true; }
        return false;
    }

    void fail() {
        Toast.makeText(this, Tr.t(this, "errPlay"), Toast.LENGTH_LONG).show();
        prepared = playing = false;
        update();
    }

    /** Brings the session's state and metadata and the notification up to date. */
    void update() {
        ms.setPlaybackState(new PlaybackState.Builder()
            .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
            .setState(curSurah == 0 ? PlaybackState.STATE_STOPPED : playing ? PlaybackState.STATE_PLAYING
                : PlaybackState.STATE_PAUSED, position(), playing ? Data.prefs(this).getFloat("speed", 1f) : 0)
            .build());
        if (curSurah == 0) return;
        ms.setMetadata(new MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, Data.name(this, curSurah))
            .putString(MediaMetadata.METADATA_KEY_ARTIST, Data.rn(this, curReciter))
            .putLong(MediaMetadata.METADATA_KEY_DURATION, duration()).build());
        foreground();
    }

    void foreground() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel("play", Tr.t(this, "quran"), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(this, "play") : new Notification.Builder(this);
        b.setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(curSurah == 0 ? Tr.t(this, "quran") : Data.name(this, curSurah))
            .setContentText(Data.rn(this, curReciter))
            .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
            .addAction(action(android.R.drawable.ic_media_previous, "PREV"))
            .addAction(playing ? action(android.R.drawable.ic_media_pause, "TOGGLE") : action(android.R.drawable.ic_media_play, "TOGGLE"))
            .addAction(action(android.R.drawable.ic_media_next, "NEXT"))
            .setStyle(new Notification.MediaStyle().setMediaSession(ms.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
            .setOngoing(playing);
        if (Build.VERSION.SDK_INT >= 29)
            startForeground(1, b.build(), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        else startForeground(1, b.build());
    }

    Notification.Action action(int icon, String act) {
        return new Notification.Action.Builder(icon, act, PendingIntent.getService(this, act.hashCode(),
            new Intent(this, PlayerService.class).setAction(act), PendingIntent.FLAG_IMMUTABLE)).build();
    }

    @Override public BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) { return new BrowserRoot("root", null); }

    /** Folders: root, "recent", "downloaded" and "R" plus a reciter number; items: media ids. */
    @Override public void onLoadChildren(String parentId, Result<List<MediaItem>> result) {
        List<MediaItem> l = new ArrayList<MediaItem>();
        if (parentId.equals("root")) {
            l.add(item("recent", Tr.t(this, "autoRecent"), null, MediaItem.FLAG_BROWSABLE));
            l.add(item("downloaded", Tr.t(this, "dlFolder"), null, MediaItem.FLAG_BROWSABLE));
            for (int r = 0; r < Data.RN.length; r++) l.add(item("R" + r, Data.rn(this, r), null, MediaItem.FLAG_BROWSABLE));
        } else if (parentId.equals("recent")) {
            for (String k : Data.prefs(this).getString("recent", "").split(","))
                if (!k.isEmpty()) l.add(surah(Integer.parseInt(k)));
        } else {
            for (int r = 0; r < Data.RN.length; r++)
                for (int s = 1; s <= 114; s++)
                    if (parentId.equals("downloaded") ? Data.has(this, r, s) : parentId.equals("R" + r) && Data.avail(r, s))
                        l.add(surah(r * 1000 + s));
        }
        result.sendResult(l);
    }

    MediaItem surah(int k) { return item(String.valueOf(k), Data.name(this, k % 1000), Data.rn(this, k / 1000), MediaItem.FLAG_PLAYABLE); }

    MediaItem item(String id, String title, String sub, int flag) {
        return new MediaItem(new MediaDescription.Builder().setMediaId(id).setTitle(title).setSubtitle(sub).build(), flag);
    }
}

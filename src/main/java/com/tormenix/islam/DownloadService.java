/*
 * Foreground service that downloads surah audio files one at a time. Requests arrive as intents
 * through start, become reciter*1000+surah keys in add, and go through the queue q to a single
 * worker thread running loop and fetch. The static pending set, current, curPct, cancel and
 * lastError are shared with other threads, which can read progress or raise cancel. When the queue
 * is empty the worker leaves the foreground and stops the service, unless a later start request
 * arrived.
 */
package com.tormenix.islam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service {
    final LinkedBlockingQueue<Integer> q = new LinkedBlockingQueue<Integer>();
    /**
     * Keys queued or in progress; a key already here is not queued again while it waits.
     */
    static final Set<Integer> pending = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Raised by cancelAll and checked in loop and during fetch; cleared by the next start request
     * that carries a reciter.
     */
    static volatile boolean cancel = false;
    /**
     * curPct stays 0 when the server sends no content length.
     */
    static volatile int current = -1, curPct = 0; // current = reciter*1000+surah
    static volatile String lastError = null;
    Thread worker;
    int lastId;
    NotificationManager nm;

    public static void start(Context c, int reciter, int surah) {
        Intent i = new Intent(c, DownloadService.class)
            .putExtra("r", reciter).putExtra("s", surah);
        // From API 26 a background start must use startForegroundService, which onStartCommand
        // answers by calling startForeground.
        if (Build.VERSION.SDK_INT >= 26) c.startForegroundService(i); else c.startService(i);
    }

    /**
     * Only raises the flag; the worker drains queued items and aborts the transfer in progress at
     * its next read.
     */
    public static void cancelAll(Context c) { cancel = true; }

    @Override public IBinder onBind(Intent i) { return null; }

    /**
     * Also stores the NotificationManager in nm; re-creating an existing channel does not reset
     * it.
     */
    Notification notif(String text) {
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel("dl", "Download", NotificationManager.IMPORTANCE_LOW));
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(this, "dl") : new Notification.Builder(this);
        return b.setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("islam").setContentText(text).setOngoing(true).build();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int id) {
        // startForeground runs on every start command before any work, as startForegroundService
        // requires.
        Notification n = notif("...");
        if (Build.VERSION.SDK_INT >= 29)
            startForeground(2, n, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else startForeground(2, n);
        if (i != null && i.hasExtra("r")) {
            int r = i.getIntExtra("r", 0), s = i.getIntExtra("s", -1);
            cancel = false;
            // A negative surah queues the whole Quran for this reciter
            if (s < 0) for (int k = 1; k <= 114; k++) add(r, k);
            else add(r, s);
        }
        synchronized (this) {
            // Only one worker runs at a time; a new one starts only when none exists or the
            // previous one has found the queue empty.
            lastId = id;
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(new Runnable() { public void run() { loop(); } });
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    void add(int r, int s) {
        // Skips surahs already on disk or unavailable for the reciter; key 12018 encodes reciter
        // 12, surah 18.
        if (Data.has(this, r, s) || !Data.avail(r, s)) return;
        int key = r * 1000 + s;
        if (pending.add(key)) q.add(key);
    }

    void loop() {
        int id;
        while (true) {
            // poll does not block, so the worker ends as soon as the queue is empty. It polls under
            // onStartCommand's lock, so a request that arrives after it starts a new worker, and
            // stopSelf(id) then leaves the service running.
            Integer t;
            synchronized (this) { t = q.poll(); id = lastId; if (t == null) { worker = null; break; } }
            int r = t / 1000, s = t % 1000;
            if (cancel) { pending.remove(t); continue; }
            current = t; curPct = 0;
            try {
                nm.notify(2, notif(Data.AR[s] + " - " + Data.RN[r] + " (" + q.size() + ")"));
                fetch(r, s);
                lastError = null;
            } catch (Exception e) {
                lastError = String.valueOf(e.getMessage());
                // One failure drops every waiting item, so an error stops the whole batch instead
                // of repeating for each surah.
                for (Integer k; (k = q.poll()) != null; ) pending.remove(k);
            }
            pending.remove(t); current = -1;
        }
        stopForeground(true);
        stopSelf(id);
    }

    /**
     * Writes to a .part file and renames it only when complete, so has never sees a partial file
     * under the final name. An existing .part resumes with a Range request; a 200 reply instead of
     * 206 overwrites it from zero. With 40000 bytes on disk and a 206 of length 60000, total is
     * 100000.
     */
    void fetch(int r, int s) throws IOException {
        File dst = Data.file(this, r, s);
        File tmp = new File(dst.getPath() + ".part");
        long have = tmp.exists() ? tmp.length() : 0;
        HttpURLConnection c = (HttpURLConnection) new URL(Data.url(r, s)).openConnection();
        c.setConnectTimeout(15000); c.setReadTimeout(20000);
        if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
        int code = c.getResponseCode();
        boolean cont = have > 0 && code == 206;
        if (code != 200 && !cont) { c.disconnect(); throw new IOException("HTTP " + code); }
        long total = c.getContentLength();
        if (cont) total += have;
        InputStream in = c.getInputStream();
        FileOutputStream out = null;
        byte[] b = new byte[32768]; int n; long got = cont ? have : 0;
        try {
            out = new FileOutputStream(tmp, cont);
            while ((n = in.read(b)) > 0) {
                if (cancel) throw new IOException("cancelled");
                out.write(b, 0, n); got += n;
                // got is a long, so got * 100 does not overflow for large files.
                if (total > 0) curPct = (int) (got * 100 / total);
            }
        } finally { if (out != null) out.close(); in.close(); c.disconnect(); }
        // A stream that ends early keeps the .part file, so the next attempt resumes from its
        // length.
        if (total > 0 && got != total) throw new IOException("incomplete");
        if (!tmp.renameTo(dst)) throw new IOException("rename");
    }
}

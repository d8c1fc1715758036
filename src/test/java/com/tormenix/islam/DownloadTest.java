/*
 * Downloads through DownloadService against a local HTTP server that Data.RB points at: one surah
 * from its row, every available surah of a reciter, resume of a .part file, a request that comes
 * as the worker finds the queue empty, an HTTP error, cancel from the menu, delete from the row,
 * the "downloaded only" filter and the 30 MiB space check.
 */
package com.tormenix.islam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Every served file is LEN bytes, so a 5000-byte stall is 25% and a resume from 5000 leaves
     * 15000 bytes to send.
     */
    static final int LEN = 20000;
    static final byte[] BODY = new byte[LEN];
    static { for (int i = 0; i < LEN; i++) BODY[i] = (byte) (i * 7); }
    /**
     * Data.RB is static and setUp overwrites two of its entries, so the original array is copied
     * here and written back in tearDown.
     */
    final String[] oldRb = Data.RB.clone();
    /**
     * The server handles requests on its own threads, so the log of paths, each followed by its
     * Range header when one was sent, is a synchronized list.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * These are volatile because tests set them on the test thread while the server thread reads
     * them. A code other than 200 answers with no body, ranges false ignores a Range header, and a
     * non-null hold stalls each response after 5000 bytes.
     */
    volatile int code = 200;
    volatile boolean ranges = true;
    volatile CountDownLatch hold;
    HttpServer server;
    Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        PlayerService.curSurah = 0;
        DownloadService.pending.clear();
        DownloadService.cancel = false;
        DownloadService.current = -1;
        DownloadService.lastError = null;
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                String range = x.getRequestHeaders().getFirst("Range");
                hits.add(x.getRequestURI().getPath() + (range == null ? "" : " " + range));
                if (code != 200) {
                    x.sendResponseHeaders(code, -1);
                    x.close();
                    return;
                }
                // A header such as bytes=5000- loses every non-digit and leaves 5000. With ranges
                // off or no header, the whole file is sent from 0.
                int from = ranges && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
                // A resumed request gets 206 with only the remaining length, and a full one gets
                // 200 with all 20000 bytes.
                x.sendResponseHeaders(from > 0 ? 206 : 200, LEN - from);
                OutputStream o = x.getResponseBody();
                // A stalled response sends the first 5000 bytes and flushes them so the client
                // sees progress. It then waits on hold and sends the rest from 5000.
                if (hold != null) {
                    o.write(BODY, 0, 5000);
                    o.flush();
                    try { hold.await(); } catch (InterruptedException e) { }
                    from = 5000;
                }
                o.write(BODY, from, LEN - from);
                o.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // These tests use only reciters 0 and 12, and their base URLs now point at the local
        // server.
        Data.RB[0] = base;
        Data.RB[12] = base;
    }

    @After
    public void tearDown() {
        if (hold != null) hold.countDown();
        server.stop(0);
        System.arraycopy(oldRb, 0, Data.RB, 0, oldRb.length);
    }

    /** The service intent the app started last. */
    Intent started() {
        Intent in = Shadows.shadowOf(app).getNextStartedService();
        assertTrue(String.valueOf(in), in != null && in.getComponent().getClassName().equals(DownloadService.class.getName()));
        return in;
    }

    /** Starts the service with the intent as the system would; its worker runs on. */
    DownloadService start(Intent in) {
        // create and startCommand with flags 0 and start id 1 run on the test thread. The
        // downloads run on the service's worker thread, which finish joins.
        return Robolectric.buildService(DownloadService.class, in).create().startCommand(0, 1).get();
    }

    /**
     * Waits up to 30 seconds for the worker to end, then requires it to be gone and
     * DownloadService.pending to be empty.
     */
    void finish(DownloadService s) throws InterruptedException {
        Thread w = s.worker;
        if (w != null) w.join(30000);
        assertTrue(w == null || !w.isAlive());
        assertTrue(DownloadService.pending.isEmpty());
    }

    static void write(File f, byte[] b, int n) throws IOException {
        FileOutputStream o = new FileOutputStream(f);
        o.write(b, 0, n);
        o.close();
    }

    /**
     * Registers a StatFs for the directory with the given count as total, free and available
     * blocks; Robolectric's shadow uses 4096-byte blocks.
     */
    static void room(File dir, int blocks) { ShadowStatFs.registerStats(dir, blocks, blocks, blocks); }

    @Test
    public void oneSurahFromItsRowLandsAsItsFile() throws Exception {
        MainActivity a = TestUtil.main();
        room(Data.dir(a, 0), 100000);
        // Taps the download arrow in the first visible row, which is surah 1.
        TestUtil.tap(a.listView.getChildAt(0), "\u2B07");
        Intent in = started();
        assertEquals(1, in.getIntExtra("s", 0));
        finish(start(in));
        assertEquals(Collections.singletonList("/001.mp3"), hits);
        assertArrayEquals(BODY, Files.readAllBytes(Data.file(a, 0, 1).toPath()));
        a.refresh();
        assertTrue(TestUtil.shows(a.adapter.getView(0, null, a.listView), "\u2713 Downloaded"));
        assertEquals("Downloaded : 1 / 114", a.status.getText().toString());
    }

    @Test
    public void allQueuesEveryAvailableSurahWhenThereIs30MiB() throws Exception {
        Data.setReciter(app, 12);
        write(Data.file(app, 12, 1), BODY, LEN);
        MainActivity a = TestUtil.main();
        // 7680 blocks of 4096 bytes are 31457280 bytes, exactly 30 MiB. 7679 is one block short,
        // so the first attempt is refused with a toast and starts no service.
        room(Data.dir(a, 12), 7679);
        TestUtil.tap(TestUtil.root(a), "\u2B07 All");
        clickPositive();
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        assertEquals("Not enough space to download", ShadowToast.getTextOfLatestToast());
        room(Data.dir(a, 12), 7680);
        TestUtil.tap(TestUtil.root(a), "\u2B07 All");
        clickPositive();
        Intent in = started();
        assertEquals(-1, in.getIntExtra("s", 0));
        finish(start(in));
        // Surah 1 was on disk already; the other 49 of the 50 listed are fetched.
        assertEquals(49, hits.size());
        for (int s : Data.KARAANI) assertTrue(s + "", Data.has(a, 12, s));
        assertFalse(hits.contains("/001.mp3"));
        a.refresh();
        assertTrue(a.status.getText().toString().startsWith("Downloaded : 50 / 50"));
    }

    static void clickPositive() {
        TestUtil.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle(0);
    }

    @Test
    public void partFileResumesOn206AndStartsOverOn200() throws Exception {
        File part = new File(Data.file(app, 0, 2).getPath() + ".part");
        // The part holds the real first 5000 bytes, so appending the 206 body rebuilds the file
        // exactly, and the part is gone afterwards.
        write(part, BODY, 5000);
        DownloadService.start(app, 0, 2);
        finish(start(started()));
        assertEquals("/002.mp3 bytes=5000-", hits.get(0));
        assertArrayEquals(BODY, Files.readAllBytes(Data.file(app, 0, 2).toPath()));
        assertFalse(part.exists());

        // With ranges off, the server answers the same Range request with 200 and the full body.
        // Keeping the zero-filled part would spoil the file, so equal bytes show the download
        // started over.
        ranges = false;
        part = new File(Data.file(app, 0, 3).getPath() + ".part");
        write(part, new byte[5000], 5000);
        DownloadService.start(app, 0, 3);
        finish(start(started()));
        assertEquals("/003.mp3 bytes=5000-", hits.get(1));
        assertArrayEquals(BODY, Files.readAllBytes(Data.file(app, 0, 3).toPath()));
    }

    @Test
    public void aRequestAfterTheWorkerFoundTheQueueEmptyIsStillFetched() throws Exception {
        final CountDownLatch empty = new CountDownLatch(1), go = new CountDownLatch(1);
        DownloadService.start(app, 0, 1);
        // The service is created but not yet started, so its queue can be swapped before the
        // worker first reads it.
        ServiceController<DownloadService> sc = Robolectric.buildService(DownloadService.class, started()).create();
        final DownloadService s = sc.get();
        // The worker's first empty poll waits here, as if the next request came just after it.
        Field q = DownloadService.class.getDeclaredField("q");
        q.setAccessible(true);
        // Only the first poll that finds the queue empty counts down empty and then waits for go;
        // later polls behave normally.
        q.set(s, new LinkedBlockingQueue<Integer>() {
            @Override
            public Integer poll() {
                Integer t = super.poll();
                if (t == null && empty.getCount() > 0) {
                    empty.countDown();
                    try { go.await(); } catch (InterruptedException e) { }
                }
                return t;
            }
        });
        sc.startCommand(0, 1);
        assertTrue(empty.await(30, TimeUnit.SECONDS));
        Thread late = new Thread(new Runnable() {
            // Called directly from another thread, as a second start request arriving while the
            // worker is held.
            public void run() { s.onStartCommand(new Intent().putExtra("r", 0).putExtra("s", 2), 0, 2); }
        });
        late.start();
        long end = System.currentTimeMillis() + 10000;
        while (late.getState() != Thread.State.BLOCKED && late.isAlive() && System.currentTimeMillis() < end) Thread.sleep(10);
        go.countDown();
        late.join(30000);
        finish(s);
        // Surah 2 was still fetched after surah 1, although it was queued after the worker's empty
        // poll.
        assertEquals(Arrays.asList("/001.mp3", "/002.mp3"), hits);
        assertTrue(Data.has(app, 0, 2));
    }

    @Test
    public void httpErrorShowsInStatusAndDropsTheQueue() throws Exception {
        MainActivity a = TestUtil.main();
        code = 404;
        DownloadService.start(a, 0, -1);
        finish(start(started()));
        // A single request for surah 1 shows the rest of the all-surah queue was dropped after the
        // error.
        assertEquals(Collections.singletonList("/001.mp3"), hits);
        assertEquals("HTTP 404", DownloadService.lastError);
        assertFalse(Data.file(a, 0, 1).exists());
        a.refresh();
        assertTrue(a.status.getText().toString().endsWith("(Error : HTTP 404)"));
    }

    @Test
    public void stopInTheMenuCancelsTheTransfer() throws Exception {
        MainActivity a = TestUtil.main();
        hold = new CountDownLatch(1);
        DownloadService.start(a, 0, -1);
        DownloadService s = start(started());
        long end = System.currentTimeMillis() + 20000;
        while (DownloadService.curPct != 25 && System.currentTimeMillis() < end) Thread.sleep(20);
        a.refresh();
        assertTrue(TestUtil.shows(a.adapter.getView(0, null, a.listView), "25%"));
        assertTrue(TestUtil.shows(a.adapter.getView(1, null, a.listView), "\u2026"));
        TestUtil.tap(TestUtil.root(a), "\u22EE");
        TestUtil.pickInDialog(0);
        assertTrue(DownloadService.cancel);
        // The server finishes only after cancel is set, which shows the worker drops a transfer
        // already under way.
        hold.countDown();
        finish(s);
        assertEquals("cancelled", DownloadService.lastError);
        assertEquals(1, hits.size());
        assertFalse(Data.has(a, 0, 1));
    }

    @Test
    public void deleteFromTheRowAndTheDownloadedOnlyFilter() throws Exception {
        write(Data.file(app, 0, 1), BODY, LEN);
        MainActivity a = TestUtil.main();
        TestUtil.tap(TestUtil.root(a), "Downloaded only");
        assertEquals(Collections.singletonList(1), a.shown);
        assertEquals(View.GONE, a.emptyTv.getVisibility());
        List<TextView> ticks = TestUtil.all(a.adapter.getView(0, null, a.listView), "\u2713");
        // The row shows more than one view with a check mark, and the last of them is the one
        // whose click leads to the confirmed delete.
        ticks.get(ticks.size() - 1).performClick();
        clickPositive();
        assertFalse(Data.file(a, 0, 1).exists());
        assertTrue(a.shown.isEmpty());
        assertEquals(View.VISIBLE, a.emptyTv.getVisibility());
        assertEquals("Downloaded only : 0\nDownload", a.emptyTv.getText().toString());
    }
}

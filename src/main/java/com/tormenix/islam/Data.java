/*
 * Central static store for the app's Quran data: reciter tables indexed in parallel by reciter
 * number, surah names and ayah counts, lazily parsed asset texts, local audio paths and download
 * URLs, saved playlists, and per-ayah timings. Asset text files are split into surahs at lines
 * holding only '#', and each loader caches its parsed list in a static field under the class lock,
 * so only the first call per asset pays the parse cost. init must run before anything reads AR, EN
 * or AY, including name, parseTm and curAyah. timings reads only memory or a stored file, while
 * ensureTimings fetches missing data on a background thread so that a later timings call finds it.
 */
package com.tormenix.islam;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {
    /**
     * RN, RP, RB, RA and RL are parallel arrays indexed by the same reciter number 0 to 13, so a
     * new reciter needs an entry at the same position in each of them and in READ.
     */
    public static final String[] RN = {
        "مشاري العفاسي",
        "عبد الرحمن السديس",
        "سعود الشريم",
        "محمود خليل الحصري",
        "محمد صديق المنشاوي",
        "ماهر المعيقلي",
        "سعد الغامدي",
        "علي الحذيفي",
        "عمر القزابري (ورش، المغرب)",
        "العيون الكوشي (ورش، المغرب)",
        "مصطفى غربي (ورش، المغرب)",
        "رشيد بلعالية (ورش، المغرب)",
        "عبد العزيز الكرعاني (ورش، المغرب)",
        "علي جابر"
    };
    /**
     * Each slug is both the local folder name under quran/ in dir and the default URL segment in
     * url.
     */
    public static final String[] RP = {
        "mishary-alafasy",
        "abdulrahman-sudais",
        "saud-shuraim",
        "mahmoud-husary",
        "muhammad-minshawi",
        "maher-muaiqly",
        "saad-ghamdi",
        "ali-hudhaifi",
        "omar-kazabri",
        "laayoun-kouchi",
        "m-gharbi",
        "rachid-belalia",
        "abdelaziz-garaani",
        "ali-jaber"
    };
    // CDN base per reciter (null = mp3quran.net/audio/{id}/r1).
    public static final String[] RB = { null, null, null, null, null, null, null, null,
        "https://cdn.mp3quran.net/audio/omar-kazabri/r1/",
        "https://cdn.mp3quran.net/audio/laayoun-kouchi/r1/",
        "https://server15.mp3quran.net/m-gharbi/Rewayat-Warsh-A-n-Nafi/",
        "https://cdn.mp3quran.net/audio/rachid-belalia/r1/",
        "https://archive.org/download/Abdelaziz_Garaani/",
        null };
    // Alternative spellings of each reciter's name, for searching.
    public static final String[] RA = {
        "afasi mishari mashari alafasy", "sudays soudais sudais", "shuraym churaim shuraim",
        "hussary houssary husary", "menshawi minshawi", "mueaqly maaiqly muaiqly muaiqli meaqli",
        "ghamidi ghamdi", "huthaifi hodhaifi hudhaifi", "kazabri qazabri qezabri",
        "kochi koushi kouchi layoun laayoun", "gherbi gharbi",
        "belalia belalya bellalia", "garaani karaani qaraani karani kraani", "jaber jabir djaber ali" };
    // Surahs available for Al-Karaani (reciter 12)
    static final int[] KARAANI = {1,11,12,13,14,15,17,18,19,21,22,23,24,25,30,31,34,36,39,44,
        75,80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,96,97,98,99,100,101,102,103,104,109,112,113,114};

    /**
     * Reciters 8 through 12 form the Warsh block, and curAyah returns 0 for them, so no ayah is
     * reported during their playback.
     */
    public static boolean warsh(int r) { return r >= 8 && r <= 12; }

    /**
     * Only reciter 12 has a partial catalogue; every other reciter is treated as having every
     * surah. The check is a linear scan of KARAANI, so avail(12, 2) is false and avail(12, 18) is
     * true.
     */
    public static boolean avail(int r, int s) {
        if (r != 12) return true;
        for (int k : KARAANI) if (k == s) return true;
        return false;
    }

    /**
     * Latin-script names, returned by rn when the language index is neither 0 nor 5.
     */
    public static final String[] RL = {
        "Mishary Alafasy",
        "Abdurrahman As-Sudais",
        "Saud Ash-Shuraim",
        "Mahmoud Khalil Al-Husary",
        "Mohamed Siddiq Al-Minshawi",
        "Maher Al-Muaiqly",
        "Saad Al-Ghamdi",
        "Ali Al-Hudhaify",
        "Omar Al-Qazabri (Warsh, Morocco)",
        "Laayoun Al-Kouchi (Warsh, Morocco)",
        "Mustapha Gharbi (Warsh, Morocco)",
        "Rachid Belalya (Warsh, Morocco)",
        "Abdelaziz Al-Karaani (Warsh, Morocco)",
        "Ali Jaber"
    };

    /**
     * Language indexes 0 and 5 from Tr.idx get the Arabic name, and every other index gets the
     * Latin one.
     */
    public static String rn(Context c, int r) { return Tr.idx(c) == 0 || Tr.idx(c) == 5 ? RN[r] : RL[r]; }

    public static String name(Context c, int s) {
        int t = Tr.idx(c);
        // Arabic-script indexes get the bare Arabic name; the others get the English name followed
        // by the Arabic one in parentheses. Both arrays are filled by init, so it must have run.
        return t == 0 || t == 5 ? AR[s] : EN[s] + " (" + AR[s] + ")";
    }

    /**
     * Warsh text per surah, filled on the first warshAyahs call; list index 0 holds surah 1.
     */
    static ArrayList<String[]> warshQ;
    static Typeface warshTf;
    /**
     * Parsed translation files keyed by language code, each holding the same per-surah list shape
     * as quran.
     */
    static HashMap<String, ArrayList<String[]>> trCache = new HashMap<String, ArrayList<String[]>>();
    /**
     * Indexed by surah number 1 to 114 with slot 0 unused, which is why the arrays have 115
     * entries.
     */
    public static String[] AR = new String[115], EN = new String[115];
    /**
     * Ayah count per surah, used by parseTm to size its arrays and by curAyah as the last ayah.
     */
    public static int[] AY = new int[115];
    static boolean inited = false;

    /**
     * Loads the whole tr_<code>.txt asset on first use for that code and returns one surah's
     * lines. Any failure, including a missing asset or a surah beyond the parsed list, returns
     * null; the cache entry is stored only after a full read, so a failed load is retried on the
     * next call.
     */
    public synchronized static String[] trans(Context c, String code, int surah) {
        try {
            ArrayList<String[]> a = trCache.get(code);
            if (a == null) {
                a = new ArrayList<String[]>();
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getAssets().open("tr_" + code + ".txt"), "UTF-8"));
                ArrayList<String> L = new ArrayList<String>();
                String ln;
                while ((ln = br.readLine()) != null) {
                    // A line of just '#' closes the current surah; lines after the last '#' are
                    // never added, so every surah block must end with a marker.
                    if (ln.equals("#")) { a.add(L.toArray(new String[0])); L = new ArrayList<String>(); }
                    else L.add(ln);
                }
                br.close();
                trCache.put(code, a);
            }
            // Surah numbers are 1-based, so surah 1 is list index 0.
            return a.get(surah - 1);
        } catch (Exception e) { return null; }
    }

    /**
     * Parses surahs.txt, one line per surah as number|Arabic|English|ayahCount, into AR, EN and
     * AY. Unlike the other loaders it rethrows failures as RuntimeException, and inited is set
     * only after a full read, so a failed parse leaves it false and a later call starts over.
     */
    public synchronized static void init(Context c) {
        if (inited) return;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(c.getAssets().open("surahs.txt"), "UTF-8"));
            String ln;
            while ((ln = br.readLine()) != null) {
                // split takes a regular expression, so the pipe is escaped; a line with fewer than
                // four fields throws and aborts init.
                String[] f = ln.split("\\|");
                int i = Integer.parseInt(f[0]);
                AR[i] = f[1]; EN[i] = f[2]; AY[i] = Integer.parseInt(f[3]);
            }
            br.close();
        } catch (Exception e) { throw new RuntimeException(e); }
        inited = true;
    }

    public static boolean isTv(Context c) {
        try {
            // TV is detected from the UI mode or from a package name ending in tv; any exception,
            // such as a null service, yields false.
            return ((UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
                == Configuration.UI_MODE_TYPE_TELEVISION || c.getPackageName().endsWith("tv");
        } catch (Exception e) { return false; }
    }

    // Scale fonts by 35% on TV.
    public static Context tvScale(Context ctx) {
        if (!isTv(ctx)) return ctx;
        // Copies the configuration so the original context's resources stay unchanged, then builds
        // a new context from the copy.
        Configuration c = new Configuration(ctx.getResources().getConfiguration());
        c.fontScale = 1.35f;
        return ctx.createConfigurationContext(c);
    }

    public static Typeface warshFont(Context c) {
        // The typeface is created once and kept in warshTf; a failed load leaves it null, so every
        // later call tries again.
        if (warshTf == null) {
            try { warshTf = Typeface.createFromAsset(c.getAssets(), "warsh.ttf"); }
            catch (Exception e) { /* font missing: caller gets null */ }
        }
        return warshTf;
    }

    /**
     * Same '#'-delimited parsing as ayahs, applied to warsh.txt; any failure falls back to the
     * standard text from ayahs.
     */
    public synchronized static String[] warshAyahs(Context c, int surah) {
        try {
            if (warshQ == null) {
                warshQ = new ArrayList<String[]>();
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getAssets().open("warsh.txt"), "UTF-8"));
                ArrayList<String> L = new ArrayList<String>();
                String ln;
                while ((ln = br.readLine()) != null) {
                    if (ln.equals("#")) { warshQ.add(L.toArray(new String[0])); L = new ArrayList<String>(); }
                    else L.add(ln);
                }
                br.close();
            }
            return warshQ.get(surah - 1);
        } catch (Exception e) { return ayahs(c, surah); }
    }

    /**
     * Standard text per surah, filled by ayahs on first use.
     */
    static ArrayList<String[]> quran;

    /**
     * On failure returns a one-element array holding an Arabic error word rather than null, so
     * callers can display it as an ayah.
     */
    public synchronized static String[] ayahs(Context c, int surah) {
        try {
            if (quran == null) {
                quran = new ArrayList<String[]>();
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getAssets().open("quran.txt"), "UTF-8"));
                ArrayList<String> L = new ArrayList<String>();
                String ln;
                while ((ln = br.readLine()) != null) {
                    if (ln.equals("#")) { quran.add(L.toArray(new String[0])); L = new ArrayList<String>(); }
                    else L.add(ln);
                }
                br.close();
            }
            return quran.get(surah - 1);
        } catch (Exception e) { return new String[]{"خطأ"}; }
    }

    public static File dir(Context c, int r) {
        // Prefers app-specific external storage and falls back to internal storage when that is
        // unavailable.
        File d = c.getExternalFilesDir(null);
        if (d == null) d = c.getFilesDir();
        d = new File(d, "quran/" + RP[r]);
        // Makes sure the reciter folder exists before any file is written; the result is ignored
        // because the folder may already be there.
        d.mkdirs();
        return d;
    }

    public static File file(Context c, int r, int s) {
        // Surah numbers are zero-padded to three digits, so surah 7 becomes 007.mp3; Locale.US
        // keeps ASCII digits under any default locale.
        return new File(dir(c, r), String.format(Locale.US, "%03d.mp3", s));
    }

    public static boolean has(Context c, int r, int s) {
        File f = file(c, r, s);
        // A file of 10000 bytes or fewer counts as absent, so an empty or truncated leftover is
        // not treated as downloaded.
        return f.exists() && f.length() > 10000;
    }

    public static String url(int r, int s) {
        // Uses the reciter's explicit base from RB when set, otherwise builds one from the RP
        // slug; the file name matches the three-digit form used by file.
        String base = RB[r] != null ? RB[r] : "https://cdn.mp3quran.net/audio/" + RP[r] + "/r1/";
        return base + String.format(Locale.US, "%03d.mp3", s);
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("islam", Context.MODE_PRIVATE);
    }
    /**
     * Clamps a stored index above the last reciter to 13 so it still indexes the reciter arrays.
     */
    public static int reciter(Context c) { return Math.min(RN.length - 1, prefs(c).getInt("reciter", 0)); }
    public static void setReciter(Context c, int r) { prefs(c).edit().putInt("reciter", r).apply(); }

    public static String arDigits(int n) {
        // Converts each digit to its Arabic-Indic form.
        StringBuilder sb = new StringBuilder();
        // Arabic-Indic digits start at U+0660, so each ASCII digit is shifted by its value; 114
        // becomes U+0661 U+0661 U+0664.
        for (char ch : String.valueOf(n).toCharArray()) sb.append((char)(0x0660 + (ch - '0')));
        return sb.toString();
    }

    /**
     * Names are kept as one newline-separated string under pl_list; blank pieces, including the
     * empty one after the final newline, are dropped, and order follows first save.
     */
    public static ArrayList<String> plNames(Context c) {
        ArrayList<String> L = new ArrayList<String>();
        for (String s : prefs(c).getString("pl_list", "").split("\n")) if (!s.trim().isEmpty()) L.add(s);
        return L;
    }

    /**
     * A playlist is stored under pl:<name> as comma-separated surah numbers, so "1,36,67" gives
     * {1, 36, 67}; a missing or empty entry gives an empty array.
     */
    public static int[] plGet(Context c, String name) {
        String v = prefs(c).getString("pl:" + name, "");
        if (v.isEmpty()) return new int[0];
        String[] a = v.split(",");
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++) r[i] = Integer.parseInt(a[i]);
        return r;
    }

    /**
     * Writes the surah list and, for a new name, appends it to pl_list in one editor apply so both
     * keys change together; existing names keep their position. An empty array stores an empty
     * string, which plGet reads back as empty.
     */
    public static void plSet(Context c, String name, int[] surahs) {
        StringBuilder sb = new StringBuilder();
        // Commas go only between numbers, so {1, 36} becomes "1,36".
        for (int s : surahs) sb.append(sb.length() == 0 ? "" : ",").append(s);
        ArrayList<String> names = plNames(c);
        if (!names.contains(name)) names.add(name);
        StringBuilder n = new StringBuilder();
        for (String x : names) n.append(x).append('\n');
        prefs(c).edit().putString("pl:" + name, sb.toString()).putString("pl_list", n.toString()).apply();
    }

    /**
     * Drops the entry and rewrites pl_list without the name; an unknown name leaves the list as it
     * was.
     */
    public static void plDelete(Context c, String name) {
        ArrayList<String> names = plNames(c);
        names.remove(name);
        StringBuilder n = new StringBuilder();
        for (String x : names) n.append(x).append('\n');
        prefs(c).edit().remove("pl:" + name).putString("pl_list", n.toString()).apply();
    }

    // Ayah timing: per-ayah timings from the API, cached in memory and in files
    static final HashMap<String, int[][]> tmCache = new HashMap<String, int[][]>();
    /**
     * Timing-API read id per reciter index, sent as the read parameter; -1 means no per-ayah
     * timings, and timings and ensureTimings return at once for those.
     */
    public static final int[] READ = { 123, 54, 31, 118, 112, -1, 30, 74, -1, -1, -1, -1, -1, 76 };

    /**
     * Checks memory first, then a stored JSON file, and never uses the network, so null only means
     * nothing usable is stored yet. Keys join read id and surah, so reciter 1 and surah 2 give
     * "54_2". A stored file that fails to parse is ignored and not cached.
     */
    public static int[][] timings(Context c, int r, int s) {
        if (READ[r] < 0) return null;
        String key = READ[r] + "_" + s;
        // Only map access is locked; the file read runs outside the lock, so two threads may parse
        // the same file and both store equal results.
        synchronized (tmCache) { if (tmCache.containsKey(key)) return tmCache.get(key); }
        File f = new File(c.getFilesDir(), "tm_" + key + ".json");
        try {
            if (f.exists()) {
                int[][] p = parseTm(readAll(f), s);
                if (p != null) { synchronized (tmCache) { tmCache.put(key, p); } return p; }
            }
        } catch (Exception e) { }
        return null;
    }

    /**
     * Keys with a fetch in progress, so repeated calls for one surah start only one download
     * thread.
     */
    static final HashSet<String> tmBusy = new HashSet<String>();
    /**
     * Returns at once when the reciter has no read id or timings are already stored; otherwise
     * downloads on a new thread and writes the file that timings reads. tmCache is not filled
     * here, so the next timings call picks the file up.
     */
    public static void ensureTimings(final Context c, final int r, final int s) {
        if (READ[r] < 0 || timings(c, r, s) != null) return;
        final String key = READ[r] + "_" + s;
        // HashSet.add returns false when the key is already present, meaning a fetch is running.
        synchronized (tmBusy) { if (!tmBusy.add(key)) return; }
        new Thread(new Runnable() { public void run() {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(
                    "https://www.mp3quran.net/api/v3/ayat_timing?surah=" + s + "&read=" + READ[r]).openConnection();
                con.setConnectTimeout(10000); con.setReadTimeout(10000);
                if (con.getResponseCode() == 200) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    InputStream in = con.getInputStream(); byte[] b = new byte[8192]; int n;
                    try { while ((n = in.read(b)) > 0) bo.write(b, 0, n); } finally { in.close(); con.disconnect(); }
                    String js = bo.toString("UTF-8");
                    // Saves the response only if it covers every ayah of the surah, so an
                    // incomplete answer is never stored and a later call tries again.
                    if (parseTm(js, s) != null) {
                        FileOutputStream fo = new FileOutputStream(new File(c.getFilesDir(), "tm_" + key + ".json"));
                        fo.write(js.getBytes("UTF-8")); fo.close();
                    }
                }
            } catch (Exception e) { }
            // Runs after success or failure, so a failed fetch does not block later attempts for
            // the key.
            synchronized (tmBusy) { tmBusy.remove(key); }
        } }).start();
    }

    static String readAll(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192]; int n;
        while ((n = in.read(b)) > 0) bo.write(b, 0, n);
        in.close();
        return bo.toString("UTF-8");
    }

    /**
     * Turns the JSON array into start and end times indexed by ayah number, with slot 0 left for
     * an ayah 0 entry; a 7-ayah surah gets 8 slots. Entries outside 0..cnt are skipped. The result
     * is null unless at least cnt entries with ayah above 0 were seen, a check that counts entries
     * rather than distinct ayahs.
     */
    static int[][] parseTm(String json, int s) throws Exception {
        JSONArray a = new JSONArray(json);
        int cnt = AY[s];
        int[] st = new int[cnt + 1], en = new int[cnt + 1];
        int got = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            int ay = o.getInt("ayah");
            if (ay < 0 || ay > cnt) continue;
            st[ay] = o.getInt("start_time");
            en[ay] = o.getInt("end_time");
            if (ay > 0) got++;
        }
        return got >= cnt ? new int[][] { st, en } : null;
    }

    // Current ayah from position: real timings if available, else estimated from ayah text lengths.
    public static int curAyah(Context c, int r, int s, int posMs, int durMs, String[] an) {
        // Warsh reciters always get 0, meaning no current ayah.
        if (warsh(r)) return 0;
        int[][] tm = timings(c, r, s);
        if (tm != null) {
            int cnt = AY[s];
            // Returns the ayah whose half-open start-to-end range holds the position; a gap or a
            // position before the first ayah gives 0, and one past the last end gives the last
            // ayah.
            for (int i = 1; i <= cnt; i++)
                if (posMs >= tm[0][i] && posMs < tm[1][i]) return i;
            return posMs >= tm[1][cnt] ? cnt : 0;
        }
        // The estimate weights each ayah by its text length plus 12 and maps the position onto the
        // running sums, using long arithmetic. Ayahs of 8 and 28 characters weigh 20 and 40, total
        // 60; at 30000 of 90000 ms the scaled position is 20, not below 20, so ayah 2 is returned.
        if (durMs <= 0 || an == null) return 0;
        long total = 0, acc = 0;
        for (String a : an) total += a.length() + 12;
        for (int i = 0; i < an.length; i++) {
            acc += an[i].length() + 12;
            if (posMs * total / durMs < acc) return i + 1;
        }
        // Reached only when the position is at or past the duration.
        return an.length;
    }

}

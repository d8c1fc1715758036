package com.tormenix.islam;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

// مكتبة النصوص المصنّفة (الكتب + الموسوعة) — تُحمَّل من ملفات assets،
// كل سطر حقول مفصولة بـ | ويبدأ بحرف يحدد نوعه (B، C، H، I)
public class Texts {

    // كتاب: عنوان، ومؤلف، وأحاديث مرقّمة بترتيبها الأصلي مع أبواب
    public static class Book {
        public String title = "", author = "";
        /**
         * Holds one entry per H record, read at the same index as num and text.
         */
        public ArrayList<Integer> ch = new ArrayList<>();      // رقم الباب لكل حديث
        public ArrayList<Integer> num = new ArrayList<>();     // رقم الحديث
        public ArrayList<String> text = new ArrayList<>();
        public HashMap<Integer, String> chName = new HashMap<>();
        /**
         * Holds chapter numbers in file order, while chName maps each number to its title. A
         * repeated C line adds the number again.
         */
        public ArrayList<Integer> chOrder = new ArrayList<>();
    }

    // موسوعة: تصنيفات وعناصر
    public static class Coll {
        public ArrayList<String> cat = new ArrayList<>();      // أسماء التصنيفات بترتيبها
        public ArrayList<Item> items = new ArrayList<>();
    }
    public static class Item {
        /**
         * cat stays 0 when the item's category field is not numeric.
         */
        public int cat; public String title = "", text = "", count = "", ref = "";
    }

    static final HashMap<String, Book> BC = new HashMap<>();
    static final HashMap<String, Coll> CC = new HashMap<>();

    public static synchronized Book book(Context c, String asset) {
        Book ex = BC.get(asset); if (ex != null) return ex;
        Book b = new Book();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(c.getAssets().open(asset), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                // A line shorter than two characters cannot hold a tag such as "B|", so it is
                // skipped.
                if (line.length() < 2) continue;
                // The -1 limit keeps trailing empty fields, so "H|1|2|" gives four parts and
                // yields a hadith with empty text.
                String[] p = line.split("\\|", -1);
                if (line.startsWith("B|") && p.length >= 3) { b.title = p[1]; b.author = p[2]; }
                else if (line.startsWith("C|") && p.length >= 3) {
                    // A chapter line whose number does not parse is dropped entirely.
                    try { int ci = Integer.parseInt(p[1]); b.chName.put(ci, p[2]); b.chOrder.add(ci); } catch (Exception ignore) {}
                } else if (line.startsWith("H|") && p.length >= 4) {
                    try {
                        int ci = Integer.parseInt(p[1]), n = Integer.parseInt(p[2]);
                        b.ch.add(ci);
                        b.num.add(n);
                        b.text.add(p[3]);
                    } catch (Exception ignore) {}
                }
            }
            r.close();
        } catch (Exception ignore) {}
        BC.put(asset, b); return b;
    }

    public static synchronized Coll coll(Context c, String asset) {
        Coll ex = CC.get(asset); if (ex != null) return ex;
        Coll co = new Coll();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(c.getAssets().open(asset), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.length() < 2) continue;
                String[] p = line.split("\\|", -1);
                // Only the name in the third field is kept, so a category's position in cat
                // follows file order, not the number in the second field.
                if (line.startsWith("C|") && p.length >= 3) { try { co.cat.add(p[2]); } catch (Exception ignore) {} }
                else if (line.startsWith("I|") && p.length >= 6) {
                    Item it = new Item();
                    // The item is still added when its category number does not parse.
                    try { it.cat = Integer.parseInt(p[1]); } catch (Exception ignore) {}
                    it.title = p[2]; it.text = p[3]; it.count = p[4]; it.ref = p[5];
                    co.items.add(it);
                }
            }
            r.close();
        } catch (Exception ignore) {}
        CC.put(asset, co); return co;
    }

    // تطبيع عربي للبحث
    public static String norm(String s) {
        if (s == null) return "";
        // Strips Arabic diacritics, superscript alef, Quranic annotation marks and tatweel, so
        // "مُحَمَّد" becomes "محمد".
        s = s.replaceAll("[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED\\u0640]", "");
        // Folds alef forms to bare alef, ta marbuta to ha, alef maqsura to ya and seated hamzas to
        // their carriers, so "صلاة" and "صلاه" match.
        s = s.replace("أ", "ا").replace("إ", "ا").replace("آ", "ا").replace("ة", "ه").replace("ى", "ي").replace("ؤ", "و").replace("ئ", "ي");
        return s.toLowerCase().trim();
    }
}

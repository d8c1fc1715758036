/*
 * Parses a fixed table of pipe-delimited city records once, when the class loads, into four
 * parallel arrays of Arabic names, Latin names, latitudes and longitudes. All four arrays share
 * one index. The accessors and label read those arrays by index, and matches filters entries
 * against a search query after folding case and accents through norm. nearest scans every entry
 * with Loc.distanceKm to find the closest one. The static initializer fills the arrays before any
 * method can run, so callers need no set-up call, but every index argument must lie in 0..N-1.
 */
package com.tormenix.islam;

/**
 * Built-in list of cities with Arabic name, Latin name and coordinates.
 */
public class Cities {

    /**
     * Each record is Arabic name, Latin name, latitude and longitude separated by '|'. A record's
     * position here is the index every other method uses. Latitudes are positive north and
     * longitudes positive east, so Paris has 2.3522 and Casablanca -7.5898. A record with fewer
     * than four fields or a non-numeric coordinate makes the static initializer throw, and the
     * class then fails to load.
     */
    static final String[] RAW = {
        "الدار البيضاء|Casablanca|33.5731|-7.5898",
        "الرباط|Rabat|34.0209|-6.8416",
        "مراكش|Marrakech|31.6295|-7.9811",
        "فاس|Fès|34.0331|-5.0003",
        "طنجة|Tanger|35.7595|-5.834",
        "أكادير|Agadir|30.4278|-9.5981",
        "مكناس|Meknès|33.8935|-5.5473",
        "وجدة|Oujda|34.6814|-1.9086",
        "القنيطرة|Kénitra|34.261|-6.5802",
        "تطوان|Tétouan|35.5785|-5.3684",
        "سلا|Salé|34.0531|-6.7985",
        "المحمدية|Mohammedia|33.6866|-7.383",
        "آسفي|Safi|32.2994|-9.2372",
        "الجديدة|El Jadida|33.2316|-8.5007",
        "بني ملال|Beni Mellal|32.3373|-6.3498",
        "الناظور|Nador|35.1681|-2.9287",
        "خريبكة|Khouribga|32.8811|-6.9063",
        "سطات|Settat|33.001|-7.6166",
        "برشيد|Berrechid|33.2655|-7.5876",
        "تازة|Taza|34.21|-4.01",
        "الصويرة|Essaouira|31.5085|-9.7595",
        "العيون|Laâyoune|27.1536|-13.2033",
        "الداخلة|Dakhla|23.6848|-15.958",
        "الرشيدية|Errachidia|31.9314|-4.4245",
        "ورزازات|Ouarzazate|30.9189|-6.8934",
        "طانطان|Tan-Tan|28.438|-11.102",
        "كلميم|Guelmim|28.987|-10.0574",
        "الحسيمة|Al Hoceïma|35.2517|-3.9372",
        "العرائش|Larache|35.1932|-6.1557",
        "سيدي قاسم|Sidi Kacem|34.2264|-5.7069",
        "بركان|Berkane|34.9199|-2.3199",
        "تارودانت|Taroudant|30.4703|-8.876",
        "تيزنيت|Tiznit|29.6974|-9.7316",
        "أزرو|Azrou|33.4342|-5.2214",
        "ميدلت|Midelt|32.6852|-4.7447",
        "تمارة|Témara|33.9287|-6.9063",
        "شفشاون|Chefchaouen|35.1688|-5.2636",
        "المضيق|M'diq|35.685|-5.3245",
        "الفنيدق|Fnideq|35.85|-5.35",
        "بني أنصار|Beni Ansar|35.2575|-2.93",
        "صفرو|Sefrou|33.8305|-4.836",
        "اليوسفية|Youssoufia|32.2465|-8.5293",
        "وادي زم|Oued Zem|32.8626|-6.5731",
        "الخميسات|Khemisset|33.8242|-6.0658",
        "سيدي سليمان|Sidi Slimane|34.2647|-5.9286",
        "تاونات|Taounate|34.5366|-4.6398",
        "أزيلال|Azilal|31.9616|-6.5728",
        "تنغير|Tinghir|31.5147|-5.5326",
        "زاكورة|Zagora|30.3324|-5.8378",
        "طاطا|Tata|29.75|-7.975",
        "السمارة|Es-Semara|26.7394|-11.6719",
        "بوجدور|Boujdour|26.1264|-14.4844",
        "باريس|Paris|48.8566|2.3522",
        "مرسيليا|Marseille|43.2965|5.3698",
        "ليون|Lyon|45.764|4.8357",
        "تولوز|Toulouse|43.6047|1.4442",
        "بوردو|Bordeaux|44.8378|-0.5792",
        "ليل|Lille|50.6292|3.0573",
        "بروكسل|Bruxelles|50.8503|4.3517",
        "أمستردام|Amsterdam|52.3676|4.9041",
        "روتردام|Rotterdam|51.9244|4.4777",
        "لندن|Londres|51.5074|-0.1278",
        "برمنغهام|Birmingham|52.4862|-1.8904",
        "مانشستر|Manchester|53.4808|-2.2426",
        "مدريد|Madrid|40.4168|-3.7038",
        "برشلونة|Barcelone|41.3874|2.1686",
        "بلنسية|Valence|39.4699|-0.3763",
        "مالقة|Malaga|36.7213|-4.4214",
        "ألمرية|Almeria|36.834|-2.4637",
        "مرسية|Murcie|37.9922|-1.1307",
        "روما|Rome|41.9028|12.4964",
        "ميلانو|Milan|45.4642|9.19",
        "برلين|Berlin|52.52|13.405",
        "فرانكفورت|Francfort|50.1109|8.6821",
        "فيينا|Vienne|48.2082|16.3738",
        "جنيف|Genève|46.2044|6.1432",
        "لشبونة|Lisbonne|38.7223|-9.1393",
        "بورتو|Porto|41.1579|-8.6291",
        "إسطنبول|Istanbul|41.0082|28.9784",
        "أنقرة|Ankara|39.9334|32.8597",
        "القاهرة|Le Caire|30.0444|31.2357",
        "الإسكندرية|Alexandrie|31.2001|29.9187",
        "المدينة المنورة|Médine|24.5247|39.5692",
        "مكة المكرمة|La Mecque|21.3891|39.8579",
        "جدة|Djeddah|21.4858|39.1925",
        "الرياض|Riyad|24.7136|46.6753",
        "دبي|Dubaï|25.2048|55.2708",
        "أبو ظبي|Abou Dabi|24.4539|54.3773",
        "الدوحة|Doha|25.2854|51.531",
        "الكويت|Koweït|29.3759|47.9774",
        "المنامة|Manama|26.2285|50.586",
        "مسقط|Mascate|23.588|58.3829",
        "تونس|Tunis|36.8065|10.1815",
        "الجزائر|Alger|36.7538|3.0588",
        "وهران|Oran|35.6971|-0.6308",
        "عنابة|Annaba|36.9|7.7667",
        "نواكشوط|Nouakchott|18.0735|-15.9582",
        "داكار|Dakar|14.7167|-17.4677",
        "أبيدجان|Abidjan|5.36|-4.0083",
        "باماكو|Bamako|12.6392|-8.0029",
        "كوناكري|Conakry|9.6412|-13.5784",
        "نيروبي|Nairobi|-1.2921|36.8219",
        "لاغوس|Lagos|6.5244|3.3792",
        "كيب تاون|Le Cap|-33.9249|18.4241",
        "جوهانسبرغ|Johannesburg|-26.2041|28.0473",
        "مونتريال|Montréal|45.5017|-73.5673",
        "تورونتو|Toronto|43.6532|-79.3832",
        "أوتاوا|Ottawa|45.4215|-75.6972",
        "نيويورك|New York|40.7128|-74.006",
        "واشنطن|Washington|38.9072|-77.0369",
        "شيكاغو|Chicago|41.8781|-87.6298",
        "ديترويت|Detroit|42.3314|-83.0458",
        "لوس أنجلوس|Los Angeles|34.0522|-118.2437",
        "هيوستن|Houston|29.7604|-95.3698",
        "ميامي|Miami|25.7617|-80.1918",
        "بوسطن|Boston|42.3601|-71.0589",
        "ساو باولو|São Paulo|-23.5505|-46.6333",
        "بوينس آيرس|Buenos Aires|-34.6037|-58.3816",
        "مكسيكو سيتي|Mexico|19.4326|-99.1332",
        "بوغوتا|Bogotá|4.711|-74.0721",
        "ليما|Lima|-12.0464|-77.0428",
        "موسكو|Moscou|55.7558|37.6173",
        "قازان|Kazan|55.7963|49.1088",
        "باكو|Bakou|40.4093|49.8671",
        "طشقند|Tachkent|41.2995|69.2401",
        "ألماتي|Almaty|43.222|76.8512",
        "بكين|Pékin|39.9042|116.4074",
        "شنغهاي|Shanghai|31.2304|121.4737",
        "طوكيو|Tokyo|35.6762|139.6503",
        "سيول|Séoul|37.5665|126.978",
        "بانكوك|Bangkok|13.7563|100.5018",
        "جاكرتا|Jakarta|-6.2088|106.8456",
        "كوالالمبور|Kuala Lumpur|3.139|101.6869",
        "سنغافورة|Singapour|1.3521|103.8198",
        "كراتشي|Karachi|24.8607|67.0011",
        "لاهور|Lahore|31.5204|74.3587",
        "إسلام آباد|Islamabad|33.6844|73.0479",
        "دلهي|Delhi|28.6139|77.209",
        "مومباي|Mumbai|19.076|72.8777",
        "حيدر آباد|Hyderabad|17.385|78.4867",
        "دكا|Dhaka|23.8103|90.4125",
        "كولومبو|Colombo|6.9271|79.8612",
        "سيدني|Sydney|-33.8688|151.2093",
        "ملبورن|Melbourne|-37.8136|144.9631",
    };

    /**
     * N is fixed at class load, and the four arrays below are sized to it, so index i names the
     * same city in each of them.
     */
    public static final int N = RAW.length;
    static final String[] AR = new String[N];
    static final String[] LA = new String[N];
    static final double[] LT = new double[N];
    static final double[] LN = new double[N];

    static {
        for (int i = 0; i < N; i++) {
            // split takes a regular expression, so the pipe must be escaped. An unescaped "|"
            // matches the empty string and would cut the record into single characters.
            String[] p = RAW[i].split("\\|");
            AR[i] = p[0];
            LA[i] = p[1];
            // parseDouble keeps the sign, so "-7.5898" becomes -7.5898.
            LT[i] = Double.parseDouble(p[2]);
            LN[i] = Double.parseDouble(p[3]);
        }
    }

    /**
     * None of these accessors checks bounds, so an index outside 0..N-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String ar(int i) { return AR[i]; }
    public static String latin(int i) { return LA[i]; }
    public static double lat(int i) { return LT[i]; }
    public static double lon(int i) { return LN[i]; }

    /** "Arabic · Latin" label. */
    public static String label(int i) {
        // The separator is a middle dot with two spaces on each side, so entry 0 gives the Arabic
        // name, then "  ·  Casablanca".
        return AR[i] + "  ·  " + LA[i];
    }

    /** Lowercase + strip Latin diacritics for case/accent-insensitive search. */
    public static String norm(String s) {
        if (s == null) return "";
        String t = s.toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Only the listed lowercase accented Latin letters are folded to their base letter.
            // Every other character passes through unchanged, including Arabic letters and letters
            // not listed such as 'ñ' or 'ã'. For example, "Fès" becomes "fes" and "Kénitra"
            // becomes "kenitra".
            switch (c) {
                case 'à': case 'á': case 'â': case 'ä': case 'ã':
                    c = 'a'; break;
                case 'é': case 'è': case 'ê': case 'ë':
                    c = 'e'; break;
                case 'î': case 'ï':
                    c = 'i'; break;
                case 'ô': case 'ö':
                    c = 'o'; break;
                case 'ù': case 'û': case 'ü':
                    c = 'u'; break;
                case 'ç':
                    c = 'c'; break;
                case '-': case '\u2019': case '\'':
                    // continue skips the append, so hyphens, straight apostrophes and right single
                    // quotation marks are dropped entirely. "Tan-Tan" becomes "tantan" and "M'diq"
                    // becomes "mdiq", so a query typed with or without the punctuation still
                    // matches.
                    continue; // strip
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** True if entry i matches the search query (q) - searches both Arabic and Latin. */
    public static boolean matches(int i, String q) {
        // A null or blank query matches every entry, so an empty search box lists all N cities.
        if (q == null || q.trim().isEmpty()) return true;
        // The query is trimmed and normalised the same way as the names, so "FES", "fès" and "fes"
        // all become "fes" and find Fès. A substring test is used, so "kenit" also finds Kénitra.
        // Both names are re-normalised on every call rather than cached.
        String s = norm(q.trim());
        return norm(AR[i]).contains(s) || norm(LA[i]).contains(s);
    }

    /** Index of the city nearest to the given lat/lon. */
    public static int nearest(double lat, double lon) {
        // -1 comes back only if no distance falls below the 1E09 starting bound. That happens when
        // N is zero or every distance is NaN, since comparisons with NaN are false, so callers
        // must handle -1 before using it as an index.
        int best = -1;
        double bestKm = 1E09;
        for (int i = 0; i < N; i++) {
            double d = Loc.distanceKm(lat, lon, LT[i], LN[i]);
            // The strict less-than keeps the first of several equal distances, so a tie goes to
            // the lower index.
            if (d < bestKm) {
                bestKm = d;
                best = i;
            }
        }
        return best;
    }
}

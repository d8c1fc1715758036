/*
 * Holds every user-facing interface string in seven languages and picks the right one at run time.
 * A static initializer fills one shared map, keyed by short identifiers, whose values are
 * seven-element arrays in the same order as CODES. idx works out the active language on each call,
 * from the saved "lang" preference or else the device language. t, code, rtl and dir all derive
 * their answers from that one index. Nothing is cached, so a newly saved language applies on the
 * next lookup, while text already placed on screen keeps its old language until it is fetched
 * again.
 */
package com.tormenix.islam;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

/** Interface translations (Arabic, French, English, Spanish, Turkish, Urdu, Indonesian). */
public class Tr {
    /**
     * Language codes in table order. Position i here is column i of every array in byKey and the
     * value idx returns, so the order must match addEntry's parameter order: ar, fr, en, es, tr,
     * ur, in. Reordering or inserting a code shifts every translation without any error. It also
     * changes which indexes rtl treats as right-to-left. Index 0 doubles as the fallback whenever
     * the requested code is not listed.
     */
    public static final String[] CODES = {"ar","fr","en","es","tr","ur","id"};
    /**
     * Display names for the same seven languages, each written in its own language and aligned
     * index for index with CODES, so NAMES[i] labels the language whose code is CODES[i].
     */
    public static final String[] NAMES = {"العربية","Français","English","Español","Türkçe","اردو","Bahasa Indonesia"};

    /**
     * Translation table keyed by identifier; each value holds seven strings in CODES order. It is
     * written only by the static initializer below and afterwards only read through t. The JVM
     * runs a class's static initializer to completion before any other thread can use the class.
     * The field is package-private, so code in the same package can reach it directly.
     */
    static final HashMap<String,String[]> byKey = new HashMap<>();
    /**
     * Stores one row. The arguments are positional and follow CODES order, so swapping two of them
     * files text under the wrong language with no error. A key added twice keeps only the last
     * row, because HashMap.put replaces the earlier value. The final parameter carries Indonesian
     * even though it is named after the legacy code in; idx maps in to id before lookup.
     */
    static void addEntry(String key,String ar,String fr,String en,String es,String tr,String ur,String in){ byKey.put(key,new String[]{ar,fr,en,es,tr,ur,in}); }

    static {
        // Keys are case-sensitive and must be passed to t exactly as written here. A misspelt key
        // is not an error; t returns the key text itself. Rows can appear in any order, since the
        // map keeps none.
        addEntry("menu","القائمة","Menu","Menu","Menú","Menü","مینو","Menu");
        addEntry("reading","خيارات القراءة","Options de lecture","Reading options","Opciones de lectura","Okuma seçenekleri","پڑھنے کے اختیارات","Opsi bacaan");
        addEntry("textSize","حجم النص","Taille du texte","Text size","Tamaño del texto","Metin boyutu","متن کا سائز","Ukuran teks");
        addEntry("copied","تم نسخ الآية","Verset copié","Verse copied","Versículo copiado","Ayet kopyalandı","آیت کاپی ہو گئی","Ayat disalin");
        // Tab labels are separate keys from the similar headings below, such as hadithN and
        // adhkar. A tab title can therefore be shortened or reworded in one language without
        // touching the headings that use the same word.
        addEntry("tabQuran","القرآن","Coran","Quran","Corán","Kur'an","قرآن","Al-Qur'an");
        addEntry("tabHadith","الأحاديث","Hadiths","Hadith","Hadices","Hadisler","احادیث","Hadis");
        addEntry("tabAdhkar","الأذكار","Adhkar","Adhkar","Adhkar","Zikirler","اذکار","Zikir");
        addEntry("tabPrayer","الصلاة","Prière","Prayer","Oración","Namaz","نماز","Salat");
        addEntry("hadithN","حديث","Hadith","Hadith","Hadiz","Hadis","حدیث","Hadis");
        addEntry("adhkar","أذكار","Adhkar","Adhkar","Adhkar","Zikir","اذکار","Zikir");
        addEntry("duas","أدعية","Invocations","Duas","Súplicas","Dualar","دعائیں","Doa");
        addEntry("prayerTimes","مواقيت الصلاة","Heures de prière","Prayer times","Horarios de oración","Namaz vakitleri","نماز کے اوقات","Waktu salat");
        addEntry("city","المدينة","Ville","City","Ciudad","Şehir","شہر","Kota");
        // Prayer names. Most columns keep the transliterated names, while the Turkish and
        // Indonesian columns use their own everyday words, so the label for one prayer can look
        // unrelated from one language to the next.
        addEntry("fajr","الفجر","Fajr","Fajr","Fajr","İmsak","فجر","Subuh");
        addEntry("shuruq","الشروق","Lever du soleil","Sunrise","Amanecer","Güneş","طلوع آفتاب","Terbit");
        addEntry("dhuhr","الظهر","Dhuhr","Dhuhr","Dhuhr","Öğle","ظہر","Zuhur");
        addEntry("asr","العصر","Asr","Asr","Asr","İkindi","عصر","Asar");
        addEntry("maghrib","المغرب","Maghrib","Maghrib","Maghrib","Akşam","مغرب","Maghrib");
        addEntry("isha","العشاء","Isha","Isha","Isha","Yatsı","عشاء","Isya");
        addEntry("nextP","الصلاة القادمة","Prochaine prière","Next prayer","Próxima oración","Sıradaki namaz","اگلی نماز","Salat berikutnya");
        // inTime wraps a duration through a single %s. The placeholder comes first in Turkish and
        // Urdu and last elsewhere, so callers must format the whole string rather than glue a
        // prefix on. For example, a duration of 1h 05 gives in 1h 05 in English and 1h 05 sonra in
        // Turkish.
        addEntry("inTime","بعد %s","dans %s","in %s","en %s","%s sonra","%s بعد","dalam %s");
        // Explanatory text for the prayer-time calculation, returned verbatim by t. The angles and
        // offsets it quotes are plain text that no code in this class reads. If the calculation
        // parameters change, all seven columns must be edited by hand to keep this description
        // accurate.
        addEntry("method","المواقيت محسوبة في الهاتف حسب طريقة وزارة الأوقاف والشؤون الإسلامية بالمغرب: الفجر 19 درجة، العشاء 17 درجة، المغرب بعد الغروب بخمس دقائق، والظهر بخمس دقائق احتياطاً، والعصر على مذهب الإمام مالك (ظل المثل). التوقيت بتوقيت الهاتف.","Heures calculées sur le téléphone selon la méthode du ministère marocain des Habous : Fajr 19°, Isha 17°, Maghrib = coucher + 5 min, Dhuhr + 5 min de précaution, Asr selon l'école malikite (ombre = 1 fois la hauteur). Fuseau du téléphone.","Times computed on the phone with the Moroccan Ministry of Habous method: Fajr 19°, Isha 17°, Maghrib = sunset + 5 min, Dhuhr + 5 min precaution, Asr per the Maliki school (shadow = 1x height). Phone timezone.","Horas calculadas en el teléfono con el método del Ministerio marroquí de Habous: Fajr 19°, Isha 17°, Maghrib = ocaso + 5 min, Dhuhr + 5 min de precaución, Asr según la escuela malikí (sombra = 1 vez la altura). Zona horaria del teléfono.","Vakitler telefonda Fas Habous Bakanlığı yöntemiyle hesaplanır: Fecr 19°, Yatsı 17°, Akşam = gün batımı + 5 dk, Öğle + 5 dk ihtiyat, İkindi Mâlikî mezhebine göre (gölge = 1 kat). Telefonun saat dilimi.","اوقات فون میں مراکش کی وزارتِ اوقاف کے طریقے سے شمار ہوتے ہیں: فجر 19 درجے، عشاء 17 درجے، مغرب غروب کے 5 منٹ بعد، ظہر 5 منٹ احتیاط کے ساتھ، عصر مالکی مذہب کے مطابق (سایہ ایک گنا)۔ فون کا ٹائم زون۔","Waktu dihitung di ponsel dengan metode Kementerian Habous Maroko: Subuh 19°, Isya 17°, Maghrib = terbenam + 5 mnt, Zuhur + 5 mnt kehati-hatian, Asar menurut mazhab Maliki (bayangan 1x tinggi). Zona waktu ponsel.");
        // searchS, count and copyTxt are short labels. All keys share one flat namespace, so
        // suffixes like S and Txt keep them distinct; a clashing key would overwrite the earlier
        // row.
        addEntry("searchS","بحث","Rechercher","Search","Buscar","Ara","تلاش","Cari");
        addEntry("count","التكرار","Répétition","Repetition","Repetición","Tekrar","تکرار","Ulangan");
        addEntry("copyTxt","نسخ","Copier","Copy","Copiar","Kopyala","کاپی","Salin");
        // Source credits for the hadith and adhkar content. Like the other long notes here, the
        // text has no placeholders and is returned unchanged, so it can be shown without
        // formatting.
        addEntry("hadithSrc","الأحاديث: موطأ مالك، رياض الصالحين، الأربعون النووية (نصوص عربية من مشروع hadith-json). الأذكار والأدعية: مجموعة مختارة مع مراجعها (صحيح البخاري، صحيح مسلم، السنن).","Hadiths : Muwatta de Malik, Riyad as-Salihin, les 40 hadiths d'an-Nawawi (textes arabes du projet hadith-json). Adhkar et invocations : sélection avec ses références (Sahih al-Bukhari, Sahih Muslim, les Sunan).","Hadith: Muwatta Malik, Riyad as-Salihin, Nawawi's 40 (Arabic texts from the hadith-json project). Adhkar and duas: curated selection with references (Sahih al-Bukhari, Sahih Muslim, the Sunan).","Hadices: Muwatta de Malik, Riyad as-Salihin, los 40 de an-Nawawi (textos árabes del proyecto hadith-json). Adhkar y súplicas: selección con sus referencias (Sahih al-Bujari, Sahih Muslim, los Sunan).","Hadisler: Muvatta (Mâlik), Riyâzü's-Sâlihîn, Nevevî'nin 40 hadisi (Arapça metinler hadith-json projesinden). Zikir ve dualar: kaynaklarıyla seçki (Sahih Buhârî, Sahih Müslim, Sünenler).","احادیث: موطا مالک، ریاض الصالحین، اربعین نووی (عربی متن hadith-json منصوبے سے)۔ اذکار و دعائیں: حوالوں کے ساتھ انتخاب (صحیح بخاری، صحیح مسلم، سنن)۔","Hadis: Muwatta Malik, Riyad as-Salihin, 40 Hadis Nawawi (teks Arab dari proyek hadith-json). Zikir dan doa: pilihan dengan rujukan (Sahih al-Bukhari, Sahih Muslim, Sunan).");
        // bmSet carries one %s for the bookmark label; bmRemoved and bmResume take none. Any of
        // these texts can go through a formatter, but a literal percent sign added later would
        // have to be written as %% or java.util.Formatter would reject it.
        addEntry("bmSet","تم حفظ العلامة: %s","Marque-page enregistré : %s","Bookmark saved: %s","Marcador guardado: %s","Yer imi kaydedildi: %s","نشان محفوظ: %s","Penanda disimpan: %s");
        addEntry("bmRemoved","تم حذف العلامة","Marque-page retiré","Bookmark removed","Marcador quitado","Yer imi kaldırıldı","نشان ہٹا دیا","Penanda dihapus");
        addEntry("bmResume","متابعة القراءة","Reprendre la lecture","Resume reading","Continuar leyendo","Okumaya devam et","پڑھنا جاری رکھیں","Lanjutkan membaca");
        addEntry("bmHint","اضغط على آية لحفظ مكان التوقف","Touche un verset pour marquer où tu t'arrêtes","Tap a verse to mark where you stopped","Toca un versículo para marcar dónde paraste","Kaldığın yeri işaretlemek için bir ayete dokun","رکنے کی جگہ محفوظ کرنے کے لیے آیت پر ٹچ کریں","Ketuk ayat untuk menandai tempat berhenti");
        // ayah and ayahs, like surah and surahs below, are kept apart so each language can use its
        // own singular and plural. The two forms are identical in some columns.
        addEntry("ayah","آية","verset","verse","versículo","ayet","آیت","ayat");
        addEntry("pick","اختر سورة للاستماع","Choisis une sourate à écouter","Pick a surah to listen to","Elige una sura para escuchar","Dinlemek için bir sure seç","سننے کے لیے سورت چنیں","Pilih surah untuk didengarkan");
        addEntry("stream","بث مباشر","Streaming","Streaming","En línea","Çevrimiçi","آن لائن","Streaming");
        addEntry("local","من ذاكرة الهاتف","Depuis le téléphone","From phone storage","Desde el teléfono","Telefondan","فون سے","Dari penyimpanan ponsel");
        addEntry("surah","سورة","Sourate","Surah","Sura","Sure","سورۃ","Surah");
        addEntry("surahs","سورة","sourates","surahs","suras","sure","سورتیں","surah");
        addEntry("onlyDl","المحمّلة فقط","Téléchargées","Downloaded only","Solo descargadas","Sadece indirilenler","صرف ڈاؤن لوڈ شدہ","Hanya terunduh");
        addEntry("all","الكل","Tout","All","Todo","Hepsi","سب","Semua");
        addEntry("stop","إيقاف","Arrêter","Stop","Parar","Durdur","روکیں","Berhenti");
        // dlAll takes the reciter name through %s and quotes a fixed size range as text. The range
        // is not computed anywhere here, so it reads the same whatever is actually downloaded.
        addEntry("dlAll","تحميل المصحف كاملاً بصوت %s؟ الحجم حوالي 1 إلى 2 جيجابايت. يفضل شبكة Wi-Fi.","Télécharger tout le Coran par %s ? Environ 1 à 2 Go. Le Wi-Fi est conseillé.","Download the whole Quran by %s? About 1 to 2 GB. Wi-Fi recommended.","¿Descargar todo el Corán de %s? Unos 1 a 2 GB. Se recomienda Wi-Fi.","Tüm Kur'an %s sesiyle indirilsin mi? Yaklaşık 1-2 GB. Wi-Fi önerilir.","%s کی آواز میں پورا قرآن ڈاؤن لوڈ کریں؟ تقریباً 1 سے 2 جی بی۔ وائی فائی بہتر ہے۔","Unduh seluruh Al-Qur'an oleh %s? Sekitar 1 sampai 2 GB. Disarankan Wi-Fi.");
        // Generic dialog words (download, cancel, close, ok) sit next to delete and error below.
        // Every screen that asks for these keys shares them, so a wording change here changes
        // every dialog at once.
        addEntry("download","تحميل","Télécharger","Download","Descargar","İndir","ڈاؤن لوڈ","Unduh");
        addEntry("cancel","إلغاء","Annuler","Cancel","Cancelar","İptal","منسوخ","Batal");
        addEntry("close","إغلاق","Fermer","Close","Cerrar","Kapat","بند کریں","Tutup");
        addEntry("ok","حسناً","OK","OK","OK","Tamam","ٹھیک ہے","OK");
        addEntry("ayahs","آية","versets","verses","versículos","ayet","آیات","ayat");
        addEntry("downloaded","محمّل","Téléchargé","Downloaded","Descargado","İndirildi","ڈاؤن لوڈ شدہ","Terunduh");
        // delMsg expects the item name in %s, placed first in Turkish and Urdu and in mid-sentence
        // elsewhere.
        addEntry("delMsg","حذف %s من الهاتف؟","Supprimer %s du téléphone ?","Delete %s from the phone?","¿Borrar %s del teléfono?","%s telefondan silinsin mi?","%s کو فون سے حذف کریں؟","Hapus %s dari ponsel?");
        addEntry("delete","حذف","Supprimer","Delete","Borrar","Sil","حذف","Hapus");
        addEntry("error","خطأ","Erreur","Error","Error","Hata","خرابی","Kesalahan");
        addEntry("queueA","قائمة الانتظار","File d'attente","Queue","Cola","Sıra","قطار","Antrean");
        // queueA is the short queue label and queue the long form that mentions automatic play.
        // Both resolve independently, so changing one never alters the other.
        addEntry("queue","قائمة الانتظار (التالي تلقائياً)","File d'attente (suite automatique)","Queue (next plays automatically)","Cola (sigue automáticamente)","Sıra (sonraki otomatik)","قطار (اگلی خود بخود)","Antrean (berikutnya otomatis)");
        addEntry("eqTitle","المعادل الصوتي","Égaliseur","Equalizer","Ecualizador","Ekolayzer","ایکولائزر","Ekualizer");
        addEntry("eqNeed","شغّل سورة أولاً ثم افتح المعادل الصوتي.","Lance d'abord une sourate, puis ouvre l'égaliseur.","Play a surah first, then open the equalizer.","Reproduce una sura primero y abre el ecualizador.","Önce bir sure çal, sonra ekolayzeri aç.","پہلے کوئی سورت چلائیں، پھر ایکولائزر کھولیں۔","Putar surah dulu, lalu buka ekualizer.");
        addEntry("eqNA","المعادل غير متاح على هذا الجهاز.","Égaliseur indisponible sur cet appareil.","Equalizer not available on this device.","Ecualizador no disponible en este dispositivo.","Bu cihazda ekolayzer yok.","اس فون پر ایکولائزر دستیاب نہیں۔","Ekualizer tidak tersedia di perangkat ini.");
        // The about text embeds \n escapes so that each credit starts on its own line; it is meant
        // for a multi-line view. It carries licence and attribution notes and has no placeholders.
        addEntry("about","النص: Tanzil.net (المصحف العثماني)، رخصة CC BY 3.0، النص غير معدل.\nالترجمات: Tanzil.net (الفرنسية: حميد الله، الإنجليزية: Saheeh International، الإسبانية: Julio Cortés، التركية: Diyanet، الأردية: Jalandhry، الإندونيسية: وزارة الشؤون الدينية)، غير معدلة.\nالصوت: mp3quran.net (حفص عن عاصم، مرتل) للاستماع الشخصي.\nأندرويد أوتو: يلزم تفعيل المصادر غير المعروفة في إعدادات المطور لأندرويد أوتو.","Texte : Tanzil.net (Coran uthmani), licence CC BY 3.0, non modifié.\nTraductions : Tanzil.net (français : Hamidullah, anglais : Saheeh International, espagnol : Julio Cortés, turc : Diyanet, ourdou : Jalandhry, indonésien : ministère des Affaires religieuses), non modifiées.\nAudio : mp3quran.net (Hafs, murattal), pour écoute personnelle.\nAndroid Auto : activer « Sources inconnues » dans les options développeur d'Android Auto.","Text: Tanzil.net (Uthmani Quran), CC BY 3.0, unmodified.\nTranslations: Tanzil.net (French: Hamidullah, English: Saheeh International, Spanish: Julio Cortés, Turkish: Diyanet, Urdu: Jalandhry, Indonesian: Ministry of Religious Affairs), unmodified.\nAudio: mp3quran.net (Hafs, murattal), for personal listening.\nAndroid Auto: enable \"Unknown sources\" in Android Auto developer settings.","Texto: Tanzil.net (Corán uthmani), CC BY 3.0, sin modificar.\nTraducciones: Tanzil.net (francés: Hamidullah, inglés: Saheeh International, español: Julio Cortés, turco: Diyanet, urdu: Jalandhry, indonesio: Ministerio de Asuntos Religiosos), sin modificar.\nAudio: mp3quran.net (Hafs, murattal), para escucha personal.\nAndroid Auto: activa \"Fuentes desconocidas\" en las opciones de desarrollador de Android Auto.","Metin: Tanzil.net (Osmanlı Kur'an), CC BY 3.0, değiştirilmemiş.\nMealler: Tanzil.net (Fransızca: Hamidullah, İngilizce: Saheeh International, İspanyolca: Julio Cortés, Türkçe: Diyanet, Urduca: Jalandhry, Endonezce: Dini İşler Bakanlığı), değiştirilmemiş.\nSes: mp3quran.net (Hafs, mürettel), kişisel dinleme için.\nAndroid Auto: geliştirici ayarlarında \"Bilinmeyen kaynaklar\" açılmalı.","متن: Tanzil.net (عثمانی قرآن)، لائسنس CC BY 3.0، بغیر تبدیلی۔\nتراجم: Tanzil.net (فرانسیسی: حمیداللہ، انگریزی: Saheeh International، ہسپانوی: Julio Cortés، ترکی: Diyanet، اردو: جالندھری، انڈونیشی: وزارت مذہبی امور)، بغیر تبدیلی۔\nآڈیو: mp3quran.net (حفص، مرتل)، ذاتی سماعت کے لیے۔\nاینڈرائیڈ آٹو: ڈیولپر سیٹنگز میں \"نامعلوم ذرائع\" فعال کریں۔","Teks: Tanzil.net (Al-Qur'an Utsmani), CC BY 3.0, tidak diubah.\nTerjemahan: Tanzil.net (Prancis: Hamidullah, Inggris: Saheeh International, Spanyol: Julio Cortés, Turki: Diyanet, Urdu: Jalandhry, Indonesia: Kementerian Agama), tidak diubah.\nAudio: mp3quran.net (Hafs, murattal), untuk didengarkan pribadi.\nAndroid Auto: aktifkan \"Sumber tidak dikenal\" di pengaturan pengembang Android Auto.");
        addEntry("playlists","قوائم التشغيل","Listes de lecture","Playlists","Listas de reproducción","Çalma listeleri","پلے لسٹ","Daftar putar");
        addEntry("newPl","قائمة جديدة","Nouvelle liste","New playlist","Nueva lista","Yeni liste","نئی فہرست","Daftar baru");
        addEntry("plName","اسم القائمة","Nom de la liste","Playlist name","Nombre de la lista","Liste adı","فہرست کا نام","Nama daftar");
        addEntry("create","إنشاء","Créer","Create","Crear","Oluştur","بنائیں","Buat");
        // addTo and added each take one name through %s. Each is a complete format string in every
        // column.
        addEntry("addTo","إضافة %s إلى","Ajouter %s à","Add %s to","Añadir %s a","%s şuraya eklensin","%s کو شامل کریں","Tambahkan %s ke");
        addEntry("added","تمت الإضافة إلى %s","Ajouté à %s","Added to %s","Añadido a %s","%s listesine eklendi","%s میں شامل ہو گیا","Ditambahkan ke %s");
        // The plus sign in emptyPl is the full-width character U+FF0B, not ASCII +, so a plain
        // text search for + will not find it.
        addEntry("emptyPl","(فارغة. استعمل زر ＋ بجانب أي سورة)","(vide. Utilise le bouton ＋ à côté d'une sourate)","(empty. Use the ＋ button next to a surah)","(vacía. Usa el botón ＋ junto a una sura)","(boş. Bir surenin yanındaki ＋ düğmesini kullan)","(خالی۔ کسی سورت کے ساتھ ＋ دبائیں)","(kosong. Gunakan tombol ＋ di samping surah)");
        addEntry("plHint","اضغط مطولاً للحذف من القائمة","appui long pour retirer","long-press to remove","mantén pulsado para quitar","kaldırmak için uzun bas","ہٹانے کے لیے دیر تک دبائیں","tekan lama untuk menghapus");
        addEntry("playAll","تشغيل الكل","Tout lire","Play all","Reproducir todo","Hepsini çal","سب چلائیں","Putar semua");
        addEntry("delPl","حذف القائمة","Supprimer la liste","Delete playlist","Borrar lista","Listeyi sil","فہرست حذف کریں","Hapus daftar");
        addEntry("follow","عرض النص أثناء القراءة","Afficher le texte pendant la récitation","Show text during recitation","Mostrar el texto durante la recitación","Okurken metni göster","تلاوت کے دوران متن دکھائیں","Tampilkan teks saat bacaan");
        addEntry("trShow","عرض الترجمة","Afficher la traduction","Show translation","Mostrar traducción","Meali göster","ترجمہ دکھائیں","Tampilkan terjemahan");
        addEntry("dev","المطوّر","Développeur","Developer","Desarrollador","Geliştirici","ڈیولپر","Pengembang");
        // warshNote and aboutW describe an alternative text source and its typeface; like the
        // other notes, they are plain text without placeholders.
        addEntry("warshNote","قراءة ورش: النص بقراءة ورش (مجمّع قرآن الملك فهد)، ويتحرك مع التلاوة تقريبًا دون تظليل للآية.","Lecture de Warsh : texte en riwaya Warsh (Complexe du Roi Fahd), qui défile avec la récitation, sans surlignage de verset.","Warsh recitation: text in the Warsh riwaya (King Fahd Complex), scrolling with the audio, no verse highlighting.","Recitación de Warsh: texto en riwaya Warsh (Complejo del Rey Fahd), se desplaza con el audio, sin resaltado.","Verş okuyuşu: Verş rivayetiyle metin (Kral Fahd Külliyesi), ses ile kayar, ayet vurgusu yok.","ورش کی تلاوت: روایتِ ورش کا متن (مجمع ملک فہد)، آڈیو کے ساتھ سرکتا ہے، آیت نمایاں نہیں ہوتی۔","Bacaan Warsh: teks riwayat Warsh (Kompleks Raja Fahd), bergulir mengikuti audio, tanpa sorotan ayat.");
        addEntry("aboutW","نص ورش: الموسوعة القرآنية quranpedia.net (نسخة 2026-09-29)، وخط KFGQPC Warsh.","Texte Warsh : Quranpedia.net (version 2026-09-29), police KFGQPC Warsh.","Warsh text: Quranpedia.net (dump 2026-09-29), KFGQPC Warsh font.","Texto Warsh: Quranpedia.net (versión 2026-09-29), fuente KFGQPC Warsh.","Verş metni: Quranpedia.net (sürüm 2026-09-29), KFGQPC Warsh yazı tipi.","ورش متن: Quranpedia.net (ورژن 2026-09-29)، KFGQPC Warsh فونٹ۔","Teks Warsh: Quranpedia.net (versi 2026-09-29), font KFGQPC Warsh.");
        addEntry("unavail","غير متوفر لهذا القارئ","Indisponible pour ce récitant","Not available for this reciter","No disponible para este recitador","Bu kâri için mevcut değil","اس قاری کے لیے دستیاب نہیں","Tidak tersedia untuk qari ini");
        addEntry("searchRec","بحث عن قارئ (عربي أو لاتيني)","Chercher un récitant (arabe ou latin)","Search a reciter (Arabic or Latin)","Buscar recitador (árabe o latino)","Kâri ara (Arapça veya Latin)","قاری تلاش کریں (عربی یا لاطینی)","Cari qari (Arab atau Latin)");
        addEntry("noMatch","لا نتيجة","Aucun résultat","No result","Sin resultados","Sonuç yok","کوئی نتیجہ نہیں","Tidak ada hasil");
        addEntry("karaaniNote","عبد العزيز الكرعاني: التلاوات من archive.org (رفع طرف ثالث بلا ترخيص معلن)، متوفرة لبعض السور فقط، وقد تتوقف الروابط.","Abdelaziz Al-Karaani : enregistrements hébergés sur archive.org (mis en ligne par un tiers, sans licence indiquée), seulement certaines sourates, liens pouvant disparaître.","Abdelaziz Al-Karaani: recordings hosted on archive.org (uploaded by a third party, no stated license), only some surahs, links may disappear.","Abdelaziz Al-Karaani: grabaciones en archive.org (subidas por un tercero, sin licencia indicada), solo algunas suras, los enlaces pueden desaparecer.","Abdelaziz Al-Karaani: kayıtlar archive.org'da (üçüncü kişi yüklemesi, lisans belirtilmemiş), yalnızca bazı sureler, bağlantılar kalkabilir.","عبدالعزیز الکرعانی: ریکارڈنگ archive.org پر (کسی اور کی اپ لوڈ، لائسنس معلوم نہیں)، صرف کچھ سورتیں، لنک بند ہو سکتے ہیں۔","Abdelaziz Al-Karaani: rekaman di archive.org (diunggah pihak ketiga, tanpa lisensi tertulis), hanya sebagian surah, tautan bisa hilang.");
        addEntry("lang","اللغة","Langue","Language","Idioma","Dil","زبان","Bahasa");
        addEntry("tr","الترجمة","Traduction","Translation","Traducción","Meal","ترجمہ","Terjemahan");
        addEntry("listen","استماع","Écouter","Listen","Escuchar","Dinle","سنیں","Dengarkan");
        addEntry("dlFolder","المحمّلة في الهاتف","Téléchargées","Downloaded","Descargadas","İndirilenler","ڈاؤن لوڈ شدہ","Terunduh");
        addEntry("quran","القرآن الكريم","Le Coran","The Quran","El Corán","Kur'an-ı Kerim","قرآن مجید","Al-Qur'an");
        addEntry("errPlay","تعذر التشغيل. تحقق من الاتصال بالإنترنت","Lecture impossible. Vérifie la connexion","Cannot play. Check the connection","No se puede reproducir. Revisa la conexión","Oynatılamadı. Bağlantıyı kontrol et","چل نہیں سکا۔ انٹرنیٹ چیک کریں","Tidak dapat diputar. Periksa koneksi");
        // Keys from here to pnAdhanSrc share the pn prefix and belong to prayer notifications.
        // pnOff and adOff further down carry the same words in several languages but are separate
        // keys, so editing one leaves the other unchanged.
        addEntry("pnTitle","إشعارات الصلاة","Notifications de prière","Prayer notifications","Notificaciones de oración","Namaz bildirimleri","نماز کی اطلاعات","Notifikasi salat");
        addEntry("pnHint","إشعار محلي في وقت كل صلاة، بدون إنترنت، ويعمل والتطبيق مغلق.","Notification locale à l'heure de chaque prière, sans internet, même app fermée.","Local notification at each prayer time, no internet, works with the app closed.","Notificación local a la hora de cada oración, sin internet, incluso con la app cerrada.","Her namaz vaktinde yerel bildirim, internet gerekmez, uygulama kapalıyken de çalışır.","ہر نماز کے وقت مقامی اطلاع، انٹرنیٹ کے بغیر، ایپ بند ہونے پر بھی۔","Notifikasi lokal di setiap waktu salat, tanpa internet, tetap jalan walau aplikasi ditutup.");
        addEntry("pnSound","الصوت","Son","Sound","Sonido","Ses","آواز","Suara");
        addEntry("pnRemind","تذكير قبل الصلاة","Rappel avant la prière","Reminder before prayer","Recordatorio antes de la oración","Namazdan önce hatırlatma","نماز سے پہلے یاد دہانی","Pengingat sebelum salat");
        addEntry("pnOff","متوقف","Désactivé","Off","Desactivado","Kapalı","بند","Mati");
        // pnMin uses %d, so it must be formatted with an integer: 10 gives 10 min in English.
        // Formatting it with a String argument makes java.util.Formatter throw
        // IllegalFormatConversionException.
        addEntry("pnMin","%d دقيقة","%d min","%d min","%d min","%d dk","%d منٹ","%d mnt");
        addEntry("pnBody","حان وقت صلاة %s","C'est l'heure de la prière : %s","It is time for %s prayer","Es la hora de la oración: %s","Namaz vakti geldi: %s","نماز کا وقت ہو گیا: %s","Waktu salat telah tiba: %s");
        // pnRemindBody uses explicit positions: %1$d is the minute count and %2$s the prayer name.
        // Every column keeps that numbering even where the words come in another order, so callers
        // always pass the number first. For example, 10 and Asr give In 10 min: Asr prayer, and
        // the same two arguments work for every language.
        addEntry("pnRemindBody","بعد %1$d دقيقة: صلاة %2$s","Dans %1$d min : prière de %2$s","In %1$d min: %2$s prayer","En %1$d min: oración de %2$s","%1$d dk sonra: %2$s namazı","%1$d منٹ بعد: %2$s کی نماز","%1$d mnt lagi: salat %2$s");
        // pnChSound and pnChSilent differ only in the sound qualifier. t resolves the language at
        // the moment it is called, so a label fetched once and stored elsewhere keeps that
        // language after the user switches.
        addEntry("pnChSound","مواقيت الصلاة (بصوت)","Heures de prière (avec son)","Prayer times (with sound)","Horarios de oración (con sonido)","Namaz vakitleri (sesli)","نماز کے اوقات (آواز کے ساتھ)","Waktu salat (dengan suara)");
        addEntry("pnChSilent","مواقيت الصلاة (صامت)","Heures de prière (silencieux)","Prayer times (silent)","Horarios de oración (silencioso)","Namaz vakitleri (sessiz)","نماز کے اوقات (خاموش)","Waktu salat (senyap)");
        addEntry("pnNoPerm","الإشعارات غير مسموحة. اضغط للسماح بها في إعدادات النظام.","Notifications refusées. Touche pour les autoriser dans les réglages.","Notifications are blocked. Tap to allow them in system settings.","Notificaciones bloqueadas. Toca para permitirlas en los ajustes.","Bildirimler kapalı. Ayarlardan izin vermek için dokun.","اطلاعات بند ہیں۔ سیٹنگز میں اجازت دینے کے لیے دبائیں۔","Notifikasi diblokir. Ketuk untuk mengizinkan di pengaturan.");
        // pnExactHint is the short prompt; pnExactT and pnExactM below are the title and message
        // of the longer explanation. pnAllow and pnLater supply the two answers, and all of them
        // are plain text.
        addEntry("pnExactHint","لتصل الإشعارات في الوقت المضبوط، اضغط للسماح بالتنبيهات الدقيقة.","Pour une heure exacte, touche pour autoriser les alarmes et rappels.","For exact timing, tap to allow alarms and reminders.","Para una hora exacta, toca para permitir alarmas y recordatorios.","Tam saatte gelmesi için alarm ve hatırlatıcı iznini ver.","درست وقت کے لیے الم اور یاد دہانی کی اجازت دیں۔","Agar tepat waktu, ketuk untuk mengizinkan alarm dan pengingat.");
        addEntry("pnBattery","إن تأخرت الإشعارات (سامسونغ، شاومي): أوقف تحسين البطارية لهذا التطبيق.","Si les notifications arrivent en retard (Samsung, Xiaomi) : désactive l'optimisation de la batterie pour cette app.","If notifications arrive late (Samsung, Xiaomi): turn off battery optimisation for this app.","Si las notificaciones llegan tarde (Samsung, Xiaomi): desactiva la optimización de batería para esta app.","Bildirimler gecikirse (Samsung, Xiaomi): bu uygulama için pil optimizasyonunu kapat.","اگر اطلاعات دیر سے آئیں (سام سنگ، شیاؤمی): اس ایپ کی بیٹری آپٹیمائزیشن بند کریں۔","Jika notifikasi terlambat (Samsung, Xiaomi): matikan optimasi baterai untuk aplikasi ini.");
        addEntry("pnTest","تجربة","Tester","Test","Probar","Dene","آزمائیں","Uji");
        addEntry("pnTestBody","هذا مثال على إشعار الصلاة.","Ceci est un exemple de notification de prière.","This is a sample prayer notification.","Este es un ejemplo de notificación de oración.","Bu bir örnek namaz bildirimidir.","یہ نماز کی اطلاع کی ایک مثال ہے۔","Ini contoh notifikasi salat.");
        addEntry("pnAllow","السماح","Autoriser","Allow","Permitir","İzin ver","اجازت دیں","Izinkan");
        addEntry("pnLater","لاحقاً","Plus tard","Later","Más tarde","Sonra","بعد میں","Nanti");
        addEntry("pnExactT","التنبيهات الدقيقة","Alarmes exactes","Exact alarms","Alarmas exactas","Kesin alarmlar","درست الم","Alarm tepat");
        addEntry("pnExactM","لتصل إشعارات الصلاة في وقتها المضبوط، اسمح للتطبيق بالتنبيهات الدقيقة في إعدادات النظام.","Pour que les notifications de prière arrivent à l'heure exacte, autorise l'app à utiliser les alarmes et rappels dans les réglages.","For prayer notifications to arrive at the exact time, allow this app to use alarms and reminders in system settings.","Para que las notificaciones de oración lleguen a la hora exacta, permite que la app use alarmas y recordatorios en los ajustes.","Namaz bildirimlerinin tam saatinde gelmesi için sistem ayarlarında bu uygulamaya alarm ve hatırlatıcı iznini ver.","نماز کی اطلاعات درست وقت پر پہنچنے کے لیے سیٹنگز میں اس ایپ کو الم اور یاد دہانی کی اجازت دیں۔","Agar notifikasi salat tiba tepat waktu, izinkan aplikasi ini memakai alarm dan pengingat di pengaturan.");
        // Adhan choice labels. pnAdhan and pnAdhanFajr name the two settings, pnSame and
        // pnSilentOpt are extra options, and the adhan keys that follow name individual
        // recordings.
        addEntry("pnAdhan","الأذان","Adhan (son de la notification)","Adhan (notification sound)","Adhan (sonido)","Ezan (bildirim sesi)","اذان (اطلاع کی آواز)","Adzan (suara notifikasi)");
        addEntry("pnAdhanFajr","أذان الفجر","Adhan de Fajr","Fajr adhan","Adhan de Fajr","Fecr ezanı","فجر کا اذان","Adzan Subuh");
        addEntry("pnSame","مثل الأذان المختار","Comme l'adhan choisi","Same as the chosen adhan","Igual que el adhan elegido","Seçilen ezanla aynı","منتخب اذان کے مطابق","Sama dengan adzan pilihan");
        addEntry("pnPreview","استماع","Écouter","Play","Escuchar","Dinle","سنیں","Dengar");
        addEntry("pnSilentOpt","بدون صوت","Sans son","No sound","Sin sonido","Sessiz","بغیر آواز","Tanpa suara");
        addEntry("adhanMakkah","أذان الحرم المكي","Adhan de La Mecque","Makkah adhan","Adhan de La Meca","Mekke ezanı","مکہ کا اذان","Adzan Makkah");
        addEntry("adhanCasa","أذان الدار البيضاء (الحسن الثاني)","Adhan de Casablanca (Hassan II)","Casablanca adhan (Hassan II)","Adhan de Casablanca (Hassan II)","Kazablanka ezanı (Hassan II)","دار البیضاء کا اذان (حسن ثانی)","Adzan Casablanca (Hassan II)");
        addEntry("adhanMadina","أذان المسجد النبوي (المدينة)","Adhan de Médine (Mosquée du Prophète)","Madinah adhan (Prophet's Mosque)","Adhan de Medina (Mezquita del Profeta)","Medine ezanı (Peygamber Camii)","مدینہ کا اذان (مسجد نبوی)","Adzan Madinah (Masjid Nabawi)");
        addEntry("adhanFull","أذان كامل","Adhan complet","Full adhan","Adhan completo","Tam ezan","مکمل اذان","Adzan lengkap");
        addEntry("adhanShort","أذان قصير (ترتيل)","Adhan court (récité)","Short adhan (recited)","Adhan corto (recitado)","Kısa ezan (makamlı)","مختصر اذان (ترتیل)","Adzan pendek (tartil)");
        addEntry("adhanMalmo","أذان المسجد (مالمو)","Adhan de Malmö","Malmö mosque adhan","Adhan de Malmö","Malmö ezanı","مالمو کا اذان","Adzan Malmö");
        addEntry("adhanSolo","أذان بصوت منفرد","Adhan à une voix","Single-voice adhan","Adhan a una voz","Tek sesli ezan","ایک آواز کا اذان","Adzan satu suara");
        // Licence text for the adhan recordings, with one licence for each recording named in the
        // rows above. If a recording is added, removed or replaced, this row has to be edited in
        // all seven languages.
        addEntry("pnAdhanSrc","الأذان: مقاطع من 24 ثانية من ويكيميديا كومنز: مكة (CC BY 3.0)، الدار البيضاء (CC BY-SA 4.0)، المدينة (CC BY 3.0)، أذان كامل (CC0)، ترتيل (CC BY-SA 3.0)، مالمو (CC BY 3.0)، صوت منفرد (CC0).","Adhan : extraits de 24 s de Wikimedia Commons — La Mecque (CC BY 3.0), Casablanca (CC BY-SA 4.0), Médine (CC BY 3.0), adhan complet (CC0), récité (CC BY-SA 3.0), Malmö (CC BY 3.0), voix seule (CC0).","Adhan: 24 s excerpts from Wikimedia Commons — Makkah (CC BY 3.0), Casablanca (CC BY-SA 4.0), Madinah (CC BY 3.0), full adhan (CC0), recited (CC BY-SA 3.0), Malmö (CC BY 3.0), single voice (CC0).","Adhan: extractos de 24 s de Wikimedia Commons — La Meca (CC BY 3.0), Casablanca (CC BY-SA 4.0), Medina (CC BY 3.0), adhan completo (CC0), recitado (CC BY-SA 3.0), Malmö (CC BY 3.0), una voz (CC0).","Ezan: Wikimedia Commons'tan 24 sn'lik kesitler — Mekke (CC BY 3.0), Kazablanka (CC BY-SA 4.0), Medine (CC BY 3.0), tam ezan (CC0), makamlı (CC BY-SA 3.0), Malmö (CC BY 3.0), tek ses (CC0).","اذان: وکیمیڈیا کامنز سے 24 سیکنڈ کے اقتباسات — مکہ (CC BY 3.0)، دار البیضاء (CC BY-SA 4.0)، مدینہ (CC BY 3.0)، مکمل اذان (CC0)، ترتیل (CC BY-SA 3.0)، مالمو (CC BY 3.0)، ایک آواز (CC0)۔","Adzan: potongan 24 dtk dari Wikimedia Commons — Makkah (CC BY 3.0), Casablanca (CC BY-SA 4.0), Madinah (CC BY 3.0), adzan lengkap (CC0), tartil (CC BY-SA 3.0), Malmö (CC BY 3.0), satu suara (CC0).");
        // Location settings: automatic location, a refresh action, manual city choice, and status
        // messages for a refused permission or for no saved position yet. locPrivate is only a
        // sentence; this class does nothing with location.
        addEntry("locAuto","موقعي الحالي (تلقائي)","Ma position (automatique)","My location (automatic)","Mi ubicación (automática)","Konumum (otomatik)","میرا مقام (خودکار)","Lokasi saya (otomatis)");
        addEntry("locRefresh","تحديث الموقع","Actualiser la position","Refresh location","Actualizar ubicación","Konumu yenile","مقام تازہ کریں","Perbarui lokasi");
        addEntry("locManual","اختيار مدينة يدوياً","Choisir une ville","Choose a city","Elegir una ciudad","Şehir seç","شہر منتخب کریں","Pilih kota");
        addEntry("locPrivate","الموقع يُحسب في الهاتف فقط ولا يُرسل إلى أي جهة.","Position utilisée sur le téléphone uniquement, jamais envoyée.","Location is used on the phone only, never sent anywhere.","La ubicación se usa solo en el teléfono, nunca se envía.","Konum yalnızca telefonda kullanılır, hiçbir yere gönderilmez.","مقام صرف فون پر استعمال ہوتا ہے، کہیں نہیں بھیجا جاتا۔","Lokasi hanya dipakai di ponsel, tidak pernah dikirim.");
        addEntry("locDenied","الموقع غير مسموح. اضغط للسماح.","Position non autorisée. Touche pour autoriser.","Location not allowed. Tap to allow.","Ubicación no permitida. Toca para permitir.","Konum izni yok. Vermek için dokun.","مقام کی اجازت نہیں۔ دینے کے لیے دبائیں۔","Lokasi tidak diizinkan. Ketuk untuk mengizinkan.");
        addEntry("locNone","لا يوجد موقع محفوظ بعد. اضغط لتحديث الموقع.","Aucune position enregistrée. Touche pour actualiser.","No location yet. Tap to refresh.","Sin ubicación guardada. Toca para actualizar.","Kayıtlı konum yok. Yenilemek için dokun.","ابھی کوئی مقام محفوظ نہیں۔ تازہ کرنے کے لیے دبائیں۔","Belum ada lokasi. Ketuk untuk memperbarui.");

        // Adhkar notification keys use the ad prefix. adHint describes two silent daily
        // notifications. adNext takes the time of the next one through %s, already formatted by
        // the caller.
        addEntry("adTitle","الأذكار والأدعية","Adhkar et invocations","Adhkar and duas","Adhkar y súplicas","Zikir ve dualar","اذکار و دعائیں","Zikir dan doa");
        addEntry("adHint","إشعاران فقط في اليوم، بدون صوت: أذكار الصباح بعد الفجر وأذكار المساء بعد العصر.","Deux notifications par jour seulement, sans son : les adhkar du matin après le Fajr et ceux du soir après l'Asr.","Only two notifications a day, silent: morning adhkar after Fajr and evening adhkar after Asr.","Solo dos notificaciones al día, sin sonido: adhkar de la mañana tras el Fajr y de la tarde tras el Asr.","Günde yalnızca iki bildirim, sessiz: sabah zikirleri Fecr'den, akşam zikirleri İkindi'den sonra.","دن میں صرف دو اطلاعیں، بغیر آواز: صبح کے اذکار فجر کے بعد اور شام کے اذکار عصر کے بعد۔","Hanya dua notifikasi sehari, tanpa suara: zikir pagi setelah Subuh dan zikir petang setelah Asar.");
        addEntry("adOn","مفعّل","Activé","On","Activado","Açık","فعال","Aktif");
        addEntry("adOff","متوقف","Désactivé","Off","Desactivado","Kapalı","بند","Nonaktif");
        addEntry("adNext","الإشعار القادم %s","Prochaine notification %s","Next notification %s","Próxima notificación %s","Sonraki bildirim %s","اگلی اطلاع %s","Notifikasi berikutnya %s");
        addEntry("adMorning","أذكار الصباح","Adhkar du matin","Morning adhkar","Adhkar de la mañana","Sabah zikirleri","صبح کے اذکار","Zikir pagi");
        addEntry("adEvening","أذكار المساء","Adhkar du soir","Evening adhkar","Adhkar de la tarde","Akşam zikirleri","شام کے اذکار","Zikir petang");
        addEntry("adDua","دعاء","Invocation","Dua","Súplica","Dua","دعا","Doa");
        addEntry("adTestTitle","مثال: أذكار الصباح","Exemple : adhkar du matin","Sample: morning adhkar","Ejemplo: adhkar de la mañana","Örnek: sabah zikirleri","مثال: صبح کے اذکار","Contoh: zikir pagi");
        addEntry("adSrc","النصوص من الأذكار والأدعية المضمّنة في التطبيق، مع مرجع كل ذكر (البخاري، مسلم، أبو داود، الترمذي، ابن ماجه، القرآن).","Textes tirés des adhkar et invocations déjà inclus dans l'application, avec la référence de chacun (Boukhari, Muslim, Abou Dawoud, Tirmidhi, Ibn Majah, Coran).","Texts taken from the adhkar and duas already bundled in the app, each with its reference (Bukhari, Muslim, Abu Dawud, Tirmidhi, Ibn Majah, Quran).","Textos tomados de los adhkar y súplicas ya incluidos en la app, cada uno con su referencia (Bujari, Muslim, Abu Dawud, Tirmidhi, Ibn Majah, Corán).","Metinler uygulamada zaten bulunan zikir ve dualardan alınmıştır, her biri kaynağıyla (Buhârî, Müslim, Ebû Dâvûd, Tirmizî, İbn Mâce, Kur'an).","متن ایپ میں شامل اذکار و دعاؤں سے لیا گیا ہے، ہر ایک کے حوالے کے ساتھ (بخاری، مسلم، ابو داؤد، ترمذی، ابن ماجہ، قرآن)۔","Teks diambil dari zikir dan doa yang sudah ada di aplikasi, masing-masing dengan rujukannya (Bukhari, Muslim, Abu Dawud, Tirmidzi, Ibnu Majah, Al-Qur'an).");

        // Location prompts kept apart from the loc group above; locDeniedPick points the user to
        // the manual city list when location is refused.
        addEntry("locUse","استخدام موقعي","Utiliser ma position","Use my location","Usar mi ubicación","Konumumu kullan","میرا مقام استعمال کریں","Gunakan lokasi saya");
        addEntry("locDeniedPick","الموقع مرفوض. اختر مدينة من القائمة.","Localisation refusée. Choisis une ville dans la liste.","Location refused. Pick a city from the list.","Ubicación rechazada. Elige una ciudad de la lista.","Konum reddedildi. Listeden bir şehir seç.","مقام مسترد۔ فہرست سے شہر منتخب کریں۔","Lokasi ditolak. Pilih kota dari daftar.");

        // Qibla screen text. qiblaDist takes the distance through %s and appends the unit itself,
        // so the caller formats the number, including decimals and separators, before passing it.
        addEntry("qibla","القبلة","Qibla","Qibla","Qibla","Kıble","قبلہ","Kiblat");
        addEntry("qiblaFromNorth","اتجاه القبلة من الشمال","Direction de la qibla depuis le nord","Qibla bearing from north","Dirección de la alquibla desde el norte","Kıble yönü (kuzeyden)","شمال سے قبلہ کا رخ","Arah kiblat dari utara");
        addEntry("qiblaDist","المسافة إلى مكة: %s كم","Distance à La Mecque : %s km","Distance to Makkah: %s km","Distancia a La Meca: %s km","Mekke'ye uzaklık: %s km","مکہ سے فاصلہ: %s کلومیٹر","Jarak ke Makkah: %s km");
        addEntry("qiblaHint","ضع الهاتف أفقيًا. السهم الأخضر يشير إلى القبلة، والمثلث في الأعلى هو اتجاه هاتفك: عندما يتطابقان تكون في اتجاه القبلة.","Tiens le téléphone à plat. L'aiguille verte indique la qibla et le triangle en haut la direction du téléphone : quand les deux coïncident, tu es face à la qibla.","Hold the phone flat. The green needle points to the qibla and the triangle at the top is where the phone points: when they line up you are facing the qibla.","Sujeta el teléfono en horizontal. La aguja verde señala la alquibla y el triángulo superior la dirección del teléfono: cuando coinciden, estás orientado a la alquibla.","Telefonu yatay tut. Yeşil ibre kıbleyi, üstteki üçgen telefonun yönünü gösterir: ikisi çakıştığında kıbleye dönmüş olursun.","فون کو افقی رکھیں۔ سبز سوئی قبلہ کی طرف ہے اور اوپر والا مثلث فون کی سمت: جب دونوں مل جائیں تو آپ قبلہ رخ ہیں۔","Pegang ponsel mendatar. Jarum hijau menunjuk kiblat dan segitiga di atas arah ponsel: bila keduanya sejajar, Anda menghadap kiblat.");
        // qiblaNoCompass and qiblaLow cover a missing magnetometer and a low-accuracy reading.
        // qiblaErrTitle and qiblaErrHint label an error display that still points the user to the
        // computed angle.
        addEntry("qiblaNoCompass","هذا الهاتف لا يحتوي على بوصلة (مقياس مغناطيسي)، لذا لا يمكن عرض الاتجاه. استخدم زاوية القبلة أعلاه مع بوصلة عادية.","Ce téléphone n'a pas de boussole (magnétomètre) : la direction ne peut pas être affichée. Utilise l'angle de la qibla ci-dessus avec une boussole ordinaire.","This phone has no compass (magnetometer), so the direction cannot be shown. Use the qibla angle above with an ordinary compass.","Este teléfono no tiene brújula (magnetómetro): no se puede mostrar la dirección. Usa el ángulo de la alquibla de arriba con una brújula normal.","Bu telefonda pusula (manyetometre) yok: yön gösterilemez. Yukarıdaki kıble açısını normal bir pusula ile kullan.","اس فون میں مقناطیسی بوصلا نہیں ہے، اس لیے سمت نہیں دکھائی جا سکتی۔ اوپر دیا گیا قبلہ کا زاویہ عام بوصلا کے ساتھ استعمال کریں۔","Ponsel ini tidak punya kompas (magnetometer), jadi arah tidak bisa ditampilkan. Gunakan sudut kiblat di atas dengan kompas biasa.");
        addEntry("qiblaLow","دقة منخفضة: أبعد الهاتف عن المعادن والأجهزة، وحرّكه على شكل الرقم 8 لإعادة المعايرة.","Précision faible : éloigne le téléphone des objets métalliques et des appareils, puis fais-lui décrire un 8 pour recalibrer.","Low accuracy: move the phone away from metal and devices, then wave it in a figure 8 to recalibrate.","Precisión baja: aleja el teléfono de metales y aparatos y muévelo en forma de 8 para recalibrar.","Düşük doğruluk: telefonu metal ve cihazlardan uzaklaştır, sonra 8 çizerek yeniden kalibre et.","کم درستگی: فون کو دھات اور آلات سے دور رکھیں، پھر 8 کی شکل میں گھما کر دوبارہ کیلیبریٹ کریں۔","Akurasi rendah: jauhkan ponsel dari logam dan perangkat, lalu gerakkan membentuk angka 8 untuk kalibrasi ulang.");
        addEntry("qiblaErrTitle","خطأ في شاشة القبلة","Erreur dans l'écran qibla","Error on the qibla screen","Error en la pantalla de la alquibla","Kıble ekranında hata","قبلہ اسکرین میں خرابی","Kesalahan di layar kiblat");
        addEntry("qiblaErrHint","أرسل صورة هذه الشاشة إلى سليم. زاوية القبلة أعلاه تبقى صحيحة.","Envoie une capture de cet écran. L'angle de la qibla ci-dessus reste valable.","Send a screenshot of this screen. The qibla angle above is still valid.","Envía una captura de esta pantalla. El ángulo de la alquibla de arriba sigue siendo válido.","Bu ekranın görüntüsünü gönder. Yukarıdaki kıble açısı geçerli.","اس اسکرین کی تصویر بھیجیں۔ اوپر دیا گیا قبلہ کا زاویہ درست ہے۔","Kirim tangkapan layar ini. Sudut kiblat di atas tetap berlaku.");

        // autoRecent and autoNote concern playback from a car display. autoNote holds step-by-step
        // instructions and no placeholders.
        addEntry("autoRecent","المسموعة مؤخرًا","Récemment écouté","Recently played","Escuchado hace poco","Son çalınanlar","حالیہ سنی گئی","Terbaru diputar");
        addEntry("autoNote","أندرويد أوتو: خدمة الوسائط مفعّلة، يمكنك تشغيل السور من شاشة السيارة. إن لم يظهر التطبيق في السيارة: إعدادات أندرويد أوتو ← اضغط «الإصدار» عشر مرات ← فعّل «مصادر غير معروفة»، ثم أعد توصيل الهاتف.","Android Auto : le service média est activé, tu peux lancer les sourates depuis l'écran de la voiture. Si l'appli n'apparaît pas : Android Auto → Paramètres → appuyer 10 fois sur « Version » → cocher « Sources inconnues », puis rebrancher le téléphone.","Android Auto: the media service is on, so surahs can be played from the car screen. If the app does not appear: Android Auto -> Settings -> tap Version 10 times -> tick Unknown sources, then reconnect the phone.","Android Auto: el servicio multimedia está activo, puedes reproducir las suras desde la pantalla del coche. Si la app no aparece: Android Auto -> Ajustes -> toca Versión 10 veces -> marca Orígenes desconocidos y vuelve a conectar el teléfono.","Android Auto: medya servisi açık, sureleri araba ekranından başlatabilirsin. Uygulama görünmüyorsa: Android Auto -> Ayarlar -> Sürüm'e 10 kez dokun -> Bilinmeyen kaynaklar'ı işaretle, sonra telefonu yeniden bağla.","اینڈرائیڈ آٹو: میڈیا سروس فعال ہے، آپ گاڑی کی اسکرین سے سورتیں چلا سکتے ہیں۔ اگر ایپ نظر نہ آئے: اینڈرائیڈ آٹو ← سیٹنگز ← «ورژن» پر دس بار دبائیں ← «نامعلوم ذرائع» کو نشان زد کریں، پھر فون دوبارہ جوڑیں۔","Android Auto: layanan media aktif, surah bisa diputar dari layar mobil. Jika aplikasi tidak muncul: Android Auto -> Setelan -> ketuk Versi 10 kali -> centang Sumber tidak dikenal, lalu sambungkan ulang ponsel.");

        // TV layout strings. tvHelp uses arrow symbols in some columns and words in others; both
        // are plain text.
        addEntry("tvReciter","القارئ","Récitant","Reciter","Recitador","Kâri","قاری","Qari");
        addEntry("tvHelp","OK: تشغيل · ▲▼: التنقل · ◀▶: اللوحة","OK : lire · ▲▼ : naviguer · ◀▶ : changer de panneau","OK: play · Up/Down: browse · Left/Right: switch pane","OK: reproducir · Arriba/Abajo: navegar · Izq/Der: cambiar panel","OK: oynat · Yukarı/Aşağı: gezin · Sol/Sağ: panel","OK: چلائیں · اوپر/نیچے: گھومیں · بائیں/دائیں: پینل","OK: putar · Atas/Bawah: jelajah · Kiri/Kanan: panel");
        addEntry("tvIdle","اختر سورة ثم اضغط OK للتشغيل","Choisis une sourate puis OK pour lire","Pick a surah, then OK to play","Elige una sura y pulsa OK","Bir sure seç, OK ile oynat","سورت منتخب کریں، پھر OK","Pilih surah, lalu OK");

        // Playback speed and sleep-timer labels. None takes a placeholder, so any value shown
        // beside them is added by the caller.
        addEntry("speed","سرعة القراءة","Vitesse de lecture","Playback speed","Velocidad","Hız","رفتار","Kecepatan");
        addEntry("sleep","إيقاف مؤقت بعد","Arrêt programmé","Sleep timer","Temporizador","Uyku zamanlayıcı","سلیپ ٹائمر","Timer tidur");
        addEntry("cancelSleep","إلغاء المؤقت","Annuler le minuteur","Cancel timer","Cancelar","Zamanlayıcıyı iptal et","ٹائمر منسوخ","Batal timer");

        addEntry("noSpace","الذاكرة غير كافية لتحميل السور","Espace insuffisant pour télécharger","Not enough space to download","Espacio insuficiente","Yeterli alan yok","جگہ کافی نہیں","Ruang tidak cukup");
        // Last row of the table. New keys can go anywhere in this block. Each must pass exactly
        // seven strings, because addEntry has one fixed signature and the compiler rejects a call
        // with fewer.
        addEntry("trNote","الترجمات المضمّنة (فرنسية، إنجليزية، إسبانية، تركية، أردية، إندونيسية) حقوق إعادة توزيعها غير موثّقة بعد. ستُستبدل بنسخ حرة بعد التحقق من كل واحدة.","Les traductions incluses (français, anglais, espagnol, turc, ourdou, indonésien) n'ont pas encore de droits de redistribution vérifiés. Elles seront remplacées par des éditions libres, vérifiées une par une.","The bundled translations (French, English, Spanish, Turkish, Urdu, Indonesian) have no verified redistribution rights yet. They will be replaced by free editions, checked one by one.","Las traducciones incluidas aún no tienen derechos de redistribución verificados.","Paketlenen çevirilerin yeniden dağıtım hakları henüz doğrulanmadı.","شامل تراجم کی تقسیم کے حقوق ابھی تصدیق شدہ نہیں ہیں۔","Terjemahan bawaan belum memiliki hak distribusi yang terverifikasi.");
    }

    /**
     * Turns the active language into a position in CODES, which is the column used in every byKey
     * row. It reads preferences on every call and caches nothing, so t, code, rtl and dir each
     * repeat the lookup. For example, with no saved language and a device language of de, the loop
     * finds no match and the result is 0: Arabic text with right-to-left layout.
     */
    public static int idx(Context c){
        // A saved choice takes priority over the device language. The stored value is compared
        // with CODES as it is, so it must be one of those exact lowercase codes.
        String k=Data.prefs(c).getString("lang",null);
        // Only the language part of the default locale is used, so regional variants such as fr-CA
        // or es-MX fall into the fr or es column.
        if(k==null) k=Locale.getDefault().getLanguage();
        // Locale can report Indonesian with the legacy code in, and mapping it to id lets it match
        // CODES[6]. A saved preference of in is mapped the same way.
        if(k.equals("in")) k="id";
        // Linear scan over the seven codes: es returns 3 and id returns 6.
        for(int i=0;i<CODES.length;i++) if(CODES[i].equals(k)) return i;
        // Any unlisted language falls back to index 0, the Arabic column.
        return 0;
    }
    /**
     * Returns the normalised code, so a device reporting in yields id, and an unsupported language
     * yields ar.
     */
    public static String code(Context c){ return CODES[idx(c)]; }
    /**
     * Fetches the row for key and returns the column chosen by idx. An unknown key returns the key
     * itself rather than null, so a missing row shows on screen as its identifier instead of
     * crashing. For example, ok in Turkish gives Tamam, and a key with no row comes back
     * unchanged. The text is returned raw, so placeholders such as %s are left for the caller to
     * fill.
     */
    public static String t(Context c,String key){ String[] a=byKey.get(key); return a!=null? a[idx(c)] : key; }
    /**
     * Right-to-left is decided by position: 0 is Arabic and 5 is Urdu. Reordering CODES or adding
     * another right-to-left language means changing these indexes too. An unsupported language
     * falls back to index 0, so it also yields true.
     */
    public static boolean rtl(Context c){ int i=idx(c); return i==0||i==5; }
    /**
     * Maps rtl onto View's layout-direction constants, the values accepted by setLayoutDirection,
     * so a view given this value mirrors its layout to match the active language.
     */
    public static int dir(Context c){ return rtl(c)? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR; }
}

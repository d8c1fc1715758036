/*
 * Computes the six daily prayer times offline from the sun's position for a date and a place.
 * times(cityIdx, cal) looks up coordinates in LL and calls times(lat, lng, cal), which builds a
 * Julian day and gets declination and equation of time from sunPos. From these it finds local
 * solar noon and adds or subtracts hour angles from tAngle and tAsr. hm turns the resulting
 * decimal hours into text. All helpers take and return angles in degrees and hours in decimal
 * form.
 */
package com.tormenix.islam;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Offline Fajr/Sunrise/Dhuhr/Asr/Maghrib/Isha for the selected Moroccan city
 * using a solar-position computation. Self-contained, no network needed.
 * Times are local, using the device time zone's offset for the given date.
 *
 * Angles: Fajr uses 19°, Isha 17°; Asr uses shadow factor 1
 * (shadow = object length).
 */
public class Prayer {

  /**
   * Degree wrappers let the formulas below use degrees throughout; the inverse functions return
   * degrees too.
   */
  static double dsin(double d) { return Math.sin(Math.toRadians(d)); }
  static double dcos(double d) { return Math.cos(Math.toRadians(d)); }
  static double dtan(double d) { return Math.tan(Math.toRadians(d)); }
  static double dasin(double v) { return Math.toDegrees(Math.asin(v)); }
  static double dacos(double v) { return Math.toDegrees(Math.acos(v)); }
  static double datan2(double y, double x) { return Math.toDegrees(Math.atan2(y, x)); }
  static double dacot(double v) { return Math.toDegrees(Math.atan(1.0 / v)); }
  /**
   * fixAngle wraps into [0, 360), e.g. -30 becomes 330; fixHour wraps into [0, 24), e.g. 25.5
   * becomes 1.5.
   */
  static double fixAngle(double a) { a = a - 360 * Math.floor(a / 360); return a < 0 ? a + 360 : a; }
  static double fixHour(double a) { a = a - 24 * Math.floor(a / 24); return a < 0 ? a + 24 : a; }

  /**
   * Julian day at 0h UT of a Gregorian date, hence the .5; January and February count as months 13
   * and 14 of the previous year. Example 2000-01-01: y=1999, m=13, b=-13, giving 2452653 + 428 + 1
   * - 13 - 1524.5 = 2451544.5.
   */
  static double julian(int y, int m, int d) {
    if (m <= 2) { y -= 1; m += 12; }
    int a = y / 100; int b = 2 - a + a / 4;
    return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
  }

  /** Sun declination (deg) and equation of time (hours) for a julian date. */
  static double[] sunPos(double jd) {
    // D counts days from the J2000 epoch; g, q and L are the sun's mean anomaly, mean longitude
    // and ecliptic longitude, and e is the obliquity of the ecliptic.
    double D = jd - 2451545.0;
    double g = fixAngle(357.529 + 0.98560028 * D);
    double q = fixAngle(280.459 + 0.98564736 * D);
    double L = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
    double e = 23.439 - 0.00000036 * D;
    // Right ascension is converted from degrees to hours, and the equation of time is mean
    // longitude in hours minus that wrapped right ascension.
    double RA = datan2(dcos(e) * dsin(L), dcos(L)) / 15.0;
    double eqt = q / 15.0 - fixHour(RA);
    double decl = dasin(dsin(e) * dsin(L));
    return new double[]{decl, eqt};
  }

  static double tAngle(double angle, double decl, double lat) {
    double n = -dsin(angle) - dsin(decl) * dsin(lat);
    double d = dcos(decl) * dcos(lat);
    double v = n / d;
    // The clamp covers dates when the sun never reaches the given depression: v above 1 gives an
    // hour angle of 0 and v below -1 gives 12 hours.
    if (v > 1) v = 1; if (v < -1) v = -1;
    return dacos(v) / 15.0;
  }

  static double tAsr(double shadow, double decl, double lat) {
    // The sun's altitude at Asr is acot(shadow + tan|lat - decl|); at an equinox in Casablanca
    // that is acot(1 + 0.664), about 31°.
    double v = dsin(dacot(shadow + dtan(Math.abs(lat - decl))))
        - dsin(decl) * dsin(lat);
    v = v / (dcos(decl) * dcos(lat));
    if (v > 1) v = 1; if (v < -1) v = -1;
    return dacos(v) / 15.0;
  }

  /** French city names, in the same order as {@link #CITY}. */
  public static final String[] CITY_FR = {
   "Casablanca","Rabat","Marrakech","Fès","Tanger","Agadir","Meknès","Oujda","Kénitra","Tétouan",
   "Salé","Mohammedia","Safi","El Jadida","Beni Mellal","Nador","Khouribga","Settat","Berrechid","Taza",
   "Essaouira","Laâyoune","Dakhla","Errachidia","Ouarzazate","Tan-Tan","Guelmim","Al Hoceïma","Larache","Sidi Kacem",
   "Berkane","Taroudant","Tiznit","Azrou","Midelt"};

  public static final String[] CITY = {
    "الدار البيضاء","الرباط","مراكش","فاس","طنجة","أكادير","مكناس","وجدة","القنيطرة","تطوان",
    "سلا","المحمدية","آسفي","الجديدة","بني ملال","الناظور","خريبكة","سطات","برشيد","تازة",
    "الصويرة","العيون","الداخلة","الرشيدية","ورزازات","طانطان","كلميم","الحسيمة","العرائش","سيدي قاسم",
    "بركان","تارودانت","تيزنيت","أزرو","ميدلت"
  };

  /** Latitude/longitude per city, same order as {@link #CITY}. */
  static final double[][] LL = {
    {33.5731,-7.5898},{34.0209,-6.8416},{31.6295,-7.9811},{34.0331,-5.0003},
    {35.7595,-5.834},{30.4278,-9.5981},{33.8935,-5.5473},{34.6814,-1.9086},
    {34.261,-6.5802},{35.5785,-5.3684},{34.0531,-6.7985},{33.6866,-7.3830},
    {32.2994,-9.2372},{33.2316,-8.5007},{32.3373,-6.3498},{35.1681,-2.9287},
    {32.8811,-6.9063},{33.0010,-7.6166},{33.2655,-7.5876},{34.2100,-4.0100},
    {31.5085,-9.7595},{27.1536,-13.2033},{23.6848,-15.9580},{31.9314,-4.4245},
    {30.9189,-6.8934},{28.4380,-11.1020},{28.9870,-10.0574},{35.2517,-3.9372},
    {35.1932,-6.1557},{34.2264,-5.7069},{34.9199,-2.3199},{30.4703,-8.8760},
    {29.6974,-9.7316},{33.4342,-5.2214},{32.6852,-4.7447}
  };

  /** @param cityIdx CITY index; an out-of-range index falls back to Casablanca. */
  public static double[] times(int cityIdx, Calendar cal) {
    // An index outside LL's bounds silently uses the first entry, Casablanca.
    int idx = (cityIdx < 0 || cityIdx >= LL.length) ? 0 : cityIdx;
    double lat = LL[idx][0], lng = LL[idx][1];
    return times(lat, lng, cal);
  }

  /**
   * [fajr, sunrise, dhuhr, asr, maghrib, isha] as local decimal hours.
   *   Solar noon = sun crossing the local meridian, local time.
   *   Fajr/Sunrise = noon minus the hour angle for 19° / 0.833° below the horizon.
   *   Dhuhr   = noon + 5 minutes.
   *   Asr     = noon + shadow arc (factor 1).
   *   Maghrib = noon + hour angle of sunset + 5 minutes.
   *   Isha    = noon + hour angle for 17° below the horizon.
   */
  public static double[] times(double lat, double lng, Calendar cal) {
    // The offset comes from the device's default zone, not the city's, and is read at cal's
    // instant, so daylight saving follows the device zone on that date.
    TimeZone tz = TimeZone.getDefault();
    int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1,
        d = cal.get(Calendar.DAY_OF_MONTH);
    double offset = tz.getOffset(cal.getTimeInMillis()) / 3600000.0;
    // West longitudes are negative, so the day is shifted later; for Casablanca -7.59 / 360 adds
    // about 0.021 day.
    double jd = julian(y, m, d) - lng / 360.0;
    double[] sp = sunPos(jd);
    double decl = sp[0];
    double eqt = sp[1];
    // Solar noon moves later by lng/15 hours for west longitudes; Casablanca with offset 1 gives
    // 12 + 1 + 0.506 - eqt.
    double noon = fixHour(12.0 + offset - lng / 15.0 - eqt);   // solar noon (local)

    double fajr    = noon - tAngle(19.0, decl, lat);
    // 0.833° below the horizon allows for refraction and the sun's radius, so this is visible
    // sunrise.
    double sunrise = noon - tAngle(0.833, decl, lat);
    double asr     = noon + tAsr(1, decl, lat);
    double maghrib = noon + tAngle(0.833, decl, lat) + 1.0 / 12.0; // short post-sunset gap
    double isha    = noon + tAngle(17.0, decl, lat);

    // noon + 1/12 is Dhuhr five minutes after the meridian; every value is wrapped into [0, 24).
    return new double[]{fixHour(fajr), fixHour(sunrise), fixHour(noon + 1.0 / 12.0),
        fixHour(asr), fixHour(maghrib), fixHour(isha)};
  }

  /** Zero-padded 24h HH:MM. */
  public static String hm(double hours) {
    // Rounding to whole minutes happens before the wrap, so 23.999 becomes 1440 and prints 00:00,
    // and -0.5 becomes -30, then 1410, printing 23:30.
    int total = (int) Math.round(hours * 60.0);
    total = ((total % 1440) + 1440) % 1440;
    // Locale.US keeps the digits ASCII whatever the device locale is.
    return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
  }
}

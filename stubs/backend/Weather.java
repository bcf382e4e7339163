// Stands in for the app's weather service (can't be had): a 7-day forecast derived from the city name and the date.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;

/**
 * Builds a nested map shaped like a forecast reply: seven daily entries, each seeded from the city
 * and that day's date, so repeated calls with the same arguments give identical results; current
 * conditions, air quality and the travel hint all come from today's draws.
 */
final class Weather {

    // The only condition codes the app has icons for.
    private static final String[] CODES = {"100", "101", "104", "305"};
    private static final String[] TEXTS = {"Sunny", "Cloudy", "Overcast", "Light rain"};
    private static final String[] DIRS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    static Map<String, Object> forecast(String city, LocalDate today) {
        List<Object> days = new ArrayList<>();
        int[] first = null;
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            SplittableRandom r = new SplittableRandom((city + "|" + d).hashCode());
            int c = r.nextInt(CODES.length);
            // Seasonal mean (northern hemisphere) shifted per city.
            double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
            int mean = (int) Math.round(14 + 11 * season) + Math.floorMod(city.hashCode(), 9) - 4;
            int max = mean + 3 + r.nextInt(4) - (c == 3 ? 2 : 0);
            int min = mean - 3 - r.nextInt(4);
            int sun = (int) Math.round(60 * Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.0));
            days.add(map("astro", map("sr", hm(6 * 60 + sun), "ss", hm(18 * 60 - sun)),
                    "cond", map("code_d", CODES[c], "txt_d", TEXTS[c]),
                    "tmp", map("max", String.valueOf(max), "min", String.valueOf(min)),
                    "date", d.toString()));
            if (i == 0) {
                first = new int[]{c, max, min, r.nextInt(8), 1 + r.nextInt(5), r.nextInt(40), r.nextInt(120) + 15};
            }
        }
        int c = first[0];
        int wind = first[4];
        int aqi = first[6];
        String brf = c == 3 || wind >= 5 ? "不宜" : c == 2 || wind == 4 ? "较适宜" : "适宜";
        return map("status", "ok",
                "basic", map("city", city),
                "now", map("tmp", String.valueOf((first[1] + first[2]) / 2),
                        "hum", String.valueOf(c == 3 ? 80 + first[5] / 3 : 35 + first[5]),
                        "pres", String.valueOf(c == 3 ? 992 + first[5] / 2 : 1005 + first[5] / 2),
                        "wind", map("deg", String.valueOf(first[3] * 45), "dir", DIRS[first[3]],
                                "sc", String.valueOf(wind), "spd", String.valueOf(wind * wind + 3))),
                "aqi", map("city", map("aqi", String.valueOf(aqi), "pm25", String.valueOf(aqi * 2 / 3),
                        "pm10", String.valueOf(aqi), "qlty", aqi <= 50 ? "Excellent" : aqi <= 100 ? "Good" : "Lightly polluted")),
                "suggestion", map("trav", map("brf", brf)),
                "daily_forecast", days);
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}

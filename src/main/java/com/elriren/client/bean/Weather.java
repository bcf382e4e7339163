/*
 * Mirrors a weather JSON reply shaped like the sample below: a location block, current readings
 * with nested wind, an air-quality block wrapped under city, a travel suggestion, and daily
 * forecasts each holding astro, condition and temperature objects. Every leaf is a String, so
 * readings such as the sample's tmp "29" or max "34" need parsing before any arithmetic; the inner
 * classes exist only to give each JSON object a shape.
 */
package com.elriren.client.bean;

public class Weather {


    /**
     * basic : {"city":"合肥","cnty":"中国","id":"CN101220101"}
     * daily_forecast : [{"astro":{"sr":"06:11","ss":"18:26"},"cond":{"code_d":"100","txt_d":"晴"},"tmp":{"max":"34","min":"26"}},{"astro":{"sr":"06:11","ss":"18:26"},"cond":{"code_d":"100","txt_d":"晴"},"tmp":{"max":"35","min":"27"}},{"astro":{"sr":"06:11","ss":"18:26"},"cond":{"code_d":"101","txt_d":"多云"},"tmp":{"max":"35","min":"27"}},{"astro":{"sr":"06:12","ss":"18:26"},"cond":{"code_d":"101","txt_d":"多云"},"tmp":{"max":"33","min":"25"}},{"astro":{"sr":"06:12","ss":"18:25"},"cond":{"code_d":"101","txt_d":"多云"},"tmp":{"max":"32","min":"25"}},{"astro":{"sr":"06:13","ss":"18:25"},"cond":{"code_d":"305","txt_d":"小雨"},"tmp":{"max":"32","min":"26"}}]
     * now : {"hum":"77","pres":"1003","tmp":"29","wind":{"deg":"22","dir":"北风","sc":"3-4","spd":"11"}}
     * status : ok
     * aqi : {"city":{"aqi":"46","co":"0","no2":"29","o3":"52","pm10":"47","pm25":"15","qlty":"优","so2":"6"}}
     * suggestion : {"trav":{"brf":"较适宜","txt":"天气较好，温度较高，旅游过程中，请注意对皮肤的防晒和切断紫外线的照射。"}}
     */

    public Basic basic;
    public Now now;
    public AqiInfo aqi;
    public Suggestion suggestion;
    /**
     * The array keeps the JSON key's underscore, as does its element class, so names match for
     * decoding; the sample holds six days.
     */
    public Daily_forecast[] daily_forecast;

    public class Basic {
        /**
         * city : 合肥
         * cnty : 中国
         * id : CN101220101
         */

        public String city;
        public String cnty;
        public String id;

    }

    public class Now {
        /**
         * hum : 77
         * pres : 1003
         * tmp : 29
         * wind : {"deg":"22","dir":"北风","sc":"3-4","spd":"11"}
         */

        public String hum;
        public String pres;
        public String tmp;
        /**
         * wind is an object in the JSON, so it gets its own class rather than a string.
         */
        public Wind wind;

    }

    public class Wind {
        /**
         * deg : 22
         * dir : 北风
         * sc : 3-4
         * spd : 11
         */

        public String deg;
        public String dir;
        public String sc;
        public String spd;

    }

    /**
     * Only wraps city, matching the extra object around the readings in the JSON, so values are
     * reached as aqi.city.pm25.
     */
    public class AqiInfo {
        public AqiInfoCity city;
    }

    public class AqiInfoCity {
        /**
         * aqi : 46
         * co : 0
         * no2 : 29
         * o3 : 52
         * pm10 : 47
         * pm25 : 15
         * qlty : 优
         * so2 : 6
         */
        public String aqi;
        public String co;
        public String no2;
        public String o3;
        public String pm10;
        public String pm25;
        public String qlty;
        public String so2;
    }

    /**
     * Maps only trav, and Trav maps only brf; the sample's txt has no field, so decoding drops it.
     */
    public class Suggestion {
        public Trav trav;
    }

    public class Trav {
        public String brf;
    }

    public class Daily_forecast {
        public Astro astro;
        public Cond cond;
        public Tmp tmp;
    }

    public class Astro {
        public String sr;
        public String ss;
    }

    public class Cond {
        public String code_d;
        public String txt_d;
    }

    public class Tmp {
        public String max;
        public String min;
    }
}

/*
 * Maps a condition icon name from the weather model to the drawable resource id that the weather
 * screen's image views display.
 */
package com.fenmelix.android;

public class WeatherUtils {

    /**
     * For the thirteen names in the first group, the plain and nt_ forms share one drawable. The
     * remaining twelve names each map to their own drawable, with nt_ names going to nt_
     * drawables. Matching is exact and case-sensitive, a null icon throws NullPointerException,
     * and any other name returns 1.
     */
    public static int getWeatherIcon(String icon) {
        // Every test compares against a different literal, so the branch order affects only how
        // many comparisons run, not the result.
        return icon.equals("chanceflurries") || icon.equals("nt_chanceflurries") ? R.drawable.chanceflurries :
               icon.equals("chancerain") || icon.equals("nt_chancerain") ? R.drawable.chancerain :
               icon.equals("chancesleet") || icon.equals("nt_chancesleet") ? R.drawable.chancesleet :
               icon.equals("chancesnow") || icon.equals("nt_chancesnow") ? R.drawable.chancesnow :
               icon.equals("chancetstorms") || icon.equals("nt_chancetstorms") ? R.drawable.chancetstorms :
               icon.equals("cloudy") || icon.equals("nt_cloudy") ? R.drawable.cloudy :
               icon.equals("flurries") || icon.equals("nt_flurries") ? R.drawable.flurries :
               icon.equals("hazy") || icon.equals("nt_hazy") ? R.drawable.hazy :
               icon.equals("fog") || icon.equals("nt_fog") ? R.drawable.fog :
               icon.equals("rain") || icon.equals("nt_rain") ? R.drawable.rain :
               icon.equals("sleet") || icon.equals("nt_sleet") ? R.drawable.sleet :
               icon.equals("snow") || icon.equals("nt_snow") ? R.drawable.snow :
               icon.equals("tstorms") || icon.equals("nt_tstorms") ? R.drawable.tstorms :
               icon.equals("clear") ? R.drawable.clear :
               icon.equals("sunny") ? R.drawable.sunny :
               icon.equals("mostlycloudy") ? R.drawable.mostlycloudy :
               icon.equals("mostlysunny") ? R.drawable.mostlysunny :
               icon.equals("partlycloudy") ? R.drawable.partlycloudy :
               icon.equals("partlysunny") ? R.drawable.partlysunny :
               icon.equals("nt_clear") ? R.drawable.nt_clear :
               icon.equals("nt_sunny") ? R.drawable.nt_sunny :
               icon.equals("nt_mostlycloudy") ? R.drawable.nt_mostlycloudy :
               icon.equals("nt_mostlysunny") ? R.drawable.nt_mostlysunny :
               icon.equals("nt_partlycloudy") ? R.drawable.nt_partlycloudy :
               icon.equals("nt_partlysunny") ? R.drawable.nt_partlysunny : 1;
    }

}

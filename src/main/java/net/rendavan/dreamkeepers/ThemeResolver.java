/*
 * Maps the "theme_pref" string in the default shared preferences to a style resource ID. When the
 * caller is the navigation box screen, it picks that theme's _NaviBoxTheme variant instead of the
 * plain style.
 */
package net.rendavan.dreamkeepers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemeResolver {

    /**
     * Reads the preferences on every call, so a theme changed in settings takes effect the next
     * time a screen asks for it. The result is meant for setTheme; GraphicNovelPagerActivity
     * passes isNaviBox false.
     */
    public static int resolveTheme(Context c, boolean isNaviBox) {
        // Declared final with no initializer, so every case, default included, must assign it
        // exactly once before its break. The compiler rejects a new branch that forgets to.
        final int res_id;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing preference reads as "DEF" and lands in the first case. Matching is exact and
        // case-sensitive, so a value such as "def" falls through to default.
        switch (sp.getString("theme_pref", "DEF")) {
            case "DEF":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Default_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Default;
                }
                break;
            case "PAIGE":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Paige_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Paige;
                }
                break;
            case "MACE":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Mace_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Mace;
                }
                break;
            case "WHIP":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Whip_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Whip;
                }
                break;
            case "LILITH":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Lilith_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Lilith;
                }
                break;
            case "NAMAH":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Namah_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Namah;
                }
                break;
            case "BAST":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Bast_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Bast;
                }
                break;
            // The stored key "VI" is the one case whose key differs from its style names, which
            // use Viriathus.
            case "VI":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Viriathus_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Viriathus;
                }
                break;
            case "WISP":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Wisp_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Wisp;
                }
                break;
            case "KALEI":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Kalei_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Kalei;
                }
                break;
            case "GRUNN":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Grunn_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Grunn;
                }
                break;
            case "MIRI":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Miri_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Miri;
                }
                break;
            case "JTO":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_JTO_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_JTO;
                }
                break;
            case "MUSIC":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Music_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Music;
                }
                break;
            case "VANTH":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Vanth_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Vanth;
                }
                break;
            case "RAVAT":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Ravat_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Ravat;
                }
                break;
            case "IGRATH":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Igrath_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Igrath;
                }
                break;
            // "WISPDX" is a separate key from "WISP". A string switch compares whole values, so
            // neither ever matches the other's case.
            case "WISPDX":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_WispDX_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_WispDX;
                }
                break;
            case "SLITHER":
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Slither_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme_Slither;
                }
                break;
            // Any key not listed above lands here. The navigation box variant is the same as
            // DEF's. The plain variant is AppTheme rather than AppTheme_Default, so outside the
            // navigation box an unknown key and "DEF" give different styles.
            default:
                if (isNaviBox) {
                    res_id = R.style.AppTheme_Default_NaviBoxTheme;
                } else {
                    res_id = R.style.AppTheme;
                }
                break;
        }

        return res_id;
    }
}

/*
 * Keeps one search-history string in the private SharedPreferences file "history" under the key
 * "hisinfo". getHistory returns "" when nothing is saved, and saveHistory replaces the whole
 * string.
 */
package com.torvilor.weimai.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SearchHistory {
    /**
     * Resolved when the class loads, so AppUtils must already have a context at that point.
     */
    private  static SharedPreferences historyPrefs= AppUtils.getContext().getSharedPreferences("history", Context.MODE_PRIVATE);
    public static String getHistory(){

        return historyPrefs.getString("hisinfo","");
    }

    public static void saveHistory(String newInfo){
                // commit writes synchronously, and the new string replaces any earlier history
                // rather than adding to it.
                historyPrefs.edit().putString("hisinfo",newInfo).commit();

    }
}

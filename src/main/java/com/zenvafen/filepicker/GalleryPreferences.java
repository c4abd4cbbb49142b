/*
 * Stores and reads one string under the key GalleryFileMgr in the private preferences file named
 * trimmer. Both the save and the read helpers get the store through getPreferences.
 */
package com.zenvafen.filepicker;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.baseutils.utils.AppLog;

public class GalleryPreferences {
  public static SharedPreferences getPreferences(Context context) {
    SharedPreferences preferences = null;

    try {
      preferences = context.getSharedPreferences("trimmer", Context.MODE_PRIVATE);
    } catch (NullPointerException e) {
      e.printStackTrace();

      // Repeats the same lookup once after a NullPointerException. Any failure here is only
      // printed, so preferences stays null.
      try {
        preferences = context.getSharedPreferences("trimmer", Context.MODE_PRIVATE);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      if (preferences == null) {
        AppLog.logError("PreferenceException", "getSharedPreferences return null," + context);
      }
    }

    return preferences;
  }

  public static void saveGalleryFileMgr(Context context, String galleryFileMgr) {
    getPreferences(context).edit().putString("GalleryFileMgr", galleryFileMgr).apply();
  }

  public static String getGalleryFileMgr(Context context) {
    return getPreferences(context).getString("GalleryFileMgr", null);
  }
}

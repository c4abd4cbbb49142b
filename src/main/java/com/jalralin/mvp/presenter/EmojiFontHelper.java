/*
 * Fetches the emoji Typeface when constructed and reports the result through TypefaceCallback. It
 * first checks a stored init flag. It then reuses a typeface already held by GraphicItemManager.
 * Otherwise it asks the downloadable-font provider on a short-lived HandlerThread when the network
 * is up, or looks the font up locally through FontUtils when offline.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.utils.DeviceUtils;

public class EmojiFontHelper {

  public EmojiFontHelper(Context context, TypefaceCallback callback) {
    GraphicItemManager itemManager = GraphicItemManager.getInstance(context);
    // When the stored flag is false the constructor returns without calling any callback method,
    // so the caller gets no result at all.
    if (!AppPreferences.isEmojiFontInitSuccess(context)) {
      return;
    }
    // A typeface that is already cached is reported through onLoaded, while one obtained here,
    // online or offline, goes through onRetrieved.
    Typeface typeface = itemManager.getTypeface();
    if (typeface != null) {
      AppLog.logError("EmojiFontHelper", "onTypefaceRequestAlready: ");
      callback.onLoaded(typeface);
    } else {
      if (DeviceUtils.isNetworkAvailable(context)) {
        HandlerThread handlerThread = new HandlerThread("emoji");
        // A HandlerThread has no Looper until it is started, so for this new thread the branch
        // always starts it before the Handler is built on its Looper.
        if (handlerThread.getLooper() == null) {
          handlerThread.start();
        }
        Handler handler = new Handler(handlerThread.getLooper());
        // Both outcomes notify the callback first and then quit the HandlerThread, so the thread
        // only lives for this one request.
        FontsContractCompat.FontRequestCallback requestCallback = new FontsContractCompat.FontRequestCallback() {
          @Override
          public void onTypefaceRetrieved(Typeface typeface) {
            AppLog.logError("EmojiFontHelper", "onTypefaceRetrieved: ");
            callback.onRetrieved(typeface);
            handlerThread.quitSafely();
          }

          @Override
          public void onTypefaceRequestFailed(int reason) {
            AppLog.logError("EmojiFontHelper", "onTypefaceRequestFailed: " + reason);
            callback.onFailed(reason);
            super.onTypefaceRequestFailed(reason);
            handlerThread.quitSafely();
          }
        };

        // Arguments in FontRequest order: provider authority, provider package, font query, and
        // the certificate array resource used to verify the provider.
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(context, request, requestCallback, handler);
      } else {
        // offline
        Typeface offlineTypeface = FontUtils.getTypeface(context, "NotoColorEmojiCompat");
        if (offlineTypeface != null) {
          callback.onRetrieved(offlineTypeface);
        } else {
          // When the offline lookup yields null, failure is reported with reason 0 rather than a
          // provider failure code.
          callback.onFailed(0);
        }
      }
    }
  }

  public interface TypefaceCallback {
    void onLoaded(Typeface typeface);
    void onRetrieved(Typeface typeface);
    void onFailed(int reason);
  }
}

/*
 * Downloads text over HTTP GET and keeps JSON strings in the private "StickerCloudConfig"
 * preferences. fetchUrlContent returns "" without any request when no connected network exists. It
 * reads the body only on a 200 response. Any failure is printed and the text read so far, possibly
 * empty, is returned. fetchCloudConfig simply forwards to it, and saveJsonInfo writes results
 * under a derived key.
 */
package com.jalralin.instashot.udpate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CloudConfigHelper {
  public static SharedPreferences getCloudPrefs(Context context) {
    try {
      return context.getSharedPreferences("StickerCloudConfig", Context.MODE_PRIVATE);
    } catch (NullPointerException e) {
      e.printStackTrace();
      return context
          .getSharedPreferences("StickerCloudConfig", Context.MODE_PRIVATE);
    }
  }

  public static String fetchUrlContent(Context context, String requestUrl)  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();

    // Offline callers get an empty string rather than an error.
    if (info == null || !info.isConnected()) {
      return "";
    }

    HttpURLConnection connection = null;
    char[] buffer = new char[1024];
    StringBuilder stringBuilder = new StringBuilder();

    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    try {
      URL url = new URL(requestUrl);

      connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      // Connect and read each give up after 10 seconds.
      connection.setConnectTimeout(10 * 1000);
      connection.setReadTimeout(10 * 1000);
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      connection.connect();

      int status = connection.getResponseCode();
      // Any status other than 200 leaves the builder empty, so the caller gets "".
      if (HttpURLConnection.HTTP_OK == status) {
        inputStream = connection.getInputStream();

        // Bytes are decoded with the platform default charset and read in chunks of up to 1024
        // chars until the stream ends.
        inputStreamReader = new InputStreamReader(connection.getInputStream());
        int charRead;
        while ((charRead = inputStreamReader.read(buffer)) > 0) {
          stringBuilder.append(buffer, 0, charRead);
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (inputStreamReader != null) {
          inputStreamReader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return stringBuilder.toString();
  }

  public static String fetchCloudConfig(Context context, String requestUrl) {
    return fetchUrlContent(context, requestUrl);
  }

  public static void saveJsonInfo(Context context, String jsonName, String jsonInfo) {
    // The key is the name plus "_JSONInfo", e.g. "sticker" becomes "sticker_JSONInfo"; apply
    // writes in the background.
    getCloudPrefs(context).edit().putString(jsonName + "_JSONInfo", jsonInfo).apply();
  }
}

/*
 * Single billing entry point for the process. getInstance builds one manager on the application
 * context, and isVipRequired decides from stored purchase flags and a SKU's state whether VIP
 * access is still needed. handleActivityResult forwards activity results to the IabHelper when one
 * is set.
 */
package com.jalralin.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.store.billing.PurchasePrefs;

import java.util.LinkedList;

public class IabManager {

  private IabHelper helper;
  private Context context;
  /**
   * Handler() binds to the calling thread's Looper, so the first getInstance call needs a thread
   * that has one.
   */
  private Handler handler = new Handler();
  private Inventory inventory = new Inventory();
  private Inventory cachedInventory = new Inventory();
  private Listener listener;
  private LinkedList<Listener> pendingRequests;
  private static IabManager instance;

  private IabManager(Context context) {
    this.context = context;
    this.pendingRequests = new LinkedList();
  }

  public static IabManager getInstance(Context context) {
    if (instance == null) {
      // Keeps the application context rather than the caller's, so the singleton does not hold on
      // to an activity.
      instance = new IabManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * False when a pro subscription or remove-ads purchase is recorded; otherwise true unless the
   * VIP SKU is known and its state is 0.
   */
  public boolean isVipRequired() {
    if (!PurchasePrefs.isProSubscribed(context) &&
            !PurchasePrefs.isRemoveAdsPurchased(context)) {
      SkuDetails skuDetails = SkuDetails.forSku("videoeditor.videomaker.videoeditorforyoutubf.vip");
      return skuDetails == null || skuDetails.getState() != 0;
    }
    return false;
  }

  // Listener that's called when we finish querying the items and subscriptions we own
  IabHelper.QueryInventoryFinishedListener queryListener =
          new IabHelper.QueryInventoryFinishedListener() {
          };

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    AppLog.logError("IABManager", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    // With no helper nothing can consume the result, so it is reported as unhandled.
    if (helper == null) return false;

    // Pass on the activity result to the helper for handling
    if (!helper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled by the helper
      return false;
    } else {
      AppLog.logError("IABManager", "onActivityResult handled by IABUtil.");
      return true;
    }
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {

  }
}

/*
 * Coordinates the online store. A singleton owns one client per content category, a billing
 * manager and a main-thread Handler, and the category clients and download callbacks report their
 * results through that handler. Background work posts messages to the handler. For each message it
 * either replaces a category's visible or source list, or forwards element add, progress, remove
 * and error events to the StoreEventDispatcher and its listeners. The store config is downloaded
 * to a temp file, checked as JSON, renamed into storage and parsed, and each category client then
 * applies its own JSON array. A separate config-update file supplies a server store version that
 * can make the next config download due early.
 */
package com.jalralin.instashot.store.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalralin.baseutils.cache.TaskExecutors;
import com.jalralin.baseutils.net.download.DownloadTask;
import com.jalralin.baseutils.net.download.StreamReader;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.billing.BillingManager;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.StoreTextUtils;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the PurchasesUpdatedListener handed to BillingManager, so billing results come back
 * to onPurchasesUpdated.
 */
public class OnlineStoreClient implements PurchasesUpdatedListener {
    /**
     * Created lazily by getInstance; all other members hang off this one object.
     */
    private static OnlineStoreClient instance;

    private Context context;
    private Handler mainHandler;
    private String storagePath;

    private StoreEventDispatcher dataManager;
    private BillingManager billingManager;

    private FilterStoreClient filterStore;
    private FontStoreClient fontStore;
    private AlbumStoreClient musicStore;
    private EffectsStoreClient musicEffectStore;
    private ColorStoreClient colorStore;
    private HelpStoreClient helpStore;
    private VideoEffectStoreClient videoEffectStore;
    private TransitionStore transitionStore;
    /**
     * Looked up by element id in getDescription.
     */
    private Map<String, String> labels = new HashMap<>();

    private OnlineStoreClient() {
        dataManager = new StoreEventDispatcher();

        context = InstashotApplication.getAppContext();
        storagePath = AppUtils.getStoreDirectory(context);
        billingManager = new BillingManager(context, this);
        // Bound to the main looper, so every list replacement and listener notification below runs
        // on the UI thread, whichever thread posted the message. The message codes are: 1 sets the
        // visible list and 2 the source list of category arg1; 3, 4, 5 and 6 report element added,
        // progress, removed and error; 7 inserts a finished download; 10 starts the config
        // download.
        mainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            Collection<StoreElement> data = (Collection<StoreElement>) msg.obj;
                            // An empty visible list is dropped without notifying, so the category
                            // keeps whatever it showed before; case 2 has no such check.
                            if (data.isEmpty()) {
                                return;
                            }
                            // arg1 is the category type, numbered as in getCategory. Each branch
                            // clears the store's own list before copying the posted collection, so
                            // the list holds exactly the new data, and listeners then receive the
                            // store's list rather than the posted object.
                            if (2 == msg.arg1) {
                                filterStore.visibleElements.clear();
                                filterStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, filterStore.visibleElements);
                            }
                            if (3 == msg.arg1) {
                                fontStore.visibleElements.clear();
                                fontStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, fontStore.visibleElements);
                            }
                            if (5 == msg.arg1) {
                                musicStore.visibleElements.clear();
                                musicStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, musicStore.visibleElements);
                            }
                            if (7 == msg.arg1) {
                                musicEffectStore.visibleElements.clear();
                                musicEffectStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, musicEffectStore.visibleElements);
                            }
                            if (8 == msg.arg1) {
                                colorStore.visibleElements.clear();
                                colorStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, colorStore.visibleElements);
                            }
                            if (6 == msg.arg1) {
                                helpStore.visibleElements.clear();
                                helpStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, helpStore.visibleElements);
                            }
                            if (9 == msg.arg1) {
                                videoEffectStore.visibleElements.clear();
                                videoEffectStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, videoEffectStore.visibleElements);
                            }
                            if (10 == msg.arg1) {
                                transitionStore.visibleElements.clear();
                                transitionStore.visibleElements.addAll(data);
                                dataManager.notifyListLoaded(msg.arg1, transitionStore.visibleElements);
                            }
                        }
                        break;
                    // Same as case 1, but for the full source list, and an empty collection does
                    // empty the list.
                    case 2:
                        if (msg.obj != null) {
                            Collection<StoreElement> data = (Collection<StoreElement>) msg.obj;
                            if (2 == msg.arg1) {
                                filterStore.sourceElements.clear();
                                filterStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, filterStore.sourceElements);
                            }
                            if (3 == msg.arg1) {
                                fontStore.sourceElements.clear();
                                fontStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, fontStore.sourceElements);
                            }
                            if (5 == msg.arg1) {
                                musicStore.sourceElements.clear();
                                musicStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, musicStore.sourceElements);
                            }
                            if (7 == msg.arg1) {
                                musicEffectStore.sourceElements.clear();
                                musicEffectStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, musicEffectStore.sourceElements);
                            }
                            if (8 == msg.arg1) {
                                colorStore.sourceElements.clear();
                                colorStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, colorStore.sourceElements);
                            }
                            if (6 == msg.arg1) {
                                helpStore.sourceElements.clear();
                                helpStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, helpStore.sourceElements);
                            }
                            if (9 == msg.arg1) {
                                videoEffectStore.sourceElements.clear();
                                videoEffectStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, videoEffectStore.sourceElements);
                            }
                            if (10 == msg.arg1) {
                                transitionStore.sourceElements.clear();
                                transitionStore.sourceElements.addAll(data);
                                dataManager.notifyListChanged(msg.arg1, transitionStore.sourceElements);
                            }
                        }
                        break;
                    // Posted by download and redownload before the task is queued, so listeners
                    // see the element as started before any progress arrives.
                    case 3:
                        if (msg.obj != null) {
                            dataManager.onElementAdded((StoreElement) msg.obj);
                        }
                        break;
                    // arg1 carries the progress value passed to
                    // ElementDownloadCallback.onProgress.
                    case 4:
                        if (msg.obj != null) {
                            dataManager.onElementProgress((StoreElement) msg.obj, msg.arg1);
                        }
                        break;
                    // Posted with arg1 = 100 after the downloaded file was moved into place, just
                    // before message 7.
                    case 5:
                        if (msg.obj != null) {
                            dataManager.onElementRemoved((StoreElement) msg.obj);
                        }
                        break;
                    // arg1 is the response code from DownloadTask.onError, or -1 when the move or
                    // the size check failed; a failure toast is shown as well.
                    case 6:
                        if (msg.obj != null) {
                            dataManager.onElementError((StoreElement) msg.obj, msg.arg1);
                            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Only types 2, 3, 8, 9 and 10 get the element inserted at the front of their
                    // source list. Every type, including 5, 6 and 7, still gets
                    // notifyElementChanged.
                    case 7:
                        if (msg.obj != null) {
                            StoreElement element = (StoreElement) msg.obj;
                            if (element.getType() == 2) {
                                filterStore.sourceElements.add(0, element);
                                dataManager.notifyListChanged(element.getType(), filterStore.sourceElements);
                            }
                            if (element.getType() == 3) {
                                fontStore.sourceElements.add(0, element);
                                dataManager.notifyListChanged(element.getType(), fontStore.sourceElements);
                            }
                            if (element.getType() == 8) {
                                colorStore.sourceElements.add(0, element);
                                dataManager.notifyListChanged(element.getType(), colorStore.sourceElements);
                            }
                            element.getType();
                            if (element.getType() == 9) {
                                videoEffectStore.sourceElements.add(0, element);
                                dataManager.notifyListChanged(element.getType(), videoEffectStore.sourceElements);
                            }
                            if (element.getType() == 10) {
                                transitionStore.sourceElements.add(0, element);
                                dataManager.notifyListChanged(element.getType(), transitionStore.sourceElements);
                            }
                            dataManager.notifyElementChanged(element);
                        }
                        break;
                    // Posted by updateConfigInBackground. The should-download checks run here on
                    // the main thread, while the transfer itself runs on downloadExecutor.
                    case 10:
                        downloadStoreConfig(context, getConfigUrl());
                        break;
                }
            }
        };
        // The clients are built after the handler exists because each one posts its lists through
        // it.
        filterStore = new FilterStoreClient(context, mainHandler);
        fontStore = new FontStoreClient(context, mainHandler);
        musicStore = new AlbumStoreClient(context, mainHandler);
        musicEffectStore = new EffectsStoreClient(context, mainHandler);
        videoEffectStore = new VideoEffectStoreClient(context, mainHandler);
        transitionStore = new TransitionStore(context, mainHandler);
        colorStore = new ColorStoreClient(context, mainHandler);
        helpStore = new HelpStoreClient(context, mainHandler);
    }

    /**
     * File name chosen by the same debug flag as getConfigPath, so a debug config downloads from
     * and is stored under the debug name.
     */
    private String getConfigUrl() {
        if (AppPreferences.isDebugMode(context)) {
            return getServerUrl("store_config_android_debug.json");
        }

        return getServerUrl("store_config_android.json");
    }

    /**
     * The store server's address is a setting, "StoreServerUrl" in the app preferences (ending in
     * "/"); relative paths of the store data are resolved against it and absolute URLs are kept.
     * With no server set, a relative path stays as it is and its download fails.
     */
    private String getServerUrl(String path) {
        String serverUrl = AppPreferences.getPreferences(context).getString("StoreServerUrl", "");
        try {
            // Resolution follows java.net.URL rules: a relative path replaces everything after the
            // last slash of the base, which is why the setting must end in "/".
            return new URL(new URL(serverUrl), path).toString();
        } catch (MalformedURLException e) {
            return path;
        }
    }

    /**
     * Double-checked lazy creation. The first call builds the handler, billing manager and every
     * category client from the application context.
     */
    public static OnlineStoreClient getInstance() {
        if (instance == null) {
            synchronized (OnlineStoreClient.class) {
                if (instance == null) {
                    instance = new OnlineStoreClient();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the background executor. The stored or bundled config is parsed only while every
     * category's visible list is empty, and then the main thread is asked to consider downloading
     * a newer one.
     */
    public void updateConfigInBackground() {
        TaskExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isAllCategoriesLoaded()) {
                    loadStoreConfig();
                }
                mainHandler.obtainMessage(10).sendToTarget();
            }
        });
    }

    /**
     * Re-parses the stored config on the io scheduler whatever the lists hold. It never downloads,
     * and its outcome is only logged, on the main thread.
     */
    public void forceRequestConfig() {
        io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return doLoad();
            }

            private Boolean doLoad() throws Exception {
                loadStoreConfig();
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean t) throws Exception {
                        AppLog.logError("OnlineStoreClient", "forceRequestClient accept");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.logErrorWithThrowable("OnlineStoreClient", "forceRequestClient occur exception", throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        AppLog.logError("OnlineStoreClient", "forceRequestClient finished");
                    }
                });
    }

    /**
     * The element id is used as the in-app SKU; the result arrives later in onPurchasesUpdated.
     */
    public void purchase(Activity activity, StoreElement element) {
        billingManager.launchPurchaseFlow(activity, element.getId(), BillingClient.SkuType.INAPP);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Only an OK response with a non-null list is recorded, flagging each purchased SKU true
        // in PurchasePrefs. Any other response code changes nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                PurchasePrefs.setFlagValue(context, purchase.getSku(), true);
            }
        }
    }

    public void addStoreListener(StoreListListener listener) {
        dataManager.addListListener(listener);
    }

    public void removeStoreListener(StoreListListener listener) {
        dataManager.removeListListener(listener);
    }

    public void addDataListener(StoreElementListener listener) {
        dataManager.addElementListener(listener);
    }

    public void removeDataListener(StoreElementListener listener) {
        dataManager.removeElementListener(listener);
    }

    public void addStateListener(StoreStateListener listener) {
        dataManager.addStateListener(listener);
    }

    public void removeStateListener(StoreStateListener listener) {
        dataManager.removeStateListener(listener);
    }

    /**
     * Type codes map to clients: 2 filter, 3 font, 5 musicStore, 6 help, 7 musicEffectStore, 8
     * color, 9 video effect and 10 transition. Any other code returns null, here and in
     * getElements and getAllElements.
     */
    public AbstractStoreClient getCategory(int type) {
        switch (type) {
            case 2:
                return filterStore;
            case 3:
                return fontStore;
            case 5:
                return musicStore;
            case 6:
                return helpStore;
            case 7:
                return musicEffectStore;
            case 8:
                return colorStore;
            case 9:
                return videoEffectStore;
            case 10:
                return transitionStore;
        }
        return null;
    }

    /**
     * Returns the visible list of the category, whereas getAllElements returns its full source
     * list.
     */
    public List<StoreElement> getElements(int type) {
        switch (type) {
            case 2:
                return filterStore.getVisibleElements();
            case 3:
                return fontStore.getVisibleElements();
            case 5:
                return musicStore.getVisibleElements();
            case 6:
                return helpStore.getVisibleElements();
            case 7:
                return musicEffectStore.getVisibleElements();
            case 8:
                return colorStore.getVisibleElements();
            case 9:
                return videoEffectStore.getVisibleElements();
            case 10:
                return transitionStore.getVisibleElements();
        }
        return null;
    }

    public List<StoreElement> getAllElements(int type) {
        switch (type) {
            case 2:
                return filterStore.getElements();
            case 3:
                return fontStore.getElements();
            case 5:
                return musicStore.getElements();
            case 6:
                return helpStore.getElements();
            case 7:
                return musicEffectStore.getElements();
            case 8:
                return colorStore.getElements();
            case 9:
                return videoEffectStore.getElements();
            case 10:
                return transitionStore.getElements();
        }
        return null;
    }

    /**
     * True if any one of three PurchasePrefs checks holds: a pro subscription, the default-false
     * flag for this id, or the plain flag for this id being false. download() clears that plain
     * flag for active type 1 elements, which makes the third check true for them.
     */
    public boolean isLocked(String identifier) {
        return PurchasePrefs.isProSubscribed(context) ||
                PurchasePrefs.getFlagDefaultFalse(context, identifier) ||
                !PurchasePrefs.getFlag(context, identifier);
    }

    /**
     * The text comes from labels by element id, so an id with no entry passes null on to
     * StoreTextUtils. Free elements get the text formatted; others get the placeholder extracted.
     */
    public CharSequence getDescription(String id, String format, boolean isFree) {
        String text = labels.get(id);
        if (isFree) {
            return StoreTextUtils.formatText(text, format);
        }
        return StoreTextUtils.extractPlaceholder(text, format);
    }

    /**
     * Needs a source URL and a type other than -1; otherwise it only logs and returns.
     */
    public void download(StoreElement mElement) {
        String downloadUrl = mElement.getSourceUrl();
        int type = mElement.getType();
        if (downloadUrl == null || type == -1) {
            AppLog.logError("OnlineStoreClient", "download failed, url " + downloadUrl + ", sourceType" + type);
            return;
        }

        // Only elements with active type 1 and a non-null id have their PurchasePrefs flag set to
        // false before the download starts.
        if (mElement.getActiveType() == 1 && mElement.getId() != null) {
            PurchasePrefs.setFlag(context, mElement.getId(), false);
        }

        AppLog.logError("OnlineStoreClient", "downloadUrl=" + downloadUrl);
        mainHandler.obtainMessage(3, -1, -1, mElement).sendToTarget();

        // The source URL is resolved against the server setting and then encoded. The file goes to
        // the element's temp path first, and only music is size-checked.
        TaskExecutors.downloadExecutor.execute(new DownloadTask(StringUtils.encodeUrl(getServerUrl(downloadUrl)), mElement.getTempVideoPath(),
                mElement.isMusic() ? new SizeCheckDownloadCallback(mElement) : new ElementDownloadCallback(mElement)));
    }

    /**
     * Same flow as download, but it leaves PurchasePrefs alone and size-checks effects as well as
     * music.
     */
    public void redownload(StoreElement mElement) {
        String downloadUrl = mElement.getSourceUrl();
        int type = mElement.getType();
        if (downloadUrl == null || type == -1) {
            AppLog.logError("OnlineStoreClient", "download failed, url " + downloadUrl + ", sourceType" + type);
            return;
        }

        AppLog.logError("OnlineStoreClient", "downloadUrl=" + downloadUrl);
        mainHandler.obtainMessage(3, -1, -1, mElement).sendToTarget();

        TaskExecutors.downloadExecutor.execute(new DownloadTask(StringUtils.encodeUrl(getServerUrl(downloadUrl)), mElement.getTempVideoPath(),
                mElement.isMusic() || mElement.isEffect() ? new SizeCheckDownloadCallback(mElement) : new ElementDownloadCallback(mElement)));
    }

    /**
     * The element state is the index the dispatcher reports for it.
     */
    public int getElementState(StoreElement element) {
        return dataManager.getElementIndex(element);
    }

    /**
     * True only when all eight visible lists are empty; a single non-empty category makes it
     * false.
     */
    private boolean isAllCategoriesLoaded() {
        return musicStore.isVisibleEmpty() && musicEffectStore.isVisibleEmpty() && fontStore.isVisibleEmpty() &&
                colorStore.isVisibleEmpty() && helpStore.isVisibleEmpty() && videoEffectStore.isVisibleEmpty() &&
                filterStore.isVisibleEmpty() && transitionStore.isVisibleEmpty();
    }

    /**
     * A single temp name is shared by the debug and normal configs; the completed file is renamed
     * to getConfigPath.
     */
    private String getTempConfigPath() {
        return storagePath + File.separator + "store_config_android.tmp";
    }

    private String getConfigPath() {
        if (AppPreferences.isDebugMode(context)) {
            return storagePath + File.separator + "store_config_android_debug.json";
        } else {
            return storagePath + File.separator + "store_config_android.json";
        }
    }

    /**
     * Download target for the update file; applyConfigUpdate renames it to getConfigUpdatePath.
     */
    private String getConfigUpdateTempPath() {
        return storagePath + File.separator + "config_update_android.json" + ".tmp";
    }

    private String getConfigUpdatePath() {
        return storagePath + File.separator + "config_update_android.json";
    }

    /**
     * The checks run in order: write-storage permission, then a missing update file, then a full
     * day since the last successful update.
     */
    private boolean shouldCheckConfigUpdate(Context context) {
        if (!EasyPermissions.hasPermissions(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AppLog.logError("OnlineStoreClient", "No read and write permissions, ignore this download");
            return false;
        }

        // 文件还不存在
        String configPath = getConfigUpdatePath();
        if (!FileUtils.isFileExists(configPath)) {
            AppLog.logError("OnlineStoreClient", "config update file not exist, " + configPath);
            return true;
        }

        // Resetting the time to 0 makes the interval since then span decades, so in debug mode the
        // update file is fetched on every check.
        if (AppPreferences.isDebugMode(context)) {
            AppPreferences.setLastUpdateConfigTime(context, 0L);
        }
        AppLog.logError("OnlineStoreClient", String.format("download config update file more than one day, current interval %d days",
                TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppPreferences.getLastUpdateConfigTime(context))));
        // 配置文件存在并且时间超过一天的
        return System.currentTimeMillis() - AppPreferences.getLastUpdateConfigTime(context) >= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Same permission and missing-file checks as shouldCheckConfigUpdate, plus a version check
     * before the one-day rule.
     */
    private boolean shouldDownloadStoreConfig(Context context) {
        if (!EasyPermissions.hasPermissions(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AppLog.logError("OnlineStoreClient", "No read and write permissions, ignore this download");
            return false;
        }

        // 文件还不存在
        String configPath = getConfigPath();
        if (!FileUtils.isFileExists(configPath)) {
            AppLog.logError("OnlineStoreClient", "store config file not exist, " + configPath);
            return true;
        }

        AppLog.logError("OnlineStoreClient", "serverVersion=" + AppPreferences.getServerStoreVersion(context) +
                ", localVersion=" + AppPreferences.getLocalStoreVersion(context));
        // 当服务器版本号大于本地版本号
        if (AppPreferences.getServerStoreVersion(context) > AppPreferences.getLocalStoreVersion(context)) {
            return true;
        }

        AppLog.logError("OnlineStoreClient", String.format("download store config file more than one day, current interval %d days",
                TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppPreferences.getLastUpdateStoreTime(context))));
        // 配置文件存在并且时间超过一天的
        return System.currentTimeMillis() - AppPreferences.getLastUpdateStoreTime(context) >= TimeUnit.DAYS.toMillis(1);
    }

    // 检查配置更新
    public void checkConfigUpdate() {
        // The checks run on the caller's thread and the transfer runs on downloadExecutor.
        if (!shouldCheckConfigUpdate(this.context)) {
            return;
        }
        String tempPath = getConfigUpdateTempPath();
        TaskExecutors.downloadExecutor.execute(new DownloadTask(getServerUrl("config_update_android.json"),
                tempPath, new DownloadTask.DownloadCallback() {
            @Override
            public void onComplete(String filePath) {
                applyConfigUpdate(context, filePath);
            }

            @Override
            public void onError(int responseCode, Exception responseException) {
                AppLog.logErrorWithThrowable("OnlineStoreClient", "downloadConfigUpdate failed, responseCode " + responseCode, responseException);
            }

            @Override
            public void onProgress(int progress) {
            }
        }));
    }

    /**
     * url comes from getConfigUrl, which already resolves it against the server setting.
     */
    private void downloadStoreConfig(final Context context, String url) {
        if (!shouldDownloadStoreConfig(context)) {
            return;
        }
        final String tempPath = getTempConfigPath();
        TaskExecutors.downloadExecutor.execute(new DownloadTask(url, tempPath,
                new DownloadTask.DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }


                    @Override
                    public void onComplete(String filePath) {
                        onStoreConfigDownloaded(context, filePath);
                    }

                    @Override
                    public void onError(int responseCode, Exception responseException) {
                        AppLog.logErrorWithThrowable("OnlineStoreClient", "downloadStoreConfig failed, responseCode " + responseCode, responseException);
                    }
                }));
    }

    /**
     * The temp file is renamed to the final path before it is parsed, so the stored file always
     * holds the latest download.
     */
    private void applyConfigUpdate(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        String filename = getConfigUpdatePath();
        if (FileUtils.renameFile(filePath, filename)) {
            try {
                String content = StreamReader.readText(new File(filename), "utf-8");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject = new JSONObject(content);
                    // The "store" key is optional. When present it sets the server version that
                    // shouldDownloadStoreConfig compares with the local version.
                    if (jsonObject.has("store")) {
                        AppPreferences.setServerStoreVersion(context, jsonObject.getInt("store"));
                    }
                    // The time is recorded only for non-empty content that parsed, so an empty
                    // file leaves the one-day rule measuring from the previous success.
                    AppPreferences.setLastUpdateConfigTime(context, System.currentTimeMillis());
                    AppLog.logError("OnlineStoreClient", "downloadConfigUpdate ok, " + filename);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the unparsable file means the next shouldCheckConfigUpdate sees it
                // missing and downloads again at once.
                FileUtils.deleteFile(filename);
                AppLog.logErrorWithThrowable("OnlineStoreClient", "downloadConfigUpdate occur exception", e);
            }
        } else {
            AppLog.logError("OnlineStoreClient", "downloadStoreConfigOk, rename failed");
        }
    }

    /**
     * The JSON is checked before the stored config is replaced, so a malformed download is deleted
     * and the previous config stays in use.
     */
    private void onStoreConfigDownloaded(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        // 内容是否符合json规范
        String content = StreamReader.readText(new File(filePath), "utf-8");
        // If the read yields null, nothing is renamed or deleted and the temp file stays where it
        // is.
        if (content != null) {
            try {
                new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteFile(filePath);
                return;
            }

            String filename = getConfigPath();
            // On a successful rename the time is stamped and the config is reparsed at once, so
            // the category clients post their new lists through the handler.
            if (FileUtils.renameFile(filePath, filename)) {
                AppPreferences.setLastUpdateStoreTime(context, System.currentTimeMillis());
                AppLog.logError("OnlineStoreClient", "downloadStoreConfig ok " + filename);
                loadStoreConfig();
            } else {
                AppLog.logError("OnlineStoreClient", "downloadStoreConfigOk, rename failed");
            }
        }
    }

    /**
     * Prefers the downloaded file and falls back to the bundled asset, which always has the
     * non-debug name.
     */
    private void loadStoreConfig() {
        JSONObject json;
        String filePath = getConfigPath();

        try {
            String content;
            if (FileUtils.isFileExists(filePath)) {
                AppLog.logError("OnlineStoreClient", "use the downloaded store config file");
                content = StreamReader.readText(new File(filePath), "utf-8");
            } else {
                AppLog.logError("OnlineStoreClient", "use app local store config file");
                content = StreamReader.readText(context.getAssets().open("store_config_android.json"), "utf-8");
            }
            json = new JSONObject(content);
            int version = json.optInt("version", 0);

            // If "category" is absent, category is null and the next line throws. The last catch
            // absorbs it, and the local version is then left unchanged.
            JSONObject category = json.optJSONObject("category");
            filterStore.applyProfile(category.optJSONArray("filter"));
            fontStore.applyProfile(category.optJSONArray("font"));
            musicStore.applyProfile(category.optJSONArray("music"));
            musicEffectStore.applyProfile(category.optJSONArray("music_effect"));
            colorStore.applyProfile(category.optJSONArray("color"));
            helpStore.applyProfile(category.optJSONArray("help"));
            videoEffectStore.applyProfile(category.optJSONArray("video_effect"));
            transitionStore.applyProfile(category.optJSONArray("transition"));
            // Stored only after every category has applied its array; a config without "version"
            // records 0.
            AppPreferences.setLocalStoreVersion(context, version);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays progress to the handler. On completion it moves the temp file to the element's local
     * path, records the download time and posts 5 then 7. A failed move posts 6 with arg1 = -1.
     */
    private class ElementDownloadCallback implements DownloadTask.DownloadCallback {
        StoreElement element;

        ElementDownloadCallback(StoreElement element) {
            this.element = element;
        }

        @Override
        public void onProgress(int progress) {
            mainHandler.obtainMessage(4, progress, -1, element).sendToTarget();
        }

        @Override
        public void onComplete(String filePath) {
            // Both conditions must hold: the file exists and the move succeeds. Otherwise the code
            // falls through to the error message.
            if (FileUtils.isFileExists(filePath) && FileUtils.moveFile(new File(filePath), new File(element.getLocalPath()))) {
                AppPreferences.setDownloadStoreTime(context, element.getId(), System.currentTimeMillis());

                mainHandler.obtainMessage(5, 100, -1, element).sendToTarget();
                mainHandler.obtainMessage(7, -1, -1, element).sendToTarget();
                return;
            }
            AppLog.logError("OnlineStoreClient", "renameTempFileFailed");

            mainHandler.obtainMessage(6, -1, -1, element).sendToTarget();
        }

        @Override
        public void onError(int responseCode, Exception responseException) {
            AppLog.logErrorWithThrowable("OnlineStoreClient", "downloadFailed", responseException);
            mainHandler.obtainMessage(6, responseCode, -1, element).sendToTarget();
        }
    }

    /**
     * Used for music, and for effects on redownload. It rejects any completed file smaller than
     * 1024 bytes before moving it into place.
     */
    private class SizeCheckDownloadCallback extends ElementDownloadCallback {
        SizeCheckDownloadCallback(StoreElement element) {
            super(element);
        }

        @Override
        public void onComplete(String filePath) {
            if (FileUtils.isFileExists(filePath)) {
                long limitSize = 1024L;
                long fileSize = FileUtils.getFileSize(filePath);
                // For example, an 800-byte file is deleted and message 6 is posted with arg1 = -1,
                // just as for a failed move.
                if (fileSize < limitSize) {
                    FileUtils.deleteFile(filePath);
                    AppLog.logError("OnlineStoreClient", "fileCorrupted");
                } else {
                    boolean isOk = FileUtils.moveFile(new File(filePath), new File(element.getLocalPath()));

                    if (isOk) {
                        AppPreferences.setDownloadStoreTime(context, element.getId(), System.currentTimeMillis());

                        mainHandler.obtainMessage(5, 100, -1, element).sendToTarget();
                        mainHandler.obtainMessage(7, -1, -1, element).sendToTarget();
                        return;
                    } else {
                        AppLog.logError("OnlineStoreClient", "renameTempFileFailed");
                    }
                }
            } else {
                AppLog.logError("OnlineStoreClient", "DownloadFileFailed");
            }
            mainHandler.obtainMessage(6, -1, -1, element).sendToTarget();
        }
    }
}

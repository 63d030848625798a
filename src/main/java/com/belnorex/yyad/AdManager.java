/*
 * Loads ad data for a placement from a cached file and from a remote service, filters and sorts
 * it, and opens ads by routing their link to a map app, an in-app screen, an intent link or a web
 * page. init must run first: it stores the application context, the adapter that supplies HTTP,
 * JSON decoding, app identity and web intents, and the API and image hosts. getAdByPosition starts
 * a local loader and, when online, a remote loader; each result passes through checkAdDate before
 * reaching the caller's callback, so that callback can fire twice. The remote loader writes each
 * fetched response to the file the local loader reads.
 */
package com.belnorex.yyad;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.addata.AdItem;
import com.belnorex.yyad.nativead.CardStrategyActivity;
import com.belnorex.yyad.paging.AdListResponse;
import com.belnorex.yyad.paging.AdQueryResponse;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class AdManager {
    /**
     * Holds the application context set by init; getContext throws while this is still null.
     */
    private static WeakReference<Context> contextRef;
    private static String domain;
    private static String imgDomain;
    /**
     * Supplies the version, source, channel, HTTP queries, JSON decoding, event recording and web
     * intents; most paths here throw or fail when it is unset.
     */
    private static YYAdModuleAdapter moduleAdapter;
    /**
     * Logging needs this flag and a non-null adapter together, as logEnable checks.
     */
    private static boolean logEnabled;

    /**
     * Tries the Amap app first, then Baidu Map, and otherwise opens the Amap web search. In every
     * branch each map entry, including mapKeyword, mapLat and mapLng, is also appended verbatim as
     * a query parameter.
     */
    private static void openMapApp(Context context, Map<String, String> map) {
        Intent intent;
        // A null map still opens the app, with a bare poi URI and no parameters.
        boolean hasAmap = isAppInstalled(context, "com.autonavi.minimap");
        if (hasAmap) {
            Uri.Builder builder = new Uri.Builder().scheme("androidamap").authority("poi");
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                String mapKeyword = map.get("mapKeyword");
                if (mapKeyword != null) {
                    // Amap takes the keyword as keywords, while the Baidu and web branches use
                    // query.
                    builder.appendQueryParameter("keywords", mapKeyword);
                }
                // Added only when a map is given, unlike the web branch's fixed parameters, which
                // are always added.
                builder.appendQueryParameter("sourceApplication", "sampleapp");
            }
            intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(builder.build());
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            return;
        }
        boolean hasBaiDu = isAppInstalled(context, "com.baidu.BaiduMap");
        if (hasBaiDu) {
            Uri.Builder builder = new Uri.Builder().scheme("baidumap").authority("map").path("/place/search");
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                String mapKeyword = map.get("mapKeyword");
                if (mapKeyword != null) {
                    builder.appendQueryParameter("query", mapKeyword);
                }
                String latitude = map.get("mapLat");
                String longitude = map.get("mapLng");
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    // Baidu takes latitude first: mapLat=30.1 and mapLng=120.2 give
                    // location=30.1,120.2.
                    builder.appendQueryParameter("location", latitude + "," + longitude);
                }
            }
            intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(builder.build());
            intent.setPackage("com.baidu.BaiduMap");
            context.startActivity(intent);
            return;
        }
        // 在webview 或者浏览器打开
        Uri.Builder builder = new Uri.Builder().scheme("http").authority("ditu.amap.com").path("/search");
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String mapKeyword = map.get("mapKeyword");
            if (mapKeyword != null) {
                builder.appendQueryParameter("query", mapKeyword);
            }
            String latitude = map.get("mapLat");
            String longitude = map.get("mapLng");
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // The web search takes longitude first: the same values give center=120.2,30.1.
                // Both coordinates must be non-empty or no position is sent.
                builder.appendQueryParameter("center", longitude + "," + latitude);
            }
        }
        builder.appendQueryParameter("view", "map");
        builder.appendQueryParameter("mypage", "sampleapp");
        builder.appendQueryParameter("callnative", "1");
        AdUtils.openWebKit(context, builder.build().toString());
    }

    /**
     * Any exception, such as the package-not-found error, counts as not installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            isInstalled = packageInfo != null;
        } catch (Exception e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * 保存广告数据缓存到本地
     */
    private static void saveAdCache(byte[] dataBytes, String adPos) throws Exception {
        FileOutputStream fileOutputStream = null;
        String adPath = "ads/" + adPos;
        File adFile = new File(AdManager.getContext().getFilesDir(), adPath);

        try {
            File parent = adFile.getParentFile();
            // The ads folder may not exist yet on first save, and FileOutputStream fails without
            // it.
            if (!parent.exists() || !parent.isDirectory()) {
                parent.mkdirs();
            }
            fileOutputStream = new FileOutputStream(adFile);
            fileOutputStream.write(dataBytes);
            fileOutputStream.flush();
        } finally {
            AdUtils.closeSilent(fileOutputStream);
        }
    }

    @Nullable
    public static synchronized List<AdData> checkAdDate(List<AdData> adDataList, String adPos) {
        if (adDataList == null || adDataList.size() == 0) {
            return null;
        }
        // Start and end times are compared as strings against this text, which matches time order
        // only when the items use the same yyyy-MM-dd HH:mm:ss layout.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        int expireCount = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ContextCompat.checkSelfPermission(AdManager.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        //过期或不显示的广告删除
        for (Iterator<AdData> adDataListIterator = adDataList.iterator(); adDataListIterator.hasNext(); ) {
            AdData adData = adDataListIterator.next();

            Class<? extends AdItem> aClass = AdType.getClassForType(adData.getTemplateType());
            // An entry whose template type has no item class is kept as is, without any date
            // filtering.
            if (aClass == null) {
                continue;
            }
            List<? extends AdItem> commercials = adData.decodeCommercials(aClass);
            if (commercials == null || commercials.size() == 0) {
                // Entries that decode to no commercials are dropped.
                adDataListIterator.remove();
                continue;
            }

            List<? extends AdItem> items = adData.decodeCommercials(AdType.getClassForType(adData.getTemplateType()));
            for (Iterator<? extends AdItem> iterator = items.iterator(); iterator.hasNext(); ) {
                AdItem currentItem = iterator.next();
                // An item survives only when it is shown, has started and has not ended. An empty
                // start or end time counts as no limit on that side.
                if (currentItem.isShow()) {
                    boolean unstart = false;
                    if(!TextUtils.isEmpty(currentItem.getStartTime())){
                        // A start time later than now means the item has not started yet.
                        unstart = currentItem.getStartTime().compareTo(now) > 0;
                    }

                    boolean expired = false;
                    if(!TextUtils.isEmpty(currentItem.getEndTime())){
                        // An end time earlier than now means the item has expired.
                        expired = currentItem.getEndTime().compareTo(now) < 0;
                    }

                    if (!unstart && !expired) {
                        continue;
                    }
                }

                // Hidden, not-yet-started and expired items are all counted here and removed.
                expireCount++;
                iterator.remove();
            }

            // The entry is kept while its commercials list is non-empty at this point; otherwise
            // the whole entry is removed.
            if (commercials.size() != 0) {
                continue;
            }

            adDataListIterator.remove();
        }

        logE("筛选出广告位" + adPos + "过期或不显示的广告数量：" + expireCount + "条", null);
        if (adDataList.size() == 0) {
            return null;
        }

        return adDataList;
    }

    /**
     * Results go to callback once per loader that finishes. The local result is ignored if the
     * remote one has already arrived, so stale cache never replaces fresh data.
     */
    public static void getAdByPosition(final String position, final IAdDataCallback callback) {
        //安装时间太久不再加载
        if(AdUtils.getInstallTimeMillis(getContext()) > 3 * 24 * 3600 * 1000){
            callback.onGetAd(null);
            return;
        }
        //取消前一个任务
        List<WeakReference<ParallelAsyncTask>> prevTasks = tasksByPosition.get(position);
        if (prevTasks != null) {
            for (WeakReference<ParallelAsyncTask> taskRef : prevTasks) {
                ParallelAsyncTask task = taskRef.get();
                if (task != null) {
                    task.cancel(true);
                    taskRef.clear();
                }
            }
        }
        //标记远程加载完
        final AtomicReference<Boolean> remoteLoaded = new AtomicReference<>(false);
        //加载本地广告数据
        ParallelAsyncTask localLoader = new LocalAdLoader(position, new IAdDataCallback() {
            @Override
            public void onGetAd(List<AdData> adDataList) {
                if (remoteLoaded.get()) {
                    return;
                }
                List<AdData> validAds = checkAdDate(adDataList, position);
                if (validAds != null) {
                    // Sorts with AdData's natural ordering.
                    Collections.sort(validAds);
                }
                callback.onGetAd(validAds);
            }
        });
        localLoader.execute(new Void[0]);
        //加载远程广告数据
        ParallelAsyncTask remoteLoader = null;
        // With no network only the cached data is loaded.
        if (AdUtils.isNetworkConnected(getContext())) {
            remoteLoader = new RemoteAdLoader(position, new IAdDataCallback() {
                @Override
                public void onGetAd(List<AdData> adDataList) {
                    // Set before filtering so any later local result is dropped.
                    remoteLoaded.set(true);
                    List<AdData> validAds = checkAdDate(adDataList, position);
                    if (validAds != null) {
                        Collections.sort(validAds);
                    }
                    callback.onGetAd(validAds);
                }
            });
            remoteLoader.execute(new Void[0]);
        }
        //保存当前任务
        tasksByPosition.put(position, Arrays.asList(new WeakReference<ParallelAsyncTask>(localLoader),
                new WeakReference<ParallelAsyncTask>(remoteLoader)));
    }

    /**
     * Builds android-<version>-<source>-<channel>, with any _dev removed from the version; for
     * example X_dev, source s and channel c give android-X-s-c.
     */
    public static String getAuth() {
        Context context = getContext();
        return "android-" + moduleAdapter.getVersion(context).replace("_dev", "") + "-" + moduleAdapter.getSource(context) + "-" + moduleAdapter.getChannel(context);
    }

    public static Context getContext() {
        if (contextRef == null) {
            throw new RuntimeException("call AdManager.init() first!");
        }
        // Returns whatever the weak reference still holds.
        return contextRef.get();
    }

    public static String getDomain() {
        return domain;
    }

    public static String getImgDomain() {
        return imgDomain;
    }

    public static YYAdModuleAdapter getModuleAdapter() {
        if (moduleAdapter == null) {
            throw new RuntimeException("call AdManager.init() first!");
        }
        return moduleAdapter;
    }

    /**
     * Passed straight to the adapter, so calling it before init throws a NullPointerException.
     */
    public static String getServiceAdPos() {
        return moduleAdapter.getServiceAdPos();
    }

    public static void init(Context context, YYAdModuleAdapter adapter, boolean logEnabled) {
        // Only the application context is kept, so an Activity passed in is not retained.
        contextRef = new WeakReference<>(context.getApplicationContext());
        moduleAdapter = adapter;
        AdManager.logEnabled = logEnabled;
        // The dev flag selects the test hosts for both the API and the images; the settings yyad.domain and
        // yyad.imgDomain point them elsewhere.
        domain = System.getProperty("yyad.domain", adapter.isDevDomain() ? "http://api-test.example" : "https://service.example");
        imgDomain = System.getProperty("yyad.imgDomain", adapter.isDevDomain() ? "http://img-test.example" : "http://service.example");
    }

    public static void logD(String msg, Throwable throwable) {
        if (logEnable()) {
            Log.d("YY_Ad", msg, throwable);
        }
    }

    public static void logE(String msg, Throwable throwable) {
        if (logEnable()) {
            Log.e("YY_Ad", msg, throwable);
        }
    }

    public static boolean logEnable() {
        return moduleAdapter != null && logEnabled;
    }

    public static void onYouDaoAdOpen(Context context, String eventId, String adTitle) {
        // Routes the open event to the adapter together with the ad title.
        getModuleAdapter().recordEvent(context, eventId, null, "有道ID", adTitle);
    }

    public static void openAd(Context context, AdItem item) {
        openAd(context, item.getTitle(), item.getUrl(), null, null, item.getUriParams());
    }

    public static void openAd(Context context, String title, String uriStr, String shareTitle, String shareContent, Map<String, String> uriParams) {
        if (TextUtils.isEmpty(uriStr)) {
            return;
        }

        Intent intent;
        if (uriStr.startsWith("jz://")) {
            Uri uri = Uri.parse(uriStr);
            if ("cardStrategy".equals(uri.getHost())) {
                if (context instanceof Activity) {
                    intent = new Intent(context, CardStrategyActivity.class);
                } else {
                    intent = new Intent(context, CardStrategyActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed when starting an
                    // activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if("map".equals(uri.getHost())) {
                try {
                    Set<String> parameterNames = uri.getQueryParameterNames();
                    if (parameterNames.size() > 0) {
                        if (uriParams == null) {
                            uriParams = new HashMap<>(4);
                        }
                        for (String parameterName : parameterNames) {
                            uriParams.put(parameterName, uri.getQueryParameter(parameterName));
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
                openMapApp(context, uriParams);
                return;
            } else {
                intent = AdUtils.parseJumpActivityUri(context, uri);
                if (intent == null) {
                    return;
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        } else if (uriStr.startsWith("intent:")) {
            intent = AdUtils.uriToIntent(uriStr);
            if (intent == null) {
                Log.e("AdManager", "can't open ad->" + uriStr);
                return;
            }
            // Requiring the browsable category and clearing the component and selector leaves the
            // link unable to name a specific component, so only activities that accept browsable
            // intents can handle it.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            // The isEat flag passed to the web intent is true only when the share content contains
            // anniversary.
            boolean isEat = shareContent != null && shareContent.contains("anniversary");
            if (uriParams != null && uriParams.size() > 0) {
                Uri uri = Uri.parse(uriStr);
                Uri.Builder builder = uri.buildUpon();
                for (Map.Entry<String, String> entry : uriParams.entrySet()) {
                    // Extra params are appended after any existing query: a link ending ?x=1 with
                    // {k=v} becomes ?x=1&k=v.
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                uriStr = builder.build().toString();
            }
            intent = getModuleAdapter().getOpenWebIntent(context, uriStr, title, shareTitle, shareContent, isEat, null);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // Failures from the map and early-return paths never reach this catch; only a missing
        // target for the chosen intent is logged here.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The app an intent link names is not installed.
            logE("can't open ad->" + uriStr, e);
        }
    }

    public static void openAdAndShare(Context context, AdItem item, String shareTitle, String shareContent) {
        openAd(context, item.getTitle(), item.getUrl(), shareTitle, shareContent, item.getUriParams());
    }

    public static void openTitleAd(Context context, AdItem item) {
        // Opens the item's title jump link, using the title as both page title and share title.
        openAd(context, item.getTitle(), item.getTitleJumpUrl(), item.getTitle(), null, item.getUriParams());
    }

    /**
     * Sets the view height so the drawable keeps its aspect ratio at the view's width. For
     * example, a drawable with intrinsic size 200×100 in a view 1080 wide gets a height of 540.
     */
    public static void updateImgHeight(final ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return;
        }
        if (view.getWidth() > 0) {
            int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * view.getWidth());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A drawable with no intrinsic size, or a zero width, gives a height of zero or less,
            // which is skipped.
            if (lp.height != height && height > 0) {
                lp.height = height;
                view.setLayoutParams(lp);
            }
        } else {
            // A width of zero means layout has not happened yet, so the calculation runs again
            // after the view is laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = view.getDrawable();
                    if (drawable == null) {
                        return;
                    }
                    int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * view.getWidth());
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp.height != height && height > 0) {
                        lp.height = height;
                        view.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    /**
     * Maps each position to weak references to its latest local and remote loaders, used only to
     * cancel them on the next request. The remote reference wraps null when no remote loader was
     * started.
     */
    private static HashMap<String, List<WeakReference<ParallelAsyncTask>>> tasksByPosition = new HashMap<>(4);

    /**
     * Reads the cached response for one position on a background thread and hands back its ad
     * list, null when no cache file exists.
     */
    private static class LocalAdLoader extends ParallelAsyncTask<Void, Void, List<AdData>> {
        private IAdDataCallback callback;
        private String position;

        LocalAdLoader(String position, IAdDataCallback callback) {
            this.position = position;
            this.callback = callback;
        }

        @Override
        protected List<AdData> doInBackground(Void... params) throws Exception {
            String adPath = "ads/" + position;
            File adFile = new File(AdManager.getContext().getFilesDir(), adPath);

            if (!(adFile.exists() && adFile.isFile())) {
                return null;
            }

            FileInputStream fileInputStream = new FileInputStream(adFile);
            Type type = new TypeToken<ApiResponse<AdListResponse>>() {
            }.getType();
            // The cache holds the exact response body that the remote loader received, so it
            // decodes with the same response type.
            ApiResponse<AdListResponse> adListResponse = AdManager.getModuleAdapter().decodeJson(fileInputStream, type);
            return adListResponse.getData().getAdDataList();
        }

        @Override
        protected void onError(Throwable t) {
            AdManager.logE("getAdDataFailed!", t);
            callback.onGetAd(null);
        }

        @Override
        protected void onPostExecute(List<AdData> adDataList) {
            callback.onGetAd(adDataList);
        }
    }

    private static class RemoteAdLoader extends ParallelAsyncTask<Void, Void, List<AdData>> {
        private IAdDataCallback callback;
        private String position;

        RemoteAdLoader(String position, IAdDataCallback callback) {
            this.position = position;
            this.callback = callback;
        }

        /**
         * pageId is added only when non-empty, which makes the first query one without a page.
         */
        private Map<String, Object> buildRequestParams(String position, String pageId) {
            Map<String, Object> requestParams = new HashMap<>();

            requestParams.put("position", position);
            //获取接口验证字符串
            requestParams.put("auth", AdManager.getAuth());
            if (!TextUtils.isEmpty(pageId)) {
                requestParams.put("pageId", pageId);
            }

            return requestParams;
        }

        @Override
        protected List<AdData> doInBackground(Void... params) throws Exception {
            String url = AdManager.domain + "/api/commercials/query";
            InputStream inputStream = AdManager.getModuleAdapter().httpQuery(1, url, buildRequestParams(position, null));
            byte[] dataBytes = AdUtils.readBytesFromStream(inputStream);

            Type type = new TypeToken<ApiResponse<AdQueryResponse>>() {
            }.getType();
            ApiResponse<AdQueryResponse> queryResponse = AdManager.getModuleAdapter().decodeJson(dataBytes, type);

            AdQueryResponse adQueryResponse = queryResponse.getData();
            List<AdQueryResponse.AdQueryItem> adQueryItems = adQueryResponse.getPages();
            // No pages or an empty first page id ends the load with null, before anything is
            // saved.
            if (adQueryItems == null || adQueryItems.isEmpty()) {
                return null;
            }
            String pageId = adQueryItems.get(0).getPageId();
            if (TextUtils.isEmpty(pageId)) {
                return null;
            }

            inputStream = AdManager.getModuleAdapter().httpQuery(1, url, buildRequestParams(position, pageId));
            dataBytes = AdUtils.readBytesFromStream(inputStream);
            // save to device
            saveAdCache(dataBytes, position);

            type = new TypeToken<ApiResponse<AdListResponse>>() {
            }.getType();
            //Decode广告数据
            ApiResponse<AdListResponse> adListResponse = AdManager.getModuleAdapter().decodeJson(dataBytes, type);

            return adListResponse.getData().getAdDataList();
        }

        @Override
        protected void onError(Throwable t) {
            AdManager.logE("getAdDataFailed!", t);
            callback.onGetAd(null);
        }

        @Override
        protected void onPostExecute(List<AdData> adDataList) {
            callback.onGetAd(adDataList);
        }
    }

    /**
     * Receives the filtered list, or null when nothing valid was found or loading failed.
     */
    public interface IAdDataCallback {
        void onGetAd(List<AdData> adDataList);
    }
}

/*
 * Loads the ad page structure and each page's ad list. Data comes from the ad query API when the
 * device is online, or from files under the app's files directory when it is offline. Each result
 * is announced as a local broadcast that carries a status and the page id. An empty page id
 * requests the structure, which onPostExecute turns into parent and sub-page id and title tables.
 * A non-empty id requests that page's ad list, which is held in memory by page id. The page-id
 * lookups read those tables, so they return null until a structure with pages has been parsed.
 */
package com.belnorex.yyad;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.paging.AdListResponse;
import com.belnorex.yyad.paging.AdQueryResponse;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：服务广告数据帮助类
 */
public class ServiceAdDataHelper {

    /**
     * Action of the broadcast that sendAdEvent sends after each load. Receivers read
     * PARAM_EVENT_STATUS, which holds one of the STATUS_ values, and PARAM_PAGE_ID, which holds
     * the requested id and is empty for a structure load.
     */
    public static final String ACTION_LOAD_SERVICE_AD_EVENT = "ACTION_LOAD_SERVICE_AD_EVENT";

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_NO_DATA = 2;

    public static final String PARAM_EVENT_STATUS = "PARAM_EVENT_STATUS";
    public static final String PARAM_PAGE_ID = "PARAM_PAGE_ID";

    /**
     * Keys of mRedDotMsg, filled from the structure's red dot config. The switch value is stored
     * as its string form.
     */
    public static final String KEY_SWITCH = "open";
    public static final String KEY_SDATE = "sdate";
    public static final String KEY_EDATE = "edate";

    /**
     * Result of getNearbyPage: the clamped parent and sub indices plus the page id they resolve
     * to. subIndex is -1 when no sub-page list applies, and pageId is then the parent id.
     */
    public static class NearbyPage {
        public final int parentIndex;
        public final int subIndex;
        public final String pageId;

        public NearbyPage(int _parentIndex, int _subIndex, String _pageId) {
            this.parentIndex = _parentIndex;
            this.subIndex = _subIndex;
            this.pageId = _pageId;
        }
    }

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand a half-built instance
     * to another thread.
     */
    private static volatile ServiceAdDataHelper instance;

    public List<String> mParentPageTitle = new ArrayList<>();
    public List<String> mParentPageId = new ArrayList<>();

    /**
     * Keyed by parent page id, and a parent with no sub pages has no entry. Each SparseArray holds
     * keys 0 to n-1 in sorted order, so valueAt(i) is the i-th sub page.
     */
    public Map<String, List<String>> mSubPageTitle = new HashMap<>();
    public Map<String, SparseArray<String>> mSubPageId = new HashMap<>();
    public Map<String, String> mRedDotMsg = new HashMap<>();

    /**
     * Raw bytes of the last structure response that had pages. They are written on the background
     * thread and saved to disk when the first page is loaded.
     */
    private volatile byte[] structBytes;
    private Map<String, List<AdData>> adDataByPage = Collections.synchronizedMap(new HashMap<>());

    private ServiceAdDataHelper() {
    }

    public static ServiceAdDataHelper getInstance() {
        if (instance == null) {
            synchronized (ServiceAdDataHelper.class) {
                if (instance == null) {
                    instance = new ServiceAdDataHelper();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        adDataByPage.clear();
    }

    public void sendAdEvent(int status, String pageId) {
        Intent it = new Intent(ACTION_LOAD_SERVICE_AD_EVENT);
        it.putExtra(PARAM_EVENT_STATUS, status);
        it.putExtra(PARAM_PAGE_ID, pageId);
        LocalBroadcastManager.getInstance(AdManager.getContext()).sendBroadcast(it);
    }

    public List<AdData> getAdData(String pageId) {
        return adDataByPage.get(pageId);
    }

    /**
     * Resolves a position to an ad page id. If there is no sub-page table at all, only subPagePos
     * 0 maps to the parent id; otherwise the parent's sub list is indexed. For example, parents
     * [A, B] with sub pages {A: [A1, A2]} give (0, 1) -> A2 and (1, 0) -> null, because B has no
     * sub pages.
     */
    public String getAdPageId(int parentPagePos, int subPagePos) {
        if (!mParentPageId.isEmpty() && parentPagePos < mParentPageId.size()) {
            String parentId = mParentPageId.get(parentPagePos);
            if (mSubPageId.isEmpty()) {
                if (subPagePos == 0) {
                    return parentId;
                }
            } else {
                SparseArray<String> subIds = mSubPageId.get(parentId);
                if (subIds != null && subPagePos < subIds.size()) {
                    return subIds.valueAt(subPagePos);
                }
            }
        }
        return null;
    }

    public String getAdPageId(String parentId, int subPagePos) {
        if (mSubPageId.isEmpty()) {
            if (subPagePos == 0) {
                return parentId;
            }
        } else {
            SparseArray<String> subIds = mSubPageId.get(parentId);
            if (subIds != null && subPagePos < subIds.size()) {
                return subIds.valueAt(subPagePos);
            }
        }
        return null;
    }

    /**
     * Clamps both indices into range instead of returning null. For example, with three parents,
     * inParentIndex 5 becomes 2; if that parent has two sub pages, inSubIndex 4 becomes 1 and
     * pageId is the second sub id. Unlike getAdPageId, a parent with no sub pages still yields its
     * own id, with subIndex -1.
     */
    public NearbyPage getNearbyPage(int inParentIndex, int inSubIndex) {
        if (mParentPageId.isEmpty()) return null;
        int needParentIndexNew = Math.min(inParentIndex, mParentPageId.size() - 1);
        needParentIndexNew = Math.max(0, needParentIndexNew);
        String parentId = mParentPageId.get(needParentIndexNew);
        if (mSubPageId.isEmpty()) {
            inSubIndex = -1;
        } else {
            SparseArray<String> subIds = mSubPageId.get(parentId);
            if (subIds != null) {
                inSubIndex = Math.min(inSubIndex, subIds.size() - 1);
                inSubIndex = Math.max(0, inSubIndex);
                parentId = subIds.valueAt(inSubIndex);
            } else {
                inSubIndex = -1;
            }
        }
        return new NearbyPage(needParentIndexNew, inSubIndex, parentId);
    }

    public boolean hasData() {
        return adDataByPage != null && !adDataByPage.isEmpty();
    }

    public boolean hasStructData() {
        return this.structBytes != null;
    }

    /**
     * The first page is parent 0, sub 0 in the current tables, so the answer can change after a
     * new structure is parsed.
     */
    public boolean isFirstPage(String pageId) {
        if (TextUtils.isEmpty(pageId)) return false;
        return TextUtils.equals(pageId, getAdPageId(0, 0));
    }

    public boolean isPositionPageId(int parentIndex, int subIndex, String pageId) {
        if (TextUtils.isEmpty(pageId)) return false;
        return TextUtils.equals(pageId, getAdPageId(parentIndex, subIndex));
    }

    /**
     * A static weak reference, so it does not keep a finished task alive. A task that has already
     * been collected is simply not cancelled.
     */
    private static WeakReference<ParallelAsyncTask> loadTask;

    /**
     * Synchronized so that two callers cannot both start a task between the cancel and the store.
     * The earlier task is cancelled with interruption before the new one starts.
     */
    public synchronized void loadServiceAdData(final String pageId) {
        if (loadTask != null) {
            ParallelAsyncTask it = loadTask.get();
            if (it != null) {
                it.cancel(true);
            }
            loadTask.clear();
        }

        ParallelAsyncTask it = new ParallelAsyncTask<Void, Void, Integer>() {
            // A loaded structure, parsed on the UI thread that reads the tables.
            AdQueryResponse adStruct;

            @Override
            protected Integer doInBackground(Void... params) throws Exception {
                byte[] pageBytes = fetchAdBytes(pageId);
                if (pageBytes == null) {
                    return STATUS_FAILED;
                }

                // For a structure request, all page lists held in memory are dropped before
                // decoding, even if the response turns out to have no pages.
                if (TextUtils.isEmpty(pageId)) {
                    // 缓存数据
                    if (!adDataByPage.isEmpty()) {
                        adDataByPage.clear();
                    }

                    Type token = new TypeToken<ApiResponse<AdQueryResponse>>() {
                    }.getType();
                    ApiResponse<AdQueryResponse> temp = AdManager.getModuleAdapter().decodeJson(pageBytes, token);
                    adStruct = temp.getData();
                    // An empty or null page list leaves the previous structure tables and the
                    // cached structure in place.
                    if (adStruct == null || adStruct.getPages() == null || adStruct.getPages().isEmpty()) {
                        return STATUS_NO_DATA;
                    }
                    ServiceAdDataHelper.this.structBytes = pageBytes;
                    return STATUS_SUCCESS;
                } else {
                    // Only a first-page load writes the held structure bytes to disk; other page
                    // loads write only their own bytes.
                    if (isFirstPage(pageId)) {
                        // 首页异步缓存结构对象
                        ServiceAdDataHelper.this.cacheAdData(ServiceAdDataHelper.this.structBytes, null);
                    }
                    // The page bytes are written to disk on every load, including bytes that were
                    // just read from that same file while offline.
                    cacheAdData(pageBytes, pageId);

                    Type token = new TypeToken<ApiResponse<AdListResponse>>() {
                    }.getType();
                    ApiResponse<AdListResponse> temp = AdManager.getModuleAdapter().decodeJson(pageBytes, token);
                    AdListResponse adResp = temp.getData();
                    List<AdData> adDatas = adResp.getAdDataList();

                    // Stored before the emptiness check, so an empty list replaces any earlier
                    // list for this page while STATUS_NO_DATA is reported.
                    adDataByPage.put(pageId, adDatas);
                    if (adDatas == null || adDatas.size() <= 0) {
                        return STATUS_NO_DATA;
                    }
                    return STATUS_SUCCESS;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // adStruct is null for page loads, and parseStructData returns early in that case,
                // so the tables change only after a structure load that has pages.
                parseStructData(adStruct);
                sendAdEvent(result, pageId);
            }

            @Override
            protected void onError(Throwable e) {
                // Broadcasts STATUS_FAILED for the same page id, so listeners see failures through
                // the same event as results.
                AdManager.logE("loadServiceAdData failed", e);
                sendAdEvent(STATUS_FAILED, pageId);
            }
        }.execute();
        loadTask = new WeakReference<>(it);
    }

    /**
     * When online, queries the API with the service ad position and auth, and adds pageId only for
     * page requests. When offline, falls back to the cached file, which may be null. A read
     * IOException is logged and rethrown as unchecked, so the task fails instead of returning
     * null.
     */
    private byte[] fetchAdBytes(String pageId) {
        byte[] pageBytes;
        if (AdUtils.isNetworkConnected(AdManager.getContext())) {
            String url = AdManager.getDomain() + "/api/commercials/query";
            Map<String, Object> params = new HashMap<>(4);

            params.put("position", AdManager.getServiceAdPos());
            params.put("auth", AdManager.getAuth());
            if (!TextUtils.isEmpty(pageId)) {
                params.put("pageId", pageId);
            }
            try {
                pageBytes = AdUtils.readBytesFromStream(AdManager.getModuleAdapter().httpQuery(1, url, params));
            } catch (IOException e) {
                AdManager.logE("requestData failed->", e);
                throw new RuntimeException(e);
            }
        } else {
            pageBytes = readCachedAdData(pageId);
        }
        return pageBytes;
    }

    private byte[] readCachedAdData(String pageId) {
        // The structure and each page have their own file under ads/, named ad_struct or after the
        // page id.
        String fileName = TextUtils.isEmpty(pageId) ? "ads/ad_struct" : "ads/" + pageId;
        File adFile = new File(AdManager.getContext().getFilesDir(), fileName);

        // A missing file and any read error both return null, which doInBackground reports as
        // STATUS_FAILED.
        if (!adFile.exists() || !adFile.isFile())
            return null;

        ByteArrayOutputStream bos = null;
        FileInputStream inputfis = null;
        try {
            byte[] result = null;
            inputfis = new FileInputStream(adFile);
            bos = new ByteArrayOutputStream();

            byte[] buf = new byte[8192];
            int len;
            while ((len = inputfis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            result = bos.toByteArray();
            return result;
        } catch (Throwable e) {
            AdManager.logE("readCachedServiceAdData failed!", e);
            return null;
        } finally {
            AdUtils.closeSilent(inputfis);
            AdUtils.closeSilent(bos);
        }
    }

    /**
     * Overwrites the file for the structure (null pageId) or for one page. Errors are logged and
     * swallowed, so a failed write does not fail the load.
     */
    private void cacheAdData(byte[] structByte, String pageId) {
        if (structByte.length == 0)
            return;

        // Before each write, deletes the file under ads/ that is named after the service ad
        // position.
        File adFileOld = new File(AdManager.getContext().getFilesDir(), "ads/" + AdManager.getServiceAdPos());
        if (adFileOld.exists()) {
            adFileOld.delete();
        }

        String fileName = TextUtils.isEmpty(pageId) ? "ads/ad_struct" : "ads/" + pageId;
        File adFile = new File(AdManager.getContext().getFilesDir(), fileName);
        // Creates the ads directory on the first write, because FileOutputStream does not create
        // parent folders.
        adFile.getParentFile().mkdirs();
        FileOutputStream os = null;
        ByteArrayInputStream input = null;
        try {
            os = new FileOutputStream(adFile, false);
            input = new ByteArrayInputStream(structByte);
            byte[] buf = new byte[8192];
            int len = 0;
            while ((len = input.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (Throwable e) {
            AdManager.logE("cacheServiceAdData failed!", e);
        } finally {
            AdUtils.closeSilent(input);
            AdUtils.closeSilent(os);
        }
    }

    /**
     * Rebuilds the page tables from a structure response. A null or empty page list leaves every
     * table as it was.
     */
    private void parseStructData(AdQueryResponse adStruct) {
        if (adStruct == null) {
            return;
        }
        List<AdQueryResponse.AdQueryItem> queryItems = adStruct.getPages();
        if (queryItems == null || queryItems.isEmpty()) {
            return;
        }
        mParentPageId.clear();
        mParentPageTitle.clear();
        mSubPageId.clear();
        mSubPageTitle.clear();
        // Sorts using the items' own ordering, which fixes the parent index of each page id. Sub
        // pages are sorted the same way below.
        Collections.sort(queryItems);
        for (int i = 0; i < queryItems.size(); i++) {
            AdQueryResponse.AdQueryItem item = queryItems.get(i);
            mParentPageId.add(item.getPageId());
            mParentPageTitle.add(item.getTitle());

            List<AdQueryResponse.SubPage> subPages = item.getSubPages();
            if (subPages == null || subPages.isEmpty()) {
                continue;
            }
            SparseArray<String> subIds = new SparseArray<>();
            List<String> subTitles = new ArrayList<>();
            Collections.sort(subPages);
            for (int j = 0; j < subPages.size(); j++) {
                AdQueryResponse.SubPage subPage = subPages.get(j);
                subIds.put(j, subPage.getPageId());
                subTitles.add(subPage.getTitle());
            }
            mSubPageId.put(item.getPageId(), subIds);
            mSubPageTitle.put(item.getPageId(), subTitles);
        }

        // Cleared on each rebuild, so a structure without a red dot config removes any earlier
        // values.
        mRedDotMsg.clear();
        AdQueryResponse.RedDotConfig msg = adStruct.getRedDot();
        if (msg != null) {
            mRedDotMsg.put(KEY_SWITCH, String.valueOf(msg.getOpen()));
            mRedDotMsg.put(KEY_SDATE, msg.getStartDate());
            mRedDotMsg.put(KEY_EDATE, msg.getEndDate());
        }
    }
}

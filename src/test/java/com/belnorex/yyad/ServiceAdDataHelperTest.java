/*
 * Loads service ad pages through the shared helper and reads the results from the local broadcasts
 * it sends, each recorded as status and page id joined by a colon. An empty page id loads the tab
 * structure and red-dot settings; other ids load one page's ads. Tests wait for a given event
 * string, so an event from an earlier load satisfies a later wait unless the list is cleared.
 */
package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceAdDataHelperTest extends AdTestBase {
    private final List<String> events = new ArrayList<>();
    private final ServiceAdDataHelper helper = ServiceAdDataHelper.getInstance();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getIntExtra(ServiceAdDataHelper.PARAM_EVENT_STATUS, -1) + ":"
                        + intent.getStringExtra(ServiceAdDataHelper.PARAM_PAGE_ID));
            }
        }, new IntentFilter(ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT));
    }

    /**
     * Starts the load, then idles the main looper until that event has been broadcast.
     */
    private void load(String pageId, String event) throws InterruptedException {
        helper.loadServiceAdData(pageId);
        waitFor(() -> events.contains(event));
    }

    @Test
    public void loadsTheTabsAndRedDotThenEachPage() throws Exception {
        load("", "0:");
        assertEquals(Arrays.asList("推荐", "理财"), helper.mParentPageTitle);
        assertEquals(Arrays.asList("基金", "贷款"), helper.mSubPageTitle.get("svc_2"));
        assertEquals("svc_2b", helper.getAdPageId(1, 1));
        assertEquals("1", helper.mRedDotMsg.get(ServiceAdDataHelper.KEY_SWITCH));
        assertEquals("2099-12-31 23:59:59", helper.mRedDotMsg.get(ServiceAdDataHelper.KEY_EDATE));

        // Tab 0, sub-tab 0 resolves to svc_1a, which the server answers with two ads; an unknown
        // page id ends with status 2.
        load(helper.getAdPageId(0, 0), "0:svc_1a");
        assertEquals(2, helper.getAdData("svc_1a").size());
        load("svc_none", "2:svc_none");
    }

    @Test
    public void aReloadedStructureReachesTheTabsOnlyOnTheMainThread() throws Exception {
        load("", "0:");
        helper.mParentPageTitle.clear();
        helper.loadServiceAdData("");
        // Polls until the main looper holds a pending message, meaning the background load has
        // posted its result that the looper hasn't run yet.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The titles are still empty at this point, so they are only set by the posted work on the
        // main thread.
        assertEquals(Collections.emptyList(), helper.mParentPageTitle);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("推荐", "理财"), helper.mParentPageTitle);
    }

    @Test
    public void offlineTheTabsComeFromWhatTheFirstPageCached() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network and nothing cached, the structure load reports status 1.
        load("", "1:");

        shadowOf(connectivity).setActiveNetworkInfo(network);
        load("", "0:");
        load("svc_1a", "0:svc_1a");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing titles and events makes the last offline load prove two things: the tabs come
        // back from the cache, and a fresh 0: event is sent.
        helper.mParentPageTitle.clear();
        events.clear();
        load("", "0:");
        assertEquals(Arrays.asList("推荐", "理财"), helper.mParentPageTitle);
    }
}

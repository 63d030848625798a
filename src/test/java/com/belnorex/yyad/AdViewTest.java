/*
 * Builds an ad view for the discover position in a plain activity, against the test server, and
 * checks which row views it builds. It also checks what it rebuilds from the cache when offline,
 * that it recovers from being detached mid-build, that an app installed too long ago gets no ads,
 * and where taps lead. Each test waits on the main looper until the content view has 39 children,
 * then finds rows by child index, so those indices follow the order in DISCOVER_VIEWS.
 */
package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.adview.AdFundListView;
import com.belnorex.yyad.adview.AdGridView;
import com.belnorex.yyad.adview.AdLinkView;
import com.belnorex.yyad.adview.AdListView;
import com.belnorex.yyad.adview.AdListView2;
import com.belnorex.yyad.adview.AdMobileAdView;
import com.belnorex.yyad.adview.BannerAdView;
import com.belnorex.yyad.adview.BlockAdView;
import com.belnorex.yyad.adview.CheckAdView;
import com.belnorex.yyad.adview.HScrollAdView;
import com.belnorex.yyad.adview.ListAdView;
import com.belnorex.yyad.adview.NoticeAdView;
import com.belnorex.yyad.adview.PublicityAdView;
import com.belnorex.yyad.adview.ScratchAdView;
import com.belnorex.yyad.adview.ShareMoneyView;
import com.belnorex.yyad.adview.TopicAdView;
import com.belnorex.yyad.adview.XzbAdView;
import com.belnorex.yyad.nativead.CardStrategyActivity;
import com.belnorex.yyad.nativead.ShareMoneyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends AdTestBase {
    /**
     * Expected class of each even-indexed child of the content view, in order. A repeated entry is
     * a position holding two ads drawn by the same view type. The 20 entries map to child indices
     * 0 to 38, so index 34 is the ShareMoneyView and index 22 the AdListView.
     */
    private static final List<Class<?>> DISCOVER_VIEWS = Arrays.asList(AdLinkView.class, AdGridView.class,
            ListAdView.class, BannerAdView.class, BlockAdView.class, HScrollAdView.class, NoticeAdView.class,
            AdListView2.class, AdListView2.class, XzbAdView.class, XzbAdView.class, AdListView.class, TopicAdView.class,
            CheckAdView.class, ScratchAdView.class, ScratchAdView.class, PublicityAdView.class, ShareMoneyView.class,
            AdFundListView.class, AdMobileAdView.class);

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private AdView show(String position) {
        AdView adView = new AdView(activity);
        adView.setAdPos(position, false);
        activity.setContentView(adView);
        return adView;
    }

    /**
     * Steps by two, so only even-indexed children are collected: with 39 children that is indices
     * 0, 2, ..., 38, twenty classes to compare with DISCOVER_VIEWS.
     */
    private static List<Class<?>> adViews(AdView adView) {
        List<Class<?>> views = new ArrayList<>();
        for (int i = 0; i < adView.mContentView.getChildCount(); i += 2) {
            views.add(adView.mContentView.getChildAt(i).getClass());
        }
        return views;
    }

    @Test
    public void positionShowsEachAdWithItsViewThenAgainOfflineFromTheCache() throws Exception {
        final AdView online = show("jz_discover");
        // Waiting on the two texts as well as the count keeps the asserts below from running
        // before those rows show their data.
        waitFor(() -> online.mContentView.getChildCount() == 39 && findText(online, "36人正在参与活动") != null
                && findText(online, "2.35%") != null);
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals(DISCOVER_VIEWS, adViews(online));
        assertEquals(4, ((AdGridView) online.mContentView.getChildAt(2)).getAdapter().getItemCount());
        assertNotNull(findText(online, "审核快"));
        assertEquals(2, server.requests.stream().filter("POST /api/commercials/query"::equals).count());

        // With no active network the second view must be built without any query, so it comes from
        // what the first load stored; clearing the requests first means only this view's traffic
        // is checked.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.requests.clear();
        final AdView offline = show("jz_discover");
        waitFor(() -> offline.mContentView.getChildCount() == 39);
        assertEquals(DISCOVER_VIEWS, adViews(offline));
        assertTrue(server.requests.stream().noneMatch(r -> r.endsWith("/api/commercials/query")));
    }

    @Test
    public void viewDetachedWhileItsAdsAreBuiltLoadsThemWhenAttachedAgain() throws Exception {
        // Replacing the activity content during the first updateData detaches the view while its
        // ads are being applied; the flag limits this to once so the reattached view can finish.
        final AdView adView = new AdView(activity) {
            private boolean recycled;

            @Override
            public void updateData(List<AdData> ads, String pos) {
                super.updateData(ads, pos);
                if (!recycled) {
                    recycled = true;
                    activity.setContentView(new View(activity));
                }
            }
        };
        adView.setAdPos("jz_discover", false);
        activity.setContentView(adView);
        waitFor(() -> adView.getParent() == null);
        activity.setContentView(adView);
        waitFor(() -> adView.mContentView.getChildCount() == 39);
    }

    @Test
    public void appInstalledOverThreeDaysAgoGetsNoAds() throws Exception {
        // Four days back is 4 * 24 * 3600 * 1000 = 345,600,000 ms.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        AdView adView = show("jz_discover");
        // The sleep lets background work run, and waitFor(() -> true) then drains the main looper
        // once, so a late request or visibility change would still show.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(server.requests.isEmpty());
    }

    /**
     * Returns the next intent the activity started after the click, or null if the row started
     * none.
     */
    private Intent tap(ViewGroup list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapOpensTheLinkAsOpenAdRoutesIt() throws Exception {
        final AdView adView = show("jz_discover");
        waitFor(() -> adView.mContentView.getChildCount() == 39);
        // Child 4 is the ListAdView, whose rows here cover a web link, an in-app page, a map
        // search and an article card.
        ViewGroup list = (ViewGroup) adView.mContentView.getChildAt(4);

        Intent web = tap(list, 0);
        assertEquals("com.lormevio.accounting.jz.WebActivity", web.getComponent().getClassName());
        assertEquals("https://www.example.com/event?from=jz", web.getStringExtra("WEBPAGE_URL"));

        Intent inApp = tap(list, 1);
        assertEquals(ShareMoneyActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("1", inApp.getStringExtra("tab"));

        Uri webMap = Uri.parse(tap(list, 2).getStringExtra("WEBPAGE_URL"));
        assertEquals("ditu.amap.com", webMap.getHost());
        assertEquals("银行", webMap.getQueryParameter("query"));
        assertEquals("116.4,39.9", webMap.getQueryParameter("center"));
        // Once a package with the map app's name is installed, the same row targets that package
        // and passes the search term as keywords instead of opening a web page.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(context.getPackageManager()).installPackage(amap);
        Intent appMap = tap(list, 2);
        assertEquals("com.autonavi.minimap", appMap.getPackage());
        assertEquals("银行", appMap.getData().getQueryParameter("keywords"));

        assertEquals(CardStrategyActivity.class.getName(), tap(list, 3).getComponent().getClassName());
        assertNotNull(findText(adView, "记账小技巧：三步做好月度预算"));
    }

    @Test
    public void tapOnAnAdWithNoLinkOrNoAppForItsLinkOpensNothing() throws Exception {
        final AdView adView = show("jz_discover");
        waitFor(() -> adView.mContentView.getChildCount() == 39);
        // Child 2 is the AdGridView; tapping its row 3 starts nothing.
        assertNull(tap((ViewGroup) adView.mContentView.getChildAt(2), 3));

        // With activity checking on, Robolectric rejects intents that no installed activity
        // resolves, so the clicks below fail if a row starts one for a link with no app to handle
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ViewGroup activities = (ViewGroup) ((ViewGroup) adView.mContentView.getChildAt(22)).getChildAt(0);
        activities.getChildAt(1).performClick();
        activities.getChildAt(2).performClick();
        assertNull(tap((ViewGroup) adView.mContentView.getChildAt(4), 4));
    }
}

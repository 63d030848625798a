/*
 * Hosts ServiceFragment in a plain AppCompatActivity and checks its parent tabs, the sub-page tabs
 * inside the ad pager, the red-dot config and each page's text, using the context, waitFor and
 * findText that AdTestBase provides. Setup clears the red-dot map, adds the fragment, finds the
 * views and waits for the first page's text, so every test starts with a loaded first page.
 * Teardown destroys the host activity.
 */
package com.lormevio.accounting.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.belnorex.yyad.AdTestBase;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.belnorex.yyad.adview.AdPagerView;
import com.lormevio.accounting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The service tab in an activity, its structure and pages from the ad backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest extends AdTestBase {
    private TabLayout parents;
    private TabLayout subPages;
    private AdPagerView pager;
    private ActivityController<AppCompatActivity> host;

    /**
     * String.valueOf turns a tab with no text into "null" rather than throwing.
     */
    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Before
    public void showServicePage() throws Exception {
        // The helper is shared across tests, so its red-dot map is cleared to leave only what this
        // load fills in.
        ServiceAdDataHelper.getInstance().mRedDotMsg.clear();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commitNow();
        parents = activity.findViewById(R.id.service_parent_tabs);
        pager = activity.findViewById(R.id.service_pager);
        // The sub-page tabs live inside the pager and carry the ad library's id, not the app's.
        subPages = pager.findViewById(com.belnorex.yyad.R.id.ad_page_title);
        waitFor(() -> findText(pager, "记账小技巧：三步做好月度预算") != null);
    }

    /** The page stops listening with its view (the helper and its broadcasts outlive a test). */
    @After
    public void closeServicePage() {
        host.destroy();
    }

    @Test
    public void loadsItsTabsAndTheRedDotConfigThenEachPage() throws Exception {
        assertEquals(Arrays.asList("推荐", "理财"), titles(parents));
        assertEquals(Arrays.asList("精选"), titles(subPages));
        assertEquals(Map.of("open", "1", "sdate", "2024-01-01 00:00:00", "edate", "2099-12-31 23:59:59"),
                ServiceAdDataHelper.getInstance().mRedDotMsg);

        // Selecting the second parent tab swaps the sub-pages to two, and moving the pager to
        // index 1 loads the second one's content.
        parents.getTabAt(1).select();
        waitFor(() -> findText(pager, "稳健理财") != null);
        assertEquals(Arrays.asList("基金", "贷款"), titles(subPages));
        pager.getViewPager().setCurrentItem(1);
        waitFor(() -> findText(pager, "小额借款") != null);
    }

    @Test
    public void aPageThatFailedLoadsAgainFromItsErrorView() throws Exception {
        // The active network is kept so it can be restored; with none active, the tab's load fails
        // and its error view must be both present and shown.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        parents.getTabAt(1).select();
        waitFor(() -> findText(pager, "加载失败，点击重试") != null && findText(pager, "加载失败，点击重试").isShown());

        // With the network back, tapping the error view reloads the page and removes the error
        // text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        findText(pager, "加载失败，点击重试").performClick();
        waitFor(() -> findText(pager, "稳健理财") != null);
        assertNull(findText(pager, "加载失败，点击重试"));
    }
}

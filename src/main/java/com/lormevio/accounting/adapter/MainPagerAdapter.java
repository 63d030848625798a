/*
 * Drives a ViewPager with fragments it manages itself. instantiateItem and destroyItem queue
 * attach, add and detach steps in one shared transaction, and finishUpdate commits it at once and
 * then gives each state fragment the status bar height. Fragments are looked up again by their
 * page tag, so a detached or restored page is reattached rather than built anew. getItemPosition
 * answers POSITION_NONE for every page, so notifyDataSetChanged rebuilds all of them;
 * setCurrentChild relies on this after removing the old fragment. A swipe and a title tap both
 * clear the page's dot and rebuild the title bar.
 */
package com.lormevio.accounting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.FragmentInfo;
import com.lormevio.accounting.jz.AccountFragment;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.BaseStateFragment;
import com.lormevio.accounting.jz.MineFragment;
import com.lormevio.accounting.jz.ServiceFragment;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen's tabs (account, service, mine): each page's fragment is kept in the fragment
 * manager under its tag; the tab titles are built in the given bar, with a dot where a page has
 * news. The header fragment (plain or with ads) is held beside the pages, in the main layout's header.
 */
public class MainPagerAdapter extends PagerAdapter {

    /**
     * Tag the header is added under, so that it can be found in the fragment manager again after
     * the activity is recreated.
     */
    private static final String HEADER_TAG = "main_header";

    private final BaseActivity activity;
    private final FragmentManager fragmentManager;
    private final ViewPager pager;
    private final LinearLayout titles;
    private final List<FragmentInfo> infos = Arrays.asList(
            new FragmentInfo(AccountFragment.class, "account", "记账", null),
            new FragmentInfo(ServiceFragment.class, "service", "服务", null),
            new FragmentInfo(MineFragment.class, "mine", "我的", null));
    /**
     * The transaction shared by one pager update, and null between updates. instantiateItem and
     * destroyItem open it lazily, and finishUpdate commits and clears it.
     */
    private FragmentTransaction transaction;
    /**
     * The fragment the pager last made primary. Pages other than this one get their menu and
     * user-visible hint turned off whenever they are instantiated or replaced as primary.
     */
    private Fragment primary;
    /**
     * Null until setHeaderFragment runs in this instance, even when the fragment manager still
     * holds a header restored from before a recreation.
     */
    private Fragment header;

    public MainPagerAdapter(BaseActivity activity, FragmentManager fragmentManager, ViewPager pager, LinearLayout titles) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.pager = pager;
        this.titles = titles;
        // Swipes reach the dot clearing and the title refresh through this listener. Title taps
        // run the same steps directly.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                opened(infos.get(position));
                refreshTitles();
            }
        });
        // Builds the bar once here, so the titles show before any page is selected.
        refreshTitles();
    }

    public List<FragmentInfo> getFragmentInfos() {
        return infos;
    }

    /** Shows the child of a page that has children. */
    public void setCurrentChild(int page, int child) {
        FragmentInfo info = infos.get(page);
        // Does nothing when the page has no children or the child is already shown. Removing the
        // tagged fragment makes instantiateItem's lookup miss, so it builds the new child. For
        // example, page 0 with child 1 builds children.get(1).fragmentClass under the page's own
        // tag.
        if (info.hasChildren && info.currentChild != child) {
            info.currentChild = child;
            Fragment old = fragmentManager.findFragmentByTag(info.tag);
            if (old != null) {
                // Committed now rather than queued, so the removal is finished before
                // notifyDataSetChanged makes the pager look the tag up again.
                fragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss();
            }
            notifyDataSetChanged();
        }
    }

    public Fragment getHeaderFragment() {
        return header;
    }

    public void setHeaderFragment(Fragment fragment) {
        // Removal of the old header and addition of the new one go in one transaction, so the two
        // are swapped together.
        FragmentTransaction replace = fragmentManager.beginTransaction();
        Fragment old = header != null ? header : fragmentManager.findFragmentByTag(HEADER_TAG); // the restored one after a recreation
        if (old != null) {
            replace.remove(old);
        }
        header = fragment;
        replace.add(R.id.main_header, fragment, HEADER_TAG).commitAllowingStateLoss();
    }

    /** The tab bar again: titles, the current one marked, dots. */
    public void refreshTitles() {
        // Every title is rebuilt from scratch, so the marked tab and the dots follow the current
        // infos and pager item.
        titles.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            final int page = i;
            final FragmentInfo info = infos.get(i);
            TextView title = new TextView(activity);
            title.setGravity(Gravity.CENTER);
            title.setText(info.isShowDot() ? info.title + " •" : info.title);
            // The current item gets the accent colour, and every other title gets the secondary
            // text colour.
            title.setTextColor(AmountFormatter.getColor(activity, page == pager.getCurrentItem() ? R.color.colorAccent : R.color.text_second));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opened(info);
                    // If the page actually changes, onPageSelected runs opened and refreshTitles
                    // as well. The second opened finds the dot already cleared and does nothing.
                    pager.setCurrentItem(page, false);
                    refreshTitles();
                }
            });
            // Width 0 with weight 1 gives each title an equal share of the bar.
            titles.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** The user opened the page (a tap on its title or a swipe): its dot goes, the service tab's for good. */
    private void opened(FragmentInfo info) {
        // Only a dot that is showing is cleared. For the service page the clearing is also written
        // to preferences, while the other pages' dots live only in memory.
        if (info.isShowDot()) {
            info.setShowDot(false);
            if (info.fragmentClass == ServiceFragment.class) {
                PreferenceUtils.putBoolean(activity, "SP_SERVICE_DOT_CLICK", true);
            }
        }
    }

    public void onSkinChanged() {
        refreshTitles();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first call of an update opens the shared transaction, and later calls until
        // finishUpdate add their steps to it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        FragmentInfo info = infos.get(position);
        Fragment fragment = fragmentManager.findFragmentByTag(info.tag);
        // A fragment still in the manager, whether detached by destroyItem or restored, is
        // reattached and keeps its state.
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // A page with children shows the current child's class, but the fragment is still kept
            // under the page's tag.
            Class<?> type = info.hasChildren ? info.children.get(info.currentChild).fragmentClass : info.fragmentClass;
            fragment = Fragment.instantiate(activity, type.getName());
            transaction.add(container.getId(), fragment, info.tag);
        }
        // A page that is not primary starts with its menu and visibility hint off, and
        // setPrimaryItem turns them on for the page shown.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so instantiateItem's tag lookup finds it
        // again.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary changes. The previous primary is switched off first, so at
        // most one page has its menu and visibility hint on.
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committed synchronously and allowing state loss, so an update after the state is
            // saved doesn't throw. Clearing the field makes the next update open a new
            // transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
            // the pages' views exist now: they pad their tops for the see-through status bar
            for (Fragment fragment : fragmentManager.getFragments()) {
                // Every BaseStateFragment in the manager gets the inset, not only the pages, so
                // the header gets it too when it is one.
                if (fragment instanceof BaseStateFragment) {
                    ((BaseStateFragment) fragment).onTopInsetChanged(AmountFormatter.getStatusBarHeight(activity));
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page fragment matches only its own root view, so one whose view is not created yet
        // matches nothing.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

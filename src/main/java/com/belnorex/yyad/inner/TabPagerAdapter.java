/*
 * Pager adapter that builds each tab's fragment from a class name and remembers the tag the
 * FragmentManager gave it. instantiateItem records that tag per position and destroyItem clears
 * it. getItem first looks up a fragment by the recorded tag and instantiates a new one only when
 * none is found. Page titles come from the supplied list.
 */
package com.belnorex.yyad.inner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Context context;
    private String[] fragmentClassNames;
    private String[] fragmentTags;
    private List<String> pageTitles;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context,
                           String[] fragmentClassNames, List<String> pageTitles) {
        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        this.context = context;
        this.fragmentClassNames = fragmentClassNames;
        // One tag slot per class name; each slot stays null until its page is instantiated.
        fragmentTags = new String[fragmentClassNames.length];
        this.pageTitles = pageTitles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentTags[position] = null;
    }

    @Override
    public int getCount() {
        return fragmentClassNames.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[position]);
        if (fragment == null) {
            // Fragment.instantiate creates the class by name through reflection, so each named
            // class needs a public no-argument constructor.
            return Fragment.instantiate(context, fragmentClassNames[position]);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title list gives every page the same fixed title. Otherwise the list is indexed
        // by position and needs an entry for each page.
        if(pageTitles.isEmpty())
            return "发现";
        return pageTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentTags[position] = fragment.getTag();
        return fragment;
    }

}

/*
 * Shows three pages, the station list, the categories and the favorites, in a ViewPager with
 * matching tabs. A FragmentPagerAdapter on the child fragment manager creates each page fragment,
 * and page titles come from the tab1 to tab3 string resources.
 */
package com.norvemex.banglaradioapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvemex.banglaradioapp.R;

public class TabsFragment extends Fragment {

    /**
     * getItem and getPageTitle handle only positions 0 to 2, so this count must not exceed 3.
     */
    public static int pageCount = 3;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Using the child fragment manager makes the page fragments children of this fragment
        // rather than of the activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Posted so the tabs are linked to the pager from the view's message queue, after
        // onCreateView has returned the view.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return view;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new RadioListFragment();
                    break;
                case 1:
                    fragment = new CategoryFragment();
                    break;
                case 2:
                    fragment = new FavoriteFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.tab1);
                    break;
                case 1:
                    title = getResources().getString(R.string.tab2);
                    break;
                case 2:
                    title = getResources().getString(R.string.tab3);
                    break;
            }
            return title;
        }
    }
}

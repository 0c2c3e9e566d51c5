/*
 * Backs a ViewPager with fragments built lazily from a list of Creator objects, each supplying a
 * page title and a factory method. getItem caches every created fragment in a SparseArray keyed by
 * position. A position's fragment is therefore built at most once and reused when the pager asks
 * again.
 */
package com.oblafen.mengma.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import java.util.List;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<Creator> creatorList;
    private SparseArray<Fragment> fragmentList;

    public MyFragmentStatePagerAdapter(FragmentManager fm, List<Creator> list) {
        super(fm);
        this.creatorList = list;
        fragmentList= new SparseArray<Fragment>();
    }

    public List<Creator> getCreatorList() {
        return this.creatorList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Creator creator = creatorList.get(position);
        return creator.getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = fragmentList.get(position);
        // Positions beyond the creator list return null instead of throwing.
        if (null == frag && position < creatorList.size()) {
            Creator creator = creatorList.get(position);
            frag = creator.create();
            fragmentList.put(position, frag);
        }
        return frag;
    }

    @Override
    public int getCount() {
        return creatorList.size();
    }

    /**
     * Subclasses implement create to build one page's fragment; the title can still be changed
     * after construction.
     */
    public static abstract class Creator {
        private CharSequence mTitle;

        public Creator(CharSequence title) {
            mTitle = title;
        }

        public abstract Fragment create();

        public CharSequence getTitle() {
            return mTitle;
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }
    }
}

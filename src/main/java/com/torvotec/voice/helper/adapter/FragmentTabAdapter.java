/*
 * Supplies a fixed list of fragments to a ViewPager. The page count and the pages come straight
 * from that list. Each page title comes from a parallel title list when that list's size matches,
 * and from the default otherwise.
 */
package com.torvotec.voice.helper.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torvotec.voice.helper.base.BaseFragment;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> arrayList) {
        super(fragmentManager);
        this.fragments = arrayList;
        if (arrayList == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        ArrayList<String> arrayList = this.titles;
        if (arrayList == null || arrayList.size() != this.fragments.size()) {
            return super.getPageTitle(i);
        }
        return this.titles.get(i);
    }
}

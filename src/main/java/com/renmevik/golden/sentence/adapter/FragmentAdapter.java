/*
 * Pages a fixed list of fragments in a ViewPager. Optional titles are used only when there is
 * exactly one title for each fragment.
 */
package com.renmevik.golden.sentence.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmevik.golden.sentence.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance held in the list, so positions must be within 0 to getCount() - 1.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are ignored when they are missing or when their count differs from the fragment
        // count. For example, three fragments with two titles fall back to the base title, which
        // PagerAdapter returns as null.
        if (titles == null || titles.size() != fragments.size()) {
            return super.getPageTitle(position);
        }
        return titles.get(position);
    }
}

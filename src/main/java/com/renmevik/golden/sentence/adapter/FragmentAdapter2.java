/*
 * Supplies a ViewPager2 with fragments taken by position from a given list; the page count is the
 * size of that list.
 */
package com.renmevik.golden.sentence.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renmevik.golden.sentence.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {

    private ArrayList<BaseFragment> fragments;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the instance stored in the list rather than creating a new one, so the list
        // must hold one fragment for each page.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * The pages belong to the given fragment, whose child fragment manager holds them.
     */
    protected FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        // The list is stored as passed, without a null check, so getItemCount needs a non-null
        // list.
        this.fragments = fragments;
    }
}

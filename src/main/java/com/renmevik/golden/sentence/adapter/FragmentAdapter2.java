package com.renmevik.golden.sentence.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renmevik.golden.sentence.base.BaseFragment;

import java.util.ArrayList;

/**
 * Fragments are returned as held, not created fresh per position.
 */
public class FragmentAdapter2 extends FragmentStateAdapter {

    private ArrayList<BaseFragment> fragments;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Passes a null fragment to the superclass and leaves fragments unset.
     */
    protected FragmentAdapter2() {
        super((Fragment) null);
    }
}

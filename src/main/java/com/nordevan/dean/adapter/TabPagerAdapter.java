package com.nordevan.dean.adapter;

import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.app.r;

import java.util.List;

/**
 * Both lists are indexed by the same position; titles needs at least as many entries as fragments,
 * since b() counts fragments only.
 */
public class TabPagerAdapter extends r {
    private List<j> fragments;
    private List<String> titles;
    public TabPagerAdapter(n fm, List<j> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public j a(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return this.titles.get(position);
    }
}

/*
 * Feeds a pager a fixed run of six TutorialFragment pages, giving each page its position under the
 * "index" argument.
 */
package com.privaVel.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privaVel.screens.TutorialFragment;

public class RewardsPagerAdapter extends FragmentStatePagerAdapter {


    public RewardsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        // Six pages match the indexes 0 to 5 that TutorialFragment lays out.
        return 6;
    }

}

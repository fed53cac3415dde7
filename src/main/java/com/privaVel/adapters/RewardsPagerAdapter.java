package com.privaVel.adapters;

import android.os.Bundle;

import androidx.f.a.d;
import androidx.f.a.i;
import androidx.f.a.n;

import com.privaVel.screens.TutorialFragment;

public class RewardsPagerAdapter extends n {


    public RewardsPagerAdapter(i fm) {
        super(fm);
    }

    @Override
    public d a(int position) {
        d fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // TutorialFragment reads this "index" back to choose its page.
        args.putInt("index", position);
        fragment.g(args);

        return fragment;
    }

    @Override
    public int b() {
        // Six pages, matching cases 0 to 5 in TutorialFragment.
        return 6;
    }

}

/*
 * Carries one page of rewards together with a flag saying whether another page follows, exposed as
 * public fields.
 */
package com.privaVel.adapters;

import com.galberia.models.UserReward;

import java.util.ArrayList;

public class RewardsResult {
    public ArrayList<UserReward> rewards;
    public boolean hasNext;

    public RewardsResult(ArrayList<UserReward> rewards, boolean hasNext) {
        this.rewards = rewards;
        this.hasNext = hasNext;
    }

    public ArrayList<UserReward> getRewards() {
        return rewards;
    }
}

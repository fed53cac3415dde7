/*
 * Detail pager for news offers that adds a second pair of previous and next arrows, an "n /total"
 * counter and a redeem button on top of NewsOffersDetailActivity. Swipes and arrow clicks both
 * move the ViewPager and keep the inherited currentIndex in step, while onPageScrolled restyles
 * the arrows and marks the shown offer read. The nested adapter records each page's fragment by
 * position, so the redeem button can forward its click to the OfferDetailFragment on screen.
 */
package com.privaVel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galberia.NewsOffersDetailActivity;
import com.galberia.models.UserReward;
import com.privaVel.screens.OfferDetailFragment;

import java.util.HashMap;

public class CustomNewsOffersV2DetailActivity extends NewsOffersDetailActivity {

    /**
     * These arrows are wired to this activity's onClick; onPageScrolled looks them up again by id
     * instead of using these fields.
     */
    ImageButton nextButton2, previousButton2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which must already have set the content view holding
        // these ids.
        nextButton2 = (ImageButton) findViewById(R.id.btnNext_1);
        previousButton2 = (ImageButton) findViewById(R.id.btnPrevious_1);
        nextButton2.setOnClickListener(this);
        previousButton2.setOnClickListener(this);
        Button btnRedeem = (Button) findViewById(R.id.newsdetailv2_btnRedeem);
        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards the click to the fragment of the visible page. The cast needs the
                // adapter installed by setupPager, and getFragment returns null for a position
                // that was never instantiated.
                int index = pager.getCurrentItem();

                OfferDetailFragment fragment = (OfferDetailFragment) ((RewardPagerAdapter) pager.getAdapter()).getFragment(index);
                fragment.onClick(v);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();


    }

    /**
     * Replaces the base pager setup. It attaches the listener, installs this class's adapter, then
     * moves to the page at currentIndex.
     */
    @Override
    protected void setupPager() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeping currentIndex in step with swipes lets the arrow buttons step from the
                // page that is actually shown.
                currentIndex = position;
                markReadAt(position);


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                ImageButton nextArrow = (ImageButton) findViewById(R.id.btnNext_1);
                ImageButton previousArrow = (ImageButton) findViewById(R.id.btnPrevious_1);
                // Runs on every scroll frame, so arrow state is rebuilt from position each time.
                // With 3 rewards, position 0 dims previous and enables next, and position 2
                // enables previous and dims next. With a single reward, both arrows stay dimmed.
                nextArrow.setBackgroundResource(0);
                previousArrow.setBackgroundResource(0);
                if (position == 0) {
                    previousArrow.setAlpha(.5f);
                    if (rewards.size() - 1 == position) {
                        nextArrow.setAlpha(.5f);
                    }

                    if (adapter.getCount() > 1) {
                        nextArrow.setAlpha(1f);
                        nextArrow.setImageResource(R.drawable.right_arrow_enabled);
                    }
                } else if (position > 0) {
                    previousArrow.setAlpha(1f);
                    previousArrow.setImageResource(R.drawable.left_arrow_enabled);
                    if (!(position == adapter.getCount() - 1)) {
                        nextArrow.setAlpha(1f);
                        nextArrow.setImageResource(R.drawable.right_arrow_enabled);
                    } else if (position == adapter.getCount() - 1) {
                        nextArrow.setAlpha(.5f);
                    }
                } else if (rewards.size() - 1 == position) {

                    nextArrow.setAlpha(.5f);

                } else {
                    nextArrow.setAlpha(1f);
                    nextArrow.setImageResource(R.drawable.right_arrow_enabled);
                }
                // One-based counter, for example "2 /3" at position 1 of three rewards.
                TextView counter = (TextView) findViewById(R.id.tv_count);
                counter.setText((position + 1) + " /" + rewards.size());
                markReadAt(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must be this class's adapter, because the redeem button casts to it.
        adapter = new RewardPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnNext_1) {
            try {
                // Next moves only when a later offer exists, and the pre-increment updates
                // currentIndex before the pager moves. With 3 rewards at index 1, the index
                // becomes 2, next dims and previous is enabled.
                if ((rewards.size() - 1) > currentIndex) {
                    pager.setCurrentItem(++currentIndex);
                    if (currentIndex == (rewards.size() - 1)) {
                        ((ImageButton) findViewById(R.id.btnNext_1)).setAlpha(.5f);

                    } else {
                        ((ImageButton) findViewById(R.id.btnNext_1)).setAlpha(1f);
                        ((ImageButton) findViewById(R.id.btnNext_1)).setImageResource(R.drawable.right_arrow_enabled);
                    }

                    if (currentIndex > 0) {
                        ((ImageButton) findViewById(R.id.btnPrevious_1)).setAlpha(1f);
                        ((ImageButton) findViewById(R.id.btnPrevious_1)).setImageResource(R.drawable.left_arrow_enabled);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } else if (v.getId() == R.id.btnPrevious_1) {

            try {
                // Previous moves only above index 0. Reaching 0 dims previous and re-enables next
                // whenever the adapter has any page.
                if (currentIndex > 0) {
                    pager.setCurrentItem(--currentIndex);
                    if (currentIndex == 0) {
                        ((ImageButton) findViewById(R.id.btnPrevious_1)).setAlpha(.5f);

                        if (adapter.getCount() > 0) {
                            nextButton2.setAlpha(1f);
                            nextButton2.setImageResource(R.drawable.right_arrow_enabled);
                        }

                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public class RewardPagerAdapter extends NewsOffersDetailActivity.RewardPagerAdapter {

        /**
         * Keyed by the position as a string; entries are overwritten but never removed.
         */
        private HashMap<String, Fragment> fragments;

        public RewardPagerAdapter(FragmentManager fm) {

            super(fm);

            fragments = new HashMap<String, Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh fragment for that reward and records it under its position.
            UserReward userReward = rewards.get(position);

            Fragment fragment = OfferDetailFragment.newInstance(userReward);
            fragments.put("" + position, fragment);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records whatever super returns, which also covers a fragment that super supplies
            // without calling getItem.
            Object item = super.instantiateItem(container, position);
            fragments.put("" + position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Returns 0 if reading rewards throws, for example when rewards is null.
            try {
                count = rewards.size();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return count;
        }

        public Fragment getFragment(int key) {

            return fragments.get("" + key);

        }
    }
}

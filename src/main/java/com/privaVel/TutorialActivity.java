/*
 * Shows a swipeable tutorial with a page indicator and lets the user leave through a close icon or
 * a skip button. Which of the two is visible depends on the isFromRewardScreen extra, and leaving
 * after opening from the reward screen also sets AppUtils.pendingUpdate. The header logo is hidden
 * on the first page and shown on every other page.
 */
package com.privaVel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.privaVel.adapters.RewardsPagerAdapter;
import com.privaVel.util.AppUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends FragmentActivity {

    private static final String TAG = TutorialActivity.class.getName();

    private RewardsPagerAdapter pagerAdapter;

    private Button skipButton;

    private View headerLogo, headerClose;

    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        skipButton = findViewById(R.id.dialog_tutorial_skip_button);
        viewPager = findViewById(R.id.dialog_tutorial_view_pager);
        pageIndicator = findViewById(R.id.dialog_tutorial_circle_page_indicator);
        headerLogo = findViewById(R.id.img_header_logo);
        headerClose = findViewById(R.id.img_header_close);

        // finish does not return, so the rest of onCreate still runs before the activity closes.
        if(MyApplication.getInstance().getPreferences().getBoolean("isFromPOSTSSO",false)){
            finish();
        }

        if (getIntent().getBooleanExtra("isFromRewardScreen", false)) {
            headerClose.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            headerClose.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
        }

        setupPager();
    }

    private void setupPager() {
        pagerAdapter = new RewardsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    headerLogo.setVisibility(View.VISIBLE);
                } else {
                    headerLogo.setVisibility(View.GONE);
                }
            }
        });
        pageIndicator.setViewPager(viewPager);
        final View.OnClickListener clickListener;
        // Close and skip share one listener; setting the flag after finish is fine because finish
        // only requests closing.
        headerClose.setOnClickListener(clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (getIntent().getBooleanExtra("isFromRewardScreen", false)) {
                    AppUtils.pendingUpdate = true;
                }
            }
        });
        skipButton.setOnClickListener(clickListener);
    }
}

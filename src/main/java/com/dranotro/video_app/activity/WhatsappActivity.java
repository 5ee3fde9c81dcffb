/*
 * Shows two swipeable tabs, Status and Saved, each backed by a fragment in a ViewPager. The
 * TabLayout takes its tabs from the pager's adapter, and a back control closes the screen.
 */
package com.dranotro.video_app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranotro.video_app.R;
import com.dranotro.video_app.fragment.SavedFragment;
import com.dranotro.video_app.fragment.StatusFragment;
import com.dranotro.video_app.utils.AppSetupHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WhatsappActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;

    private void bindViews() {
        backButton = findViewById(R.id.imBack);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
    }
    private void setupTabs() {
        // The adapter must be set before setupWithViewPager, which builds one tab per page from
        // getPageTitle. getTabAt(0) and getTabAt(1) then rely on exactly the two pages added in
        // setupViewPager.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_sd_status);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_sd_saved);
        backButton.setOnClickListener(view -> onBackClicked(view));
    }
    private void onBackClicked(View view)
    {
        onBackPressed();
    }
    private void setupViewPager(ViewPager pager) {
        // With this behavior only the visible fragment reaches the resumed state; the other stays
        // started.
        TabPagerAdapter tabLayoutAdapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabLayoutAdapter.addFragment(new StatusFragment(), "Status");
        tabLayoutAdapter.addFragment(new SavedFragment(), "Saved");

        pager.setAdapter(tabLayoutAdapter);
        // A limit of 1 with two pages keeps both fragments alive while swiping.
        pager.setOffscreenPageLimit(1);
    }
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp);
        bindViews();
        AppSetupHelper.setup(this);
        setupTabs();
    }

     @Override
    protected void onResume() {
        super.onResume();
    }
    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists, indexed by page position; addFragment is the
         * only writer, so they always have the same length.
         */
        private final List<Fragment> fragments;
        private final List<String> titles;

        TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }
}

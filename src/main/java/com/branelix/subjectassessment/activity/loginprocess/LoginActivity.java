/*
 * Sets the app name as the toolbar title and pairs a ViewPager with a TabLayout of two tabs.
 * Position 0 builds an ExistingUserLoginFragment and position 1 a NewUserRegistrationFragment.
 * TITLES supplies both the page count and each tab's label. setupWithViewPager makes the TabLayout
 * read those titles and switch pages when a tab is tapped.
 */
package com.branelix.subjectassessment.activity.loginprocess;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.fragment.ExistingUserLoginFragment;
import com.branelix.subjectassessment.fragment.NewUserRegistrationFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Login screen: existing user login and new user registration as two tabs.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Its length drives getCount, so adding a title adds a page; getItem would then return a
     * registration fragment for every position above 0.
     */
    private static final String[] TITLES = {"Existing User", "New User"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state; the other page stays started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is built each time the adapter asks for one;
                // FragmentStatePagerAdapter keeps the saved state of pages it has dropped.
                return position == 0 ? new ExistingUserLoginFragment() : new NewUserRegistrationFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}

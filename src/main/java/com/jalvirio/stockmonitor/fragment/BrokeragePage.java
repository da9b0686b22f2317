/*
 * Builds a two-tab screen. The fragment inflates fragment_brokerage, then fills a ViewPager with
 * two child pages through ViewPagerAdapter and links a TabLayout to it so that each tab opens its
 * page. Fragments and titles are added in the same order, Zerodha first and then Alice Blue.
 */
package com.jalvirio.stockmonitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.fragment.subfragment.AliceBlueBrokeragePage;
import com.jalvirio.stockmonitor.fragment.subfragment.ZerodhaBrokeragePage;
import com.jalvirio.stockmonitor.util.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class BrokeragePage extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brokerage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);

        // The child fragment manager is used because the pages live inside this fragment, so they
        // follow its lifecycle rather than the activity's.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(new ZerodhaBrokeragePage());
        viewPagerAdapter.addTitle("Zerodha");

        viewPagerAdapter.addFragment(new AliceBlueBrokeragePage());
        viewPagerAdapter.addTitle("Alice Blue");

        viewPager.setAdapter(viewPagerAdapter);

        // This is called after setAdapter, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

    }
}

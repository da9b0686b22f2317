/*
 * Builds the home screen from a ViewPager of three fragments under a TabLayout, then moves the
 * pager to the page given by the launching intent. Other screens come back here by starting this
 * activity again with "pos" set, which rebuilds every page.
 */
package com.jalvirio.stockmonitor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvirio.stockmonitor.fragment.BrokeragePage;
import com.jalvirio.stockmonitor.fragment.StockAlarm;
import com.jalvirio.stockmonitor.fragment.StockMonitor;
import com.jalvirio.stockmonitor.util.ViewPagerAdapter;

import io.realm.Realm;

/**
 * The start: the Monitor (0), Alarm (1) and Brokerage (2) tabs. The String extra "pos" names the
 * tab to open, e.g. "1" for Alarm.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm.init has to run before any page is created, because StockMonitor calls
        // Realm.getDefaultInstance as soon as its view exists.
        Realm.init(this);
        setContentView(R.layout.activity_home);

        ViewPager viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Each addFragment is followed by its own addTitle, so a page and its title share an
        // index. Swapping one pair changes which tab a given "pos" opens.
        viewPagerAdapter.addFragment(new StockMonitor());
        viewPagerAdapter.addTitle("Monitor");
        viewPagerAdapter.addFragment(new StockAlarm());
        viewPagerAdapter.addTitle("Alarm");
        viewPagerAdapter.addFragment(new BrokeragePage());
        viewPagerAdapter.addTitle("Brokerage");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With no extra the pager stays on page 0. A value that is not a number makes parseInt
        // throw NumberFormatException.
        String pos = getIntent().getStringExtra("pos");
        if (pos != null) {
            viewPager.setCurrentItem(Integer.parseInt(pos));
        }
    }
}

/*
 * Hosts the main menu as a tab bar with one fragment per tab in the manifest's tab bar. The
 * "manifestMenu" tab becomes an embedded ManifestFragment that carries the ad feed and does the
 * actual menu build. build and afterBuild are emptied, so this host never builds a menu itself.
 * onViewInflated starts and blocks the activity's loading state, and the embedded menu's
 * afterBuild lifts it. onResume may jump once to a weather tab.
 */
package com.norvario.core.manifest;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.TabBarObject;
import com.norvario.core.utility.OCVArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ManifestTabFragment extends ManifestFragment {
    TabBarLayout tabBarLayout;

    public TabBarLayout getTabBarLayout() {
        return tabBarLayout;
    }

    public ManifestTabFragment() {
        usesToolbar=false;
        // Retained across configuration changes; onViewInflated sets this again.
        setRetainInstance(true);
    }

    @Override
    public void onViewInflated() {
        super.onViewInflated();
        setRetainInstance(true);
        mAct.startLoading();
        // Loading stays on until the embedded home menu's afterBuild unblocks and stops it.
        mAct.blockLoadingChanges();
        TabBarObject obj = builder.appManifest.getTabBar();
        tabBarLayout = findViewById(R.id.tab_bar_layout);
        Map<String, FeatureObject> features = new HashMap<>();
        Vector<BaseFragment> fragments = new Vector<>();
        Vector<String> tabs = new Vector<>(obj.getTabs());
        // Entries hold either an image URL or a menu icon, paired with the title
        Vector icons = new Vector<>();
        // Position of the home tab, filled separately after the loop.
        int menuKeyIndex = tabs.indexOf("manifestMenu");
        ManifestResourceRunner resourceRunner = ManifestResourceRunner.Companion.getInstance(mAct);

        // Vector.set needs existing indices, so both lists are pre-filled with one null per tab.
        for(int i=0; i<tabs.size(); i++) {
            fragments.add(null);
            icons.add(null);
        }

        for (String key : tabs) features.put(key, builder.appManifest.getFeatures().get(key));

        for (String key : tabs) {
            // indexOf returns the first match, so a repeated key always writes to its first slot.
            if (tabs.indexOf(key) != menuKeyIndex) {
                fragments.set(tabs.indexOf(key), ManifestActionRunner.Companion.getInstance(mAct).getFragmentFromFeature(features.get(key), builder.appManifest,false));
                // A non-empty image URL is paired with the title; otherwise the named built-in
                // menu icon is used.
                if (features.get(key).getImageURL() != null && !features.get(key).getImageURL().equals("")) icons.set(tabs.indexOf(key), new Pair<>(features.get(key).getImageURL(), features.get(key).getTitle()));
                else icons.set(tabs.indexOf(key), new Pair<>(resourceRunner.getMenuIcon(features.get(key).getImage()), features.get(key).getTitle()));
            }
        }

        // Passing "adFeed" makes the embedded fragment wrap its layout in the ad root when its
        // view is created.
        fragments.set(menuKeyIndex, ManifestFragment.newInstance(mAct, new OCVArgs("adFeed", builder.appManifest.getAdsFeed())));
        icons.set(menuKeyIndex, new Pair<>(resourceRunner.getMenuIcon("home"), "Home"));
        tabBarLayout.setFragments(fragments, icons, Color.parseColor(obj.getBackgroundHex()), Color.parseColor(obj.getSelectedButtonHex()), Color.parseColor(obj.getUnselectedButtonHex()));
        // Swiping is off, so tabs change only through the bar.
        tabBarLayout.pager.setSwipeable(false);
        mAct.findViewById(R.id.toolbar_root).setVisibility(usesToolbar ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Counts fragments before the first WeatherFragment; with weather third the index ends at
        // 2.
        int weatherPagerIndex = 0;
        boolean found = false;
        for(BaseFragment fragment : tabBarLayout.pager.getFragments()) {
            if(fragment instanceof WeatherFragment) {
                found = true;
                break;
            }
            weatherPagerIndex++;
        }

        boolean redirect = mAct.transactionCoordinator.load("Weather", "InitialRedirectTabbar") != null && (boolean)mAct.transactionCoordinator.load("Weather", "InitialRedirectTabbar");

        if(found && redirect) {
            tabBarLayout.pager.setCurrentItem(weatherPagerIndex);
            // Cleared after the jump so later resumes stay on the user's tab.
            mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", false);
        }

        super.onResume();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.tab_main_menu;
    }

    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs arguments) {
        BaseFragment frag = new ManifestTabFragment();
        frag.setCoordinatorAct(coordinatorAct);
        Bundle args = new Bundle();
        args.putSerializable("args", arguments);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void build() {
        // Left empty so onResume's continueBuild never builds a menu in the tab host; the embedded
        // home fragment does that.
        return;
    }

    @Override
    public void afterBuild() {
        return;
    }
}

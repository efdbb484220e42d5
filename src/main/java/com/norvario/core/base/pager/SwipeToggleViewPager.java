/*
 * A ViewPager whose pages are read from a Vector of fragments through a FragmentPagerAdapter, with
 * a switch that turns off swipe paging. When swiping is off, both touch hooks return false, so
 * drags never move pages, while setCurrentItem still changes them.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.BaseFragment;

import java.util.Vector;

/**
 * The pager of a TabBarLayout: one page per fragment, with swiping that can be switched off.
 */
public class SwipeToggleViewPager extends ViewPager {

    private boolean swipeable = true;
    private Vector<BaseFragment> fragments = new Vector<>();

    public SwipeToggleViewPager(Context context) {
        super(context);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public Vector<BaseFragment> getFragments() {
        return fragments;
    }

    /**
     * Shows the fragments as pages, managed by the given fragment manager.
     */
    @SuppressWarnings("deprecation")
    void setFragments(FragmentManager manager, Vector<BaseFragment> pages) {
        // A null list becomes empty. getItem and getCount read the field on each call, so they
        // always use the list set most recently.
        fragments = pages != null ? pages : new Vector<>();
        setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment = fragments.get(position);
                // A null entry in the list is shown as an empty Fragment.
                return fragment != null ? fragment : new Fragment();
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, the short-circuit skips the ViewPager's own touch handling entirely.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}

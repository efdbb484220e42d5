/*
 * A vertical layout that builds its own pager, filling the free height, and a 56dp bar of
 * equal-width tab buttons. setFragments hands the pages to the pager and creates one tab per
 * fragment. Tab clicks change the pager's page, and page changes recolour the tabs through select.
 * The layout must sit in a CoordinatorActivity's context, or setFragments throws.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.WrongHostActivityException;

import java.util.Vector;

/**
 * A pager of fragments above a bar of tab buttons (icon and title). The root of tab_main_menu; it
 * builds both children itself.
 */
public class TabBarLayout extends LinearLayout {

    public final SwipeToggleViewPager pager;
    private final LinearLayout tabBar;
    private final Vector<LinearLayout> tabs = new Vector<>();
    private int selectedColor;
    private int unselectedColor;

    public TabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new SwipeToggleViewPager(context);
        // FragmentPagerAdapter needs its container to have a view id, so the pager gets a fixed
        // one.
        pager.setId(android.R.id.tabcontent);
        // A height of 0 with weight 1 makes the pager take all the height the tab bar leaves.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for tab clicks alike, so the tab colours always follow the
                // current page.
                select(position);
            }
        });
    }

    /**
     * Sets the pages and their tab buttons. Each icon entry is a Pair of an image URL (String) or a
     * Drawable with the tab's title.
     */
    public void setFragments(Vector<BaseFragment> fragments, Vector icons, int backgroundColor, int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        // The layout's context may be a wrapper, so findActivity walks inward to the activity.
        CoordinatorActivity act = findActivity(getContext());
        if (act == null) {
            throw new WrongHostActivityException();
        }
        // The child manager of the fragment whose view holds this layout, recorded when that view
        // was created.
        FragmentManager manager = act.fragmentCoordinator.getChildFragmentManager();
        // When no child manager was recorded, the activity's own fragment manager hosts the pages.
        if (manager == null) {
            manager = act.getSupportFragmentManager();
        }
        pager.setFragments(manager, fragments);

        tabBar.removeAllViews();
        tabs.clear();
        tabBar.setBackgroundColor(backgroundColor);
        // The tab count follows the fragments, not the icons. With 3 fragments and 2 icons, the
        // third tab has no image and an empty title, as does any entry that is not a Pair.
        int count = fragments != null ? fragments.size() : 0;
        for (int i = 0; i < count; i++) {
            Object entry = icons != null && i < icons.size() ? icons.get(i) : null;
            Object image = entry instanceof Pair ? ((Pair<?, ?>) entry).first : null;
            Object title = entry instanceof Pair ? ((Pair<?, ?>) entry).second : null;
            tabs.add(addTab(i, image, title != null ? title.toString() : ""));
        }
        // Colours the current page's tab right away, since no page-change event fires for the
        // initial page.
        select(pager.getCurrentItem());
    }

    private LinearLayout addTab(final int position, Object image, String title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // A click only moves the pager; the recolouring comes from the page-change listener.
        tab.setOnClickListener(v -> pager.setCurrentItem(position));

        ImageView icon = new ImageView(getContext());
        if (image instanceof Drawable) {
            icon.setImageDrawable(((Drawable) image).mutate());
        } else if (image instanceof String) {
            // Glide loads the URL asynchronously, so the icon stays empty until the image arrives.
            Glide.with(getContext()).load((String) image).into(icon);
        }
        tab.addView(icon, new LayoutParams(dp(24), dp(24)));

        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        tab.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            int color = i == position ? selectedColor : unselectedColor;
            // Relies on addTab's order: child 0 is the icon and child 1 is the label.
            LinearLayout tab = tabs.get(i);
            ((ImageView) tab.getChildAt(0)).setColorFilter(color);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        }
    }

    private int dp(int value) {
        // Scales by screen density and rounds: 56dp at density 2.0 gives 112px, and 24dp at 1.5
        // gives 36px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static CoordinatorActivity findActivity(Context context) {
        // An Activity is itself a ContextWrapper, so each level is checked before unwrapping; a
        // chain that never reaches a CoordinatorActivity returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof CoordinatorActivity) {
                return (CoordinatorActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

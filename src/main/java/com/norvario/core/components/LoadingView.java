package com.norvario.core.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norvario.core.base.CoordinatorActivity;

/**
 * The loading overlay: a dimmed layer with a spinner in the middle. It starts hidden;
 * CoordinatorActivity shows it with startLoading and hides it with stopLoading.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        setVisibility(GONE);
        inflateOther();
    }

    /**
     * Replaces the content with a fresh spinner in the current app colour, ready for the next
     * show. Called each time the overlay is hidden.
     */
    public void inflateOther() {
        removeAllViews();
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        // -54 means no app colour has been set yet; the theme's accent colour stays.
        if (getContext() instanceof CoordinatorActivity && ((CoordinatorActivity) getContext()).getAppColor() != -54) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(((CoordinatorActivity) getContext()).getAppColor()));
        }
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}

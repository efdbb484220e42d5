/*
 * Binds the tab_main_menu layout, whose root is a TabBarLayout. bind casts that root once and
 * stores it as both the root and tabBarLayout, so the two fields name one view and no child lookup
 * can fail.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;
import com.norvario.core.base.pager.TabBarLayout;

public final class TabMainMenuBinding implements ViewBinding {
  @NonNull
  private final TabBarLayout rootView;

  /**
   * Same object that getRoot returns.
   */
  @NonNull
  public final TabBarLayout tabBarLayout;

  private TabMainMenuBinding(@NonNull TabBarLayout rootView, @NonNull TabBarLayout tabBarLayout) {
    this.rootView = rootView;
    this.tabBarLayout = tabBarLayout;
  }

  @Override
  @NonNull
  public TabBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabMainMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root to parent only when asked, in which case parent must be
   * non-null.
   */
  @NonNull
  public static TabMainMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_main_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabMainMenuBinding bind(@NonNull View rootView) {
    // Rejects null explicitly; the annotation alone does not.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    TabBarLayout tabBarLayout = (TabBarLayout) rootView;

    return new TabMainMenuBinding((TabBarLayout) rootView, tabBarLayout);
  }
}

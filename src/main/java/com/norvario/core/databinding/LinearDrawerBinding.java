/*
 * Wraps the linear_drawer layout, whose root is a RelativeLayout that is also exposed as
 * drawerFrame, so both fields hold the same object. inflate creates the view, optionally attaching
 * it to parent, and bind checks that it is non-null and casts it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class LinearDrawerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout drawerFrame;

  private LinearDrawerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout drawerFrame) {
    this.rootView = rootView;
    this.drawerFrame = drawerFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the RelativeLayout itself; attaching is
    // done afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.linear_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearDrawerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException for a root that is not a RelativeLayout; no id lookup is done,
    // because the frame is the root.
    RelativeLayout drawerFrame = (RelativeLayout) rootView;

    return new LinearDrawerBinding((RelativeLayout) rootView, drawerFrame);
  }
}

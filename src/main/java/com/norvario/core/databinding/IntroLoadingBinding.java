/*
 * Wraps the intro_loading layout, whose root is a LinearLayout, and exposes only that root through
 * getRoot. inflate produces the view and passes it to bind, which checks for null and casts; no
 * child views are held.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class IntroLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IntroLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the LinearLayout root, not parent, is returned and cast. The
    // one-argument inflate passes a null parent, so the root's layout_ attributes are dropped.
    View root = inflater.inflate(R.layout.intro_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroLoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    return new IntroLoadingBinding((LinearLayout) rootView);
  }
}

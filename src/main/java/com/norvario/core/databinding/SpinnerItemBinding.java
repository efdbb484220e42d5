/*
 * Wraps the spinner_item layout, whose only view is an AppCompatTextView root. The binding carries
 * nothing besides that root, so bind reduces to a null check and a cast.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class SpinnerItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * Stores the root; there are no child views to pass.
   */
  private SpinnerItemBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added to parent, which must then be non-null.
   */
  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly, as the @NonNull annotation is not checked at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if given a view that is not an AppCompatTextView.
    return new SpinnerItemBinding((AppCompatTextView) rootView);
  }
}

/*
 * Wraps booth_profile_spinner_item, a layout whose root is a single TextView, so the binding holds
 * only that view. inflate creates it and optionally adds it to a parent, and bind validates and
 * casts it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class BoothProfileSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private BoothProfileSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BoothProfileSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoothProfileSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; adding is done separately and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.booth_profile_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoothProfileSpinnerItemBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only null guard; the cast below
    // throws ClassCastException if the root is not a TextView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BoothProfileSpinnerItemBinding((TextView) rootView);
  }
}

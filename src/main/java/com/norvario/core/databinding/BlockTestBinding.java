/*
 * Wraps block_test, whose only bound view is its BlockLayout root, so bind just checks the view
 * and casts it. inflate creates the layout, optionally adds it to a parent, and then binds it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;
import com.norvario.core.components.BlockLayout;

public final class BlockTestBinding implements ViewBinding {
  @NonNull
  private final BlockLayout rootView;

  private BlockTestBinding(@NonNull BlockLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public BlockLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params; attaching happens separately, and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.block_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockTestBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only null guard; the cast below
    // throws ClassCastException if the root is not a BlockLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BlockTestBinding((BlockLayout) rootView);
  }
}

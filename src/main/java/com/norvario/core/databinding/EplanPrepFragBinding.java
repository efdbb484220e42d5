/*
 * Wraps the eplan_prep_frag layout, whose root view is itself a RecyclerView, so getRoot and
 * eplanPrepList return the same object. inflate hands the inflated root to bind, which only
 * null-checks and casts it; there are no child lookups.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class EplanPrepFragBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView eplanPrepList;

  private EplanPrepFragBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView eplanPrepList) {
    this.rootView = rootView;
    this.eplanPrepList = eplanPrepList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanPrepFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanPrepFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eplan_prep_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanPrepFragBinding bind(@NonNull View rootView) {
    // Gives a named NullPointerException for a null root, since the @NonNull annotation is not
    // enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a RecyclerView.
    RecyclerView eplanPrepList = (RecyclerView) rootView;

    return new EplanPrepFragBinding((RecyclerView) rootView, eplanPrepList);
  }
}

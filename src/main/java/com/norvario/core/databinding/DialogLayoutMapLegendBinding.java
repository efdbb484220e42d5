/*
 * Binds dialog_layout_map_legend, whose root is a RecyclerView exposed both through getRoot and as
 * dialogMapLegendContainer. Inflating goes through bind, which checks the root for null and casts
 * it, with no child lookups.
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

public final class DialogLayoutMapLegendBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView dialogMapLegendContainer;

  private DialogLayoutMapLegendBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView dialogMapLegendContainer) {
    this.rootView = rootView;
    this.dialogMapLegendContainer = dialogMapLegendContainer;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutMapLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutMapLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_layout_map_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutMapLegendBinding bind(@NonNull View rootView) {
    // An explicit check, because @NonNull is only an annotation; a null root fails here, before
    // the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields come from this one cast, so they refer to the same RecyclerView; a root of
    // another type throws ClassCastException.
    RecyclerView dialogMapLegendContainer = (RecyclerView) rootView;

    return new DialogLayoutMapLegendBinding((RecyclerView) rootView, dialogMapLegendContainer);
  }
}

/*
 * Binds the section_indexer_item layout, a single AppCompatTextView that is both the root and
 * vendorSectionText. No child is searched for, so bind can fail only on a null root or a root of
 * another type.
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

public final class SectionIndexerItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * Same instance as the root, so text set through either reference shows in the one view.
   */
  @NonNull
  public final AppCompatTextView vendorSectionText;

  private SectionIndexerItemBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView vendorSectionText) {
    this.rootView = rootView;
    this.vendorSectionText = vendorSectionText;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionIndexerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionIndexerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view the text view itself; adding it to parent
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.section_indexer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionIndexerItemBinding bind(@NonNull View rootView) {
    // Runtime guard for the @NonNull contract, which the compiler does not enforce.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not an AppCompatTextView.
    AppCompatTextView vendorSectionText = (AppCompatTextView) rootView;

    return new SectionIndexerItemBinding((AppCompatTextView) rootView, vendorSectionText);
  }
}

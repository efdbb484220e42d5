/*
 * Wraps booth_profile_spinner_dropdown_item, a layout made of a single CheckedTextView, so the
 * root is the whole binding. inflate creates the layout and optionally adds it to a parent, and
 * bind only checks the view and casts it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class BoothProfileSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  private BoothProfileSpinnerDropdownItemBinding(@NonNull CheckedTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BoothProfileSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoothProfileSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; adding is done separately, and attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.booth_profile_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoothProfileSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // There are no child ids to check, so a null root is the only failure reported here; a root of
    // another type fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BoothProfileSpinnerDropdownItemBinding((CheckedTextView) rootView);
  }
}

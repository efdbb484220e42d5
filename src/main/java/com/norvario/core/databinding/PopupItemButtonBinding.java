/*
 * Wraps the popup_item_button layout, whose root is itself a Button, so bind has no child lookups.
 * It casts the root once and stores it both as the root and as itemButton, which therefore refer
 * to the same view.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class PopupItemButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button itemButton;

  private PopupItemButtonBinding(@NonNull Button rootView, @NonNull Button itemButton) {
    this.rootView = rootView;
    this.itemButton = itemButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the returned view is the Button root; attachToParent set to true
   * needs a non-null parent.
   */
  @NonNull
  public static PopupItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemButtonBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation, so a null argument is rejected here with an exception naming
    // the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Button fails here with ClassCastException.
    Button itemButton = (Button) rootView;

    return new PopupItemButtonBinding((Button) rootView, itemButton);
  }
}

/*
 * Wraps the imokay_disaster layout, whose root is a single Button, so disasterButton and getRoot
 * return one object. inflate builds the view, adding it to parent itself when attachToParent is
 * true, then bind null-checks and casts the root. There are no child ids to look up or report.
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

public final class ImokayDisasterBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button disasterButton;

  private ImokayDisasterBinding(@NonNull Button rootView, @NonNull Button disasterButton) {
    this.rootView = rootView;
    this.disasterButton = disasterButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ImokayDisasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImokayDisasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because addView is called on it
    // otherwise.
    View root = inflater.inflate(R.layout.imokay_disaster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImokayDisasterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a Button.
    Button disasterButton = (Button) rootView;

    return new ImokayDisasterBinding((Button) rootView, disasterButton);
  }
}

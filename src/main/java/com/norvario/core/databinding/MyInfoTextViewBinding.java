/*
 * Wraps the my_info_text_view layout, whose whole tree is a single TextView, so the binding holds
 * only its root and bind needs no child lookups.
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

public final class MyInfoTextViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private MyInfoTextViewBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MyInfoTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyInfoTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated TextView, not the parent, is returned and
    // handed to bind.
    View root = inflater.inflate(R.layout.my_info_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyInfoTextViewBinding bind(@NonNull View rootView) {
    // The argument is checked explicitly because, with no child lookups, nothing else would touch
    // it before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a TextView fails this cast with a ClassCastException.
    return new MyInfoTextViewBinding((TextView) rootView);
  }
}

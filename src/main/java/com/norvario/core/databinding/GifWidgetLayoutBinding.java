/*
 * Wraps the gif_widget_layout layout, whose root is a single ImageView. bind casts that root, so
 * gifPlayer and getRoot return the same ImageView. inflate attaches the view by hand when asked,
 * so bind always receives the ImageView rather than the parent.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class GifWidgetLayoutBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView gifPlayer;

  private GifWidgetLayoutBinding(@NonNull ImageView rootView, @NonNull ImageView gifPlayer) {
    this.rootView = rootView;
    this.gifPlayer = gifPlayer;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static GifWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GifWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gif_widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifWidgetLayoutBinding bind(@NonNull View rootView) {
    // Throws a NullPointerException naming rootView, since @NonNull is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    ImageView gifPlayer = (ImageView) rootView;

    return new GifWidgetLayoutBinding((ImageView) rootView, gifPlayer);
  }
}

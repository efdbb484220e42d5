/*
 * Binds the youtube_widget_layout resource, whose root view is itself a WebView, so bind does no
 * descendant lookups and never reports a missing view.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

import java.util.Objects;

public final class YoutubeWidgetLayoutBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  /**
   * Same instance as rootView, kept under its own field name.
   */
  @NonNull
  public final WebView webView;

  private YoutubeWidgetLayoutBinding(@NonNull WebView rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubeWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YoutubeWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off so the WebView itself is returned rather than the parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.youtube_widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubeWidgetLayoutBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is rootView.
    Objects.requireNonNull(rootView, "rootView");

    // Throws ClassCastException if the root is any other kind of view.
    WebView webView = (WebView) rootView;

    return new YoutubeWidgetLayoutBinding((WebView) rootView, webView);
  }
}

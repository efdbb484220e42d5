/*
 * Binds the widget_container_layout resource, whose root is a LinearLayout containing a TabLayout
 * and a ViewPager2. inflate creates the tree and delegates to bind. bind checks the two
 * descendants by ID and wraps them, with the root, in an object whose references never change.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;

/**
 * A view containing a ViewPager2 (carousel) and TabLayout (titles).
 */
public final class WidgetContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the titles for the viewpager
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * The root view of this layout.
   */
  @NonNull
  public final LinearLayout widgetCard;

  /**
   * Holds the pages in a carousel-like view
   */
  @NonNull
  public final ViewPager2 widgetContainer;

  /**
   * bind passes the same object as both rootView and widgetCard.
   */
  private WidgetContainerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout tabLayout, @NonNull LinearLayout widgetCard,
      @NonNull ViewPager2 widgetContainer) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.widgetCard = widgetCard;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off so the inflater returns this layout's root rather than the parent;
    // attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetContainerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with its ID still in id, and the code after the block uses it for
    // the error message.
    missingId: {
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // No lookup is done here because widgetCard is the root itself, so this step can't break
      // out. It throws ClassCastException only if the root is not a LinearLayout.
      LinearLayout widgetCard = (LinearLayout) rootView;

      id = R.id.widget_container;
      ViewPager2 widgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetContainer == null) {
        break missingId;
      }

      return new WidgetContainerLayoutBinding((LinearLayout) rootView, tabLayout, widgetCard,
          widgetContainer);
    }
    // For example, if tab_layout is absent, id still holds R.id.tab_layout, and the
    // widget_container lookup never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the seven toolbar pieces inside an inflated toolbar_layout tree whose
 * root is a LinearLayout. inflate builds a fresh tree and calls bind; for a tree that already
 * exists, bind is called on its root directly. bind searches for each child by id in a fixed order
 * and either fills all seven fields or throws, naming the first missing id. The Toolbar, back
 * icon, image icon, title and subtitle are typed to their widgets, while toolbarRight is a plain
 * View.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Binding for R.layout.toolbar_layout, included in activity_host_layout as toolbar_root.
 */
public final class ToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialIconView toolbarBack;

  @NonNull
  public final ImageView toolbarIcon;

  @NonNull
  public final RelativeLayout toolbarRelative;

  /**
   * Typed as plain View, so anything beyond View members, such as setting an image or text, needs
   * a cast by the caller.
   */
  @NonNull
  public final View toolbarRight;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarLayoutBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull MaterialIconView toolbarBack, @NonNull ImageView toolbarIcon,
      @NonNull RelativeLayout toolbarRelative, @NonNull View toolbarRight,
      @NonNull TextView toolbarSubtitle, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.toolbarIcon = toolbarIcon;
    this.toolbarRelative = toolbarRelative;
    this.toolbarRight = toolbarRight;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and added by the explicit addView only when attachToParent is
    // true; a null parent with that flag set throws NullPointerException.
    View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookup is toolbar, toolbar_back, toolbar_icon, toolbar_relative, toolbar_right,
    // toolbar_subtitle, toolbar_title. If toolbar_icon and toolbar_title are both missing, the
    // message names toolbar_icon.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      MaterialIconView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.toolbar_icon;
      ImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcon == null) {
        break missingId;
      }

      id = R.id.toolbar_relative;
      RelativeLayout toolbarRelative = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRelative == null) {
        break missingId;
      }

      id = R.id.toolbar_right;
      View toolbarRight = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRight == null) {
        break missingId;
      }

      id = R.id.toolbar_subtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The LinearLayout cast is checked last; a root of another type throws ClassCastException
      // even though all seven children were found.
      return new ToolbarLayoutBinding((LinearLayout) rootView, toolbar, toolbarBack, toolbarIcon,
          toolbarRelative, toolbarRight, toolbarSubtitle, toolbarTitle);
    }
    // getResourceName gives the package:type/name form of the id that failed, used as the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the submenu_root layout, whose FrameLayout root has a ScrollView, a menu LinearLayout, a
 * button layout and a dropdown button under it. bind looks up those four by id and throws on the
 * first one missing, then uses the root itself for both the private rootFrame and the public
 * submenuBackground. The public field named rootView is the ScrollView with id root_view, not the
 * layout root, while getRoot returns the FrameLayout.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class SubmenuRootBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; same instance as submenuBackground.
   */
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final Button dropdownButton;

  @NonNull
  public final LinearLayout menuLayout;

  /**
   * The ScrollView found by id root_view, a different view from the one getRoot returns.
   */
  @NonNull
  public final ScrollView rootView;

  /**
   * Set from the root itself rather than from a lookup.
   */
  @NonNull
  public final FrameLayout submenuBackground;

  private SubmenuRootBinding(@NonNull FrameLayout rootFrame, @NonNull RelativeLayout buttonLayout,
      @NonNull Button dropdownButton, @NonNull LinearLayout menuLayout,
      @NonNull ScrollView rootView, @NonNull FrameLayout submenuBackground) {
    this.rootFrame = rootFrame;
    this.buttonLayout = buttonLayout;
    this.dropdownButton = dropdownButton;
    this.menuLayout = menuLayout;
    this.rootView = rootView;
    this.submenuBackground = submenuBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static SubmenuRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubmenuRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.submenu_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The parameter rootView here is the layout root, not the ScrollView field of the same name; the
   * root must be a FrameLayout or the cast below throws ClassCastException.
   */
  @NonNull
  public static SubmenuRootBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_layout;
      RelativeLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.dropdown_button;
      Button dropdownButton = ViewBindings.findChildViewById(rootView, id);
      if (dropdownButton == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.root_view;
      // Named rootView2 because rootView already names the parameter being searched.
      ScrollView rootView2 = ViewBindings.findChildViewById(rootView, id);
      if (rootView2 == null) {
        break missingId;
      }

      // Needs no null check: it is the root, which the lookups above have already searched.
      FrameLayout submenuBackground = (FrameLayout) rootView;

      return new SubmenuRootBinding((FrameLayout) rootView, buttonLayout, dropdownButton,
          menuLayout, rootView2, submenuBackground);
    }
    // Turns the failed id, for example menu_layout when that view is absent, into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

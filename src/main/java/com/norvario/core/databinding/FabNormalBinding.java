/*
 * Wraps an inflated fab_normal view tree and exposes its icon view as a typed field. Both inflate
 * overloads build the tree and hand its root to bind. bind looks up the icon by id and throws if
 * it is absent, so a binding exists only once its field is set. The root is cast to FrameLayout,
 * so a layout whose root has another type fails with ClassCastException.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Binding for R.layout.fab_normal, a round button holding one icon.
 */
public final class FabNormalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialIconView fabIcon;

  private FabNormalBinding(@NonNull FrameLayout rootView, @NonNull MaterialIconView fabIcon) {
    this.rootView = rootView;
    this.fabIcon = fabIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when a parent is given, so the parent only supplies
    // layout params and attaching is left to the explicit addView below; passing attachToParent
    // true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fab_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabNormalBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path, and id still holds the
    // id that was not found.
    missingId: {
      id = R.id.fab_icon;
      MaterialIconView fabIcon = ViewBindings.findChildViewById(rootView, id);
      if (fabIcon == null) {
        break missingId;
      }

      return new FabNormalBinding((FrameLayout) rootView, fabIcon);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

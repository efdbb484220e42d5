/*
 * Gives typed access to the views of the offender_watch_map_frag layout: a map view, a search
 * field, a search bar, a button container and three icon views. Each inflate method builds the
 * tree from the layout and passes its root to bind, which looks up seven children by id in a fixed
 * order and throws as soon as one is absent. The RelativeLayout root is held privately and reached
 * only through getRoot.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.SpecialMapView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class OffenderWatchMapFragBinding implements ViewBinding {
  /**
   * Root of the inflated layout; unlike the looked-up children it has no public field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout buttonContainer;

  @NonNull
  public final MaterialIconView centerMeButton;

  @NonNull
  public final MaterialIconView centerPinsButton;

  @NonNull
  public final MaterialIconView layersButton;

  @NonNull
  public final SpecialMapView mapView;

  @NonNull
  public final EditText offenderSearch;

  @NonNull
  public final LinearLayout searchBar;

  /**
   * Only bind calls this, after every lookup returned a non-null view.
   */
  private OffenderWatchMapFragBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout buttonContainer, @NonNull MaterialIconView centerMeButton,
      @NonNull MaterialIconView centerPinsButton, @NonNull MaterialIconView layersButton,
      @NonNull SpecialMapView mapView, @NonNull EditText offenderSearch,
      @NonNull LinearLayout searchBar) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.centerMeButton = centerMeButton;
    this.centerPinsButton = centerPinsButton;
    this.layersButton = layersButton;
    this.mapView = mapView;
    this.offenderSearch = offenderSearch;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is returned detached and without parent-derived layout params.
   */
  @NonNull
  public static OffenderWatchMapFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach so it returns the layout's root rather than parent;
   * attaching is then done with addView, which needs a non-null parent whenever attachToParent is
   * true.
   */
  @NonNull
  public static OffenderWatchMapFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offender_watch_map_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere from the same layout; the root must be a RelativeLayout or
   * the final cast throws ClassCastException.
   */
  @NonNull
  public static OffenderWatchMapFragBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_container;
      RelativeLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.center_me_button;
      MaterialIconView centerMeButton = ViewBindings.findChildViewById(rootView, id);
      if (centerMeButton == null) {
        break missingId;
      }

      id = R.id.center_pins_button;
      MaterialIconView centerPinsButton = ViewBindings.findChildViewById(rootView, id);
      if (centerPinsButton == null) {
        break missingId;
      }

      id = R.id.layers_button;
      MaterialIconView layersButton = ViewBindings.findChildViewById(rootView, id);
      if (layersButton == null) {
        break missingId;
      }

      id = R.id.map_view;
      SpecialMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.offender_search;
      EditText offenderSearch = ViewBindings.findChildViewById(rootView, id);
      if (offenderSearch == null) {
        break missingId;
      }

      // Last lookup; a binding is built only if this one also succeeds.
      id = R.id.searchBar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      return new OffenderWatchMapFragBinding((RelativeLayout) rootView, buttonContainer,
          centerMeButton, centerPinsButton, layersButton, mapView, offenderSearch, searchBar);
    }
    // Resolves the id to a name such as "com.norvario.core:id/map_view" for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so each public field of a returned
    // binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

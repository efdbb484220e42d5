/*
 * Holds typed references to the thirteen child views of the map_frag2 layout under a
 * RelativeLayout root. The inflate overloads build that layout and pass the resulting tree to
 * bind, and bind can also be called on a tree the caller inflated. bind finds the children by id
 * one after another and constructs the binding only when all of them exist, so no field of a
 * returned instance is null.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.SpecialMapView;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * With the constructor private, bind is the one way to obtain an instance, and each instance is
 * fixed to the views found at that time.
 */
public final class MapFrag2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonbar;

  @NonNull
  public final MaterialIconView droppin;

  @NonNull
  public final MaterialIconView layerbutton;

  @NonNull
  public final MaterialIconView legendbutton;

  @NonNull
  public final ImageView manualDropIndicator;

  @NonNull
  public final Button manualDropPinButton;

  @NonNull
  public final Button manualDropPinCancel;

  @NonNull
  public final LinearLayout manualPinDropContainer;

  @NonNull
  public final SpecialMapView mapView;

  @NonNull
  public final MaterialIconView nearMe;

  @NonNull
  public final MaterialIconView searchbutton;

  @NonNull
  public final ImageView weatherRadarGif;

  @NonNull
  public final SeekBar weatherTransparencyBar;

  /**
   * Stores the references unchanged. The null checks behind the non-null annotations were already
   * done by bind.
   */
  private MapFrag2Binding(@NonNull RelativeLayout rootView, @NonNull LinearLayout buttonbar,
      @NonNull MaterialIconView droppin, @NonNull MaterialIconView layerbutton,
      @NonNull MaterialIconView legendbutton, @NonNull ImageView manualDropIndicator,
      @NonNull Button manualDropPinButton, @NonNull Button manualDropPinCancel,
      @NonNull LinearLayout manualPinDropContainer, @NonNull SpecialMapView mapView,
      @NonNull MaterialIconView nearMe, @NonNull MaterialIconView searchbutton,
      @NonNull ImageView weatherRadarGif, @NonNull SeekBar weatherTransparencyBar) {
    this.rootView = rootView;
    this.buttonbar = buttonbar;
    this.droppin = droppin;
    this.layerbutton = layerbutton;
    this.legendbutton = legendbutton;
    this.manualDropIndicator = manualDropIndicator;
    this.manualDropPinButton = manualDropPinButton;
    this.manualDropPinCancel = manualDropPinCancel;
    this.manualPinDropContainer = manualPinDropContainer;
    this.mapView = mapView;
    this.nearMe = nearMe;
    this.searchbutton = searchbutton;
    this.weatherRadarGif = weatherRadarGif;
    this.weatherTransparencyBar = weatherTransparencyBar;
  }

  /**
   * Narrows the interface's View return type to RelativeLayout, so callers get the layout root
   * without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent and no attachment.
   */
  @NonNull
  public static MapFrag2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When given, the parent is used by LayoutInflater only to produce the root's layout params,
   * because attachToRoot is fixed to false. A true attachToParent with a null parent fails at
   * addView.
   */
  @NonNull
  public static MapFrag2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_frag2, parent, false);
    // Adding the view after inflation keeps root pointing at the map_frag2 root rather than at
    // parent, and that root is what bind must receive.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in the order listed below. When more than one view is absent, only the first in
   * this order is reported.
   */
  @NonNull
  public static MapFrag2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Each step records its id before the lookup, so a break leaves id at the view that failed.
    missingId: {
      id = R.id.buttonbar;
      LinearLayout buttonbar = ViewBindings.findChildViewById(rootView, id);
      if (buttonbar == null) {
        break missingId;
      }

      id = R.id.droppin;
      MaterialIconView droppin = ViewBindings.findChildViewById(rootView, id);
      if (droppin == null) {
        break missingId;
      }

      id = R.id.layerbutton;
      MaterialIconView layerbutton = ViewBindings.findChildViewById(rootView, id);
      if (layerbutton == null) {
        break missingId;
      }

      id = R.id.legendbutton;
      MaterialIconView legendbutton = ViewBindings.findChildViewById(rootView, id);
      if (legendbutton == null) {
        break missingId;
      }

      id = R.id.manual_drop_indicator;
      ImageView manualDropIndicator = ViewBindings.findChildViewById(rootView, id);
      if (manualDropIndicator == null) {
        break missingId;
      }

      id = R.id.manual_drop_pin_button;
      Button manualDropPinButton = ViewBindings.findChildViewById(rootView, id);
      if (manualDropPinButton == null) {
        break missingId;
      }

      id = R.id.manual_drop_pin_cancel;
      Button manualDropPinCancel = ViewBindings.findChildViewById(rootView, id);
      if (manualDropPinCancel == null) {
        break missingId;
      }

      id = R.id.manual_pin_drop_container;
      LinearLayout manualPinDropContainer = ViewBindings.findChildViewById(rootView, id);
      if (manualPinDropContainer == null) {
        break missingId;
      }

      id = R.id.map_view;
      SpecialMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.near_me;
      MaterialIconView nearMe = ViewBindings.findChildViewById(rootView, id);
      if (nearMe == null) {
        break missingId;
      }

      id = R.id.searchbutton;
      MaterialIconView searchbutton = ViewBindings.findChildViewById(rootView, id);
      if (searchbutton == null) {
        break missingId;
      }

      id = R.id.weather_radar_gif;
      ImageView weatherRadarGif = ViewBindings.findChildViewById(rootView, id);
      if (weatherRadarGif == null) {
        break missingId;
      }

      id = R.id.weather_transparency_bar;
      SeekBar weatherTransparencyBar = ViewBindings.findChildViewById(rootView, id);
      if (weatherTransparencyBar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; otherwise a ClassCastException
      // is thrown even though every child was found.
      return new MapFrag2Binding((RelativeLayout) rootView, buttonbar, droppin, layerbutton,
          legendbutton, manualDropIndicator, manualDropPinButton, manualDropPinCancel,
          manualPinDropContainer, mapView, nearMe, searchbutton, weatherRadarGif,
          weatherTransparencyBar);
    }
    // For example, a missing weather_transparency_bar leaves id at R.id.weather_transparency_bar,
    // and the message ends with that id's package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

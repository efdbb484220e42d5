/*
 * Typed access to the views of arcgis_widget_layout, whose root is a LinearLayout. inflate creates
 * the layout, optionally adds it to a parent, then passes the root to bind. bind finds each
 * required child by id in a fixed order and stops at the first one missing, throwing
 * NullPointerException with that resource name.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class ArcgisWidgetLayoutBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the same object is also published as the arcgis field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView arcAddress;

  @NonNull
  public final TextView arcZone;

  /**
   * The root view itself, not a child found by id, so it can never be the missing view.
   */
  @NonNull
  public final LinearLayout arcgis;

  @NonNull
  public final CardView evacColor;

  @NonNull
  public final TextView evacTv;

  @NonNull
  public final CardView forecastConeColor;

  @NonNull
  public final TextView forecastConeTv;

  @NonNull
  public final ImageButton infoTab;

  @NonNull
  public final TextView knowYourZoneTv;

  @NonNull
  public final ImageButton refreshTab;

  @NonNull
  public final LinearLayout zoneColorView;

  private ArcgisWidgetLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView arcAddress,
      @NonNull TextView arcZone, @NonNull LinearLayout arcgis, @NonNull CardView evacColor,
      @NonNull TextView evacTv, @NonNull CardView forecastConeColor,
      @NonNull TextView forecastConeTv, @NonNull ImageButton infoTab,
      @NonNull TextView knowYourZoneTv, @NonNull ImageButton refreshTab,
      @NonNull LinearLayout zoneColorView) {
    this.rootView = rootView;
    this.arcAddress = arcAddress;
    this.arcZone = arcZone;
    this.arcgis = arcgis;
    this.evacColor = evacColor;
    this.evacTv = evacTv;
    this.forecastConeColor = forecastConeColor;
    this.forecastConeTv = forecastConeTv;
    this.infoTab = infoTab;
    this.knowYourZoneTv = knowYourZoneTv;
    this.refreshTab = refreshTab;
    this.zoneColorView = zoneColorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArcgisWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no parent's layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArcgisWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only supplies layout params. attachToParent true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.arcgis_widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArcgisWidgetLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the exception after a break names the first missing view.
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor call.
    missingId: {
      id = R.id.arc_address;
      TextView arcAddress = ViewBindings.findChildViewById(rootView, id);
      if (arcAddress == null) {
        break missingId;
      }

      id = R.id.arc_zone;
      TextView arcZone = ViewBindings.findChildViewById(rootView, id);
      if (arcZone == null) {
        break missingId;
      }

      // No lookup is needed because the layout's root carries this role; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout arcgis = (LinearLayout) rootView;

      id = R.id.evac_color;
      CardView evacColor = ViewBindings.findChildViewById(rootView, id);
      if (evacColor == null) {
        break missingId;
      }

      id = R.id.evac_tv;
      TextView evacTv = ViewBindings.findChildViewById(rootView, id);
      if (evacTv == null) {
        break missingId;
      }

      id = R.id.forecast_cone_color;
      CardView forecastConeColor = ViewBindings.findChildViewById(rootView, id);
      if (forecastConeColor == null) {
        break missingId;
      }

      id = R.id.forecast_cone_tv;
      TextView forecastConeTv = ViewBindings.findChildViewById(rootView, id);
      if (forecastConeTv == null) {
        break missingId;
      }

      id = R.id.info_tab;
      ImageButton infoTab = ViewBindings.findChildViewById(rootView, id);
      if (infoTab == null) {
        break missingId;
      }

      id = R.id.know_your_zone_tv;
      TextView knowYourZoneTv = ViewBindings.findChildViewById(rootView, id);
      if (knowYourZoneTv == null) {
        break missingId;
      }

      id = R.id.refresh_tab;
      ImageButton refreshTab = ViewBindings.findChildViewById(rootView, id);
      if (refreshTab == null) {
        break missingId;
      }

      id = R.id.zone_color_view;
      // The last required child; only after it is found does construction happen.
      LinearLayout zoneColorView = ViewBindings.findChildViewById(rootView, id);
      if (zoneColorView == null) {
        break missingId;
      }

      return new ArcgisWidgetLayoutBinding((LinearLayout) rootView, arcAddress, arcZone, arcgis,
          evacColor, evacTv, forecastConeColor, forecastConeTv, infoTab, knowYourZoneTv,
          refreshTab, zoneColorView);
    }
    // Builds a readable full name such as com.norvario.core:id/arc_address for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated offender_watch_detail_frag layout in an object whose public final fields
 * point at its views, so callers reach them without their own lookups. Either inflate method
 * builds the view tree from that layout and hands its root to bind, and bind can also be called
 * alone on a tree inflated elsewhere. bind looks up eighteen children by id in a fixed order, uses
 * the root itself as offenderRoot, and throws on the first id it cannot find. A returned binding
 * therefore never holds a null view, and the private constructor sets every field once.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.CarouselView;
import com.norvario.core.components.SpecialMapView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class OffenderWatchDetailFragBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind passes the same object in as
   * offenderRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bigA;

  @NonNull
  public final Button cvSubmitTip;

  @NonNull
  public final DiscreteSeekBar fontSlider;

  @NonNull
  public final RelativeLayout fontSliderContainer;

  @NonNull
  public final RelativeLayout lastContainer;

  @NonNull
  public final TextView littleA;

  @NonNull
  public final SpecialMapView mapView;

  @NonNull
  public final RelativeLayout nextContainer;

  @NonNull
  public final MaterialIconView nextOffender;

  @NonNull
  public final TextView offenderAddress;

  @NonNull
  public final CarouselView offenderCarousel;

  @NonNull
  public final WebView offenderDetail;

  @NonNull
  public final TextView offenderDistance;

  @NonNull
  public final LinearLayout offenderLinearlayout;

  @NonNull
  public final TextView offenderName;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is the same instance
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout offenderRoot;

  @NonNull
  public final ScrollView offenderScrollview;

  @NonNull
  public final TextView offenderStatus;

  @NonNull
  public final MaterialIconView previousOffender;

  /**
   * Private, so instances come only from bind, which has already checked each looked-up view for
   * null.
   */
  private OffenderWatchDetailFragBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bigA,
      @NonNull Button cvSubmitTip, @NonNull DiscreteSeekBar fontSlider,
      @NonNull RelativeLayout fontSliderContainer, @NonNull RelativeLayout lastContainer,
      @NonNull TextView littleA, @NonNull SpecialMapView mapView,
      @NonNull RelativeLayout nextContainer, @NonNull MaterialIconView nextOffender,
      @NonNull TextView offenderAddress, @NonNull CarouselView offenderCarousel,
      @NonNull WebView offenderDetail, @NonNull TextView offenderDistance,
      @NonNull LinearLayout offenderLinearlayout, @NonNull TextView offenderName,
      @NonNull ConstraintLayout offenderRoot, @NonNull ScrollView offenderScrollview,
      @NonNull TextView offenderStatus, @NonNull MaterialIconView previousOffender) {
    this.rootView = rootView;
    this.bigA = bigA;
    this.cvSubmitTip = cvSubmitTip;
    this.fontSlider = fontSlider;
    this.fontSliderContainer = fontSliderContainer;
    this.lastContainer = lastContainer;
    this.littleA = littleA;
    this.mapView = mapView;
    this.nextContainer = nextContainer;
    this.nextOffender = nextOffender;
    this.offenderAddress = offenderAddress;
    this.offenderCarousel = offenderCarousel;
    this.offenderDetail = offenderDetail;
    this.offenderDistance = offenderDistance;
    this.offenderLinearlayout = offenderLinearlayout;
    this.offenderName = offenderName;
    this.offenderRoot = offenderRoot;
    this.offenderScrollview = offenderScrollview;
    this.offenderStatus = offenderStatus;
    this.previousOffender = previousOffender;
  }

  /**
   * Returns the root captured in bind, narrowed from ViewBinding's View to ConstraintLayout so
   * callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root comes back detached and gets no layout params from a parent until a
   * caller adds it to one.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater keeps it returning the layout's own root rather than parent,
   * which is what bind must receive, while a non-null parent still shapes the root's layout
   * params. The view is then attached by hand, so when attachToParent is true parent must not be
   * null or addView throws a NullPointerException.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offender_watch_detail_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, otherwise the cast for offenderRoot throws
   * ClassCastException once the lookups before it have passed.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id lives outside the block so that, after a break, it still holds the id whose lookup just
    // failed.
    missingId: {
      // Lookups run in this fixed order and stop at the first null: if big_a and map_view were
      // both absent, only big_a would be reported.
      id = R.id.big_a;
      TextView bigA = ViewBindings.findChildViewById(rootView, id);
      if (bigA == null) {
        break missingId;
      }

      id = R.id.cv_submit_tip;
      Button cvSubmitTip = ViewBindings.findChildViewById(rootView, id);
      if (cvSubmitTip == null) {
        break missingId;
      }

      id = R.id.font_slider;
      DiscreteSeekBar fontSlider = ViewBindings.findChildViewById(rootView, id);
      if (fontSlider == null) {
        break missingId;
      }

      id = R.id.font_slider_container;
      RelativeLayout fontSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (fontSliderContainer == null) {
        break missingId;
      }

      id = R.id.last_container;
      RelativeLayout lastContainer = ViewBindings.findChildViewById(rootView, id);
      if (lastContainer == null) {
        break missingId;
      }

      id = R.id.little_a;
      TextView littleA = ViewBindings.findChildViewById(rootView, id);
      if (littleA == null) {
        break missingId;
      }

      id = R.id.map_view;
      SpecialMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.next_container;
      RelativeLayout nextContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      id = R.id.next_offender;
      MaterialIconView nextOffender = ViewBindings.findChildViewById(rootView, id);
      if (nextOffender == null) {
        break missingId;
      }

      id = R.id.offender_address;
      TextView offenderAddress = ViewBindings.findChildViewById(rootView, id);
      if (offenderAddress == null) {
        break missingId;
      }

      id = R.id.offender_carousel;
      CarouselView offenderCarousel = ViewBindings.findChildViewById(rootView, id);
      if (offenderCarousel == null) {
        break missingId;
      }

      id = R.id.offender_detail;
      WebView offenderDetail = ViewBindings.findChildViewById(rootView, id);
      if (offenderDetail == null) {
        break missingId;
      }

      id = R.id.offender_distance;
      TextView offenderDistance = ViewBindings.findChildViewById(rootView, id);
      if (offenderDistance == null) {
        break missingId;
      }

      id = R.id.offender_linearlayout;
      LinearLayout offenderLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (offenderLinearlayout == null) {
        break missingId;
      }

      id = R.id.offender_name;
      TextView offenderName = ViewBindings.findChildViewById(rootView, id);
      if (offenderName == null) {
        break missingId;
      }

      // The root is reused here instead of being searched for, so no lookup can fail for it; a
      // root of another type throws ClassCastException before the remaining lookups run.
      ConstraintLayout offenderRoot = (ConstraintLayout) rootView;

      id = R.id.offender_scrollview;
      ScrollView offenderScrollview = ViewBindings.findChildViewById(rootView, id);
      if (offenderScrollview == null) {
        break missingId;
      }

      id = R.id.offender_status;
      TextView offenderStatus = ViewBindings.findChildViewById(rootView, id);
      if (offenderStatus == null) {
        break missingId;
      }

      id = R.id.previous_offender;
      MaterialIconView previousOffender = ViewBindings.findChildViewById(rootView, id);
      if (previousOffender == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the root is passed twice, as the private
      // root and as offenderRoot.
      return new OffenderWatchDetailFragBinding((ConstraintLayout) rootView, bigA, cvSubmitTip,
          fontSlider, fontSliderContainer, lastContainer, littleA, mapView, nextContainer,
          nextOffender, offenderAddress, offenderCarousel, offenderDetail, offenderDistance,
          offenderLinearlayout, offenderName, offenderRoot, offenderScrollview, offenderStatus,
          previousOffender);
    }
    // Turns the numeric id into its resource name so the message names the view, e.g.
    // "com.norvario.core:id/big_a".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an exception carrying its resource name, never in a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an inflated buttons_widget_layout tree and holds direct references to its views, so
 * callers reach them as fields instead of looking them up by id. Both inflate overloads inflate
 * the layout and hand the root to bind, and bind can also be called on a root that is already
 * inflated. bind looks up every required child by id in a fixed order, and the private constructor
 * only stores what it found, so an instance exists only when all views were present. The views
 * come in twelve numbered sets, each a LinearLayout, an ImageButton and a TextView, and the root
 * ScrollView is exposed both through getRoot and as mainBackground.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Implements ViewBinding so code that handles any binding can call getRoot; every field is final,
 * so the views it exposes are fixed once bind returns.
 */
public final class ButtonsWidgetLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast object for mainBackground, so both fields refer
   * to one ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * First of twelve sets of three fields, numbered 1 to 12, each with a LinearLayout holder, an
   * ImageButton and a TextView. Fields are declared in name order, so sets 10 to 12 come before
   * set 1.
   */
  @NonNull
  public final LinearLayout feature10Holder;

  @NonNull
  public final ImageButton feature10ImageB;

  @NonNull
  public final TextView feature10TV;

  @NonNull
  public final LinearLayout feature11Holder;

  @NonNull
  public final ImageButton feature11ImageB;

  @NonNull
  public final TextView feature11TV;

  @NonNull
  public final LinearLayout feature12Holder;

  @NonNull
  public final ImageButton feature12ImageB;

  @NonNull
  public final TextView feature12TV;

  /**
   * The feature1 fields follow feature12 because the order is by name, not by number; bind checks
   * for missing views in this same order.
   */
  @NonNull
  public final LinearLayout feature1Holder;

  @NonNull
  public final ImageButton feature1ImageB;

  @NonNull
  public final TextView feature1TV;

  @NonNull
  public final LinearLayout feature2Holder;

  @NonNull
  public final ImageButton feature2ImageB;

  @NonNull
  public final TextView feature2TV;

  @NonNull
  public final LinearLayout feature3Holder;

  @NonNull
  public final ImageButton feature3ImageB;

  @NonNull
  public final TextView feature3TV;

  @NonNull
  public final LinearLayout feature4Holder;

  @NonNull
  public final ImageButton feature4ImageB;

  @NonNull
  public final TextView feature4TV;

  @NonNull
  public final LinearLayout feature5Holder;

  @NonNull
  public final ImageButton feature5ImageB;

  @NonNull
  public final TextView feature5TV;

  @NonNull
  public final LinearLayout feature6Holder;

  @NonNull
  public final ImageButton feature6ImageB;

  @NonNull
  public final TextView feature6TV;

  @NonNull
  public final LinearLayout feature7Holder;

  @NonNull
  public final ImageButton feature7ImageB;

  @NonNull
  public final TextView feature7TV;

  @NonNull
  public final LinearLayout feature8Holder;

  @NonNull
  public final ImageButton feature8ImageB;

  @NonNull
  public final TextView feature8TV;

  @NonNull
  public final LinearLayout feature9Holder;

  @NonNull
  public final ImageButton feature9ImageB;

  @NonNull
  public final TextView feature9TV;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final ScrollView mainBackground;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup succeeded. The 38 parameters follow field order, with the same three types repeating,
   * so swapping two arguments of one type would still compile; the call in bind must keep this
   * order exactly.
   */
  private ButtonsWidgetLayoutBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout feature10Holder, @NonNull ImageButton feature10ImageB,
      @NonNull TextView feature10TV, @NonNull LinearLayout feature11Holder,
      @NonNull ImageButton feature11ImageB, @NonNull TextView feature11TV,
      @NonNull LinearLayout feature12Holder, @NonNull ImageButton feature12ImageB,
      @NonNull TextView feature12TV, @NonNull LinearLayout feature1Holder,
      @NonNull ImageButton feature1ImageB, @NonNull TextView feature1TV,
      @NonNull LinearLayout feature2Holder, @NonNull ImageButton feature2ImageB,
      @NonNull TextView feature2TV, @NonNull LinearLayout feature3Holder,
      @NonNull ImageButton feature3ImageB, @NonNull TextView feature3TV,
      @NonNull LinearLayout feature4Holder, @NonNull ImageButton feature4ImageB,
      @NonNull TextView feature4TV, @NonNull LinearLayout feature5Holder,
      @NonNull ImageButton feature5ImageB, @NonNull TextView feature5TV,
      @NonNull LinearLayout feature6Holder, @NonNull ImageButton feature6ImageB,
      @NonNull TextView feature6TV, @NonNull LinearLayout feature7Holder,
      @NonNull ImageButton feature7ImageB, @NonNull TextView feature7TV,
      @NonNull LinearLayout feature8Holder, @NonNull ImageButton feature8ImageB,
      @NonNull TextView feature8TV, @NonNull LinearLayout feature9Holder,
      @NonNull ImageButton feature9ImageB, @NonNull TextView feature9TV,
      @NonNull ScrollView mainBackground) {
    this.rootView = rootView;
    this.feature10Holder = feature10Holder;
    this.feature10ImageB = feature10ImageB;
    this.feature10TV = feature10TV;
    this.feature11Holder = feature11Holder;
    this.feature11ImageB = feature11ImageB;
    this.feature11TV = feature11TV;
    this.feature12Holder = feature12Holder;
    this.feature12ImageB = feature12ImageB;
    this.feature12TV = feature12TV;
    this.feature1Holder = feature1Holder;
    this.feature1ImageB = feature1ImageB;
    this.feature1TV = feature1TV;
    this.feature2Holder = feature2Holder;
    this.feature2ImageB = feature2ImageB;
    this.feature2TV = feature2TV;
    this.feature3Holder = feature3Holder;
    this.feature3ImageB = feature3ImageB;
    this.feature3TV = feature3TV;
    this.feature4Holder = feature4Holder;
    this.feature4ImageB = feature4ImageB;
    this.feature4TV = feature4TV;
    this.feature5Holder = feature5Holder;
    this.feature5ImageB = feature5ImageB;
    this.feature5TV = feature5TV;
    this.feature6Holder = feature6Holder;
    this.feature6ImageB = feature6ImageB;
    this.feature6TV = feature6TV;
    this.feature7Holder = feature7Holder;
    this.feature7ImageB = feature7ImageB;
    this.feature7TV = feature7TV;
    this.feature8Holder = feature8Holder;
    this.feature8ImageB = feature8ImageB;
    this.feature8TV = feature8TV;
    this.feature9Holder = feature9Holder;
    this.feature9ImageB = feature9ImageB;
    this.feature9TV = feature9TV;
    this.mainBackground = mainBackground;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // With the one-argument inflate the root has no parent until the caller adds it somewhere.
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout_ attributes of the root element get no parent to
   * resolve against, and nothing is attached; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static ButtonsWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonsWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still lets it build layout params of the parent's type for the root, and the explicit
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.buttons_widget_layout, parent, false);
    // If attachToParent is true and parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if bind throws for a missing view, the root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static ButtonsWidgetLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if all three feature10 views and all three feature11 views are found but
    // feature12Holder is not, id holds R.id.feature12Holder when the break runs, and the message
    // names feature12Holder.
    missingId: {
      id = R.id.feature10Holder;
      // Returns null when no view with this id is found under rootView. The type comes from the
      // assignment, so a view of another class with this id fails with ClassCastException here
      // rather than returning null.
      LinearLayout feature10Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature10Holder == null) {
        break missingId;
      }

      id = R.id.feature10ImageB;
      ImageButton feature10ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature10ImageB == null) {
        break missingId;
      }

      id = R.id.feature10TV;
      TextView feature10TV = ViewBindings.findChildViewById(rootView, id);
      if (feature10TV == null) {
        break missingId;
      }

      id = R.id.feature11Holder;
      LinearLayout feature11Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature11Holder == null) {
        break missingId;
      }

      id = R.id.feature11ImageB;
      ImageButton feature11ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature11ImageB == null) {
        break missingId;
      }

      id = R.id.feature11TV;
      TextView feature11TV = ViewBindings.findChildViewById(rootView, id);
      if (feature11TV == null) {
        break missingId;
      }

      id = R.id.feature12Holder;
      LinearLayout feature12Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature12Holder == null) {
        break missingId;
      }

      id = R.id.feature12ImageB;
      ImageButton feature12ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature12ImageB == null) {
        break missingId;
      }

      id = R.id.feature12TV;
      TextView feature12TV = ViewBindings.findChildViewById(rootView, id);
      if (feature12TV == null) {
        break missingId;
      }

      // feature1Holder is checked only after all three feature12 views, so when several views are
      // missing, this order decides which one is reported, not the numbers.
      id = R.id.feature1Holder;
      LinearLayout feature1Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature1Holder == null) {
        break missingId;
      }

      id = R.id.feature1ImageB;
      ImageButton feature1ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature1ImageB == null) {
        break missingId;
      }

      id = R.id.feature1TV;
      TextView feature1TV = ViewBindings.findChildViewById(rootView, id);
      if (feature1TV == null) {
        break missingId;
      }

      id = R.id.feature2Holder;
      LinearLayout feature2Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature2Holder == null) {
        break missingId;
      }

      id = R.id.feature2ImageB;
      ImageButton feature2ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature2ImageB == null) {
        break missingId;
      }

      id = R.id.feature2TV;
      TextView feature2TV = ViewBindings.findChildViewById(rootView, id);
      if (feature2TV == null) {
        break missingId;
      }

      id = R.id.feature3Holder;
      LinearLayout feature3Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature3Holder == null) {
        break missingId;
      }

      id = R.id.feature3ImageB;
      ImageButton feature3ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature3ImageB == null) {
        break missingId;
      }

      id = R.id.feature3TV;
      TextView feature3TV = ViewBindings.findChildViewById(rootView, id);
      if (feature3TV == null) {
        break missingId;
      }

      id = R.id.feature4Holder;
      LinearLayout feature4Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature4Holder == null) {
        break missingId;
      }

      id = R.id.feature4ImageB;
      ImageButton feature4ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature4ImageB == null) {
        break missingId;
      }

      id = R.id.feature4TV;
      TextView feature4TV = ViewBindings.findChildViewById(rootView, id);
      if (feature4TV == null) {
        break missingId;
      }

      id = R.id.feature5Holder;
      LinearLayout feature5Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature5Holder == null) {
        break missingId;
      }

      id = R.id.feature5ImageB;
      ImageButton feature5ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature5ImageB == null) {
        break missingId;
      }

      id = R.id.feature5TV;
      TextView feature5TV = ViewBindings.findChildViewById(rootView, id);
      if (feature5TV == null) {
        break missingId;
      }

      id = R.id.feature6Holder;
      LinearLayout feature6Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature6Holder == null) {
        break missingId;
      }

      id = R.id.feature6ImageB;
      ImageButton feature6ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature6ImageB == null) {
        break missingId;
      }

      id = R.id.feature6TV;
      TextView feature6TV = ViewBindings.findChildViewById(rootView, id);
      if (feature6TV == null) {
        break missingId;
      }

      id = R.id.feature7Holder;
      LinearLayout feature7Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature7Holder == null) {
        break missingId;
      }

      id = R.id.feature7ImageB;
      ImageButton feature7ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature7ImageB == null) {
        break missingId;
      }

      id = R.id.feature7TV;
      TextView feature7TV = ViewBindings.findChildViewById(rootView, id);
      if (feature7TV == null) {
        break missingId;
      }

      id = R.id.feature8Holder;
      LinearLayout feature8Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature8Holder == null) {
        break missingId;
      }

      id = R.id.feature8ImageB;
      ImageButton feature8ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature8ImageB == null) {
        break missingId;
      }

      id = R.id.feature8TV;
      TextView feature8TV = ViewBindings.findChildViewById(rootView, id);
      if (feature8TV == null) {
        break missingId;
      }

      id = R.id.feature9Holder;
      LinearLayout feature9Holder = ViewBindings.findChildViewById(rootView, id);
      if (feature9Holder == null) {
        break missingId;
      }

      id = R.id.feature9ImageB;
      ImageButton feature9ImageB = ViewBindings.findChildViewById(rootView, id);
      if (feature9ImageB == null) {
        break missingId;
      }

      id = R.id.feature9TV;
      TextView feature9TV = ViewBindings.findChildViewById(rootView, id);
      if (feature9TV == null) {
        break missingId;
      }

      // The root itself is cast, not searched for. A root that is not a ScrollView throws
      // ClassCastException here, after all 36 child lookups succeeded.
      ScrollView mainBackground = (ScrollView) rootView;

      // Reached only when every lookup found its view, so no argument here is null.
      return new ButtonsWidgetLayoutBinding((ScrollView) rootView, feature10Holder, feature10ImageB,
          feature10TV, feature11Holder, feature11ImageB, feature11TV, feature12Holder,
          feature12ImageB, feature12TV, feature1Holder, feature1ImageB, feature1TV, feature2Holder,
          feature2ImageB, feature2TV, feature3Holder, feature3ImageB, feature3TV, feature4Holder,
          feature4ImageB, feature4TV, feature5Holder, feature5ImageB, feature5TV, feature6Holder,
          feature6ImageB, feature6TV, feature7Holder, feature7ImageB, feature7TV, feature8Holder,
          feature8ImageB, feature8TV, feature9Holder, feature9ImageB, feature9TV, mainBackground);
    }
    // Reached only through a break, so id holds the lookup that failed, and getResourceName turns
    // it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no try block, and a layout that lacks a
    // view fails here instead of yielding a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

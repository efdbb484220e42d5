/*
 * Binds the eplan_imokay_item layout, a CardView holding an image view and two text views named
 * for a name and a number. Each inflated card gets its own instance. The three child references
 * are resolved once in bind and then read through public fields.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanImokayItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imokayIcon;

  @NonNull
  public final AppCompatTextView imokayName;

  @NonNull
  public final AppCompatTextView imokayNumber;

  private EplanImokayItemBinding(@NonNull CardView rootView, @NonNull ImageView imokayIcon,
      @NonNull AppCompatTextView imokayName, @NonNull AppCompatTextView imokayNumber) {
    this.rootView = rootView;
    this.imokayIcon = imokayIcon;
    this.imokayName = imokayName;
    this.imokayNumber = imokayNumber;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanImokayItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container. The three-argument form
    // lets a caller supply a parent while still choosing not to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanImokayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eplan_imokay_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanImokayItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    // Lookups run icon, name, number. For example, a card missing only imokay_number passes the
    // first two checks, and the message names imokay_number.
    missingId: {
      id = R.id.imokay_icon;
      ImageView imokayIcon = ViewBindings.findChildViewById(rootView, id);
      if (imokayIcon == null) {
        break missingId;
      }

      id = R.id.imokay_name;
      AppCompatTextView imokayName = ViewBindings.findChildViewById(rootView, id);
      if (imokayName == null) {
        break missingId;
      }

      id = R.id.imokay_number;
      AppCompatTextView imokayNumber = ViewBindings.findChildViewById(rootView, id);
      if (imokayNumber == null) {
        break missingId;
      }

      // The cast assumes a CardView root; any other root type throws ClassCastException instead of
      // the missing-view error.
      return new EplanImokayItemBinding((CardView) rootView, imokayIcon, imokayName, imokayNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

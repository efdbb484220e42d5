/*
 * Binds the offender_watch_cell layout, a CardView holding three text views and one image view, to
 * typed fields. inflate builds the layout and passes the tree to bind. bind looks up the four
 * children by id and throws naming the first missing one; otherwise it casts the root to CardView
 * and constructs the binding.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class OffenderWatchCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView offenderAddress;

  @NonNull
  public final TextView offenderName;

  @NonNull
  public final ImageView offenderPhoto;

  @NonNull
  public final TextView offenderStatus;

  /**
   * Receives views that bind has already checked for null.
   */
  private OffenderWatchCellBinding(@NonNull CardView rootView, @NonNull TextView offenderAddress,
      @NonNull TextView offenderName, @NonNull ImageView offenderPhoto,
      @NonNull TextView offenderStatus) {
    this.rootView = rootView;
    this.offenderAddress = offenderAddress;
    this.offenderName = offenderName;
    this.offenderPhoto = offenderPhoto;
    this.offenderStatus = offenderStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OffenderWatchCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false here. A true attachToParent adds the card to parent afterwards,
   * so it needs a non-null parent.
   */
  @NonNull
  public static OffenderWatchCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offender_watch_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order address, name, photo, status. If both name and photo are absent, only
   * offender_name is reported, because the search stops at the first gap.
   */
  @NonNull
  public static OffenderWatchCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.offender_address;
      TextView offenderAddress = ViewBindings.findChildViewById(rootView, id);
      if (offenderAddress == null) {
        break missingId;
      }

      id = R.id.offender_name;
      TextView offenderName = ViewBindings.findChildViewById(rootView, id);
      if (offenderName == null) {
        break missingId;
      }

      id = R.id.offender_photo;
      ImageView offenderPhoto = ViewBindings.findChildViewById(rootView, id);
      if (offenderPhoto == null) {
        break missingId;
      }

      id = R.id.offender_status;
      TextView offenderStatus = ViewBindings.findChildViewById(rootView, id);
      if (offenderStatus == null) {
        break missingId;
      }

      // A root that is not a CardView fails this cast with a ClassCastException.
      return new OffenderWatchCellBinding((CardView) rootView, offenderAddress, offenderName,
          offenderPhoto, offenderStatus);
    }
    // getResourceName turns the stored id into a package:type/entry string, so the message names
    // the layout id rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

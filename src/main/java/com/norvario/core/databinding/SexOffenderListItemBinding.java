/*
 * Exposes the views of the sex_offender_list_item layout: a CardView root with an image, a
 * MaskableFrameLayout, a title, a description, an info container and a divider view. Each inflate
 * method builds one item's view tree and passes it to bind, which looks up six children by id in
 * order and throws on the first one missing. Because bind does every lookup up front, code holding
 * the binding can use these views later without searching again.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.MaskableFrameLayout;

public final class SexOffenderListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as plain View, so any view class used for the divider in the layout is accepted.
   */
  @NonNull
  public final View mapListDivider;

  @NonNull
  public final AppCompatTextView mapListItemDescription;

  @NonNull
  public final ImageView mapListItemImage;

  @NonNull
  public final LinearLayout mapListItemInfo;

  @NonNull
  public final AppCompatTextView mapListItemTitle;

  @NonNull
  public final MaskableFrameLayout sexOffenderImageMask;

  /**
   * Reached only from bind with all six views present.
   */
  private SexOffenderListItemBinding(@NonNull CardView rootView, @NonNull View mapListDivider,
      @NonNull AppCompatTextView mapListItemDescription, @NonNull ImageView mapListItemImage,
      @NonNull LinearLayout mapListItemInfo, @NonNull AppCompatTextView mapListItemTitle,
      @NonNull MaskableFrameLayout sexOffenderImageMask) {
    this.rootView = rootView;
    this.mapListDivider = mapListDivider;
    this.mapListItemDescription = mapListItemDescription;
    this.mapListItemImage = mapListItemImage;
    this.mapListItemInfo = mapListItemInfo;
    this.mapListItemTitle = mapListItemTitle;
    this.sexOffenderImageMask = sexOffenderImageMask;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SexOffenderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false returns the card itself for bind while still letting a
   * non-null parent supply its layout params; addView then attaches it when asked, which needs
   * parent to be non-null.
   */
  @NonNull
  public static SexOffenderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sex_offender_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a CardView; the cast at the end throws ClassCastException otherwise, but only
   * after all six lookups pass.
   */
  @NonNull
  public static SexOffenderListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a layout missing both this and the title reports map_list_divider.
      id = R.id.map_list_divider;
      View mapListDivider = ViewBindings.findChildViewById(rootView, id);
      if (mapListDivider == null) {
        break missingId;
      }

      id = R.id.map_list_item_description;
      AppCompatTextView mapListItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (mapListItemDescription == null) {
        break missingId;
      }

      id = R.id.map_list_item_image;
      ImageView mapListItemImage = ViewBindings.findChildViewById(rootView, id);
      if (mapListItemImage == null) {
        break missingId;
      }

      id = R.id.map_list_item_info;
      LinearLayout mapListItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapListItemInfo == null) {
        break missingId;
      }

      id = R.id.map_list_item_title;
      AppCompatTextView mapListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapListItemTitle == null) {
        break missingId;
      }

      id = R.id.sex_offender_image_mask;
      MaskableFrameLayout sexOffenderImageMask = ViewBindings.findChildViewById(rootView, id);
      if (sexOffenderImageMask == null) {
        break missingId;
      }

      // Every field is final, so the six views and the root are fixed for the life of the binding
      // from here on.
      return new SexOffenderListItemBinding((CardView) rootView, mapListDivider,
          mapListItemDescription, mapListItemImage, mapListItemInfo, mapListItemTitle,
          sexOffenderImageMask);
    }
    // Produces a name such as "com.norvario.core:id/map_list_item_image" for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception takes the place of a null field, so code using a returned binding need not
    // check these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

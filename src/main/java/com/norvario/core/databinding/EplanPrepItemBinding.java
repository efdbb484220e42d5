/*
 * Binds the eplan_prep_item layout, a CardView holding a WebView, an ImageView and an
 * AppCompatTextView. The inflate overloads produce the view tree and defer to bind. bind finds the
 * three children by id, in order, and throws with the resource name of the first one it cannot
 * find. A returned instance therefore has all three fields non-null.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanPrepItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final WebView eplanPrepItemDescription;

  @NonNull
  public final ImageView eplanPrepItemImage;

  @NonNull
  public final AppCompatTextView eplanPrepItemTitle;

  private EplanPrepItemBinding(@NonNull CardView rootView,
      @NonNull WebView eplanPrepItemDescription, @NonNull ImageView eplanPrepItemImage,
      @NonNull AppCompatTextView eplanPrepItemTitle) {
    this.rootView = rootView;
    this.eplanPrepItemDescription = eplanPrepItemDescription;
    this.eplanPrepItemImage = eplanPrepItemImage;
    this.eplanPrepItemTitle = eplanPrepItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanPrepItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanPrepItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so the returned view is the CardView root and not
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.eplan_prep_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanPrepItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw, where id is the last id tried. For
    // example, a missing title view reports eplan_prep_item_title even when the other two were
    // found.
    missingId: {
      id = R.id.eplan_prep_item_description;
      WebView eplanPrepItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (eplanPrepItemDescription == null) {
        break missingId;
      }

      id = R.id.eplan_prep_item_image;
      ImageView eplanPrepItemImage = ViewBindings.findChildViewById(rootView, id);
      if (eplanPrepItemImage == null) {
        break missingId;
      }

      id = R.id.eplan_prep_item_title;
      AppCompatTextView eplanPrepItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (eplanPrepItemTitle == null) {
        break missingId;
      }

      // The root cast runs after the child lookups, so a root that is not a CardView throws
      // ClassCastException only once all three children are present.
      return new EplanPrepItemBinding((CardView) rootView, eplanPrepItemDescription,
          eplanPrepItemImage, eplanPrepItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

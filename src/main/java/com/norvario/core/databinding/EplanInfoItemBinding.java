/*
 * Binds the eplan_info_item layout: a CardView root containing a LinearLayout and a title text
 * view. inflate funnels into bind, which finds both children by id in order. The object is built
 * only when neither child is missing.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanInfoItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A child LinearLayout found by id, distinct from the CardView held in rootView despite Root in
   * its name.
   */
  @NonNull
  public final LinearLayout eplanInfoItemRoot;

  @NonNull
  public final AppCompatTextView eplanInfoItemTitle;

  private EplanInfoItemBinding(@NonNull CardView rootView, @NonNull LinearLayout eplanInfoItemRoot,
      @NonNull AppCompatTextView eplanInfoItemTitle) {
    this.rootView = rootView;
    this.eplanInfoItemRoot = eplanInfoItemRoot;
    this.eplanInfoItemTitle = eplanInfoItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eplan_info_item, parent, false);
    if (attachToParent) {
      // The manual attach runs only after inflation succeeds, and it needs a non-null parent
      // whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanInfoItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    missingId: {
      id = R.id.eplan_info_item_root;
      // If eplan_info_item_root is missing, the title is never looked up, so the message names
      // eplan_info_item_root even when both views are absent.
      LinearLayout eplanInfoItemRoot = ViewBindings.findChildViewById(rootView, id);
      if (eplanInfoItemRoot == null) {
        break missingId;
      }

      id = R.id.eplan_info_item_title;
      AppCompatTextView eplanInfoItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (eplanInfoItemTitle == null) {
        break missingId;
      }

      return new EplanInfoItemBinding((CardView) rootView, eplanInfoItemRoot, eplanInfoItemTitle);
    }
    // getResourceName converts the numeric id into its package:type/entry name so the exception
    // text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the eplan_checklist_item_section layout, whose root is a CardView, and keeps a typed
 * reference to its single title text view. Both inflate overloads end in bind, which looks the
 * title up once. The caller gets either a complete object or a NullPointerException naming the
 * missing id.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanChecklistItemSectionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatTextView eplanChecklistTitle;

  private EplanChecklistItemSectionBinding(@NonNull CardView rootView,
      @NonNull AppCompatTextView eplanChecklistTitle) {
    this.rootView = rootView;
    this.eplanChecklistTitle = eplanChecklistTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanChecklistItemSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanChecklistItemSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view while parent still supplies layout
    // params. Attaching is then done by hand, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.eplan_checklist_item_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanChecklistItemSectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    missingId: {
      id = R.id.eplan_checklist_title;
      AppCompatTextView eplanChecklistTitle = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CardView; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new EplanChecklistItemSectionBinding((CardView) rootView, eplanChecklistTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

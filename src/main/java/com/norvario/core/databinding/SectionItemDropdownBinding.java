/*
 * Exposes the spinner and label of an inflated section_item_dropdown tree as typed fields on a
 * LinearLayout root. inflate creates the tree and calls bind. bind finds section_spinner first and
 * section_text second, and throws with the missing id's resource name if either is absent. A
 * returned instance therefore always has both fields set.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Binding for R.layout.section_item_dropdown: a label above a spinner.
 */
public final class SectionItemDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner sectionSpinner;

  @NonNull
  public final TextView sectionText;

  private SectionItemDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner sectionSpinner, @NonNull TextView sectionText) {
    this.rootView = rootView;
    this.sectionSpinner = sectionSpinner;
    this.sectionText = sectionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionItemDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionItemDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; when attachToParent is true the root is added to parent here,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.section_item_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionItemDropdownBinding bind(@NonNull View rootView) {
    int id;
    // The spinner is looked up before the label, so a root lacking both reports section_spinner.
    missingId: {
      id = R.id.section_spinner;
      Spinner sectionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sectionSpinner == null) {
        break missingId;
      }

      id = R.id.section_text;
      TextView sectionText = ViewBindings.findChildViewById(rootView, id);
      if (sectionText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new SectionItemDropdownBinding((LinearLayout) rootView, sectionSpinner, sectionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

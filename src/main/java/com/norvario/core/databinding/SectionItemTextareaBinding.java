/*
 * Exposes the label and multi-line field of an inflated section_item_textarea tree as typed fields
 * on a LinearLayout root. inflate builds the tree and calls bind. bind finds section_text and then
 * section_text_field, and throws naming the first one absent. The ids, field types and root type
 * match those of SectionItemTextfieldBinding, so calling this bind on a section_item_textfield
 * tree also succeeds.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Binding for R.layout.section_item_textarea: a label above a multi-line text field.
 */
public final class SectionItemTextareaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionText;

  @NonNull
  public final EditText sectionTextField;

  private SectionItemTextareaBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionText,
      @NonNull EditText sectionTextField) {
    this.rootView = rootView;
    this.sectionText = sectionText;
    this.sectionTextField = sectionTextField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionItemTextareaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionItemTextareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The explicit addView attaches only when asked; a true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.section_item_textarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionItemTextareaBinding bind(@NonNull View rootView) {
    int id;
    // The label is looked up first; if both views are missing, the reported id is section_text.
    missingId: {
      id = R.id.section_text;
      TextView sectionText = ViewBindings.findChildViewById(rootView, id);
      if (sectionText == null) {
        break missingId;
      }

      id = R.id.section_text_field;
      EditText sectionTextField = ViewBindings.findChildViewById(rootView, id);
      if (sectionTextField == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both lookups have
      // passed.
      return new SectionItemTextareaBinding((LinearLayout) rootView, sectionText, sectionTextField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the form container, the save button and the fill text of an inflated
 * reminder_detail_frag tree rooted in a ConstraintLayout. inflate builds the tree and defers to
 * bind. bind checks the root, then finds the three children by id in order, and returns only when
 * all three exist. formContainer is exposed as a LinearLayout, so callers can add and remove form
 * rows on it directly.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Binding for R.layout.reminder_detail_frag: the container the reminder's fields are added to, the
 * note shown for a chosen dropdown entry, and the save button.
 * bind takes the fragment's view as Kotlin reads it (View?), so its parameter carries no
 * @NonNull; a null view throws NullPointerException.
 */
public final class ReminderDetailFragBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final Button formSave;

  @NonNull
  public final TextView reminderFillText;

  private ReminderDetailFragBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout formContainer, @NonNull Button formSave,
      @NonNull TextView reminderFillText) {
    this.rootView = rootView;
    this.formContainer = formContainer;
    this.formSave = formSave;
    this.reminderFillText = reminderFillText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderDetailFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderDetailFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent only supplies layout params unless attachToParent asks for the
    // explicit addView, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.reminder_detail_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderDetailFragBinding bind(View rootView) {
    // The check runs before any lookup, so a null root fails here with the parameter name as its
    // message rather than deeper inside findChildViewById.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    int id;
    // Children are found in the order form_container, form_save, reminder_fill_text. The first one
    // missing ends the search, and its id is the one reported below.
    missingId: {
      id = R.id.form_container;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.form_save;
      Button formSave = ViewBindings.findChildViewById(rootView, id);
      if (formSave == null) {
        break missingId;
      }

      id = R.id.reminder_fill_text;
      TextView reminderFillText = ViewBindings.findChildViewById(rootView, id);
      if (reminderFillText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all three children are found; a different
      // root type throws ClassCastException at this point.
      return new ReminderDetailFragBinding((ConstraintLayout) rootView, formContainer, formSave,
          reminderFillText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

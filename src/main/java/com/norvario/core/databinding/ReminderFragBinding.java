/*
 * Binds an inflated reminder_frag tree, rooted in a FrameLayout, to typed fields for its add
 * button and its RecyclerView. inflate builds the view and calls bind. bind rejects a null root,
 * finds reminder_add and then reminders by id, and throws with the name of the first one missing.
 * Setting an adapter or a click listener on these fields is up to whoever holds the binding.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.norvario.core.R;

/**
 * Binding for R.layout.reminder_frag: the reminder list and the add button over it.
 * bind takes the fragment's view as Kotlin reads it (View?), so its parameter carries no
 * @NonNull; a null view throws NullPointerException.
 */
public final class ReminderFragBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton reminderAdd;

  @NonNull
  public final RecyclerView reminders;

  private ReminderFragBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton reminderAdd, @NonNull RecyclerView reminders) {
    this.rootView = rootView;
    this.reminderAdd = reminderAdd;
    this.reminders = reminders;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the explicit addView rather than by the inflater, so a true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.reminder_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderFragBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    int id;
    // If both ids are missing, only reminder_add is reported, since the search stops at the first
    // miss.
    missingId: {
      id = R.id.reminder_add;
      FloatingActionButton reminderAdd = ViewBindings.findChildViewById(rootView, id);
      if (reminderAdd == null) {
        break missingId;
      }

      id = R.id.reminders;
      RecyclerView reminders = ViewBindings.findChildViewById(rootView, id);
      if (reminders == null) {
        break missingId;
      }

      // The FrameLayout cast is the last check; a root of another type passes both lookups and
      // then throws ClassCastException.
      return new ReminderFragBinding((FrameLayout) rootView, reminderAdd, reminders);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

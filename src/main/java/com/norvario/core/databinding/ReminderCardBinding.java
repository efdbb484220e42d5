/*
 * Holds typed references to the six named child views of an inflated reminder_card tree under a
 * CardView root. inflate builds the tree and passes it to bind. bind looks up each child by id in
 * a fixed order and either returns a binding with all six fields set or throws, naming the first
 * id it could not find. Callers read the views through the public final fields; nothing here sets
 * text, colours or listeners.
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

/**
 * Binding for R.layout.reminder_card, one reminder in the list, with its two colour indicators.
 */
public final class ReminderCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Both indicators are typed as plain View, so only View members such as background and
   * visibility are reachable on them without a cast.
   */
  @NonNull
  public final View indicator;

  @NonNull
  public final View indicatorH;

  @NonNull
  public final ImageView reminderClose;

  @NonNull
  public final ImageView reminderEdit;

  @NonNull
  public final TextView reminderStartDate;

  @NonNull
  public final TextView reminderTitle;

  private ReminderCardBinding(@NonNull CardView rootView, @NonNull View indicator,
      @NonNull View indicatorH, @NonNull ImageView reminderClose, @NonNull ImageView reminderEdit,
      @NonNull TextView reminderStartDate, @NonNull TextView reminderTitle) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.indicatorH = indicatorH;
    this.reminderClose = reminderClose;
    this.reminderEdit = reminderEdit;
    this.reminderStartDate = reminderStartDate;
    this.reminderTitle = reminderTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand only when attachToParent is true; with
    // that flag set, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.reminder_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declared order and stop at the first miss. If reminder_close and
    // reminder_title are both absent, the message names reminder_close, because id was last set
    // there before the break.
    missingId: {
      id = R.id.indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.indicator_h;
      View indicatorH = ViewBindings.findChildViewById(rootView, id);
      if (indicatorH == null) {
        break missingId;
      }

      id = R.id.reminder_close;
      ImageView reminderClose = ViewBindings.findChildViewById(rootView, id);
      if (reminderClose == null) {
        break missingId;
      }

      id = R.id.reminder_edit;
      ImageView reminderEdit = ViewBindings.findChildViewById(rootView, id);
      if (reminderEdit == null) {
        break missingId;
      }

      id = R.id.reminder_start_date;
      TextView reminderStartDate = ViewBindings.findChildViewById(rootView, id);
      if (reminderStartDate == null) {
        break missingId;
      }

      id = R.id.reminder_title;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CardView; another root type throws
      // ClassCastException here, and only after all six children were found.
      return new ReminderCardBinding((CardView) rootView, indicator, indicatorH, reminderClose,
          reminderEdit, reminderStartDate, reminderTitle);
    }
    // The message reports the resource name of whichever id was being looked up when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

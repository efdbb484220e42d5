/*
 * Wraps the eplan_checklist_item layout, a CardView holding seven required child views, in a
 * binding object. inflate produces the view tree and passes its root to bind. bind resolves each
 * child by id in a fixed order and builds the binding only once all seven are found, so every
 * field is non-null afterwards. A missing child ends the lookups and produces a
 * NullPointerException that names its id.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class EplanChecklistItemBinding implements ViewBinding {
  /**
   * getRoot returns this card; bind casts the given root to CardView, so the layout must have a
   * CardView at the top.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView eplanChecklistAdd;

  @NonNull
  public final RelativeLayout eplanChecklistCounterLayout;

  /**
   * Must be a MaterialIconView in the layout; findChildViewById gives back whatever view carries
   * the id, and bind assigns it to this type.
   */
  @NonNull
  public final MaterialIconView eplanChecklistInfo;

  @NonNull
  public final TextView eplanChecklistQuantity;

  @NonNull
  public final TextView eplanChecklistRemove;

  @NonNull
  public final AppCompatTextView eplanChecklistTitle;

  @NonNull
  public final TextView eplanChecklistUnits;

  /**
   * Private so that bind is the only route in; it assigns references without further checks.
   */
  private EplanChecklistItemBinding(@NonNull CardView rootView, @NonNull TextView eplanChecklistAdd,
      @NonNull RelativeLayout eplanChecklistCounterLayout,
      @NonNull MaterialIconView eplanChecklistInfo, @NonNull TextView eplanChecklistQuantity,
      @NonNull TextView eplanChecklistRemove, @NonNull AppCompatTextView eplanChecklistTitle,
      @NonNull TextView eplanChecklistUnits) {
    this.rootView = rootView;
    this.eplanChecklistAdd = eplanChecklistAdd;
    this.eplanChecklistCounterLayout = eplanChecklistCounterLayout;
    this.eplanChecklistInfo = eplanChecklistInfo;
    this.eplanChecklistQuantity = eplanChecklistQuantity;
    this.eplanChecklistRemove = eplanChecklistRemove;
    this.eplanChecklistTitle = eplanChecklistTitle;
    this.eplanChecklistUnits = eplanChecklistUnits;
  }

  /**
   * Returns the CardView type rather than plain View, so callers get card methods directly.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanChecklistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanChecklistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true, so the returned view is the card
    // rather than parent; parent must then be non-null for addView.
    View root = inflater.inflate(R.layout.eplan_checklist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanChecklistItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in a fixed order and stop at the first null. For instance, if
    // eplan_checklist_info is missing, id ends at R.id.eplan_checklist_info after add and
    // counter_layout were found, and that id is reported.
    missingId: {
      id = R.id.eplan_checklist_add;
      TextView eplanChecklistAdd = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistAdd == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_counter_layout;
      RelativeLayout eplanChecklistCounterLayout = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistCounterLayout == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_info;
      MaterialIconView eplanChecklistInfo = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistInfo == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_quantity;
      TextView eplanChecklistQuantity = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistQuantity == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_remove;
      TextView eplanChecklistRemove = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistRemove == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_title;
      AppCompatTextView eplanChecklistTitle = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistTitle == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_units;
      TextView eplanChecklistUnits = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistUnits == null) {
        break missingId;
      }

      // All seven lookups have succeeded here; a root that is not a CardView fails the cast with
      // ClassCastException.
      return new EplanChecklistItemBinding((CardView) rootView, eplanChecklistAdd,
          eplanChecklistCounterLayout, eplanChecklistInfo, eplanChecklistQuantity,
          eplanChecklistRemove, eplanChecklistTitle, eplanChecklistUnits);
    }
    // getResourceName converts the id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

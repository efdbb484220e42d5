/*
 * Binds the eplan_checklist_item_bool layout, a CardView with five required children that include
 * a CheckBox. inflate creates the tree and defers to bind. bind fetches each child by id, stops at
 * the first one that is absent, and reports it in a NullPointerException. The private constructor
 * runs only after every lookup has returned a view.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class EplanChecklistItemBoolBinding implements ViewBinding {
  /**
   * Root card returned by getRoot; bind requires the passed root to be a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout eplanChecklistButton;

  @NonNull
  public final MaterialIconView eplanChecklistInfo;

  @NonNull
  public final AppCompatTextView eplanChecklistTitle;

  /**
   * Looked up as a CheckBox, so the view with this id in the layout must be a CheckBox or a
   * subclass of it.
   */
  @NonNull
  public final CheckBox eplanChecklistToggle;

  @NonNull
  public final TextView eplanChecklistUnits;

  private EplanChecklistItemBoolBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout eplanChecklistButton, @NonNull MaterialIconView eplanChecklistInfo,
      @NonNull AppCompatTextView eplanChecklistTitle, @NonNull CheckBox eplanChecklistToggle,
      @NonNull TextView eplanChecklistUnits) {
    this.rootView = rootView;
    this.eplanChecklistButton = eplanChecklistButton;
    this.eplanChecklistInfo = eplanChecklistInfo;
    this.eplanChecklistTitle = eplanChecklistTitle;
    this.eplanChecklistToggle = eplanChecklistToggle;
    this.eplanChecklistUnits = eplanChecklistUnits;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Creates the tree without a parent, so it is left unattached and carries no parent-derived
   * layout params.
   */
  @NonNull
  public static EplanChecklistItemBoolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanChecklistItemBoolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so inflate returns the layout root; attaching happens by hand
    // next, which needs a non-null parent.
    View root = inflater.inflate(R.layout.eplan_checklist_item_bool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose subtree holds the five ids; returns a binding only when all are
   * present.
   */
  @NonNull
  public static EplanChecklistItemBoolBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Breaking out keeps id at the failing lookup. For example, if eplan_checklist_title is
    // missing, button and info have been found, id holds R.id.eplan_checklist_title, and that name
    // appears in the exception.
    missingId: {
      id = R.id.eplan_checklist_button;
      RelativeLayout eplanChecklistButton = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistButton == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_info;
      MaterialIconView eplanChecklistInfo = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistInfo == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_title;
      AppCompatTextView eplanChecklistTitle = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistTitle == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_toggle;
      CheckBox eplanChecklistToggle = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistToggle == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_units;
      TextView eplanChecklistUnits = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistUnits == null) {
        break missingId;
      }

      // All five views exist at this point; the cast of the root to CardView throws
      // ClassCastException if the layout's top element is something else.
      return new EplanChecklistItemBoolBinding((CardView) rootView, eplanChecklistButton,
          eplanChecklistInfo, eplanChecklistTitle, eplanChecklistToggle, eplanChecklistUnits);
    }
    // Resolves the numeric id to its resource name so the error identifies the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

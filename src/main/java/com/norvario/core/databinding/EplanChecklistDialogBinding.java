/*
 * Holds typed references to the views of the eplan_checklist_dialog layout so callers reach each
 * control through a field instead of a lookup by id. Both inflate overloads build the layout and
 * hand its root to bind. bind looks up twenty required children by id in a fixed order, and only
 * when every one is found does it pass them with the root to the private constructor. Because the
 * fields are final and set once, a binding stays tied to the view tree it was built from. If a
 * view is absent, binding stops at the first missing id and throws a NullPointerException that
 * names it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Instances come only from inflate or bind, because the constructor is private; getRoot lets the
 * caller hand the whole tree to whatever displays it.
 */
public final class EplanChecklistDialogBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value getRoot returns; bind casts the passed view to
   * LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's declared type must match the view class the layout gives that id:
   * findChildViewById returns whatever view carries the id, and a mismatch surfaces as a
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final AppCompatTextView checklistDescription;

  @NonNull
  public final EditText checklistDescriptionInput;

  @NonNull
  public final AppCompatTextView checklistNotes;

  @NonNull
  public final EditText checklistNotesInput;

  @NonNull
  public final AppCompatTextView checklistTitle;

  @NonNull
  public final EditText checklistTitleInput;

  @NonNull
  public final AppCompatTextView checklistType;

  @NonNull
  public final Spinner checklistTypeSpinner;

  @NonNull
  public final AppCompatTextView checklistUnits;

  @NonNull
  public final EditText checklistUnitsInput;

  @NonNull
  public final TextView eplanChecklistAdd;

  @NonNull
  public final RelativeLayout eplanChecklistButton;

  @NonNull
  public final RelativeLayout eplanChecklistCounterLayout;

  /**
   * eplanChecklistMax is looked up as a TextView but eplanChecklistMin as an EditText, so the two
   * cannot be swapped in the layout without changing these types.
   */
  @NonNull
  public final TextView eplanChecklistMax;

  @NonNull
  public final EditText eplanChecklistMaxInput;

  @NonNull
  public final EditText eplanChecklistMin;

  @NonNull
  public final RelativeLayout eplanChecklistMinMaxlayout;

  @NonNull
  public final TextView eplanChecklistQuantity;

  @NonNull
  public final TextView eplanChecklistRemove;

  @NonNull
  public final CheckBox eplanChecklistToggle;

  /**
   * Only stores references. All lookups and null checks happen in bind first, so every field is
   * non-null once the object exists.
   */
  private EplanChecklistDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView checklistDescription,
      @NonNull EditText checklistDescriptionInput, @NonNull AppCompatTextView checklistNotes,
      @NonNull EditText checklistNotesInput, @NonNull AppCompatTextView checklistTitle,
      @NonNull EditText checklistTitleInput, @NonNull AppCompatTextView checklistType,
      @NonNull Spinner checklistTypeSpinner, @NonNull AppCompatTextView checklistUnits,
      @NonNull EditText checklistUnitsInput, @NonNull TextView eplanChecklistAdd,
      @NonNull RelativeLayout eplanChecklistButton,
      @NonNull RelativeLayout eplanChecklistCounterLayout, @NonNull TextView eplanChecklistMax,
      @NonNull EditText eplanChecklistMaxInput, @NonNull EditText eplanChecklistMin,
      @NonNull RelativeLayout eplanChecklistMinMaxlayout,
      @NonNull TextView eplanChecklistQuantity, @NonNull TextView eplanChecklistRemove,
      @NonNull CheckBox eplanChecklistToggle) {
    this.rootView = rootView;
    this.checklistDescription = checklistDescription;
    this.checklistDescriptionInput = checklistDescriptionInput;
    this.checklistNotes = checklistNotes;
    this.checklistNotesInput = checklistNotesInput;
    this.checklistTitle = checklistTitle;
    this.checklistTitleInput = checklistTitleInput;
    this.checklistType = checklistType;
    this.checklistTypeSpinner = checklistTypeSpinner;
    this.checklistUnits = checklistUnits;
    this.checklistUnitsInput = checklistUnitsInput;
    this.eplanChecklistAdd = eplanChecklistAdd;
    this.eplanChecklistButton = eplanChecklistButton;
    this.eplanChecklistCounterLayout = eplanChecklistCounterLayout;
    this.eplanChecklistMax = eplanChecklistMax;
    this.eplanChecklistMaxInput = eplanChecklistMaxInput;
    this.eplanChecklistMin = eplanChecklistMin;
    this.eplanChecklistMinMaxlayout = eplanChecklistMinMaxlayout;
    this.eplanChecklistQuantity = eplanChecklistQuantity;
    this.eplanChecklistRemove = eplanChecklistRemove;
    this.eplanChecklistToggle = eplanChecklistToggle;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers can use the root without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and does not attach. With a null parent the inflater has no container to
   * build the root's layout params from, so layout attributes on the root element take effect only
   * once the view is added somewhere.
   */
  @NonNull
  public static EplanChecklistDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it receives
   * addView.
   */
  @NonNull
  public static EplanChecklistDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and attaches by hand below. This way parent still supplies
    // layout params, while inflate returns the layout's own root rather than the parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.eplan_checklist_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere. It makes twenty lookups and returns a binding only
   * when all of them succeed.
   */
  @NonNull
  public static EplanChecklistDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Labeled block: each break skips the return and lands on the error path, with id still
    // holding the last value assigned. For example, if checklist_notes is absent, the two
    // description lookups pass, id becomes R.id.checklist_notes, that lookup yields null, and the
    // exception names checklist_notes; later views are never checked.
    missingId: {
      id = R.id.checklist_description;
      // findChildViewById searches below rootView for the id and returns null when no child has
      // it; the check below turns that null into a break.
      AppCompatTextView checklistDescription = ViewBindings.findChildViewById(rootView, id);
      if (checklistDescription == null) {
        break missingId;
      }

      id = R.id.checklist_description_input;
      EditText checklistDescriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (checklistDescriptionInput == null) {
        break missingId;
      }

      id = R.id.checklist_notes;
      AppCompatTextView checklistNotes = ViewBindings.findChildViewById(rootView, id);
      if (checklistNotes == null) {
        break missingId;
      }

      id = R.id.checklist_notes_input;
      EditText checklistNotesInput = ViewBindings.findChildViewById(rootView, id);
      if (checklistNotesInput == null) {
        break missingId;
      }

      id = R.id.checklist_title;
      AppCompatTextView checklistTitle = ViewBindings.findChildViewById(rootView, id);
      if (checklistTitle == null) {
        break missingId;
      }

      id = R.id.checklist_title_input;
      EditText checklistTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (checklistTitleInput == null) {
        break missingId;
      }

      id = R.id.checklist_type;
      AppCompatTextView checklistType = ViewBindings.findChildViewById(rootView, id);
      if (checklistType == null) {
        break missingId;
      }

      id = R.id.checklist_type_spinner;
      Spinner checklistTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (checklistTypeSpinner == null) {
        break missingId;
      }

      id = R.id.checklist_units;
      AppCompatTextView checklistUnits = ViewBindings.findChildViewById(rootView, id);
      if (checklistUnits == null) {
        break missingId;
      }

      id = R.id.checklist_units_input;
      EditText checklistUnitsInput = ViewBindings.findChildViewById(rootView, id);
      if (checklistUnitsInput == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_add;
      TextView eplanChecklistAdd = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistAdd == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_button;
      RelativeLayout eplanChecklistButton = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistButton == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_counter_layout;
      RelativeLayout eplanChecklistCounterLayout = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistCounterLayout == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_max;
      TextView eplanChecklistMax = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistMax == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_max_input;
      EditText eplanChecklistMaxInput = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistMaxInput == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_min;
      EditText eplanChecklistMin = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistMin == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_minMaxlayout;
      RelativeLayout eplanChecklistMinMaxlayout = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistMinMaxlayout == null) {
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

      id = R.id.eplan_checklist_toggle;
      CheckBox eplanChecklistToggle = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistToggle == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new EplanChecklistDialogBinding((LinearLayout) rootView, checklistDescription,
          checklistDescriptionInput, checklistNotes, checklistNotesInput, checklistTitle,
          checklistTitleInput, checklistType, checklistTypeSpinner, checklistUnits,
          checklistUnitsInput, eplanChecklistAdd, eplanChecklistButton, eplanChecklistCounterLayout,
          eplanChecklistMax, eplanChecklistMaxInput, eplanChecklistMin, eplanChecklistMinMaxlayout,
          eplanChecklistQuantity, eplanChecklistRemove, eplanChecklistToggle);
    }
    // getResourceName gives the id's full name in package:type/entry form, so the message points
    // at a layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

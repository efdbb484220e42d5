/*
 * Maps the eplan_checklist_item_minmax layout, a CardView, onto six typed fields. inflate builds
 * the tree and passes the root to bind. bind looks up each required child in a fixed order and
 * hands them to the private constructor only when all six are found. On the first absent id it
 * throws a NullPointerException carrying that id's resource name.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class EplanChecklistItemMinmaxBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming root to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialIconView eplanChecklistInfo;

  /**
   * eplanChecklistMax is bound as a TextView and eplanChecklistMin as an EditText, so only the min
   * view is typed for text entry; the layout's views must keep these classes.
   */
  @NonNull
  public final TextView eplanChecklistMax;

  @NonNull
  public final EditText eplanChecklistMin;

  @NonNull
  public final RelativeLayout eplanChecklistMinMaxlayout;

  @NonNull
  public final AppCompatTextView eplanChecklistTitle;

  @NonNull
  public final TextView eplanChecklistUnits;

  /**
   * Stores the already checked references. Because bind runs first, none of the fields can be
   * null.
   */
  private EplanChecklistItemMinmaxBinding(@NonNull CardView rootView,
      @NonNull MaterialIconView eplanChecklistInfo, @NonNull TextView eplanChecklistMax,
      @NonNull EditText eplanChecklistMin,
      @NonNull RelativeLayout eplanChecklistMinMaxlayout,
      @NonNull AppCompatTextView eplanChecklistTitle, @NonNull TextView eplanChecklistUnits) {
    this.rootView = rootView;
    this.eplanChecklistInfo = eplanChecklistInfo;
    this.eplanChecklistMax = eplanChecklistMax;
    this.eplanChecklistMin = eplanChecklistMin;
    this.eplanChecklistMinMaxlayout = eplanChecklistMinMaxlayout;
    this.eplanChecklistTitle = eplanChecklistTitle;
    this.eplanChecklistUnits = eplanChecklistUnits;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanChecklistItemMinmaxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanChecklistItemMinmaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is the card; when attachToParent is true,
    // parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.eplan_checklist_item_minmax, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanChecklistItemMinmaxBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each failed lookup breaks out with id still set to that view. For example, if
    // eplan_checklist_minMaxlayout is absent, info, max and min have already been found, and the
    // error names eplan_checklist_minMaxlayout.
    missingId: {
      id = R.id.eplan_checklist_info;
      MaterialIconView eplanChecklistInfo = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistInfo == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_max;
      TextView eplanChecklistMax = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistMax == null) {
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

      // Reached only when all six lookups found their views; a root that is not a CardView fails
      // the cast here.
      return new EplanChecklistItemMinmaxBinding((CardView) rootView, eplanChecklistInfo,
          eplanChecklistMax, eplanChecklistMin, eplanChecklistMinMaxlayout, eplanChecklistTitle,
          eplanChecklistUnits);
    }
    // The id is turned into its package:type/entry name so the exception text identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

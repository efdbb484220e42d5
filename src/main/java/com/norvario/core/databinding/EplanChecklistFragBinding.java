/*
 * Gives typed access to the five views of the eplan_checklist_frag layout, whose root is a
 * ScrollView. The inflate overloads build the layout and delegate to bind. bind checks each
 * required id in turn and constructs the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Created only through inflate or bind, since the constructor is private and the fields are final.
 */
public final class EplanChecklistFragBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to ScrollView, so the layout's top element must be
   * one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView eplanChecklistPersonal;

  /**
   * The declared type comes from the material icon library; the view with this id in the layout
   * must be a MaterialIconView, or assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialIconView eplanChecklistPlus;

  @NonNull
  public final RecyclerView eplanChecklistRedcross;

  @NonNull
  public final RelativeLayout myChecklistRoot;

  @NonNull
  public final RelativeLayout redcrossChecklistRoot;

  private EplanChecklistFragBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView eplanChecklistPersonal, @NonNull MaterialIconView eplanChecklistPlus,
      @NonNull RecyclerView eplanChecklistRedcross, @NonNull RelativeLayout myChecklistRoot,
      @NonNull RelativeLayout redcrossChecklistRoot) {
    this.rootView = rootView;
    this.eplanChecklistPersonal = eplanChecklistPersonal;
    this.eplanChecklistPlus = eplanChecklistPlus;
    this.eplanChecklistRedcross = eplanChecklistRedcross;
    this.myChecklistRoot = myChecklistRoot;
    this.redcrossChecklistRoot = redcrossChecklistRoot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanChecklistFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanChecklistFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView so that inflate returns the layout root, not the
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.eplan_checklist_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanChecklistFragBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each break exits with id set to the view just looked up. For example, if
    // eplan_checklist_plus is missing, eplan_checklist_personal has already been found, and the
    // error names eplan_checklist_plus.
    missingId: {
      id = R.id.eplan_checklist_personal;
      RecyclerView eplanChecklistPersonal = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistPersonal == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_plus;
      MaterialIconView eplanChecklistPlus = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistPlus == null) {
        break missingId;
      }

      id = R.id.eplan_checklist_redcross;
      RecyclerView eplanChecklistRedcross = ViewBindings.findChildViewById(rootView, id);
      if (eplanChecklistRedcross == null) {
        break missingId;
      }

      id = R.id.my_checklist_root;
      RelativeLayout myChecklistRoot = ViewBindings.findChildViewById(rootView, id);
      if (myChecklistRoot == null) {
        break missingId;
      }

      id = R.id.redcross_checklist_root;
      RelativeLayout redcrossChecklistRoot = ViewBindings.findChildViewById(rootView, id);
      if (redcrossChecklistRoot == null) {
        break missingId;
      }

      // Only reached when all five lookups returned non-null views.
      return new EplanChecklistFragBinding((ScrollView) rootView, eplanChecklistPersonal,
          eplanChecklistPlus, eplanChecklistRedcross, myChecklistRoot, redcrossChecklistRoot);
    }
    // Turns the numeric id into its resource name so the exception shows which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the eplan_imokay_frag layout, whose root is a NestedScrollView, and exposes eleven child
 * views. These are two RecyclerViews, five buttons, a check box, two text views and a
 * RelativeLayout. Inflation always ends in bind, which walks the ids in a fixed order and stops at
 * the first absent one. The object only caches final references into one view tree, so each newly
 * inflated tree needs its own binding.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanImokayFragBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView eplanImokayContacts;

  @NonNull
  public final RecyclerView eplanImokayDisasters;

  @NonNull
  public final Button eplanImokaySubmitADamageReport;

  @NonNull
  public final Button eplanImokayWhereAmI;

  /**
   * Declared as AppCompatButton, unlike the plain Button fields. If the view found for
   * imokay_add_contact is of another type, the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatButton imokayAddContact;

  @NonNull
  public final Button imokayButton;

  @NonNull
  public final AppCompatCheckBox imokayLocationStatus;

  @NonNull
  public final AppCompatTextView imokaySendTo;

  @NonNull
  public final Button ineedhelpButton;

  /**
   * Despite its name, statusRoot is a child RelativeLayout found by id. The binding's own root is
   * rootView, which getRoot returns.
   */
  @NonNull
  public final RelativeLayout statusRoot;

  /**
   * tipsRoot is a text view, not a layout, and likewise sits below rootView.
   */
  @NonNull
  public final AppCompatTextView tipsRoot;

  /**
   * The constructor is private and is called only from bind after every null check passes, so each
   * field of an instance is non-null.
   */
  private EplanImokayFragBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView eplanImokayContacts, @NonNull RecyclerView eplanImokayDisasters,
      @NonNull Button eplanImokaySubmitADamageReport, @NonNull Button eplanImokayWhereAmI,
      @NonNull AppCompatButton imokayAddContact, @NonNull Button imokayButton,
      @NonNull AppCompatCheckBox imokayLocationStatus, @NonNull AppCompatTextView imokaySendTo,
      @NonNull Button ineedhelpButton, @NonNull RelativeLayout statusRoot,
      @NonNull AppCompatTextView tipsRoot) {
    this.rootView = rootView;
    this.eplanImokayContacts = eplanImokayContacts;
    this.eplanImokayDisasters = eplanImokayDisasters;
    this.eplanImokaySubmitADamageReport = eplanImokaySubmitADamageReport;
    this.eplanImokayWhereAmI = eplanImokayWhereAmI;
    this.imokayAddContact = imokayAddContact;
    this.imokayButton = imokayButton;
    this.imokayLocationStatus = imokayLocationStatus;
    this.imokaySendTo = imokaySendTo;
    this.ineedhelpButton = ineedhelpButton;
    this.statusRoot = statusRoot;
    this.tipsRoot = tipsRoot;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanImokayFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanImokayFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation and attachment are kept separate so that bind always gets the layout root, whether
    // or not the caller attaches.
    View root = inflater.inflate(R.layout.eplan_imokay_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanImokayFragBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    // Each step assigns id before its lookup so that, on a break, id names the view that was
    // missing rather than the previous one. For example, if only tips_root is absent, ten lookups
    // succeed and the message names tips_root.
    missingId: {
      id = R.id.eplan_imokay_contacts;
      RecyclerView eplanImokayContacts = ViewBindings.findChildViewById(rootView, id);
      if (eplanImokayContacts == null) {
        break missingId;
      }

      id = R.id.eplan_imokay_disasters;
      RecyclerView eplanImokayDisasters = ViewBindings.findChildViewById(rootView, id);
      if (eplanImokayDisasters == null) {
        break missingId;
      }

      id = R.id.eplan_imokay_submit_a_damage_report;
      Button eplanImokaySubmitADamageReport = ViewBindings.findChildViewById(rootView, id);
      if (eplanImokaySubmitADamageReport == null) {
        break missingId;
      }

      id = R.id.eplan_imokay_where_am_i;
      Button eplanImokayWhereAmI = ViewBindings.findChildViewById(rootView, id);
      if (eplanImokayWhereAmI == null) {
        break missingId;
      }

      id = R.id.imokay_add_contact;
      AppCompatButton imokayAddContact = ViewBindings.findChildViewById(rootView, id);
      if (imokayAddContact == null) {
        break missingId;
      }

      id = R.id.imokay_button;
      Button imokayButton = ViewBindings.findChildViewById(rootView, id);
      if (imokayButton == null) {
        break missingId;
      }

      id = R.id.imokay_location_status;
      AppCompatCheckBox imokayLocationStatus = ViewBindings.findChildViewById(rootView, id);
      if (imokayLocationStatus == null) {
        break missingId;
      }

      id = R.id.imokay_send_to;
      AppCompatTextView imokaySendTo = ViewBindings.findChildViewById(rootView, id);
      if (imokaySendTo == null) {
        break missingId;
      }

      id = R.id.ineedhelp_button;
      Button ineedhelpButton = ViewBindings.findChildViewById(rootView, id);
      if (ineedhelpButton == null) {
        break missingId;
      }

      id = R.id.status_root;
      RelativeLayout statusRoot = ViewBindings.findChildViewById(rootView, id);
      if (statusRoot == null) {
        break missingId;
      }

      id = R.id.tips_root;
      AppCompatTextView tipsRoot = ViewBindings.findChildViewById(rootView, id);
      if (tipsRoot == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast assumes the layout root is a
      // NestedScrollView.
      return new EplanImokayFragBinding((NestedScrollView) rootView, eplanImokayContacts,
          eplanImokayDisasters, eplanImokaySubmitADamageReport, eplanImokayWhereAmI,
          imokayAddContact, imokayButton, imokayLocationStatus, imokaySendTo, ineedhelpButton,
          statusRoot, tipsRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers of inflate or bind never receive a
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

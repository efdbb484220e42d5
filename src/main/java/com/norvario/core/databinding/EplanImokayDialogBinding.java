/*
 * Binds the eplan_imokay_dialog layout, a LinearLayout holding an import button and two
 * label-and-input pairs, one for a name and one for a phone. inflate creates the tree and defers
 * to bind. bind resolves the five children by id and returns an object exposing them as public
 * final fields. Callers work with the inputs and button directly through those references.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class EplanImokayDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button imokayImport;

  @NonNull
  public final AppCompatTextView imokayNameDialog;

  @NonNull
  public final EditText imokayNameDialogInput;

  @NonNull
  public final AppCompatTextView imokayPhoneDialog;

  @NonNull
  public final EditText imokayPhoneDialogInput;

  private EplanImokayDialogBinding(@NonNull LinearLayout rootView, @NonNull Button imokayImport,
      @NonNull AppCompatTextView imokayNameDialog, @NonNull EditText imokayNameDialogInput,
      @NonNull AppCompatTextView imokayPhoneDialog, @NonNull EditText imokayPhoneDialogInput) {
    this.rootView = rootView;
    this.imokayImport = imokayImport;
    this.imokayNameDialog = imokayNameDialog;
    this.imokayNameDialogInput = imokayNameDialogInput;
    this.imokayPhoneDialog = imokayPhoneDialog;
    this.imokayPhoneDialogInput = imokayPhoneDialogInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EplanImokayDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EplanImokayDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachment is a separate addView step, so bind sees the
    // layout root in both cases.
    View root = inflater.inflate(R.layout.eplan_imokay_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EplanImokayDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the shared error path, which reports the last looked-up id.
    int id;
    missingId: {
      // Lookups run in the order import, name label, name input, phone label, phone input. The
      // first null stops the chain, so only one missing id is reported. For example, a layout
      // lacking both inputs reports imokay_name_dialog_input.
      id = R.id.imokay_import;
      Button imokayImport = ViewBindings.findChildViewById(rootView, id);
      if (imokayImport == null) {
        break missingId;
      }

      id = R.id.imokay_name_dialog;
      AppCompatTextView imokayNameDialog = ViewBindings.findChildViewById(rootView, id);
      if (imokayNameDialog == null) {
        break missingId;
      }

      id = R.id.imokay_name_dialog_input;
      EditText imokayNameDialogInput = ViewBindings.findChildViewById(rootView, id);
      if (imokayNameDialogInput == null) {
        break missingId;
      }

      id = R.id.imokay_phone_dialog;
      AppCompatTextView imokayPhoneDialog = ViewBindings.findChildViewById(rootView, id);
      if (imokayPhoneDialog == null) {
        break missingId;
      }

      id = R.id.imokay_phone_dialog_input;
      EditText imokayPhoneDialogInput = ViewBindings.findChildViewById(rootView, id);
      if (imokayPhoneDialogInput == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root has another type fails here with
      // ClassCastException, not the missing-view error.
      return new EplanImokayDialogBinding((LinearLayout) rootView, imokayImport, imokayNameDialog,
          imokayNameDialogInput, imokayPhoneDialog, imokayPhoneDialogInput);
    }
    // getResourceName turns the numeric id into a readable package:type/entry string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

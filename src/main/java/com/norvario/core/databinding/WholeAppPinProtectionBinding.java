/*
 * Binds the whole_app_pin_protection layout to typed fields. inflate builds the view tree and
 * hands its root to bind. bind looks up fourteen descendant views by ID in a fixed order and
 * passes them, with the root, to the private constructor. Callers read the views through the
 * public final fields and get the top ConstraintLayout from getRoot. No state is kept beyond these
 * references, which never change after construction.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class WholeAppPinProtectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView buttonLoginCard;

  @NonNull
  public final ConstraintLayout buttonLoginColor;

  @NonNull
  public final ProgressBar buttonLoginSpinner;

  @NonNull
  public final TextView buttonLoginText;

  @NonNull
  public final CardView buttonRegisterCard;

  @NonNull
  public final TextView buttonRegisterText;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editUsername;

  @NonNull
  public final LinearLayout footerButtons;

  @NonNull
  public final ImageView footerImage;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final ImageView pinLogo;

  @NonNull
  public final ImageView qrButton;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no field is ever
   * null.
   */
  private WholeAppPinProtectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView buttonLoginCard, @NonNull ConstraintLayout buttonLoginColor,
      @NonNull ProgressBar buttonLoginSpinner, @NonNull TextView buttonLoginText,
      @NonNull CardView buttonRegisterCard, @NonNull TextView buttonRegisterText,
      @NonNull EditText editPassword, @NonNull EditText editUsername,
      @NonNull LinearLayout footerButtons, @NonNull ImageView footerImage,
      @NonNull TextView forgotPassword, @NonNull TextView loginText, @NonNull ImageView pinLogo,
      @NonNull ImageView qrButton) {
    this.rootView = rootView;
    this.buttonLoginCard = buttonLoginCard;
    this.buttonLoginColor = buttonLoginColor;
    this.buttonLoginSpinner = buttonLoginSpinner;
    this.buttonLoginText = buttonLoginText;
    this.buttonRegisterCard = buttonRegisterCard;
    this.buttonRegisterText = buttonRegisterText;
    this.editPassword = editPassword;
    this.editUsername = editUsername;
    this.footerButtons = footerButtons;
    this.footerImage = footerImage;
    this.forgotPassword = forgotPassword;
    this.loginText = loginText;
    this.pinLogo = pinLogo;
    this.qrButton = qrButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WholeAppPinProtectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WholeAppPinProtectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params suited to
    // that parent. It also returns the layout's own root instead of the parent, and bind needs
    // that root.
    View root = inflater.inflate(R.layout.whole_app_pin_protection, parent, false);
    // Attaching is a separate step, and it needs a non-null parent whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WholeAppPinProtectionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, then breaks out of this labeled block on null. The
    // code after the block reads id to name the view that was not found.
    missingId: {
      // Lookups run in this order, so only the first missing view is reported. If
      // button_login_card exists but button_login_color does not, the exception names
      // button_login_color and the later twelve lookups never run.
      id = R.id.button_login_card;
      CardView buttonLoginCard = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoginCard == null) {
        break missingId;
      }

      id = R.id.button_login_color;
      ConstraintLayout buttonLoginColor = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoginColor == null) {
        break missingId;
      }

      id = R.id.button_login_spinner;
      ProgressBar buttonLoginSpinner = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoginSpinner == null) {
        break missingId;
      }

      id = R.id.button_login_text;
      TextView buttonLoginText = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoginText == null) {
        break missingId;
      }

      id = R.id.button_register_card;
      CardView buttonRegisterCard = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegisterCard == null) {
        break missingId;
      }

      id = R.id.button_register_text;
      TextView buttonRegisterText = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegisterText == null) {
        break missingId;
      }

      id = R.id.edit_password;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edit_username;
      EditText editUsername = ViewBindings.findChildViewById(rootView, id);
      if (editUsername == null) {
        break missingId;
      }

      id = R.id.footer_buttons;
      LinearLayout footerButtons = ViewBindings.findChildViewById(rootView, id);
      if (footerButtons == null) {
        break missingId;
      }

      id = R.id.footer_image;
      ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
      if (footerImage == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.login_text;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.pin_logo;
      ImageView pinLogo = ViewBindings.findChildViewById(rootView, id);
      if (pinLogo == null) {
        break missingId;
      }

      id = R.id.qr_button;
      ImageView qrButton = ViewBindings.findChildViewById(rootView, id);
      if (qrButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // all fourteen descendants were found.
      return new WholeAppPinProtectionBinding((ConstraintLayout) rootView, buttonLoginCard,
          buttonLoginColor, buttonLoginSpinner, buttonLoginText, buttonRegisterCard,
          buttonRegisterText, editPassword, editUsername, footerButtons, footerImage,
          forgotPassword, loginText, pinLogo, qrButton);
    }
    // getResourceName turns the integer ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends here as a NullPointerException, so a binding is never returned with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

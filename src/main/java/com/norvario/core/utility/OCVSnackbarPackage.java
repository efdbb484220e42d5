/*
 * Bundles a snackbar message, given as a string resource id or literal text, with a click action
 * and an optional dismiss action. The unused message form keeps its default of -1 or an empty
 * string.
 */
package com.norvario.core.utility;

import android.view.View;

import com.norvario.core.transactions.Delegate;

public class OCVSnackbarPackage {

  private int resId = -1;
  private String text = "";
  private Delegate delegate = null, onDismiss = null;

  public OCVSnackbarPackage(int resId, Delegate action) {
    this.resId = resId;
    this.delegate = action;
  }

  public OCVSnackbarPackage(int resId, Delegate action, Delegate onDismiss) {
    this.resId = resId;
    this.delegate = action;
    this.onDismiss = onDismiss;
  }

  public OCVSnackbarPackage(String text, Delegate action) {
    this.text = text;
    this.delegate = action;
  }

  public OCVSnackbarPackage(String text, Delegate action, Delegate onDismiss) {
    this.text = text;
    this.delegate = action;
    this.onDismiss = onDismiss;
  }

  public int getResID() { return this.resId; }

  public String getText() { return this.text; }

  /**
   * Each call returns a new listener that runs delegate on click; a null action fails only when
   * the click happens.
   */
  public View.OnClickListener getAction() { return v -> delegate.execute(); }

  public void onDismiss(){
    if(onDismiss != null)
      onDismiss.execute();
  }
}

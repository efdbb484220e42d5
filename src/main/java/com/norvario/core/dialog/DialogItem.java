/*
 * Describes one dialog row: one or two label texts, an optional options list, primary and
 * secondary actions each given as an Intent or a Delegate, an optional icon or resource id, an
 * integer type and a toggle flag. The many constructors each fill one combination and leave the
 * rest null, false or -1, so readers of a row check which getter returned a value. Four of the
 * five public constructors leave type at -1. From outside the class, only the toggle state can
 * change after construction.
 */
package com.norvario.core.dialog;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

import java.util.ArrayList;

public class DialogItem {
    private Delegate delegate;
    private Delegate delegateSecondary;
    private String text;
    private ArrayList<String> options;
    private String text2;
    private Intent intent;
    private Intent intentSecondary;
    /**
     * -1 marks a row built without an explicit type.
     */
    private int type = -1;
    /**
     * -1 marks a row with no resource id; only the constructors taking resId set it.
     */
    private int resId = -1;
    private boolean toggled;
    private Drawable icon;

    protected DialogItem() {

    }


    /**
     * Both actions are Intents; no delegate is set.
     */
    protected DialogItem(Intent intent, Intent intentSecondary, String text, String text2, int type) {
        this.intent = intent;
        this.intentSecondary = intentSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    /**
     * A primary Intent paired with a secondary Delegate.
     */
    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, int resId, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.resId = resId;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Intent intent, Delegate delegateSecondary, String text, String text2, int type) {
        this.intent = intent;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    public DialogItem(Intent intent, String text) {
        this.intent = intent;
        this.text = text;
    }

    protected DialogItem(Intent intent, String text, int type) {
        this.intent = intent;
        this.text = text;
        this.type = type;
    }

    /**
     * The single Intent is stored as the secondary intent, so getIntent returns null for rows
     * built here and getSecondaryIntent returns the passed one.
     */
    protected DialogItem(Intent intent, String text, int resId, int type) {
        this.intentSecondary = intent;
        this.text = text;
        this.resId = resId;
        this.type = type;
    }

    /**
     * A primary Delegate paired with a secondary Intent.
     */
    protected DialogItem(Delegate delegate, Intent intentSecondary, String text, int type) {
        this.intentSecondary = intentSecondary;
        this.delegate = delegate;
        this.text = text;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, Intent intentSecondary, String text, String text2, int type) {
        this.delegate = delegate;
        this.intentSecondary = intentSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, Delegate delegateSecondary, String labelText, int type) {
        this.delegate = delegate;
        this.delegateSecondary = delegateSecondary;
        this.text = labelText;
        this.type = type;
    }

    protected DialogItem(Delegate delegate, Delegate delegateSecondary, String text, String text2, int type) {
        this.delegate = delegate;
        this.delegateSecondary = delegateSecondary;
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    /**
     * Sets the same fields as the (String, Delegate) constructor; only the parameter order
     * differs.
     */
    public DialogItem(Delegate delegate, String text) {
        this.text = text;
        this.delegate = delegate;
    }

    protected DialogItem(Delegate delegate, String text, int type) {
        this.text = text;
        this.delegate = delegate;
        this.type = type;
    }

    /**
     * The single Delegate is stored as the secondary delegate, so getDelegate returns null and
     * getSecondaryDelegate returns the passed one.
     */
    protected DialogItem(Delegate delegate, String label, int resId, int type) {
        this.delegateSecondary = delegate;
        this.text = label;
        this.resId = resId;
        this.type = type;
    }

    /**
     * The options list is stored as passed, not copied, so changes the caller makes to it later
     * show through getOptions.
     */
    protected DialogItem(Delegate delegate, String text, String text2, ArrayList<String> options, int type) {
        this.delegate = delegate;
        this.text = text;
        this.text2 = text2;
        this.options = options;
        this.type = type;
    }

    /**
     * Only this constructor sets an initial toggle state; the others start false until setToggled
     * is called.
     */
    protected DialogItem(Delegate delegate, String label, boolean toggled, int type) {
        this.delegate = delegate;
        this.text = label;
        this.toggled = toggled;
        this.type = type;
    }

    protected DialogItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public DialogItem(String title, Delegate delegate) {
        this.text = title;
        this.delegate = delegate;
    }

    public DialogItem(String title, Delegate delegate, Drawable icon) {
        this.text = title;
        this.delegate = delegate;
        this.icon = icon;
    }

    /**
     * The one public constructor that also sets the type.
     */
    public DialogItem(String title, Delegate delegate, Drawable icon, int type) {
        this.text = title;
        this.delegate = delegate;
        this.icon = icon;
        this.type = type;
    }

    protected DialogItem(String text, String text2, int type) {
        this.text = text;
        this.text2 = text2;
        this.type = type;
    }

    /**
     * Rows without any action: delegate, intents and secondary delegate stay null.
     */
    protected DialogItem(String text, String text2, ArrayList<String> options, int type) {
        this.text = text;
        this.text2 = text2;
        this.options = options;
        this.type = type;
    }

    protected DialogItem(String text, ArrayList<String> options, int type) {
        this.text = text;
        this.options = options;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getText2() {
        return text2;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public Intent getIntent() {
        return intent;
    }

    public Intent getSecondaryIntent() {
        return intentSecondary;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public Delegate getSecondaryDelegate() {
        return delegateSecondary;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    private void setText(String text) {
        this.text = text;
    }

    /**
     * Mutable through setToggled, so a row can reflect a switch change after it was built.
     */
    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public Drawable getIcon() {
        return icon;
    }
}

/*
 * Adds single-selection behavior on top of BaseToggleSwitch, tracking the selected button by its
 * index in checkedPosition, where -1 means nothing is selected. A user click on an unchecked
 * button unchecks the old one, records the new index, checks it, refreshes the separators and then
 * calls onChangeListener. setCheckedPosition sets the selection from code without calling the
 * listener. setBaseEntries builds a switch with exactly two entries.
 */
package com.norvario.core.components;

import android.content.Context;
import android.util.AttributeSet;

import com.llollox.androidtoggleswitch.widgets.BaseToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitchButton;

import java.util.Arrays;
import java.util.List;

public class OCVToggleSwitch extends BaseToggleSwitch {

    /**
     * Labels last passed to setBaseEntries; both are empty until it is called.
     */
    public String first = "", second = "";

    public int checkedPosition = -1;

    public ToggleSwitch.OnChangeListener onChangeListener = null;

    List entries;

    public OCVToggleSwitch(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onRedrawn() {
        // The bounds check means -1, or an index left over after the buttons changed, checks
        // nothing.
        if (this.checkedPosition >= 0 && this.checkedPosition < getButtons().size()) {
            ((ToggleSwitchButton) getButtons().get(this.checkedPosition)).check();
            ((ToggleSwitchButton) getButtons().get(this.checkedPosition)).setClickable(true);
        }
    }

    @Override
    public void onToggleSwitchClicked(ToggleSwitchButton switchButton) {
        // Clicking the button that is already checked, or clicking while the switch is disabled,
        // changes nothing and does not notify the listener.
        if (!switchButton.isChecked() && isEnabled()) {
            if (this.checkedPosition != -1) {
                ((ToggleSwitchButton) getButtons().get(this.checkedPosition)).uncheck();
            }
            this.checkedPosition = getButtons().indexOf(switchButton);
            // onRedrawn checks the newly recorded button and keeps it clickable before check() is
            // called on it directly.
            this.onRedrawn();
            switchButton.check();
            this.manageSeparatorVisiblity();
            if (onChangeListener != null) {
                onChangeListener.onToggleSwitchChanged(checkedPosition);
            }
        }
    }

    /**
     * Does not notify onChangeListener; with an out-of-range index every button is unchecked but
     * the index is still stored.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        for (int i = 0; i < getButtons().size(); i++) {
            ToggleSwitchButton button = (ToggleSwitchButton) getButtons().get(i);
            if (checkedPosition == i)
                button.check();
            else
                button.uncheck();
        }
        this.manageSeparatorVisiblity();
    }

    public void setOnChangeListener(ToggleSwitch.OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void setBaseEntries(String first, String second) {
        this.first = first;
        this.second = second;
        setEntries(Arrays.asList(first, second));
    }
}

// Stand-in for com.llollox.androidtoggleswitch (not served): holds the listener told which position of
// a toggle switch was checked.
package com.llollox.androidtoggleswitch.widgets;

public final class ToggleSwitch {
    private ToggleSwitch() {
    }

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }
}

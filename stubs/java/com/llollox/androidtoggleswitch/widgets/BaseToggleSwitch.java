// Stand-in for com.llollox.androidtoggleswitch (not served): a horizontal row of ToggleSwitchButtons,
// one per entry, with thin separators between them. A tap on a button goes to
// onToggleSwitchClicked; subclasses decide what is checked and are told by onRedrawn when the row
// was rebuilt.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToggleSwitch extends LinearLayout {
    private final ArrayList<ToggleSwitchButton> buttons = new ArrayList<>();
    private final ArrayList<View> separators = new ArrayList<>();

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    protected abstract void onRedrawn();

    public abstract void onToggleSwitchClicked(ToggleSwitchButton button);

    public List getButtons() {
        return buttons;
    }

    public void setEntries(List<String> entries) {
        removeAllViews();
        buttons.clear();
        separators.clear();
        int separatorWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        for (String entry : entries) {
            if (!buttons.isEmpty()) {
                View separator = new View(getContext());
                separator.setBackgroundColor(Color.LTGRAY);
                separators.add(separator);
                addView(separator, new LayoutParams(separatorWidth, LayoutParams.MATCH_PARENT));
            }
            final ToggleSwitchButton button = new ToggleSwitchButton(getContext(), entry);
            button.setOnClickListener(v -> onToggleSwitchClicked(button));
            buttons.add(button);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        manageSeparatorVisiblity();
        onRedrawn();
    }

    /** A separator shows only between two unchecked buttons. */
    protected void manageSeparatorVisiblity() {
        for (int i = 0; i < separators.size(); i++) {
            boolean besideChecked = buttons.get(i).isChecked() || buttons.get(i + 1).isChecked();
            separators.get(i).setVisibility(besideChecked ? INVISIBLE : VISIBLE);
        }
    }
}

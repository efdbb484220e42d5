/*
 * Bottom sheet showing a titled wheel of string choices; pressing the done button reports the
 * chosen index to a listener and closes the sheet. newInstance stores the title and values both in
 * fields and in the fragment arguments, while the listener lives only in a field.
 */
package com.norvario.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvario.core.R;

import java.util.ArrayList;

public class WheelPickerDialog extends BottomSheetDialogFragment {
    private NumberPicker.OnValueChangeListener valueChangeListener;
    ArrayList<String> values;

    String title;

    public static WheelPickerDialog newInstance(NumberPicker.OnValueChangeListener listener, String title, ArrayList<String> values) {
        WheelPickerDialog dialog = new WheelPickerDialog();
        dialog.valueChangeListener = listener;
        dialog.title = title;
        dialog.values = values;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("values", values);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_wheel_picker, container, false);
        // Arguments take precedence over the fields, so a fragment rebuilt from its saved
        // arguments still has its title and values.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            values = getArguments().getStringArrayList("values");
        }

        TextView titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        NumberPicker picker = view.findViewById(R.id.wheel_picker);
        // Indices 0 to size-1 map one-to-one to the displayed strings; with three values the wheel
        // spans 0 to 2. The list must be non-null and non-empty.
        picker.setWrapSelectorWheel(false);
        picker.setMinValue(0);
        picker.setMaxValue(values.size()-1);

        String values[] = new String[this.values.size()];
        this.values.toArray(values);

        picker.setDisplayedValues(values);

        Button doneButton = view.findViewById(R.id.done_button);

        // Old and new value are both the current index, since the wheel's movements aren't
        // reported. A rebuilt fragment has no listener, so then the click only dismisses.
        doneButton.setOnClickListener(clickedView -> {
            if (valueChangeListener != null) {
                valueChangeListener.onValueChange(picker, picker.getValue(), picker.getValue());
            }
            this.dismiss();
        });

        return view;
    }


}

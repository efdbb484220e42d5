// Stand-in for com.wdullaer.materialdatetimepicker (served only for the old support library): a
// framework DialogFragment showing the platform time picker, set to now, in 24-hour or AM/PM mode,
// that reports the picked time (seconds always 0) to its OnTimeSetListener.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new android.app.TimePickerDialog(getActivity(), getTheme(),
                (picker, hour, minute) -> {
                    if (listener != null) listener.onTimeSet(this, hour, minute, 0);
                },
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), is24HourMode);
    }
}

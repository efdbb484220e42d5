// Stand-in for com.wdullaer.materialdatetimepicker (served only for the old support library): a
// framework DialogFragment showing the platform date picker, set to today, that reports the picked
// date (month counted from 0) to its OnDateSetListener.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;

    public static DatePickerDialog newInstance(OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new android.app.DatePickerDialog(getActivity(), getTheme(),
                (picker, year, month, day) -> {
                    if (listener != null) listener.onDateSet(this, year, month, day);
                },
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}

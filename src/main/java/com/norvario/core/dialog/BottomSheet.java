/*
 * Bottom sheet whose content is the inflated bottom_sheet_root layout, passed to an optional
 * callback so the caller can fill it in.
 */
package com.norvario.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvario.core.R;
import com.norvario.core.transactions.ValueDelegate;

public class BottomSheet extends BottomSheetDialogFragment {

    private ValueDelegate<View> onBuildListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_root, container, false);
        // The listener is read only while the view is built, so it must be set before the sheet is
        // shown; without one the bare layout is returned.
        if (onBuildListener != null) {
            onBuildListener.execute(view);
        }
        return view;
    }

    public void setOnBuildListener(ValueDelegate<View> onBuildListener) {
        this.onBuildListener = onBuildListener;
    }
}

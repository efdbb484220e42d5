/*
 * Holds the label and icon views of one dialog list row, looked up by id in bindViews rather than
 * in the constructor.
 */
package com.norvario.core.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

/**
 * One row of an OCVDialog list: its label and its icon.
 */
public class DialogViewHolder extends BaseViewHolder {

    public TextView text;
    public ImageView icon;

    public DialogViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Both fields stay null until this runs; findViewById comes from BaseViewHolder.
     */
    @Override
    public void bindViews() {
        text = findViewById(R.id.dialog_item_text);
        icon = findViewById(R.id.dialog_item_icon);
    }
}

package com.norvario.core.base.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder whose subclasses look their views up in bindViews(), which the constructor calls.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Called from the constructor; subclasses assign their view fields here.
     */
    public void bindViews() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }
}

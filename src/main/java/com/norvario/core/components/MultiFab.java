/*
 * Shows a floating action button that opens and closes a vertical list of smaller icon buttons,
 * each running its own action when tapped. initView finds the list, hides it and makes the main
 * button toggle it, so setFabOptions relies on initView having run first because that is where
 * drawer is assigned. setFabOptions then installs a fresh adapter over the given icon/action
 * pairs. The main button and every row follow one tint rule: black when the app color equals
 * white, otherwise the app color.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;

import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class MultiFab extends BaseView {

    /**
     * List of option buttons; it is null until initView looks it up, and it starts hidden.
     */
    private RecyclerView drawer;

    public MultiFab(@NonNull Context context) {
        super(context);
    }

    public MultiFab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiFab(Context context, boolean autoInit) {
        super(context, autoInit);
    }

    public MultiFab(Context context, AttributeSet attrs, boolean autoInit) {
        super(context, attrs, autoInit);
    }

    public MultiFab(Context context, AttributeSet attrs, int defStyleAttr, boolean autoInit) {
        super(context, attrs, defStyleAttr, autoInit);
    }

    @Override
    protected void inflate() {
        // The layout must contain the fab, fab_icon and fab_drawer ids that initView and
        // setFabOptions look up.
        inflate(mAct, R.layout.fab_drawer, this);
    }

    /**
     * Each pair is an icon plus the action run when that row is tapped; each call replaces the
     * previous adapter, and calling it with no pairs leaves an empty list.
     */
    public void setFabOptions(Pair<MaterialDrawableBuilder.IconValue, Delegate>... items) {
        // The layout manager is only created on the first call, so repeated calls keep the same
        // one.
        if (drawer.getLayoutManager() == null) {
            drawer.setLayoutManager(new LinearLayoutManager(mAct));
        }
        View fab = findViewById(R.id.fab);
        // Compares raw color ints, so only an exact match with the white resource switches the
        // button to a black tint.
        if (mAct.getAppColor() == getResources().getColor(R.color.white))
            fab.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        else
            mAct.updateBGToAppColor(fab);
        // Arrays.asList only wraps the varargs array, and the new Vector copies it, so later
        // changes to the caller's array do not reach the list.
        drawer.setAdapter(new BaseAdapter<FabViewHolder, Pair<MaterialDrawableBuilder.IconValue, Delegate>>(mAct, drawer, new Vector<>(Arrays.asList(items)), R.layout.fab_normal) {
            @Override
            protected FabViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new FabViewHolder(getView(parent));
            }

            @Override
            public void onBind(FabViewHolder holder, Pair<MaterialDrawableBuilder.IconValue, Delegate> item, int position) {
                // Same tint rule as the main button, applied again on every bind because rows are
                // reused.
                if (MultiFab.this.mAct.getAppColor() == MultiFab.this.getResources().getColor(R.color.white))
                    holder.itemView.getBackground().setColorFilter(MultiFab.this.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                else
                    MultiFab.this.mAct.updateBGToAppColor(holder.itemView);
                holder.fabIcon.setIcon(item.first);
                // Tapping a row runs the Delegate stored in the pair's second slot.
                holder.itemView.setOnClickListener(v -> item.second.execute());
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        drawer = findViewById(R.id.fab_drawer);
        drawer.setVisibility(GONE);
        View fab = findViewById(R.id.fab);
        if (mAct.getAppColor() == getResources().getColor(R.color.white))
            fab.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        else
            mAct.updateBGToAppColor(fab);
        MaterialIconView icon = fab.findViewById(R.id.fab_icon);
        fab.setOnClickListener(v -> {
            // Visibility is flipped first, and the next line reads the new value: opening shows
            // CLOSE and closing shows DOTS_VERTICAL.
            drawer.setVisibility(drawer.getVisibility() == GONE ? VISIBLE : GONE);
            icon.setIcon(drawer.getVisibility() == GONE ? MaterialDrawableBuilder.IconValue.DOTS_VERTICAL : MaterialDrawableBuilder.IconValue.CLOSE);
        });

    }

    /**
     * Row holder for the option list; onBind uses the fabIcon that bindViews fills in to set each
     * row's icon.
     */
    class FabViewHolder extends BaseViewHolder {

        MaterialIconView fabIcon;

        public FabViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            fabIcon = findViewById(R.id.fab_icon);
        }

    }
}

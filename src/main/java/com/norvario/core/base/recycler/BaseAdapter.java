package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.Vector;

/**
 * RecyclerView adapter over a Vector of items that installs itself on the given RecyclerView
 * (with a vertical LinearLayoutManager when it has none) and can filter its items by text.
 * items holds what is shown; while a filter is applied the full list is kept aside.
 */
public abstract class BaseAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    public Vector<T> items;
    private Vector<T> unfiltered;
    private final Context adapterContext;
    private final int layoutId;

    public BaseAdapter(Context context, RecyclerView rv, Vector<T> items, int layoutId) {
        this.adapterContext = context != null ? context : (rv != null ? rv.getContext() : null);
        this.items = items != null ? items : new Vector<>();
        this.layoutId = layoutId;
        if (rv != null) {
            if (rv.getLayoutManager() == null) {
                rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
            }
            rv.setAdapter(this);
        }
    }

    protected abstract VH instantiateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBind(VH holder, T item, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return instantiateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Inflates the adapter's layout for parent without attaching it.
     */
    public View getView(ViewGroup parent) {
        return inflate(layoutId, parent);
    }

    public View inflate(int layoutRes, ViewGroup parent) {
        Context context = parent != null ? parent.getContext() : adapterContext;
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * Replaces the items, drops any filter and refreshes the list.
     */
    public void setItems(Vector<T> items) {
        this.items = items != null ? items : new Vector<>();
        unfiltered = null;
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        if (unfiltered != null && unfiltered != items) {
            unfiltered.add(item);
        }
        notifyItemInserted(items.size() - 1);
    }

    public void remove(T item) {
        int index = items.indexOf(item);
        if (unfiltered != null && unfiltered != items) {
            unfiltered.remove(item);
        }
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Shows only the items for which inFilter is true; an empty or null text shows all of them.
     * onEmpty or onNonEmpty runs afterwards.
     */
    public void filter(String text) {
        if (unfiltered == null) {
            unfiltered = items;
        }
        Vector<T> shown = new Vector<>();
        for (T item : unfiltered) {
            if (text == null || text.isEmpty() || inFilter(item, text)) {
                shown.add(item);
            }
        }
        items = shown;
        notifyDataSetChanged();
        if (items.isEmpty()) {
            onEmpty();
        } else {
            onNonEmpty();
        }
    }

    protected boolean inFilter(T item, String filter) {
        return String.valueOf(item).toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
    }

    protected void onEmpty() {
    }

    protected void onNonEmpty() {
    }
}

/*
 * Turns each PinType in the sorted vector into one legend row, showing its title and marker
 * bitmap. Row holders are created through the owning MapViewFragment2.
 */
package com.norvario.core.features.map_2

import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.PinType
import android.view.ViewGroup
import java.util.Vector

class LegendAdapter(private val fragment: MapViewFragment2,
                    private val recyclerView: RecyclerView,
                    private val sortedPinTypes: Vector<PinType>,
                    activity: CoordinatorActivity,
                    layoutId: Int)
    : BaseAdapter<MapViewFragment2.LegendViewHolder, PinType>(activity, recyclerView, sortedPinTypes, layoutId) {

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapViewFragment2.LegendViewHolder {
        // LegendViewHolder is an inner class of MapViewFragment2, so it can only be constructed on
        // a fragment instance. That is why the adapter keeps a reference to the fragment.
        return fragment.LegendViewHolder(getView(parent))
    }

    override fun onBind(holder: MapViewFragment2.LegendViewHolder, item: PinType, position: Int) {
        holder.name.text = item.title
        holder.icon.setImageBitmap(item.getMarker(fragment.mAct.resources))
    }
}

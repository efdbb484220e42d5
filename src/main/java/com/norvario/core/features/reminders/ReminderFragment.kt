/*
 * Shows a list of reminders as cards and lets the user add, edit and remove them through a detail
 * screen. On inflation, a reminder is fetched through ReminderController and kept as a template,
 * and the list is bound starting empty. Adding copies the template, appends it, and opens the
 * detail screen. When that screen is popped, its result replaces the list entry or discards it.
 * Editing works the same way, and each card is tinted by how far its date is from now.
 */
package com.norvario.core.features.reminders

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.databinding.ReminderCardBinding
import com.norvario.core.databinding.ReminderFragBinding
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Reminder
import com.norvario.core.parsers.ReminderController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector
import kotlin.math.abs
import kotlin.math.min

class ReminderFragment : OCVFragment() {
    /**
     * Turns a reminder into a JSON string with RFC 3339 dates, so it can be passed to the detail
     * screen as a Serializable argument.
     */
    val moshi: JsonAdapter<Reminder> = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .build().adapter(Reminder::class.java)
    /**
     * Assigned only in the download callback, right before bind runs, so the add button's listener
     * never exists before this is set.
     */
    lateinit var reminderModel: Reminder

    override fun onViewInflated() {
        download()
    }

    fun download() {
        val controller = ReminderController(mAct)
        controller.download(arguments.get("feed") as String, object: ReturnDelegate<Reminder> {
            override fun receive(value: Reminder?) {
                if (value != null) {
                    reminderModel = value
                    // The downloaded reminder is not shown itself; it only serves as the template
                    // that the add button copies.
                    bind(Vector())
                }
            }

            override fun error(error: String) {
                // On failure nothing is bound, so the list and the add button stay without an
                // adapter or listener.
                OCVLog.e("OCV - Parse Error", error)
            }
        })
    }

    fun bind(items: Vector<Reminder>) {
        val binding = ReminderFragBinding.bind(view)
        object: BaseAdapter<BaseViewHolder, Reminder>(mAct, binding.reminders, items, R.layout.reminder_card) {
            val date = SimpleDateFormat(" MM/dd/yyyy @ hh:mm aa", Locale.ENGLISH)

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return BaseViewHolder(getView(parent))
            }

            // ArgbEvaluator blends each colour channel separately: dist 0 gives a, 1 gives b, and
            // values between mix the two.
            fun interpolate(a: Int, b: Int, dist: Float): Int {
                return ArgbEvaluator().evaluate(dist, a, b) as Int
            }

            override fun onBind(holder: BaseViewHolder?, item: Reminder?, position: Int) {
                if (holder == null || item == null) return
                val cardBinding = ReminderCardBinding.bind(holder.itemView)
                cardBinding.reminderTitle.text = item.title
                cardBinding.reminderStartDate.text = date.format(item.date)
                cardBinding.reminderClose.setOnClickListener {
                    // Removes the exact reminder object bound to this card.
                    remove(item)
                }
                // Shades from red to green by distance from now, reaching green at one week
                val color = interpolate(Color.RED, Color.GREEN, min(1.0f, abs(System.currentTimeMillis() - item.date.time)/((1000 * 60 * 60 * 24) * 7.0f)))
                // Example: a date 3.5 days away, past or future, gives 0.5 and so a colour halfway
                // between red and green; ten days away is capped at 1, pure green.
                cardBinding.indicator.background = ColorDrawable(color)
                cardBinding.indicatorH.background = ColorDrawable(color)
                cardBinding.reminderEdit.setOnClickListener {
                    // The reminder is handed over as a JSON string, so the detail screen edits a
                    // separate object and returns it as fragment.reminder.
                    val args = OCVArgs(SerialPair("title", "Edit Appointment"), SerialPair("reminder", moshi.toJson(item) as Serializable))
                    val fragment = ReminderDetailFragment.newInstance(args, mAct)
                    mAct.fragmentCoordinator.newFragment(fragment)
                    mAct.fragmentCoordinator.addOnFragmentPoppedListener(  {
                        // If the detail screen closes without update set, the list keeps the
                        // original reminder unchanged.
                        if (fragment.update) {
                            // The edited reminder is looked up when the detail screen closes, not
                            // by the position the card was bound at.
                            val index = items.indexOfFirst { it === item }
                            // Index is -1 when the reminder was removed while the detail screen
                            // was open; then no update is made.
                            if (index >= 0) {
                                items[index] = fragment.reminder
                                this.notifyItemChanged(index)
                            }
                        }
                    }, fragment)
                }
            }

        }
        mAct.updateBGToAppColor(binding.reminderAdd)
        binding.reminderAdd.setOnClickListener {
            // The copy gives each added reminder its own instance, so the identity search used by
            // edit can tell new reminders apart.
            val reminder = reminderModel.copy()
            (binding.reminders.adapter as BaseAdapter<BaseViewHolder, Reminder>).add(reminder)
            val args = OCVArgs(SerialPair("title", "Edit Reminder"), SerialPair("reminder", moshi.toJson(reminder) as Serializable))
            val fragment = ReminderDetailFragment.newInstance(args, mAct)
            mAct.fragmentCoordinator.newFragment(fragment)
            mAct.fragmentCoordinator.addOnFragmentPoppedListener(  {
                if (fragment.update) {
                    // The new reminder was appended at the end, so the last slot is overwritten
                    // with the edited result.
                    items[items.size - 1] = fragment.reminder
                    (binding.reminders.adapter as BaseAdapter<BaseViewHolder, Reminder>).notifyItemChanged(items.size - 1)
                } else {
                    (binding.reminders.adapter as BaseAdapter<BaseViewHolder, Reminder>).remove(reminder)
                }
            }, fragment)
        }
    }

    override fun setLayoutID() {
        // Supplies the layout whose root view bind later wraps with ReminderFragBinding.
        layoutID = R.layout.reminder_frag
    }

    override fun onClick(v: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity): BaseFragment {
            val fragment = ReminderFragment()
            // The coordinator is set before returning, because the fragment's mAct is used on
            // inflation to build the controller and to push detail screens.
            fragment.setCoordinatorAct(mAct)
            val extras = Bundle()
            extras.putSerializable("args", args)
            fragment.setArguments(extras)
            return fragment
        }
    }

}

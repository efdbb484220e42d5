/*
 * Picks today's newest wellness check from the passed items and fills the status view from it.
 * onViewInflated filters the items with isToday and takes the one with the latest date. It either
 * shows that check's icon, result text, timestamp and HTML summary, or hides the image and date.
 * In the second case it shows the feed's wellnessCheckStatus HTML, or a built-in sentence when the
 * feed has none.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.utility.OCVArgs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector

/**
 * Today's wellness status: the result of the newest check taken today, or the feed's status text
 * when no check has been taken today.
 */
class WellnessCheckStatusFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_status_frag
    }

    override fun onViewInflated() {
        @Suppress("UNCHECKED_CAST")
        val items = arguments["items"] as Vector<WellnessCheckFragment.WellnessCheckItem>?
        val data = arguments["data"] as WellnessCheckFeed?
        val image = findViewById<ImageView>(R.id.wellness_status_image)
        val title = findViewById<TextView>(R.id.wellness_status_title)
        val date = findViewById<TextView>(R.id.wellness_status_date)
        val text = findViewById<TextView>(R.id.wellness_status_text)

        // Null or empty items, or none dated today, give null and the no-check branch. With two
        // checks today at 8:00 and 17:30, the 17:30 one is shown.
        val today = items?.filter { isToday(it) }?.maxByOrNull { it.date }
        if (today == null) {
            image.visibility = View.GONE
            date.visibility = View.GONE
            title.text = "No wellness check completed today"
            // The feed text is rendered as HTML in legacy mode. A missing feed, content or status
            // falls back to the fixed sentence.
            text.text = HtmlCompat.fromHtml(data?.content?.wellnessCheckStatus
                ?: "Complete a wellness check to see today's status.", HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            image.visibility = View.VISIBLE
            Glide.with(mAct)
                .load(if (today.result) R.drawable.ic_wellness_check_healthcare else R.drawable.ic_wellness_checkmark)
                .into(image)
            title.text = if (today.result) "Contact Your Healthcare Provider" else "No Test Needed"
            date.visibility = View.VISIBLE
            // Date and time share one field here; a check at 17:30 ends with "5:30 PM" after the
            // English month name, day and year.
            date.text = SimpleDateFormat("MMMM d, yyyy h:mm aaa", Locale.ENGLISH).format(today.date)
            text.text = HtmlCompat.fromHtml(today.summary, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    /**
     * Compares calendar year and day of year in the device's default time zone. A check at 23:59
     * yesterday is not today even a minute later, and the same day one year earlier fails the year
     * test.
     */
    private fun isToday(item: WellnessCheckFragment.WellnessCheckItem): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance()
        then.time = item.date
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }

    override fun onClick(v: View) {
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessCheckStatusFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

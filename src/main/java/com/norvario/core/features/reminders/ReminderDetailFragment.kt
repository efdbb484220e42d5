/*
 * Shows one reminder as an editable form and hands it to the device calendar as a new event. The
 * reminder either comes as JSON in the "reminder" argument, parsed with Moshi, or is downloaded
 * from the "feed" argument through ReminderController. Both paths end in bind(), which builds the
 * form rows and writes every edit straight back into the shared reminder object. The save button
 * reads that object and the visible note text into an ACTION_INSERT intent, then pops the
 * fragment.
 */
package com.norvario.core.features.reminders

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.databinding.ReminderDetailFragBinding
import com.norvario.core.databinding.SectionItemDropdownBinding
import com.norvario.core.databinding.SectionItemTextareaBinding
import com.norvario.core.databinding.SectionItemTextfieldBinding
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Reminder
import com.norvario.core.parsers.ReminderController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReminderDetailFragment : OCVFragment() {

    /**
     * Assigned before bind() runs. Touching it while a download is still pending throws.
     */
    lateinit var reminder: Reminder
    /**
     * Set to true when the save button is tapped.
     */
    var update: Boolean = false
    /**
     * The Kotlin reflection adapter fills the Reminder fields, and the RFC 3339 adapter parses its
     * Date values from the JSON text.
     */
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .build()

    /**
     * On a non-null item this calls bind(), which also stops the loading indicator. On null or on
     * an error it only stops loading, so the form stays empty.
     */
    fun download(){
        var controller = ReminderController(mAct)
        controller.download(arguments["feed"] as String, object : ReturnDelegate<Reminder> {
            override fun receive(item: Reminder?) {
                if (item != null) {
                    reminder = item
                    bind()
                } else {
                    mAct.stopLoading()
                }
            }

            override fun error(message: String?) {
                OCVLog.e("OCV - Parse Error", message)
                mAct.stopLoading()
            }

        })
    }

    override fun onViewInflated() {
        if (arguments["reminder"] != null){
            // The argument is read through toString(), so it must hold the reminder's JSON text.
            reminder = moshi.adapter(Reminder::class.java).fromJson(arguments["reminder"].toString())!!
            bind()
        }else {
            // The indicator started here is stopped by bind() or by the failure branches of
            // download().
            mAct.startLoading()
            download()
        }
    }

    fun bind(){
        mAct.stopLoading()
        // Dates show as two-digit month and day with a four-digit year, and times as a 12-hour
        // clock with an AM/PM marker. The fixed English locale keeps the marker text the same on
        // every device.
        val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
        val timeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
        val titleBox = SectionItemTextfieldBinding.inflate(LayoutInflater.from(mAct), null, false)
        // This local name hides the fragment's own view property for the rest of bind(). It wraps
        // the layout that was already inflated.
        val view = ReminderDetailFragBinding.bind(view)
        titleBox.sectionText.setText("Title")
        titleBox.sectionTextField.setText(reminder.title)
        // Each keystroke overwrites the title, and a null text is stored as an empty string.
        titleBox.sectionTextField.addTextChangedListener(object: QuickTextWatcher(){
            override fun onTextUpdated(text: String?) {
                reminder.title = text ?: ""
            }
        })
        view.formContainer.addView(titleBox.root)

        // Adding items
        for (item in reminder.layout){
            // Each layout entry adds exactly one child, in layout order. Entries the form cannot
            // render add an empty View.
            view.formContainer.addView(
                when(item) {
                    "date" -> {
                        val dateBox = SectionItemTextfieldBinding.inflate(LayoutInflater.from(mAct), null, false)
                        dateBox.sectionText.setText("Date")
                        // The date row and the time row both read and write the single
                        // reminder.date value.
                        dateBox.sectionTextField.setText(dateFormat.format(reminder.date))
                        dateBox.sectionTextField.setOnClickListener {
                            // The current date is copied into a Calendar, and only the month, year
                            // and day are replaced, so the time of day survives. Calendar.MONTH
                            // counts from zero, and the picker's value is passed to it unchanged.
                            var datePickerDialog = DatePickerDialog.newInstance(
                                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                    val cl = Calendar.getInstance()
                                    cl.time = reminder.date
                                    cl.set(Calendar.MONTH, monthOfYear)
                                    cl.set(Calendar.YEAR, year)
                                    cl.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                    reminder.date = cl.time
                                    dateBox.sectionTextField.setText(dateFormat.format(reminder.date))
                                },
                            )
                            datePickerDialog.show(mAct.fragmentManager, "date")
                        }
                        // With no input type the soft keyboard stays closed, so a tap only opens
                        // the picker.
                        dateBox.sectionTextField.inputType = InputType.TYPE_NULL
                        dateBox.root
                    }
                    "time" -> {
                        val timeBox = SectionItemTextfieldBinding.inflate(LayoutInflater.from(mAct), null, false)
                        timeBox.sectionText.setText("Time")
                        timeBox.sectionTextField.setText(timeFormat.format(reminder.date))
                        timeBox.sectionTextField.setOnClickListener {
                            // The false flag opens the picker in 12-hour mode. Hour, minute and
                            // second replace those fields, and the date part of reminder.date is
                            // kept.
                            var timePickerDialog = TimePickerDialog.newInstance(TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                                val cl = Calendar.getInstance()
                                cl.time = reminder.date
                                cl.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                cl.set(Calendar.MINUTE, minute)
                                cl.set(Calendar.SECOND, second)
                                reminder.date = cl.time
                                timeBox.sectionTextField.setText(timeFormat.format(cl.time))
                            }, false)
                            timePickerDialog.show(mAct.fragmentManager, "time")
                        }

                        timeBox.sectionTextField.inputType = InputType.TYPE_NULL
                        timeBox.root
                    }
                    in reminder.customItems.keys -> {
                        when(reminder.customItems[item]!!.type){
                            "dropdown" -> {
                                val dropdownView = SectionItemDropdownBinding.inflate(LayoutInflater.from(mAct), null, false)
                                dropdownView.sectionText.setText(reminder.customItems[item]!!.label)
                                // The spinner lists the choice titles, and choices must be
                                // non-null for a dropdown item.
                                dropdownView.sectionSpinner.adapter = ArrayAdapter<String?>(mAct, R.layout.spinner_item, reminder.customItems[item]!!.choices!!.map{
                                    it.title
                                })
                                // The saved value is matched by title. If no title matches, the
                                // result is -1 and the spinner keeps its first entry.
                                val savedIndex = reminder.customItems[item]!!.choices!!.indexOfFirst { it.title == reminder.customItems[item]!!.value }
                                if (savedIndex >= 0) dropdownView.sectionSpinner.setSelection(savedIndex)
                                dropdownView.sectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                        // Inside its own initializer this new local cannot see
                                        // itself, so customItems[item] still looks up the loop's
                                        // key.
                                        var item = reminder.customItems[item]!!
                                        // The chosen title becomes the item's value. The choice's
                                        // note is then shown in reminderFillText, a single field
                                        // that every dropdown writes to.
                                        item.value = item.choices?.get(p2)?.title!!
                                        view.reminderFillText.setText(item.choices!![p2].note)
                                        view.reminderFillText.visibility = View.VISIBLE
                                    }

                                    override fun onNothingSelected(p0: AdapterView<*>?) {
                                    }

                                }
                                dropdownView.root
                            }
                            "freeText" -> {
                                val freeTextView = SectionItemTextareaBinding.inflate(LayoutInflater.from(mAct), null, false)
                                freeTextView.sectionText.setText(reminder.customItems[item]!!.label)
                                // The item's placeholder is used when it is present, and a generic
                                // prompt otherwise.
                                freeTextView.sectionTextField.setHint(if (reminder.customItems[item]!!.placeholder != null)  reminder.customItems[item]!!.placeholder else "Enter text here")
                                freeTextView.sectionTextField.setText(reminder.customItems[item]!!.value)
                                freeTextView.sectionTextField.addTextChangedListener(object: QuickTextWatcher(){
                                    override fun onTextUpdated(text: String?) {
                                        reminder.customItems[item]!!.value = text ?: ""
                                    }
                                })
                                freeTextView.root
                            }
                            else -> {
                                // Custom items of an unknown type render as an empty View.
                                View(mAct)
                            }
                        }
                    }
                    else -> {
                        View(mAct)
                    }
                }
            )
        }

        mAct.updateBGToAppColor(view.formSave.rootView)
        // Saving hands the reminder to the calendar app as a new event
        view.formSave.setOnClickListener {
            update = true
            val intent = Intent(Intent.ACTION_INSERT).apply {
                type = "vnd.android.cursor.item/event"
                putExtra(CalendarContract.Events.TITLE, reminder.title)
                // Each custom item becomes one "label: value" line. While the note field is
                // visible, every dropdown line shows that note instead of its own value. For
                // example, a dropdown Dose with note "Take with food" and a free text Notes of "x"
                // give "Dose: Take with food\nNotes: x".
                putExtra(CalendarContract.Events.DESCRIPTION, reminder.customItems.map {
                    "${it.value.label}: ${if (view.reminderFillText.isVisible && it.value.type == "dropdown") view.reminderFillText.text else it.value.value}"
                }.joinToString("\n"))
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reminder.date.time)
                // The event is flagged as all-day even though the form collects a time. The begin
                // time is still the full reminder.date in milliseconds.
                putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1)
            }
            // ACTION_INSERT with the event item type opens the calendar's new-event screen
            // prefilled with these values. The event is created only when the user confirms there.
            mAct.startActivity(intent)
            // The fragment is popped right after the calendar starts, so coming back lands on the
            // previous screen.
            mAct.fragmentCoordinator.popBackStack(this)
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.reminder_detail_frag
    }

    override fun onClick(p0: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance( settings: OCVArgs, mAct: CoordinatorActivity): ReminderDetailFragment {
            var frag = ReminderDetailFragment()

            frag.setCoordinatorAct(mAct)
            val args = Bundle()
            args.putSerializable("args", settings)
            frag.setArguments(args)
            return frag
        }
    }
}

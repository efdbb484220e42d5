/*
 * Renders one form section as a titled list of input rows and collects the user's answers into the
 * shared values map, keyed by each field's fieldID. A constructor stores the section, the map and
 * an optional autofill pair or cached fill list, then calls build, which hands the section's
 * fields to FieldAdapter. FieldAdapter picks a row layout from each field's type and, in onBind,
 * wires that row's widget so edits write into values and clear the row's red invalid background.
 * submit then checks the same values map against each field's optional flag and marks rows that
 * lack an answer.
 */
package com.norvario.core.features.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseView
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.CheckBoxItem
import com.norvario.core.models.Field
import com.norvario.core.models.Section
import com.norvario.core.transactions.LocationUpdateDelegate
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Vector

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class SectionController(context: Context) : BaseView(context) {

	lateinit var section: Section
	/**
	 * Shared with the caller: rows write answers here and submit reads them back, so this map is
	 * the section's only result. Text rows store Strings and the slider stores an Int.
	 */
	lateinit var values: MutableMap<String, Any>
	private lateinit var fields: Vector<Field>
	private lateinit var title: TextView
	private lateinit var fieldList: RecyclerView
	/**
	 * Restored answers are read in bind order: the entry at index count is used only when its
	 * first element equals the fieldID of the field being bound.
	 */
	private var cachedFill: Vector<Pair<String, String>>? = null
	/**
	 * A single fieldID-to-text pair for textarea rows; any non-null autofill also makes time, date
	 * and date-time rows start at the current clock.
	 */
	private var autofill: Pair<String, String>? = null

	/**
	 * Each constructor must set section and values before build, which reads both; the variants
	 * differ only in which prefill source they store.
	 */
	constructor(context: Context, section: Section, values: MutableMap<String, Any>) : this(context) {
		this.section = section
		this.values = values
		build()
	}

	constructor(context: Context, section: Section, values: MutableMap<String, Any>, autofill: Pair<String, String>) : this(context) {
		this.section = section
		this.values = values
		this.autofill = autofill
		build()
	}

	constructor(context: Context, section: Section, values: MutableMap<String, Any>, cachedFill: Vector<Pair<String, String>>) : this(context) {
		this.section = section
		this.values = values
		this.cachedFill = cachedFill
		build()
	}

	/**
	 * Assigns fieldList and title, which build dereferences, so this must have run before any
	 * constructor reaches build.
	 */
	override fun inflate() {
		BaseView.inflate(mAct, R.layout.section_view, this)

		fieldList = findViewById(R.id.section_items)
		title = findViewById(R.id.section_title)
	}

	fun build() {
		fields = section.fields
		title.text = section.title

		fieldList.layoutManager = LinearLayoutManager(mAct)

		// The layout argument is -1 because each row's layout is chosen by view type in
		// instantiateViewHolder.
		FieldAdapter(
				mAct, fieldList, fields, -1
		)
	}

	/**
	 * Field index i also addresses adapter position i, because the adapter holds this same fields
	 * vector.
	 */
	fun submit(): Boolean {
		var isValid = true
		for (i in 0..(fields.size - 1)) {
			// A field fails when it is not optional (optional != 1) and its value is missing or an
			// empty String. Non-String values such as the slider's Int always pass. Every failing
			// row is scrolled to, not just the first one, and marked when its view is attached.
			if (fields[i].optional != 1 && (values[fields[i].fieldID] == null || (values[fields[i].fieldID] is String && mAct.isNullOrEmpty(values[fields[i].fieldID] as String?)))) {
				isValid = false

				val holder = fieldList.findViewHolderForAdapterPosition(i)

				// The red stroke stays until that row's own change listener resets its background
				// to null.
				holder?.itemView?.background = mAct.resources.getDrawable(R.drawable.rounded_white_red_stroke)

				fieldList.smoothScrollToPosition(i)
			}
		}

		return isValid
	}

	/**
	 * Binds each Field to a row whose layout and widget wiring depend on Field.type; the numeric
	 * type codes here must match those in FieldViewHolder.bindViews.
	 */
	private inner class FieldAdapter : BaseAdapter<FieldViewHolder, Field>{

		constructor(context: Context, recyclerView: RecyclerView, data: Vector<Field>, layout: Int) : super(context, recyclerView, data, layout)

		/**
		 * Counts onBind calls, not positions, and indexes cachedFill; it only grows, so a row
		 * rebound after scrolling reads a later cache entry, which applies only if its fieldID
		 * matches.
		 */
		var count = 0

		/**
		 * Types 2, 3 and 7 share the text view layout and types 4, 5 and 11 share the dropdown
		 * layout; an unknown type yields null.
		 */
		override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder? {

			when (viewType) {
				0 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, parent, false),
						viewType
				)
				1 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_textarea, parent, false),
						viewType
				)
				2 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false),
						viewType
				)
				3 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false),
						viewType
				)
				4 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false),
						viewType
				)
				5 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false),
						viewType
				)
				6 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_radio, parent, false),
						viewType
				)
				7 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false),
						viewType
				)
				8 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_checkbox, parent, false),
						viewType
				)
				9 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_gps, parent, false),
						viewType
				)
				10 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_slider, parent, false),
						viewType
				)
				11 -> return FieldViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false),
						viewType
				)
				else -> return null
			}

		}

		/**
		 * A position past the end of items falls back to type 0, the single-line text field.
		 */
		override fun getItemViewType(position: Int): Int {
			if (items != null && items.size > position) {
				return items[position].type
			}

			return 0
		}

		override fun onBind(impl: FieldViewHolder, data: Field, position: Int) {
			impl.label!!.text = data.title

			// Holders are recycled, so the previous field's watcher is detached first; left
			// attached it would keep writing typed text under the old fieldID.
			if (impl.textArea != null) {
				impl.textWatcher?.let { impl.textArea!!.removeTextChangedListener(it) }
				impl.textWatcher = object : TextWatcher {
					override fun afterTextChanged(s: Editable) {

					}

					override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

					}

					// Every change stores the full current text and clears the invalid mark; the
					// setText calls below trigger this as well, so prefilled text also reaches
					// values through here.
					override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
						values[data.fieldID] = s.toString()

						if (impl.itemView.background != null) {
							impl.itemView.background = null
						}
					}
				}
				impl.textArea!!.addTextChangedListener(impl.textWatcher)
			}

			// Captured once per bind; autofilled time, date and date-time rows format this moment.
			val date = Calendar.getInstance()
			when (impl.viewType) {
				0 -> {
					// Only the cached fill can prefill a single-line field; autofill is not
					// consulted here.
					if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						impl.textArea!!.setText(cachedFill!![count].second)
					}

					// Subtype selects the keyboard; a subtype outside 0 to 7 leaves whatever
					// inputType the recycled EditText already had.
					when (data.subtype) {
						0 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE //default
						}
						1 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						}
						2 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_NUMBER
						}
						3 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_PHONE
						}
						4 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
						}
						5 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL or InputType.TYPE_DATETIME_VARIATION_TIME
						}
						6 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL
						}
						7 -> {
							impl.textArea!!.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_NORMAL
						}
					}
				}
				1 -> {
					// A length of 0 means no minimum width is applied.
					if (data.length != 0) {
						impl.textArea!!.minEms = data.length
					}

					// Autofill fills only an empty textarea whose fieldID matches, and a matching
					// cache entry then overrides it.
					if (autofill != null && autofill!!.first == data.fieldID && mAct.isNullOrEmpty(values[data.fieldID] as String?)) {
						values[data.fieldID] = autofill!!.second
						impl.textArea!!.setText(autofill!!.second)
					}

					if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						impl.textArea!!.setText(cachedFill!![count].second)
					}
				}
				2 -> {
					// Any non-null autofill stamps the current time regardless of its fieldID and
					// skips the cache; for example 14:05 formats as 2:05 PM.
					if (autofill != null) {
						val sdf = SimpleDateFormat("h:mm aa")
						values[data.fieldID] = sdf.format(date.time)
						impl.time!!.text = sdf.format(date.time)
					} else if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						impl.time!!.text = cachedFill!![count].second
					} else {
						impl.time!!.text = "Click here to select a time"
					}
					impl.time!!.gravity = 14

					// The tag lookup keeps repeated taps from opening a second picker while one is
					// showing.
					impl.time!!.setOnClickListener { v ->
						if (mAct.fragmentManager.findFragmentByTag("time") == null) {
							val picker = TimePickerDialog.newInstance({ view, hourOfDay, minute, second ->
								var hour = hourOfDay
								var format = " AM"

								// Converts 24-hour to 12-hour: hourOfDay 0 becomes 12 AM, 12 stays
								// 12 PM, and 13 becomes 1 PM.
								if (hour >= 12) {
									format = " PM"
									hour -= 12
								}
								if (hour == 0) {
									hour += 12
								}

								if (impl.itemView.background != null) {
									impl.itemView.background = null
								}

								// Minutes under 10 get a leading zero, so hour 9 and minute 5 give
								// 9:05 AM.
								values[data.fieldID] = "$hour:" + (if (minute < 10) 0 else "") + minute + format
								impl.time!!.text = values[data.fieldID] as String?
							}, false)
							picker.setStyle(R.style.OCVDefaultDialog, 0)
							picker.show(mAct.fragmentManager, "time")
						}
					}
				}
				3 -> {
					if (autofill != null) {
						// Any non-null autofill stamps the current date in month-name form and
						// skips the cache.
						val sdf = SimpleDateFormat("MMMM dd, yyyy")
						values[data.fieldID] = sdf.format(date.time)
						impl.time!!.text = sdf.format(date.time)
					} else if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						impl.time!!.text = cachedFill!![count].second
					} else {
						impl.time!!.text = "Click here to select a time"
					}
					impl.time!!.gravity = 14

					impl.time!!.setOnClickListener { v ->
						if (mAct.fragmentManager.findFragmentByTag("date") == null) {

							val picker = DatePickerDialog.newInstance({ view, year, monthOfYear, dayOfMonth ->
								if (impl.itemView.background != null) {
									impl.itemView.background = null
								}

								// The picker's month is zero-based, hence the +1: monthOfYear 2
								// and dayOfMonth 9 give 3/9/ followed by the year.
								values[data.fieldID] = "${(monthOfYear + 1)}/$dayOfMonth/$year"
								impl.time!!.text = values[data.fieldID] as String?
							})
							picker.setStyle(R.style.OCVDefaultDialog, 0)
							picker.show(mAct.fragmentManager, "date")
						}
					}
				}
				4 -> {
					// multi equal to 1 builds a check-box spinner; any other value gives a plain
					// single-choice spinner.
					if (data.multi == 1) {
						val checkBoxItems = ArrayList<CheckBoxItem>()
						// Row 0 is a prompt whose check box is hidden, and
						// SpinnerSelectionListener returns the closed spinner to it after each
						// pick.
						checkBoxItems.add(CheckBoxItem("Select all items that apply"))
						for (element in data.elements) {
							checkBoxItems.add(CheckBoxItem(element))
						}

						if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
							values[data.fieldID] = cachedFill!![count].second

							// Keeps the index of the last title equal to the whole cached value,
							// or 0; a cached value listing several items on separate lines matches
							// no single title.
							var indexO = 0
							for (item in checkBoxItems) {
								if (item.title == cachedFill!![count].second) {
									indexO = checkBoxItems.indexOf(item)
								}
							}

							impl.dropDown!!.setSelection(indexO)
						}

						// getView and getDropDownView both inflate a fresh row, ignoring
						// convertView, and bind it from checkBoxItems, which keeps the check state
						// between redraws.
						val adapter = object : ArrayAdapter<CheckBoxItem>(mAct, R.layout.check_spinner_item, checkBoxItems) {
							override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
								return getCustomView(position, parent)
							}

							override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
								return getCustomView(position, parent)
							}

							private fun getCustomView(position: Int, parent: ViewGroup): View {
								val view = LayoutInflater.from(mAct).inflate(R.layout.check_spinner_item, parent, false)
								var checkBox: CheckBox? = view.findViewById(R.id.spinner_checkbox)
								if (null != checkBox) {
									if (position == 0) {
										checkBox.visibility = View.GONE
									}
									checkBox.isChecked = checkBoxItems[position].isChecked
									// Each toggle rebuilds the answer from every checked item
									// joined by newlines; with A and C checked the stored value is
									// A, a newline, then C.
									checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
										checkBoxItems[position].isChecked = isChecked

										val sBuilder = StringBuilder()
										for (item in checkBoxItems) {
											if (item.isChecked) {
												sBuilder.append(item.title).append("\n")
											}
										}

										val key = data.fieldID
										// The minus index reduces the overall size of the string by removing the newline from the last item.
										values[key] = (if (!mAct.isNullOrEmpty(sBuilder.toString())) sBuilder.deleteCharAt(sBuilder.length - 1)
												.toString() else sBuilder.toString())

										if (impl.itemView.background != null) {
											impl.itemView.background = null
										}
									}
								}

								var textView: TextView? = view.findViewById(R.id.spinner_text)
								if (null != textView) {
									textView.text = checkBoxItems[position].title
								}

								return view
							}
						}

						impl.dropDown!!.onItemSelectedListener = SpinnerSelectionListener(impl)
						impl.dropDown!!.adapter = adapter
					} else {
						val items = data.elements

						impl.dropDown!!.adapter = ArrayAdapter(mAct, R.layout.spinner_item, items)

						if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
							values[data.fieldID] = cachedFill!![count].second

							var indexO = 0
							for (item in items) {
								if (item == cachedFill!![count].second) {
									indexO = items.indexOf(item)
								}
							}

							impl.dropDown!!.setSelection(indexO)
						}

						impl.dropDown!!.onItemSelectedListener = SpinnerListSelectionListener(this@SectionController, data, items)
					}
				}
				// Single-choice dropdown built like the non-multi branch of type 4, but handing
				// selections to SpinnerOptionSelectionListener.
				5 -> {
					val items = data.elements

					impl.dropDown!!.adapter = ArrayAdapter(mAct, R.layout.spinner_item, items)

					if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second

						var indexO = 0
						for (item in items) {
							if (item == cachedFill!![count].second) {
								indexO = items.indexOf(item)
							}
						}

						impl.dropDown!!.setSelection(indexO)
					}

					impl.dropDown!!.onItemSelectedListener = SpinnerOptionSelectionListener(this@SectionController, data, items)
				}
				6 -> {
					val items = data.elements

					// The listener is cleared before the buttons are rebuilt so that adding them
					// and restoring a cached check do not run the previous field's handler; a
					// restored check is not copied into values.
					impl.radio!!.setOnCheckedChangeListener(null)
					impl.radio!!.removeAllViews()
					for (item in items) {
						val btn = AppCompatRadioButton(mAct)
						btn.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(48))
						btn.setTextColor(mAct.resources.getColor(R.color.almostblack))

						// Both the unchecked and checked states tint dark gray.
						val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))

						val colors = intArrayOf(
								Color.DKGRAY,
								Color.DKGRAY
						)

						val csl = ColorStateList(states, colors)

						CompoundButtonCompat.setButtonTintList(btn, csl)

						btn.text = item

						impl.radio!!.addView(btn)

						if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID && item == cachedFill!![count].second) {
							btn.isChecked = true
						}
					}

					impl.radio!!.setOnCheckedChangeListener { group, checkedId ->
						val radioButton = impl.radio!!.findViewById<AppCompatRadioButton>(checkedId)

						values[data.fieldID] = radioButton.text.toString()

						if (impl.itemView.background != null) {
							impl.itemView.background = null
						}
					}
				}
				7 -> {
					// Any non-null autofill stamps the current date and time together and skips
					// the cache.
					if (autofill != null) {
						val sdf = SimpleDateFormat("MMMM dd, yyyy h:mm aa")
						values[data.fieldID] = sdf.format(date.time)
						impl.time!!.text = sdf.format(date.time)
					} else if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						impl.time!!.text = cachedFill!![count].second
					} else {
						impl.time!!.text = "Click here to select a time"
					}

					impl.time!!.gravity = 14

					// Picks a date first, then opens a time picker from its callback; the stored
					// value joins both, for example 3/9/ then the year, a space and 1:05 PM.
					impl.time!!.setOnClickListener { v ->
						val date = DatePickerDialog.newInstance { view, year, monthOfYear, dayOfMonth ->
							val date = "${(monthOfYear + 1)}/$dayOfMonth/$year"

							val time = TimePickerDialog.newInstance({ view, hourOfDay, minute, second ->
								var hour = hourOfDay
								var format = " AM"

								if (hour >= 12) {
									format = " PM"
									hour -= 12
								}
								if (hour == 0) {
									hour += 12
								}

								values[data.fieldID] = "$date $hour:" + (if (minute < 10) 0 else "") + minute + format
								impl.time!!.text = values[data.fieldID] as String?

								if (impl.itemView.background != null) {
									impl.itemView.background = null
								}
							}, false)
							time.show(mAct.fragmentManager, "time2")
							time.setStyle(R.style.OCVDefaultDialog, 0)
						}
						date.show(mAct.fragmentManager, "date2")
						date.setStyle(R.style.OCVDefaultDialog, 0)
					}
				}
				8 -> {
					// A cached single space counts as unchecked; any other cached text checks the
					// box and is stored as it is, while user toggles store Yes or No.
					if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID && cachedFill!![count].second != " ") {
						values[data.fieldID] = cachedFill!![count].second
						impl.checkBox!!.isChecked = true
					}

					impl.checkBox!!.setOnCheckedChangeListener { buttonView, isChecked ->

						values[data.fieldID] = if (isChecked) "Yes" else "No"

						if (impl.itemView.background != null) {
							impl.itemView.background = null
						}
					}
				}
				9 -> {
					// The button toggles: while the coordinate text is blank it requests a fix,
					// otherwise it clears the stored coordinates.
					impl.gpsPull!!.setOnClickListener {
						if (impl.gps!!.text.toString().trim().isEmpty()) {
							impl.gpsPull!!.isEnabled = false
							impl.gps!!.text = "Please wait..."

							// The delegate removes itself on its first callback, so one tap yields
							// at most one location, and it posts results through runOnUiThread
							// before touching views.
							val delegate = object : LocationUpdateDelegate {
								override fun onLocationChanged(lat: Double, lon: Double) {
									mAct.locationCoordinator.removeDelegate(this)

									mAct.runOnUiThread {
										impl.gps!!.text = "$lat, $lon"
										impl.gpsPull!!.isEnabled = true
										impl.gpsPull!!.text = "CLEAR"
										// Stored as the shown text, for example 12.5, -3.25.
										values[data.fieldID] = impl.gps!!.text.toString()

										if (impl.itemView.background != null) {
											impl.itemView.background = null
										}
									}
								}

								// On failure the text is emptied and the button re-enabled,
								// leaving values unchanged.
								override fun onLocationNotFound() {
									mAct.locationCoordinator.removeDelegate(this)

									mAct.runOnUiThread {
										impl.gps!!.text = ""
										impl.gpsPull!!.isEnabled = true
									}
								}
							}
							mAct.locationCoordinator.addLocationDelegate(delegate)
						} else {
							impl.gps!!.text = ""
							impl.gpsPull!!.text = "GPS"
							// Removing the key rather than storing an empty string makes a
							// required GPS field fail submit again.
							values.remove(data.fieldID)
						}
					}
				}
				10 -> {
					// Unless intOnly is 1, both bounds are multiplied by 10 and
					// SliderNumericTransformer is attached; min 0 and max 5 give progress 0 to 50,
					// and the raw progress is what gets stored.
					if (data.intOnly != 1) {
						impl.slider!!.setNumericTransformer(SliderNumericTransformer())
						impl.slider!!.max = data.max * 10
						impl.slider!!.min = data.min * 10
					} else {
						impl.slider!!.max = data.max
						impl.slider!!.min = data.min
					}

					if (cachedFill != null && count < cachedFill!!.size && cachedFill!![count].first == data.fieldID) {
						values[data.fieldID] = cachedFill!![count].second
						// A blank cached value stays in values as a String and is not parsed; any
						// other cached value must parse as an Int progress in the slider's range.
						if (!mAct.isNullOrEmpty(cachedFill!![count].second.trim())) {
							impl.slider!!.progress = Integer.parseInt(cachedFill!![count].second)
						}
					}

					impl.slider!!.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
						override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
							// Stores an Int, which submit always treats as present.
							values[data.fieldID] = value

							if (impl.itemView.background != null) {
								impl.itemView.background = null
							}
						}

						override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {

						}

						override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {

						}
					})
				}
			}
			// Advances once per bind whatever the type, so the next bind checks the next
			// cachedFill entry.
			count++
		}
	}

	/**
	 * Multi-select dropdown: the check boxes hold the value, so picking a row only clears the row's
	 * invalid mark and puts the prompt back on the closed spinner.
	 */
	private class SpinnerSelectionListener(private val impl: FieldViewHolder) : android.widget.AdapterView.OnItemSelectedListener {
		override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
			if (position > 0) {
				impl.itemView.background = null
				parent?.setSelection(0)
			}
		}

		override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
		}
	}

	/**
	 * Holds only the widgets its viewType uses; the others stay null, so onBind's non-null
	 * assertions hold only inside the matching type branch.
	 */
	private class FieldViewHolder : BaseViewHolder {

		var viewType = -1

		var label: TextView? = null
		var checkBox: CheckBox? = null
		var dropDown: Spinner? = null
		var radio: RadioGroup? = null
		var time: TextView? = null
		var slider: DiscreteSeekBar? = null
		var textArea: EditText? = null
		var gps: TextView? = null
		var gpsPull: TextView? = null
		var textWatcher: TextWatcher? = null

		constructor(v: View, viewType: Int) : super(v) {
			this.viewType = viewType

			bindViews()
		}

		override fun bindViews() {
			label = itemView.findViewById(R.id.section_text)

			when (viewType) {
				0, 1 -> {
					textArea = itemView.findViewById(R.id.section_text_field)
				}
				9 -> {
					// GPS rows use the same view id as text rows but read it as a plain TextView.
					gps = itemView.findViewById(R.id.section_text_field)
					gpsPull = itemView.findViewById(R.id.section_gps)
				}
				2, 3, 7 -> {
					time = itemView.findViewById(R.id.section_text_view)
				}
				4, 5, 11 -> {
					dropDown = itemView.findViewById(R.id.section_spinner)
				}
				6 -> {
					radio = itemView.findViewById(R.id.section_radio_group)
				}
				8 -> {
					checkBox = itemView.findViewById(R.id.section_checkbox)
				}
				10 -> {
					slider = itemView.findViewById(R.id.section_slider)
				}

			}
		}
	}
}

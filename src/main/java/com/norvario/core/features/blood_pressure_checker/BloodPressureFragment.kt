/*
 * Keeps a list of blood pressure readings. The user types a systolic and a diastolic number, and
 * the code grades them into a rate label, stamps them with the current date and time, and puts
 * them at the head of an in-memory Vector. Each change to that Vector goes through cacheBloodLogs,
 * which stores it in the activity's transaction coordinator and redraws the RecyclerView;
 * onViewInflated reads the same key back, so earlier readings appear again. The options menu
 * toggles a delete mode that it shares with the adapter through the deleting flag, and exports the
 * list as a CSV file handed to a share chooser.
 */
package com.norvario.core.features.blood_pressure_checker

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.BloodLogItem
import com.norvario.core.utility.OCVArgs
import android.graphics.Color
import android.graphics.PorterDuff
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector
import kotlin.jvm.JvmStatic
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class BloodPressureFragment : OCVFragment() {

    override fun setLayoutID() { layoutID = R.layout.blood_pressure_frag }
    /**
     * This is set only in build, so reading it before build has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adapter : BaseAdapter<BloodHolder, BloodLogItem>

    /**
     * Each view is looked up on first use, so it must not be read before the layout is inflated.
     */
    val recyclerView by lazy{findViewById<RecyclerView>(R.id.blood_log_recycler)}
    val systolicEditText by lazy{findViewById<EditText>(R.id.systolic_edit_text)}
    val diastolicEditText by lazy{findViewById<EditText>(R.id.diastolic_edit_text)}
    /**
     * The newest reading sits at index 0. The adapter and the cache are both given this same
     * Vector instance.
     */
    var bloodLogItems : Vector<BloodLogItem>? = Vector<BloodLogItem>()
    /**
     * These hold the fields of the reading being added or deleted, and each is overwritten before
     * it is read.
     */
    var tempBloodPressure = "Destiny Hero Plasma"
    var tempBloodRate = "Mirror Force"
    var tempDate = "Ring of Destruction"
    var tempTime = "Cat Shark"
    /**
     * This is formatted at construction and replaced with a fresh value on every entry; hh is the
     * 12-hour clock with a leading zero, so 2:05 PM gives "02:05 PM".
     */
    var date : String = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(Date())
    var time : String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())
    var tempSystolic = 0
    var tempDiastolic = 0



    companion object{

        /**
         * Builds the fragment, links it to its coordinator activity and stores args in the
         * arguments bundle under "args".
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = BloodPressureFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }

    }


    override fun onViewInflated() {
        mAct.startLoading()
        setHasOptionsMenu(true)
        // The cache is read twice, once to test for null and once to copy it; a cached value that
        // is not a Vector throws ClassCastException at the cast.
        if(mAct.transactionCoordinator.load("BloodPressureCalc", "LogItems") != null) {
            bloodLogItems!!.addAll(mAct.transactionCoordinator.load("BloodPressureCalc", "LogItems") as Vector<BloodLogItem>)
        }

        // build touches views and hides the loading indicator started above, so it is posted to
        // the UI thread.
        mAct.runOnUiThread { build() }

    }

    /**
     * Wires the input button and creates the list adapter; both the add path and the delete path
     * end in cacheBloodLogs.
     */
    private fun build() {
        mAct.stopLoading()

       findViewById<Button>(R.id.input_button).setOnClickListener {
               if(systolicEditText.text.toString().trim().isNotEmpty() &&
                   diastolicEditText.text.toString().trim().isNotEmpty()){
                   // Only blank input is screened out above. Text that is not a whole number ends
                   // the click without an entry.
                   tempSystolic = systolicEditText.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
                   tempDiastolic = diastolicEditText.text.toString().trim().toIntOrNull() ?: return@setOnClickListener
                   tempBloodPressure = "$tempSystolic/$tempDiastolic mmHg"
                   // Grading works on the raw integers, and anything above 180 systolic or 120
                   // diastolic is a crisis; for example, 190/100 gives "High\nCrisis".
                   if(tempSystolic <= 180 && tempDiastolic <=  120){
                       // The tests run in order and the first match wins: 125/85 is High because
                       // the diastolic is at least 81, 125/70 is Elevated, and 120/80 is Normal
                       // because 120 lies outside 121..129.
                       if(tempSystolic >= 130 || tempDiastolic >= 81){
                           tempBloodRate = "High"
                       } else if(tempSystolic in 121..129 && tempDiastolic >= 60){
                           tempBloodRate = "Elevated"
                       } else if(tempSystolic >= 90 && tempDiastolic >= 60){
                           // A systolic below 90 or a diastolic below 60 falls through to
                           // Hypotension, for example 85/55, and so does 125/55, since Elevated
                           // needs a diastolic of at least 60.
                           tempBloodRate = "Normal"
                       } else {
                           tempBloodRate = "Hypotension"
                       }

                   } else{
                       // The newline is part of the label, and the toast check below and the
                       // colour match in onBind compare against this exact string.
                       tempBloodRate = "High\nCrisis"
                       
                   }
                   // Inserting at index 0 keeps the newest entry at the top. date and time are
                   // formatted when the reading is entered.
                   val now = Date()
                   date = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(now)
                   time = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(now)
                   // Date and time are stored as formatted text, so the delete match below
                   // compares these strings.
                   bloodLogItems!!.insertElementAt(BloodLogItem(tempBloodPressure, date, time, tempBloodRate), 0)
                   cacheBloodLogs()
                   systolicEditText.text.clear()
                   diastolicEditText.text.clear()
               } else return@setOnClickListener
               // This check runs only after a reading has just been entered, so it sees that
               // reading's rate.
               if(tempBloodRate == "High\nCrisis"){
                   Toast.makeText(activity, "If your blood pressure is above 180/120, it's considered a hypertensive crisis and you should seek medical help immediately",
                   Toast.LENGTH_LONG).show()
                   
               }

       }

        //RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(mAct)
        adapter = object : BaseAdapter<BloodHolder, BloodLogItem>(mAct, recyclerView, bloodLogItems, R.layout.blood_detail_item){
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): BloodHolder {
                return BloodHolder(getView(parent))
            }

            // Runs for each visible row. The delete listener is attached again on each bind, so it
            // reads the texts of the row as currently bound.
            override fun onBind(holder: BloodHolder?, item: BloodLogItem?, position: Int) {
                with(holder!!){
                    bloodPressure!!.text = item!!.bloodPressure
                    bloodDate!!.text = item.bloodDate
                    bloodTime!!.text = item.bloodTime
                    bloodRate!!.text = item.bloodRate
                    //delete button is only shown in edit mode
                    if(deleting){
                        deleteLogButton!!.visibility = View.VISIBLE
                    } else {
                        deleteLogButton!!.visibility = View.GONE
                    }
                    holder.deleteLogButton!!.setOnClickListener {
                        adapter.notifyDataSetChanged()
                    tempDate = holder.bloodDate?.text.toString()
                    tempTime = holder.bloodTime?.text.toString()
                    tempBloodPressure = holder.bloodPressure?.text.toString()
                    tempBloodRate = holder.bloodRate?.text.toString()
                    // Finds the first entry whose pressure, date, time and rate all equal the
                    // row's texts; if two entries share all four, the one nearer the top (the
                    // newer one) is removed.
                    for((iterate, blood) in bloodLogItems!!.withIndex()){
                        if(tempDate == blood.bloodDate && tempTime == blood.bloodTime &&
                            tempBloodPressure == blood.bloodPressure && tempBloodRate == blood.bloodRate){
                            bloodLogItems!!.removeAt(iterate)
                            cacheBloodLogs()//persist the change and refresh the list
                            // Leaving the loop right after removeAt matters, because going on with
                            // the iterator of the changed Vector would throw
                            // ConcurrentModificationException.
                            break
                        }
                    }
            }


                    // The colour of the rate box is chosen by the exact stored label.
                    when(item.bloodRate){
                        "Normal" -> rateColorBox!!.setColorFilter(Color.parseColor("#a6ce39"), PorterDuff.Mode.SRC_ATOP)
                        "Hypotension" -> rateColorBox!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                        "Stage 2" -> rateColorBox!!.setColorFilter(Color.parseColor("#ba3a02"), PorterDuff.Mode.SRC_ATOP)
                        "High" -> rateColorBox!!.setColorFilter(Color.parseColor("#ffb601"), PorterDuff.Mode.SRC_ATOP)
                        "Elevated" -> rateColorBox!!.setColorFilter(Color.parseColor("#ffec01"), PorterDuff.Mode.SRC_ATOP)
                        "High\nCrisis" -> rateColorBox!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }

    }

    /**
     * This flag is read by the adapter's onBind and flipped by the log_edit menu item.
     */
    var deleting = false
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val typedValue = TypedValue()
        val theme: Resources.Theme = mAct.theme
        // Resolves the theme's foregroundColor so the menu icons are tinted to match the theme.
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color: Int = typedValue.data
        val materialMenuInflater: MaterialMenuInflater = MaterialMenuInflater.with(context).setDefaultColor(color)
        materialMenuInflater.inflate(R.menu.menu_blood_pressure, menu)

        menu.findItem(R.id.blood_menu_share).setOnMenuItemClickListener {
            // The !! throws NullPointerException if getExternalFilesDir returns null. The file
            // name is fixed, so each export replaces the file written before.
            val exportDir = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + File.separator + "Exported_Blood_Pressure_Logs.csv")
            // A FileWriter opened without the append flag truncates the file, so it holds only the
            // header and the current list.
            val fileWriter = FileWriter(exportDir)
            // The header comes first, then one line per entry from toStringCSV in list order,
            // newest first.
            fileWriter.append("Mercury Measure, Date, Time, Stage\n")
            for(metal in bloodLogItems!!){
                fileWriter.append("${metal.toStringCSV()}\n")
            }
            fileWriter.flush()
            fileWriter.close()
            var intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/csv"
            // The authority packageName + ".provider" must match a FileProvider declared for the
            // app, or getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(mAct, mAct.packageName + ".provider", exportDir)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            startActivity(Intent.createChooser(intent, "Share File"))
            true
        }

        // Flips delete mode and rebinds every row so each delete button shows or hides to match.
        menu.findItem(R.id.log_edit).setOnMenuItemClickListener {
            if(deleting){
                deleting = false
                adapter.notifyDataSetChanged()
            } else{
                deleting = true
                adapter.notifyDataSetChanged()
            }
            true
        }
    }


    /**
     * Writes the whole Vector under the key that onViewInflated reads; it is called after each add
     * and each delete.
     */
    internal fun cacheBloodLogs(){
        mAct.transactionCoordinator.cache("BloodPressureCalc", "LogItems", bloodLogItems)
        adapter.notifyDataSetChanged() // refreshes the visible blood log list
    }


    /**
     * Holds the views of one log row. The fields stay null until bindViews fills them from the row
     * layout.
     */
    class BloodHolder(itemView: View) : BaseViewHolder(itemView) {
        var bloodPressure : AppCompatTextView? = null
        var bloodDate : AppCompatTextView? = null
        var bloodTime : AppCompatTextView? = null
        var bloodRate : AppCompatTextView? = null
        var card : CardView? = null
        var rateColorBox: ImageView? = null
        var deleteLogButton : ImageView? = null

        override fun bindViews() {
            bloodPressure = findViewById(R.id.mercury_measure)
            bloodDate = findViewById(R.id.blood_date)
            bloodTime = findViewById(R.id.blood_time)
            bloodRate = findViewById(R.id.blood_rate)
            card = findViewById(R.id.container)
            rateColorBox = findViewById(R.id.rate_color_box)
            deleteLogButton = findViewById(R.id.delete_log_button)
        }

    }


    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }


}

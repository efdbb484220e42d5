/*
 * Shows one of two numbered instruction lists in a shared title and step container. The chosen tab
 * takes the app colour and the other turns grey. onViewInflated wires the buttons and opens on the
 * CPR list. Switching to the choking list pauses the metronome and hides its button. The
 * MediaPlayer is created on the first start and paused, not released, when stopped or when the
 * screen pauses. It is released in onDestroy, so one player is reused across toggles.
 */
package com.norvario.core.features.cpr

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

/**
 * Step-by-step CPR and choking guidance, switched by two buttons. The CPR steps come with a
 * compression metronome (the cpr_metronome sound, looped); both screens can call 911.
 */
class CPRFragment : OCVFragment() {

    /**
     * Null until the metronome is first started, and null again after onDestroy releases it.
     * toggleMetronome and stopMetronome both allow for null.
     */
    private var metronome: MediaPlayer? = null
    private lateinit var metronomeButton: Button
    private lateinit var cprTab: Button
    private lateinit var chokingTab: Button

    override fun setLayoutID() {
        layoutID = R.layout.cpr_frag
    }

    override fun onViewInflated() {
        cprTab = findViewById(R.id.cpr_tab_cpr)
        chokingTab = findViewById(R.id.cpr_tab_choking)
        metronomeButton = findViewById(R.id.cpr_metronome)
        val call = findViewById<Button>(R.id.cpr_call_911)
        // The metronome button takes the app colour once here, and tab switching never restyles
        // it.
        mAct.updateBGToAppColor(metronomeButton)

        cprTab.setOnClickListener { showCPR() }
        chokingTab.setOnClickListener { showChoking() }
        metronomeButton.setOnClickListener { toggleMetronome() }
        call.setOnClickListener { mAct.transactionCoordinator.call("911") }
        // Opening on the CPR list selects the CPR tab and leaves the metronome button visible.
        showCPR()
    }

    private fun showCPR() {
        select(cprTab, chokingTab)
        show("Adult CPR (hands-only)", CPR_STEPS)
        metronomeButton.visibility = View.VISIBLE
    }

    private fun showChoking() {
        select(chokingTab, cprTab)
        show("Choking (conscious adult or child)", CHOKING_STEPS)
        stopMetronome()
        metronomeButton.visibility = View.GONE
    }

    /**
     * Gives selected the app-colour style and other the grey style. Both tabs are restyled on
     * every switch, so the previous state does not matter.
     */
    private fun select(selected: Button, other: Button) {
        mAct.updateBGToAppColor(selected)
        selected.setTextColor(mAct.navBarTextColor)
        other.setBackgroundColor(Color.LTGRAY)
        other.setTextColor(Color.DKGRAY)
    }

    private fun show(title: String, steps: List<String>) {
        findViewById<TextView>(R.id.cpr_title).text = title
        val container = findViewById<LinearLayout>(R.id.cpr_steps)
        // Clearing first makes a tab switch replace the steps instead of appending them below the
        // old ones.
        container.removeAllViews()
        steps.forEachIndexed { index, step ->
            val text = TextView(mAct)
            // Steps are numbered from 1, so index 0 of CPR_STEPS shows as "1. Make sure the scene
            // is safe…".
            text.text = "${index + 1}. $step"
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            text.setTextColor(Color.DKGRAY)
            // Adds 8 dp above and below each step, converted to pixels by getDP, with no side
            // padding.
            text.setPadding(0, mAct.getDP(8), 0, mAct.getDP(8))
            container.addView(text)
        }
    }

    /**
     * Handles three cases. A playing player is paused and the method returns. With no player yet,
     * a looping one is created. An existing paused player is resumed. If create returns null,
     * metronome stays null and the ?. call skips start.
     */
    private fun toggleMetronome() {
        val player = metronome
        if (player != null && player.isPlaying) {
            stopMetronome()
            return
        }
        if (player == null) {
            // Looping makes the single sound repeat until it is paused, which keeps a continuous
            // compression beat.
            metronome = MediaPlayer.create(mAct, R.raw.cpr_metronome)?.also { it.isLooping = true }
        }
        metronome?.start()
        metronomeButton.text = "Stop Metronome"
    }

    private fun stopMetronome() {
        // pause rather than stop leaves the player prepared, so the next toggle can call start on
        // it again without creating a new one.
        metronome?.let { if (it.isPlaying) it.pause() }
        // onPause can run before onViewInflated has assigned metronomeButton. The isInitialized
        // check avoids reading an unset lateinit property.
        if (this::metronomeButton.isInitialized) metronomeButton.text = "Start Metronome"
    }

    /**
     * Leaving the screen silences the metronome, and it stays off on return until the user taps it
     * again.
     */
    override fun onPause() {
        super.onPause()
        stopMetronome()
    }

    /**
     * Nulling the field after release means a later toggle builds a fresh player instead of using
     * the released one.
     */
    override fun onDestroy() {
        metronome?.release()
        metronome = null
        super.onDestroy()
    }

    /**
     * Clicks are handled by the listeners set in onViewInflated, so this stays empty.
     */
    override fun onClick(v: View) {
    }

    companion object {
        /**
         * Shown in list order by show, one TextView per element, numbered from 1.
         */
        private val CPR_STEPS = listOf(
            "Make sure the scene is safe. Tap the person and shout \"Are you OK?\"",
            "If there is no response and no normal breathing, call 911 or have someone call, and send someone for an AED if one is near.",
            "Kneel beside the person. Put the heel of one hand on the center of the chest and your other hand on top. Lock your elbows.",
            "Push hard and fast: at least 2 inches deep, 100 to 120 compressions a minute. The metronome keeps the pace.",
            "Let the chest come all the way up between compressions. Keep going until help arrives, an AED is ready or the person starts breathing.",
            "If you are trained, give 2 rescue breaths after every 30 compressions."
        )

        private val CHOKING_STEPS = listOf(
            "Ask \"Are you choking?\" If the person cannot speak, cough or breathe, act at once.",
            "Call 911 or have someone call.",
            "Stand behind the person, lean them forward and give 5 firm back blows between the shoulder blades with the heel of your hand.",
            "Give 5 abdominal thrusts: make a fist just above the navel, grasp it with your other hand and pull sharply inward and upward.",
            "Keep alternating 5 back blows and 5 abdominal thrusts until the object comes out or the person becomes unresponsive.",
            "If the person becomes unresponsive, lower them to the ground, call 911 if no one has, and start CPR."
        )

        /**
         * Attaches the activity and stores args under "args" in the fragment's argument bundle.
         */
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = CPRFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

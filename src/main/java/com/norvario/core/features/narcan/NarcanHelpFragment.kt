/*
 * Guides a bystander through an opioid-overdose response as a chain of screens, each swapped into
 * one frame by its own setup method. The flow starts in setupPersonResponsive and branches through
 * calling for help, giving naloxone and CPR, and ends in a location report that can open a form. A
 * two-minute countdown starts on the CPR prompt and carries its remaining time into the chosen CPR
 * screen. When it runs out, a looping alarm plays and the reevaluate screen appears. One
 * text-to-speech engine and two media players are created on inflation, paused by the lifecycle
 * callbacks and released in onDestroy.
 */
package com.norvario.core.features.narcan

import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.NarcanFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Each screen method clears frameLayout, inflates its layout, colours it from data and wires
 * button listeners that call the next screen method, so navigation never leaves this fragment
 * until the report step.
 */
class NarcanHelpFragment : OCVFragment() {
    /**
     * Looping CPR metronome sound, toggled by playPauseMetronome and paused by stopMetronome;
     * created in onViewInflated and released in onDestroy.
     */
    private var mPlayerMetronome: MediaPlayer? = null
    /**
     * Looping alarm started when a CPR countdown finishes and paused by stopAlarm when the user
     * moves on from the reevaluate or CPR screens.
     */
    private var mPlayerAlert: MediaPlayer? = null
    /**
     * Shared by every read-aloud card; QUEUE_FLUSH in each speak call means starting a new reading
     * drops whatever was still queued.
     */
    lateinit var textToSpeech: TextToSpeech
    /**
     * Supplies backgroundHex and textHex for every screen; each screen dereferences it with !!, so
     * it must be set before setupPersonResponsive runs.
     */
    var data: NarcanFeed? = null
    /**
     * Container whose children are replaced on every screen change; the first access after
     * inflation resolves and caches it.
     */
    val frameLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.narcan_help_frame) }
    val constraintLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.narcan_help_toolbar) }
    /**
     * Latest started countdown, kept so the confirm-exit dialog and onDestroy can cancel whichever
     * timer is running.
     */
    var currentCountDownTimer: CountDownTimer? = null

    /**
     * Sets up players, speech and toolbar, then shows the first screen; the loading indicator
     * wraps all of it.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        // The cast allows a missing value, but every screen later uses data!!, so a missing entry
        // only fails once the first screen colours itself.
        data = arguments.get("data") as NarcanFeed?
        mPlayerMetronome = MediaPlayer.create(context, R.raw.cpr_metronome)
        mPlayerAlert = MediaPlayer.create(context, R.raw.narcan_alarm)
        (activity as ManifestActivity).silenceBack = true
        // The listener runs when the engine reports its status; an unsupported language is only
        // logged, and later speak calls are still made.
        textToSpeech = TextToSpeech(context
        ) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech.setLanguage(Locale.ENGLISH)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "The language is not supported!")
                } else {
                    Log.i("TTS", "Language supported")
                }
                Log.i("TTS", "Initialization success")
            } else {
                Toast.makeText(context, "Test to speech initialization failed!", Toast.LENGTH_SHORT).show()
            }
        }
        val homeIcon = findViewById<ImageView>(R.id.narcan_home_icon)
        val infoIcon = findViewById<ImageView>(R.id.narcan_info_icon)

        // Both toolbar icons are tinted with the activity's nav bar text colour so they match the
        // toolbar theme.
        val color = mAct.navBarTextColor
        homeIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP)
        infoIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP)

        // The home icon goes through the same confirm-exit path as the system back button.
        homeIcon.setOnClickListener {
            onBackPressed()
        }

        // The info icon opens a separate PageFragment with the disclaimer feed on top of this one,
        // leaving the current screen and any running timer in place.
        infoIcon.setOnClickListener {
            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(
                OCVArgs(
                    Pair("title", "Disclaimer"),
                    Pair("feed", "https://cdn.example/apps/a00000000/public/page_narcanDisclaimer.json")
                ),
                mAct
            ))
        }

        // The toolbar background comes from the manifest's primary colour; parseColor throws if
        // primaryHex is not a valid colour string.
        constraintLayout.setBackgroundColor(Color.parseColor((mAct as ManifestActivity).manifest.primaryHex))

        setupPersonResponsive()

        mAct.stopLoading()
    }

    /**
     * Always reports the back press as handled and shows the confirm-exit dialog; a confirmed exit
     * cancels the running countdown.
     */
    override fun onBackPressed(): Boolean {
        OCVDialog.createConfirmExitDialog(mAct, object : ReturnDelegate<Boolean> {

            override fun receive(checked: Boolean) {
                // An unchecked result leaves the timer running and the screen unchanged.
                if (checked) {
                    currentCountDownTimer?.cancel()
                }
            }
            override fun error(error: String) {}
        })
        // Returning true whatever the dialog result keeps this fragment from being popped directly
        // by the back press.
        return true
    }

    /**
     * First screen: the top card leads to the get-EMS screen, and the bottom card leads to
     * monitoring with the 911 dial button shown.
     */
    private fun setupPersonResponsive() {
        // Old views are removed before inflating because many screen layouts reuse the same view
        // IDs, and a leftover view could otherwise be found instead of the new one.
        frameLayout.removeAllViews()
        // Inflate the new view and add it to the layout
        LayoutInflater.from(mAct).inflate(R.layout.narcan_person_responsive, frameLayout, true)
        // Now you can find views within the new layout
        val helpLinear = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val button1 = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val button2 = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val button1Parent = findViewById<CardView>(R.id.narcan_button_top)
        val button2Parent = findViewById<CardView>(R.id.narcan_button_bottom)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        // Every screen repeats this colouring; a malformed backgroundHex or textHex makes
        // Color.parseColor throw IllegalArgumentException.
        helpLinear.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        button1.setBackgroundResource(R.color.narcan_red)
        button2.setBackgroundResource(R.color.narcan_red)
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        button1Parent.setOnClickListener {
            setupGetEMS()
        }
        button2Parent.setOnClickListener {
            setupMonitor911(true)
        }
    }

    /**
     * Monitoring screen; showDialButton is true only when reached from the responsive screen, and
     * false from the breathing and reevaluate screens, where the dial button is hidden.
     */
    private fun setupMonitor911(showDialButton: Boolean) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_monitor_911, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val button1 = findViewById<Button>(R.id.narcan_button1)
        val button2 = findViewById<Button>(R.id.narcan_button2)
        val button3 = findViewById<Button>(R.id.narcan_button3)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        // With the button GONE, the constraint layout lays out the remaining buttons as if it were
        // absent.
        if (showDialButton) {
            button1.setOnClickListener {
                mAct.transactionCoordinator.call("911")
            }
        } else {
            button1.visibility = View.GONE
        }
        button2.setOnClickListener {
            setupAdministerNaloxone()
        }
        button3.setOnClickListener {
            setupReportLocation()
        }
    }

    /**
     * Get-EMS screen: the top card and the second bottom button both lead to the breathing screen,
     * the first bottom button dials 911, and a separate button goes to the report screen.
     */
    private fun setupGetEMS() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_get_ems, frameLayout, true)
        val helpFrame = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val button1 =  findViewById<Button>(R.id.narcan_card_top_button)
        val button2 = findViewById<Button>(R.id.narcan_card_bottom_button1)
        val button3 = findViewById<Button>(R.id.narcan_card_bottom_button2)
        val reportLocation = findViewById<Button>(R.id.narcan_button1)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpFrame.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        // button1 and button3 run the same handler, so both cards lead to the breathing check.
        button1.setOnClickListener {
            setupPersonBreathing()
        }
        button2.setOnClickListener {
            mAct.transactionCoordinator.call("911")
        }
        button3.setOnClickListener {
            setupPersonBreathing()
        }
        reportLocation.setOnClickListener {
            setupReportLocation()
        }
    }

    /**
     * Breathing check: the top card leads to naloxone steps, and the bottom card leads to
     * monitoring without the dial button.
     */
    private fun setupPersonBreathing() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_person_breathing, frameLayout, true)
        val helpFrame = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val button1 = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val button2 = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val button1Parent = findViewById<CardView>(R.id.narcan_button_top)
        val button2Parent = findViewById<CardView>(R.id.narcan_button_bottom)
        val reportLocation = findViewById<Button>(R.id.narcan_button1)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpFrame.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        button1.setBackgroundResource(R.color.narcan_red)
        button2.setBackgroundResource(R.color.narcan_red)
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        button1Parent.setOnClickListener {
            setupAdministerNaloxone()
        }
        button2Parent.setOnClickListener {
            setupMonitor911(false)
        }
        reportLocation.setOnClickListener {
            setupReportLocation()
        }
    }

    /**
     * Naloxone choice: nasal spray, auto-injector, or straight to CPR with administeredNaloxone
     * false, which changes the CPR screen's title.
     */
    private fun setupAdministerNaloxone() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_naloxone, frameLayout, true)
        val helpFrame = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val button1 = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val button2 = findViewById<AppCompatTextView>(R.id.narcan_button_middle_text)
        val button3 = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val button1Parent = findViewById<CardView>(R.id.narcan_button_top)
        val button2Parent = findViewById<CardView>(R.id.narcan_button_middle)
        val button3Parent = findViewById<CardView>(R.id.narcan_button_bottom)
        val reportLocation = findViewById<Button>(R.id.narcan_button1)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpFrame.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        button1.setBackgroundResource(R.color.narcan_red)
        button2.setBackgroundResource(R.color.narcan_red)
        button3.setBackgroundResource(R.color.narcan_red)
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        button1Parent.setOnClickListener {
            setupAdministerNasalSpray()
        }
        button2Parent.setOnClickListener {
            setupAdministerAutoInjector()
        }
        button3Parent.setOnClickListener {
            setupStartCPR(false)
        }
        reportLocation.setOnClickListener {
            setupReportLocation()
        }
    }

    /**
     * Nasal-spray instructions with a read-aloud card; both exits stop speech first so the reading
     * does not continue over the next screen.
     */
    private fun setupAdministerNasalSpray() {
        // Local play state captured by the card's listener; it starts false on each visit, because
        // each visit builds a new listener.
        var playing = false
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_nasal_spray, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val reportLocation = findViewById<Button>(R.id.narcan_button2)
        val cprButton = findViewById<Button>(R.id.narcan_button1)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val playCard = findViewById<CardView>(R.id.narcan_audio_card)
        val helpText1 = findViewById<TextView>(R.id.narcan_help_text1)
        val helpText2 = findViewById<TextView>(R.id.narcan_help_text2)
        val helpText3 = findViewById<TextView>(R.id.narcan_help_text3)
        val helpText4 = findViewById<TextView>(R.id.narcan_help_text4)
        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpText1.setTextColor(Color.parseColor(data!!.textHex))
        helpText2.setTextColor(Color.parseColor(data!!.textHex))
        helpText3.setTextColor(Color.parseColor(data!!.textHex))
        helpText4.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        // Toggles between reading and stopping; the icon switches to stop while reading and back
        // to play when stopped.
        playCard.setOnClickListener {
            if (!playing) {
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // The four paragraphs are joined with blank lines so the engine pauses between
                // them.
                val textToRead = TextUtils.concat(helpText1.text, "\n\n", helpText2.text, "\n\n", helpText3.text, "\n\n", helpText4.text)
                // Only the immediate ERROR result is logged; the flag is set to true even when
                // queuing fails.
                if (textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
                playing = true
            } else {
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
                playing = false
            }
        }
        reportLocation.setOnClickListener {
            textToSpeech.stop()
            setupReportLocation()
        }
        // Reaching CPR from here passes true, which keeps the layout's own title instead of the
        // "time to start CPR" prompt.
        cprButton.setOnClickListener {
            textToSpeech.stop()
            setupStartCPR(true)
        }
    }

    /**
     * Same structure as the nasal-spray screen with the auto-injector layout: a read-aloud card, a
     * report exit and a CPR exit, each exit stopping speech.
     */
    private fun setupAdministerAutoInjector() {
        var playing = false
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_administer_injector, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val reportLocation = findViewById<Button>(R.id.narcan_button2)
        val cprButton = findViewById<Button>(R.id.narcan_button1)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val playCard = findViewById<CardView>(R.id.narcan_audio_card)
        val helpText1 = findViewById<TextView>(R.id.narcan_help_text1)
        val helpText2 = findViewById<TextView>(R.id.narcan_help_text2)
        val helpText3 = findViewById<TextView>(R.id.narcan_help_text3)
        val helpText4 = findViewById<TextView>(R.id.narcan_help_text4)
        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpText1.setTextColor(Color.parseColor(data!!.textHex))
        helpText2.setTextColor(Color.parseColor(data!!.textHex))
        helpText3.setTextColor(Color.parseColor(data!!.textHex))
        helpText4.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        playCard.setOnClickListener {
            if (!playing) {
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                val textToRead = TextUtils.concat(helpText1.text, "\n\n", helpText2.text, "\n\n", helpText3.text, "\n\n", helpText4.text)
                if (textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
                playing = true
            } else {
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
                playing = false
            }
        }
        reportLocation.setOnClickListener {
            textToSpeech.stop()
            setupReportLocation()
        }
        cprButton.setOnClickListener {
            textToSpeech.stop()
            setupStartCPR(true)
        }
    }

    /**
     * Starts a fresh two-minute countdown and asks how to do CPR; the remaining time is handed on
     * to the hands-only or full CPR screen so the two minutes are not restarted.
     */
    private fun setupStartCPR(administeredNaloxone: Boolean) {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_start_cpr, frameLayout, true)
        val helpFrame = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        val button1 = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val button2 = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val button1Parent = findViewById<CardView>(R.id.narcan_button_top)
        val button2Parent = findViewById<CardView>(R.id.narcan_button_bottom)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val progressText = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val noCPR = findViewById<Button>(R.id.narcan_button1)
        // Remaining time, kept up to date by the timer and handed on to the CPR screens
        var minutes = 2
        // Before the first tick these stay at 2 and 0, so an immediate choice hands on the full
        // 120 seconds.
        var seconds = 0
        // Counts 120000 ms in one-second ticks; each tick updates the shared minutes and seconds
        // and redraws the ring and label.
        val timer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole minutes and leftover seconds are floored, e.g. 75400 ms gives 1 and 15, so
                // up to a second is dropped at hand-off.
                minutes = (millisUntilFinished / 60000).toInt()
                seconds = (millisUntilFinished / 1000 % 60).toInt()
                // Progress is the remaining share of two minutes as a percentage, e.g. 90000 ms
                // left gives 75.
                progressBar.progress = millisUntilFinished / 120000f * 100
                // Seconds are zero-padded, so 65000 ms shows as "1:05".
                progressText.text = String.format("%d:%02d", minutes, seconds)
            }

            override fun onFinish() {
                startAlarm()
                setupReevaluate()
            }
        }
        // start() returns the same timer, so the field refers to this countdown for later
        // cancellation.
        currentCountDownTimer = timer.start()
        // Only the path that skipped naloxone replaces the title with the prompt to start CPR.
        if (!administeredNaloxone) {
            helpTitle.text = "It is time to start CPR.\n\nDo you know CPR?"
        }
        helpFrame.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        button1.setBackgroundResource(R.color.narcan_red)
        button2.setBackgroundResource(R.color.narcan_red)
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        // Each exit cancels this timer before leaving, so its onFinish cannot switch to reevaluate
        // over the next screen.
        button1Parent.setOnClickListener {
            timer.cancel()
            setupCPRHands(minutes, seconds)
        }
        button2Parent.setOnClickListener {
            timer.cancel()
            setupCPRFull(minutes, seconds)
        }
        noCPR.setOnClickListener {
            timer.cancel()
            setupReportLocation()
        }
    }

    /**
     * Hands-only CPR screen; continues the countdown from the time handed over and offers the
     * metronome, a read-aloud card and a report exit.
     */
    private fun setupCPRHands(minutes: Int, seconds: Int) {
        var playing = false
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_cpr_hands, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val reportLocation = findViewById<Button>(R.id.narcan_button2)
        val metronome = findViewById<Button>(R.id.narcan_button1)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val playCard = findViewById<CardView>(R.id.narcan_audio_card)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val progressText = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        val helpText1 = findViewById<AppCompatTextView>(R.id.narcan_help_text1)
        val helpText2 = findViewById<AppCompatTextView>(R.id.narcan_help_text2)
        val helpText3 = findViewById<AppCompatTextView>(R.id.narcan_help_text3)
        val helpText4 = findViewById<AppCompatTextView>(R.id.narcan_help_text4)
        val helpText5 = findViewById<AppCompatTextView>(R.id.narcan_help_text5)
        val helpText6 = findViewById<AppCompatTextView>(R.id.narcan_help_text6)
        var minutesRemaining = 0
        var secondsRemaining = 0
        // Rebuilds milliseconds from the hand-off, e.g. 1 minute 15 seconds gives 75000; a zero
        // result means the timer goes straight to onFinish.
        val timeRemaining = (minutes * 60 + seconds) * 1000
        // A new timer is needed because the previous screen's timer was cancelled; this one
        // replaces it in currentCountDownTimer.
        val timer = object : CountDownTimer(timeRemaining.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                minutesRemaining = (millisUntilFinished / 60000).toInt()
                secondsRemaining = (millisUntilFinished / 1000 % 60).toInt()
                // Still divided by the full 120000 ms, so the ring continues from where the
                // start-CPR screen left it, e.g. 75000 ms shows 62.5.
                progressBar.progress = millisUntilFinished.toFloat() / 120000f * 100
                progressText.text = String.format("%d:%02d", minutesRemaining, secondsRemaining)
            }

            // Metronome and speech may be running on this screen, so they are stopped before the
            // alarm starts and the reevaluate screen replaces this one.
            override fun onFinish() {
                stopMetronome()
                stopTextToSpeech()
                startAlarm()
                setupReevaluate()
            }
        }
        currentCountDownTimer = timer.start()

        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        helpText1.setTextColor(Color.parseColor(data!!.textHex))
        helpText2.setTextColor(Color.parseColor(data!!.textHex))
        helpText3.setTextColor(Color.parseColor(data!!.textHex))
        helpText4.setTextColor(Color.parseColor(data!!.textHex))
        helpText5.setTextColor(Color.parseColor(data!!.textHex))
        helpText6.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        playCard.setOnClickListener {
            if (!playing) {
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // Reads the title and six texts; the last view contributes its contentDescription
                // rather than its visible text.
                val textToRead = TextUtils.concat(helpTitle.text, "\n\n", helpText1.text, "\n\n", helpText2.text, "\n\n", helpText3.text, "\n\n", helpText4.text, "\n\n", helpText5.text, "\n\n", helpText6.contentDescription)
                if (textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
                playing = true
            } else {
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
                playing = false
            }
        }
        // The metronome keeps running across its own pause and resume, independent of the
        // countdown.
        metronome.setOnClickListener {
            playPauseMetronome()
        }
        // Leaving for the report cancels the countdown and silences every sound source, so nothing
        // keeps playing behind the report screen.
        reportLocation.setOnClickListener {
            timer.cancel()
            stopMetronome()
            stopAlarm()
            stopTextToSpeech()
            setupReportLocation()
        }
    }

    /**
     * Full CPR screen; same timer hand-off, alarm and exits as setupCPRHands, but with seven text
     * views read aloud and no title in the reading.
     */
    private fun setupCPRFull(minutes: Int, seconds: Int) {
        var playing = false
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_cpr_full, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val reportLocation = findViewById<Button>(R.id.narcan_button2)
        val metronome = findViewById<Button>(R.id.narcan_button1)
        val playButton = findViewById<ImageView>(R.id.narcan_play_button)
        val playCard = findViewById<CardView>(R.id.narcan_audio_card)
        val progressBar = findViewById<CircleProgressBar>(R.id.narcan_timer)
        val progressText = findViewById<AppCompatTextView>(R.id.narcan_timer_text)
        val helpText1 = findViewById<AppCompatTextView>(R.id.narcan_help_text1)
        val helpText2 = findViewById<AppCompatTextView>(R.id.narcan_help_text2)
        val helpText3 = findViewById<AppCompatTextView>(R.id.narcan_help_text3)
        val helpText4 = findViewById<AppCompatTextView>(R.id.narcan_help_text4)
        val helpText5 = findViewById<AppCompatTextView>(R.id.narcan_help_text5)
        val helpText6 = findViewById<AppCompatTextView>(R.id.narcan_help_text6)
        val helpText7 = findViewById<AppCompatTextView>(R.id.narcan_help_text7)
        var minutesRemaining = 0
        var secondsRemaining = 0
        // Same conversion as in setupCPRHands, e.g. 0 minutes 40 seconds becomes 40000 ms.
        val timeRemaining = (minutes * 60 + seconds) * 1000
        val timer = object : CountDownTimer(timeRemaining.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                minutesRemaining = (millisUntilFinished / 60000).toInt()
                secondsRemaining = (millisUntilFinished / 1000 % 60).toInt()
                progressBar.progress = millisUntilFinished.toFloat() / 120000f * 100
                progressText.text = String.format("%d:%02d", minutesRemaining, secondsRemaining)
            }

            // As in the hands-only screen: sounds are stopped, the alarm starts, and the
            // reevaluate screen takes over.
            override fun onFinish() {
                stopMetronome()
                stopTextToSpeech()
                startAlarm()
                setupReevaluate()
            }
        }
        currentCountDownTimer = timer.start()

        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpText1.setTextColor(Color.parseColor(data!!.textHex))
        helpText2.setTextColor(Color.parseColor(data!!.textHex))
        helpText3.setTextColor(Color.parseColor(data!!.textHex))
        helpText4.setTextColor(Color.parseColor(data!!.textHex))
        helpText5.setTextColor(Color.parseColor(data!!.textHex))
        helpText6.setTextColor(Color.parseColor(data!!.textHex))
        helpText7.setTextColor(Color.parseColor(data!!.textHex))
        playButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        playCard.setOnClickListener {
            if (!playing) {
                playButton.setImageResource(R.drawable.ic_baseline_stop_24px)
                // The seventh view is read through its contentDescription, the others through
                // their text.
                val textToRead = TextUtils.concat(helpText1.text, "\n\n", helpText2.text, "\n\n", helpText3.text, "\n\n", helpText4.text, "\n\n", helpText5.text, "\n\n", helpText6.text, "\n\n", helpText7.contentDescription)
                if (textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
                playing = true
            } else {
                playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                textToSpeech.stop()
                playing = false
            }
        }
        metronome.setOnClickListener {
            playPauseMetronome()
        }
        reportLocation.setOnClickListener {
            timer.cancel()
            stopMetronome()
            stopAlarm()
            stopTextToSpeech()
            setupReportLocation()
        }
    }

    /**
     * Shown when any countdown finishes, while the alarm is looping; every way out pauses the
     * alarm first.
     */
    internal fun setupReevaluate() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_reevaluate, frameLayout, true)
        val helpFrame = findViewById<LinearLayout>(R.id.narcan_help_linear)
        val button1 = findViewById<AppCompatTextView>(R.id.narcan_button_top_text)
        val button2 = findViewById<AppCompatTextView>(R.id.narcan_button_bottom_text)
        val button1Parent = findViewById<CardView>(R.id.narcan_button_top)
        val button2Parent = findViewById<CardView>(R.id.narcan_button_bottom)
        val reportLocation = findViewById<Button>(R.id.narcan_button1)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpFrame.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        button1.setBackgroundResource(R.color.narcan_red)
        button2.setBackgroundResource(R.color.narcan_red)
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        // Goes back to the naloxone choice, so a second dose can be followed by another CPR round
        // with a new timer.
        button1Parent.setOnClickListener {
            stopAlarm()
            setupAdministerNaloxone()
        }
        // Monitoring from here passes false, so the 911 dial button is hidden.
        button2Parent.setOnClickListener {
            stopAlarm()
            setupMonitor911(false)
        }
        reportLocation.setOnClickListener {
            stopAlarm()
            setupReportLocation()
        }
    }

    /**
     * Final screen: one button opens the report form, and the other leaves this fragment.
     */
    private fun setupReportLocation() {
        frameLayout.removeAllViews()
        LayoutInflater.from(mAct).inflate(R.layout.narcan_report_location, frameLayout, true)
        val helpConstraint = findViewById<ConstraintLayout>(R.id.narcan_help_constraint)
        val reportLocation = findViewById<Button>(R.id.narcan_button1)
        val noReport = findViewById<Button>(R.id.narcan_button2)
        val helpTitle = findViewById<AppCompatTextView>(R.id.narcan_help_title)
        helpConstraint.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        helpTitle.setTextColor(Color.parseColor(data!!.textHex))
        reportLocation.setOnClickListener {
            reportLocationForm()
        }
        // The flag is cleared before calling back so the activity's own back handling runs for
        // this call.
        noReport.setOnClickListener {
            (mAct as ManifestActivity).silenceBack = false
            mAct.onBackPressed()
        }
    }

    /**
     * Opens the configured form as a new fragment and arranges for this fragment to close once the
     * form is popped.
     */
    private fun reportLocationForm() {
        ManifestActionRunner.getInstance(mAct)
        val manifest = (mAct as ManifestActivity).manifest
        // A second, non-null read of the same argument, used only to look up formID; this.data is
        // what goes into the form arguments.
        val data = arguments.get("data") as NarcanFeed
        // The feature must exist in the manifest under formID; its analytics name and URL feed the
        // form arguments.
        val feature = manifest!!.features[data.formID]
        (mAct as ManifestActivity).silenceBack = true
        val args = OCVArgs(
            SerialPair("title", arguments.get("title")),
            SerialPair("data", this.data),
            SerialPair("analyticsID", feature!!.analyticsName),
            SerialPair("form", feature.url),
            SerialPair("analyticsID", arguments.get("analyticsID")),
            SerialPair("feed", arguments.get("feed"))
        )
        val form = FormFragment.newInstance(args, mAct)
        // The listener is registered before the form is pushed, so popping the form by any route
        // triggers returnToNarcanFragment.
        mAct.fragmentCoordinator.addOnFragmentPoppedListener({
            returnToNarcanFragment()
        }, form)
        mAct.fragmentCoordinator.newFragment(form)
    }

    /**
     * Clears the flag and calls back on the activity so this fragment is left as well once the
     * form closes.
     */
    private fun returnToNarcanFragment() {
        (mAct as ManifestActivity).silenceBack = false
        mAct.onBackPressed()
    }

    /**
     * Toggles the metronome; pausing keeps the playback position, so a later start resumes rather
     * than restarting.
     */
    private fun playPauseMetronome() {
        if (mPlayerMetronome!!.isPlaying) {
            mPlayerMetronome!!.pause()
        } else {
            mPlayerMetronome!!.start()
            // Looping is turned on each start so the beat repeats until paused.
            mPlayerMetronome!!.isLooping = true
        }
    }

    /**
     * Pauses rather than stops, because a paused MediaPlayer can be started again without being
     * prepared again.
     */
    internal fun stopMetronome() {
        if (mPlayerMetronome!!.isPlaying) {
            mPlayerMetronome!!.pause()
        }
    }

    /**
     * Starts the alarm from its current position and loops it until stopAlarm pauses it.
     */
    internal fun startAlarm() {
        mPlayerAlert!!.start()
        mPlayerAlert!!.isLooping = true
    }

    /**
     * Pauses only while playing, leaving the player ready for the next startAlarm.
     */
    private fun stopAlarm() {
        if (mPlayerAlert!!.isPlaying) {
            mPlayerAlert!!.pause()
        }
    }

    internal fun stopTextToSpeech() {
        // Acts only while speech is in progress. It stops the speech and keeps the engine ready
        // for later use, and does nothing when it is idle.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
    }

    /**
     * Silences speech, metronome and alarm when the fragment leaves the foreground; the countdown
     * is not cancelled here.
     */
    override fun onPause() {
        stopTextToSpeech()
        stopMetronome()
        stopAlarm()
        super.onPause()
    }

    /**
     * Repeats the same silencing as onPause; each helper acts only on a source that is active.
     */
    override fun onStop() {
        stopTextToSpeech()
        stopMetronome()
        stopAlarm()
        super.onStop()
    }

    /**
     * Cancels the latest timer and frees both players and the speech engine; nothing here may be
     * used after this point.
     */
    override fun onDestroy() {
        currentCountDownTimer?.cancel()
        mPlayerMetronome?.release()
        mPlayerAlert?.release()
        textToSpeech.shutdown()
        super.onDestroy()
    }


    /**
     * Tells the base fragment which layout to inflate before onViewInflated runs.
     */
    override fun setLayoutID() {
        layoutID = R.layout.narcan_help_frag
    }

    override fun onClick(v: View) {}

    companion object {
        /**
         * Builds the fragment with its coordinator activity and the serialized args stored in the
         * bundle under "args".
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = NarcanHelpFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }

        /**
         * Play-card click of a CPR screen (NarcanHelpClickListener30/31): starts reading the seven
         * texts aloud, the last by its contentDescription, or stops it. flag holds whether it reads.
         */
        @JvmStatic
        fun onHelpClick30(flag: Ref.BooleanRef, imageView: ImageView, textView1: AppCompatTextView, textView2: AppCompatTextView, textView3: AppCompatTextView, textView4: AppCompatTextView, textView5: AppCompatTextView, textView6: AppCompatTextView, textView7: AppCompatTextView, fragment: NarcanHelpFragment, view: View) {
            if (!flag.element) {
                imageView.setImageResource(R.drawable.ic_baseline_stop_24px)
                val textToRead = TextUtils.concat(textView1.text, "\n\n", textView2.text, "\n\n", textView3.text, "\n\n", textView4.text, "\n\n", textView5.text, "\n\n", textView6.text, "\n\n", textView7.contentDescription)
                if (fragment.textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "Read Screen") == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error converting text to speech!")
                }
                flag.element = true
            } else {
                imageView.setImageResource(R.drawable.ic_baseline_play_arrow_24px)
                fragment.textToSpeech.stop()
                flag.element = false
            }
        }

        /**
         * Has the same parameters and behaviour as onHelpClick30; every argument is passed
         * straight through.
         */
        @JvmStatic
        fun onHelpClick31(flag: Ref.BooleanRef, imageView: ImageView, textView1: AppCompatTextView, textView2: AppCompatTextView, textView3: AppCompatTextView, textView4: AppCompatTextView, textView5: AppCompatTextView, textView6: AppCompatTextView, textView7: AppCompatTextView, fragment: NarcanHelpFragment, view: View) =
            onHelpClick30(flag, imageView, textView1, textView2, textView3, textView4, textView5, textView6, textView7, fragment, view)
    }
}

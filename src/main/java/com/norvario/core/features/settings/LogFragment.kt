/*
 * Shows this process's log lines in a text view. onViewInflated shows a placeholder, reads the log
 * off the UI thread through networkCoordinator.runAsync, and then shows the text, or a notice if
 * nothing came back. readLog runs logcat once for the current process and returns its whole
 * output.
 */
package com.norvario.core.features.settings

import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import java.io.InputStreamReader

/**
 * The app's log of the current session: what the system log holds for this process, oldest line
 * first. A developer tool, reached from the settings.
 */
class LogFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.log_frag
    }

    override fun onViewInflated() {
        val text = findViewById<TextView>(R.id.log_text)
        text.text = "Reading the log…"
        var log = ""
        // The background lambda writes log and the completion lambda reads it, so the text view is
        // only changed after the read ends.
        mAct.networkCoordinator.runAsync(null, { log = readLog() }) {
            // Blank covers both a log with no lines and the empty string that readLog returns on
            // failure.
            text.text = if (log.isBlank()) "The log is empty or not available on this device." else log
        }
    }

    private fun readLog(): String {
        return try {
            // -d dumps the buffer and exits instead of streaming, so readText can reach the end.
            // -v time prefixes each line with its date and time, and --pid keeps only this
            // process's lines.
            val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-v", "time", "--pid=" + Process.myPid()))
            InputStreamReader(process.inputStream).use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    override fun onClick(v: View) {
    }

    companion object {
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs?): BaseFragment {
            val fragment = LogFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            val fragmentArgs = args ?: OCVArgs()
            // A null args gets a fresh OCVArgs, and the default title is set only when the caller
            // gave none.
            if (fragmentArgs.arguments["title"] == null) fragmentArgs.arguments["title"] = "Last Session Log"
            bundle.putSerializable("args", fragmentArgs)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

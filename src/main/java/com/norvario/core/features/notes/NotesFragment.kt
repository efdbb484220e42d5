/*
 * Keeps a Vector of Note objects loaded from the transaction cache. Every add, edit and delete
 * goes through save, which writes the whole Vector back to the cache and then calls show. show
 * sorts the notes and hands a copy to the adapter. Row callbacks edit or remove the same Note
 * instances held in notes, so object identity links rows to stored notes. onViewInflated must
 * assign list, empty and adapter before show runs, since show uses all three.
 */
package com.norvario.core.features.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * Notes the user writes, newest change first. They are cached under ("Notes", "notes"), so they
 * survive restarts. The add button and a tap on a note open the editor; a long press offers to
 * delete the note.
 */
class NotesFragment : OCVFragment() {

    /**
     * Serializable so the whole Vector can be cached. modified holds epoch milliseconds and drives
     * the sort order.
     */
    class Note(var title: String, var body: String, var modified: Long) : Serializable

    private var notes = Vector<Note>()
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var adapter: BaseAdapter<NoteViewHolder, Note>

    override fun setLayoutID() {
        layoutID = R.layout.notes_frag
    }

    override fun onViewInflated() {
        @Suppress("UNCHECKED_CAST")
        notes = (mAct.transactionCoordinator.load("Notes", "notes") as Vector<Note>?) ?: Vector()
        list = findViewById(R.id.notes_list)
        empty = findViewById(R.id.notes_empty)
        val add = findViewById<Button>(R.id.notes_add)
        mAct.updateBGToAppColor(add)
        add.setOnClickListener { edit(null) }

        list.layoutManager = LinearLayoutManager(mAct)
        // The adapter gets a copy, so changes to notes only reach the screen when show calls
        // setItems.
        adapter = object : BaseAdapter<NoteViewHolder, Note>(mAct, list, Vector(notes), R.layout.notes_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
                return NoteViewHolder(getView(parent))
            }

            override fun onBind(holder: NoteViewHolder, item: Note, position: Int) {
                holder.title?.text = if (item.title.isBlank()) "Untitled note" else item.title
                holder.body?.text = item.body
                holder.body?.visibility = if (item.body.isBlank()) View.GONE else View.VISIBLE
                // Formats modified as the full month name, day, year and 12-hour time with AM or
                // PM, in English.
                holder.date?.text = SimpleDateFormat("MMMM d, yyyy h:mm aa", Locale.ENGLISH).format(item.modified)
                holder.itemView.setOnClickListener { edit(item) }
                holder.itemView.setOnLongClickListener {
                    // The note is deleted only when the dialog returns true. A false or null
                    // answer keeps it.
                    OCVDialog.createConfirmDeleteDialog(mAct, object : ReturnDelegate<Boolean> {
                        override fun receive(value: Boolean?) {
                            if (value == true) {
                                // Note does not override equals, so remove drops this exact
                                // instance, which is the same object held in notes.
                                notes.remove(item)
                                save()
                            }
                        }
                    })
                    // Returning true consumes the long press, so it does not also fire the click
                    // that opens the editor.
                    true
                }
            }
        }
        show()
    }

    /**
     * Opens the editor for note, or for a new note when it is null. An empty new note is not kept.
     */
    private fun edit(note: Note?) {
        val editor = LayoutInflater.from(mAct).inflate(R.layout.notes_edit_dialog, null, false)
        val title = editor.findViewById<EditText>(R.id.notes_edit_title)
        val body = editor.findViewById<EditText>(R.id.notes_edit_body)
        title.setText(note?.title ?: "")
        body.setText(note?.body ?: "")

        val builder = AlertDialog.Builder(mAct)
            .setTitle(if (note == null) "New Note" else "Edit Note")
            .setView(editor)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val newTitle = title.text.toString().trim()
                val newBody = body.text.toString().trim()
                if (note == null) {
                    // A new note with both fields empty is neither added nor saved, and the
                    // keyboard is left as it is. An edited note that becomes empty is still kept.
                    if (newTitle.isEmpty() && newBody.isEmpty()) return@setPositiveButton
                    notes.add(Note(newTitle, newBody, System.currentTimeMillis()))
                } else {
                    note.title = newTitle
                    note.body = newBody
                    // Editing refreshes modified, so show moves the edited note to the top.
                    note.modified = System.currentTimeMillis()
                }
                mAct.hideKeyboard()
                save()
            }
        if (note != null) {
            // Delete is offered only when an existing note is being edited.
            builder.setNeutralButton("Delete") { _, _ ->
                notes.remove(note)
                save()
            }
        }
        builder.show()
    }

    private fun save() {
        // The whole Vector is cached on every change, then the list is redrawn.
        mAct.transactionCoordinator.cache("Notes", "notes", notes)
        show()
    }

    private fun show() {
        // Sorting happens in place, newest first, so notes itself stays in display order.
        notes.sortByDescending { it.modified }
        adapter.setItems(Vector(notes))
        list.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (notes.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
    }

    class NoteViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var title: TextView? = null
        var body: TextView? = null
        var date: TextView? = null

        override fun bindViews() {
            title = itemView.findViewById(R.id.notes_item_title)
            body = itemView.findViewById(R.id.notes_item_body)
            date = itemView.findViewById(R.id.notes_item_date)
        }
    }

    companion object {
        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = NotesFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

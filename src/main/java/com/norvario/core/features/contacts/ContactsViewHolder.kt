/*
 * Holds the child views of one contact row so they can be filled without repeated lookups. The
 * constructor stores the view type and then binds every view at once, so all fields are ready when
 * construction ends.
 */
package com.norvario.core.features.contacts

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norvario.core.R
import com.norvario.core.base.recycler.BaseViewHolder

class ContactsViewHolder (itemView: View, viewType : Int) : BaseViewHolder(itemView) {

    var title : TextView? = null
    var jobTitle : TextView? = null
    var description : TextView? = null
    var address : TextView? = null
    var email : TextView? = null
    var phone: TextView? = null
    var fax : TextView? = null
    var website : TextView? = null
    var image : ImageView? = null
    var fields : ConstraintLayout? = null
    var icons : LinearLayout? = null
    /**
     * Copied from the constructor parameter in init; it holds 0 only until then.
     */
    var viewType: Int = 0

    /**
     * The view type must be stored before bindViews runs so that it is set once the holder exists.
     */
    init {
        this.viewType = viewType;
        bindViews()
    }

    /**
     * Each lookup is cast to a nullable type, so an id missing from the inflated layout leaves its
     * field null instead of throwing.
     */
    public override fun bindViews() {
        // Constraint Layout
        title = findViewById(R.id.contact_title) as TextView?
        jobTitle = findViewById(R.id.contact_jobtitle) as TextView?
        description = findViewById(R.id.contact_description) as TextView?
        address = findViewById(R.id.contact_address) as TextView?
        email = findViewById(R.id.contact_email) as TextView?
        phone = findViewById(R.id.contact_phone) as TextView?
        fax = findViewById(R.id.contact_fax) as TextView?
        website = findViewById(R.id.contact_website) as TextView?
        image = findViewById(R.id.contact_image) as ImageView?

        fields = findViewById(R.id.contact_fields) as ConstraintLayout?
        icons = findViewById(R.id.contact_icons) as LinearLayout?
    }
}

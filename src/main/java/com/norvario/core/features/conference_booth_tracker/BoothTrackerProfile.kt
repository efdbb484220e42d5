/*
 * Holds a booth tracker user's profile and checks whether the required fields are filled in. It
 * can export the profile as a key map or as a JSON-style string. toString depends on isComplete,
 * while toHashMap includes whichever fields are non-null.
 */
package com.norvario.core.features.conference_booth_tracker

import java.io.Serializable

class BoothTrackerProfile : Serializable {
    var name: String? = null
    var jobTitle: String? = null
    var county: String? = null
    var stateIndex: Int? = null
    var stateString: String? = null
    var workPhone: String? = null
    var workEmail: String? = null
    var verified = false
    /**
     * Each string field must be non-null and non-empty, and stateIndex must be set. stateString
     * and verified are not checked.
     */
    fun isComplete(): Boolean {
        return name != null
            && name != ""
            && jobTitle != null
            && jobTitle != ""
            && county != null
            && county != ""
            && stateIndex != null
            && workPhone != null
            && workPhone != ""
            && workEmail != null
            && workEmail != ""
    }

    /**
     * The nullable String equals treats two nulls as equal. stateString is not compared.
     */
    fun equals(other: BoothTrackerProfile): Boolean {
        return name.equals(other.name)
            && jobTitle.equals(other.jobTitle)
            && county.equals(other.county)
            && stateIndex == other.stateIndex
            && workPhone.equals(other.workPhone)
            && workEmail.equals(other.workEmail)
            && verified == other.verified
    }

    fun setState(stateIndex: Int, stateString: String) {
        // The index and its display string are set together so they stay paired.
        this.stateIndex = stateIndex
        this.stateString = stateString
    }

    fun toHashMap(): HashMap<String, Any> {
        val profileHash: HashMap<String, Any> = HashMap()
        // Only null fields are left out; empty strings are still added. For example, name "A" with
        // every other field null gives {Name=A, Sheriff=false}.
        if (name != null) profileHash["Name"] = name!!
        if (jobTitle != null) profileHash["Title"] = jobTitle!!
        if (county != null) profileHash["County"] = county!!
        if (workPhone != null) profileHash["Phone"] = workPhone!!
        if (workEmail != null) profileHash["Email"] = workEmail!!
        // This key is always present, whatever else is set.
        profileHash["Sheriff"] = verified
        return profileHash
    }

    override fun toString(): String {
        //Return error
        if (!isComplete()) return "Profile has not been set up!"
        //Return as a JSON-style string
        return "{\n" +
            "\"county\": \"" + county + "\",\n" +
            "\"jobTitle\": \"" + jobTitle + "\",\n" +
            "\"name\": \"" + name + "\",\n" +
            "\"state\": \"" + stateString + "\",\n" +
            "\"verification\": \"" + verified + "\",\n" +
            "\"workEmail\": \"" + workEmail + "\",\n" +
            "\"workPhone\": \"" + workPhone + "\"\n" + "}"
    }
}

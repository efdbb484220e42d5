/*
 * Resolves a string icon type to a Drawable, using one shared instance that holds the activity
 * used to load resources. Callers obtain that instance through getInstance, which stores the given
 * activity, and must do so before getMenuIcon, whose lookups dereference that activity with !!.
 * getMenuIcon checks the extensions map first, then a fixed table of built-in type names, and
 * falls back to one default drawable for any other non-null string.
 */
package com.norvario.core.manifest.runners

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.models.Extension

/**
 * The constructor is private, so the companion's getInstance is the only way to create an
 * instance.
 */
class ManifestResourceRunner private constructor() {

	/**
	 * Keyed by icon type string; each entry's resource is passed to ContextCompat.getDrawable as a
	 * drawable id. Keys are compared exactly, so case matters.
	 */
	private val extensions: MutableMap<String, Extension> = HashMap()
	/**
	 * Context for every drawable lookup; null until the first getInstance call, and replaced by
	 * the activity passed on each later call.
	 */
	private var mAct: CoordinatorActivity? = null
	/**
	 * Filled only once, from the resources of the first activity passed to getInstance; later
	 * calls leave it unchanged.
	 */
	private var res : Resources? = null

	/*
	Delegating rendering of icons
	 */

	fun getMenuIcon(imageType: String?): Drawable? {

		// A null type returns null, while any unmatched non-null string still gets the fallback
		// drawable: null gives null, and an unlisted name such as "unknown" gives
		// R.drawable.tableabout. Matching below is exact and case-sensitive, so "submitATip" and
		// "submitatip" load different drawables, whereas "iPhone" and "iphone" load the same one.
		val type = imageType ?: return null

		// Registered extensions take precedence over the built-in icons
		if(extensions.containsKey(type)) {
			// The !! on the map value holds because containsKey was just checked. An extension
			// registered under a built-in name such as "news" overrides that built-in icon. mAct!!
			// throws NullPointerException if getInstance has not been called yet.
			return ContextCompat.getDrawable(mAct!! as Context, extensions[type]!!.resource)
		}

		// Get the drawable for the imageType (type)
		when (type) {
			"accident" -> return ContextCompat.getDrawable(mAct!!, R.drawable.accident)
			"submitATip" -> return ContextCompat.getDrawable(mAct!!, R.drawable.formsubmittip)
			"submitatip" -> return ContextCompat.getDrawable(mAct!!, R.drawable.submitatip)
			"mostWanted" -> return ContextCompat.getDrawable(mAct!!, R.drawable.mostwanted)
			"tabbarHome" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarhome)
			"tabbarNews" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarnews)
			"tabbarSettings" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarsettings)
			"tabbarSocialMedia" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarsocialmedia)
			"tabbarWeather" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarweather)
			"sexOffenders" -> return ContextCompat.getDrawable(mAct!!, R.drawable.sexoffenders)
			"divisions" -> return ContextCompat.getDrawable(mAct!!, R.drawable.divisions)
			"fingerprint" -> return ContextCompat.getDrawable(mAct!!, R.drawable.fingerprint)
			"mobilePhone" -> return ContextCompat.getDrawable(mAct!!, R.drawable.mobilephone)
			"options" -> return ContextCompat.getDrawable(mAct!!, R.drawable.settings)
			"iPhone" -> return ContextCompat.getDrawable(mAct!!, R.drawable.iphone)
			"iphone" -> return ContextCompat.getDrawable(mAct!!, R.drawable.iphone)
			"question" -> return ContextCompat.getDrawable(mAct!!, R.drawable.question)
			"mapPin" -> return ContextCompat.getDrawable(mAct!!, R.drawable.mappin)
			"traffic" -> return ContextCompat.getDrawable(mAct!!, R.drawable.traffic)
			"tabbarResources" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarresources)
			"programs" -> return ContextCompat.getDrawable(mAct!!, R.drawable.programs)
			"report" -> return ContextCompat.getDrawable(mAct!!, R.drawable.report)
			"alcohol" -> return ContextCompat.getDrawable(mAct!!, R.drawable.alcohol)
			"school" -> return ContextCompat.getDrawable(mAct!!, R.drawable.school)
			"search" -> return ContextCompat.getDrawable(mAct!! ,R.drawable.search)
			"shield" -> return ContextCompat.getDrawable(mAct!!, R.drawable.shield)
			"wanted" -> return ContextCompat.getDrawable(mAct!! ,R.drawable.wanted)
			"comments" -> return ContextCompat.getDrawable(mAct!!, R.drawable.comments5)
			"contacts" -> return ContextCompat.getDrawable(mAct!!, R.drawable.contacts)
			"profile" -> return ContextCompat.getDrawable(mAct!!, R.drawable.profile)
			"moreDots" -> return ContextCompat.getDrawable(mAct!!, R.drawable.moredots)
			"morePlus" -> return ContextCompat.getDrawable(mAct!! , R.drawable.moreplus)
			"calendar" -> return ContextCompat.getDrawable(mAct!!, R.drawable.calendar)
			"pushNotifications" -> return ContextCompat.getDrawable(mAct!!, R.drawable.pushnotifications)
			"dog"-> return ContextCompat.getDrawable(mAct!!, R.drawable.dog)
			"eye"-> return ContextCompat.getDrawable(mAct!!, R.drawable.eye)
			"gun"-> return ContextCompat.getDrawable(mAct!!, R.drawable.gun)
			"book"-> return ContextCompat.getDrawable(mAct!!, R.drawable.book)
			"feed"-> return ContextCompat.getDrawable(mAct!!, R.drawable.feed)
			"form"-> return ContextCompat.getDrawable(mAct!!, R.drawable.form)
			"home"-> return ContextCompat.getDrawable(mAct!!, R.drawable.homeicon)
			"jail"-> return ContextCompat.getDrawable(mAct!!, R.drawable.bars)
			"link"-> return ContextCompat.getDrawable(mAct!!, R.drawable.link)
			"mail"-> return ContextCompat.getDrawable(mAct!!, R.drawable.mail)
			"map1"-> return ContextCompat.getDrawable(mAct!!, R.drawable.map)
			"menu"-> return ContextCompat.getDrawable(mAct!!, R.drawable.menu)
			"news"-> return ContextCompat.getDrawable(mAct!!, R.drawable.news)
			"team"-> return ContextCompat.getDrawable(mAct!!, R.drawable.team)
			"vine"-> return ContextCompat.getDrawable(mAct!!, R.drawable.vine)
			"handcuffs"-> return ContextCompat.getDrawable(mAct!!, R.drawable.handcuffs)
			"tabbarNotifications"-> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarnotifications)
			"handshake"-> return ContextCompat.getDrawable(mAct!!, R.drawable.handshake)
			"alert"-> return ContextCompat.getDrawable(mAct!!, R.drawable.alert)
			"crime"-> return ContextCompat.getDrawable(mAct!!, R.drawable.crime)
			"drugs"-> return ContextCompat.getDrawable(mAct!!, R.drawable.drugs)
			"globe"-> return ContextCompat.getDrawable(mAct!!, R.drawable.globe)
			"house"-> return ContextCompat.getDrawable(mAct!!, R.drawable.house)
			"links"-> return ContextCompat.getDrawable(mAct!!, R.drawable.links)
			"money"-> return ContextCompat.getDrawable(mAct!!, R.drawable.money)
			"phone"-> return ContextCompat.getDrawable(mAct!!, R.drawable.phone)
			"price"-> return ContextCompat.getDrawable(mAct!!, R.drawable.price)
			"checklist" -> return ContextCompat.getDrawable(mAct!! , R.drawable.checklist)
			"warrants" -> return ContextCompat.getDrawable(mAct!! , R.drawable.warrants)
			"medical" -> return ContextCompat.getDrawable(mAct!! , R.drawable.medical)
			"lighting" -> return ContextCompat.getDrawable(mAct!! , R.drawable.lightning)
			"formSubmitTip" -> return ContextCompat.getDrawable(mAct!! , R.drawable.formsubmittip)
			"tabbarProfile" -> return ContextCompat.getDrawable(mAct!!, R.drawable.tabbarprofile)
			"weather" -> return ContextCompat.getDrawable(mAct!!, R.drawable.weather)
			"notifications"-> return ContextCompat.getDrawable(mAct!!, R.drawable.notifications)
			"settings"-> return ContextCompat.getDrawable(mAct!!, R.drawable.settings)
			"evacuation"-> return ContextCompat.getDrawable(mAct!!, R.drawable.evacuation)
			"thumbsUp"-> return ContextCompat.getDrawable(mAct!!, R.drawable.thumbsup)
			"moreIcons"-> return ContextCompat.getDrawable(mAct!!, R.drawable.moreicons)
			"inmates"-> return ContextCompat.getDrawable(mAct!!, R.drawable.inmates)
			"information"-> return ContextCompat.getDrawable(mAct!!, R.drawable.information)
			"tabbarMap"-> return  ContextCompat.getDrawable(mAct!!, R.drawable.tabbarmap)
			else -> return ContextCompat.getDrawable(mAct!!, R.drawable.tableabout)
		}
	}

	/**
	 * Holds the single shared instance, created lazily on the first getInstance call.
	 */
	companion object {
		private var instance: ManifestResourceRunner? = null
		/**
		 * Although the return type is nullable, the instance is assigned before it is returned, so
		 * callers always receive an object.
		 */
		fun getInstance(activity: CoordinatorActivity): ManifestResourceRunner? {
			if (instance == null) {
				// Created only when no instance exists yet; every later call reuses this object
				// along with its extensions map.
				instance = ManifestResourceRunner()
			}

			// Overwritten on every call, so drawables load through the most recently passed
			// activity. The shared instance keeps a reference to that activity until the next call
			// replaces it.
			instance!!.mAct = activity

			// Only the first caller's resources are stored; for example, after calls with activity
			// A and then activity B, res still comes from A while mAct is B.
			if (instance!!.res == null) {
				instance!!.res = activity.resources
			}

			// Returns the same object on every call, so state set through one caller is seen by
			// all.
			return instance
		}
	}
}

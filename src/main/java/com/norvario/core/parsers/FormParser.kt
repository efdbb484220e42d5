package com.norvario.core.parsers

import android.os.AsyncTask
import com.norvario.core.models.Field
import com.norvario.core.models.Form
import com.norvario.core.models.Section
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Vector

/**
 * Parses a form feed (optionally wrapped in {"data": …}) into one Form. Numbers may also be given
 * as numeric strings.
 */
class FormParser(onPostExecute: ReturnDelegate<Vector<Form>>, feed: String?) :
    FeedParser<Form>(null, null, onPostExecute, feed) {

    companion object {
        /**
         * formId is the form feed's URL, e.g. ".../form_contact.json".
         */
        @JvmStatic
        fun parse(delegate: ReturnDelegate<Vector<Form>>, formId: String?) {
            FormParser(delegate, formId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(urlAddress: String?): Vector<Form> {
        if (urlAddress.isNullOrEmpty()) return fail("No form feed")
        try {
            val data = getSourceData(urlAddress) as? JSONObject
                ?: return fail("The form feed holds no object: $urlAddress")
            val form = Form()
            form.title = text(data, "title")
            form.active = data.optInt("active", 1)
            form.leaderText = text(data, "leaderText")
            form.footerText = text(data, "footerText")
            form.alertText = text(data, "alertText")
            form.alert911 = data.optInt("alert911", 0)
            form.images = data.optInt("images", 0)
            form.inactiveMessage = text(data, "inactiveMessage")
            form.saveUserInfo = strings(data.optJSONArray("saveUserInfo"))
            val sections = Vector<Section>()
            val sectionArray = data.optJSONArray("sections") ?: JSONArray()
            for (i in 0 until sectionArray.length()) {
                val sectionObject = sectionArray.optJSONObject(i) ?: continue
                val section = Section()
                section.title = text(sectionObject, "title")
                val fields = Vector<Field>()
                val fieldArray = sectionObject.optJSONArray("fields") ?: JSONArray()
                for (j in 0 until fieldArray.length()) {
                    fieldArray.optJSONObject(j)?.let { fields.add(getField(it)) }
                }
                section.fields = fields
                sections.add(section)
            }
            form.sections = sections
            return Vector(listOf(form))
        } catch (e: Exception) {
            return fail("Error parsing the form: " + e.message)
        }
    }

    private fun getField(fieldObject: JSONObject): Field {
        val field = Field()
        field.fieldID = text(fieldObject, "fieldID")
        field.title = text(fieldObject, "title")
        field.type = fieldObject.optInt("type", 0)
        field.subtype = fieldObject.optInt("subtype", 0)
        field.length = fieldObject.optInt("length", 0)
        field.optional = fieldObject.optInt("optional", 0)
        field.multi = fieldObject.optInt("multi", 0)
        field.elements = strings(fieldObject.optJSONArray("elements"))
        field.intOnly = fieldObject.optInt("intOnly", 0)
        field.min = fieldObject.optInt("min", 0)
        field.max = fieldObject.optInt("max", 0)
        return field
    }

    private fun strings(array: JSONArray?): Vector<String> {
        val values = Vector<String>()
        if (array != null) {
            for (i in 0 until array.length()) {
                if (!array.isNull(i)) values.add(array.optString(i))
            }
        }
        return values
    }
}

/*
 * Shows a feature picked remotely. It derives a blog key from the "feed" argument, requests a blog
 * feed with that key, and reads the featureID from the first entry's extra. That ID is looked up
 * in the ManifestBuilder app manifest, turned into a fragment by ManifestActionRunner, and added
 * to R.id.fraggy_container. Loading starts in onViewInflated and is stopped in each branch of the
 * response callback. Failures end in a log entry and usually a toast.
 */
package com.norvario.core.features.feature_toggle

import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.Toast
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.builders.ManifestBuilder
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

/**
 * Holds no view state of its own; everything it shows comes from the fragment built in the network
 * callback.
 */
class FeatureToggleFragment : OCVFragment() {
    //region DATA
    private val TAG = "FeatureToggleFragment - "
    //endregion

    //region INITIALIZORS
    override fun onViewInflated() {
        // Each branch of the callback below, including error, calls stopLoading to end this.
        mAct!!.startLoading()

        // The feed value must be non-null, because parseBlogFeed dereferences it with !! and would
        // throw.
        parseBlogFeed(arguments.get("feed") as String?, arguments.get("appID") as String?)
    }

    /**
     * The key is whatever follows the last slash, or starts at "blog_", and is cut before ".json"
     * when present. For example, "feeds/blog_news.json" and "feeds/blog_news" both give
     * "blog_news", and "feeds/events.json" gives "events".
     */
    private fun parseBlogFeed(feed: String?, appID: String?) {
        // Get the 'blogKey' from the 'feed'
        val blogKey =
            if (feed!!.contains("blog_")) feed.substring(feed.indexOf("blog_"), feed.indexOf(".json").let { if (it < 0) feed.length else it })
            else if (feed.contains(".json")) feed.substring(
                feed.lastIndexOf("/") + 1,
                feed.indexOf(".json")
            )
            else feed.substring(feed.lastIndexOf("/") + 1)


        // Set the params (query params)
        val params: MutableList<Pair<String, String>> = ArrayList()
        // These pairs go to the GET call as query parameters, with the blog key first and fixed
        // values for limit, sort, type and page.
        params.add(Pair("blogKey", blogKey))
        params.add(Pair("limit", "250"))
        params.add(Pair("sort", "dateAsc"))
        params.add(Pair("type", "normal"))
        params.add(Pair("page", "1"))


        // Call the backend
        mAct!!.apiCoordinator.GET(
            "https://api.example/dev/paginatedBlog/",
            object :
                ReturnDelegate<String> {
                // A null or empty body is logged and loading is stopped.
                override fun receive(value: String?) {
                    // An empty or null body skips parsing and goes to the else branch, which stops
                    // loading without a toast.
                    if (!value.isNullOrEmpty()) {

                        // The custom adapters must be registered before KotlinJsonAdapterFactory
                        // so they take precedence for their types. The !! throws if the body is
                        // the JSON literal null.
                        val feed = Moshi
                            .Builder()
                            .add(AnyBlogExtraMoshiAdapter())
                            .add(StringArrayListMoshiAdapter())
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(BlogFeed::class.java).fromJson(value)!!

                        // Run on UI thread
                        mAct!!.runOnUiThread {
                            // Copying into a Vector allows indexed access to the first entry
                            // below, which is cast to BlogItem.
                            val entries = Vector(feed.entries)

                            // An empty entry list goes to the else branch, which stops loading and
                            // shows the "Nothing is being displayed" toast.
                            if (entries.size > 0) {

                                // What if more than 1 is set as being visible? Just use first one?
                                if (entries.size > 1) {
                                    // Only entries[0] is used afterwards; any further entries are
                                    // ignored after this log.
                                    Log.e(
                                        TAG,
                                        "parseBlogFeed() - receive: More than one visible feature in Control Panel"
                                    )
                                }


                                // Extract the featureID
                                val entry = entries[0] as BlogItem

                                // When extra or its featureID is null, the result is only logged.
                                val extra = entry.extra
                                // A null extra only logs; the user sees loading stop with nothing
                                // added.
                                if (extra != null) {
                                    // A null featureID skips the lookup entirely, with no log and
                                    // no toast.
                                    val blogFeatureID = extra.featureID

                                    // Fetch feature Object
                                    if (blogFeatureID != null) {

                                        // FeatureSet DOES contain the 'blogFeatureID' passed here
                                        if (ManifestBuilder.getInstance().appManifest.features.containsKey(
                                                blogFeatureID
                                            )
                                        ) {
                                            // Fetched only after containsKey has confirmed the
                                            // key, so a missing key cannot reach the fragment
                                            // factory.
                                            val featureObj =
                                                ManifestBuilder.getInstance().appManifest.features.get(
                                                    blogFeatureID
                                                )

                                            // Create fragment for the selected 'featureObj'
                                            val frag = ManifestActionRunner.getInstance(mAct)
                                                ?.getFragmentFromFeature(
                                                    featureObj,
                                                    ManifestBuilder.getInstance().appManifest,
                                                    usesToolbar
                                                )


                                            // The fragment is added only on first creation. After
                                            // recreation the FragmentManager restores it, and
                                            // adding it again would duplicate it. A null frag
                                            // falls through to the error toast.
                                            if (frag != null) {
                                                if (savedInstanceState == null) {
                                                    parentFragmentManager.beginTransaction()
                                                        .add(R.id.fraggy_container, frag)
                                                        .commit()
                                                }
                                            } else {
                                                // featureObj?.title keeps the message buildable even
                                                // if the map holds null for this key.
                                                Toast.makeText(
                                                    mAct,
                                                    "Feature Toggle cannot find ${featureObj?.title} within the FeatureSet",
                                                    Toast.LENGTH_LONG
                                                ).show()

                                                Log.e(
                                                    TAG,
                                                    "parseBlogFeed() - Part 3 - beginTransaction: frag is null (feature exists in Control Panel but not in ManifestActionRunner)"
                                                )
                                            }
                                        }

                                        // FeatureSet does NOT contain the 'blogFeatureID' passed here
                                        else {
                                            // Reached when the manifest has no entry for the
                                            // featureID from the feed.
                                            Toast.makeText(
                                                mAct,
                                                "Feature Toggle is not set up correctly",
                                                Toast.LENGTH_LONG
                                            ).show()

                                            Log.e(
                                                TAG,
                                                "parseBlogFeed() - Part 2 - receive: Feature Toggle cannot find this feature within data received from Control Panel"
                                            )
                                        }

                                    }
                                } else {
                                    // Covers an entry with no extra object at all.
                                    Log.e(
                                        TAG,
                                        "parseBlogFeed() - Part 1 - receive: Feature Toggle is not set up correctly. No features in extras"
                                    )
                                }

                                // Runs whether or not the feature was found.
                                mAct!!.stopLoading()
                            } else {
                                // Loading is stopped here first, because this branch skips the
                                // stopLoading call at the end of the non-empty branch.
                                mAct.stopLoading()

                                Log.e(
                                    TAG,
                                    "parseBlogFeed() - receive: ReturnDelegate value is null"
                                )

                                Toast.makeText(
                                    mAct,
                                    "Nothing is being displayed at this time",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        // The log text says null, but this branch also covers an empty body.
                        Log.e(TAG, "parseBlogFeed() - receive: ReturnDelegate value is null")
                        // Posted to the UI thread like the other loading calls. The ?. calls make
                        // this a no-op when mAct is null.
                        mAct?.runOnUiThread { mAct?.stopLoading() }
                    }
                }

                // Failures are logged, loading is stopped and the user is told.
                override fun error(error: String) {
                    // The error text from the coordinator is logged as is.
                    Log.e(TAG, "parseBlogFeed() - error: $error")
                    // The loading indicator and the toast are handled on the UI thread, matching
                    // the success path.
                    mAct?.runOnUiThread {
                        mAct?.stopLoading()
                        // Shows the same message as the empty-entry branch, so the user cannot
                        // tell a failed request from an empty feed.
                        Toast.makeText(mAct, "Nothing is being displayed at this time", Toast.LENGTH_LONG).show()
                    }
                }
            },
            Pair("x-api-key", "noApiKey"),
            params,
            appID
        )
    }

    /**
     * Supplies the layout resource through the inherited layoutID field.
     */
    override fun setLayoutID() {
        layoutID = R.layout.feature_toggle_frag
    }
    //endregion

    //region VIEW LISTENERS
    override fun onClick(v: View?) {
    }
    //endregion

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = FeatureToggleFragment()
            // The coordinator activity is assigned directly on the new instance instead of through
            // the Bundle.
            frag.coordinatorAct = activity

            val argsBundle = Bundle()
            // The OCVArgs object is stored as a Serializable under the "args" key of the argument
            // Bundle.
            argsBundle.putSerializable("args", args)
            frag.setArguments(argsBundle)
            return frag
        }
    }
}

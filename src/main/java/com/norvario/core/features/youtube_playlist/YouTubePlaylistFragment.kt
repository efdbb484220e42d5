/*
 * Loads a YouTube playlist's Atom feed, turns it into Video rows, and plays a tapped video in an
 * embedded WebView player. onViewInflated works out the playlist id from the argument and requests
 * the feed with the id as playlist_id. On success it caches the raw XML and binds the parsed list.
 * On any failure, including a feed that cannot be parsed, it falls back to the cached XML, and
 * binds an empty list when that is missing too. Each bind builds a new adapter and switches
 * between the list and the empty text.
 */
package com.norvario.core.features.youtube_playlist

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.databinding.YoutubeVideosRvRowBinding
import com.norvario.core.error.OCVLog
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.util.Vector

/**
 * The videos of a YouTube playlist, read from the playlist's public feed (no API key), one row
 * each. A tap plays the video in the YouTube embed player above the list. The last good feed is
 * cached under ("youtubePlaylist", playlistId).
 */
class YouTubePlaylistFragment : OCVFragment() {

    /**
     * One feed entry. The id comes from yt:videoId, and thumbnail is the media:thumbnail url
     * attribute, which may be null.
     */
    class Video(val id: String, val title: String, val description: String, val thumbnail: String?)

    /**
     * Null when the layout has no player view; play then does nothing.
     */
    private var player: WebView? = null
    private lateinit var list: RecyclerView
    private lateinit var empty: TextView

    override fun setLayoutID() {
        layoutID = R.layout.youtube_playlist_frag
    }

    override fun onViewInflated() {
        list = findViewById(R.id.youtube_playlist_list)
        empty = findViewById(R.id.youtube_playlist_empty)
        player = findViewById(R.id.youtube_playlist_player)
        // The embed player page runs on JavaScript, so it is switched on before any video loads.
        player?.settings?.javaScriptEnabled = true
        player?.setBackgroundColor(Color.BLACK)
        list.layoutManager = LinearLayoutManager(mAct)

        val playlistId = playlistId(arguments["playlistId"] as String?)
        // With no usable id, the screen goes straight to the empty state and no request is made.
        if (playlistId == null) {
            bind(Vector())
            return
        }
        mAct.startLoading()
        mAct.apiCoordinator.GET(FEED_URL, object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                val videos = value?.let { parse(it) }
                // Missing text and parse failures are routed to error below, so a bad response
                // also falls back to the cache.
                if (videos == null) {
                    error("The playlist feed could not be read")
                    return
                }
                // The raw XML is cached only after it parsed, so the cache holds only feeds that
                // parse accepted.
                mAct.transactionCoordinator.cache("youtubePlaylist", playlistId, value)
                mAct.runOnUiThread { bind(videos) }
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - YouTube", error)
                // Null when nothing is cached under this playlist id or the cached text no longer
                // parses.
                val cached = (mAct.transactionCoordinator.load("youtubePlaylist", playlistId) as String?)?.let { parse(it) }
                mAct.runOnUiThread {
                    // A cached list shows the cache notice. Without one, the error toast appears
                    // and the list binds empty.
                    if (cached != null) mAct.showCacheMessage()
                    else mAct.displayToast("There was an error loading the playlist. Please try again later.")
                    bind(cached ?: Vector())
                }
            }
        }, null, arrayListOf(Pair("playlist_id", playlistId)), "")
    }

    /**
     * The playlist id itself, or the "list" parameter of a playlist link.
     */
    private fun playlistId(value: String?): String? {
        if (mAct.isNullOrEmpty(value)) return null
        // A value starting with "http" is parsed as a link, and its "list" query parameter is
        // returned, or null when it has none. Any other value is taken as the id after trimming.
        if (value!!.startsWith("http")) return Uri.parse(value).getQueryParameter("list")
        return value.trim()
    }

    /**
     * Reads the entries of the playlist's Atom feed. Null when the feed cannot be read.
     */
    private fun parse(xml: String): Vector<Video>? {
        return try {
            val parser = Xml.newPullParser()
            // With namespace processing off, parser.name keeps prefixes such as "yt:videoId" and
            // "media:thumbnail", which the when below matches.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xml))
            val videos = Vector<Video>()
            // The feed has its own title outside every entry; inEntry keeps that title from being
            // read as a video title.
            var inEntry = false
            var id = ""
            var title = ""
            var description = ""
            var thumbnail: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "entry" -> {
                            inEntry = true
                            // Fields are reset at each entry start, so no value carries over from
                            // the previous entry.
                            id = ""; title = ""; description = ""; thumbnail = null
                        }
                        "yt:videoId" -> if (inEntry) id = parser.nextText().trim()
                        "title" -> if (inEntry) title = parser.nextText().trim()
                        "media:description" -> if (inEntry) description = parser.nextText().trim()
                        "media:thumbnail" -> if (inEntry) thumbnail = parser.getAttributeValue(null, "url")
                    }
                } else if (event == XmlPullParser.END_TAG && parser.name == "entry") {
                    inEntry = false
                    // An entry without a video id is dropped; its title and description may stay
                    // empty.
                    if (id.isNotEmpty()) videos.add(Video(id, title, description, thumbnail))
                }
                // After nextText the parser sits on the element's END_TAG, and next moves past it.
                event = parser.next()
            }
            videos
        } catch (e: Exception) {
            OCVLog.e("OCV - YouTube", "Playlist feed parse error: ${e.message}")
            // Returns null, not an empty list, so callers can tell an unreadable feed from an
            // empty playlist.
            null
        }
    }

    private fun bind(videos: Vector<Video>) {
        mAct.stopLoading()
        list.visibility = if (videos.isEmpty()) View.GONE else View.VISIBLE
        empty.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
        // A fresh adapter is built over the videos on every bind; rows are inflated through view
        // binding in instantiateViewHolder.
        object : BaseAdapter<VideoViewHolder, Video>(mAct, list, videos, -999) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
                return VideoViewHolder(YoutubeVideosRvRowBinding.inflate(LayoutInflater.from(mAct), parent, false))
            }

            override fun onBind(holder: VideoViewHolder, item: Video, position: Int) {
                holder.binding.videoTitle.text = item.title
                holder.binding.videoDesc.text = item.description
                // An empty description hides its text view, so rows without one show only the
                // title and thumbnail.
                holder.binding.videoDesc.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
                Glide.with(mAct).load(item.thumbnail).into(holder.binding.videoThumbnail)
                // Each row's listener captures its own item, so a tap plays that row's video.
                holder.itemView.setOnClickListener { play(item) }
            }
        }
    }

    private fun play(video: Video) {
        val web = player ?: return
        web.visibility = View.VISIBLE
        // Loading the embed page replaces whatever was playing; autoplay=1 asks the player to
        // start at once.
        web.loadUrl("https://www.youtube.com/embed/${video.id}?autoplay=1")
    }

    override fun onPause() {
        super.onPause()
        // Pauses the player's WebView on a best-effort basis while the fragment is paused;
        // onResume resumes it.
        player?.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onResume()
    }

    override fun onClick(v: View) {
    }

    class VideoViewHolder(val binding: YoutubeVideosRvRowBinding) : BaseViewHolder(binding.root)

    companion object {
        /**
         * The base feed address; the playlist id is added as the playlist_id parameter passed to
         * GET.
         */
        private const val FEED_URL = "https://www.youtube.com/feeds/videos.xml"

        fun newInstance(activity: CoordinatorActivity?, args: OCVArgs): BaseFragment {
            val fragment = YouTubePlaylistFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}

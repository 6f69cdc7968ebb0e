/*
 * Applies one page of a photo response to a ProfilePhotosTab. When the tab is detached it leaves
 * the tab's list alone and tries to get the visible ProfileFragment to reload. When the tab is
 * attached, it replaces or appends to tab.photos depending on tab.loading, and it records the next
 * photoId cursor and the page size. The finally block calls onPhotosLoaded even when parsing
 * throws a JSONException, so the tab's loading flag is still cleared.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import com.android.volley.Response
import com.solrezo.lgapp.model.Photo
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.ProfileFragment
import org.json.JSONException
import org.json.JSONObject

internal class PhotosResponseListener<T>(private val tab: ProfilePhotosTab) : Response.Listener<T> {

    override fun onResponse(response: T) {
        val jsonObject = response as JSONObject
        if (!tab.isAdded || tab.activity == null) {
            // The tab is detached: let a visible profile screen reload instead
            try {
                val activity = tab.activity as MainActivity?
                val manager = activity!!.supportFragmentManager
                // If a fragment is still registered under the tab's tag, nothing is reloaded here.
                val f = manager.findFragmentByTag(tab.tag)
                if (f != null)
                    return

                val current = activity.currentFragment
                // This is an exact class match, so a subclass of ProfileFragment is not reloaded.
                if (current!!.javaClass == ProfileFragment::class.java) {
                    (current as ProfileFragment).reload()
                    return
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        try {
            // loading is true only for a scroll-triggered next page, so the new photos are
            // appended; otherwise the list is replaced with the first page.
            if (!tab.loading) tab.photos.clear()
            // Reset before parsing, so an error flag or a missing array leaves lastPageCount at 0,
            // and onPhotosLoaded then turns paging off.
            tab.lastPageCount = 0

            val error = jsonObject.getBoolean("error")
            if (!error) {
                // This is the cursor that ProfilePhotosRequest sends back to fetch the following
                // page.
                tab.photoId = jsonObject.getInt("photoId")
                if (jsonObject.has("photos")) {
                    val photoList = jsonObject.getJSONArray("photos")
                    tab.lastPageCount = photoList.length()
                    if (tab.lastPageCount > 0) {
                        for (i in 0 until photoList.length()) {
                            val photo = photoList.get(i) as JSONObject
                            tab.photos.add(Photo(photo))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            tab.onPhotosLoaded()
        }
    }
}

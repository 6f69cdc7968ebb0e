/*
 * Shows a profile's photos in a grid and pages them in as the user scrolls. onCreateView builds
 * the grid and calls loadPhotos, which fetches the first page and replaces the list. Reaching the
 * bottom of the scroll view sets loading and sends a ProfilePhotosRequest whose listeners append
 * the next page. Each response stores the server's photoId as the cursor for the following
 * request, and each success or error path of an attached tab ends in onPhotosLoaded. That method
 * refreshes the adapter, toggles the empty message and clears loading. Tapping a grid cell opens
 * that photo in ViewImageActivity.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.R
import com.solrezo.lgapp.ViewImageActivity
import com.solrezo.lgapp.adapter.PhotoGridAdapter
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.model.Photo
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

class ProfilePhotosTab : BaseFragment(), BooleanFlags {

    companion object {
        /**
         * The profileId is kept on the instance, not in fragment arguments, and getParams in both
         * request paths asserts it is non-null.
         */
        fun newInstance(profileId: Long?): ProfilePhotosTab {
            val instance = ProfilePhotosTab()
            instance.profileId = profileId
            return instance
        }
    }

    /**
     * The size of the last page received; onPhotosLoaded compares it with 20 to decide whether
     * more pages exist.
     */
    internal var lastPageCount = 0
    private var messageView: TextView? = null
    private var splashView: ImageView? = null
    /**
     * The adapter holds this same list instance, and the response listeners mutate it in place, so
     * notifyDataSetChanged reflects their changes.
     */
    internal var photos = ArrayList<Photo>()
    private var adapter: PhotoGridAdapter? = null
    private var hasMorePages = false
    private var initialLoad = true
    internal var profileId: Long? = null
    /**
     * The paging cursor, written from each successful response and sent by ProfilePhotosRequest.
     */
    internal var photoId: Int = 0
    private var scrollView: NestedScrollView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * True while a next-page request is in flight; it blocks duplicate scroll requests and makes
     * responses append instead of replace.
     */
    internal var loading: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.profile_tab_photos, container, false)

        // A fresh list and adapter are created on each view creation, so earlier results are
        // dropped and the first page is loaded again.
        photos = ArrayList()
        adapter = PhotoGridAdapter(activity, photos)

        messageView = view.findViewById(R.id.message)
        splashView = view.findViewById(R.id.splash)

        scrollView = view.findViewById(R.id.nestedScrollView)
        recyclerView = view.findViewById(R.id.recyclerView)

        // The column count depends on the device, as reported by DeviceUtils.
        val columnCount = DeviceUtils.getGridSpanCount(activity!!)
        val layoutManager = GridLayoutManager(activity, columnCount)
        layoutManager.setAutoMeasureEnabled(true)

        recyclerView?.run {
            setLayoutManager(layoutManager)
            setPadding(2, 2, 2, 2)
            setAdapter(this@ProfilePhotosTab.adapter)
            // Nested scrolling is disabled so the outer NestedScrollView does the scrolling, and
            // the bottom check below relies on its scroll position.
            setNestedScrollingEnabled(false)

            scrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
                    val child = view.getChildAt(0)
                    // This is the largest scrollY the content allows. For example, a child 2400 px
                    // tall in a 1600 px view reaches the bottom at scrollY 800.
                    val heightDiff = child.measuredHeight - view.measuredHeight
                    if (scrollY == heightDiff) { //bottom
                        // Only one page request is sent at a time, and only after a full page has
                        // arrived.
                        if (!loading && hasMorePages) {
                            loading = true

                            val url = "https://app.example/api/v2019/method/photos.get.inc.php"
                            // These listeners see loading as true, so they append this page to the
                            // existing photos.
                            val request = ProfilePhotosRequest(this@ProfilePhotosTab, url, PhotosResponseListener<Any>(this@ProfilePhotosTab), PhotosErrorListener(this@ProfilePhotosTab))

                            if (!loading) photoId = 0
                            App.applyDefaultRetryPolicy(request)
                            App.get().addRequest(request)
                        }
                    }
                }
            })

            // Taps are detected through RecyclerTouchListener and reported with the adapter
            // position of the touched cell.
            addOnItemTouchListener(RecyclerTouchListener(this@ProfilePhotosTab.context!!, this, object : RecyclerTouchListener.OnItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    // The position indexes photos directly, because the adapter is backed by the
                    // same list.
                    val photo = photos[position]

                    val intent = Intent(activity, ViewImageActivity::class.java)
                    intent.putExtra("itemId", photo.id)
                    startActivity(intent)
                }

            }))
        }

        // The adapter is always empty here, so the empty message shows until the first response
        // arrives.
        if (adapter!!.itemCount == 0) {
            showMessage(getString(R.string.label_empty_list))
        } else {
            hideMessage()
        }

        loadPhotos()

        return view
    }

    private fun showMessage(message: String) {
        messageView?.text = message
        messageView?.visibility = View.VISIBLE
        splashView?.visibility = View.VISIBLE
    }

    private fun hideMessage() {
        messageView?.visibility = View.GONE
        splashView?.visibility = View.GONE
    }

    fun loadPhotos() {
        // On a first load, loading is false, so the cursor is reset and the response replaces the
        // list.
        if (!loading) photoId = 0

        val listener = object : Response.Listener<Any> {
            override fun onResponse(response: Any) {
                val jsonObject = response as JSONObject
                // A response that arrives after the tab is detached is dropped, and loading is not
                // cleared.
                if (!isAdded || activity == null) return

                try {
                    if (!loading) photos.clear()
                    // Reset so that a response without photos ends paging in onPhotosLoaded.
                    lastPageCount = 0

                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        photoId = jsonObject.getInt("photoId")
                        if (jsonObject.has("photos")) {
                            val photoList = jsonObject.getJSONArray("photos")
                            lastPageCount = photoList.length()
                            if (lastPageCount > 0) {
                                for (i in 0 until photoList.length()) {
                                    val photo = photoList.get(i) as JSONObject
                                    photos.add(Photo(photo))
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // Runs even if parsing throws, so the grid and the empty message are
                    // refreshed.
                    onPhotosLoaded()
                }
            }
        }
        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                if (!isAdded || activity == null) return

                onPhotosLoaded()

                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show()
            }
        }
        val url = "https://app.example/api/v2019/method/photos.get.inc.php"
        val request = object : ApiRequest(url, listener, errorListener) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                params["profileId"] = profileId!!.toString()
                // The first page is always requested with photoId 0, whatever the stored cursor
                // is.
                params["photoId"] = 0.toString()

                return params
            }
        }

        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    fun onPhotosLoaded() {
        // A full page of 20 means another page may follow. For example, 20 photos keeps paging on,
        // while 13 marks the last page.
        hasMorePages = lastPageCount == 20
        adapter!!.notifyDataSetChanged()

        // The empty message shows whenever no photos are loaded, including after an error.
        if (adapter!!.itemCount == 0) {
            showMessage(getString(R.string.label_empty_list))
        } else {
            hideMessage()
        }

        // Cleared last, after the list and views are updated, so bottom scrolling can send the
        // next request.
        loading = false
        initialLoad = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {

    }

    /**
     * Turns single taps on RecyclerView children into OnItemClickListener calls without consuming
     * the touch stream.
     */
    class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        private val itemListener: OnItemClickListener?
    ) : RecyclerView.OnItemTouchListener {

        private val gestureDetector: GestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {

                // Returning true makes the detector report the tap, and onInterceptTouchEvent
                // treats that report as a click.
                override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(motionEvent: MotionEvent) {
                    val childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY())

                    if (childView != null && itemListener != null) {
                        val position = recyclerView.getChildAdapterPosition(childView)
                    }
                }
            })

        override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
            val childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY())

            // The click fires only when a child is under the touch, a listener is present, and the
            // detector has recognised a tap.
            if (childView != null && itemListener != null && gestureDetector.onTouchEvent(motionEvent)) {
                itemListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView))
            }

            // Returning false never intercepts, so the RecyclerView keeps handling scrolls and
            // other touches itself.
            return false
        }

        override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }

        interface OnItemClickListener {
            fun onItemClick(view: View, position: Int)
        }
    }
}

/*
 * Shows the signed-in user's photos in a three-column grid, loaded page by page through
 * ImageFragment.request and photos.get with photoId as the cursor. onResume restarts from the
 * first page, the scroll listener asks for the next page at the bottom, and each reply appends to
 * photos, the list the adapter draws. A tap opens an action list: view, mark, remove or report.
 * Removing and reporting go through dialogs whose answers the host activity passes back to the
 * public on* methods, which act on the row's position.
 */
package com.solrezo.lgapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.adapter.PhotoGridAdapter
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.dialog.DeleteMessageDialog
import com.solrezo.lgapp.dialog.ProfileReportDialog
import com.solrezo.lgapp.model.Photo
import com.solrezo.lgapp.util.GiftRemover

/**
 * My gallery: my photos and videos in a grid (photos.get, paged by photoId), and a button to post
 * a new one. A tap offers to view the photo, mark it for ¡Flechazos! (the swipe screen shows the
 * marked photo), remove it (confirmed by DeleteMessageDialog) or report it (ProfileReportDialog);
 * the dialogs answer through the host activity, which passes them on to the on* methods below.
 */
class GalleryFragment : BaseFragment() {

    /**
     * The same list instance the adapter draws, so every change here needs notifyDataSetChanged.
     */
    private val photos = ArrayList<Photo>()
    private lateinit var adapter: PhotoGridAdapter
    private lateinit var message: TextView
    /**
     * 0 asks for the first page; after each good reply it holds the cursor the server returned for
     * the next page.
     */
    private var photoId = 0L
    private var hasMore = false
    /**
     * Set for the time a request is in flight, so scrolling cannot start a second one.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        message = view.findViewById(R.id.message)
        adapter = PhotoGridAdapter(activity, photos)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only on a downward scroll that has hit the bottom, while more pages exist and no
                // load runs.
                if (dy > 0 && hasMore && !loading && !recyclerView.canScrollVertically(1)) {
                    load()
                }
            }
        })
        recyclerView.addOnItemTouchListener(PhotoGridAdapter.ItemTouchListener(activity, recyclerView,
            PhotoGridAdapter.ItemClickListener { position -> showActions(position) }))
        view.findViewById<View>(R.id.addPhoto).setOnClickListener {
            startActivity(Intent(activity, NewPhotoActivity::class.java))
        }
        return view
    }

    /**
     * Left empty; the views are set up in onCreateView.
     */
    override fun initViews() {}

    /** Loads from the first page on every return, so a photo just posted shows. */
    override fun onResume() {
        super.onResume()
        photoId = 0
        load()
    }

    private fun load() {
        loading = true
        val params = hashMapOf("profileId" to App.get().authorizeResponse.accountId.toString(), "photoId" to photoId.toString())
        // The reply may come after the view is gone, so nothing is touched then.
        ImageFragment.request("photos.get", params) { response ->
            if (!isViewAvailable) return@request
            // Cleared only when the first-page reply arrives, so the old grid stays on screen
            // until then.
            if (photoId == 0L) photos.clear()
            val page = response.optJSONArray("photos")
            // An error reply, including a failed request, leaves the list and the cursor as they
            // were.
            if (!response.optBoolean("error") && page != null) {
                for (i in 0 until page.length()) photos.add(Photo(page.getJSONObject(i)))
                photoId = response.optLong("photoId")
            }
            // A full page means there may be more: 20 photos gives true, 13 gives false, an error
            // with no photos array gives false.
            hasMore = page != null && page.length() == 20
            loading = false
            adapter.notifyDataSetChanged()
            message.visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun showActions(position: Int) {
        // A tap on the grid's empty space gives a position outside the list.
        if (position < 0 || position >= photos.size) return
        val actions = arrayOf(getString(R.string.action_view), getString(R.string.action_mark_for_tinder),
            getString(R.string.action_remove), getString(R.string.action_report))
        // which follows the order of actions: 0 view, 1 mark, 2 remove, anything else report.
        AlertDialog.Builder(requireActivity()).setItems(actions) { _, which ->
            when (which) {
                0 -> startActivity(Intent(activity, ViewImageActivity::class.java).putExtra("itemId", photos[position].id))
                1 -> markForTinder(position)
                // This only opens the confirm dialog; nothing is removed yet.
                2 -> onUserRemoveConfirmed(position)
                else -> onReport(position)
            }
        }.show()
    }

    private fun markForTinder(position: Int) {
        // Success is shown only while the view exists; a failure shows nothing.
        ImageFragment.request("photos.setTinder", hashMapOf("itemId" to photos[position].id.toString())) { response ->
            if (isViewAvailable && !response.optBoolean("error")) {
                Toast.makeText(activity, R.string.msg_marked_for_tinder, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Remove was picked: asks to confirm, and the answer comes back to onDeleteMessageConfirmed. */
    fun onUserRemoveConfirmed(position: Int) {
        val dialog = DeleteMessageDialog()
        // The position travels in the dialog's arguments so its answer can name the row.
        dialog.arguments = Bundle().apply { putInt("position", position) }
        dialog.show(parentFragmentManager, "alert_dialog_photo_delete")
    }

    fun onDeleteMessageConfirmed(position: Int) {
        // The photo's id is handed to GiftRemover, and the row is dropped from the grid at once,
        // without waiting for any answer.
        GiftRemover(activity).removePhoto(photos[position].id)
        photos.removeAt(position)
        adapter.notifyDataSetChanged()
        message.visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Report was picked: asks for the reason, which comes back to onReportReasonSelected. */
    fun onReport(position: Int) {
        val dialog = ProfileReportDialog()
        // The reason starts at 0, the dialog's first choice.
        dialog.arguments = Bundle().apply { putInt("position", position); putInt("reason", 0) }
        dialog.show(parentFragmentManager, "alert_dialog_photo_report")
    }

    fun onReportReasonSelected(position: Int, reason: Int) {
        GiftRemover(activity).reportPhoto(photos[position].id, reason)
    }
}

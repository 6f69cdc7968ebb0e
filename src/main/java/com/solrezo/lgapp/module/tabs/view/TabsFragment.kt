/*
 * Loads the news stream page by page. load marks a request in flight and asks NetworkApiImpl for
 * the items after the stored itemId. onSuccess appends the page, keeps the next itemId and judges
 * from the page size whether more exist. A scroll listener calls load again once the list is
 * scrolled down to its end. The photo feed is a child fragment, added the first time its tab is
 * shown; switching tabs only toggles visibility between the list and the feed container.
 */
package com.solrezo.lgapp.module.tabs.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.PhotoFeedFragment
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.stream.adapter.StreamAdapter
import com.solrezo.lgapp.module.stream.decoration.ItemClickHelper
import com.solrezo.lgapp.module.stream.decoration.StreamItemClickListener
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.feed.model.StreamItem
import com.solrezo.lgapp.network.module.feed.model.StreamItemListResponse
import com.solrezo.lgapp.util.DeviceUtils

/**
 * Page 1 of the main screen ("Novedades"), in two tabs: the news stream (photos.stream, paged by
 * itemId, shown by StreamAdapter; a tap opens the post) and the photo feed (PhotoFeedFragment).
 */
class TabsFragment : BaseFragment(), StreamItemClickListener.ClickListener, ResponseListener<StreamItemListResponse> {

    private val items = ArrayList<StreamItem>()
    private lateinit var adapter: StreamAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var feedContainer: View
    private lateinit var message: TextView
    /**
     * Cursor sent with each request: 0 for the first page, then the itemId of the last good
     * answer.
     */
    private var itemId = 0
    private var hasMore = false
    /**
     * Keeps repeated scroll events from starting a second request while one is in flight.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tabs, container, false)
        message = view.findViewById(R.id.message)
        feedContainer = view.findViewById(R.id.feedContainer)
        recyclerView = view.findViewById(R.id.recycler_view)
        adapter = StreamAdapter(requireContext(), inflater, items)
        recyclerView.layoutManager = GridLayoutManager(activity, DeviceUtils.getGridSpanCount(requireActivity()))
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(StreamItemClickListener(recyclerView, this))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the bottom has been reached.
                if (dy > 0 && hasMore && !loading && !recyclerView.canScrollVertically(1)) {
                    load()
                }
            }
        })
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_stream))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_photos))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first page is requested as soon as the view is created, whichever tab is shown.
        load()
        return view
    }

    override fun initViews() {}

    private fun showTab(position: Int) {
        recyclerView.visibility = if (position == 0) View.VISIBLE else View.GONE
        feedContainer.visibility = if (position == 1) View.VISIBLE else View.GONE
        // The feed fragment is added only once. Later switches just change visibility, so it keeps
        // its state.
        if (position == 1 && childFragmentManager.findFragmentById(R.id.feedContainer) == null) {
            childFragmentManager.beginTransaction().add(R.id.feedContainer, PhotoFeedFragment()).commit()
        }
    }

    private fun load() {
        loading = true
        NetworkApiImpl().getStreamItems(itemId, this)
    }

    override fun onSuccess(response: StreamItemListResponse) {
        // Answers that arrive after the view is gone are dropped.
        if (!isViewAvailable) return
        val page = response.items
        if (!response.error && page != null) {
            items.addAll(page)
            itemId = response.itemId
        }
        // A full page of 20 means more may exist: 20 items keeps paging on, while 13 items, a null
        // page or an error stops it.
        hasMore = !response.error && page?.size == 20
        loading = false
        adapter.notifyDataSetChanged()
        message.setText(R.string.label_empty_list)
        // The empty-list label shows only when nothing at all has loaded.
        message.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onError(error: VolleyError) {
        // Clearing the flag lets the next scroll to the bottom ask again, if hasMore is still true
        // from an earlier page.
        loading = false
        if (isViewAvailable) {
            message.setText(R.string.error_data_loading)
            message.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(view: View, position: Int) = ItemClickHelper.onItemClick(view, position)

    override fun onItemLongClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {}
}

/*
 * Shows the signed-in account's matches in a pull-to-refresh list and sends each row action on to
 * a listener. onCreateView wires up the refresh layout and the list, then calls reload. reload
 * resets the page counter, empties the shared matchItems list and drops the adapter, then calls
 * loadData. loadData posts an ApiRequest carrying the account's id and token through App. Its
 * response listener removes the adapter's last row, parses the JSON with Gson and passes the new
 * items to bindAdapter, which builds the adapter or appends to it. A pull gesture repeats reload
 * after a 1.5 second delay.
 */
package com.solrezo.lgapp.module.tinder

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Response
import com.google.gson.Gson
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.tabs.AppLogger as Logger
import com.solrezo.lgapp.module.tinder.model.TinderMatchItem
import com.solrezo.lgapp.module.tinder.model.TinderMatchResponse
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment is its own refresh, load-more and row-action listener, so the adapter made in
 * bindAdapter calls straight back into this object.
 */
class TinderMatchFragment : TinderFragment<TinderMatchFragment.TinderMatchListener>(), SwipeRefreshLayout.OnRefreshListener, TinderMatchAdapter.LoadMoreListener, TinderMatchAdapter.MatchItemListener<TinderMatchItem> {

    private lateinit var refreshLayout: SwipeRefreshLayout
    internal var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: TinderMatchAdapter? = null

    private var pageSize = 5
    /**
     * Starts at 1 and is set back to 1 by reload. It goes up by one on every parsed response,
     * before the error check, so an error reply also advances it.
     */
    private var page = 1
    /**
     * Holds the items of the current load. loadData clears it before each request and the success
     * branch adds the new page to it. bindAdapter hands this same list object to a newly made
     * adapter.
     */
    private var matchItems: MutableList<TinderMatchItem> = ArrayList()

    /**
     * Implemented by the host that carries out row actions. deleteMatch also receives the adapter
     * that showed the row.
     */
    interface TinderMatchListener {
        fun addFriend(user: TinderMatchItem)
        fun deleteMatch(user: TinderMatchItem, adapter: TinderMatchAdapter)
        fun openChat(user : TinderMatchItem)
        fun openProfile(user : TinderMatchItem)
    }

    companion object {
        /**
         * One fragment object is kept for the life of the process and handed to every caller of
         * getInstance.
         */
        private var instance: TinderMatchFragment? = null

        // Shared instance, created on first use
        @JvmStatic
        fun getInstance(): TinderMatchFragment {
            if (instance == null) {
                instance = TinderMatchFragment()
            }
            return instance!!
        }
    }

    /**
     * Each row action goes to the listener's method whose body does it: a tap on the row opens
     * the profile, delete deletes the match, chat opens the chat, add sends a friend request.
     */
    override fun onItemClick(user: TinderMatchItem) {
        // The safe call means a row action made while item is null is dropped without any message.
        item?.openProfile(user)
    }

    override fun onDelete(user: TinderMatchItem, adapter:TinderMatchAdapter) {
        item?.deleteMatch(user, adapter)
    }

    override fun onChat(user: TinderMatchItem) {
        item?.openChat(user)
    }

    override fun onAdd(user: TinderMatchItem) {
        item?.addFriend(user)
    }

    /**
     * refreshLayout is lateinit and is set only here, so loadData's error listener and bindAdapter
     * need this method to have run first. Each time the view is created, the spinner is shown and
     * the data is fetched again from page 1.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tinder_match, container, false)
        refreshLayout = view.findViewById(R.id.fragment_tinder_match_root)
        recyclerView = view.findViewById(R.id.fragment_tinder_match_rv_data)
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        refreshLayout.isRefreshing = true
        layoutManager = LinearLayoutManager(activity)
        recyclerView?.setLayoutManager(layoutManager)
        refreshLayout.setOnRefreshListener(this)
        reload()
        return view
    }

    override fun loadData() {
        // With no connection only a toast appears; this method leaves matchItems and the adapter
        // untouched.
        if (App.get().isNetworkConnected) {
            matchItems.clear()
            val url: String
            url = "https://service.example/api/v2019/method/tinder.getMatchs.inc.php"
            val responseListener: Response.Listener<JSONObject>
            responseListener = object : Response.Listener<JSONObject> {
                override fun onResponse(json: JSONObject) {
                    Logger.log(json.toString())
                    val response = Gson().fromJson(json.toString(), TinderMatchResponse::class.java)
                    page++
                    // drop the trailing loading item
                    if (adapter != null) {
                        if (!adapter!!.items.isEmpty()) {
                            // The isEmpty guard means nothing is removed when the adapter has no
                            // rows. notifyItemRemoved is given the new size, which equals the
                            // removed index: 6 rows become 5, and position 5 is reported.
                            adapter!!.items.removeAt(adapter!!.items.size - 1)
                            adapter!!.items.trimToSize()
                            adapter!!.notifyItemRemoved(adapter!!.items.size)
                            adapter!!.isLoading = false
                        }
                    }
                    // When the parse result is null or mError is true, binding is skipped
                    // entirely.
                    if (response == null || response.mError) {

                    } else {
                        if (matchItems == null) {
                            matchItems = ArrayList()
                        }
                        matchItems.addAll(response.tinderMatchItems)

                        // bindAdapter receives only this response's items; matchItems now holds
                        // them as well, and a new adapter is built from matchItems.
                        bindAdapter(response.tinderMatchItems)
                    }
                }
            }
            // A network error only stops the spinner. matchItems stays as cleared above.
            val request = object : ApiRequest(url, responseListener, Response.ErrorListener { refreshLayout.isRefreshing = false }) {
                // Request fields: a fixed clientId and language, plus the account id and access
                // token taken from App's stored authorize response.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["clientId"] = "2019"
                    params["accountId"] = java.lang.Long.toString(App.get().authorizeResponse.accountId)
                    params["accessToken"] = App.get().authorizeResponse.accessToken
                    params["language"] = "en"
                    return params
                }
            }
            Logger.log(request.toString())
            Logger.log(request.tag)
            App.get().addRequest(request)

        } else {
            Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Setting adapter to null makes the next bindAdapter call build a fresh adapter instead of
     * appending to the old one.
     */
    fun reload() {
        page = 1
        matchItems.clear()
        if (adapter != null) adapter!!.clearItems()
        adapter = null
        loadData()
    }

    override fun onRefresh() {
        // Handler() binds to the looper of the thread calling onRefresh, so reload runs on that
        // thread 1500 ms after the pull.
        Handler().postDelayed({
            reload()
        }, 1500)
    }

    /**
     * The parameter shadows the field: this.matchItems is the accumulated list and matchItems is
     * only the new page. If the fragment is detached or this.matchItems is empty, nothing is
     * bound. Otherwise a new adapter is created when none exists or the RecyclerView holds another
     * adapter type, and the method returns. In every other case the page is appended. The spinner
     * is stopped on every path.
     */
    private fun bindAdapter(matchItems: MutableList<TinderMatchItem>) {
        listener = activity as BaseActivity?
        if (activity != null && !this.matchItems.isEmpty()) {
            if (adapter == null || recyclerView!!.adapter !is TinderMatchAdapter) {
                recyclerView?.layoutManager = layoutManager
                adapter = TinderMatchAdapter(requireActivity(), this.matchItems, recyclerView!!)
                recyclerView?.adapter = adapter
                adapter?.actionListener = this
                adapter?.loadMoreListener = this
                refreshLayout.isRefreshing = false
                return
            }
            // A copy is passed, so the adapter does not share the response's list object.
            adapter!!.addItems(ArrayList(matchItems))
        }
        refreshLayout.isRefreshing = false
    }

}

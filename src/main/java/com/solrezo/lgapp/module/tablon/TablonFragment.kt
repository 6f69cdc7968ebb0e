/*
 * Loads the board's categories from the server when the view is created, then builds one tab and
 * one list page for each. onCreateView takes the tab strip and pager from the tabs view and queues
 * a request carrying the signed-in account's id and access token. Success, a parse error and a
 * network failure all end in setupTabs. setupTabs reads tablonCategoryList by index, so category
 * k, page k in tabs and tab k line up one-to-one.
 */
package com.solrezo.lgapp.module.tablon

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.android.volley.Response
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.tablon.adapter.TablonPagerAdapter
import com.solrezo.lgapp.module.tablon.fragment.TablonListFragment
import com.solrezo.lgapp.module.tablon.model.TablonCategory
import com.solrezo.lgapp.module.tablon.model.TablonTabsView
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONException
import org.json.JSONObject

class TablonFragment : BaseFragment(), BooleanFlags {

    /**
     * Filled in reply order from the "categories" array; tabs and tab titles are built from it by
     * index.
     */
    @JvmField
    val tablonCategoryList = ArrayList<TablonCategory>()
    private lateinit var mFragmentManager: FragmentManager
    private var adapter: TablonPagerAdapter? = null
    lateinit var tablonTabsView: TablonTabsView
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    /**
     * Created empty in onCreate; setupTabs appends one page per category and hands the list to the
     * pager adapter.
     */
    @JvmField
    var tabs: ArrayList<TablonListFragment>? = null
    lateinit var currentTab: TablonListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The child manager ties the pager's pages to this fragment's lifecycle rather than the
        // activity's.
        mFragmentManager = childFragmentManager
        tabs = arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.tablon_fragment, container, false)

        tablonTabsView = rootView.findViewById(R.id.tablonTabsView)

        // Gives the tabs view a back reference to this fragment.
        tablonTabsView.tablonFragment = this

        tabLayout = tablonTabsView.tabLayout
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)

        viewPager = tablonTabsView.viewPager

        // The request completes asynchronously, so setupTabs runs only after onCreateView has
        // returned the inflated layout.
        val req = object: ApiRequest(
                "https://app.example/api/v2019/method/tablon.getCategories.inc.php",
                Response.Listener<Any?> { response ->
                    val json = response as JSONObject

                    try {
                        // When error is true, the lists stay as they were, and finally still calls
                        // setupTabs.
                        val error = json.getBoolean("error")

                        if (!error) {
                            // All three are cleared together so their counts stay equal. For
                            // example, a reply with 3 categories gives 3 entries, 3 pages and 3
                            // tabs.
                            tablonCategoryList.clear()
                            tabs!!.clear()
                            tabLayout.removeAllTabs()

                            if (json.has("categories")) {
                                val categoriesArray = json.getJSONArray("categories")
                                val count = categoriesArray.length()

                                for (i in 0 until count) {
                                    // A non-object element throws ClassCastException, which the
                                    // catch below does not handle, though finally still runs.
                                    val categoryJson = categoriesArray.get(i) as JSONObject
                                    val category = TablonCategory(categoryJson)
                                    tablonCategoryList.add(category)
                                }
                            }
                        }
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    } finally {
                        // Runs even after a JSONException, with only the categories parsed before
                        // the bad entry.
                        setupTabs()
                    }
                },
                Response.ErrorListener { volleyError ->
                    setupTabs()
                    Log.e("App", "VolleyError: " + volleyError.message)
                }
        ) {
            // Supplies the request's form parameters: the account id and access token from the
            // current authorization.
            override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                return params
            }
        }

        App.applyDefaultRetryPolicy(req)
        App.get().addRequest(req)

        return rootView
    }

    override fun initViews() {

    }

    private fun setupTabs() {
        // The categories reply may arrive after the user has left this page.
        if (!isAdded) return
        // Tabs are added before the loop below, which depends on getTabAt(k) returning a tab for
        // every category index.
        for (j in tablonCategoryList.indices) {
            val tablonListFragment = TablonListFragment()

            tabs!!.add(tablonListFragment)

            val tab = tabLayout.newTab()

            tabLayout.addTab(tab.setText(tablonCategoryList[j].name))
        }

        // The adapter gets the same list instance, so it shows exactly the pages appended above.
        adapter = TablonPagerAdapter(mFragmentManager, tabs)
        viewPager.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()

        for (k in tablonCategoryList.indices) {
            // The custom layout replaces the default tab label, so the name is set again in its
            // title view below.
            tabLayout.getTabAt(k)!!.setCustomView(R.layout.tablon_tab)

            val icon = tabLayout.getTabAt(k)!!.customView!!.findViewById<ImageView>(R.id.icon)

            val txtName = tabLayout.getTabAt(k)!!.customView!!.findViewById<TextView>(R.id.title)

            txtName.setTypeface(null, Typeface.NORMAL)

            txtName.setTextColor(Color.WHITE)

            txtName.text = tablonCategoryList[k].name

            // If the icon fails to load, the default profile photo is shown. Both callbacks return
            // false, so Glide still handles the target as usual.
            ImageLoader.with(context!!)
                    .load(tablonCategoryList[k].urlIcon)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            icon.setImageResource(R.drawable.profile_default_photo)
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .into(icon)
        }

        adapter!!.notifyDataSetChanged()

        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Runs 500 ms later on the current thread's looper. With no categories, getTabAt(0) is
        // null; the exception thrown by !! is caught and printed.
        Handler().postDelayed({
            viewPager.setCurrentItem(0)

            try {
                tabLayout.getTabAt(0)!!.select()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }, 500)
    }
}

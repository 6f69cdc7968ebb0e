/*
 * Material navigation drawer view that also serves as this feature's NavigationView for a
 * presenter. The toggle, layout and listener stay null until init is called. init wires an
 * ActionBarDrawerToggle between the activity's action bar and the DrawerLayout, then attaches the
 * presenter. The inner DrawerToggle tracks the open and closed state and tells the registered
 * listener only when the drawer opens.
 */
package com.solrezo.lgapp.ui.navigation.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

import com.solrezo.lgapp.R
import com.solrezo.lgapp.ui.navigation.interactor.NavigationInteractor
import com.solrezo.lgapp.ui.navigation.interactor.NavigationInteractorImpl
import com.solrezo.lgapp.ui.navigation.presenter.NavigationPresenter
import com.solrezo.lgapp.ui.navigation.presenter.NavigationPresenterImpl

class NavigationDrawerImpl(context: Context, attrs: AttributeSet) : com.google.android.material.navigation.NavigationView(context,
                                                                                   attrs),
                                                                    NavigationView {

    /**
     * Created together with its own NavigationInteractorImpl when the view is constructed, but
     * attached only in init.
     */
    private val presenter: NavigationPresenter<NavigationView, NavigationInteractor> = NavigationPresenterImpl<NavigationView, NavigationInteractor>(
            NavigationInteractorImpl()
    )
    var onDrawerToggleChangeListener: DrawerToggleChangeListener? = null
    var drawerToggle: DrawerToggle? = null
    var drawerLayout: DrawerLayout? = null

    interface DrawerToggleChangeListener {
        fun onDrawerToggled()
    }

    /**
     * Hooks the drawer's toggle to [drawerLayout] and the activity's action bar.
     */
    fun init(activity: Activity, drawerLayout: DrawerLayout, listener: DrawerToggleChangeListener) {
        this.drawerLayout = drawerLayout
        onDrawerToggleChangeListener = listener
        drawerToggle = DrawerToggle(activity, drawerLayout)
        // The toggle must be a drawer listener to receive open and close events. syncState then
        // matches the action bar indicator to the drawer's current state.
        drawerLayout.addDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
        presenter.attach(this)
    }

    /**
     * Declared inner so it can reach the outer onDrawerToggleChangeListener. Both accessibility
     * descriptions use the same string resource.
     */
    inner class DrawerToggle(activity: Activity,
                             drawerLayout: DrawerLayout) :
            ActionBarDrawerToggle(
                    activity,
                    drawerLayout,
                    R.string.dummy,
                    R.string.dummy
                                 ) {

        private var drawerView: NavigationView? = null
        private var activity: Activity = activity
        /**
         * Public so callers can read whether the drawer is open. Both flags start false before any
         * drawer event.
         */
        var drawerOpen: Boolean = false
        private var drawerClosed: Boolean = false

        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            drawerOpen = true
            drawerClosed = false
            // The opened view must implement this package's NavigationView interface, not only
            // Material's class, or the cast throws ClassCastException.
            this.drawerView = drawerView as NavigationView
            onDrawerToggleChangeListener?.onDrawerToggled()
        }

        /**
         * Closing updates the flags and does the same cast but, unlike opening, does not call
         * onDrawerToggled.
         */
        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            drawerOpen = false
            drawerClosed = true
            this.drawerView = drawerView as NavigationView
        }

    }

}

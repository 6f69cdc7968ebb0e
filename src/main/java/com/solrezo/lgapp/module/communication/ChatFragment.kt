/*
 * Shows two tabbed pages in a ViewPager, the chat rooms and the conversation list, with a message
 * counter on the messages tab. initViews builds the pager with the rooms page first and the single
 * DialogsFragment instance second, and links page swipes to the tab strip. The counter reads the
 * unread count from the first account of the app's login response. It refreshes on each resume and
 * whenever DialogsFragment calls showUnreadCount after a load.
 */
package com.solrezo.lgapp.module.communication

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.communication.adapter.CommunicationPagerAdapter
import com.solrezo.lgapp.module.communication.fragment.dialogs.view.DialogsFragment
import com.solrezo.lgapp.module.communication.fragment.rooms.view.ChatRoomsFragment
import com.solrezo.lgapp.module.communication.model.CommunicationTabsView

/**
 * The communication page: the tabs "Chats" (the public chat rooms) and "Mesajes" (my
 * conversations), whose counter shows the account's unread messages.
 */
class ChatFragment : BaseFragment() {
    /**
     * Kept as a field so that the same instance goes into the pager and also receives the
     * forwarded activity results.
     */
    private val dialogsFragment = DialogsFragment()
    private lateinit var tabsView: CommunicationTabsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_communication, container, false)

    override fun initViews() {
        tabsView = requireView().findViewById(R.id.communicationTabs)
        val pages = arrayListOf<BaseFragment>(ChatRoomsFragment(), dialogsFragment)
        tabsView.viewPager.adapter = CommunicationPagerAdapter(childFragmentManager, pages)
        tabsView.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabsView.tabLayout))
    }

    override fun onResume() {
        super.onResume()
        showUnreadCount()
    }

    fun showUnreadCount() {
        // Needs initViews to have set tabsView first, and needs the messages tab to have a custom
        // view holding a tvCounter.
        val counter = tabsView.tabMessages.customView!!.findViewById<TextView>(R.id.tvCounter)
        counter.text = App.get().authorizeResponse.account[0].messagesCount.toString()
    }

    /** The host activity hands results here; a chat opened from the list reports to the list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dialogsFragment.onActivityResult(requestCode, resultCode, data)
    }
}

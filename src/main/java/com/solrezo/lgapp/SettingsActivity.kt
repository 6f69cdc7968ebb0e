/*
 * Lists the settings entries or, when started with a "page" extra, hosts a single settings page
 * instead. onCreate stores the page number in page, which later also chooses the options menu.
 * Page 0 builds the list, where each row pairs a title with the Intent it starts. Page rows start
 * this same activity through pageIntent, so each page runs in its own instance above the list.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.module.launcher.view.LauncherActivity

/**
 * The settings hub (drawer row 6): a list of entries, each opening its screen, and Log out. The password,
 * notification, support and blocked-users screens are pages of this activity, chosen by the "page" extra, with
 * the menu that the page's fragment answers.
 */
class SettingsActivity : BaseActivity() {
    /**
     * 0 means the entry list; 1 to 4 match the PAGE_ constants.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without the extra, page is 0 and the list is shown.
        page = intent.getIntExtra("page", 0)
        // After recreation, such as a rotation, the fragment manager restores the page's fragment
        // itself, so replacing it again is skipped.
        if (savedInstanceState == null) {
            when (page) {
                PAGE_PASSWORD -> supportFragmentManager.beginTransaction().replace(R.id.container, ChangePasswordFragment()).commit()
                // This page is committed through the framework fragmentManager, while the other
                // pages use supportFragmentManager.
                PAGE_NOTIFICATIONS -> fragmentManager.beginTransaction().replace(R.id.container, NotificationSettingsFragment()).commit()
                PAGE_SUPPORT -> supportFragmentManager.beginTransaction().replace(R.id.container, SupportFragment()).commit()
                PAGE_BLACKLIST -> supportFragmentManager.beginTransaction().replace(R.id.container, BlackListFragment()).commit()
            }
        }
        // A page shows no list; a number with no matching case leaves the container empty.
        if (page != 0) return

        // The click handler picks entries by index, and Log out is recognised as the last index,
        // so it must stay at the end of this list.
        val entries = listOf(
                getString(R.string.settings_password) to pageIntent(PAGE_PASSWORD),
                getString(R.string.settings_notifications) to pageIntent(PAGE_NOTIFICATIONS),
                getString(R.string.settings_location) to Intent(this, LocationActivity::class.java),
                getString(R.string.settings_support) to pageIntent(PAGE_SUPPORT),
                getString(R.string.settings_blacklist) to pageIntent(PAGE_BLACKLIST),
                getString(R.string.settings_upgrades) to Intent(this, UpgradeActivity::class.java),
                getString(R.string.settings_deactivate) to Intent(this, DeactivateActivity::class.java),
                getString(R.string.settings_logout) to Intent(this, LauncherActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        val list = findViewById<ListView>(R.id.listView)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { it.first })
        list.setOnItemClickListener { _, _, position, _ ->
            // The last row, Log out, ends the session (account.logOut) before the launch screen opens.
            if (position == entries.lastIndex) App.get().refreshAccount()
            // Log out's flags clear the task, so Back from the launch screen cannot return to
            // settings.
            startActivity(entries[position].second)
        }
    }

    private fun pageIntent(page: Int) = Intent(this, SettingsActivity::class.java).putExtra("page", page)

    /**
     * Only the password and support pages inflate a menu; every other page and the list get an
     * empty one.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when (page) {
            PAGE_PASSWORD -> menuInflater.inflate(R.menu.menu_change_password, menu)
            PAGE_SUPPORT -> menuInflater.inflate(R.menu.menu_support, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The page numbers start at 1 because 0 stands for the list.
         */
        const val PAGE_PASSWORD = 1
        const val PAGE_NOTIFICATIONS = 2
        const val PAGE_SUPPORT = 3
        const val PAGE_BLACKLIST = 4
    }
}

package com.solrezo.lgapp

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (replies from the backend arrive there), or fails after [millis]. */
fun waitFor(millis: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Scrolls [list] to the end of its first page of 20 and waits for [total] rows; then gives replies
 * still in flight time to arrive, and the rows must stay.
 */
fun pagesTo(list: android.widget.ListView, total: Int) {
    list.setSelection(19)
    waitFor { list.adapter.count == total }
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
    org.junit.Assert.assertEquals(total, list.adapter.count)
}

/**
 * The launch screen, started as a device starts it: the manifest's Facebook provider initialises
 * the SDK first (Robolectric creates manifest providers only when one is asked for).
 */
fun launchScreen(): com.solrezo.lgapp.module.launcher.view.LauncherActivity {
    org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java, "com.solrezo.lgapp.FacebookInitProvider")
    return org.robolectric.Robolectric.buildActivity(com.solrezo.lgapp.module.launcher.view.LauncherActivity::class.java).setup().get()
}

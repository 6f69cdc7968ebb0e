/*
 * Robolectric test of the profile editor. It opens the settings screen with profile extras and
 * checks that the relationship answer is shown through its label. It then changes the name, picks
 * a new answer in the list dialog, saves, and checks the account on the server.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountSettingsActivityTest {
    @Test
    fun d8EditProfileSavesTheFieldsAndADialogAnswer() {
        val (_, me) = signedIn("alice")
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity::class.java)
            .putExtra("fullname", "Alice").putExtra("relationshipStatus", 1)
            .putExtra("year", 1990).putExtra("month", 4).putExtra("day", 7)
        val activity = Robolectric.buildActivity(AccountSettingsActivity::class.java, intent).setup().get()
        val status = activity.findViewById<TextView>(R.id.tvRelationshipStatus)!!
        assertEquals("Relationship status: " + activity.getString(R.string.relationship_status_1), status.text)

        activity.findViewById<EditText>(R.id.etFullname)!!.setText("Alice Liddell")
        status.performClick()
        // Idling the main looper runs the queued click, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checks row 3 of the single-choice list and then presses OK, so the label must switch to
        // answer 3.
        dialog.listView.setItemChecked(3, true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Relationship status: " + activity.getString(R.string.relationship_status_3), status.text)

        activity.findViewById<TextView>(R.id.btnSave)!!.performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Alice Liddell", me.text("fullname"))
        assertEquals(3, me.number("iStatus"))
        // The intent passed month 4 and the stored value is 5 with no date change, so saving adds
        // one: the extra counts months from zero.
        assertEquals(5, me.number("month"))
    }
}

/*
 * Drives the sign-up flow through its screens against a fresh backend per test. It covers the
 * credentials step, the profile step with photo, crop, location and birth date, and the finish
 * step that creates the account. The helpers credentials, profile and finish each perform one step
 * and must run in that order on one SignupActivity. Tests that begin at the profile step jump
 * there with showStep(1). Each failure case checks that the activity stays on the same step or
 * that no account was created.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import backend.Backend
import com.solrezo.lgapp.app.view.App
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.module.signup.activity.signup.view.SignupActivity
import com.solrezo.lgapp.module.signup.fields.view.SignupProfileFragment
import com.solrezo.lgapp.module.signup.finish.view.FinishFragment
import com.solrezo.lgapp.module.signup.fragment.start.view.SignupFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Jobs B1-B4: the three sign-up steps, from the launch screen to the main screen and the birth date on the new profile. */
@RunWith(RobolectricTestRunner::class)
class SignupTest {
    /**
     * Writes text into the EditText with the given id; fails with a null pointer exception if the
     * current layout lacks it.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /**
     * Returns the TextInputLayout's error as a string, or null when no error is set.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id)!!.error?.toString()

    /**
     * Waits until the newest dialog is a SweetAlertDialog and is showing, then presses its confirm
     * button.
     */
    private fun confirmLatestAlert() {
        waitFor { ShadowDialog.getLatestDialog() is SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing }
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button)!!.performClick()
    }

    /** Step 0 with free values: Next is pressed until the availability replies have arrived. */
    private fun credentials(activity: SignupActivity, username: String) {
        // The email and the password are each typed twice because the step compares each pair.
        type(activity, R.id.etUsername, username)
        type(activity, R.id.etEmail, "$username@mail.example")
        type(activity, R.id.etEmail2, "$username@mail.example")
        type(activity, R.id.etPassword, "secret1")
        type(activity, R.id.etPassword2, "secret1")
        // The block both clicks Next and tests the result, so each retry clicks again until the
        // profile step is showing.
        waitFor { activity.findViewById<View>(R.id.btnNext)!!.performClick(); activity.currentFragment is SignupProfileFragment }
    }

    /** Step 1: picks a 300x200 picture, crops it to the proposed square, takes the default country and city, picks 21/08/1994. */
    private fun profile(activity: SignupActivity, beforeNext: () -> Unit = {}) {
        // A non-empty city spinner means the default country's cities have arrived, which must
        // happen before the step can be filled.
        waitFor { (activity.findViewById<Spinner>(R.id.spCity)?.adapter?.count ?: 0) > 0 }
        val picture = File(activity.cacheDir, "picked.jpg")
        // The source picture is 300 by 200, so a square cut from it is at most 200 by 200, the
        // size checked below.
        FileOutputStream(picture).use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        activity.findViewById<View>(R.id.ivProfilePhoto)!!.performClick()
        confirmLatestAlert()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The test pins the pick request code at 100 and answers that same request.
        assertEquals(100, pick.requestCode)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop intent the activity started is run as a real CropImageActivity, whose result is
        // then passed back.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        ((cropper.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // The cropped photo is read back from external storage; 200x200 confirms the square was
        // cut from the shorter 200-pixel side.
        val photo = BitmapFactory.decodeFile(File(Environment.getExternalStorageDirectory(), "solrezo/profile_photo.jpg").path)
        assertEquals(200, photo.width)
        assertEquals(200, photo.height)
        activity.findViewById<View>(R.id.etBirthDate)!!.performClick()
        val birthDate = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so 7 is August and the date shown becomes 21/08/1994.
        birthDate.updateDate(1994, 7, 21)
        birthDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the date selection reach the birth-date field before Next is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Lets a test change fields after everything else is filled and just before Next.
        beforeNext()
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
    }

    private fun finish(activity: SignupActivity) {
        assertTrue(activity.currentFragment is FinishFragment)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btnNext)!!.performClick()
        // Next on the last step asks for confirmation in a SweetAlertDialog, which this accepts.
        confirmLatestAlert()
    }

    @Test
    fun signupFromTheLaunchScreenThroughThreeStepsOpensMainAndTheNewAccountSignsIn() {
        val backend = Backend.start()
        val launcher = launchScreen()
        launcher.findViewById<View>(R.id.btnSignUp)!!.performClick()
        // Starts SignupActivity from the intent the launcher's sign-up button started.
        val signup = Robolectric.buildActivity(SignupActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertTrue(signup.currentFragment is SignupFragment)

        credentials(signup, "newuser")
        profile(signup)
        finish(signup)
        // peek leaves the intent queued; the wait ends once MainActivity is the next started
        // activity.
        waitFor { shadowOf(signup).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        val account = backend.store.byUsername("newuser")!!
        // The app's session now holds the new account's id, so sign-up also signed it in.
        assertEquals(account.id, App.get().authorizeResponse.accountId)
        // No country or city was chosen by hand, so these are the values the profile step selected
        // by default.
        assertEquals("España", account.text("country"))
        assertEquals("Madrid", account.text("city"))
        // The photo URL's part after "/files/" is the key of the stored upload.
        assertTrue(backend.store.files.containsKey(account.text("lowPhotoUrl").substringAfter("/files/")))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor { profile.findViewById<TextView>(R.id.tvBirthDate)!!.text.toString() == "21/08/1994" }

        // signed out: no stored session, so the launch screen shows its form
        App.get().clearSessionPrefs()
        App.get().loadSessionFromPrefs()
        val again = launchScreen()
        // The new account signs in with the password set at the first step, and the session id
        // must match the account again.
        type(again, R.id.etxtUsername, "newuser")
        type(again, R.id.etxtPassword, "secret1")
        again.findViewById<View>(R.id.btnSignin)!!.performClick()
        waitFor { shadowOf(again).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertEquals(account.id, App.get().authorizeResponse.accountId)
    }

    @Test
    fun backGoesOneStepBackAndLeavesFromTheFirst() {
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        // showStep(1) jumps straight to the profile step; the idle completes the fragment change
        // before back is pressed.
        signup.showStep(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        signup.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(signup.currentFragment is SignupFragment)
        // Back on the first step has no earlier step, so it finishes the activity.
        signup.onBackPressed()
        assertTrue(signup.isFinishing)
    }

    @Test
    fun credentialsStepShowsTakenNamesAndBadPasswords() {
        Backend.start().store.createAccount("alice", "secret1", "alice@mail.example")
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        type(signup, R.id.etUsername, "alice")
        type(signup, R.id.etEmail, "alice@mail.example")
        type(signup, R.id.etEmail2, "alice@mail.example")
        type(signup, R.id.etPassword, "abc")
        type(signup, R.id.etPassword2, "abd")
        // The taken name and email errors come from server replies and are waited for, while the
        // password error is set at once.
        waitFor { error(signup, R.id.tilUsername) == signup.getString(R.string.signup_username_taken) }
        waitFor { error(signup, R.id.tilEmail) == signup.getString(R.string.signup_email_taken) }
        // Both password rules fail, so both messages appear in one error separated by a newline.
        assertEquals("Mínimo 6 caracteres\nLas contraseñas no coinciden", error(signup, R.id.tilPassword))
        signup.findViewById<View>(R.id.btnNext)!!.performClick()
        // Next is refused while errors remain, and the username error is still shown afterwards.
        assertTrue(signup.currentFragment is SignupFragment)
        assertEquals(signup.getString(R.string.signup_username_taken), error(signup, R.id.tilUsername))
    }

    @Test
    fun profileStepWantsAPhoto() {
        Backend.start()
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.showStep(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Next without a picked photo shows an alert and keeps the profile step.
        signup.findViewById<View>(R.id.btnNext)!!.performClick()
        assertEquals("Debes seleccionar una foto para continuar.", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        assertTrue(signup.currentFragment is SignupProfileFragment)
    }

    @Test
    fun finishWithANameTakenMeanwhileSaysSo() {
        val backend = Backend.start()
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        credentials(signup, "carol")
        profile(signup)
        // Carol is created after the credentials step found the name free, so only the final
        // request can detect the clash.
        backend.store.createAccount("carol", "other12", "someone@mail.example")
        finish(signup)
        waitFor { ShadowToast.getTextOfLatestToast() == "El nick elegido ya existe." }
        // The only account is the one just made directly in the store; the sign-up created none.
        assertEquals(1, backend.store.accounts.size)
    }

    @Test
    fun profileStepWantsACountryWithItsCities() {
        Backend.start()
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.showStep(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        profile(signup) {
            // Selecting position 0 without animation changes the country just before Next, and the
            // alert that follows asks for a country.
            signup.findViewById<Spinner>(R.id.spCountry)!!.setSelection(0, false)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        assertEquals("Debes de elegir un País", (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        assertTrue(signup.currentFragment is SignupProfileFragment)
    }

    @Test
    fun finishWithAPhotoTheServerRefusesSaysSoAndMakesNoAccount() {
        val backend = Backend.start()
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        credentials(signup, "daniel")
        profile(signup)
        // Overwriting the saved photo with zero bytes after the profile step leaves the finish
        // step an empty file to upload.
        File(Environment.getExternalStorageDirectory(), "solrezo/profile_photo.jpg").writeBytes(ByteArray(0))
        finish(signup)
        waitFor { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.contentText == "Prueba de nuevo o elige otra foto" }
        // The refused photo stops the sign-up before any account is stored.
        assertEquals(0, backend.store.accounts.size)
    }
}

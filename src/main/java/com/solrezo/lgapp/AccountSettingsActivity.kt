/*
 * Loads the signed-in account's profile from the launching intent's extras into this form, lets
 * the user change it, and posts it to account.saveSettings. Typed answers live only in their
 * EditTexts; each answer picked from a dialog, and the birth date, lives in values under its
 * backend name. Each dialog reports back through a listener method, which calls select, which
 * calls showValues to redraw every picker row and the date. save reads the EditTexts and values
 * only when the request builds its params, and a reply without error sets RESULT_OK and closes the
 * screen.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.dialog.AlcoholViewsDialog
import com.solrezo.lgapp.dialog.GenderDialog
import com.solrezo.lgapp.dialog.ImportantInOthersDialog
import com.solrezo.lgapp.dialog.LikesDialog
import com.solrezo.lgapp.dialog.LookingForDialog
import com.solrezo.lgapp.dialog.PoliticalViewsDialog
import com.solrezo.lgapp.dialog.RelationshipStatusDialog
import com.solrezo.lgapp.dialog.SmokingViewsDialog
import com.solrezo.lgapp.dialog.WorldViewDialog
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.DeviceUtils
import org.json.JSONObject

/**
 * Edits the signed-in account's profile, given by ProfileActivity in its extras, and saves it to
 * the backend; RESULT_OK tells ProfileActivity to reload.
 */
class AccountSettingsActivity : BaseActivity(), GenderDialog.GenderListener,
    RelationshipStatusDialog.RelationshipStatusListener, PoliticalViewsDialog.PoliticalViewsListener,
    WorldViewDialog.WorldViewListener, ImportantInOthersDialog.ImportantInOthersListener,
    SmokingViewsDialog.SmokingViewsListener, AlcoholViewsDialog.AlcoholViewListener,
    LookingForDialog.LookingForListener, LikesDialog.LikesListener {

    /** An answer picked from a dialog: its row, the extra it comes in, the backend's name for it. */
    private class Picker(val viewId: Int, val extra: String, val param: String, val label: Int,
                         val dialog: () -> DialogFragment, val format: (Int) -> String)

    /** A typed field: its input, the extra it comes in, the backend's name for it. */
    private class Field(val viewId: Int, val extra: String, val param: String)

    /**
     * Each entry pairs an input with the extra that fills it and the parameter it is sent as; the
     * names may differ, e.g. the "bio" extra goes out as "status".
     */
    private val fields = listOf(
        Field(R.id.etFullname, "fullname", "fullname"), Field(R.id.etLocation, "location", "location"),
        Field(R.id.etBio, "bio", "status"), Field(R.id.etFacebookPage, "facebookPage", "fb_page"),
        Field(R.id.etInstagramPage, "instagramPage", "instagram_page"), Field(R.id.etxtSteamId, "steamId", "steamId"),
        Field(R.id.etxtOriginId, "originId", "originId"), Field(R.id.etxtLOLId, "lOLId", "lolId"),
        Field(R.id.etxtPSNId, "pSNId", "psnId"), Field(R.id.etxtXBoxId, "xBoxId", "xboxId"),
        Field(R.id.etxtBlizzardId, "blizzardId", "blizzardId"), Field(R.id.etxtNintendoId, "nintendoId", "nintendoId"))

    /**
     * Lazy because DeviceUtils(this) and the format lambdas need a live Context; the list is first
     * built in onCreate's loop, after the activity is attached.
     */
    private val pickers by lazy {
        val utils = DeviceUtils(this)
        listOf(
            Picker(R.id.tvSex, "sex", "sex", R.string.label_sex, ::GenderDialog) {
                // Any position other than 0 shows as female.
                getString(if (it == 0) R.string.label_male else R.string.label_female)
            },
            Picker(R.id.tvRelationshipStatus, "relationshipStatus", "iStatus", R.string.account_relationship_status,
                ::RelationshipStatusDialog, utils::formatRelationshipStatus),
            Picker(R.id.tvPoliticalViews, "politicalViews", "iPoliticalViews", R.string.account_political_views,
                ::PoliticalViewsDialog, utils::formatPoliticalViews),
            Picker(R.id.tvWorldView, "worldView", "iWorldView", R.string.account_world_view,
                ::WorldViewDialog, utils::formatWorldView),
            Picker(R.id.tvImportantInOthers, "importantInOthers", "iImportantInOthers",
                R.string.account_important_in_others, ::ImportantInOthersDialog, utils::formatImportantInOthers),
            Picker(R.id.tvSmokingViews, "viewsOnSmoking", "iSmokingViews", R.string.account_smoking_views,
                ::SmokingViewsDialog, utils::formatViewsOnSmoking),
            Picker(R.id.tvAlcoholViews, "viewsOnAlcohol", "iAlcoholViews", R.string.account_alcohol_views,
                ::AlcoholViewsDialog, utils::formatViewsOnAlcohol),
            Picker(R.id.tvLooking, "youLooking", "iLooking", R.string.account_you_looking,
                ::LookingForDialog, utils::formatYouLooking),
            Picker(R.id.tvLike, "youLike", "iInterested", R.string.account_you_like,
                ::LikesDialog, utils::formatYouLike))
    }

    /** The picked answers and the birth date (month 0-based, as profile.get gives it), by backend name. */
    private val values = HashMap<String, Int>()

    /**
     * Set in onCreate and read in getParams when save runs.
     */
    private var showBirthdayView: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra gives a null string, which leaves the input blank.
        for (field in fields) {
            findViewById<EditText>(field.viewId).setText(intent.getStringExtra(field.extra))
        }
        for (picker in pickers) {
            // A missing extra counts as position 0, the dialog's first row; every param must be in
            // values before showValues, which reads each with !!.
            values[picker.param] = intent.getIntExtra(picker.extra, 0)
            findViewById<TextView>(picker.viewId).setOnClickListener { showPicker(picker) }
        }
        // The birth date must be in values too, since the date dialog and showValues read these
        // three keys with !!.
        for (key in listOf("year", "month", "day")) {
            values[key] = intent.getIntExtra(key, 0)
        }
        showBirthdayView = findViewById(R.id.cbShowBirthday)
        // Only 1 checks the box; any other value leaves it unchecked.
        showBirthdayView?.isChecked = intent.getIntExtra("allowShowMyBirthday", 0) == 1

        findViewById<TextView>(R.id.tvBirthDate).setOnClickListener {
            // The dialog opens on the stored date and writes its answer straight back; its month
            // is 0-based, the same as the stored one.
            DatePickerDialog(this, { _, year, month, day ->
                values["year"] = year
                values["month"] = month
                values["day"] = day
                showValues()
            }, values["year"]!!, values["month"]!!, values["day"]!!).show()
        }
        findViewById<TextView>(R.id.btnSave).setOnClickListener { save() }
        // The first draw, after every key in values has been filled.
        showValues()
    }

    /**
     * The dialog gets the current answer as "position" so it can check that row; the tag is the
     * backend name.
     */
    private fun showPicker(picker: Picker) {
        val dialog = picker.dialog()
        dialog.arguments = Bundle().apply { putInt("position", values[picker.param]!!) }
        dialog.show(fragmentManager, picker.param)
    }

    /** A dialog's answer; -1 means no row was checked. */
    private fun select(param: String, position: Int) {
        // A dialog closed with no row checked keeps the previous answer.
        if (position < 0) return
        values[param] = position
        showValues()
    }

    /**
     * Each picker row reads "Label: text", its text made by the picker's format from the stored
     * position.
     */
    private fun showValues() {
        for (picker in pickers) {
            findViewById<TextView>(picker.viewId).text = getString(picker.label) + ": " + picker.format(values[picker.param]!!)
        }
        // The month is shown 1-based: day 5, month 2, year 1990 gives "05/03/1990".
        findViewById<TextView>(R.id.tvBirthDate).text = getString(R.string.label_profile_birth) + ": " +
                String.format("%02d/%02d/%d", values["day"], values["month"]!! + 1, values["year"])
    }

    /**
     * showProgress is undone by resetForm on both the reply and the error path.
     */
    private fun save() {
        showProgress()
        val request = object : ApiRequest("https://app.example/api/v2019/method/account.saveSettings.inc.php",
            Response.Listener<Any> { response ->
                resetForm()
                // Only a reply whose error is false closes the screen with RESULT_OK; otherwise
                // the form stays open with its edits.
                if (!(response as JSONObject).getBoolean("error")) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, R.string.error_data_loading, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                resetForm()
                Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show()
            }) {
            // Built when the request is sent, so it takes the inputs as they are then: the
            // session, every field trimmed, every entry of values (pickers and the 0-based date)
            // and the checkbox as "1" or "0".
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                for (field in fields) {
                    params[field.param] = findViewById<EditText>(field.viewId).text.toString().trim()
                }
                for ((key, value) in values) {
                    params[key] = value.toString()
                }
                params["allowShowMyBirthday"] = if (showBirthdayView!!.isChecked) "1" else "0"
                return params
            }
        }
        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    /**
     * Up closes without saving and without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each listener passes the same key its Picker uses as param; a different key would put the
     * answer where showValues never reads it.
     */
    override fun onGenderSelected(position: Int) = select("sex", position)

    override fun onRelationshipStatusSelected(position: Int) = select("iStatus", position)

    override fun onPoliticalViewSelected(position: Int) = select("iPoliticalViews", position)

    override fun onWorldViewSelected(position: Int) = select("iWorldView", position)

    override fun onImportanceSelected(position: Int) = select("iImportantInOthers", position)

    override fun onSmokingViewSelected(position: Int) = select("iSmokingViews", position)

    override fun onAlcoholViewSelected(position: Int) = select("iAlcoholViews", position)

    override fun onLookingForSelected(position: Int) = select("iLooking", position)

    override fun onLikeSelected(position: Int) = select("iInterested", position)
}

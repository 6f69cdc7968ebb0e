/*
 * Application subclass that holds the process-wide session: one AuthorizeResponse, created with a
 * single account entry and mirrored to the settings SharedPreferences. onCreate stores the
 * instance for get(), attaches the account presenter, starts the ad, crash, push and Firebase
 * SDKs, and registers a notification channel. It then reloads the saved session and tries to
 * update the device position. The two apply methods take a login result, as an object or as raw
 * JSON, save it and ask the presenter for settings, while refreshAccount sends a status update and
 * then wipes and reloads the saved session. Network calls go through one lazily created Volley
 * queue, which the image loader shares, with a single-attempt retry policy for API requests.
 */
package com.solrezo.lgapp.app.view

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.multidex.MultiDexApplication
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.crashlytics.android.Crashlytics
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.interactor.AccountInteractor
import com.solrezo.lgapp.app.interactor.AccountInteractorImpl
import com.solrezo.lgapp.app.presenter.AccountPresenter
import com.solrezo.lgapp.app.presenter.AccountPresenterImpl
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.network.module.authorize.model.AccountResponse
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.ImageCache
import com.solrezo.lgapp.util.LocationHelper
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric

import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class App : MultiDexApplication(), NetworkErrorView, BooleanFlags {
    /**
     * Last value given to setMode, which also passes it to presenter.updateCount; onTerminate
     * resets it to 0.
     */
    @JvmField
    var mode = 0
    @JvmField
    var counter = 0
    /**
     * Copied from the login result's error_code by applyAuthorizeResponse, and by
     * applyAuthorizeJson when the key is present; it is kept even when the login is rejected.
     */
    @JvmField
    var errorCode = 0
    /**
     * Created on first use by getRequestQueue and shared by every request and by the image loader.
     */
    private var requestQueue: RequestQueue? =
        null
    /**
     * Built lazily by getImageLoader on top of requestQueue, with an ImageCache.
     */
    private var imageLoader: ImageLoader? =
        null
    /**
     * Private preferences file named "chat", opened in onCreate; being lateinit, it cannot be read
     * before onCreate runs.
     */
    lateinit var chatPreferences: SharedPreferences
    /**
     * Holds the saved session (account id, username, access token, message push flag, lat/lng)
     * under keys from string resources; it is assigned in onCreate before any method that reads
     * it.
     */
    private lateinit var settingsPreferences: SharedPreferences
    /**
     * Replaced with a new LocationHelper on each updateLocation call that finds a network.
     */
    private lateinit var locationHelper: LocationHelper
    /**
     * Built with the object and attached to this App as its view in onCreate.
     */
    @JvmField
    var presenter: AccountPresenter<NetworkErrorView, AccountInteractor> =
        AccountPresenterImpl(AccountInteractorImpl())
    /**
     * Filled from the first geocoded address in updateLocation, as are country and locality; all
     * three stay empty until then.
     */
    private var adminArea = ""
    private var country = ""
    private var locality = ""
    /**
     * The current session; init gives its account list one blank entry so that code indexing
     * account[0] works before any login result arrives. applyAuthorizeResponse replaces the whole
     * object.
     */
    @JvmField
    var authorizeResponse =
        AuthorizeResponse()

    /**
     * Registered with OneSignal in onCreate and called when the user opens a notification.
     */
    inner class NotificationOpenedHandler :
        OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(result: OSNotificationOpenResult) {
            val actionType = result.action.type
            val data = result.notification.payload.additionalData
            var customKey: String? = null
            // optString with a null fallback leaves customKey null when the payload has no
            // customkey entry.
            if (data != null) customKey = data.optString("customkey", null)
            if (actionType === OSNotificationAction.ActionType.ActionTaken) {
                val sb = StringBuilder("Button pressed with id: ")
                sb.append(result.action.actionID)
            }
        }
    }

    /**
     * Runs after the property initializers, so authorizeResponse already exists;
     * loadSessionFromPrefs writes into account[0], and without this entry there would be nothing
     * to write into.
     */
    init {
        authorizeResponse.account =
            ArrayList()
        authorizeResponse.account.add(AccountResponse())
    }

    companion object AppHolder {
        /**
         * The simple class name, "App", used as the default request tag.
         */
        private val logTag = App::class.java.simpleName
        private lateinit var instance: App

        /**
         * Returns the instance stored by onCreate; a call before onCreate throws, because the
         * lateinit field is still unset.
         */
        @Synchronized
        fun get(): App {
            return instance
        }

        /**
         * If the activity has no focused view, this does nothing.
         */
        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            val inputMethodManager = activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                (activity.currentFocus ?: return)
                    .windowToken, 0
            )
        }

        /**
         * Sets a timeout of 150000 ms (150 s) with 0 retries, so each request gets one attempt;
         * the backoff multiplier only matters between retries.
         */
        @JvmStatic
        fun applyDefaultRetryPolicy(jsonReq: ApiRequest) {
            jsonReq.setRetryPolicy(DefaultRetryPolicy(150000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        }
    }

    /**
     * Creates the Volley queue with the application context on the first call; later calls return
     * the same queue.
     */
    private fun getRequestQueue(): RequestQueue {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue!!
    }

    fun getImageLoader(): ImageLoader {
        // Called for its effect: the ImageLoader below takes the requestQueue field, which is null
        // until this has run.
        getRequestQueue()
        if (imageLoader == null) {
            imageLoader =
                ImageLoader(requestQueue, ImageCache())
        }
        return imageLoader!!
    }

    /**
     * An empty tag falls back to logTag, so every request carries a tag that
     * RequestQueue.cancelAll can match; for example, tag "" becomes "App".
     */
    fun <T> addRequestWithTag(req: Request<T>, tag: String) {
        req.setTag(if (TextUtils.isEmpty(tag)) App.logTag else tag)
        getRequestQueue().add(req)
    }

    fun <T> addRequest(req: Request<T>) {
        req.setTag(logTag)
        getRequestQueue().add(req)
    }

    /**
     * Stores mode and passes it, with the current account id and token, to presenter.updateCount;
     * no network or login check is made here.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        presenter.updateCount(authorizeResponse.accountId, authorizeResponse.accessToken, mode)
    }

    /**
     * True only when an active network exists and its detailed state is CONNECTED; no active
     * network, or one still connecting, gives false.
     */
    val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.detailedState == NetworkInfo.DetailedState.CONNECTED
        }

    /**
     * The order matters: instance is set first so get() works, and settingsPreferences is assigned
     * before loadSessionFromPrefs and updateLocation read it. loadSessionFromPrefs runs before
     * updateLocation so that its checks see the saved account id and position.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        presenter.attach(this)
        AudienceNetworkAds.initialize(this)
        Fabric.with(Fabric.Builder(this).kits(Crashlytics()).build())
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        settingsPreferences = getSharedPreferences(
            getString(R.string.settings_file),
            Context.MODE_PRIVATE
        )
        chatPreferences = getSharedPreferences("chat", Context.MODE_PRIVATE)
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .setNotificationOpenedHandler(NotificationOpenedHandler())
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
        // Notification channels exist from API 26 (O); older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "Default"
            val descriptionText = "Canal por defecto"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Creating a channel again with an existing id updates it instead of adding another,
            // so this can run on every start.
            val mChannel = NotificationChannel("CHANNEL_ID", name, importance)
            mChannel.description = descriptionText
            // Register the channel with the system
            val notificationManager =
                getSystemService(
                    NotificationManager::
                    class.java
                )!!
            notificationManager.createNotificationChannel(mChannel)
        }
        loadSessionFromPrefs()
        FirebaseApp.initializeApp(this)
        updateLocation()
    }

    /**
     * Without a network it does nothing. Otherwise it reads the position from a fresh
     * LocationHelper and reverse-geocodes it to one English address. When an address is found, it
     * saves lat/lng in memory and in preferences. It then posts the position for a logged-in
     * account.
     */
    fun updateLocation() {
        if (isNetworkConnected) {
            locationHelper =
                LocationHelper(this)
            if (locationHelper.canGetLocation()) {
                val latitude = locationHelper.getLatitude()
                val longitude = locationHelper.getLongitude()
                val geocoder = Geocoder(
                    applicationContext, Locale.ENGLISH
                )
                try {
                    // At most one result is asked for; the call throws IOException when the
                    // geocoding service cannot be reached, and the catch below handles that.
                    val addresses: List<Address> = geocoder.getFromLocation(
                        latitude, longitude, 1
                    )
                    // lat/lng are saved only when geocoding found an address; otherwise account[0]
                    // keeps the position loaded earlier.
                    if (!addresses.isEmpty()) {
                        authorizeResponse.account[0].lat = java.lang.Double.toString(latitude)
                        authorizeResponse.account[0].lng = java.lang.Double.toString(longitude)
                        settingsPreferences
                            .edit()
                            .putString(
                                getString(R.string.settings_account_lat),
                                authorizeResponse.account[0].lat
                            )
                            .apply()
                        settingsPreferences
                            .edit()
                            .putString(
                                getString(R.string.settings_account_lng),
                                authorizeResponse.account[0].lng
                            )
                            .apply()
                        // An address may lack any of these, as outside towns; "" stands for it.
                        adminArea = addresses[0].adminArea ?: ""
                        locality = addresses[0].locality ?: ""
                        country = addresses[0].countryName ?: ""
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Runs whether or not geocoding succeeded. It needs a logged-in account (accountId
                // not 0) and a stored position that is not zero; for example, a first start with
                // nothing saved has lat "0.000000", which parses to 0.0, so nothing is sent.
                if (isNetworkConnected && authorizeResponse.accountId != 0L
                    && authorizeResponse.account[0].lat.toDouble() != 0.0
                    && authorizeResponse.account[0].lng.toDouble() != 0.0
                ) {
                    // Responses go to ResponseErrorListener, and failures go to
                    // IgnoreErrorListener, which drops them.
                    val req: ApiRequest =
                        object :
                            ApiRequest(
                                "https://backend.example/api/v2019/method/account.setGeoLocation.inc.php",
                                ResponseErrorListener,
                                IgnoreErrorListener
                            ) {
                            // Supplies the request's parameters; lat and lng are the values read
                            // from LocationHelper in this call, not the ones held in account[0].
                            override fun getParams(): Map<String, String> {
                                val params: MutableMap<String, String> =
                                    HashMap()
                                params["accountId"] =
                                    java.lang.Long.toString(
                                        authorizeResponse.accountId
                                    )
                                params["accessToken"] =
                                    authorizeResponse.accessToken
                                params["lat"] = latitude.toString()
                                params["lng"] = longitude.toString()
                                return params
                            }
                        }
                    // The retry policy is set before the request is queued, because the queue may
                    // start it at once.
                    applyDefaultRetryPolicy(req)
                    addRequest(req)
                }
            }
        }
    }

    /**
     * Sends a status update for the logged-in account, then wipes the saved id, username, token
     * and message flag and reloads them. Afterwards accountId is 0 in memory, the strings are ""
     * and allowMessagesGCM is 1, while the saved lat/lng survive. The id and token for the
     * presenter call are read before the wipe.
     */
    fun refreshAccount() {
        if (isNetworkConnected && authorizeResponse.accountId != 0L) {
            presenter.updateStatus(authorizeResponse.accountId, authorizeResponse.accessToken)
        }
        clearSessionPrefs()
        loadSessionFromPrefs()
    }

    /**
     * Asks the presenter to load settings only when online and logged in; otherwise nothing
     * happens.
     */
    private fun updatePresenterAccount() {
        if (isNetworkConnected && authorizeResponse.accountId != 0L) {
            presenter.loadSettings(
                authorizeResponse.accountId,
                authorizeResponse.accessToken
            )
        }
    }

    /**
     * Replaces the session with response before any check, so errorCode and authorizeResponse
     * reflect it even when false is returned for an error flag or an empty account list. On
     * success it tags crash reports with the user, fills a zero position from preferences, saves
     * the session and requests settings. It returns true or false, never null.
     */
    fun applyAuthorizeResponse(response: AuthorizeResponse): Boolean? {
        authorizeResponse = response
        errorCode = authorizeResponse.error_code
        if (authorizeResponse.error) return false
        if (authorizeResponse.account.isEmpty()) return false
        val accountObject = authorizeResponse.account[0]
        Crashlytics.setUserIdentifier(accountObject.id.toString())
        Crashlytics.setUserName(accountObject.username)
        // Both values must be zero for the saved ones to be used: lat "0.0" with lng "0.0" is
        // replaced, while lat "0.0" with lng "2.35" is kept.
        if (authorizeResponse.account[0].lat.toDouble() == 0.0
            && authorizeResponse.account[0].lng.toDouble() == 0.0
        ) {
            // The position this device stored last stands in for the zero one.
            authorizeResponse.account[0].lat = settingsPreferences.getString(getString(R.string.settings_account_lat), "0.000000")!!
            authorizeResponse.account[0].lng = settingsPreferences.getString(getString(R.string.settings_account_lng), "0.000000")!!
        }
        // Saving comes before the settings request, so the preferences already hold the new id and
        // token.
        saveSessionToPrefs()
        updatePresenterAccount()
        if (authorizeResponse.account[0].fcmToken.isNotEmpty()) {
            authorizeResponse.account[0].fcmToken = authorizeResponse.account[0].fcmToken
        }
        return true
    }

    /**
     * Copies a raw login JSON into the existing account[0] field by field instead of replacing the
     * session. It returns false when "error" is missing or true, when "account" is missing, or
     * when any key it reads is absent or of the wrong type. In that last case, the fields copied
     * before the failing key stay changed.
     */
    fun applyAuthorizeJson(authObj: JSONObject): Boolean? {
        try {
            // error_code is read first, so it is kept even when the login is rejected.
            if (authObj.has("error_code")) {
                errorCode = authObj.getInt("error_code")
            }
            if (!authObj.has("error")) return false
            if (authObj.getBoolean("error")) return false
            if (!authObj.has("account")) return false
            val accountArray = authObj.getJSONArray("account")
            if (accountArray.length() > 0) {
                // Only the first account entry is read; an empty array skips the profile copy but
                // still stores accountId and accessToken below.
                val accountObj = accountArray.get(0) as JSONObject
                // The user id for crash reports comes from the top-level accountId, not from the
                // account entry.
                Crashlytics.setUserIdentifier(java.lang.Long.toString(authObj.getLong("accountId")))
                Crashlytics.setUserName(accountObj.getString("username"))
                authorizeResponse.account[0].username = accountObj.getString("username")
                authorizeResponse.account[0].fullname = accountObj.getString("fullname")
                authorizeResponse.account[0].state =
                    accountObj.getInt("state")
                authorizeResponse.account[0].admob =
                    accountObj.getInt("admob")
                authorizeResponse.account[0].ghost =
                    accountObj.getInt("ghost")
                authorizeResponse.account[0].vip =
                    accountObj.getInt("vip")
                authorizeResponse.account[0].balance =
                    accountObj.getInt("balance")
                authorizeResponse.account[0].verify =
                    accountObj.getInt("verify")
                authorizeResponse.account[0].fb_id = accountObj.getString("fb_id")
                authorizeResponse.account[0].allowPhotosComments =
                    accountObj.getInt("allowPhotosComments")
                authorizeResponse.account[0].allowComments =
                    accountObj.getInt("allowComments")
                authorizeResponse.account[0].allowMessages =
                    accountObj.getInt("allowMessages")
                authorizeResponse.account[0].allowTablonLikesGCM =
                    accountObj.getInt("allowTablonLikesGCM")
                authorizeResponse.account[0].allowTablonCommentsGCM =
                    accountObj.getInt("allowTablonCommentsGCM")
                authorizeResponse.account[0].allowTablonCommentsReplyGCM =
                    accountObj.getInt("allowTablonCommentsReplyGCM")
                authorizeResponse.account[0].allowTablonCommentsLikesGCM =
                    accountObj.getInt("allowTablonCommentsLikesGCM")
                authorizeResponse.account[0].allowTablonPublishedGCM =
                    accountObj.getInt("allowTablonPublishedGCM")
                authorizeResponse.account[0].allowTablonRejectedGCM =
                    accountObj.getInt("allowTablonRejectedGCM")
                authorizeResponse.account[0].allowLikesGCM =
                    accountObj.getInt("allowLikesGCM")
                authorizeResponse.account[0].allowCommentsGCM =
                    accountObj.getInt("allowCommentsGCM")
                authorizeResponse.account[0].allowFollowersGCM =
                    accountObj.getInt("allowFollowersGCM")
                authorizeResponse.account[0].allowMessagesGCM =
                    accountObj.getInt("allowMessagesGCM")
                authorizeResponse.account[0].allowGiftsGCM =
                    accountObj.getInt("allowGiftsGCM")
                authorizeResponse.account[0].allowCommentReplyGCM =
                    accountObj.getInt("allowCommentReplyGCM")
                authorizeResponse.account[0].allowShowMyInfo =
                    accountObj.getInt("allowShowMyInfo")
                authorizeResponse.account[0].allowShowMyGallery =
                    accountObj.getInt("allowShowMyGallery")
                authorizeResponse.account[0].allowShowMyFriends =
                    accountObj.getInt("allowShowMyFriends")
                authorizeResponse.account[0].allowShowMyLikes =
                    accountObj.getInt("allowShowMyLikes")
                authorizeResponse.account[0].allowShowMyGifts =
                    accountObj.getInt("allowShowMyGifts")
                authorizeResponse.account[0].lowPhotoUrl = accountObj.getString("lowPhotoUrl")
                authorizeResponse.account[0].coverUrl = accountObj.getString("coverUrl")
                authorizeResponse.account[0].notificationsCount =
                    accountObj.getInt("notificationsCount")
                authorizeResponse.account[0].guestsCount =
                    accountObj.getInt("guestsCount")
                authorizeResponse.account[0].messagesCount =
                    accountObj.getInt("messagesCount")
                authorizeResponse.account[0].newFriendsCount =
                    accountObj.getInt("newFriendsCount")
                authorizeResponse.account[0].last_guests_view =
                    accountObj.getLong("last_guests_view")
                // The server's position is taken only when the one in memory is 0,0, so a position
                // set on this device is not overwritten by it.
                if (authorizeResponse.account[0].lat.toDouble() == 0.0
                    && authorizeResponse.account[0].lng.toDouble() == 0.0
                ) {
                    authorizeResponse.account[0].lat = accountObj.getString("lat")
                    authorizeResponse.account[0].lng = accountObj.getString("lng")
                }
            }
            // getLong and getString here also throw when their keys are missing, which makes the
            // method return false after the profile has been copied.
            authorizeResponse.accountId = authObj.getLong("accountId")
            authorizeResponse.accessToken = authObj.getString("accessToken")
            // As in applyAuthorizeResponse, the session is saved before the presenter is asked for
            // settings.
            saveSessionToPrefs()
            updatePresenterAccount()
            if (authorizeResponse.account[0].fcmToken.isNotEmpty()) {
                authorizeResponse.account[0].fcmToken = authorizeResponse.account[0].fcmToken
            }
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Reads the saved session into authorizeResponse, with defaults for absent keys: accountId 0,
     * username and token "", allowMessagesGCM 1, and lat/lng "0.000000". It needs
     * settingsPreferences, so it can only run once onCreate has assigned it.
     */
    fun loadSessionFromPrefs() {
        authorizeResponse.accountId =
            settingsPreferences.getLong(resources.getString(R.string.settings_account_id), 0)
        authorizeResponse.account[0].username =
            settingsPreferences.getString(
                resources
                    .getString(R.string.settings_account_username), ""
            )!!
        authorizeResponse.accessToken =
            settingsPreferences.getString(
                resources
                    .getString(R.string.settings_account_access_token), ""
            )!!
        authorizeResponse.account[0].allowMessagesGCM =
            settingsPreferences.getInt(resources.getString(R.string.settings_account_allow_messages_gcm), 1)
        authorizeResponse.account[0].lat =
            settingsPreferences.getString(
                resources
                    .getString(R.string.settings_account_lat), "0.000000"
            )!!
        authorizeResponse.account[0].lng =
            settingsPreferences.getString(
                resources
                    .getString(R.string.settings_account_lng), "0.000000"
            )!!
    }

    /**
     * Writes the same six keys that loadSessionFromPrefs reads, each in its own edit with an
     * asynchronous apply.
     */
    fun saveSessionToPrefs() {
        settingsPreferences.edit().putLong(resources.getString(R.string.settings_account_id), authorizeResponse.accountId).apply()
        settingsPreferences.edit().putString(resources.getString(R.string.settings_account_username), authorizeResponse.account[0].username).apply()
        settingsPreferences.edit().putString(resources.getString(R.string.settings_account_access_token), authorizeResponse.accessToken).apply()
        settingsPreferences.edit().putInt(resources.getString(R.string.settings_account_allow_messages_gcm), authorizeResponse.account[0].allowMessagesGCM).apply()
        settingsPreferences.edit().putString(resources.getString(R.string.settings_account_lat), authorizeResponse.account[0].lat).apply()
        settingsPreferences.edit().putString(resources.getString(R.string.settings_account_lng), authorizeResponse.account[0].lng).apply()
    }

    /**
     * Resets four keys to the defaults loadSessionFromPrefs uses, so a reload looks logged out;
     * lat and lng are left as they were. Memory is not touched until loadSessionFromPrefs runs.
     */
    fun clearSessionPrefs() {
        settingsPreferences.edit().putLong(resources.getString(R.string.settings_account_id), 0).apply()
        settingsPreferences.edit().putString(
            resources
                .getString(R.string.settings_account_username),
            ""
        ).apply()
        settingsPreferences.edit().putString(
            resources
                .getString(R.string.settings_account_access_token),
            ""
        ).apply()
        settingsPreferences.edit().putInt(
            resources
                .getString(R.string.settings_account_allow_messages_gcm),
            1
        ).apply()
    }

    /**
     * Unlike hideKeyboard, it takes the window token from the given view, so it works when no view
     * has focus; flag 0 asks for no extra hide options.
     */
    fun hideKeyboardFromView(view: View) {
        val imm =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Reports mode 0 through setMode on the way out; the platform calls onTerminate only in
     * emulated process environments, not on real devices.
     */
    override fun onTerminate() {
        super.onTerminate()
        setMode(0)
    }

    /**
     * Uses applicationContext, so the Toast can be shown with no Activity at hand.
     */
    override fun showNetworkError() {
        Toast.makeText(applicationContext, R.string.msg_network_error, Toast.LENGTH_LONG).show()
    }
}

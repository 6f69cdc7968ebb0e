/*
 * Holds one account's profile, privacy and notification settings as parsed from a JSON reply, with
 * each field tied to its JSON key by @SerializedName. Fields that other code reads or updates are
 * public @JvmField vars, while the rest are private vals that only deserialization writes. The
 * only behaviour is in the fcmToken setter. When the AuthorizeResponse kept by App shows a live
 * session, assigning a token builds a GcmTokenRequest and queues it on App, and that request's
 * params come from the same session. Replies go to two shared listener objects, which keep
 * nothing.
 */
package com.solrezo.lgapp.network.module.authorize.model

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.BaseResponse
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONException
import org.json.JSONObject

class AccountResponse: BaseResponse() {
    /**
     * The class has a no-arg constructor, so Gson runs these initializers first. Any key missing
     * from the JSON therefore leaves 0, false or an empty string rather than null.
     */
    @Expose
    @SerializedName("id")
    @JvmField var id:Long = 0
    @Expose
    @SerializedName("error")
    private val error:Boolean=false
    @Expose
    @SerializedName("error_code")
    private val error_code:Int=0
    /**
     * Gson writes the backing field directly by reflection, so parsing an account never runs this
     * setter and never uploads a token. Only an assignment from code does.
     */
    @Expose
    @SerializedName("fcmToken")
    var fcmToken:String=""
        set(fcmToken) {
            // Send the new token to the server only when a session is already active
            if(App.get().authorizeResponse.accountId!=0L && App.get().authorizeResponse.accessToken.length>0){
                // For example, with accountId 42 and a non-empty accessToken, assigning "t1"
                // queues one request carrying "t1". With accountId 0 nothing is sent, but the
                // token is still stored below.
                val gcmTokenRequest=GcmTokenRequest(fcmToken,"https://api.example/api/v2019/method/account.setGcmToken.inc.php",GcmTokenResponseListener, GcmTokenErrorListener)
                App.get().addRequest(gcmTokenRequest)
            }
            // The field is written after the request is queued and whether or not one was sent, so
            // the stored value is the new token even if the upload later fails.
            field = fcmToken
        }
    @Expose
    @SerializedName("ios_fcm_regid")
    private val ios_fcm_regid:String=""
    @Expose
    @SerializedName("fb_id")
    @JvmField var fb_id:String=""
    @Expose
    @SerializedName("gcm")
    private val gcm:Int=0
    @Expose
    @SerializedName("ip_addr")
    private val ip_addr:String=""
    @Expose
    @SerializedName("lastAuthorize")
    private val lastAuthorize:Long=0
    @Expose
    @SerializedName("username")
    @JvmField var username:String=""
    @Expose
    @SerializedName("fullname")
    @JvmField var fullname:String=""
    @Expose
    @SerializedName("location")
    private val location:String=""
    @Expose
    @SerializedName("balance")
    @JvmField var balance:Int=0
    @Expose
    @SerializedName("status")
    private val status:String=""
    @Expose
    @SerializedName("state")
    @JvmField var state:Int=0
    @Expose
    @SerializedName("verify")
    @JvmField var verify:Int=0
    @Expose
    @SerializedName("fb_page")
    private val fb_page:String=""
    @Expose
    @SerializedName("instagram_page")
    private val instagram_page:String=""
    @Expose
    @SerializedName("email")
    private val email:String=""
    @Expose
    @SerializedName("ghost")
    @JvmField var ghost:Int=0
    @Expose
    @SerializedName("rating")
    private val rating:Int=0
    /**
     * Latitude and longitude stay as the strings in the JSON and are not converted to numbers
     * here.
     */
    @Expose
    @SerializedName("lat")
    @JvmField var lat:String=""
    @Expose
    @SerializedName("lng")
    @JvmField var lng:String=""
    @Expose
    @SerializedName("admob")
    @JvmField var admob:Int=0
    @Expose
    @SerializedName("sex")
    private val sex:Int=0
    @Expose
    @SerializedName("day")
    private val day:Int=0
    @Expose
    @SerializedName("month")
    private val month:Int=0
    @Expose
    @SerializedName("year")
    private val year:Int=0
    @Expose
    @SerializedName("emailVerify")
    private val emailVerify:Int=0
    @Expose
    @SerializedName("regtime")
    private val regtime:Long=0
    @Expose
    @SerializedName("language")
    private val language:String=""
    @Expose
    @SerializedName("country_id")
    private val country_id:Int=0
    @Expose
    @SerializedName("city_id")
    private val city_id:Int=0
    @Expose
    @SerializedName("vip")
    @JvmField var vip:Int=0
    @Expose
    @SerializedName("lowPhotoUrl")
    @JvmField var lowPhotoUrl:String=""
    @Expose
    @SerializedName("normalPhotoUrl")
    private val normalPhotoUrl:String=""
    @Expose
    @SerializedName("bigPhotoUrl")
    private val bigPhotoUrl:String=""
    @Expose
    @SerializedName("coverUrl")
    @JvmField var coverUrl:String=""
    @Expose
    @SerializedName("originCoverUrl")
    private val originCoverUrl:String=""
    @Expose
    @SerializedName("lastAuthorizeDate")
    private val lastAuthorizeDate:String=""
    @Expose
    @SerializedName("lastAuthorizeTimeAgo")
    private val lastAuthorizeTimeAgo:String=""
    @Expose
    @SerializedName("online")
    private val online:Boolean=false
    @Expose
    @SerializedName("country")
    private val country:String=""
    @Expose
    @SerializedName("city")
    private val city:String=""
    @Expose
    @SerializedName("steamId")
    private val steamId:String=""
    @Expose
    @SerializedName("originId")
    private val originId:String=""
    @Expose
    @SerializedName("lolId")
    private val lolId:String=""
    @Expose
    @SerializedName("psnId")
    private val psnId:String=""
    @Expose
    @SerializedName("xboxId")
    private val xboxId:String=""
    @Expose
    @SerializedName("blizzardId")
    private val blizzardId:String=""
    @Expose
    @SerializedName("nintendoId")
    private val nintendoId:String=""
    @Expose
    @SerializedName("deviceId")
    private val deviceId:String=""
    @Expose
    @SerializedName("mac_addr")
    private val mac_addr:String=""
    /**
     * These four counters are mutable so code can change them after parsing. The counts from
     * friendsCount onward are private and read-only.
     */
    @Expose
    @SerializedName("notificationsCount")
    @JvmField var notificationsCount:Int=0
    @Expose
    @SerializedName("messagesCount")
    @JvmField var messagesCount:Int=0
    @Expose
    @SerializedName("newFriendsCount")
    @JvmField var newFriendsCount:Int=0
    @Expose
    @SerializedName("guestsCount")
    @JvmField var guestsCount:Int=0
    @Expose
    @SerializedName("friendsCount")
    private val friendsCount:Int=0
    @Expose
    @SerializedName("photosCount")
    private val photosCount:Int=0
    @Expose
    @SerializedName("likesCount")
    private val likesCount:Int=0
    @Expose
    @SerializedName("giftsCount")
    private val giftsCount:Int=0
    @Expose
    @SerializedName("iImportantInOthers")
    private val iImportantInOthers:Int=0
    @Expose
    @SerializedName("iPersonalPriority")
    private val iPersonalPriority:Int=0
    @Expose
    @SerializedName("iLooking")
    private val iLooking:Int=0
    @Expose
    @SerializedName("iSmokingViews")
    private val iSmokingViews:Int=0
    @Expose
    @SerializedName("iAlcoholViews")
    private val iAlcoholViews:Int=0
    @Expose
    @SerializedName("iInterested")
    private val iInterested:Int=0
    @Expose
    @SerializedName("iPoliticalViews")
    private val iPoliticalViews:Int=0
    @Expose
    @SerializedName("iWorldView")
    private val iWorldView:Int=0
    @Expose
    @SerializedName("iStatus")
    private val iStatus:Int=0
    @Expose
    @SerializedName("last_guests_view")
    @JvmField var last_guests_view:Long=0
    /**
     * Each allow flag stays as the Int the JSON holds. Code can read and overwrite every one of
     * them except allowChatroomMentionGCM.
     */
    @Expose
    @SerializedName("allowCommentsGCM")
    @JvmField var allowCommentsGCM:Int=0
    @Expose
    @SerializedName("allowCommentReplyGCM")
    @JvmField var allowCommentReplyGCM:Int=0
    @Expose
    @SerializedName("allowTablonCommentsLikesGCM")
    @JvmField var allowTablonCommentsLikesGCM:Int=0
    @Expose
    @SerializedName("allowTablonLikesGCM")
    @JvmField var allowTablonLikesGCM:Int=0
    @Expose
    @SerializedName("allowTablonCommentsGCM")
    @JvmField var allowTablonCommentsGCM:Int=0
    @Expose
    @SerializedName("allowTablonCommentsReplyGCM")
    @JvmField var allowTablonCommentsReplyGCM:Int=0
    @Expose
    @SerializedName("allowLikesGCM")
    @JvmField var allowLikesGCM:Int=0
    @Expose
    @SerializedName("allowFollowersGCM")
    @JvmField var allowFollowersGCM:Int=0
    @Expose
    @SerializedName("allowMessagesGCM")
    @JvmField var allowMessagesGCM:Int=0
    /**
     * Unlike its neighbours, this flag is a private val, so no code outside this class can read or
     * change it.
     */
    @Expose
    @SerializedName("allowChatroomMentionGCM")
    private val allowChatroomMentionGCM:Int=0
    @Expose
    @SerializedName("allowGiftsGCM")
    @JvmField var allowGiftsGCM:Int=0
    @Expose
    @SerializedName("allowTablonPublishedGCM")
    @JvmField var allowTablonPublishedGCM:Int=0
    @Expose
    @SerializedName("allowTablonRejectedGCM")
    @JvmField var allowTablonRejectedGCM:Int=0
    @Expose
    @SerializedName("allowShowMyFriends")
    @JvmField var allowShowMyFriends:Int=0
    @Expose
    @SerializedName("allowShowMyLikes")
    @JvmField var allowShowMyLikes:Int=0
    @Expose
    @SerializedName("allowShowMyGifts")
    @JvmField var allowShowMyGifts:Int=0
    @Expose
    @SerializedName("allowComments")
    @JvmField var allowComments:Int=0
    @Expose
    @SerializedName("allowShowMyGallery")
    @JvmField var allowShowMyGallery:Int=0
    @Expose
    @SerializedName("allowShowMyInfo")
    @JvmField var allowShowMyInfo:Int=0
    @Expose
    @SerializedName("allowMessages")
    @JvmField var allowMessages:Int=0
    @Expose
    @SerializedName("allowPhotosComments")
    @JvmField var allowPhotosComments:Int=0

    /**
     * A Volley request that sends one token, passing the url and both listeners to the ApiRequest
     * base.
     */
    class GcmTokenRequest: ApiRequest {
        /**
         * Only the token is captured at construction. The session values are read later, in
         * getParams.
         */
        private val gcmRegId:String

        constructor(gcmRegId:String, url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : super(url, listener, errorListener){
            this.gcmRegId=gcmRegId
        }

        /**
         * Volley calls this when it builds the request body. It reads accountId and accessToken
         * from App at that moment, not at the moment the setter queued the request, so a session
         * that changed in between sends the newer values.
         */
        public override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params.put("accountId", App.get().authorizeResponse.accountId.toString())
            params.put("accessToken", App.get().authorizeResponse.accessToken)
            params.put("gcm_regId", gcmRegId)
            return params
        }
    }
    /**
     * One shared instance handles the reply of every token request. Reading "error" only checks
     * that the key is present as a boolean, and its value is not kept. If the key is missing or
     * malformed, the JSONException is printed and nothing else happens.
     */
    private object GcmTokenResponseListener: Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            try {
                response.getBoolean("error")
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * Network and HTTP failures of a token upload stop here without any action, and the locally
     * stored fcmToken is left as assigned.
     */
    private object GcmTokenErrorListener: Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {

        }
    }
}

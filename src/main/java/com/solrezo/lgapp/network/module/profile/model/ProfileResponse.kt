package com.solrezo.lgapp.network.module.profile.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

/**
 * Gson model of one profile; the verify, allowPhotosComments and lastGuestsView fields are private
 * and reach callers only through isVerified or not at all. Numeric defaults of zero and null
 * strings stand in for keys absent from the JSON.
 */
class ProfileResponse : BaseResponse() {

    /**
     * Read only by isVerified, which treats any value above zero as verified, so 0 and negative
     * values both mean unverified.
     */
    @SerializedName("verify")
    @Expose
    private var verify: Int = 0

    /**
     * Private with no accessor in this class, so the value is parsed but never read from here.
     */
    @SerializedName("allowPhotosComments")
    @Expose
    private var allowPhotosComments: Int = 0

    /**
     * Private and unread within this class.
     */
    @SerializedName("last_guests_view")
    @Expose
    private var lastGuestsView: Int = 0

    /**
     * returns id of profile
     *
     * @return id of profile
     */
    @SerializedName("id")
    @Expose
    var id: Long = 0

    /**
     * returns Origin ID of profile
     *
     * @return Origin Id of profile
     */
    @SerializedName("originId")
    @Expose
    var originId: String? = null

    /**
     * returns Blizzard ID of profile
     *
     * @return Blizzard Id of profile
     */
    @SerializedName("blizzardId")
    @Expose
    var blizzardId: String? = null

    /**
     * returns LOL ID of profile
     *
     * @return LOL Id of profile
     */
    @SerializedName("lolId")
    @Expose
    var lolId: String? = null

    /**
     * returns Steam ID of profile
     *
     * @return Steam Id of profile
     */
    @SerializedName("steamId")
    @Expose
    var steamId: String? = null

    /**
     * returns PSN ID of profile
     *
     * @return PSN Id of profile
     */
    @SerializedName("psnId")
    @Expose
    var psnId: String? = null

    /**
     * returns XboxID of profile
     *
     * @return Xbox Id of profile
     */
    @SerializedName("xboxId")
    @Expose
    var xboxId: String? = null

    /**
     * returns Nintendo ID of profile
     *
     * @return Nintendo Id of profile
     */
    @SerializedName("nintendoId")
    @Expose
    var nintendoId: String? = null


    /**
     * returns error of profile
     *
     * @return error of profile
     */
    @SerializedName("error")
    @Expose
    var error: Boolean = false

    /**
     * returns error code of profile
     *
     * @return error code of profile
     */
    @SerializedName("error_code")
    @Expose
    private var error_code: Int = 0

    /**
     * returns user name of profile
     *
     * @return user name of profile
     */
    @SerializedName("username")
    @Expose
    var username: String? = null

    /**
     * returns full name of profile
     *
     * @return full name of profile
     */
    @SerializedName("fullname")
    @Expose
    var fullname: String? = null

    /**
     * returns show my info of profile
     *
     * @return show my info of profile
     */
    @SerializedName("allowShowMyInfo")
    @Expose
    var allowShowMyInfo: Int = 0

    /**
     * returns big photo url of profile
     *
     * @return big photo url of profile
     */
    @SerializedName("bigPhotoUrl")
    @Expose
    var bigPhotoUrl: String? = null

    /**
     * returns normal photo url of profile
     *
     * @return normal photo url of profile
     */
    @SerializedName("normalPhotoUrl")
    @Expose
    var normalPhotoUrl: String? = null

    /**
     * returns low photo url of profile
     *
     * @return low photo url of profile
     */
    @SerializedName("lowPhotoUrl")
    @Expose
    var lowPhotoUrl: String? = null

    /**
     * returns status of profile
     *
     * @return status of profile
     */
    @SerializedName("status")
    @Expose
    var bio: String? = null

    /**
     * returns location of profile
     *
     * @return location of profile
     */
    @SerializedName("location")
    @Expose
    var location: String? = null

    /**
     * returns sex of profile
     *
     * @return sex of profile
     */
    @SerializedName("sex")
    @Expose
    var sex: Int = 0

    /**
     * returns birth date of profile
     *
     * @return birth date of profile
     */
    @SerializedName("birthDate")
    @Expose
    private var birthDate: String? = null

    /**
     * returns year of birth date of profile
     *
     * @return year of birth date of profile
     */
    @SerializedName("year")
    @Expose
    var year: Int = 0

    /**
     * returns day of birth date of profile
     *
     * @return day of birth date of profile
     */
    @SerializedName("day")
    @Expose
    var day: Int = 0

    /**
     * returns month of birth date of profile
     *
     * @return month of birth date of profile
     */
    @SerializedName("month")
    @Expose
    var month: Int = 0

    /**
     * returns country id of profile
     *
     * @return country id of profile
     */
    @SerializedName("country_id")
    @Expose
    var countryId: Int = 0

    /**
     * returns country name of profile
     *
     * @return country name of profile
     */
    @SerializedName("country")
    @Expose
    var countryName: String? = null

    /**
     * returns city id of profile
     *
     * @return city id of profile
     */
    @SerializedName("city_id")
    @Expose
    var cityId: Int = 0

    /**
     * returns city name of profile
     *
     * @return city name of profile
     */
    @SerializedName("city")
    @Expose
    var cityName: String? = null

    /**
     * returns photos count of profile
     *
     * @return photos count of profile
     */
    @SerializedName("photosCount")
    @Expose
    var photosCount: Int = 0

    /**
     * returns followings count of profile
     *
     * @return followings count of profile
     */
    @SerializedName("followingsCount")
    @Expose
    private var followingsCount: Int = 0

    /**
     * returns followers count of profile
     *
     * @return followers count of profile
     */
    @SerializedName("followersCount")
    @Expose
    var followersCount: Int = 0

    /**
     * returns likes count of profile
     *
     * @return likes count of profile
     */
    @SerializedName("likesCount")
    @Expose
    var likesCount: Int = 0

    /**
     * returns friends count of profile
     *
     * @return friends count of profile
     */
    @SerializedName("friendsCount")
    @Expose
    var friendsCount: Int = 0

    /**
     * returns gifts count of profile
     *
     * @return gifts count of profile
     */
    @SerializedName("giftsCount")
    @Expose
    var giftsCount: Int = 0

    /**
     * returns items count of profile
     *
     * @return items count of profile
     */
    @SerializedName("itemsCount")
    @Expose
    private var itemsCount: Int = 0

    /**
     * returns distance of profile
     *
     * @return distance of profile
     */
    @SerializedName("distance")
    @Expose
    private var distance: Double = 0.toDouble()

    /**
     * returns last active status of profile
     *
     * @return last active status code of profile
     */
    @SerializedName("lastActive")
    @Expose
    private var lastActive: Int = 0

    /**
     * returns is_blocked flag of profile
     *
     * @return is_blocked flag  of profile
     */
    @SerializedName("blocked")
    @Expose
    var isBlocked: Boolean? = false

    /**
     * returns inBlackList flag of profile
     *
     * @return inBlackList flag  of profile
     */
    @SerializedName("inBlackList")
    @Expose
    var isInBlackList: Boolean? = false

    /**
     * returns follower flag of profile
     *
     * @return follower flag  of profile
     */
    @SerializedName("follower")
    @Expose
    private var isFollower: Boolean? = false

    /**
     * returns friend flag of profile
     *
     * @return friend flag  of profile
     */
    @SerializedName("friend")
    @Expose
    var isFriend: Boolean? = false

    /**
     * returns follow flag of profile
     *
     * @return follow flag  of profile
     */
    @SerializedName("follow")
    @Expose
    var isFollow: Boolean? = false

    /**
     * returns online flag of profile
     *
     * @return online flag  of profile
     */
    @SerializedName("online")
    @Expose
    var isOnline: Boolean? = false

    /**
     * returns last active date of profile
     *
     * @return last active date of profile
     */
    @SerializedName("lastAuthorizeDate")
    @Expose
    private var lastActiveDate: String? = null

    /**
     * returns last active time ago of profile
     *
     * @return last active time ago of profile
     */
    @SerializedName("lastAuthorizeTimeAgo")
    @Expose
    private var lastActiveTimeAgo: String? = null

    /**
     * returns profile create date of profile
     *
     * @return profile create date of profile
     */
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null

    /**
     * returns account status of profile
     *
     * @return account status of profile
     */
    @SerializedName("state")
    @Expose
    var state: Int = 0

    /**
     * returns verification status of profile
     *
     * @return true if the profile is verified
     */
    val isVerified: Boolean
        get() = verify > 0


    /**
     * returns already liked status of profile
     *
     * @return already liked status of profile
     */
    @SerializedName("myLike")
    @Expose
    var isMyLike: Boolean? = false

    /**
     * returns important in others status of profile
     *
     * @return important in others status code of profile
     */
    @SerializedName("iImportantInOthers")
    @Expose
    var importantInOthers: Int = 0

    /**
     * returns relationship status of profile
     *
     * @return relationship status code of profile
     */
    @SerializedName("iStatus")
    @Expose
    var relationshipStatus: Int = 0

    /**
     * returns views on alcohol status of profile
     *
     * @return views on alcohol status code of profile
     */
    @SerializedName("iAlcoholViews")
    @Expose
    var viewsOnAlcohol: Int = 0

    /**
     * returns views on smoking status of profile
     *
     * @return views on smoking status code of profile
     */
    @SerializedName("iSmokingViews")
    @Expose
    var viewsOnSmoking: Int = 0

    /**
     * returns  world view status of profile
     *
     * @return  world view status code of profile
     */
    @SerializedName("iWorldView")
    @Expose
    var worldView: Int = 0

    /**
     * returns personal priority status of profile
     *
     * @return personal priority status code of profile
     */
    @SerializedName("iPersonalPriority")
    @Expose
    var personalPriority: Int = 0

    /**
     * returns political views status of profile
     *
     * @return political views status code of profile
     */
    @SerializedName("iPoliticalViews")
    @Expose
    var politicalViews: Int = 0

    /**
     * returns like status of profile
     *
     * @return like status code of profile
     */
    @SerializedName("iInterested")
    @Expose
    var youLike: Int = 0

    /**
     * returns looking status of profile
     *
     * @return looking status code of profile
     */
    @SerializedName("iLooking")
    @Expose
    var youLooking: Int = 0


    /**
     * returns facebook page of profile
     *
     * @return facebook page of profile
     */
    @SerializedName("fb_page")
    @Expose
    var facebookPage: String? = null

    /**
     * returns instagram page of profile
     *
     * @return instagram page of profile
     */
    @SerializedName("instagram_page")
    @Expose
    var instagramPage: String? = null

    /**
     * returns allow show my likes status of profile
     *
     * @return allow show my likes status code of profile
     */
    @SerializedName("allowShowMyLikes")
    @Expose
    var allowShowMyLikes: Int = 0

    /**
     * returns allow show my friends status of profile
     *
     * @return allow show my friends status code of profile
     */
    @SerializedName("allowShowMyFriends")
    @Expose
    var allowShowMyFriends: Int = 0

    /**
     * returns allow show my birth day status of profile
     *
     * @return allow show my birth day status code of profile
     */
    @SerializedName("allowShowMyBirthday")
    @Expose
    var allowShowMyBirthday: Int = 0

    /**
     * returns allow messages status of profile
     *
     * @return allow messages status code of profile
     */
    @SerializedName("allowMessages")
    @Expose
    var allowMessages: Int = 0

    /**
     * returns allow show my gifts of profile
     *
     * @return allow show my gifts status code of profile
     */
    @SerializedName("allowShowMyGifts")
    @Expose
    var allowShowMyGifts: Int = 0

    /**
     * returns allow show my gallery status of profile
     *
     * @return allow show my gallery status code of profile
     */
    @SerializedName("allowShowMyGallery")
    @Expose
    var allowShowMyGallery: Int = 0

    /**
     * returns normal cover photo url of profile
     *
     * @return normal cover photo url of profile
     */
    @SerializedName("normalCoverUrl")
    @Expose
    var normalCoverUrl: String? = null

    /**
     * Birth date as DD/MM/YYYY; the stored month is zero-based.
     */
    val formattedBirthDate: String
        get() {
            // The stored month is zero-based, so one is added before formatting; month 0 becomes
            // "01" and month 11 becomes "12".
            var curMonth: String = (month + 1).toString()
            // Pads single-digit months to two characters; the round trip through toInt only reads
            // back the number just built.
            if (curMonth.toInt() < 10) {
                curMonth = "0$curMonth"
            }
            // The day is already one-based and is only padded, so day 5 becomes "05".
            var curDay: String = day.toString()
            // Any day below 10, including 0 from a missing field, gets a leading zero, so a
            // missing day prints as "00".
            if (day < 10) {
                curDay = "0$curDay"
            }
            // The year is not padded, so a missing year prints as "0"; with day 5, month 0 and
            // year 1990 the result is "05/01/1990".
            return "$curDay/$curMonth/$year"
        }

    /**
     * Location of the profile, replacing a missing value with an empty string.
     */
    @JvmName("locationOrEmpty")
    fun getLocation(): String {
        // Writes the empty string back into location, so after the first call the property itself
        // is no longer null.
        if (location == null) {
            // Replacing null here lets the caller receive a non-null String without checking.
            location = ""
        }
        // Cannot throw, because the lines above have already replaced null.
        return location!!
    }
}

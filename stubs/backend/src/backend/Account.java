/*
 * Part of the backend replacement (see Backend): one account, its password, session token and
 * the fields the app reads from the account object.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Account {
    private static final String[] TEXT = {"username", "fullname", "email", "fb_id", "fcmToken", "ios_fcm_regid",
            "ip_addr", "location", "status", "fb_page", "instagram_page", "language", "lowPhotoUrl", "normalPhotoUrl",
            "bigPhotoUrl", "coverUrl", "originCoverUrl", "lastAuthorizeDate", "lastAuthorizeTimeAgo", "country", "city",
            "steamId", "originId", "lolId", "psnId", "xboxId", "blizzardId", "nintendoId", "deviceId", "mac_addr"};
    private static final String[] NUMBERS = {"gcm", "balance", "state", "verify", "ghost", "rating", "sex", "day",
            "month", "year", "emailVerify", "country_id", "city_id", "vip", "notificationsCount", "messagesCount",
            "newFriendsCount", "guestsCount", "friendsCount", "photosCount", "likesCount", "giftsCount",
            "iImportantInOthers", "iPersonalPriority", "iLooking", "iSmokingViews", "iAlcoholViews", "iInterested",
            "iPoliticalViews", "iWorldView", "iStatus", "allowCommentsGCM", "allowCommentReplyGCM",
            "allowTablonCommentsLikesGCM", "allowTablonLikesGCM", "allowTablonCommentsGCM",
            "allowTablonCommentsReplyGCM", "allowLikesGCM", "allowFollowersGCM", "allowMessagesGCM",
            "allowChatroomMentionGCM", "allowGiftsGCM", "allowTablonPublishedGCM", "allowTablonRejectedGCM",
            "allowShowMyFriends", "allowShowMyLikes", "allowShowMyGifts", "allowComments", "allowShowMyGallery",
            "allowShowMyInfo", "allowMessages", "allowPhotosComments", "allowShowMyBirthday"};

    public final long id;
    public String password;
    public String accessToken = "";
    public final Map<String, Object> fields = new LinkedHashMap<>();

    Account(long id, String username, String password, String email) {
        this.id = id;
        this.password = password;
        fields.put("id", id);
        for (String key : TEXT) {
            fields.put(key, "");
        }
        for (String key : NUMBERS) {
            fields.put(key, 0);
        }
        fields.put("admob", 1);
        fields.put("lat", "0.000000");
        fields.put("lng", "0.000000");
        fields.put("lastAuthorize", 0L);
        fields.put("regtime", System.currentTimeMillis() / 1000);
        fields.put("last_guests_view", 0L);
        fields.put("online", false);
        fields.put("username", username);
        fields.put("fullname", username);
        fields.put("email", email);
        for (String key : new String[] {"allowLikesGCM", "allowTablonLikesGCM", "allowFollowersGCM", "allowMessagesGCM",
                "allowGiftsGCM", "allowComments", "allowMessages", "allowPhotosComments", "allowShowMyBirthday"}) {
            fields.put(key, 1);
        }
    }

    public String username() {
        return text("username");
    }

    public String text(String key) {
        return String.valueOf(fields.get(key));
    }

    public int number(String key) {
        return ((Number) fields.get(key)).intValue();
    }

    public Account set(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    Map<String, Object> json() {
        return new LinkedHashMap<>(fields);
    }
}

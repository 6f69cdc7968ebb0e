/*
 * Part of the backend replacement (see Backend): profiles, friends, fans, blocks and reports.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProfileMethods {
    /** What account.saveSettings may change: the profile editor's fields, under their account names. */
    private static final String[] EDITABLE = {"fullname", "location", "status", "fb_page", "instagram_page", "sex",
            "year", "month", "day", "iStatus", "iPoliticalViews", "iWorldView", "iImportantInOthers", "iSmokingViews",
            "iAlcoholViews", "iLooking", "iInterested", "allowShowMyBirthday", "steamId", "originId", "lolId", "psnId",
            "xboxId", "blizzardId", "nintendoId"};

    private ProfileMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.addWithSession("profile.get", (me, call) -> {
            Account user = store.accounts.get(call.getLong("profileId"));
            if (user == null) {
                return Backend.error(404);
            }
            PeopleMethods.visit(store, me, user);
            Map<String, Object> answer = Backend.ok();
            answer.putAll(user.json());
            // accounts keep the month as sign-up sends it (1-12); this method's is 0-based
            answer.put("month", Math.max(0, user.number("month") - 1));
            answer.put("normalCoverUrl", user.text("coverUrl"));
            answer.put("createDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date(((Number) user.fields.get("regtime")).longValue() * 1000)));
            answer.put("online", MainMethods.online(user));
            answer.put("follow", set(store.friendRequests, user.id).contains(me.id));
            answer.put("follower", set(store.friendRequests, me.id).contains(user.id));
            answer.put("friend", set(store.friends, me.id).contains(user.id));
            answer.put("myLike", set(store.likes, user.id).contains(me.id));
            answer.put("friendsCount", set(store.friends, user.id).size());
            answer.put("likesCount", set(store.likes, user.id).size());
            answer.put("blocked", set(store.blocks, me.id).contains(user.id));
            answer.put("inBlackList", set(store.blocks, user.id).contains(me.id));
            return answer;
        });
        backend.addWithSession("friends.get", (me, call) -> {
            long profileId = call.getLong("profileId");
            if (profileId == me.id && call.getLong("itemId") == 0) {
                me.set("newFriendsCount", 0);
            }
            return list(store, set(store.friends, profileId), call.getLong("itemId"), me);
        });
        backend.addWithSession("profile.getFans", (me, call) ->
                list(store, set(store.likes, call.getLong("profileId")), call.getLong("itemId"), me));
        // a friend request (accepted at once when the other had asked); again, it takes back the
        // request or the friendship
        backend.addWithSession("profile.follow", (me, call) -> {
            Account user = store.accounts.get(call.getLong("profileId"));
            if (user == null || user.id == me.id) {
                return Backend.error(404);
            }
            if (set(store.friends, me.id).remove(user.id)) {
                set(store.friends, user.id).remove(me.id);
            } else if (set(store.friendRequests, me.id).remove(user.id)) {
                set(store.friends, me.id).add(user.id);
                set(store.friends, user.id).add(me.id);
            } else if (!set(store.friendRequests, user.id).remove(me.id)) {
                set(store.friendRequests, user.id).add(me.id);
                user.set("notificationsCount", user.number("notificationsCount") + 1);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("follow", set(store.friendRequests, user.id).contains(me.id));
            answer.put("friend", set(store.friends, me.id).contains(user.id));
            return answer;
        });
        backend.addWithSession("profile.like", (me, call) -> {
            long profileId = call.getLong("profileId");
            if (!store.accounts.containsKey(profileId) || profileId == me.id) {
                return Backend.error(404);
            }
            Set<Long> fans = set(store.likes, profileId);
            if (!fans.remove(me.id)) {
                fans.add(me.id);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("myLike", fans.contains(me.id));
            answer.put("likesCount", fans.size());
            return answer;
        });
        backend.addWithSession("profile.block", (me, call) -> {
            long profileId = call.getLong("profileId");
            if (!store.accounts.containsKey(profileId) || profileId == me.id) {
                return Backend.error(404);
            }
            set(store.blocks, me.id).add(profileId);
            return Backend.ok();
        });
        backend.addWithSession("profile.report", (me, call) -> {
            long profileId = call.getLong("profileId");
            if (!store.accounts.containsKey(profileId)) {
                return Backend.error(404);
            }
            store.reports.add(new long[] {me.id, profileId, call.getLong("reason")});
            return Backend.ok();
        });
        backend.addWithSession("account.saveSettings", (me, call) -> {
            for (String key : EDITABLE) {
                if (call.params.containsKey(key)) {
                    me.set(key, me.fields.get(key) instanceof String ? call.get(key) : (Object) call.getInt(key));
                }
            }
            if (call.params.containsKey("month")) {
                me.set("month", call.getInt("month") + 1);
            }
            return Backend.ok();
        });
        backend.addWithSession("profile.uploadPhoto", (me, call) -> {
            String url = save(store, call);
            if (url == null) {
                return Backend.error(2);
            }
            me.set("lowPhotoUrl", url).set("normalPhotoUrl", url).set("bigPhotoUrl", url);
            Map<String, Object> answer = Backend.ok();
            answer.put("lowPhotoUrl", url);
            return answer;
        });
        backend.addWithSession("profile.uploadCover", (me, call) -> {
            String url = save(store, call);
            if (url == null) {
                return Backend.error(2);
            }
            me.set("coverUrl", url).set("originCoverUrl", url);
            Map<String, Object> answer = Backend.ok();
            answer.put("coverUrl", url);
            return answer;
        });
    }

    static Set<Long> set(Map<Long, Set<Long>> map, long id) {
        return map.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** A page of user tiles, highest id first, with the next cursor under itemId. */
    private static Map<String, Object> list(Store store, Set<Long> ids, long cursor, Account me) {
        List<Long> sorted = new ArrayList<>(ids);
        sorted.sort((a, b) -> Long.compare(b, a));
        List<Map<String, Object>> items = new ArrayList<>();
        long last = 0;
        for (long id : Backend.page(sorted, cursor, x -> x)) {
            items.add(Users.tile(store.accounts.get(id), me));
            last = id;
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("itemId", last);
        answer.put("items", items);
        return answer;
    }

    /** Keeps the uploaded_file part and answers its address, or null without one. */
    private static String save(Store store, Backend.Call call) {
        byte[] file = call.files.get("uploaded_file");
        if (file == null || file.length == 0) {
            return null;
        }
        return store.keep("app.sample.example", file, ".jpg");
    }
}

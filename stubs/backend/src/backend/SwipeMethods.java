/*
 * Part of the backend replacement (see Backend): the swipe screen and its matches. Access rules:
 * 702 banned, 700 no photo marked for the swipe screen (the gallery's mark, Store.photos
 * "tinder"), 701 the day's 40 swipes used (each reward gives 10 back). A like returned is a match
 * (error_code 100), kept for both; matchIsFriend is a friendship (Store.friends).
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SwipeMethods {
    static final int DAILY_SWIPES = 40;

    private SwipeMethods() {
    }

    /** What the swipe screen keeps (Store.swipe). */
    public static final class State {
        /** Likes: liker id -> the ids liked. */
        public final Map<Long, Set<Long>> likes = new HashMap<>();
        /** Matches: account id -> matched id -> when (seconds), oldest first. */
        public final Map<Long, Map<Long, Long>> matches = new HashMap<>();
        /** Swipes counted: account id -> day -> count. */
        public final Map<Long, Map<LocalDate, Integer>> swipes = new HashMap<>();
        /** Accounts denied the swipe screen. */
        public final Set<Long> banned = new HashSet<>();

        void clear() {
            likes.clear();
            matches.clear();
            swipes.clear();
            banned.clear();
        }

        public int today(long accountId) {
            return swipes.getOrDefault(accountId, Map.of()).getOrDefault(LocalDate.now(), 0);
        }

        public void addToday(long accountId, int n) {
            swipes.computeIfAbsent(accountId, id -> new HashMap<>()).merge(LocalDate.now(), n, Integer::sum);
        }
    }

    static void register(Backend backend) {
        Store store = backend.store;
        State state = store.swipe;
        backend.addWithSession("tinder.checkAccess", (me, call) -> {
            if (state.banned.contains(me.id)) {
                return Backend.error(702);
            }
            if (marked(store, me.id) == null) {
                return Backend.error(700);
            }
            return state.today(me.id) >= DAILY_SWIPES ? Backend.error(701) : Backend.ok();
        });
        backend.addWithSession("tinder.getPhotos", (me, call) -> {
            Set<Long> liked = state.likes.getOrDefault(me.id, Set.of());
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Account user : store.accounts.values()) {
                Map<String, Object> photo = marked(store, user.id);
                if (user.id == me.id || photo == null || liked.contains(user.id) || state.banned.contains(user.id)) {
                    continue;
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("id", user.id);
                info.put("vip", user.number("vip"));
                info.put("fullname", user.text("fullname"));
                info.put("distance", Users.distance(user, me) + "Km");
                info.put("day", user.number("day"));
                info.put("month", user.number("month"));
                info.put("year", user.number("year"));
                info.put("normalPhotoUrl", user.text("normalPhotoUrl"));
                info.put("location", user.text("location").isEmpty() ? user.text("city") : user.text("location"));
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("user_info", info);
                card.put("photo_info", Map.of("id", photo.get("id"), "imgUrl", photo.get("imgUrl")));
                cards.add(card);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("photo", cards);
            return answer;
        });
        // counted by account id alone: the app sends no token with it
        backend.add("tinder.addSwipesCount", call -> {
            Account me = store.accounts.get(call.getLong("accountId"));
            if (me == null) {
                return Backend.error(1);
            }
            state.addToday(me.id, 1);
            Map<String, Object> answer = Backend.ok();
            answer.put("swipe_count", state.today(me.id));
            return answer;
        });
        backend.addWithSession("tinder.reward", (me, call) -> {
            state.addToday(me.id, -Math.min(10, state.today(me.id)));
            return Backend.ok();
        });
        backend.addWithSession("tinder.addLike", (me, call) -> {
            long to = call.getLong("toUserId");
            if (!store.accounts.containsKey(to) || to == me.id) {
                return Backend.error(2);
            }
            state.likes.computeIfAbsent(me.id, id -> new HashSet<>()).add(to);
            Map<String, Object> answer = Backend.ok();
            if (state.likes.getOrDefault(to, Set.of()).contains(me.id)) {
                long now = System.currentTimeMillis() / 1000;
                state.matches.computeIfAbsent(me.id, id -> new LinkedHashMap<>()).putIfAbsent(to, now);
                state.matches.computeIfAbsent(to, id -> new LinkedHashMap<>()).putIfAbsent(me.id, now);
                answer.put("error_code", 100);
            }
            return answer;
        });
        backend.addWithSession("tinder.getMatchs", (me, call) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Long, Long> match : state.matches.getOrDefault(me.id, Map.of()).entrySet()) {
                Account user = store.accounts.get(match.getKey());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("matchCreateAt", match.getValue());
                row.put("matchIsFriend", store.friends.getOrDefault(me.id, Set.of()).contains(user.id) ? 1 : 0);
                row.put("matchWithUserVerified", user.number("verify"));
                row.put("matchWithUserId", user.id);
                row.put("matchWithUserName", user.username());
                row.put("matchWithUserPhoto", user.text("lowPhotoUrl"));
                row.put("matchWithUserFullname", user.text("fullname"));
                rows.add(0, row);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("match", rows);
            return answer;
        });
        backend.addWithSession("tinder.deleteMatch", (me, call) -> {
            Map<Long, Long> mine = state.matches.get(me.id);
            return mine != null && mine.remove(call.getLong("profileId")) != null ? Backend.ok() : Backend.error(2);
        });
    }

    /** The photo the account marked for the swipe screen, or null. */
    static Map<String, Object> marked(Store store, long accountId) {
        for (Map<String, Object> photo : store.photos) {
            if (((Number) photo.get("fromUserId")).longValue() == accountId && ((Number) photo.get("tinder")).intValue() == 1) {
                return photo;
            }
        }
        return null;
    }
}

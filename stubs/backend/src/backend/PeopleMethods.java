/*
 * Part of the backend replacement (see Backend): guests, people online and nearby, search, notifications, friend requests, blacklist.
 */
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class PeopleMethods {
    private PeopleMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        // Visitors of my profile, newest first; the first page marks them seen and clears the count.
        backend.addWithSession("guests.get", (me, call) -> {
            List<Map.Entry<Long, Long>> visits = new ArrayList<>(store.guests.getOrDefault(me.id, Map.of()).entrySet());
            Collections.reverse(visits);
            List<Map<String, Object>> items = new ArrayList<>();
            int from = call.getInt("itemId");
            for (Map.Entry<Long, Long> visit : visits.subList(Math.min(from, visits.size()), Math.min(from + Backend.PAGE, visits.size()))) {
                Map<String, Object> tile = Users.tile(store.accounts.get(visit.getKey()), me);
                tile.put("lastViewTime", visit.getValue());
                items.add(tile);
            }
            if (from == 0) {
                me.set("guestsCount", 0).set("last_guests_view", now());
            }
            return list(from, items);
        });
        // My friends (online ones with online=1), or, when the search dialog's filters come along,
        // everyone they let through, nearest first.
        backend.addWithSession("usersonline.preloadFriends", (me, call) -> {
            if (call.params.containsKey("query")) {
                return list(call.getInt("itemId"), tiles(users(store, me, search(me, call)), me, call.getInt("itemId")));
            }
            Set<Long> friends = store.friends.getOrDefault(me.id, Set.of());
            List<Account> found = users(store, me, a -> friends.contains(a.id) && (call.getInt("online") != 1 || MainMethods.online(a)));
            return list(call.getInt("itemId"), tiles(found, me, call.getInt("itemId")));
        });
        // People within `distance` km of lat/lng, nearest first.
        backend.addWithSession("profile.getPeopleNearby", (me, call) -> {
            Account here = new Account(0, "", "", "").set("lat", call.get("lat")).set("lng", call.get("lng"));
            List<Account> found = users(store, me, a -> located(a) && Users.distance(a, here) <= call.getLong("distance"));
            found.sort(Comparator.comparingDouble(a -> Users.distance(a, here)));
            return list(call.getInt("itemId"), tiles(found, here, call.getInt("itemId")));
        });
        // Notifications: those who asked to be my friend, newest first.
        backend.addWithSession("notifications.get", (me, call) -> {
            List<Long> asking = new ArrayList<>(store.friendRequests.getOrDefault(me.id, Set.of()));
            Collections.reverse(asking);
            List<Map<String, Object>> items = new ArrayList<>();
            for (long id : asking) {
                items.add(Users.tile(store.accounts.get(id), me));
            }
            me.set("notificationsCount", 0);
            return list(0, items);
        });
        backend.addWithSession("friends.acceptRequest", (me, call) -> {
            if (!store.friendRequests.getOrDefault(me.id, new LinkedHashSet<>()).remove(call.getLong("profileId"))) {
                return Backend.error(404);
            }
            store.friends.computeIfAbsent(me.id, id -> new LinkedHashSet<>()).add(call.getLong("profileId"));
            store.friends.computeIfAbsent(call.getLong("profileId"), id -> new LinkedHashSet<>()).add(me.id);
            Account friend = store.accounts.get(call.getLong("profileId"));
            friend.set("newFriendsCount", friend.number("newFriendsCount") + 1);
            return Backend.ok();
        });
        backend.addWithSession("friends.rejectRequest", (me, call) ->
                store.friendRequests.getOrDefault(me.id, new LinkedHashSet<>()).remove(call.getLong("profileId"))
                        ? Backend.ok() : Backend.error(404));
        // The users I blocked, newest first.
        backend.addWithSession("blacklist.get", (me, call) -> {
            List<Account> blocked = new ArrayList<>();
            for (long id : store.blocks.getOrDefault(me.id, Set.of())) {
                blocked.add(0, store.accounts.get(id));
            }
            return list(call.getInt("itemId"), tiles(blocked, me, call.getInt("itemId")));
        });
        backend.addWithSession("blacklist.remove", (me, call) -> {
            store.blocks.getOrDefault(me.id, new LinkedHashSet<>()).remove(call.getLong("profileId"));
            return Backend.ok();
        });
    }

    /**
     * Records a visit of guest to host's profile; a guest not seen since host last looked counts as
     * new. A ghost's visits, and one's own, are not recorded.
     */
    static void visit(Store store, Account guest, Account host) {
        if (guest.id == host.id || guest.number("ghost") == 1) {
            return;
        }
        Long before = store.guests.computeIfAbsent(host.id, id -> new LinkedHashMap<>()).remove(guest.id);
        store.guests.get(host.id).put(guest.id, now());
        if (before == null || before < ((Number) host.fields.get("last_guests_view")).longValue()) {
            host.set("guestsCount", host.number("guestsCount") + 1);
        }
    }

    /**
     * The search dialog's filters; "0" or an empty value leaves country, province, distance and max
     * age off. Orientation and looking-for (spinner rows, as sign-up keeps them) pass accounts
     * that never set them.
     */
    private static Predicate<Account> search(Account me, Backend.Call call) {
        String query = call.get("query").toLowerCase();
        boolean male = call.get("male").equals("1"), female = call.get("female").equals("1");
        int year = java.time.Year.now().getValue();
        return a -> (a.username().toLowerCase().contains(query) || a.text("fullname").toLowerCase().contains(query))
                && (!call.get("userOnline").equals("1") || MainMethods.online(a))
                && (male == female || (a.number("sex") == 0) == male)
                && matches(call.get("countryId"), a.text("country_id"))
                && matches(call.get("provinceId"), a.text("city_id"))
                && (a.number("year") == 0 || year - a.number("year") >= call.getInt("minAge")
                        && (call.getInt("maxAge") == 0 || year - a.number("year") <= call.getInt("maxAge")))
                && same(a, "sexOrientation", call) && same(a, "lookFor", call)
                && (call.getInt("distance") == 0 || located(a) && located(me) && Users.distance(a, me) <= call.getInt("distance"));
    }

    private static boolean same(Account a, String key, Backend.Call call) {
        return !a.fields.containsKey(key) || a.number(key) == call.getInt(key);
    }

    private static boolean matches(String wanted, String id) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(id);
    }

    /** Everyone but me and those blocked either way whom the filter lets through; nearest first when I have a position. */
    private static List<Account> users(Store store, Account me, Predicate<Account> filter) {
        List<Account> found = new ArrayList<>();
        for (Account a : store.accounts.values()) {
            if (a.id != me.id && !blocked(store, me, a) && filter.test(a)) {
                found.add(a);
            }
        }
        if (located(me)) {
            found.sort(Comparator.comparingDouble(a -> located(a) ? Users.distance(a, me) : Double.MAX_VALUE));
        }
        return found;
    }

    private static boolean blocked(Store store, Account a, Account b) {
        return store.blocks.getOrDefault(a.id, Set.of()).contains(b.id) || store.blocks.getOrDefault(b.id, Set.of()).contains(a.id);
    }

    private static boolean located(Account a) {
        return Users.lat(a) != 0 || Users.lng(a) != 0;
    }

    /** The page of tiles that starts at offset from (the app's itemId). */
    private static List<Map<String, Object>> tiles(List<Account> users, Account viewer, int from) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (Account a : users.subList(Math.min(from, users.size()), Math.min(from + Backend.PAGE, users.size()))) {
            page.add(Users.tile(a, viewer));
        }
        return page;
    }

    /** A list reply: the items and, as itemId, the offset the next page starts at. */
    private static Map<String, Object> list(int from, Collection<Map<String, Object>> items) {
        Map<String, Object> answer = Backend.ok();
        answer.put("itemId", from + items.size());
        answer.put("items", items);
        return answer;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

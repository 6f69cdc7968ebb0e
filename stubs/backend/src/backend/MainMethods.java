/*
 * Part of the backend replacement (see Backend): the main screen's drawer (friends online, featured
 * users) and password recovery.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MainMethods {
    private MainMethods() {
    }

    static boolean online(Account account) {
        return !account.accessToken.isEmpty();
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.addWithSession("app.getUsersOnline", (me, call) -> {
            int users = 0, friends = 0;
            for (Account account : store.accounts.values()) {
                if (account != me && online(account)) {
                    users++;
                    if (ProfileMethods.set(store.friends, me.id).contains(account.id)) {
                        friends++;
                    }
                }
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("usersOnline", users);
            answer.put("friendsOnline", friends);
            return answer;
        });
        // Up to five other users, verified ones first, then the newest.
        backend.addWithSession("app.getFeaturedUsers", (me, call) -> {
            List<Account> others = new ArrayList<>(store.accounts.values());
            others.remove(me);
            others.sort(Comparator.comparingInt((Account a) -> -a.number("verify")).thenComparingLong(a -> -a.id));
            List<Map<String, Object>> users = new ArrayList<>();
            for (Account account : others.subList(0, Math.min(5, others.size()))) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("id", account.id);
                user.put("lowPhotoUrl", account.text("lowPhotoUrl"));
                users.add(user);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("users", users);
            return answer;
        });
        backend.add("account.recoverPassword", call -> {
            for (Account account : store.accounts.values()) {
                if (account.text("email").equalsIgnoreCase(call.get("email").trim())) {
                    store.recoveries.put(account.id, Store.newToken());
                    return Backend.ok();
                }
            }
            return Backend.error(1);
        });
    }
}

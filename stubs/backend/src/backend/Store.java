/*
 * Part of the backend replacement (see Backend): everything the server keeps, in memory.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class Store {
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Friendships, both ways: account id -> its friends' ids. */
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    /** Blocks: account id -> the ids it has blocked. */
    public final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Password recovery links sent: account id -> the link's token. */
    public final Map<Long, String> recoveries = new HashMap<>();
    /** What the swipe screen keeps: likes, matches, swipes a day, bans (SwipeMethods). */
    public final SwipeMethods.State swipe = new SwipeMethods.State();
    /**
     * Posted photos, "tinder" 1 = the one its owner marked for the swipe screen (SwipeMethods reads
     * the mark). Stand-in until PhotoMethods' own Store.photos (the same list) is merged: drop it then.
     */
    public final java.util.List<Map<String, Object>> photos = new java.util.ArrayList<>();
    private long nextId;

    void clear() {
        accounts.clear();
        files.clear();
        friends.clear();
        blocks.clear();
        recoveries.clear();
        swipe.clear();
        photos.clear();
        nextId = 1;
    }

    /** Makes an account as sign-up does; the tests use it to seed users. */
    public synchronized Account createAccount(String username, String password, String email) {
        Account account = new Account(nextId++, username, password, email);
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.username().equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose session the call carries, or null. */
    Account session(Backend.Call call) {
        Account account = accounts.get(call.getLong("accountId"));
        if (account == null || account.accessToken.isEmpty() || !account.accessToken.equals(call.get("accessToken"))) {
            return null;
        }
        return account;
    }

    /** The set kept for [id] in [map], made empty when first asked for. */
    static Set<Long> setOf(Map<Long, Set<Long>> map, long id) {
        return map.computeIfAbsent(id, k -> new TreeSet<>());
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

/*
 * Part of the backend replacement (see Backend): everything the server keeps, in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /**
     * Posted photos and videos, newest first (PhotoMethods): id, fromUserId, itemType, comment, the
     * media URLs, and tinder (1 = the owner's photo marked for the swipe screen, at most one each).
     */
    public final List<Map<String, Object>> photos = new ArrayList<>();
    /** Comments on photos, newest first: id, itemId, fromUserId, replyToUserId, text, createAt. */
    public final List<Map<String, Object>> photoComments = new ArrayList<>();
    /** Likes of photos, newest first: id, itemId, fromUserId. */
    public final List<Map<String, Object>> photoLikes = new ArrayList<>();
    /** Reports of photos: itemId, fromUserId, reason. */
    public final List<Map<String, Object>> photoReports = new ArrayList<>();
    private long nextId;

    void clear() {
        accounts.clear();
        files.clear();
        photos.clear();
        photoComments.clear();
        photoLikes.clear();
        photoReports.clear();
        nextId = 1;
    }

    /** Makes an account as sign-up does; the tests use it to seed users. */
    public synchronized Account createAccount(String username, String password, String email) {
        Account account = new Account(nextId++, username, password, email);
        accounts.put(account.id, account);
        return account;
    }

    /** A new id for a stored item (a photo, a comment ...), unique in this store. */
    synchronized long newId() {
        return nextId++;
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

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

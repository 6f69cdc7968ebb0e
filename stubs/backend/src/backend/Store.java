/*
 * Part of the backend replacement (see Backend): everything the server keeps, in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    /** Friendships, kept both ways: user id -> ids of their friends. */
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    /** Friend requests waiting for an answer: user id -> ids of those who asked, oldest first. */
    public final Map<Long, Set<Long>> friendRequests = new HashMap<>();
    /** Blocks: blocker id -> ids of the users they blocked, oldest first. */
    public final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Profile likes: profile id -> ids of its fans. */
    public final Map<Long, Set<Long>> likes = new HashMap<>();
    /** User reports: {reporter id, reported profile id, reason}. */
    public final List<long[]> reports = new ArrayList<>();
    /** Password recovery links sent: account id -> the link's token. */
    public final Map<Long, String> recoveries = new HashMap<>();
    /** Clients older than this (clientId) are told to update (error_code 103); 0 lets every client in. */
    public int requiredClientId;
    /** Profile visits: host id -> (guest id -> time of the guest's last visit, in seconds), oldest first. */
    public final Map<Long, Map<Long, Long>> guests = new HashMap<>();
    public final List<ChatMethods.Chat> chats = new ArrayList<>();
    public final List<ChatMethods.Room> rooms = new ArrayList<>();
    /** The chat room each account has open (chatroom_msg.setCurrent), 0 for none. */
    public final Map<Long, Integer> currentRooms = new HashMap<>();
    /** Gifts (GiftMethods): the catalogue (id, cost, imgUrl), the gifts sent (newest first), the store purchases credited. */
    public final List<Map<String, Object>> giftCatalogue = new ArrayList<>();
    public final List<Map<String, Object>> gifts = new ArrayList<>();
    public final Set<String> creditPurchases = new HashSet<>();
    /** Support tickets (SettingsMethods): accountId, email, subject, detail. */
    public final List<Map<String, Object>> tickets = new ArrayList<>();
    /** What the swipe screen keeps: likes, matches, swipes a day, bans (SwipeMethods). */
    public final SwipeMethods.State swipe = new SwipeMethods.State();
    public final Board board = new Board();
    private long nextId;

    void clear() {
        accounts.clear();
        files.clear();
        photos.clear();
        photoComments.clear();
        photoLikes.clear();
        photoReports.clear();
        friends.clear();
        friendRequests.clear();
        blocks.clear();
        likes.clear();
        reports.clear();
        recoveries.clear();
        requiredClientId = 0;
        guests.clear();
        chats.clear();
        rooms.clear();
        currentRooms.clear();
        giftCatalogue.clear();
        gifts.clear();
        creditPurchases.clear();
        tickets.clear();
        swipe.clear();
        board.clear();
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

    /** Keeps an uploaded file under a fresh name; the address at [host] that serves it back. */
    String keep(String host, byte[] data, String extension) {
        String name = newToken() + extension;
        files.put(name, data);
        return "https://" + host + "/files/" + name;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

/*
 * Part of the backend replacement (see Backend): everything the server keeps, in memory.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Board board = new Board();
    private long nextId;

    void clear() {
        accounts.clear();
        files.clear();
        board.clear();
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

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

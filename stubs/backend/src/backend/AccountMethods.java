/*
 * Part of the backend replacement (see Backend): sign-in, session and account methods.
 */
package backend;

import java.util.Collections;
import java.util.Map;

final class AccountMethods {
    private AccountMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.add("account.signIn", call -> {
            if (call.getInt("clientId") < store.requiredClientId) {
                return loginFailed(103);
            }
            // The login name is a username or an email, as the app's own check allows.
            String login = call.get("username").trim();
            Account byName = store.byUsername(login);
            Account account = byName != null ? byName : SignupMethods.byEmail(store, login);
            if (account == null || !account.password.equals(call.get("password")) || account.number("state") == SettingsMethods.DEACTIVATED) {
                return loginFailed(1);
            }
            account.accessToken = Store.newToken();
            return login(account);
        });
        backend.add("account.authorize", call -> {
            if (call.getInt("clientId") < store.requiredClientId) {
                return loginFailed(103);
            }
            Account account = store.session(call);
            if (account == null || account.number("state") == SettingsMethods.DEACTIVATED) {
                return loginFailed(1);
            }
            if (!call.get("gcm_regId").isEmpty()) {
                account.set("fcmToken", call.get("gcm_regId"));
            }
            return login(account);
        });
        backend.add("account.logOut", call -> {
            Account account = store.session(call);
            if (account == null) {
                return Backend.error(1);
            }
            account.accessToken = "";
            return Backend.ok();
        });
        backend.add("account.getSettings", call -> {
            Account account = store.session(call);
            if (account == null) {
                return Backend.error(1);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("messagesCount", account.number("messagesCount"));
            return answer;
        });
        backend.add("account.setGcmToken", call -> {
            Account account = store.session(call);
            if (account == null) {
                return Backend.error(1);
            }
            account.set("fcmToken", call.get("gcm_regId"));
            return Backend.ok();
        });
        backend.add("account.setGeoLocation", call -> {
            Account account = store.session(call);
            if (account == null) {
                return Backend.error(1);
            }
            account.set("lat", call.get("lat")).set("lng", call.get("lng"));
            return Backend.ok();
        });
    }

    /** The login object: the session and the account, as signIn, authorize and signUp answer. */
    static Map<String, Object> login(Account account) {
        account.set("lastAuthorize", System.currentTimeMillis() / 1000);
        Map<String, Object> answer = Backend.ok();
        answer.put("accountId", account.id);
        answer.put("accessToken", account.accessToken);
        answer.put("account", Collections.singletonList(account.json()));
        return answer;
    }

    static Map<String, Object> loginFailed(int code) {
        Map<String, Object> answer = Backend.error(code);
        answer.put("accountId", 0);
        answer.put("accessToken", "");
        answer.put("account", Collections.singletonList(new Account(0, "", "", "").json()));
        return answer;
    }
}

/*
 * Part of the backend replacement (see Backend): settings, password, notifications, deactivation, support.
 */
package backend;

import java.util.Map;

final class SettingsMethods {
    /** The account state after account.deactivate: it can no longer sign in. */
    static final int DEACTIVATED = 1;

    private SettingsMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.addWithSession("account.setPassword", (me, call) -> {
            String newPassword = call.get("newPassword");
            // a repeated call whose new password is already set is accepted
            if (!me.password.equals(call.get("currentPassword")) && !me.password.equals(newPassword) || newPassword.length() < 6) {
                return Backend.error(2);
            }
            me.password = newPassword;
            return Backend.ok();
        });
        for (String flag : new String[] {"allowLikesGCM", "allowTablonLikesGCM", "allowFollowersGCM", "allowMessagesGCM", "allowGiftsGCM"}) {
            backend.addWithSession("account.set" + flag.substring(0, 1).toUpperCase() + flag.substring(1), (me, call) -> {
                me.set(flag, call.getInt(flag) != 0 ? 1 : 0);
                Map<String, Object> answer = Backend.ok();
                answer.put(flag, me.number(flag));
                return answer;
            });
        }
        backend.addWithSession("account.deactivate", (me, call) -> {
            if (!me.password.equals(call.get("currentPassword"))) {
                return Backend.error(2);
            }
            me.set("state", DEACTIVATED);
            return Backend.ok();
        });
        backend.addWithSession("support.sendTicket", (me, call) -> {
            if (call.get("email").isEmpty() || call.get("subject").isEmpty() || call.get("detail").isEmpty()) {
                return Backend.error(400);
            }
            store.tickets.add(Map.of("accountId", me.id, "email", call.get("email"), "subject", call.get("subject"),
                    "detail", call.get("detail")));
            return Backend.ok();
        });
    }
}

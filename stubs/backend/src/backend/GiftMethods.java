/*
 * Part of the backend replacement (see Backend): gifts, credits and upgrades.
 */
package backend;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class GiftMethods {
    /** error_code when the balance does not cover the price. */
    static final int NO_CREDITS = 402;
    /** The credit packs the store sells: product id and credits. */
    private static final Map<String, Integer> PACKS = Map.of("credits_100", 100, "credits_500", 500, "credits_1000", 1000);
    private static final AtomicLong nextGiftId = new AtomicLong(1);

    private GiftMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.addWithSession("gifts.select", (me, call) -> {
            List<Map<String, Object>> catalogue = new ArrayList<>(store.giftCatalogue);
            catalogue.sort(Comparator.comparingLong((Map<String, Object> g) -> id(g)).reversed());
            return page(Backend.page(catalogue, call.getLong("itemId"), GiftMethods::id));
        });
        backend.addWithSession("gifts.get", (me, call) -> {
            List<Map<String, Object>> received = new ArrayList<>();
            for (Map<String, Object> gift : store.gifts) {
                if (((Number) gift.get("giftTo")).longValue() == call.getLong("profileId")) {
                    received.add(gift);
                }
            }
            return page(Backend.page(received, call.getLong("itemId"), GiftMethods::id));
        });
        backend.addWithSession("gifts.send", (me, call) -> {
            Map<String, Object> item = null;
            for (Map<String, Object> candidate : store.giftCatalogue) {
                if (id(candidate) == call.getLong("giftId")) {
                    item = candidate;
                }
            }
            Account receiver = store.accounts.get(call.getLong("giftTo"));
            if (item == null || receiver == null) {
                return Backend.error(404);
            }
            int cost = ((Number) item.get("cost")).intValue();
            if (me.number("balance") < cost) {
                return Backend.error(NO_CREDITS);
            }
            me.set("balance", me.number("balance") - cost);
            receiver.set("giftsCount", receiver.number("giftsCount") + 1);
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("id", nextGiftId.getAndIncrement());
            gift.put("giftId", id(item));
            gift.put("giftTo", receiver.id);
            gift.put("giftFrom", me.id);
            gift.put("fromUserFullname", me.text("fullname"));
            gift.put("imgUrl", item.get("imgUrl"));
            store.gifts.add(0, gift);
            return Backend.ok();
        });
        backend.addWithSession("gifts.remove", (me, call) -> {
            for (Map<String, Object> gift : store.gifts) {
                if (id(gift) == call.getLong("itemId") && ((Number) gift.get("giftTo")).longValue() == me.id) {
                    store.gifts.remove(gift);
                    me.set("giftsCount", me.number("giftsCount") - 1);
                    return Backend.ok();
                }
            }
            return Backend.error(404);
        });
        upgrade(backend, "account.setGhostMode", "ghost", 1, 100);
        upgrade(backend, "account.setVerifiedBadge", "verify", 1, 150);
        upgrade(backend, "account.disableAds", "admob", 0, 200);
        backend.addWithSession("account.buyCredits", (me, call) -> {
            Integer credits = PACKS.get(call.get("sku"));
            String token = call.get("purchaseToken");
            if (credits == null || !InAppBillingService.get().isPaid(token) || !store.creditPurchases.add(token)) {
                return Backend.error(NO_CREDITS);
            }
            me.set("balance", me.number("balance") + credits);
            Map<String, Object> answer = Backend.ok();
            answer.put("balance", me.number("balance"));
            return answer;
        });
    }

    /** An upgrade bought with credits: sets the account's flag once, taking the price server-side. */
    private static void upgrade(Backend backend, String name, String flag, int value, int price) {
        backend.addWithSession(name, (me, call) -> {
            if (me.number(flag) == value) {
                return Backend.ok();
            }
            if (me.number("balance") < price) {
                return Backend.error(NO_CREDITS);
            }
            me.set("balance", me.number("balance") - price).set(flag, value);
            return Backend.ok();
        });
    }

    private static long id(Map<String, Object> item) {
        return ((Number) item.get("id")).longValue();
    }

    private static Map<String, Object> page(List<Map<String, Object>> items) {
        Map<String, Object> answer = Backend.ok();
        answer.put("itemId", items.isEmpty() ? 0 : id(items.get(items.size() - 1)));
        answer.put("items", items);
        return answer;
    }
}

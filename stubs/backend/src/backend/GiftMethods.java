/*
 * Part of the backend replacement (see Backend): gifts, credits and upgrades.
 */
package backend;

final class GiftMethods {
    private GiftMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}

/*
 * Part of the backend replacement (see Backend): guests, people online and nearby, search, notifications, friend requests, blacklist.
 */
package backend;

final class PeopleMethods {
    private PeopleMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}

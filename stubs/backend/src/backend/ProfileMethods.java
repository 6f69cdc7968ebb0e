/*
 * Part of the backend replacement (see Backend): profiles, friends, fans, blocks and reports.
 */
package backend;

final class ProfileMethods {
    private ProfileMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}

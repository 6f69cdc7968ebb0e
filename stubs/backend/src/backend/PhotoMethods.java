/*
 * Part of the backend replacement (see Backend): photos, videos, feeds, comments and likes.
 */
package backend;

final class PhotoMethods {
    private PhotoMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}

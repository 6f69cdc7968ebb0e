/*
 * Part of the backend replacement (see Backend): the swipe screen and its matches.
 */
package backend;

final class SwipeMethods {
    private SwipeMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}

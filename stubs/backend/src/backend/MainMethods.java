/*
 * Part of the backend replacement (see Backend): the main screen and its drawer.
 */
package backend;

final class MainMethods {
    private MainMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}
